/*
 * Callback that SelectionContainer calls with each option name and its new string value, after
 * storing it.
 */
package com.belbelio.debugger.launcher2.tabs.files;

public interface IOptionListener {
	
	void optionSet(String name, String value) ;

}
