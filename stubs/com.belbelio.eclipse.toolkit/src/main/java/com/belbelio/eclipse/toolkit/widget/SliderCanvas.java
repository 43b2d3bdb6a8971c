/*
 * Stand-in for the maker's UI toolkit (not served): a canvas with its own horizontal and vertical sliders. The
 * scrolled content is measured by computeSize (content) and getPageSize (what shows), in the sliders' units.
 */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Slider;

abstract class SliderCanvas extends Canvas
{
    private final Slider mHorizontal;
    private final Slider mVertical;
    private final AutoScroller mAutoScroller;
    private boolean mAutoHide;

    SliderCanvas(Composite parent)
    {
        super(parent, SWT.DOUBLE_BUFFERED);
        mHorizontal = new Slider(this, SWT.HORIZONTAL);
        mVertical = new Slider(this, SWT.VERTICAL);
        mHorizontal.addListener(SWT.Selection, e -> scrolled());
        mVertical.addListener(SWT.Selection, e -> scrolled());
        addListener(SWT.Paint, e -> paint(e.gc));
        addListener(SWT.Resize, e -> {
            adjustSliders();
            wasResized();
        });
        addListener(SWT.MouseVerticalWheel, e -> wheel(mVertical, e));
        addListener(SWT.MouseHorizontalWheel, e -> wheel(mHorizontal, e));
        mAutoScroller = new AutoScroller(this, (dx, dy) -> {
            step(mHorizontal, dx * mHorizontal.getIncrement());
            step(mVertical, dy * mVertical.getIncrement());
            scrolled();
        });
    }

    public Slider getHorizontalSlider()
    {
        return mHorizontal;
    }

    public Slider getVerticalSlider()
    {
        return mVertical;
    }

    /** Scrolls while a drag leaves the canvas. */
    public AutoScroller getAutoScroller()
    {
        return mAutoScroller;
    }

    /** When true, a slider shows only while the content does not fit (from the next adjustSliders or resize on). */
    public void setAutoHideScrollBars(boolean autoHide)
    {
        mAutoHide = autoHide;
    }

    /** The area left for the content, without the sliders. */
    @Override
    public Rectangle getClientArea()
    {
        Rectangle area = super.getClientArea();
        if (mVertical != null && mVertical.getVisible())
            area.width = Math.max(0, area.width - mVertical.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        if (mHorizontal != null && mHorizontal.getVisible())
            area.height = Math.max(0, area.height - mHorizontal.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        return area;
    }

    /** How much shows at once, in the sliders' units (default: the client area in pixels). */
    protected Point getPageSize()
    {
        Rectangle area = getClientArea();
        return new Point(area.width, area.height);
    }

    /** Sets the sliders' ranges from the content size (computeSize) and the page size. */
    public void adjustSliders()
    {
        if (isDisposed())
            return;
        Point content = computeSize(SWT.DEFAULT, SWT.DEFAULT);
        for (int pass = 0; pass < 2; pass++)
        {
            Point page = getPageSize();
            mHorizontal.setVisible(!mAutoHide || content.x > page.x);
            mVertical.setVisible(!mAutoHide || content.y > page.y);
            layoutSliders();
        }
        Point page = getPageSize();
        setRange(mHorizontal, content.x, page.x);
        setRange(mVertical, content.y, page.y);
    }

    /** Scrolls so that the virtual rectangle shows; redraws when redraw. */
    public void scrollRectIntoView(Rectangle r, boolean redraw)
    {
        Point page = getPageSize();
        reveal(mHorizontal, r.x, r.width, page.x);
        reveal(mVertical, r.y, r.height, page.y);
        wasScrolled();
        if (redraw)
            redraw();
    }

    public Point toVirtual(Point p)
    {
        return new Point(p.x + mHorizontal.getSelection(), p.y + originY());
    }

    /** Moves r into virtual coordinates and returns it. */
    public Rectangle toVirtual(Rectangle r)
    {
        r.x += mHorizontal.getSelection();
        r.y += originY();
        return r;
    }

    Point fromVirtualPoint(Point p)
    {
        return new Point(p.x - mHorizontal.getSelection(), p.y - originY());
    }

    /** The vertical offset between control and virtual coordinates. */
    abstract int originY();

    protected abstract void paintCanvas(OriginGraphics gc);

    /** Called after the sliders moved. */
    public void wasScrolled()
    {
    }

    /** Called after the canvas changed size. */
    protected void wasResized()
    {
    }

    /** Auto-scrolling while a drag leaves the canvas. */
    protected void enableMouseTracking()
    {
        mAutoScroller.mEnabled = true;
    }

    protected void disableMouseTracking()
    {
        mAutoScroller.mEnabled = false;
    }

    private void paint(GC gc)
    {
        gc.setFont(getFont());
        gc.setBackground(getBackground());
        gc.setForeground(getForeground());
        paintCanvas(new OriginGraphics(gc, mHorizontal.getSelection(), originY()));
    }

    private void scrolled()
    {
        wasScrolled();
        redraw();
    }

    private void wheel(Slider slider, Event e)
    {
        step(slider, -e.count * slider.getIncrement());
        e.doit = false;
        scrolled();
    }

    private static void step(Slider slider, int delta)
    {
        slider.setSelection(slider.getSelection() + delta);
    }

    private static void setRange(Slider slider, int content, int page)
    {
        int thumb = Math.max(1, Math.min(page, content));
        int maximum = Math.max(content, 1);
        int selection = Math.max(0, Math.min(slider.getSelection(), maximum - thumb));
        slider.setValues(selection, 0, maximum, thumb, slider.getIncrement(), Math.max(1, page));
    }

    private static void reveal(Slider slider, int start, int length, int page)
    {
        int selection = slider.getSelection();
        if (start < selection || length > page)
            slider.setSelection(start);
        else if (start + length > selection + page)
            slider.setSelection(start + length - page);
    }

    private void layoutSliders()
    {
        Rectangle area = super.getClientArea();
        int vWidth = mVertical.getVisible() ? mVertical.computeSize(SWT.DEFAULT, SWT.DEFAULT).x : 0;
        int hHeight = mHorizontal.getVisible() ? mHorizontal.computeSize(SWT.DEFAULT, SWT.DEFAULT).y : 0;
        mVertical.setBounds(area.x + area.width - vWidth, area.y, vWidth, Math.max(0, area.height - hHeight));
        mHorizontal.setBounds(area.x, area.y + area.height - hHeight, Math.max(0, area.width - vWidth), hHeight);
    }
}
