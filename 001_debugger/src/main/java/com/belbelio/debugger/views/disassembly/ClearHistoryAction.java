/*
 * Action with the remove-all image; running it only calls clearHistory() on the AddressTracker it
 * was built with, so the action itself keeps no state.
 */
package com.belbelio.debugger.views.disassembly;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.common.AddressTracker;

import org.eclipse.jface.action.Action;

public class ClearHistoryAction extends Action {

    private AddressTracker mTracker;
    
    public ClearHistoryAction(String text, AddressTracker tracker)
    {
        super(text, DebuggerPlugin.getImageDescriptor("RemoveAll.gif"));
        mTracker = tracker;
    }
    @Override
    public void run()
    {
        mTracker.clearHistory();
    }
}
