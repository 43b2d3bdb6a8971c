/*
 * Callback that receives the chosen debug operation together with the project type it belongs to.
 */
package com.belbelio.debugger.launcher2;

import com.belbelio.debugger.launcher2.databasewrapper.DebugOperation;

public interface IDebugOpSelectionListener
{
	void					debugOpSelected(String projectType, DebugOperation debugOp);
}
