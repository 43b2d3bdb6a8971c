/*
 * Orders two UXPointObject entries by their own compareTo, and hands any other pair, mixed pairs
 * included, to ViewerSorter's default label-based comparison.
 */
package com.belbelio.debugger.views.breakpoints;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class BreakpointSorter extends ViewerSorter{

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {

		if(e1 instanceof UXPointObject && e2 instanceof UXPointObject){
			return compare((UXPointObject)e1, (UXPointObject)e2);
		}

		return super.compare(viewer, e1, e2);
	}

	private int compare(UXPointObject e1, UXPointObject e2){
		return e1.compareTo(e2);
	}
}
