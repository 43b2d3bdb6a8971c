/*
 * Callback told when a controller has created its target pipes.
 */
package com.belbelio.debugger.control;

public interface ITargetPipesListener {
	void targetPipesCreated(ConnectionController controller, SemihostingPipes targetPipes);
}
