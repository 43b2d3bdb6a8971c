/*
 * Shows a label and a text field for one device's details inside the Android group, and marks the
 * launch tab dirty when that text changes. display takes its text from a DetailsResult, while
 * displayProgressMessage sets status text directly.
 */
package com.belbelio.debugger.launcher2.tabs.connection.android;

import com.belbelio.debugger.launcher2.HelpContextIDs;
import com.belbelio.debugger.launcher2.IDirtyListener;

import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class AndroidDetailView extends Composite
{
    private Label detailsField;
    IDirtyListener dirtyListener;
    
    AndroidDetailView(Composite infoGroup, IDirtyListener d)
    {
        super(infoGroup, SWT.NONE);

        dirtyListener = d;
        
        RowLayout layout = RowLayoutFactory.swtDefaults().create();
        layout.marginHeight = 1;
        this.setLayout(layout);
        
        Label l = new Label(this, SWT.NONE);
        l.setText(AndroidConnectionGroup.M_DEVICE_DETAILS_LABEL);
        
        detailsField = new Label(this, SWT.NONE);
        this.layout();
        
        HelpContextIDs.register(this, "com.belbelio.debugger.launcher2.HELPID_TAB_CONNECTION_ANDROID_DETAILS");
        this.setToolTipText(AndroidConnectionGroup.M_DETAILS_TOOLTIP);
        HelpContextIDs.register(detailsField, "com.belbelio.debugger.launcher2.HELPID_TAB_CONNECTION_ANDROID_DETAILS");
        detailsField.setToolTipText(AndroidConnectionGroup.M_DETAILS_TOOLTIP);
    }
    
    void display(DetailsResult data)
    {
        // Called from posted UI tasks that can arrive after the tab is closed, so a disposed label
        // is left alone.
        if (detailsField.isDisposed()) {
            return;
        }
        
        String displayMsg = data.displayString();
        
        // A null string or unchanged text leaves the label and dirty state untouched, so showing
        // the same cached result again does not mark the tab dirty.
        if (displayMsg != null && !displayMsg.equals(detailsField.getText())) {
            detailsField.setText(displayMsg);
            detailsField.requestLayout();
            dirtyListener.makeDirty(true);
        }
    }
    
    void displayProgressMessage(String message)
    {
        if (detailsField.isDisposed()) {
            return;
        }
        
        // Unlike display, this always replaces the text and marks dirty, even when the message is
        // unchanged.
        detailsField.setText(message);
        detailsField.requestLayout();
        
        dirtyListener.makeDirty(true);
    }
}
