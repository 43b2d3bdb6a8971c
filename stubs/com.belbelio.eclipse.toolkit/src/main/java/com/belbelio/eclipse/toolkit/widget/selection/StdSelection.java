/* Stand-in for the maker's UI toolkit (not served): a changeable selection of row indexes that tells its owner of changes. */
package com.belbelio.eclipse.toolkit.widget.selection;

import java.util.BitSet;

public class StdSelection extends ReadOnlyStdSelection
{
    private final Runnable mOnChange;
    private boolean mNotify = true;

    /** onChange runs after each change while notification is on. */
    public StdSelection(Runnable onChange)
    {
        mOnChange = onChange;
    }

    /** Selects index, adding it to the selection when add, else replacing it. */
    public void select(int index, boolean add)
    {
        if (!add)
            mSelected.clear();
        if (index >= 0)
            mSelected.set(index);
        changed();
    }

    /** Selects from..to (inclusive), adding when add. */
    public void select(int from, int to, boolean add)
    {
        if (!add)
            mSelected.clear();
        if (from >= 0 && to >= from)
            mSelected.set(from, to + 1);
        changed();
    }

    public void toggle(int index)
    {
        mSelected.flip(index);
        changed();
    }

    public void deselect()
    {
        mSelected.clear();
        changed();
    }

    /** Replaces the selection without telling anyone. */
    public void set(BitSet selected)
    {
        mSelected.clear();
        mSelected.or(selected);
    }

    /** A copy that stays as it is now. */
    public ReadOnlyStdSelection snapshot()
    {
        return new ReadOnlyStdSelection(mSelected);
    }

    public boolean canNotify()
    {
        return mNotify;
    }

    public void setNotify(boolean notify)
    {
        mNotify = notify;
    }

    private void changed()
    {
        if (mNotify && mOnChange != null)
            mOnChange.run();
    }
}
