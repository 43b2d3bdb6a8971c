/* Stand-in for the maker's UI toolkit (not served): scrolls a canvas while a mouse drag is held outside its area. */
package com.belbelio.eclipse.toolkit.widget;

import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Event;

public class AutoScroller
{
    private static final int INTERVAL = 50;

    private final Scrollable mControl;
    /** Scrolls by a step in each direction (-1, 0 or 1 horizontally, then vertically). */
    private final BiConsumer<Integer, Integer> mScroll;
    boolean mEnabled = true;
    private boolean mDragging;
    private boolean mTimerRunning;
    private Event mLast;

    AutoScroller(Scrollable control, BiConsumer<Integer, Integer> scroll)
    {
        mControl = control;
        mScroll = scroll;
        control.addListener(SWT.MouseDown, e -> {
            mDragging = mEnabled && e.button == 1 && (!(control instanceof AutoScrollArea)
                || ((AutoScrollArea) control).isAutoScrollMouseDown(e.x, e.y));
        });
        control.addListener(SWT.MouseUp, e -> mDragging = false);
        control.addListener(SWT.MouseMove, e -> {
            mLast = e;
            if (mDragging && !mTimerRunning && direction(e) != null)
            {
                mTimerRunning = true;
                control.getDisplay().timerExec(INTERVAL, this::step);
            }
        });
    }

    private Rectangle area()
    {
        return mControl instanceof AutoScrollArea ? ((AutoScrollArea) mControl).getAutoScrollArea() : mControl.getClientArea();
    }

    /** The way to scroll for the pointer of e, or null inside the area. */
    /** A drag starts at (x, y) (control coordinates): scrolls while it leaves the area. */
    public void setMousePosition(int x, int y)
    {
        Event e = new Event();
        e.x = x;
        e.y = y;
        mLast = e;
        mDragging = mEnabled;
    }

    private Point direction(Event e)
    {
        Rectangle area = area();
        int dx = e.x < area.x ? -1 : e.x >= area.x + area.width ? 1 : 0;
        int dy = e.y < area.y ? -1 : e.y >= area.y + area.height ? 1 : 0;
        return dx == 0 && dy == 0 ? null : new Point(dx, dy);
    }

    private void step()
    {
        Point direction = mControl.isDisposed() || !mDragging ? null : direction(mLast);
        if (direction == null)
        {
            mTimerRunning = false;
            return;
        }
        mScroll.accept(direction.x, direction.y);
        // the subclass's drag handling sees the pointer again, against the new scroll position
        Event move = new Event();
        move.x = mLast.x;
        move.y = mLast.y;
        move.stateMask = mLast.stateMask;
        mControl.notifyListeners(SWT.MouseMove, move);
        mControl.getDisplay().timerExec(INTERVAL, this::step);
    }
}
