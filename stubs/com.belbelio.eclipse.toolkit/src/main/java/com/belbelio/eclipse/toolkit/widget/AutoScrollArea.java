/* Stand-in for the maker's UI toolkit (not served): a scrolling canvas that scrolls while a drag leaves this area. */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.graphics.Rectangle;

public interface AutoScrollArea
{
    /** The area (control coordinates) that a drag scrolls when it leaves it above or below. */
    Rectangle getAutoScrollArea();

    /** Whether a press at (x, y) starts a drag that may scroll. */
    boolean isAutoScrollMouseDown(int x, int y);
}
