/*
 * Lets an object hand out a NodeTransferObject describing one of its nodes.
 */
package com.belbelio.debugger.views.common.outline;

public interface NodeTransferSource
{
	public NodeTransferObject getNodeTransfer();
}
