/*
 * Shows a boolean option as a tickbox labelled with the option's display name and reports it as
 * the string true or false.
 */
package com.belbelio.debugger.launcher2.configurationeditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A boolean option view is a DTSL boolean option drawn as a tickbox.
 *
 */
public class BooleanOptionView extends AbstractOptionView
{

    /**
     * Assigned from the superclass constructor through addKey, before this class's field
     * initialisers run; giving it an initialiser would reset it after the tickbox is drawn.
     */
    protected Button button;
    
    public BooleanOptionView(Composite parent, StorageOption option)
    {
        super(parent, option);
    }

    private void drawButton(final Composite keyGroup, final StorageOption option)
    {
        button = new Button(keyGroup, SWT.CHECK);
        // Boolean.valueOf ticks the box only for a stored value equal to true, ignoring case; null
        // or any other text leaves it unticked.
        button.setSelection(Boolean.valueOf(option.getStorageValue()));
        button.setToolTipText(option.getOption().getDescription());
        GridData layoutData = new GridData();
        layoutData.grabExcessVerticalSpace = false;
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.verticalAlignment = SWT.BEGINNING;
        /*
         * For the check box to be alone without a label (or shell), change
         * the horizontal alignment to {@code GridData.CENTER}
         */
        layoutData.horizontalAlignment = SWT.BEGINNING;
        button.setLayoutData(layoutData);
        button.setText(option.getOption().getDisplayName());
        control = button;
        button.addSelectionListener(new SelectionListener()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Any click marks the view dirty, even one that restores the original state;
                // repeated calls notify listeners only on the first change.
                makeDirty(true);
                
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                makeDirty(true);
            }
            
        });
    }
    
    @Override
    protected void addKey(final Composite keyGroup, final StorageOption option)
    {
        drawButton(keyGroup, option);
        spanAllColumnsLayout(keyGroup);
    }
    
    @Override
    public String getValue()
    {
        return Boolean.toString(button.getSelection());
    }
 
}
