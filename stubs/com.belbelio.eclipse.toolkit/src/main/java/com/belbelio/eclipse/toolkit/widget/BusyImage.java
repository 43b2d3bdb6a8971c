/* Stand-in for the maker's UI toolkit (not served): a small spinner that turns while busy. */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class BusyImage extends Canvas
{
    static final int STEPS = 8;
    static final int INTERVAL = 100;

    private boolean mBusy;
    private int mPhase;

    public BusyImage(Composite parent, int style)
    {
        super(parent, style | SWT.DOUBLE_BUFFERED);
        addListener(SWT.Paint, e -> {
            if (mBusy)
            {
                Point size = getSize();
                drawSpinner(e.gc, size.x / 2, size.y / 2, Math.min(size.x, size.y) / 2 - 1, mPhase);
            }
        });
    }

    public void showBusy(boolean busy)
    {
        if (busy && !mBusy)
            getDisplay().timerExec(INTERVAL, this::turn);
        mBusy = busy;
        redraw();
    }

    private void turn()
    {
        if (isDisposed() || !mBusy)
            return;
        mPhase = (mPhase + 1) % STEPS;
        redraw();
        getDisplay().timerExec(INTERVAL, this::turn);
    }

    /** Dots around a circle, the one at phase darkest. */
    static void drawSpinner(GC gc, int x, int y, int radius, int phase)
    {
        int dot = Math.max(2, radius / 3);
        int ring = radius - dot / 2;
        for (int i = 0; i < STEPS; i++)
        {
            double angle = 2 * Math.PI * i / STEPS;
            int shade = 40 + ((i - phase + STEPS) % STEPS) * 180 / STEPS;
            gc.setBackground(Colors.COLORS.create(new RGB(shade, shade, shade)));
            gc.fillOval(x + (int) (ring * Math.sin(angle)) - dot / 2, y - (int) (ring * Math.cos(angle)) - dot / 2, dot, dot);
        }
    }
}
