/*
 * Callback that receives an IExecutionState through executionStateChanged.
 */
package com.belbelio.debugger.launcher2.tabs.debugger;

import com.belbelio.debugger.launcher2.IExecutionState;

public interface IExecutionStateChangedListener {

	void executionStateChanged(IExecutionState executionState);
}
