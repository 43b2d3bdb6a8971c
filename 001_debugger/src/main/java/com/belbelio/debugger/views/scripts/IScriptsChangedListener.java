package com.belbelio.debugger.views.scripts;

/**
 * Listener to changes to the list of recently used scripts.
 */
public interface IScriptsChangedListener
{
    /**
     * A script has been loaded or contents of the recently used scripts list has changed
     */
    void recentScriptChanged();

}
