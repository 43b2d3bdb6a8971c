package com.belbelio.debugger.util;

/**
 * This interface allows a view to communicate with its internal refresh manager.
 * ITimedRefresher accepts this interface as its callback to allow a view to do this.
 * <p>
 */
public interface ITimedRefreshManager
{
    /**
     * Notify the refresh manager if target is running (active update is needed)
     */
    public void setTargetRunning(boolean isRunning);
    
    /**
     * Notify the refresh manager if the data being refreshed is ever valid
     */
    public void setValid(boolean isValid);
}
