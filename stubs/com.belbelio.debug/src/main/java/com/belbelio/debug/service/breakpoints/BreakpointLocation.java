/* Stand-in for the debugger engine's resolved breakpoint location (not served). */
package com.belbelio.debug.service.breakpoints;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.target.abstraction.IInstructionSet;
import com.belbelio.debug.service.ISourceLocation;
import com.belbelio.debug.service.address.descriptions.IAddressInformation;

public class BreakpointLocation
{
    private final IAddress mAddress;
    private final IAddressInformation mInformation;
    private final IInstructionSet mInstructionSet;
    private final ISourceLocation mSourceLocation;
    private final BreakpointType mType;
    private boolean mEnabled;

    public BreakpointLocation(IAddress address, IAddressInformation information, IInstructionSet instructionSet,
        ISourceLocation sourceLocation, BreakpointType type, boolean enabled)
    {
        mAddress = address;
        mInformation = information;
        mInstructionSet = instructionSet;
        mSourceLocation = sourceLocation;
        mType = type;
        mEnabled = enabled;
    }

    public IAddress getAddress()
    {
        return mAddress;
    }

    public IAddressInformation getAddressInformation()
    {
        return mInformation;
    }

    public IInstructionSet getInstructionSet()
    {
        return mInstructionSet;
    }

    public ISourceLocation getSourceLocation()
    {
        return mSourceLocation;
    }

    public BreakpointType getType()
    {
        return mType;
    }

    public boolean isEnabled()
    {
        return mEnabled;
    }

    public void setEnabled(boolean enabled)
    {
        mEnabled = enabled;
    }
}
