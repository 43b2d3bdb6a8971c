/* Stand-in for the maker's UI toolkit (not served): a dialog that picks a path. */
package com.belbelio.eclipse.toolkit.widget.browser;

import org.eclipse.swt.widgets.Shell;

public abstract class AbstractBrowser
{
    /** Opens the dialog starting at initial (may be null or empty); the chosen path, or null when cancelled. */
    public abstract String open(Shell shell, String initial);
}
