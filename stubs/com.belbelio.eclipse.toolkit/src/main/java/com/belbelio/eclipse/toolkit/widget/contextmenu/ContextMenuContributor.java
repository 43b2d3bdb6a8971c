/* Stand-in for the maker's UI toolkit (not served): adds items to a context menu and carries out their commands. */
package com.belbelio.eclipse.toolkit.widget.contextmenu;

import org.eclipse.swt.widgets.MenuItem;

public interface ContextMenuContributor
{
    /** Contributors are asked in rising priority. */
    int getPriority();

    /** Adds this contributor's items; called each time the menu opens. */
    void prepareMenu(ContextMenu menu);

    /** An item was chosen: menuID is its cascade menu (null at the top), commandID its command. */
    void handleCommand(ContextMenu menu, MenuItem item, String menuID, String commandID);

    /** The menu closed. */
    void cleanup(ContextMenu menu);
}
