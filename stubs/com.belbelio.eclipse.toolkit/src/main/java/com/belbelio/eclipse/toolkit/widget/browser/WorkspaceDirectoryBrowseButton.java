/* Stand-in for the maker's UI toolkit (not served): a workspace browse button that picks a folder. */
package com.belbelio.eclipse.toolkit.widget.browser;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;

public class WorkspaceDirectoryBrowseButton extends WorkspaceBrowseButton
{
    public WorkspaceDirectoryBrowseButton(Composite parent, int style)
    {
        super(parent, style);
    }

    @Override
    ViewerFilter getFilter()
    {
        return CONTAINERS;
    }
}
