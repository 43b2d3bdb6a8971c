/*
 * Lets the user pick the color of the UX context belonging to the current connection. The action's
 * icon is kept equal to that context's image. run() opens an SWT color dialog seeded with the
 * context's current RGB and stores a confirmed choice through UXContextManager.
 * currentConnectionChanged refreshes the icon whenever another controller becomes current.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXContextManager;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Action class to edit/view context color of control node.
 */
public class EditContextAction extends AbstractDebugAction
{

    // ======================================================================
    // Construction/destruction
    // ======================================================================

    public EditContextAction()
    {
        super(EditContextAction_LS.EDIT_CONTEXT, DebuggerPlugin.getImageDescriptor("DebuggerConnection.png")); //$NON-NLS-1$
        // Enabled in every controller state, because editing the color does not touch the debugger
        // itself.
        setEnablement(ALL_STATES);
    }


    // ======================================================================
    // Public API methods: From 'AbstractDebugAction'
    // ======================================================================

    @Override
    public void run()
    {
        try {
            ConnectionController        controller = getConnection();

            // A controller without a context ends the action without showing a dialog. With no
            // current connection, NoConnection is thrown and the catch below logs it.
            UXContext   context = UXContextManager.getInstance().findControllerContext(controller);
            if (context == null) {
                return;
            }
            ColorDialog dialog = new ColorDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell());

            dialog.setRGB(context.getRGB());
            dialog.setText(EditContextAction_LS.EDIT_CONTEXT);

            RGB newRGB = dialog.open();

            // A null result means the color dialog was cancelled. Otherwise the new color is
            // stored first, and the icon is then re-read from the context so that it reflects the
            // change.
            if (newRGB != null) {
                UXContextManager.getInstance().setContextColor(context, newRGB);
                setImageDescriptor(context.getImageDescriptor());
            }
        } catch (NoConnection e) {
            DebuggerPlugin.log(e);
        }
    }

    @Override
    public void currentConnectionChanged(ConnectionController oldController, ConnectionController newController)
    {
        super.currentConnectionChanged(oldController, newController);

        // The icon is updated only when the new controller has a context. Otherwise the previous
        // icon stays.
        UXContext   context = UXContextManager.getInstance().findControllerContext(newController);

        if (context != null) {
            setImageDescriptor(context.getImageDescriptor());
        }
    }


}
