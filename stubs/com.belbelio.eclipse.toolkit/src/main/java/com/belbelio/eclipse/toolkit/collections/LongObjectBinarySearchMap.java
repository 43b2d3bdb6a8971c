/* Stand-in for the maker's UI toolkit (not served): a map from long keys to objects, kept as sorted arrays. */
package com.belbelio.eclipse.toolkit.collections;

import java.util.Arrays;

public class LongObjectBinarySearchMap<T>
{
    private long[] mKeys = new long[0];
    private Object[] mValues = new Object[0];

    public void put(long key, T value)
    {
        int index = Arrays.binarySearch(mKeys, key);
        if (index >= 0)
        {
            mValues[index] = value;
            return;
        }
        index = -index - 1;
        long[] keys = new long[mKeys.length + 1];
        Object[] values = new Object[keys.length];
        System.arraycopy(mKeys, 0, keys, 0, index);
        System.arraycopy(mValues, 0, values, 0, index);
        keys[index] = key;
        values[index] = value;
        System.arraycopy(mKeys, index, keys, index + 1, mKeys.length - index);
        System.arraycopy(mValues, index, values, index + 1, mKeys.length - index);
        mKeys = keys;
        mValues = values;
    }

    /** The value under key, or null. */
    @SuppressWarnings("unchecked")
    public T get(long key)
    {
        int index = Arrays.binarySearch(mKeys, key);
        return index >= 0 ? (T) mValues[index] : null;
    }
}
