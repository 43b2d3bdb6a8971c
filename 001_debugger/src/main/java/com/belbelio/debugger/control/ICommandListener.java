/*
 * Callback told just before and just after a debug command runs on a controller.
 */
package com.belbelio.debugger.control;

import com.belbelio.debugger.api.IDebugCommand;

public interface ICommandListener {

	void commandAboutToBeExecuted(ConnectionController controller, IDebugCommand<?> command);

	void commandExecuted(ConnectionController controller, IDebugCommand<?> command);

}
