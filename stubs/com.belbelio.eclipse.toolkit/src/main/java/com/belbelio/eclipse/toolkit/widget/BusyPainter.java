/* Stand-in for the maker's UI toolkit (not served): draws a turning spinner in the middle of a composite while busy. */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

public class BusyPainter
{
    private static final int RADIUS = 16;

    private final Composite mComposite;
    private final Listener mPainter;
    private boolean mBusy;
    private boolean mDisabled;
    private int mPhase;

    /** disabled paints nothing until setDisabled(false). */
    public BusyPainter(Composite composite, boolean disabled)
    {
        mComposite = composite;
        mPainter = e -> {
            if (mBusy && !mDisabled)
            {
                Rectangle area = mComposite.getClientArea();
                BusyImage.drawSpinner(e.gc, area.x + area.width / 2, area.y + area.height / 2, RADIUS, mPhase);
            }
        };
        composite.addListener(SWT.Paint, mPainter);
        mDisabled = disabled;
    }

    public void setBusy(boolean busy)
    {
        if (busy && !mBusy)
            mComposite.getDisplay().timerExec(BusyImage.INTERVAL, this::turn);
        mBusy = busy;
        redraw();
    }

    /** A disabled painter draws nothing more. */
    public void setDisabled(boolean disabled)
    {
        mDisabled = disabled;
        redraw();
    }

    private void turn()
    {
        if (mComposite.isDisposed() || !mBusy)
            return;
        mPhase = (mPhase + 1) % BusyImage.STEPS;
        redraw();
        mComposite.getDisplay().timerExec(BusyImage.INTERVAL, this::turn);
    }

    private void redraw()
    {
        if (!mComposite.isDisposed())
            mComposite.redraw();
    }
}
