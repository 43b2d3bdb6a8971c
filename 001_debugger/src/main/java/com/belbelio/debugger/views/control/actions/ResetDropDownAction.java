package com.belbelio.debugger.views.control.actions;

import com.belbelio.debug.core.interfaces.connection.ConnectionCapabilities;
import com.belbelio.debug.core.interfaces.target.capabilities.CapabilityNotFoundException;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilitiesTree;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilityNode;
import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.control.ICapabilityTreeUpdateListener;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.task.UITask;

import java.text.MessageFormat;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Class for the reset dropdown menu in the toolbar.
 * 
 */
public class ResetDropDownAction extends AbstractDebugAction implements IMenuCreator, ICapabilityTreeUpdateListener
{
    /**
     * Rebuilt on every getMenu(Control) call. The previous menu is disposed first because SWT
     * menus are not freed automatically.
     */
    private Menu fMenu;

    /**
     * Reset last issued from the dropdown, and null until one is chosen. refresh() and
     * runWithEvent() match it against tree children by key identity.
     */
    ICapabilityNode<?> mLastNode = null;

    public ResetDropDownAction()
    {
        // Makes the toolbar button a dropdown whose items come from getMenu(Control).
        setMenuCreator(this);
        setText(ResetDropDownAction_LS.RESET_TARGET);
        setImageDescriptor(DebuggerPlugin.getImageDescriptor("Reset.gif")); //$NON-NLS-1$
        // Permission-based enablement is set first. refresh() then sets the caption and the final
        // enabled state from the reset capabilities.
        updateEnablementStates();
        refresh();
    }

    /**
     * Update enablement actions based on the target reset capabilities.
     */
    private void updateEnablementStates()
    {
        // When the connection allows reset while running, the INCONSISTENT permission state, the
        // RUNNING execution state and semihosting are also accepted.
        if (canResetWhileRunning())
        {
            setEnablement(ControllerStatePermissions.PermissionState.CONSISTENT,
                    ControllerStatePermissions.PermissionState.INCONSISTENT,
                    ControllerStatePermissions.PermissionState.EXIT_APPLICATION,
                    ControllerStatePermissions.PermissionState.EXIT_CONNECTION);

            setExecutionStateEnablement(ExecutionState.TERMINATED, ExecutionState.STOPPED, ExecutionState.POWERDOWN,
                    ExecutionState.RESET, ExecutionState.RUNNING);

            // enable when we are running semihosted code
            setEnabledDuringSemihosting(true);
        }
        else
        {
            setEnablement(ControllerStatePermissions.PermissionState.CONSISTENT,
                    ControllerStatePermissions.PermissionState.EXIT_APPLICATION,
                    ControllerStatePermissions.PermissionState.EXIT_CONNECTION);

            setExecutionStateEnablement(ExecutionState.TERMINATED, ExecutionState.STOPPED, ExecutionState.POWERDOWN,
                    ExecutionState.RESET);

            // disable when we are running semihosted code
            setEnabledDuringSemihosting(false);
        }

        // will be updated when queue is empty
        setDisabledWhenQueueNonEmpty(true);
    }

    /**
     * Check in the capabilities to see if we can do a reset while the target is running.
     * 
     * @return true - if it is ok to do a reset while the target is running, false otherwise
     */
    boolean canResetWhileRunning()
    {
        @SuppressWarnings("unchecked")
        ICapabilityNode<Boolean> capability;
        // Only an explicit TRUE value counts. No connection, a missing node, a null value or
        // CapabilityNotFoundException all give false.
        try
        {
            ConnectionController connection = ConnectionManager.getInstance().getCurrentConnection();
            if (connection == null)
                return false;

            capability = (ICapabilityNode<Boolean>) connection.getTargetCapabilityModel().getCapability(
                    ConnectionCapabilities.ALLOW_RESET_RUNNING);
            // if there isn't any node for this, get out!
            if (capability == null)
                return false;

            Boolean allowed = capability.getValue();
            if (allowed == null || allowed.booleanValue() == false)
                return false;
        }
        catch (CapabilityNotFoundException e)
        {
            // cannot reset
            return false;
        }

        return true;
    }

    @Override
    protected void updateEnablement()
    {
        // refresh() runs after the permission check, so its setEnabled call decides the final
        // state.
        super.updateEnablement();
        refresh();
    }

    @Override
    public void dispose()
    {
        super.dispose();

        // Listeners were added per connection in connectionCreated, so every connection's model is
        // unregistered.
        for (ConnectionController connection : ConnectionManager.getInstance().getAllConnections())
        {
            connection.getTargetCapabilityModel().removeCapabilityTreeUpdateListener(this);
        }
    }

    /**
     * Check to see whether or not we should enable this node.
     * 
     * @param reset - the node to check
     * @param controller - the connection we should check
     * @return <code>true</code> if we should enable this node, else <code>false</code>
     */
    private boolean shouldEnable(ICapabilityNode<?> reset, ConnectionController controller)
    {
        // this one is always enabled
        if (controller.getPermissions().canUpdateCurrentThread())
        {
            return true;
        }

        // not able to do anything at all, so don't enable
        if (!controller.isConnected())
        {
            return false;
        }

        // otherwise enable only those resets that can be done while the target is running
        for (ICapabilityNode<?> c : reset.getChildren())
        {
            // Keys are compared by reference, so a child must hold the same ALLOW_RESET_RUNNING
            // constant. Its presence is enough, and its value is not read.
            if (c.getKey() == ConnectionCapabilities.ALLOW_RESET_RUNNING)
            {
                return true;
            }
        }

        // don't enable in these cases
        return false;
    }

    /**
     * Refresh this action - update the caption and the enablement.
     */
    private void refresh()
    {
        try
        {
            // Any exception, including a missing connection, falls through to the disabled "cannot
            // reset" state below.
            ConnectionController controller = getConnection();
            @SuppressWarnings("unchecked")
            ICapabilityNode<Boolean> category = (ICapabilityNode<Boolean>) controller.getTargetCapabilityModel()
                    .getCapability(ConnectionCapabilities.EXECUTION_RESET_OPTIONS);

            if (category != null)
            {
                // The button runs the last reset chosen, or the first node from the list, the "default", when there
                // is none
                int i = 0;
                for (ICapabilityNode<?> reset : category.getChildren())
                {
                    // The first child is always tried. After that, only children whose key matches
                    // mLastNode are tried, or every child when mLastNode is null. With children A,
                    // B, C and mLastNode C, an enabled A enables the action, and the caption names C,
                    // the reset the button runs.
                    if (mLastNode == null || reset.getKey() == mLastNode.getKey() || i == 0)
                    {
                        if (shouldEnable(reset, controller))
                        {
                            // we found a reset that we *can* use, so enable this action
                            String caption = getText(mLastNode != null && category.getChildren().contains(mLastNode) ? mLastNode : reset);

                            // build the same as the menu
                            setText(caption);
                            // Caption and tooltip use the same text as the menu entry, taken from
                            // getText.
                            setToolTipText(caption);
                            setEnabled(true);
                            return;
                        }

                        i++;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // we will create a "not able to reset" option
        }

        // Reached when no candidate can be enabled or the lookup failed.
        setEnabled(false);
        setText(ResetDropDownAction_LS.CANNOT_RESET);
        setToolTipText(ResetDropDownAction_LS.CANNOT_RESET);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void runWithEvent(Event event)
    {
        try
        {
            ConnectionController connection = getConnection();
            ICapabilitiesTree tree = connection.getTargetCapabilityModel().getCapabilityTree();

            if (tree != null)
            {
                ICapabilityNode<Boolean> category = (ICapabilityNode<Boolean>) tree.getCapability(ConnectionCapabilities.EXECUTION_RESET_OPTIONS);
                List<ICapabilityNode<?>> children = category.getChildren();

                if (children.size() > 0)
                {
                    // fall back to the first reset if the last one used is no longer available
                    if (mLastNode == null || !children.contains(mLastNode))
                    {
                        mLastNode = children.get(0);
                    }

                    for (ICapabilityNode<?> child : children)
                    {
                        if (child.getKey() == mLastNode.getKey())
                        {

                            // A matching reset that cannot be used now shows a warning instead of
                            // running.
                            if (!shouldEnable(child, connection))
                            {
                                notEnableMessage(mLastNode.getName());
                                return;
                            }

                            // If the user cancels, the loop continues, and no reset is issued
                            // unless a later child shares the key.
                            if (confirm(child.getName()))
                            {
                                connection.commands().resetTarget(mLastNode.getKey());
                                // we found the capability and we executed this, so we are done
                                return;
                            }
                        }
                    }
                }
            }
        }
        catch (NoConnection e)
        {
            // nothing to do - resets will be disabled if there isn't a model
        }
        catch (CapabilityNotFoundException e)
        {
            // ignore
        }
    }

    /** {@inheritDoc} */
    @Override
    public Menu getMenu(Control parent)
    {
        if (fMenu != null)
        {
            fMenu.dispose();
        }

        fMenu = new Menu(parent);

        // start by populating the list when then menu is opened
        boolean menuFound = false;

        try
        {
            // Items reflect the capability tree as it is when the menu opens.
            ConnectionController controller = getConnection();
            ICapabilitiesTree tree = controller.getTargetCapabilityModel().getCapabilityTree();
            if (tree != null)
            {
                @SuppressWarnings("unchecked")
                ICapabilityNode<Boolean> category = (ICapabilityNode<Boolean>) tree.getCapability(ConnectionCapabilities.EXECUTION_RESET_OPTIONS);
                if (category != null)
                {
                    List<ICapabilityNode<?>> children = category.getChildren();
                    if (children.size() > 0)
                    {
                        for (ICapabilityNode<?> child : children)
                        {
                            addActionToMenu(fMenu, new ResetAction(child));
                            menuFound = true;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // fall through to the "can't reset" message
        }

        // Keeps the dropdown from being empty when there is no connection, tree or reset option.
        if (!menuFound)
        {
            addActionToMenu(fMenu, new NoResetAction());
        }

        return fMenu;
    }

    /**
     * Add the specified action to the specified menu using an action contribution item.
     * 
     * @param menu - the menu to add the action to
     * @param action - the action to be added
     */
    private void addActionToMenu(Menu menu, Action action)
    {
        ActionContributionItem item = new ActionContributionItem(action);
        // Index -1 appends the item at the end of the menu.
        item.fill(menu, -1);
    }

    /** {@inheritDoc} */
    @Override
    public Menu getMenu(Menu parent)
    {
        // Not used as a cascading submenu, so no menu is offered here.
        return null;
    }

    /**
     * If we get a capability callback, we should update the capabilities tree model.
     * 
     * @param controller - the connection whose capability tree was updated
     * @param tree - the updated capability tree
     */
    @Override
    public void capabilityTreeUpdated(final ConnectionController controller, final ICapabilitiesTree tree)
    {
        // Updates for connections other than the current one are ignored.
        if (controller == ConnectionManager.getInstance().getCurrentConnection())
        {
            // Enablement and caption update SWT widgets, so they run on the UI thread.
            UITask.callOnUIThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // first the permissions for this connection
                    updateEnablementStates();
                    // and the dropdown
                    refresh();
                }
            });
        }
    }

    @Override
    public void connectionCreated(ConnectionController controller)
    {
        super.connectionCreated(controller);
        // Paired with removal in connectionDisposed and dispose.
        controller.getTargetCapabilityModel().addCapabilityTreeUpdateListener(this);
    }

    @Override
    public void connectionDisposed(ConnectionController controller)
    {
        super.connectionDisposed(controller);
        controller.getTargetCapabilityModel().removeCapabilityTreeUpdateListener(this);
    }

    /**
     * Given a node, get the linked text
     */
    static String getText(ICapabilityNode<?> node)
    {
        // Example: name "Hard" with description "hard " gives "Hard". Description "Core only"
        // gives "Hard - Core only". A null or empty description gives the name.
        if (node.getDescription() == null || node.getDescription().length() == 0)
            return node.getName();

        // make them pretty, but don't put it twice if we have redundant information
        if (node.getName().trim().toLowerCase().equals(node.getDescription().trim().toLowerCase()))
            return node.getName();

        return new StringBuilder(node.getName()).append(" - ").append(node.getDescription()).toString(); //$NON-NLS-1$
    }

    /**
     * Ask the user to confirm the reset, unless the confirmation dialog has been turned off.
     * <p>
     * Note: this is static so that the drop down reset button on a toolbar button can share this code as well.
     * 
     * @param resetName - user visible name of the reset that will be performed
     */
    public static boolean confirm(String resetName)
    {
        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        String name = titleCase(resetName);

        String message = MessageFormat.format(ResetDropDownAction_LS.RESET_CONFIRM_MESSAGE, name);

        DebuggerPlugin instance = DebuggerPlugin.getInstance();
        // Without a plugin instance the reset is not confirmed.
        if (instance == null)
            return false;

        // ask if we want to show this again or not
        if (!instance.getPreferenceStore().getBoolean("debugger.shows.reset.dialog.preference")) //$NON-NLS-1$
            return true;

        // The buttons are the reset name and Cancel. Default index 1 makes Cancel the default, and
        // the toggle starts unchecked.
        MessageDialogWithToggle dialog = new MessageDialogWithToggle(shell, name, null, message,
                MessageDialog.WARNING, new String[] { name, ResetDropDownAction_LS.CANCEL }, 1,
                ResetDropDownAction_LS.DO_NOT_SHOW_RESET_AGAIN, false);

        int result = dialog.open();
        // Results of 256 and above count as confirmation. The toggle is saved only then, so
        // cancelling never turns the dialog off.
        if (result >= 256)
        {
            if (dialog.getToggleState())
            {
                instance.getPreferenceStore().setValue("debugger.shows.reset.dialog.preference", false); //$NON-NLS-1$
            }

            return true;
        }

        return false;
    }

    /**
     * Tell the user that this reset button cannot be used at this time.
     * <p>
     * Note: this is static so that the drop down reset button on a toolbar button can share this code as well.
     * 
     * @param resetName - user visible name of the reset that will be performed
     */
    public static void notEnableMessage(String resetName)
    {
        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        String name = titleCase(resetName);

        String message = MessageFormat.format(ResetDropDownAction_LS.NOT_ENABLED_MESSAGE, name);

        MessageDialog.openWarning(shell, name, message);
    }

    /**
     * Transform the string into a nice looking user readable representation.
     * 
     * @param message - the text to transform to title case
     * @return <code>String</code> the converted string
     */
    private static String titleCase(String message)
    {
        StringBuilder sb = new StringBuilder();
        // Example: "HARD  reset" becomes "Hard Reset". Runs of whitespace collapse to one space,
        // and an empty string stays empty.
        StringTokenizer stok = new StringTokenizer(message.toLowerCase());
        while (stok.hasMoreTokens())
        {
            String tok = stok.nextToken();
            sb.append(tok.substring(0, 1).toUpperCase());
            if (tok.length() > 1)
                sb.append(tok.substring(1));
            sb.append(" "); //$NON-NLS-1$
        }

        return sb.toString().trim();
    }

    /**
     * Class that represents a single reset in the dropdown menu.
     */
    class ResetAction extends AbstractDebugAction
    {
        private ICapabilityNode<?> mNode;

        /**
         * Create an action from the specified reset capability.
         * 
         * @param node - the capability node specifying the reset action
         */
        public ResetAction(ICapabilityNode<?> node)
        {
            super(ResetDropDownAction.getText(node));
            mNode = node;
            // mNode must be assigned first because canResetWhileRunning reads it.
            updateEnablementStates();
            setToolTipText(ResetDropDownAction.getText(node));
        }

        private void updateEnablementStates()
        {
            if (canResetWhileRunning())
            {
                setEnablement(ControllerStatePermissions.PermissionState.CONSISTENT,
                        ControllerStatePermissions.PermissionState.INCONSISTENT,
                        ControllerStatePermissions.PermissionState.EXIT_APPLICATION,
                        ControllerStatePermissions.PermissionState.EXIT_CONNECTION);

                // Unlike the toolbar button, items also accept ExecutionState.NULL.
                setExecutionStateEnablement(ExecutionState.NULL, ExecutionState.TERMINATED, ExecutionState.STOPPED,
                        ExecutionState.POWERDOWN, ExecutionState.RESET, ExecutionState.RUNNING);

                // enable when we are running semihosted code
                setEnabledDuringSemihosting(true);

            }
            else
            {
                setEnablement(ControllerStatePermissions.PermissionState.CONSISTENT,
                        ControllerStatePermissions.PermissionState.EXIT_APPLICATION,
                        ControllerStatePermissions.PermissionState.EXIT_CONNECTION);

                setExecutionStateEnablement(ExecutionState.NULL, ExecutionState.TERMINATED, ExecutionState.STOPPED,
                        ExecutionState.POWERDOWN, ExecutionState.RESET);

                // disable when we are running semihosted code
                setEnabledDuringSemihosting(false);
            }
        }

        /**
         * Check in the capabilities to see if we can do a reset while the target is running.
         * 
         * @return <code>true</code> - if it is ok to do a reset while the target is running, false otherwise
         */
        private boolean canResetWhileRunning()
        {
            // Here the ALLOW_RESET_RUNNING child's value decides, not just its presence. The first
            // such child with a non-null value wins.
            if (mNode == null || mNode.isLeaf())
                return false;

            List<ICapabilityNode<?>> children = mNode.getChildren();

            if (children.size() <= 0)
                return false;

            for (ICapabilityNode<?> child : children)
            {
                if (child.getKey() == ConnectionCapabilities.ALLOW_RESET_RUNNING)
                {
                    Boolean allowed = (Boolean) child.getValue();
                    if (allowed != null)
                        return allowed.booleanValue();
                }
            }

            // no leaf with that value so can't reset running
            return false;
        }

        /**
         * Resets the target using the resetType as the argument to the reset command.
         */
        @Override
        public void run()
        {
            ConnectionController connection = ConnectionManager.getInstance().getCurrentConnection();
            if (connection != null)
            {
                // A disabled item never resets. mLastNode changes only after a confirmed reset has
                // been issued.
                if (isEnabled() && ResetDropDownAction.confirm(mNode.getName()))
                {
                    connection.commands().resetTarget(mNode.getKey());
                    ResetDropDownAction.this.mLastNode = mNode;
                }
            }
            else
            {
                showNoConnectionError(ResetDropDownAction_LS.RESET_CONNECTION);
            }
        }
    }

    /**
     * Action we create if we cannot find any reset options, as otherwise we would have *none* on the reset drop down. This class represents
     * that node.
     * 
     * @see ResetAction
     */
    static class NoResetAction extends AbstractDebugAction
    {
        /**
         * Create the action so they know why you can't reset.
         */
        public NoResetAction()
        {
            super(ResetDropDownAction_LS.CANNOT_RESET, DebuggerPlugin.getImageDescriptor("Reset.gif")); //$NON-NLS-1$
            // No states are passed, so this entry is never enabled.
            setEnablement();
            setToolTipText(ResetDropDownAction_LS.CANNOT_RESET);
        }

        /**
         * Will never do anything, as we cannot reset
         */
        @Override
        public void run()
        {
            // nothing to do - we can't ever reset
        }
    }
}
