/*
 * Callback that receives a flag saying whether state should now count as dirty.
 */
package com.belbelio.debugger.launcher2;

public interface IDirtyListener
{
	void	makeDirty(boolean dirty);
}
