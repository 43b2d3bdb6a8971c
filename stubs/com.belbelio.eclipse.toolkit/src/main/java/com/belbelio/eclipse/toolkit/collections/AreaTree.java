/* Stand-in for the maker's UI toolkit (not served): finds the rectangles that hold a point. */
package com.belbelio.eclipse.toolkit.collections;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class AreaTree
{
    public interface Bounds
    {
        Rectangle getBounds();
    }

    /** Areas by their top edge. */
    private final TreeMap<Integer, List<Bounds>> mByTop = new TreeMap<>();
    private int mMaxHeight;

    public void clear()
    {
        mByTop.clear();
        mMaxHeight = 0;
    }

    public void insert(Bounds area)
    {
        Rectangle r = area.getBounds();
        mByTop.computeIfAbsent(r.y, y -> new ArrayList<>()).add(area);
        mMaxHeight = Math.max(mMaxHeight, r.height);
    }

    /** The areas holding the point, in the order they were inserted within a row. */
    public List<Bounds> search(Point point)
    {
        List<Bounds> result = new ArrayList<>();
        for (List<Bounds> row : mByTop.subMap(point.y - mMaxHeight, false, point.y, true).values())
            for (Bounds area : row)
                if (area.getBounds().contains(point))
                    result.add(area);
        return result;
    }
}
