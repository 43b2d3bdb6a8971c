/*
 * Shows a resizable, modeless window in which a selected expression can be inspected. The top of
 * the window holds a context chooser and the rest holds an expressions panel. Both are seeded with
 * the context and expression given to the constructor. The standard OK/Cancel buttons are replaced
 * by an empty, nearly zero-sized strip. Closing the window disposes the panel before the shell
 * goes away.
 */
package com.belbelio.debugger.source;

import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.common.ContextWidget;
import com.belbelio.debugger.views.expressions.ExpressionsPanel;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ExpressionInspector extends Dialog
{
    private ExpressionsPanel mPanel;
    private String mExpression;
    private UXContext mContext;
    private ContextWidget mContextWidget;

    public ExpressionInspector(Shell parentShell, UXContext context, String expression)
    {
        super(parentShell);

        // a normal, resizable, non-blocking shell
        setShellStyle(SWT.SHELL_TRIM);
        // With blocking off, open() returns at once instead of waiting for the window to close, so
        // a caller cannot read a result from it.
        setBlockOnOpen(false);
        
        mContext = context;
        mExpression = expression;
    }
    @Override
    protected boolean isResizable()
    {
        return true;
    }
    @Override
    protected Control createDialogArea(Composite parent)
    {
        // configure dialog shell        
        Shell shell = getShell();
        // The title comes from the localized strings class, which yields a "Missing message"
        // warning text if the key is absent from every properties file.
        shell.setText(ExpressionInspector_LS.EXPRESSION_INSPECTOR);
        shell.setImage(DebuggerPlugin.getImage("Debugger.png")); //$NON-NLS-1$
        // Sets the floor the user can shrink the shell to; the starting size of 400x150 comes from
        // getInitialSize.
        shell.setMinimumSize(200, 100);
        
        // The base dialog area is made to grab space in both directions so the contents follow the
        // shell when it is resized.
        Composite main = (Composite)super.createDialogArea(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(main);

        // Bordered, single-column container with no gaps, so the context widget and the panel sit
        // flush one above the other.
        Composite border = new Composite(main, SWT.BORDER);
        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(border);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(border);
        
        // composite the context widget composite
        mContextWidget = new ContextWidget(border, SWT.NONE);
        // Restricts the chooser to connection contexts, attaches no view to it and preselects the
        // context the dialog was built with.
        mContextWidget.setConnectionContextsOnly(true);
        mContextWidget.setView(null);
        mContextWidget.setContext(mContext);
        // Grabs only horizontal space, so any extra height goes to the expressions panel below.
        GridDataFactory.fillDefaults().grab(true, false).applyTo(mContextWidget);
    
        // composite the expression panel
        mPanel = new ExpressionsPanel(border, mContext, mExpression, getClass().getName());
        // The panel was created with the context, the initial expression and this dialog's class
        // name as its last argument; it fills the remaining area.
        GridDataFactory.fillDefaults().grab(true, true).applyTo(mPanel);
        
        return main;
    }

    @Override
    protected Control createButtonBar(Composite parent)
    {
        // Replaces the standard button bar with an empty composite holding a single 1x1 label, and
        // hints it to 1x1 so it takes almost no room.
        Composite control = new Composite(parent, SWT.NONE);
        Label label = new Label(control, SWT.NONE);
        label.setSize(1, 1);
        
        GridDataFactory.fillDefaults().hint(1,1).applyTo(control);
        GridLayoutFactory.fillDefaults().applyTo(control);
        
        return control;
    }
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // do nothing
    }
    /**
     * Fixed starting size, used instead of a size computed from the contents.
     */
    @Override
    protected Point getInitialSize()
    {
        // set an initial size
        return new Point(400,150);
    }
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#close()
     */
    @Override
    public boolean close()
    {
        // The panel is disposed before super.close() tears down the shell, and the field is
        // cleared afterwards.
        mPanel.dispose();
        mPanel = null;

        return super.close();
    }
}
