/* Stand-in for the maker's UI toolkit (not served): keeps a control's tooltip set to what its tracker gives at the pointer. */
package com.belbelio.eclipse.toolkit.widget;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

public class UpdatingToolTip
{
    private final ToolTipTracker mTracker;
    private final Control mControl;

    public UpdatingToolTip(ToolTipTracker tracker, Control control)
    {
        mTracker = tracker;
        mControl = control;
        control.addListener(SWT.MouseMove, e -> show(new Point(e.x, e.y)));
        control.addListener(SWT.MouseHover, e -> show(new Point(e.x, e.y)));
    }

    /** Asks the tracker again for the pointer's place (on the UI thread). */
    public void update()
    {
        if (!mControl.isDisposed())
            show(mControl.toControl(mControl.getDisplay().getCursorLocation()));
    }

    private void show(Point location)
    {
        String text = mTracker.getToolTipForLocation(location);
        if (!Objects.equals(text, mControl.getToolTipText()))
            mControl.setToolTipText(text);
    }
}
