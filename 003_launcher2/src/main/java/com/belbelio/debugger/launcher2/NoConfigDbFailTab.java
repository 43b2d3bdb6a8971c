package com.belbelio.debugger.launcher2;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This is a fail tab that will be used when the system is unable to read the
 * database at LaunchTabGroup creation time, for example if the database has
 * been deleted or is set to an invalid directory.
 * It is used as the only tab to prevent the user from editing the launch configs
 */
public class NoConfigDbFailTab extends AbstractLaunchConfigurationTab {

	private ConfigDatabaseException error;
	
	public NoConfigDbFailTab(ConfigDatabaseException error) {
		this.error = error;
	}
	
	@Override
	public void createControl(Composite parent) {

		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		comp.setLayout(layout);
		comp.setFont(parent.getFont());
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label = new Label(comp, SWT.WRAP);
		// Fixed English text.
		label.setText("There is a problem with the target configuration database.\nPlease check that the Target Database preference\n(Window -> Preferences -> DS-5 Debugger) is set correctly.");
		 
		Label detail = new Label(comp, SWT.WRAP);
		// Shows the localised message of the database error that caused this tab.
		detail.setText(error.getFormattedMessage().getLocalisedValue());
		setControl(comp);
	}

	@Override
	public String getName() {
		return "Error";
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		// nothing
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// nothing
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// nothing
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// Always invalid, so a configuration shown with this tab can never be launched from the
		// dialog.
		return false;
	}
	
	@Override
	public boolean canSave() {
		// Blocks saving. Together with the empty initialize and apply methods, this leaves the
		// stored configuration untouched.
		return false;
	}
}
