/* Stand-in for the maker's utility library (not served): an ordered list of pairs. */
package com.belbelio.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TupleList<T, U> implements Iterable<Tuple<T, U>>
{
    private final List<Tuple<T, U>> mTuples = new ArrayList<Tuple<T, U>>();

    public void add(Tuple<T, U> tuple)
    {
        mTuples.add(tuple);
    }

    public void add(int index, Tuple<T, U> tuple)
    {
        mTuples.add(index, tuple);
    }

    public Tuple<T, U> get(int index)
    {
        return mTuples.get(index);
    }

    public Tuple<T, U> remove(int index)
    {
        return mTuples.remove(index);
    }

    public void clear()
    {
        mTuples.clear();
    }

    public int size()
    {
        return mTuples.size();
    }

    public boolean isEmpty()
    {
        return mTuples.isEmpty();
    }

    @Override
    public Iterator<Tuple<T, U>> iterator()
    {
        return mTuples.iterator();
    }
}
