/*
 * Callback that receives the newly selected platform wrapper; it may throw
 * ConfigDatabaseException, which whoever fires the selection has to handle.
 */
package com.belbelio.debugger.launcher2;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debugger.launcher2.databasewrapper.PlatformWrapper;

public interface IPlatformSelectionListener
{
	void					platformSelected(PlatformWrapper newPlatform) throws ConfigDatabaseException;
}
