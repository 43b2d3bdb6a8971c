package com.belbelio.debugger.launcher2.tabs.connection;

/**
 * Exception raised when setting up the Configuration Database fails.
 */

public class ConfigDBSetupException extends Exception {

	public ConfigDBSetupException()
	{
		super();
	}
	
	public ConfigDBSetupException(String message)
	{
		super(message);
	}
	
	public ConfigDBSetupException(Throwable cause)
	{
		super(cause);
	}
	
	/**
	 * Keeps the underlying failure as the cause, so its stack trace is reported along with the
	 * message.
	 */
	public ConfigDBSetupException(String message,Throwable cause)
	{
		super(message, cause);
	}
}
