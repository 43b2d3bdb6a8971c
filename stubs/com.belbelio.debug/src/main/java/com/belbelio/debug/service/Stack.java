/* Stand-in for the debugger engine's call stack (not served). */
package com.belbelio.debug.service;

import java.util.List;

public class Stack
{
    private final List<IStackElement> mElements;
    private final boolean mFull;

    public Stack(List<IStackElement> elements, boolean full)
    {
        mElements = elements;
        mFull = full;
    }

    public List<IStackElement> getElements()
    {
        return mElements;
    }

    public boolean isFullStackFetched()
    {
        return mFull;
    }
}
