/* Stand-in for the maker's UI toolkit (not served): a one-pixel line between parts of a layout, in its foreground colour. */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class Divider extends Canvas
{
    private final boolean mVertical;

    public Divider(Composite parent, boolean vertical)
    {
        super(parent, SWT.NONE);
        mVertical = vertical;
        setForeground(Colors.getSystemDivider());
        addListener(SWT.Paint, e -> {
            Point size = getSize();
            e.gc.setForeground(getForeground());
            if (mVertical)
                e.gc.drawLine(0, 0, 0, size.y);
            else
                e.gc.drawLine(0, 0, size.x, 0);
        });
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        return mVertical ? new Point(1, hHint == SWT.DEFAULT ? 1 : hHint) : new Point(wHint == SWT.DEFAULT ? 1 : wHint, 1);
    }
}
