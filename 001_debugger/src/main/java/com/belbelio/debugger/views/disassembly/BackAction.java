/*
 * Toolbar action with the back image; running it only calls back() on the AddressTracker given at
 * construction, so all navigation state lives in that tracker.
 */
package com.belbelio.debugger.views.disassembly;

import com.belbelio.debugger.util.SharedImages;
import com.belbelio.debugger.views.common.AddressTracker;

import org.eclipse.jface.action.Action;

public class BackAction extends Action
{
    private AddressTracker mTracker;

    public BackAction(String text, AddressTracker tracker)
    {
        super(text, SharedImages.getImageDescriptor("IMG_TOOL_BACK"));
        mTracker = tracker;
    }

    @Override
    public void run()
    {
        mTracker.back();
    }
}
