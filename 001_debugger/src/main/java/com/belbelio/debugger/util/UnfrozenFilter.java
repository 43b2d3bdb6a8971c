/*
 * Matches any view part unless it is Freezable and currently frozen.
 */
package com.belbelio.debugger.util;

import com.belbelio.debugger.views.common.Freezable;

import org.eclipse.ui.IViewPart;

public class UnfrozenFilter implements IViewFilter {

	@Override
	public boolean matches(IViewPart part) {
		if (part instanceof Freezable)
			return !((Freezable) part).isFrozen();
		
		return true;
	}
}
