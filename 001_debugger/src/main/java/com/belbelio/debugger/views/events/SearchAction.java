/*
 * Toolbar action with a localised label, tooltip and search icon that asks its events page to
 * search.
 */
package com.belbelio.debugger.views.events;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.jface.action.Action;

public class SearchAction
    extends Action
{
    private EventsPage mPage;
    
    public SearchAction(EventsPage tracePage)
    {
        super(SearchAction_LS.SEARCH,
              DebuggerPlugin.getImageDescriptor("Search.gif")); //$NON-NLS-1$
        mPage = tracePage;
        setToolTipText(SearchAction_LS.SEARCH_TOOLTIP);
    }
    
    @Override
    public void run()
    {
        // Delegates entirely to the page; this action keeps no state of its own.
        mPage.search();
    }
}
