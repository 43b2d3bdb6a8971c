/*
 * Callback that receives the name of the chosen RSE profile as a plain string.
 */
package com.belbelio.debugger.launcher2;

public interface IRSESelectionListener
{
	void					RSESelected(String RSEProfile);
}
