/* Stand-in for the maker's UI toolkit (not served): an in-place editor over one cell of an outline. */
package com.belbelio.eclipse.toolkit.widget.outline;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

public abstract class CellEditor
{
    private final Outline mOutline;
    private final Row mRow;
    private final Column mColumn;
    Control mControl;

    public CellEditor(Outline outline, Row row, Column column)
    {
        mOutline = outline;
        mRow = row;
        mColumn = column;
    }

    /** Makes the editing control, a child of the outline; called when the outline shows the editor. */
    public abstract Control createControl();

    public Control getControl()
    {
        return mControl;
    }

    public Outline getOutline()
    {
        return mOutline;
    }

    public Row getRow()
    {
        return mRow;
    }

    public Column getColumn()
    {
        return mColumn;
    }

    /** Where the control goes, in virtual coordinates (null: the cell does not show). */
    public Rectangle getVirtualBounds()
    {
        return mOutline.getAdjustedCellBounds(mRow, mColumn);
    }
}
