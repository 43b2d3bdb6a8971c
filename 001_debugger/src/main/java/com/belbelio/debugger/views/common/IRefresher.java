package com.belbelio.debugger.views.common;

/** A simple interface to enable classes to programmatically do a refresh.*/
public interface IRefresher
{
    void doARefresh();

    /**
     * RefreshAction enables itself only when this returns true.
     */
    boolean canRefresh();

    /** clear all the caches from the engine (if any) at the moment.
     */
    public void clearEngineCaches();
}
