/*
 * Stand-in for the maker's UI toolkit (not served): a row of an outline, the data of its cells and its child rows.
 * Subclasses may fill getChildList when it is first asked for, so rows are made only when opened.
 */
package com.belbelio.eclipse.toolkit.widget.outline;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;

public class Row
{
    private final ArrayList<Row> mChildren = new ArrayList<>();
    private Row mParent;
    OutlineModel mOwner;
    private boolean mOpen;
    private boolean mCanHaveChildren;
    int mSortStamp;

    public void addChild(Row child)
    {
        child.mParent = this;
        mChildren.add(child);
        mCanHaveChildren = true;
        changed();
    }

    /** The child rows; subclasses may create them here on first use. */
    protected ArrayList<Row> getChildList()
    {
        return mChildren;
    }

    public List<Row> getChildren()
    {
        return getChildList();
    }

    public int getChildCount()
    {
        return getChildList().size();
    }

    public boolean canHaveChildren()
    {
        return mCanHaveChildren;
    }

    public void setCanHaveChildren(boolean canHaveChildren)
    {
        mCanHaveChildren = canHaveChildren;
        changed();
    }

    public boolean isOpen()
    {
        return mOpen;
    }

    /** Shows or hides the child rows. */
    public void setOpen(boolean open)
    {
        mOpen = open;
        changed();
    }

    public Row getParent()
    {
        return mParent;
    }

    /** 0 for a top row. */
    public int getDepth()
    {
        int depth = 0;
        for (Row parent = mParent; parent != null; parent = parent.mParent)
            depth++;
        return depth;
    }

    /** The model the row (or its top row) is in. */
    public OutlineModel getOwner()
    {
        Row top = this;
        while (top.mParent != null)
            top = top.mParent;
        return top.mOwner;
    }

    public String getDataAsText(Column column)
    {
        return null;
    }

    public long getDataAsLong(Column column)
    {
        return 0;
    }

    /** The user set the cell's value (e.g. from an editor). */
    public void setData(Column column, Object data)
    {
    }

    public Image getImage(Column column)
    {
        return null;
    }

    public String getToolTipText(Column column)
    {
        return null;
    }

    /** The tooltip of a cell whose text does not fit. */
    public String getToolTipTextWhenTruncated(Column column)
    {
        return getDataAsText(column);
    }

    /** The row's background, or null for the outline's. */
    public Color getBackgroundColor(Device device, boolean isSelected, boolean hasFocus)
    {
        return null;
    }

    private void changed()
    {
        OutlineModel owner = getOwner();
        if (owner != null)
            owner.changed();
    }
}
