/* Stand-in for the maker's UI toolkit (not served): control helpers. */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class CompositeUtils
{
    /** True if the focus is in the control or in one of its children (on the UI thread). */
    public static boolean isFocus(Object control)
    {
        Display display = Display.getCurrent();
        if (display == null || !(control instanceof Control))
            return false;
        for (Control focus = display.getFocusControl(); focus != null; focus = focus.getParent())
            if (focus == control)
                return true;
        return false;
    }
}
