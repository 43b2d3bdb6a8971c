/* Stand-in for the maker's UI toolkit (not served): a column of an outline: its id, title, cell, width and header settings. */
package com.belbelio.eclipse.toolkit.widget.outline;

import com.belbelio.eclipse.toolkit.utility.text.TextFilter;

public class Column
{
    private final int mID;
    private final String mName;
    private String mToolTipText;
    private Cell mRowCell;
    private final HeaderCell mHeaderCell = new HeaderCell();
    private Object mUserRef;
    private boolean mVisible = true;
    private boolean mPrimary;
    private int mWidth = -1;
    private int mPreferredWidth = -1;

    public Column(int id, String name)
    {
        this(id, name, null, new TextCell());
    }

    public Column(int id, String name, String toolTipText, Cell cell)
    {
        mID = id;
        mName = name == null ? "" : name; //$NON-NLS-1$
        mToolTipText = toolTipText;
        mRowCell = cell;
    }

    public int getID()
    {
        return mID;
    }

    public String getName()
    {
        return mName;
    }

    /** The title fit for a menu item. */
    public String getSanitizedName()
    {
        return TextFilter.filterForMenu(mName);
    }

    public String getToolTipText()
    {
        return mToolTipText;
    }

    public void setToolTipText(String toolTipText)
    {
        mToolTipText = toolTipText;
    }

    /** The cell that draws this column for the row. */
    public Cell getRowCell(Row row)
    {
        return mRowCell;
    }

    public void setRowCell(Cell cell)
    {
        mRowCell = cell;
    }

    public HeaderCell getHeaderCell()
    {
        return mHeaderCell;
    }

    public Object getUserRef()
    {
        return mUserRef;
    }

    public void setUserRef(Object userRef)
    {
        mUserRef = userRef;
    }

    public boolean isVisible()
    {
        return mVisible;
    }

    public void setVisible(boolean visible)
    {
        mVisible = visible;
    }

    /** The primary column holds the tree (indent and expanders) and cannot be hidden from the header. */
    public boolean isPrimary()
    {
        return mPrimary;
    }

    public void setPrimary(boolean primary)
    {
        mPrimary = primary;
    }

    /** The width shown, in pixels (-1 until sized). */
    public int getWidth()
    {
        return mWidth;
    }

    public void setWidth(int width)
    {
        mWidth = width;
    }

    /** A width chosen by the user or a saved layout, which sizing to fit keeps (-1: none). */
    public int getPreferredWidth()
    {
        return mPreferredWidth;
    }

    public void setPreferredWidth(int preferredWidth)
    {
        mPreferredWidth = preferredWidth;
    }
}
