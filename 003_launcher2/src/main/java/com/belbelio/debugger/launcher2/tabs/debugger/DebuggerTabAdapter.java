/*
 * Connects Eclipse's launch configuration tab API to a DebuggerTab by passing each tab call
 * straight to it. The constructor builds an ITabFrameworkAccess whose callbacks reach back into
 * this tab. Through it the DebuggerTab can mark the tab dirty, refresh the dialog and show errors
 * without extending AbstractLaunchConfigurationTab itself.
 */
package com.belbelio.debugger.launcher2.tabs.debugger;

import com.belbelio.debugger.launcher2.HelpContextIDs;
import com.belbelio.debugger.launcher2.ITabFrameworkAccess;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/** Works with an instance of {@link DebuggerTab} object. */
public class DebuggerTabAdapter extends AbstractLaunchConfigurationTab {
	private DebuggerTab  impl;
	
	public DebuggerTabAdapter() { 
		ITabFrameworkAccess frameworkAccess = new ITabFrameworkAccess() {

			@Override
			public void update(boolean dirty) {
				// Setting the dirty flag alone does not refresh the dialog, so the dialog update
				// follows it.
				setDirty(dirty); 
				 updateLaunchConfigurationDialog();
			}

			@Override
			public void setErrorMessage(String errorMessage) {
				// The qualified call is needed because an unqualified setErrorMessage inside the
				// anonymous class would call itself.
				DebuggerTabAdapter.this.setErrorMessage(errorMessage);
			}
			
		};
		this.impl = new DebuggerTab(frameworkAccess);
	}

	public void createControl(Composite parent) {
		Composite mainPanel = this.impl.createControl(parent);
		setControl(mainPanel);
		HelpContextIDs.register(getControl(), "com.belbelio.debugger.launcher2.HELPID_TAB_DEBUGGER");
	}

	public String getName() {
		return impl.getName();
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
		impl.initializeFrom(configuration);
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		impl.performApply(configuration);
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// DebuggerTab.setDefaults takes an IConfigWrite, so the Eclipse working copy is wrapped
		// first.
		impl.setDefaults(new ConfigWorkingCopyAdapter(configuration));
	}
	
	public String getMessage() {
		return impl.getMessage();
	}
	
	public Image getImage() {
		return impl.getImage();
	}
	
	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		return impl.isValid(launchConfig);
	}
}
