/*
 * Callback that receives a connection controller together with its updated capability tree.
 */
package com.belbelio.debugger.control;

import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilitiesTree;

public interface ICapabilityTreeUpdateListener {

	public void capabilityTreeUpdated(ConnectionController controller, ICapabilitiesTree capabilityTree);

}
