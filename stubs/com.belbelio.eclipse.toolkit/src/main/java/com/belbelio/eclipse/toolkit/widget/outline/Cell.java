/* Stand-in for the maker's UI toolkit (not served): draws, measures, compares and handles clicks on one column's cells. */
package com.belbelio.eclipse.toolkit.widget.outline;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import com.belbelio.eclipse.toolkit.widget.OriginGraphics;

public abstract class Cell
{
    /** Fills the cell's own background (bounds are virtual). */
    public void drawBackground(OriginGraphics gc, Rectangle bounds, Row row, Column column, boolean isSelected,
        boolean hasFocus, Device device)
    {
    }

    public abstract void drawCell(OriginGraphics gc, Rectangle bounds, Row row, Column column, boolean isSelected,
        boolean hasFocus);

    public abstract Point getPreferredSize(Row row, Column column);

    /** Orders two rows by this column. */
    public abstract int compare(Row a, Row b, Column column);

    /**
     * A click at where (virtual) in bounds; true if the cell acted on it. clickCount counts the clicks of a
     * multiple click.
     */
    public boolean handleClick(Outline outline, Point where, int modifiers, int clickCount, Rectangle bounds, Row row,
        Column column)
    {
        return false;
    }
}
