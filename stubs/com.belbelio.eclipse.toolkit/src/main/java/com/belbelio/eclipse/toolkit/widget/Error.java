/* Stand-in for the maker's UI toolkit (not served): shows an error message. */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Shell;

public class Error
{
    public static void show(Shell shell, String message)
    {
        MessageDialog.openError(shell, JFaceResources.getString("error"), message); //$NON-NLS-1$
    }
}
