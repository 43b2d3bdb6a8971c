/* Stand-in for the maker's UI toolkit (not served): runs work on the UI thread once for requests made before it ran. */
package com.belbelio.eclipse.toolkit.widget;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class ConsolidatedUIExec
{
    private static final Set<Object> sPending = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    /**
     * Posts runnable to the UI thread (waiting for it when wait) unless one posted under key has yet to run; it
     * does not run once control (if any) is disposed.
     */
    public static void exec(Runnable runnable, Control control, Object key, boolean wait)
    {
        if (!sPending.add(key))
            return;
        Runnable work = () -> {
            sPending.remove(key);
            if (control == null || !control.isDisposed())
                runnable.run();
        };
        Display display = control != null && !control.isDisposed() ? control.getDisplay() : Display.getDefault();
        if (wait)
            display.syncExec(work);
        else
            display.asyncExec(work);
    }
}
