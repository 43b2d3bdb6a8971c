/*
 * Immutable value object: the exception level, security state and width are fixed by the
 * constructor and are only read afterwards through the three getters.
 */
package com.belbelio.debugger.trace.decode;

/**
 * Context of the PE as given by the context information of an ETMv4 address packet: exception
 * level, security state and width. The context ID and VMID are passed in but not kept, as nothing
 * reads them from here.
 */
public class ContextElement
{
    private final int mExceptionLevel;
    private final boolean mNonSecure;
    private final boolean mSixtyFourBit;

    public ContextElement(int contextID, int vmid, int exceptionLevel, boolean nonSecure, boolean sixtyFourBit)
    {
        mExceptionLevel = exceptionLevel;
        mNonSecure = nonSecure;
        mSixtyFourBit = sixtyFourBit;
    }

    public int getExceptionLevel()
    {
        return mExceptionLevel;
    }

    public boolean isNonSecure()
    {
        return mNonSecure;
    }

    /**
     * Returns the width flag given to the constructor.
     */
    public boolean isSixtyFoutBit()
    {
        return mSixtyFourBit;
    }
}
