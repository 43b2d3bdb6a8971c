/*
 * Shows a single wrapping text message that fills the page area and can be changed at any time,
 * before or after its label exists.
 */
package com.belbelio.debugger.views.common;

import com.belbelio.debugger.control.UXContext;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A simple "page" for displaying messages.
 */
public class DebuggerMessagePage extends DebuggerPage
{
    public DebuggerMessagePage(UXContext context, DebuggerPagedView view)
    {
        super(context, view);
    }

    /**
     * Holds the latest message so that text set before createPage appears once the label is built;
     * it starts empty.
     */
    private String mMessage = "";
    private Composite mParent;
    private Label mLabel;

    @Override
    public void createPage(Composite parent)
    {
        mParent = parent; 
        
        mLabel = new Label(mParent, SWT.WRAP | SWT.TOP | SWT.LEFT);
        mLabel.setText(mMessage);
        GridDataFactory.fillDefaults().align(SWT.FILL,  SWT.FILL).grab(true, true).applyTo(mLabel);
    }

    @Override
    public void setFocus()
    {
        mParent.setFocus();
    }
    
    @Override
    public void updateActionEnablement()
    {
        // Do nothing, this page has no actions.
    }

    public void setMessage(String message)
    {
        mMessage  = message;
        
        // The label exists only after createPage, so earlier calls just store the text.
        if (mLabel!=null)
            mLabel.setText(message);
    }
}
