/* Stand-in for the maker's UI toolkit (not served): a column's header settings: sorting and where long text is cut. */
package com.belbelio.eclipse.toolkit.widget.outline;

import org.eclipse.swt.SWT;

public class HeaderCell
{
    private boolean mAllowSort = true;
    private int mSortPriority = -1;
    private boolean mAscending = true;
    private int mTruncation = SWT.RIGHT;

    /** Whether clicking the header sorts by the column. */
    public void setAllowSort(boolean allowSort)
    {
        mAllowSort = allowSort;
    }

    public boolean isAllowSort()
    {
        return mAllowSort;
    }

    /** Sorts by this column: priority 0 first, higher numbers break ties; -1 does not sort by it. */
    public void setSortCriteria(int priority, boolean ascending)
    {
        mSortPriority = priority;
        mAscending = ascending;
    }

    public int getSortPriority()
    {
        return mSortPriority;
    }

    public boolean isAscending()
    {
        return mAscending;
    }

    /** SWT.LEFT cuts long cell text at its start, SWT.RIGHT at its end. */
    public void setTruncationType(int side)
    {
        mTruncation = side;
    }

    public int getTruncationType()
    {
        return mTruncation;
    }
}
