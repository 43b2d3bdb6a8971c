/* Stand-in for the debugger engine's event: the selected stack frame changed (not served). */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;

public class StackChangedEvent extends AbstractEvent
{
    private final IExecutionContext mContext;
    private final int mFrameNumber;

    public StackChangedEvent(IConnection connection, IExecutionContext context, int frameNumber)
    {
        super(connection);
        mContext = context;
        mFrameNumber = frameNumber;
    }

    public IExecutionContext getExecutionContext()
    {
        return mContext;
    }

    public int getFrameNumber()
    {
        return mFrameNumber;
    }
}
