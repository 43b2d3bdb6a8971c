/*
 * Wraps a work manager as an event, passing increment, decrement and waitForCompletion straight to
 * it, so listeners can mark outstanding work and the sender can wait for that work to finish. An
 * optional breakpoint set travels with the event, and getConnection returns null.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.events.IEvent;
import com.belbelio.debugger.control.IWorkManager;
import com.belbelio.debugger.views.breakpoints.UXBreakpoint;

import java.util.Set;

/**
 * Update event carrying a work manager and, optionally, a set of breakpoints.
 * It is not tied to a connection.
 */
public class UpdateEvent implements IEvent {

    private IWorkManager mManager;
    private Set<UXBreakpoint> mBreakpoints;

    public UpdateEvent(IWorkManager mgr) {
        mManager = mgr;
    }

    public IConnection getConnection() {
        return null;
    }

    public IWorkManager getManager() {
        return mManager;
    }

    public Object increment() {
        return mManager.increment();
    }

    public void decrement(Object mark) {
        mManager.decrement(mark);
    }

    public void waitForCompletion() {
        mManager.waitForCompletion();
    }

    /**
     * Stores the given set as is; getBreakpoints returns null until this is called.
     */
    public void setBreakpoints(Set<UXBreakpoint> localBookmarks) {
        mBreakpoints = localBookmarks;
    }

    public Set<UXBreakpoint> getBreakpoints() {
        return mBreakpoints;
    }
}
