/*
 * Callback told whether a controller has instruction stepping turned on.
 */
package com.belbelio.debugger.control;

public interface InstructionSteppingListener {

	public void updateInstructionStepping(ConnectionController controller, boolean stepping);

}
