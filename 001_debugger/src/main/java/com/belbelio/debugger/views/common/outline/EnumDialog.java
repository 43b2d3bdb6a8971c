package com.belbelio.debugger.views.common.outline;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Lets the user pick one value from a list through a modal dialog.
 */
public class EnumDialog
{


    /**
     * Display a list of enumeration values and allow its current value to be modified.
     *
     * @param title Title for the dialog.
     * @param values List of enumeration values.
     * @param currentValue Currently selected value.
     * @return Name of the enumeration value to use, or null if the dialog was cancelled.
     */
    public static String presentDialog(String title, List<String> values, String currentValue)
    {

        List<String> currentValueList = new ArrayList<String>();
        if (currentValue != null)
        {
            currentValueList.add(currentValue);
        }

        ElementListSelectionDialog e = new ElementListSelectionDialog(PlatformUI
            .getWorkbench()
            .getActiveWorkbenchWindow()
            .getShell(), new LabelProvider());
        e.setTitle(title);
        e.setMessage(EnumDialog_LS.MESSAGE);
        // Elements are labelled with LabelProvider's default text, and duplicate entries are not
        // shown.
        e.setElements(values.toArray());
        e.setAllowDuplicates(false);
        e.setBlockOnOpen(true);
        e.setHelpAvailable(false);
        // A null currentValue leaves nothing preselected.
        e.setInitialElementSelections(currentValueList);

        // Blocks until the dialog closes. Only the first selected element is returned.
        if (e.open() == Window.OK)
        {
            return (String) e.getFirstResult();
        }
        else
        {
            return null;
        }
    }
}
