package com.belbelio.debugger.launcher2.preferences;

/**
 *
 *         This interface can be used to listen for events from the
 *         config DB location panel. The event is a request to rebuild
 *         the database.
 *
 */
public interface IConfigDBLocationListener
{
    /**
     * Asks the listener to rebuild the database immediately.
     */
    public void rebuildDB();

}
