package com.belbelio.debugger.trace.decode;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.service.IFunction;
import com.belbelio.eclipse.toolkit.utility.text.NumericStringComparator;

/**
 * Represents a function in the Trace data.
 */
public class TraceFunction
    implements Comparable<TraceFunction>
{
    /**
     * Shared sentinel with a null address, the localized unknown name, and not inlined.
     */
    public static final TraceFunction UNKNOWN = new TraceFunction();

    private IAddress mAddress;

    private String mName;

    private boolean mInlined;

    private TraceFunction()
    {
        // Note: this is only used for the UNKNOWN function.
        mName = TraceFunction_LS.UNKNOWN_TITLE;
    }

    /**
     * Create an instance for the specified function.
     * @param function
     */
    public TraceFunction(IFunction function)
    {
        mAddress = function.getAddress();
        mName    = function.getFullyQualifiedName();
        // A null name is replaced so that hashCode, compareTo and toString never see null.
        if (mName == null) {
            mName = TraceFunction_LS.UNKNOWN_TITLE;
        }
        mInlined = function.isInlined();
    }

    /**
     * @return the start address of the function or null if unknown
     */
    public IAddress getAddress()
    {
        return mAddress;
    }

    /**
     * @return the start address in long format or 0 if unknown.
     */
    public long getAddressAsLong()
    {
        // An unknown address reads as 0, so UNKNOWN and a function at address 0 with the same name
        // compare equal.
        return ((mAddress != null) ? mAddress.getAddress() : 0L);
    }

    /**
     * @return the address as a string
     */
    private String getAddressString()
    {
        return (mAddress == null) ? "0x00000000" : mAddress.toString(); //$NON-NLS-1$
    }

    /**
     * @return the name of the function
     */
    public String getName()
    {
        return mName;
    }

    /**
     * @return true if the function is an inlined function
     */
    public boolean isInlined()
    {
        return mInlined;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        String address = getAddressString();
        // The third field is empty when not inlined, which leaves a trailing space.
        return String.format("%s %s %s", mName, address, //$NON-NLS-1$ 
                mInlined ? " (inlined)" : "");  //$NON-NLS-1$//$NON-NLS-2$
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(TraceFunction ref)
    {
        // Orders by name ignoring case, then by name with case as a tie-break, then by start
        // address.
        int result = NumericStringComparator.caselessCompareStrings(mName,
                ref.mName);
        if (result == 0)
        {
            result = NumericStringComparator
                    .compareStrings(mName, ref.mName);
            if (result == 0)
            {
                result = Long
                        .signum(getAddressAsLong() - ref.getAddressAsLong());
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Only the name is hashed. Same-named functions at different addresses share a hash and
        // are told apart by equals.
        return mName.hashCode();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object ref)
    {
        // Equality is defined by compareTo returning 0. Null or any other type gives false.
        boolean result = ref instanceof TraceFunction;

        if (result)
        {
            result = (compareTo((TraceFunction) ref) == 0);
        }
        else
        {
            result = super.equals(ref);
        }

        return result;
    }

}

// end of file TraceFunction.java
