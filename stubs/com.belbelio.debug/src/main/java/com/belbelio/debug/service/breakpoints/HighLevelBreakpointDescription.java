/* Stand-in for the debugger engine's description of what a breakpoint was asked for (not served). */
package com.belbelio.debug.service.breakpoints;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.breakpoints.IUserBreakpointLocation.UserBreakpointLocationKind;
import com.belbelio.debug.service.SourceLocation;

import java.util.Set;

public class HighLevelBreakpointDescription
{
    private final UserBreakpointLocationKind mKind;
    private final String mExpression;
    private final String mFunctionName;
    private final String mFunctionSourceFile;
    private final SourceLocation mSourceLocation;
    private final Set<IAddress> mAddresses;

    public HighLevelBreakpointDescription(UserBreakpointLocationKind kind, String expression, String functionName,
        String functionSourceFile, SourceLocation sourceLocation, Set<IAddress> addresses)
    {
        mKind = kind;
        mExpression = expression;
        mFunctionName = functionName;
        mFunctionSourceFile = functionSourceFile;
        mSourceLocation = sourceLocation;
        mAddresses = addresses;
    }

    public UserBreakpointLocationKind getKind()
    {
        return mKind;
    }

    public String getExpression()
    {
        return mExpression;
    }

    public String getFunctionName()
    {
        return mFunctionName;
    }

    public String getFunctionSourceFile()
    {
        return mFunctionSourceFile;
    }

    public SourceLocation getSourceLocation()
    {
        return mSourceLocation;
    }

    public Set<IAddress> getAddresses()
    {
        return mAddresses;
    }

    @Override
    public String toString()
    {
        return mExpression;
    }
}
