/* Stand-in for the maker's UI toolkit (not served): asks for a redraw from any thread. */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class SafeRedraw
{
    /** Redraws the control now on the UI thread, else posts the redraw there; a disposed control is left alone. */
    public static void exec(Control control)
    {
        if (control == null || control.isDisposed())
            return;
        if (Display.getCurrent() != null)
            control.redraw();
        else
            control.getDisplay().asyncExec(() -> {
                if (!control.isDisposed())
                    control.redraw();
            });
    }
}
