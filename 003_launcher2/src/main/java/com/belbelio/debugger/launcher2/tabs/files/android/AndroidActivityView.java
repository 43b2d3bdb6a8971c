package com.belbelio.debugger.launcher2.tabs.files.android;

import com.belbelio.debugger.launcher2.HelpContextIDs;

import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Android activity panel
 */
public class AndroidActivityView
{
    private Combo activities;

    /**
     * Adds two cells to the parent, the label and a 7-column panel holding the combo, so the
     * parent's grid should have two columns per row.
     */
    public AndroidActivityView(Composite parent)
    {
		Label label = new Label(parent, SWT.NONE);
		label.setText(AndroidFileGroup.M_ANDROID_ACTIVITY_LABEL);

		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout grid = GridLayoutFactory.swtDefaults().numColumns(7).create();
        grid.marginHeight = 1;

		panel.setLayout(grid);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		panel.setLayoutData(gridData);

		activities = new Combo(panel, SWT.READ_ONLY);
        GridData data = new GridData();
        data.verticalAlignment = GridData.CENTER;
        data.grabExcessHorizontalSpace = false;
        data.grabExcessVerticalSpace = false;
        data.horizontalAlignment = GridData.BEGINNING;
        data.verticalAlignment = GridData.CENTER;
        activities.setLayoutData(data);

        gridData = new GridData();
        gridData.grabExcessVerticalSpace = false;
        gridData.grabExcessHorizontalSpace = false;
        gridData.horizontalAlignment = GridData.BEGINNING;
        gridData.horizontalSpan = 7;
        gridData.verticalAlignment = SWT.CENTER;
        gridData.widthHint = 450;

        label.setToolTipText(AndroidFileGroup.M_ANDROID_ACTIVITY_TOOLTIP);
        panel.setToolTipText(AndroidFileGroup.M_ANDROID_ACTIVITY_TOOLTIP);
        activities.setToolTipText(AndroidFileGroup.M_ANDROID_ACTIVITY_TOOLTIP);

        HelpContextIDs.register(activities, "com.belbelio.debugger.launcher2.HELPID_FILE_ANDROID_ACTIVITY");
    }

    /**
     * Set the activity names into the combo.
     * Try and preserve any existing selection if possible.
     */
    public boolean setActivities(List<String> names)
    {
        boolean rc = false;
        // A disposed combo is left untouched and false is returned, so callers can tell the list
        // was not applied.
        if  (!activities.isDisposed() ) {
            // store any existing selections.
            final String oldSelection = activities.getText();

            // replace the combo items with the non-null names supplied
            activities.removeAll();
            // Null entries are skipped, but the list itself must not be null or the loop throws.
            for (String activity : names) {
                if (activity != null) {
                    activities.add(activity);
                }
            }

            // maintain any current selection if possible
            if (activities.getItemCount() > 0) {
                // The old text is looked up in the supplied names rather than the combo, so it is
                // restored only if the new list still offers it.
                if (names.contains(oldSelection)) {
                    activities.setText(oldSelection);
                } else {
                    // If every name was null the combo stays empty with no selection.
                    activities.select(0); // select the 1st one
                }
            }
            activities.requestLayout();

            // the upper layers need to know that the setActivity operation has completed
            // successfully.
            rc = true;
        }
        return rc;
    }


    /**
     * Get the active activity name
     */
    public String getText()
    {
        return activities.getText();
    }

    /**
     * Add a SelectionListener to the activity combo
     */
    public void setListener(SelectionListener listener)
    {
        activities.addSelectionListener(listener);
    }

    /**
     * Enable/Disable the activity combo box
     */
    public void enabled(boolean selectable)
    {
        activities.setEnabled(selectable);
    }
}
