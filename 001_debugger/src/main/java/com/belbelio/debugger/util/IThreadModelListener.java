package com.belbelio.debugger.util;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.IWorkManager;
import com.belbelio.debugger.control.UXThread;

/**
 * This interface is implemented by viewers that wish to be notified
 * when data in the thread model has changed.
 */
public interface IThreadModelListener
{
    /**
     * This method is called on the listener when thread list changed.
     * 
     * @param connectionController
     *            the connection controller that changed the threads
     * 
     * @param newThreads
     *            array of all known threads currently present
     */
    public void threadsChanged(final ConnectionController connectionController,
                               final UXThread[] newThreads);
    
    /**
     * This method is called on the listener when thread model changed.
     * 
     * @param connectionController
     *            the connection controller that changed the threads
     * 
     * @param workManager
     *            work manager associated with the thread model
     */
    public void threadModelChanged(final ConnectionController connectionController,
                                   final IWorkManager workManager);

    /**
     * This method is called on the listener when current thread changed.
     * 
     * @param connectionController
     *            the connection controller that changed the threads
     * 
     * @param thread
     *            current thread
     */
    public void currentThreadChanged(final ConnectionController connectionController,
                                     final UXThread thread);
    
    /**
     * This method is called on the listener when current stack element changed.
     * 
     * @param connectionController
     *            the connection controller that changed the threads
     * 
     * @param thread
     *            current thread
     */
    public void currentStackElementChanged(final ConnectionController connectionController,
                                           final UXThread thread);
}
