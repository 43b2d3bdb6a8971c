/* Stand-in for the maker's UI toolkit (not served): an order of enum constants given by a list. */
package com.belbelio.eclipse.toolkit.utility;

import java.util.Arrays;
import java.util.List;

public class EnumSortOrder<T>
{
    private final List<T> mOrder;

    public EnumSortOrder(T[] order)
    {
        mOrder = Arrays.asList(order.clone());
    }

    /** The position of value in the list; the values not listed come after it, all at one position. */
    public int getOrder(T value)
    {
        int index = mOrder.indexOf(value);
        return index < 0 ? mOrder.size() : index;
    }
}
