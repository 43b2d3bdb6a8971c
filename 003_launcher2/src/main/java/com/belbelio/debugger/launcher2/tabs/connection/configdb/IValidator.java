package com.belbelio.debugger.launcher2.tabs.connection.configdb;

/**
 * serialConnection gives the connection kind; several implementations return null for the kind
 * they don't apply to.
 */
public interface IValidator {
	/**
	 * Validates a supplied string. If any problem
	 * with the string is found, the reason is returned.
	 * If there is no problem, null is returned.
	 * @param txt String to be validated
	 * @return problem description if there is one, null otherwise
	 */
	public String validate(String txt, boolean serialConnection);
}
