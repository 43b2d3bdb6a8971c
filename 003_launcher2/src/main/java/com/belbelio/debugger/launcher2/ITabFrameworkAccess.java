/*
 * Lets code request an update, optionally forced, and set or replace an error message.
 */
package com.belbelio.debugger.launcher2;

public interface ITabFrameworkAccess
{
	void					update(boolean forced);
	void					setErrorMessage(String errorMessage);
}
