/*
 * Callback that receives the platform and debug operation after the target has changed.
 */
package com.belbelio.debugger.launcher2;

import com.belbelio.debug.configdatabase.interfaces.IPlatform;
import com.belbelio.debugger.launcher2.databasewrapper.DebugOperation;

public interface ITargetChangeListener
{
	void					targetHasChanged(IPlatform platform, DebugOperation dop);
}
