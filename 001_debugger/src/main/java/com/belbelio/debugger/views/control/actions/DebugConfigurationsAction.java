/*
 * Opens the Eclipse launch configurations dialog for the debug launch group. When the first
 * selected control node carries a launch configuration, that configuration is preselected. The
 * configuration is first unwrapped through VariableResolvingLaunchConfiguration wrappers and
 * working copies. The class also serves as a workbench window action delegate: run(IAction)
 * forwards to run(), while init and selectionChanged do nothing. The action is always enabled.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.VariableResolvingLaunchConfiguration;
import com.belbelio.debugger.views.control.model.IControlNode;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationManager;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationsDialog;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class DebugConfigurationsAction extends AbstractDebugAction
    implements IWorkbenchWindowActionDelegate
{
    /**
     * The selection provider is read on every run, so the preselected configuration follows
     * whatever is selected at that moment.
     */
    private ISelectionProvider mProvider;

    /**
     * Constructor
     */
    public DebugConfigurationsAction(ISelectionProvider provider)
    {
        super(DebugConfigurationsAction_LS.DEBUG_CONFIGURATIONS);
        setEnablement(ALWAYS_ENABLED);
        mProvider = provider;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        openLaunchConfigurationDialog();
    }

    @Override
    public void init(IWorkbenchWindow window) {

    }

    @Override
    public void run(IAction action) {
        run();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {

    }

    /**
     * Handles the launch configuration dialog.
     */
    private void openLaunchConfigurationDialog() {
        // get the launch configuration if any
        ILaunchConfiguration config = null;
        // The selection is cast to a structured selection. An empty selection, or a first element
        // that is not an IControlNode, leaves config null.
        IStructuredSelection selection = (IStructuredSelection) mProvider.getSelection();
        Object obj = selection.getFirstElement();
        if (obj instanceof IControlNode) {
            config = ((IControlNode) obj).getController().getConfigurationData().getConfig();
        }

        // open the configuration dialog
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        config = unwrapLaunchConfiguration(config);
        StructuredSelection newSelection = null;
        // With a configuration, DebugUITools opens the debug group dialog with it selected.
        // Otherwise the internal LaunchConfigurationsDialog is built directly for the same launch
        // group and opened.
        if (config != null) {
            newSelection = new StructuredSelection(config);
            DebugUITools.openLaunchConfigurationDialogOnGroup(shell, newSelection, "org.eclipse.debug.ui.launchGroup.debug"); //$NON-NLS-1$
        } else {
            // no configuration selected: open the debug launch group dialog
            LaunchConfigurationManager launchConfigurationManager = DebugUIPlugin.getDefault().getLaunchConfigurationManager();
            LaunchConfigurationsDialog launchConfigurationsDialog = new LaunchConfigurationsDialog(shell,
                                                                                                   launchConfigurationManager.getLaunchGroup("org.eclipse.debug.ui.launchGroup.debug"));  //$NON-NLS-1$
            launchConfigurationsDialog.setOpenMode(2);
            launchConfigurationsDialog.open();
        }

    }

    /**
     * Walks down through wrappers until a configuration that is neither a
     * VariableResolvingLaunchConfiguration nor a working copy with an original is reached. For
     * example, take a wrapper around a working copy whose original is stored config C. The
     * recursion on the wrapped value returns C, and since C is not the wrapper, unwrap(C) returns
     * C. A null input returns null. A working copy with no original is returned as it is.
     */
    private ILaunchConfiguration unwrapLaunchConfiguration(ILaunchConfiguration config) {
        ILaunchConfiguration result = config;
        if (result instanceof VariableResolvingLaunchConfiguration) {
            ILaunchConfiguration wrapped =
                    unwrapLaunchConfiguration(((VariableResolvingLaunchConfiguration)result).getWrappedLaunchConfiguration());
            // When the wrapped value unwraps to null, the wrapper itself is kept and falls through
            // to the working-copy check below.
            if (wrapped != null && wrapped != result) {
                return unwrapLaunchConfiguration(wrapped);
            }
        }
        if (result instanceof ILaunchConfigurationWorkingCopy) {
            ILaunchConfigurationWorkingCopy wc = (ILaunchConfigurationWorkingCopy) result;
            ILaunchConfiguration wrapped = wc.getOriginal();
            if (wrapped != null) {
                result =  unwrapLaunchConfiguration(wrapped);
            }
        }
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.belbelio.debugger.control.AbstractDebugAction#updateEnablement()
     */
    @Override
    protected void updateEnablement() {
        super.updateEnablement();
    }


}
