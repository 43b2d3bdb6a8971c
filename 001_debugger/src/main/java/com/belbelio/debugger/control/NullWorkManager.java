package com.belbelio.debugger.control;

/**
 * IWorkManager that tracks no work
 */
public class NullWorkManager implements IWorkManager
{
    @Override
    public Object increment()
    {
        // The token is this manager itself. decrement ignores any token, and waitForCompletion
        // returns at once.
        return this;
    }

    @Override
    public void decrement(Object token)
    {
        // ignore
    }

    @Override
    public void waitForCompletion()
    {
        // ignore
    }
}
