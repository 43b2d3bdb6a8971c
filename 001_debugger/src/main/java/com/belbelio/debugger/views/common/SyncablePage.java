package com.belbelio.debugger.views.common;

import org.eclipse.ui.part.Page;

/**
 * Page that can be synced with the anchor, the selected item calling for information
 * 
 *
 * @param <T> The anchor type
 */
public abstract class SyncablePage<T> extends Page implements PageBookViewPage<T>
{
    /**
     * Sync with Anchor, to show up to date information
     */
    public abstract void syncWithAnchor();
}
