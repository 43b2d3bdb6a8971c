/* Stand-in for the maker's UI toolkit (not served): gives the tooltip for a place in a control. */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.graphics.Point;

public interface ToolTipTracker
{
    /** The tooltip at location (control coordinates), or null. */
    String getToolTipForLocation(Point location);
}
