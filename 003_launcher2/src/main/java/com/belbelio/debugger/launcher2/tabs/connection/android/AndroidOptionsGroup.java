/*
 * Adds an Android options box holding a single root checkbox, placed outside the connection group
 * so it can be shown or hidden on its own. Every selection of the checkbox marks the launch tab
 * dirty, and AndroidDetailControl reads and sets its state and toggles its visibility through
 * makeVisible.
 */
package com.belbelio.debugger.launcher2.tabs.connection.android;

import com.belbelio.debugger.launcher2.HelpContextIDs;
import com.belbelio.debugger.launcher2.IDirtyListener;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class AndroidOptionsGroup extends Composite
{
    private Button rootSelection;
    
    public AndroidOptionsGroup(Composite parent, final IDirtyListener d)
    {
        super(parent, SWT.NONE);
        
        // The outer composite has no side margin and spans two columns of the parent's grid; the
        // inner group below gets wider padding and two columns.
        GridLayout l = GridLayoutFactory.swtDefaults().numColumns(1).create();
        l.marginHeight = 1;
        l.marginWidth = 0;
        
        this.setLayout(l);
        this.setLayoutData(GridDataFactory.swtDefaults()
               .grab(true, false).align(SWT.FILL, SWT.FILL).span(2, 1).create());
        
        Group androidOptions = new Group(this, SWT.NONE);
        l = GridLayoutFactory.swtDefaults().numColumns(2).create();
        l.marginHeight = 5;
        l.marginWidth = 10;
        androidOptions.setLayout(l);
        // The group fills the width and takes spare vertical space, centred vertically.
        GridData gd = new GridData();
        gd.grabExcessVerticalSpace = true;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.CENTER;
        androidOptions.setLayoutData(gd);
        
        androidOptions.setText(AndroidConnectionGroup.M_ANDROID_OPTIONS_LABEL);
        
        rootSelection = new Button(androidOptions, SWT.CHECK);
        rootSelection.setText(AndroidConnectionGroup.M_ROOT_LABEL);
        
        setupListeners(rootSelection, d);
        
        HelpContextIDs.register(rootSelection, "com.belbelio.debugger.launcher2.HELPID_TAB_CONNECTION_ANDROID_AS_ROOT");
        rootSelection.setToolTipText(AndroidConnectionGroup.M_AS_ROOT_TOOLTIP);
    }
    
    private void setupListeners(Button c, final IDirtyListener d)
    {
        // Both ordinary and default selection mark the tab dirty, without checking whether the
        // value changed.
        c.addSelectionListener(new SelectionListener()
        {            
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                d.makeDirty(true);
            }
            
            @Override
            public void widgetDefaultSelected(SelectionEvent event)
            {
                d.makeDirty(true);
            }
        });
    }
    
    public boolean getRootSelected()
    {
        return rootSelection.getSelection();
    }
    
    public void setRoot(boolean root)
    {
        // Skips a disposed checkbox, so a call after the tab closes has no effect.
        if (rootSelection.isDisposed() == false) {
            rootSelection.setSelection(root);
        }
    }

    /**
     * Hides and disables the options together; exclude removes them from the grid layout so no
     * blank row is left, which relies on the GridData set in the constructor.
     */
    public void makeVisible(boolean enabled)
    {
        this.setVisible(enabled);
        this.setEnabled(enabled);
        ((GridData)this.getLayoutData()).exclude = !enabled;
    }
}
