package com.belbelio.debugger.views.common.outline;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.jface.action.Action;

/**
 * Action that triggers a search through the given searcher
 *
 */
public class SearchButton extends Action {

    /** The searcher */
    private final ISearcher mSearcher;

    /**
     * Basic constructor
     *
     * @param searcher - the Searcher
     */
    public SearchButton(ISearcher searcher) {
        // Label "Search" with the plugin's Search.gif image.
        super("Search", DebuggerPlugin.getImageDescriptor("Search.gif"));
        mSearcher = searcher;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        // Each run calls search on the searcher given at construction. The field is final, so the
        // target never changes.
        mSearcher.search();
    }
}
