package com.belbelio.debugger.views.common;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debugger.control.IWorkManager;
import com.belbelio.debugger.control.NoConnection;

/** Simple service to be used by any component that needs to track any address */
public interface IAddressTracker
{
    /** Set a new address to track
     * @param address
     * @param nodeCount
     * @param manager
     * @param reEvaluate should components re-evaluate the expression
     * @param force set the address regardless
     */
    public void setAddress(IAddress address, int nodeCount, IWorkManager manager, boolean reEvaluate, boolean force);

    /** Unset any address in a tracker implementation to track
     * @param preemptwork
     * @param manager
     * @param force
     * @param contextName
     */
    void unsetAddress(boolean preemptwork, IWorkManager manager, boolean force, String contextName);

    /**  re-evaluate any expression based on the context provided
     * @param service
     * @param address
     * @param nodeCount
     * @param force
     * @throws NoConnection
     * @throws DebugException
     */
    void updateAddress(IDebugService service, IAddress address, int nodeCount, boolean force) throws DebugException,
            NoConnection;

    /**
     * saves any state
     */
    void saveState();
}
