/* Stand-in for the debugger engine's progress of a long job (not served). */
package com.belbelio.debug.core.interfaces.progress;

public interface IProgressMonitor
{
    String getName();

    String getMessage();

    int getPercentDone();

    boolean isCancelled();

    void cancel();

    interface ICompletionListener
    {
        void monitorComplete();
    }
}
