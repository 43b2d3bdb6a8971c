/*
 * Orders viewer elements: two UXPointObject instances by their compareToByIndex result, and any
 * other pair by the inherited ViewerSorter comparison.
 */
package com.belbelio.debugger.views.breakpoints;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class OrderedSorter extends ViewerSorter {

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		// A mixed pair also falls back to the superclass.
		if ((e1 instanceof UXPointObject) && (e2 instanceof UXPointObject)) {
			return compare((UXPointObject)e1, (UXPointObject)e2);
		} else {
			return super.compare(viewer, e1, e2);
		}
	}

	private int compare(UXPointObject e1, UXPointObject e2) {
		return e1.compareToByIndex(e2);
	}

}
