/*
 * Callback that receives a controller and its updated modules model.
 */
package com.belbelio.debugger.control;

public interface IModulesUpdateListener {

	public void modulesUpdated(ConnectionController controller, ModulesModel model);

}
