/* Stand-in for the maker's UI toolkit (not served): picks a file from the file system. */
package com.belbelio.eclipse.toolkit.widget.browser;

import java.io.File;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class FileBrowser extends AbstractBrowser
{
    private final String[] mFilterNames;
    private final String[] mFilterExtensions;
    private final int mFilterIndex;
    private String mInitial;

    public FileBrowser()
    {
        this(null, null, 0);
    }

    /** Filters as FileDialog takes them; defaultIndex is the one chosen first. */
    public FileBrowser(String[] filterNames, String[] filterExtensions, int defaultIndex)
    {
        mFilterNames = filterNames;
        mFilterExtensions = filterExtensions;
        mFilterIndex = defaultIndex;
    }

    /** The file to start at: the selection's first element (a path). */
    public void setSelection(StructuredSelection selection)
    {
        Object first = selection == null ? null : selection.getFirstElement();
        mInitial = first == null ? null : first.toString();
    }

    /** Opens over the active shell; the chosen file, or null. */
    public String open()
    {
        return open(Display.getCurrent().getActiveShell(), mInitial);
    }

    @Override
    public String open(Shell shell, String initial)
    {
        FileDialog dialog = new FileDialog(shell, SWT.OPEN);
        if (mFilterExtensions != null)
        {
            dialog.setFilterExtensions(mFilterExtensions);
            dialog.setFilterIndex(mFilterIndex);
        }
        if (mFilterNames != null)
            dialog.setFilterNames(mFilterNames);
        if (initial != null && !initial.isEmpty())
        {
            File file = new File(initial);
            if (file.isDirectory())
                dialog.setFilterPath(file.getPath());
            else
            {
                dialog.setFilterPath(file.getParent());
                dialog.setFileName(file.getName());
            }
        }
        return dialog.open();
    }
}
