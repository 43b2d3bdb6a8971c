/*
 * Edits one string attribute of a launch configuration through a multi-line text box. The dialog
 * calls setDefaults for new configurations, initializeFrom to copy the stored value into the box,
 * performApply to copy the box back, and isValid to check the stored value. The three message
 * fields are filled from the class's resources when the class loads.
 */
package com.belbelio.debugger.launcher2.tabs.arguments;

import com.belbelio.debugger.launcher2.DebugLaunch2Constants;
import com.belbelio.debugger.launcher2.LaunchHelper;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.LocalizedMessages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * The arguments given to the application on the target, kept in the configuration's
 * args.program_args attribute with Eclipse variables left for the launch to substitute.
 */
public class ArgumentsTab extends AbstractLaunchConfigurationTab
{
    /**
     * These are static, non-final and upper case, so LocalizedMessages fills each with its text or
     * with a warning.
     */
    static String M_ARGUMENTS_TAB_NAME;
    static String M_PROGRAM_ARGUMENTS;
    static String M_PROGRAM_ARGUMENTS_TOOLTIP;

    static
    {
        LocalizedMessages.initialize(ArgumentsTab.class);
    }

    /** Null until createControl runs; LaunchHelper.isValid builds tabs without controls. */
    private Text mArguments;

    @Override
    public void createControl(Composite parent)
    {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(1, false));
        // The panel must be set as the tab's control for the dialog to show it.
        setControl(panel);

        Group group = new Group(panel, SWT.NONE);
        group.setText(M_PROGRAM_ARGUMENTS);
        group.setLayout(new GridLayout(1, false));
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        mArguments = new Text(group, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
        mArguments.setToolTipText(M_PROGRAM_ARGUMENTS_TOOLTIP);
        mArguments.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Every keystroke asks the dialog to refresh its buttons and messages.
        mArguments.addModifyListener(e -> updateLaunchConfigurationDialog());
    }

    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
    {
        // New configurations start with an empty string rather than with no attribute.
        configuration.setAttribute(DebugLaunch2Constants.KEY_PROGRAM_ARGUMENTS, "");
    }

    @Override
    public void initializeFrom(ILaunchConfiguration configuration)
    {
        try
        {
            // Needs createControl to have run first. A missing attribute reads as empty; an
            // attribute that cannot be read is logged, and the box keeps its previous text.
            mArguments.setText(configuration.getAttribute(DebugLaunch2Constants.KEY_PROGRAM_ARGUMENTS, ""));
        }
        catch (CoreException e)
        {
            LauncherPlugin.log(e);
        }
    }

    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration)
    {
        // Without a control nothing was typed, so the stored attribute is left unchanged.
        if (mArguments != null)
        {
            configuration.setAttribute(DebugLaunch2Constants.KEY_PROGRAM_ARGUMENTS, mArguments.getText());
        }
    }

    /**
     * Reads the attribute, not the controls, and checks that its variable references are well
     * formed.
     */
    @Override
    public boolean isValid(ILaunchConfiguration configuration)
    {
        // Cleared first, so an error from an earlier check does not outlive its cause.
        setErrorMessage(null);
        try
        {
            String arguments = configuration.getAttribute(DebugLaunch2Constants.KEY_PROGRAM_ARGUMENTS, "");
            // validateStringVariables throws a CoreException for a bad reference. Its message
            // becomes the tab's error and the tab reports itself invalid. Text the user typed
            // counts here only once it has been applied to the configuration.
            LaunchHelper.getStringVariableManager().validateStringVariables(arguments);
        }
        catch (CoreException e)
        {
            setErrorMessage(e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public String getName()
    {
        return M_ARGUMENTS_TAB_NAME;
    }
}
