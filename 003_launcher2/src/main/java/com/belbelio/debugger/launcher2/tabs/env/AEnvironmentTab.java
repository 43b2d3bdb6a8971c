package com.belbelio.debugger.launcher2.tabs.env;

import com.belbelio.debugger.launcher2.LaunchHelper;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.LocalizedMessages;
import com.belbelio.debugger.launcher2.tabs.files.DebugOperation;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.launchConfigurations.EnvironmentVariable;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;

/**
 *  Provide a simple customization of our launch configuration Environment Tab.
 *
 *  @see EnvironmentTab
 */
public class AEnvironmentTab extends EnvironmentTab {

    /** Tab title help message when environment variables have no effect. */
    static String M_ENV_NO_EFFECT;

    /** Error message if any variables have a space. */
    static String M_VARIABLES_MUST_NOT_HAVE_SPACE;

    /**
     * Text that replaces the first Label found directly under the table's parent.
     */
    static String M_LBL_MSG;

    /**
     * Tooltips for the add, edit and remove buttons, applied once the base class has created them.
     */
    static String M_NEW_ENV_VAR_TOOLTIP;
    static String M_EDIT_ENV_VAR_TOOLTIP;
    static String M_DEL_ENV_VAR_TOOLTIP;

    static {
        // Fills the static message fields from localized resources when the class loads, so they
        // are set before any tab is built.
        LocalizedMessages.initialize (AEnvironmentTab.class);
    }

    /* Suppresses the append/replace controls of the base class. */
    protected void createAppendReplace (Composite parent) {
    }

    @Override
    protected void createEnvironmentTable (Composite parent) {
        // The base class must build the table first so the label exists. Only the first direct
        // Label child is relabelled; if there is none, its text stays unchanged.
        super.createEnvironmentTable (parent);
        /* Try to change the main label on the table */
        for (Control control : parent.getChildren ()) {
            if (control instanceof Label) {
                Label lblMsg = (Label)control;
                lblMsg.setText (M_LBL_MSG);
                break;
            }
        }
    }

    /* (non-Javadoc)
     * Customises the table buttons.
     * @see org.eclipse.debug.ui.EnvironmentTab#createTableButtons(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createTableButtons (Composite parent) {
        // The base class creates the button fields, so it must run before they are touched.
        super.createTableButtons (parent);
        /* Customise the tooltips. */
        envAddButton.setToolTipText (M_NEW_ENV_VAR_TOOLTIP);
        envEditButton.setToolTipText (M_EDIT_ENV_VAR_TOOLTIP);
        envRemoveButton.setToolTipText (M_DEL_ENV_VAR_TOOLTIP);
        /* Remove the select button. */
        envSelectButton.dispose ();
        /* When the edit button is clicked, update the launch configuration dialog. */
        envEditButton.addSelectionListener (new SelectionAdapter () {
            @Override
            public void widgetSelected (SelectionEvent e) {
                // Refreshes the dialog after an edit, so the tab is validated again.
                updateLaunchConfigurationDialog ();
            }
        });
        // Lays out again after disposing the select button, so the remaining buttons close the
        // gap.
        parent.layout (true, true);
    }

    /* Delegates, then schedules an update job.
     * @see org.eclipse.debug.ui.EnvironmentTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    public void initializeFrom (ILaunchConfiguration configuration) {
        // Does not call the base initializeFrom, so the append/replace setting is never read.
        updateEnvironment (configuration);
        scheduleUpdateJob ();
    }

    /** Replicates the base class, but does not check the append checkbox. */
    @SuppressWarnings("unchecked")
	@Override
    public void performApply (ILaunchConfigurationWorkingCopy configuration) {
        // Rebuilds the attribute from the table rows. If two rows share a name, the later row
        // wins. The append attribute is never written.
        TableItem[] items = environmentTable.getTable ().getItems ();
        Map map = new HashMap (items.length);
        for (TableItem item : items) {
            EnvironmentVariable envVar = (EnvironmentVariable)item.getData ();
            map.put (envVar.getName (), envVar.getValue ());
        }
        if (map.size () == 0) {
            // An empty table stores null, not an empty map, so isValid sees it as no variables at
            // all.
            configuration.setAttribute (ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, (Map)null);
        } else {
            configuration.setAttribute (ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, map);
        }
    }

    /* Performs some minimal validation on the variables and their values as well as applying some of the base classes logic for checking variables of the form ${...}
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#isValid(org.eclipse.debug.core.ILaunchConfiguration)
     */
    @SuppressWarnings("unchecked")
	public boolean isValid (ILaunchConfiguration config) {
        try {
            /* Display message when environment variables have no effect. And validate variables. */
            String selectedOpID = config.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String)null);
            // A missing or unknown id gives null, which is validated like any operation other than
            // a gdbserver connection.
            DebugOperation currentOperation = DebugOperation.fromId(selectedOpID);
            setMessage (null);
            Map<String, String> env = config.getAttribute (ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, (Map)null);
            if (currentOperation == DebugOperation.CONNECT_TO_GDB_SERVER) {
                if (env != null) {
                    // Returns early with an informational message and skips the base class checks.
                    // With no variables set, it falls through to them.
                    setMessage (M_ENV_NO_EFFECT);
                    return true;
                }
            } else {
                if (env != null) {
                    for (Map.Entry<String, String> e : env.entrySet ()) {
                        // Only spaces in names are rejected. Only the first offending entry is
                        // reported.
                        if (e.getKey ().contains (" ")) { //$NON-NLS-1$
                            setErrorMessage (MessageFormat.format (M_VARIABLES_MUST_NOT_HAVE_SPACE, e.getKey ()));
                            return false;
                        }
                        /* Validate that the string substitution variables are well formed. */
                        try {
                            // Throws when a ${...} reference is malformed; its message becomes the
                            // tab error.
                            LaunchHelper.getStringVariableManager ().validateStringVariables (e.getValue ());
                        } catch (CoreException ex) {
                            setErrorMessage (ex.getMessage ());
                            return false;
                        }
                    }
                }
            }
        } catch (CoreException e) {
            // A failure to read the configuration is both logged and shown.
            LauncherPlugin.log (e);
            setErrorMessage (e.getMessage ());
            return false;
        }
        setErrorMessage (null);
        return super.isValid (config);
    }

    /**
     * Does nothing, because createAppendReplace builds no controls to update.
     */
    @Override
    protected void updateAppendReplace() {
    }

    /**
     * Six times the base delay: a base of 100 gives 100*2 + (100<<2) = 200 + 400 = 600.
     */
    @Override
    protected long getUpdateJobDelay() {
        /* Six times the base class delay. */
        return super.getUpdateJobDelay() * 2 + (super.getUpdateJobDelay() << 2);
    }

}
