/*
 * Shows a boolean option as a tickbox followed by a framed group that holds the options depending
 * on it; ticking or unticking the box enables or disables everything in that group. The superclass
 * constructor draws the tickbox. This constructor then adds a two-column-wide row with a 20-pixel
 * spacer and the group. The group replaces valueGroup, so getContainer hands it to the dependent
 * options.
 */
package com.belbelio.debugger.launcher2.configurationeditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * A matched boolean option view is a DTSL boolean option drawn as a tickbox
 * and filled with any other options that have a matching dependency with
 * this option.
 *
 */

public class BooleanOptionGroupView extends BooleanOptionView
{    
    public BooleanOptionGroupView(Composite parent, StorageOption option, ErrorBlock errorBlock)
    {
        super(parent, option);
        Composite group = new Composite(parent, SWT.NONE);
        // Set before any selection can occur so enableChildren can clear the error messages of
        // disabled ValidatingText children.
        m_errorBlock = errorBlock;
        
        GridData layoutData = new GridData();
        layoutData.grabExcessVerticalSpace = false;
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.verticalAlignment = SWT.BEGINNING;
        layoutData.horizontalAlignment = SWT.FILL;
        layoutData.horizontalSpan = 2;
        group.setLayoutData(layoutData); 
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        group.setLayout(gridLayout);   
        
        button.addSelectionListener(new SelectionListener()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                if (e.widget instanceof Button)
                {
                    Button b = (Button) e.widget;
                    // valueGroup is read when the event fires, not when the listener is made, so
                    // it already refers to the Group built by drawGroup below.
                    enableChildren(valueGroup,  b.getSelection());
                }
            }
            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                widgetSelected(e);
            }
        });
        
        drawSpacer(group, 20);
        drawGroup(group, option);
    }
    
    public void addSelectionListener(SelectionListener listener)
    {
        button.addSelectionListener(listener);
    }
    
    protected void drawGroup(Composite parent, StorageOption option)
    {
        // Overwrites valueGroup, which until now was the parent composite.
        valueGroup = new Group(parent, SWT.NONE);
        valueGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, SWT.DEFAULT, SWT.DEFAULT));
        // Two columns for the options inside the group
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 5;
        gridLayout.marginWidth = 5;
        valueGroup.setLayout(gridLayout);
        valueGroup.setToolTipText(option.getOption().getDescription());
    }
}
