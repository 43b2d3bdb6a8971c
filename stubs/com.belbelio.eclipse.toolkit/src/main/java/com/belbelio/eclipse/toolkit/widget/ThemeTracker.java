/* Stand-in for the maker's UI toolkit (not served): passes workbench theme changes on to its responders. */
package com.belbelio.eclipse.toolkit.widget;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.ITheme;

import com.belbelio.eclipse.toolkit.utility.task.UITask;

public class ThemeTracker implements IPropertyChangeListener
{
    private static ThemeTracker sInstance;

    private final List<ThemeResponder> mResponders = new CopyOnWriteArrayList<>();
    private boolean mListening;

    public static synchronized ThemeTracker getInstance()
    {
        if (sInstance == null)
            sInstance = new ThemeTracker();
        return sInstance;
    }

    public static ITheme getCurrentTheme()
    {
        return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
    }

    public synchronized void register(ThemeResponder responder)
    {
        mResponders.add(responder);
        if (!mListening && PlatformUI.isWorkbenchRunning())
        {
            PlatformUI.getWorkbench().getThemeManager().addPropertyChangeListener(this);
            mListening = true;
        }
    }

    public void unregister(ThemeResponder responder)
    {
        mResponders.remove(responder);
    }

    public void dispose()
    {
        synchronized (ThemeTracker.class)
        {
            if (sInstance == this)
                sInstance = null;
        }
        synchronized (this)
        {
            if (mListening && PlatformUI.isWorkbenchRunning())
                PlatformUI.getWorkbench().getThemeManager().removePropertyChangeListener(this);
            mListening = false;
        }
        mResponders.clear();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        UITask.callOnUIThread(() -> {
            for (ThemeResponder responder : mResponders)
                responder.themeChanged();
        });
    }
}
