package com.belbelio.debugger.views.debugConsole;

/**
 * Callback for observers of the console, given each command's text.
 */
public interface IDebugCommandListener 
   {
	/*
	 * Provide command that has been issued
	 */
	void commandIssued(String command);
	}
