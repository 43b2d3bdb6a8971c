package com.belbelio.debugger.launcher2.tabs.debugger;

import com.belbelio.debugger.launcher2.IDirtyListener;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Composite;

/**
 * Allows the user to enter a working directory to run the debug session in.
 *
 */
public class WorkingDirectoryBlock
{
	WorkingDirectoryBlockView view;

	private  WorkingDirectoryBlockController controller;

	/**
	 * ctor.
	 *
	 * @param labelMessage the display label
	 * @param dirtyListener the dirty listener.
	 * @param parent the composite parent.
	 */
	public WorkingDirectoryBlock(String labelMessage, IDirtyListener dirtyListener, Composite parent)
	{
		view = new WorkingDirectoryBlockView(labelMessage, parent);
		controller = new WorkingDirectoryBlockController(view, dirtyListener);
	}

	/**
	 * Initialize the controls on this part based on a config object.
	 *
	 * @param config the config object to read the settings from
	 * @throws CoreException when accessing the config object.
	 */
	public void initializeFrom(ILaunchConfiguration config) throws CoreException
	{
		// A config without these attributes yields use default true and an empty directory, not
		// the "${workspace_loc}" default.
		controller.displayModel(new WorkingDirectoryBlockModel( config));
	}

	/**
	 * Performs the actual saving of the settings from this part
	 *
	 * @param config the configuration object.
	 */
	public void performApply(ILaunchConfigurationWorkingCopy config)
	{
		// Saves what the widgets currently show, not the model that was last displayed.
		controller.scrapeModel().performApply(config);
	}

	/**
	 * Sets the default values for attributes that this part is responsible for
	 * to the given configuration
	 *
	 * @param config the configuration object
	 */
	public static void setDefaults(IConfigWrite config)
	{
		 // Writes use default true and the unsubstituted "${workspace_loc}" as the directory.
		 new WorkingDirectoryBlockModel().performApply(config);
	}
}
