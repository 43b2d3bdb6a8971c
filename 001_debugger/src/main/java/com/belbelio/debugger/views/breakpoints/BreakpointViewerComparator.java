/*
 * Orders two breakpoints, or two locations, by their own compareTo. Any other pairing, including a
 * breakpoint against a location, compares as equal (0), so the comparator never ranks entries of
 * different types against each other.
 */
package com.belbelio.debugger.views.breakpoints;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class BreakpointViewerComparator extends ViewerComparator{

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if(e1 instanceof UXBreakpoint && e2 instanceof UXBreakpoint){
			return internalCompare((UXBreakpoint)e1, (UXBreakpoint)e2);
		}		
		if(e1 instanceof UXLocation && e2 instanceof UXLocation){
			return internalCompare((UXLocation)e1, (UXLocation)e2);
		}
		return 0;
	}

	private int internalCompare(UXLocation l1, UXLocation l2){
		return l1.compareTo(l2);
	}
	
	private int internalCompare(UXBreakpoint bkpt1, UXBreakpoint bkpt2){
		return bkpt1.compareTo(bkpt2);
	}

}
