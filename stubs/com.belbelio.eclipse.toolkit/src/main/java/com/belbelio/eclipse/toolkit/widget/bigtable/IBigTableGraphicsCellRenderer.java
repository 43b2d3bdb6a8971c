/* Stand-in for the maker's UI toolkit (not served): a renderer that draws its cells itself. */
package com.belbelio.eclipse.toolkit.widget.bigtable;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public interface IBigTableGraphicsCellRenderer extends IBigTableCellRenderer
{
    /** Draws the cell in bounds (control coordinates); active: the table has focus. */
    void draw(GC gc, Rectangle bounds, BigTable table, IBigTableColumn column, int row, boolean selected, boolean active);

    /** The cell's background (null: the table's). */
    Color getBackground(IBigTableColumn column, int row);

    String getToolTipText(IBigTableColumn column, int row);
}
