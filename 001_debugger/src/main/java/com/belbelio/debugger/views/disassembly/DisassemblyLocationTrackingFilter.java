/*
 * Matches a view only when the base filter accepts it, it is a DisassemblyView, its current page
 * is not null, and that page's tracker has location tracking on. The cast assumes the current page
 * is always a DisassemblyPage.
 */
package com.belbelio.debugger.views.disassembly;

import com.belbelio.debugger.util.UnfrozenFilter;
import com.belbelio.debugger.views.common.AddressTracker;

import org.eclipse.ui.IViewPart;

public class DisassemblyLocationTrackingFilter extends UnfrozenFilter
{
    @Override
    public boolean matches(IViewPart view)
    {
    	if (!super.matches(view))
    		return false;
        
        if (view instanceof DisassemblyView)
        {
        	DisassemblyView dv = (DisassemblyView)view;
            DisassemblyPage dp = (DisassemblyPage)dv.getCurrentPage();
            if (dp != null)
            {
                AddressTracker at = dp.getTracker();
                return at.isLocationTracking();
            }
        }
        
        return false;
    }
}
