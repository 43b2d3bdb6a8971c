/* Stand-in for the maker's UI toolkit (not served): iterates over an array. */
package com.belbelio.eclipse.toolkit.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayIterator<T> implements Iterator<T>
{
    private final T[] mArray;
    private int mIndex;

    public ArrayIterator(T[] array)
    {
        mArray = array;
    }

    @Override
    public boolean hasNext()
    {
        return mArray != null && mIndex < mArray.length;
    }

    @Override
    public T next()
    {
        if (!hasNext())
            throw new NoSuchElementException();
        return mArray[mIndex++];
    }
}
