/*
 * Stand-in for the maker's UI toolkit (not served): shows a page's state on its controls: busy (wait cursor),
 * disabled (controls disabled) or normal. The state may be set from any thread.
 */
package com.belbelio.eclipse.toolkit.widget;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.belbelio.eclipse.toolkit.utility.task.UITask;

public class BusyHelper
{
    public enum BusyState
    {
        NORMAL, BUSY, DISABLED
    }

    private final Composite mComposite;
    private final List<Control> mControls = new CopyOnWriteArrayList<>();
    private volatile BusyState mState = BusyState.NORMAL;
    /** The cursors the controls had before they showed busy (UI thread). */
    private final Map<Control, Cursor> mCursors = new IdentityHashMap<>();

    public BusyHelper(Composite composite)
    {
        mComposite = composite;
    }

    /** The control that shows the state, replacing any before (null: none). */
    public void setControl(Control control)
    {
        mControls.clear();
        if (control != null)
            addControl(control);
    }

    public void addControl(Control control)
    {
        mControls.add(control);
        UITask.callOnUIThread(this::apply);
    }

    public BusyState getState()
    {
        return mState;
    }

    public void setState(BusyState state)
    {
        mState = state;
        UITask.callOnUIThread(this::apply);
    }

    private void apply()
    {
        BusyState state = mState;
        for (Control control : mControls)
        {
            if (control.isDisposed())
            {
                mControls.remove(control);
                mCursors.remove(control);
                continue;
            }
            control.setEnabled(state != BusyState.DISABLED);
            if (state == BusyState.BUSY && !mCursors.containsKey(control))
            {
                mCursors.put(control, control.getCursor());
                control.setCursor(control.getDisplay().getSystemCursor(SWT.CURSOR_APPSTARTING));
            }
            else if (state != BusyState.BUSY && mCursors.containsKey(control))
                control.setCursor(mCursors.remove(control));
        }
        if (!mComposite.isDisposed())
            mComposite.redraw();
    }
}
