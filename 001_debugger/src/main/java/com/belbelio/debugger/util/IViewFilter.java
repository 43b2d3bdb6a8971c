package com.belbelio.debugger.util;

import org.eclipse.ui.IViewPart;

/**
 * This interface is used to filter views.
 */
public interface IViewFilter
{
    /**
     * This method returns true if the view should be listed.
     * 
     * @param view
     *            the view
     * @return true if the view should be returned, otherwise the view should not be returned.
     */
    public boolean matches(final IViewPart view);
}
