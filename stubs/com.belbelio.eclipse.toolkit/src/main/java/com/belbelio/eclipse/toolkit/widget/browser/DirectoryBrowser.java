/* Stand-in for the maker's UI toolkit (not served): picks a folder from the file system. */
package com.belbelio.eclipse.toolkit.widget.browser;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

public class DirectoryBrowser extends AbstractBrowser
{
    private final String mInitial;

    public DirectoryBrowser()
    {
        this(null);
    }

    /** initial: the folder to start at when the field is empty. */
    public DirectoryBrowser(String initial)
    {
        mInitial = initial;
    }

    @Override
    public String open(Shell shell, String initial)
    {
        DirectoryDialog dialog = new DirectoryDialog(shell);
        String start = initial != null && !initial.isEmpty() ? initial : mInitial;
        if (start != null && !start.isEmpty())
            dialog.setFilterPath(start);
        return dialog.open();
    }
}
