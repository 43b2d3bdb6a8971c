/* Stand-in for the maker's UI toolkit (not served): a selection of row indexes (its elements are Integers). */
package com.belbelio.eclipse.toolkit.widget.selection;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

public class ReadOnlyStdSelection implements IStructuredSelection
{
    final BitSet mSelected;

    public ReadOnlyStdSelection()
    {
        mSelected = new BitSet();
    }

    ReadOnlyStdSelection(BitSet selected)
    {
        mSelected = (BitSet) selected.clone();
    }

    /** The selected indexes, rising. */
    public int[] getSelectedIndexes()
    {
        return mSelected.stream().toArray();
    }

    public int firstSelectedIndex()
    {
        return mSelected.nextSetBit(0);
    }

    /** The first selected index at or after from, or -1. */
    public int nextSelectedIndex(int from)
    {
        return from < 0 ? -1 : mSelected.nextSetBit(from);
    }

    public boolean isSelected(int index)
    {
        return index >= 0 && mSelected.get(index);
    }

    public int getCount()
    {
        return mSelected.cardinality();
    }

    @Override
    public boolean isEmpty()
    {
        return mSelected.isEmpty();
    }

    @Override
    public Object getFirstElement()
    {
        int first = firstSelectedIndex();
        return first < 0 ? null : Integer.valueOf(first);
    }

    @Override
    public Iterator<Object> iterator()
    {
        return toList().iterator();
    }

    @Override
    public int size()
    {
        return getCount();
    }

    @Override
    public Object[] toArray()
    {
        return toList().toArray();
    }

    @Override
    public List<Object> toList()
    {
        List<Object> list = new ArrayList<>();
        mSelected.stream().forEach(list::add);
        return list;
    }
}
