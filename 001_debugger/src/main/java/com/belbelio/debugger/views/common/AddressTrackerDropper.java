package com.belbelio.debugger.views.common;

import com.belbelio.debugger.util.DebugDropper;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.Control;

/**
 * Simple extension of DebugDropper intended to drop to an address tracker.
 */
public abstract class AddressTrackerDropper extends DebugDropper
{
	/** The drop target tracker. */
	private AddressTracker mTracker;
	
	/**
	 * @param tracker the drop target tracker.
	 * @param control the control of the drop target object.
	 */
    public AddressTrackerDropper(AddressTracker tracker, Control control)
    {
    	// Only link drops are accepted, onto a single target.
    	super(control, DND.DROP_LINK);
    	mTracker = tracker;
    	
		// Single target support only
		setMultipleDropSupport(false);
    }
    
    public AddressTracker getTracker()
    {
        return mTracker;
    }
}
