package com.belbelio.debugger.util;

import com.belbelio.debugger.views.common.IRefresher;

/**
 * This interface defines an object that automatically calls
 * a method at regular time intervals.
 * <p>
 * <b>Note: </b> this interface extends IRefresher.
 */
public interface ITimedRefresher extends IRefresher
{
    /**
     * This method causes any configuration options to be loaded from the provided
     * string.
     * 
     * @param options
     *            the string from which to load the options
     */
    public void setRefreshOptions(String options);
    
    /**
     * This method causes the current configuration options to be saved to a string.
     * 
     * @return the string
     */
    public String getRefreshOptions();
    
    /**
     * This method causes a refresh to be executed immediately.
     */
    public void refreshNow();
    
    /**
     * This method installs a callback.
     * 
     * @param callback
     *            the callback
     */
    public void setTimedRefresherCallback(ITimedRefreshManager callback);
}
