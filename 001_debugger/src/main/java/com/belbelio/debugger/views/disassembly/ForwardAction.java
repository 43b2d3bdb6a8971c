/*
 * Toolbar action that moves the given address tracker forward when run, shown with the shared
 * forward tool image; the tracker is its only state.
 */
package com.belbelio.debugger.views.disassembly;

import com.belbelio.debugger.util.SharedImages;
import com.belbelio.debugger.views.common.AddressTracker;

import org.eclipse.jface.action.Action;

public class ForwardAction extends Action
{
    private AddressTracker mTracker;

    public ForwardAction(String toolTipText, AddressTracker tracker)
    {
        super(toolTipText, SharedImages.getImageDescriptor("IMG_TOOL_FORWARD")); //$NON-NLS-1$
        mTracker = tracker;
    }

    @Override
    public void run()
    {
        mTracker.forward();        
    }    
}
