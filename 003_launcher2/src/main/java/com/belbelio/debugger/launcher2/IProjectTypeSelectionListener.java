/*
 * Callback that receives a daemon name and a project type ID when a project type is selected.
 */
package com.belbelio.debugger.launcher2;

import com.belbelio.debug.configdatabase.interfaces.IProjectType;

public interface IProjectTypeSelectionListener
{
	void					projectTypeSelected(String daemonName, IProjectType.ProjectTypeID projectTypeID);
}
