/*
 * Callback that receives a controller's new state when it changes.
 */
package com.belbelio.debugger.control;

public interface IControllerStateChangeListener {
	void controllerStateChanged(ControllerState newState);
}
