/*
 * Stand-in for the maker's UI toolkit (not served): a canvas scrolled by its native scroll bars in pixels; virtual
 * coordinates are the control's shifted by both scroll positions. Scrolling raises SWT.Selection on the canvas.
 */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

public class ScrollCanvas extends Canvas implements Listener
{
    private final AutoScroller mAutoScroller;
    private boolean mAutoHide;

    public ScrollCanvas(Composite parent)
    {
        super(parent, SWT.DOUBLE_BUFFERED | SWT.H_SCROLL | SWT.V_SCROLL);
        getHorizontalBar().addListener(SWT.Selection, e -> scrolled());
        getVerticalBar().addListener(SWT.Selection, e -> scrolled());
        addListener(SWT.Resize, e -> adjustScrollBars());
        addListener(SWT.Paint, e -> {
            e.gc.setFont(getFont());
            e.gc.setBackground(getBackground());
            e.gc.setForeground(getForeground());
            paintCanvas(new OriginGraphics(e.gc, getHorizontalBar().getSelection(), getVerticalBar().getSelection()));
        });
        mAutoScroller = new AutoScroller(this, (dx, dy) -> {
            step(getHorizontalBar(), dx);
            step(getVerticalBar(), dy);
            scrolled();
        });
    }

    /** Events the subclass registers this canvas for; the base class acts on none. */
    @Override
    public void handleEvent(Event event)
    {
    }

    public void setAutoHideScrollBars(boolean autoHide)
    {
        mAutoHide = autoHide;
        adjustScrollBars();
    }

    /** Sets the scroll bars from the content size (computeSize, pixels) and the client area. */
    public void adjustScrollBars()
    {
        if (isDisposed())
            return;
        Point content = computeSize(SWT.DEFAULT, SWT.DEFAULT);
        for (int pass = 0; pass < 2; pass++)
        {
            Rectangle area = getClientArea();
            getHorizontalBar().setVisible(!mAutoHide || content.x > area.width);
            getVerticalBar().setVisible(!mAutoHide || content.y > area.height);
        }
        Rectangle area = getClientArea();
        setRange(getHorizontalBar(), content.x, area.width);
        setRange(getVerticalBar(), content.y, area.height);
    }

    public void disableMouseTracking()
    {
        mAutoScroller.mEnabled = false;
    }

    public Point toVirtual(Point p)
    {
        return new Point(p.x + getHorizontalBar().getSelection(), p.y + getVerticalBar().getSelection());
    }

    /** Moves r into virtual coordinates and returns it. */
    public Rectangle toVirtual(Rectangle r)
    {
        r.x += getHorizontalBar().getSelection();
        r.y += getVerticalBar().getSelection();
        return r;
    }

    protected void paintCanvas(OriginGraphics gc)
    {
        gc.fillRectangle(gc.getClipping());
    }

    private void scrolled()
    {
        redraw();
        notifyListeners(SWT.Selection, new Event());
    }

    private static void step(ScrollBar bar, int direction)
    {
        bar.setSelection(bar.getSelection() + direction * bar.getIncrement());
    }

    private static void setRange(ScrollBar bar, int content, int page)
    {
        int thumb = Math.max(1, Math.min(page, content));
        int maximum = Math.max(content, 1);
        int selection = Math.max(0, Math.min(bar.getSelection(), maximum - thumb));
        bar.setValues(selection, 0, maximum, thumb, bar.getIncrement(), Math.max(1, page));
    }
}
