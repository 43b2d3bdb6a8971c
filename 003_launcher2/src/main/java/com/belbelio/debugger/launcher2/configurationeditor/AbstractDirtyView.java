package com.belbelio.debugger.launcher2.configurationeditor;

import com.belbelio.debugger.launcher2.IDirtyListener;

import java.util.HashSet;
import java.util.Set;

/**
 * A dirty view can notify that it's contents have changed
 * by firing events for it's listeners.
 *
 */

public abstract class AbstractDirtyView
{
    private Set<IDirtyListener> dirtyViewListeners = new HashSet<IDirtyListener>();

    boolean isDirty = false;
    
    public void registerDirtyListener(IDirtyListener listener)
    {
        dirtyViewListeners.add(listener);
    }

    /**
     * Listeners are notified only when the state actually changes, so repeated calls with the same
     * value do nothing.
     */
    public void makeDirty(boolean dirty)
    {
        if (dirty!=isDirty)
        {
            isDirty = dirty;
            for (final IDirtyListener l:dirtyViewListeners)
            {
                l.makeDirty(dirty);
            }
        }
    }

   

}
