package com.belbelio.debugger.api;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.types.IType;
import com.belbelio.debug.service.variables.IValue;
import com.belbelio.debug.service.variables.IValueService;
import com.belbelio.debug.service.variables.Location;
import com.belbelio.debug.service.variables.Variable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder for engine value, stores a copy of the important fields of the engine value as well as
 * the engine value itself. This makes the UX value suitable for use in a context where display
 * requires synchronous access to values. For example, model's tree and table widget elements. This
 * also has some caching of expensive values to provide more responsive basic operations.
 */
public class UXValue
{
    // Engine value, kept for write back operations
    private IValue              mEngineValue;

    // Display strings
    private String              mShortName;
    private String              mLongName;

    private IAddress            mAddress;

    // Type information
    private IType               mType;
    /**
     * Captured once at construction and never refreshed, so it can go stale if the engine value's
     * children change.
     */
    private int                 mChildCount;

    private boolean             mExternal;
    private boolean             mVariable;
    private boolean             mStaticMember;
    private boolean             mFileScopedGlobal;
    private boolean             mStaticLocal;

    private Location            mLocation;

    // Write capablilty
    private boolean             mWritable;

    // Context object to allow consumers to detect when the context has changed since the data was cached
    private IExecutionContext   mContext;

    // Store the child data
    private ArrayList<UXValue>  mCachedChildren   = null;
    /**
     * A separate flag is kept because null can be cached as a raw value, so a null field does not
     * mean "not cached".
     */
    private byte[]              mCachedRawValue   = null;

    // Mark if mCachedRawValue is valid
    private boolean             mHasCachedRawValue = false;

    /**
     * Create an instance of UXValue to represent the engine value.
     * @param context execution context used to read the address
     * @param service debugger service to use to read in the type info from the engine value
     * @param value engine object to extract the information from
     * @param shouldFetchAddress set to true if an attempt to read the address should be made
     * @throws DebugException if an error occurs when reading the engine value, if the address
     * is being read then this may occur separately and can be ignored
     */
    public UXValue(IExecutionContext context, IValueService service, IValue value, boolean shouldFetchAddress)
            throws DebugException
    {
        // Every service read except the address read can throw, so a value that fails any of them
        // is never constructed.
        mEngineValue = value;
        mContext = context;

        // Get values that are easy to extract and that the model can use immediately
        mShortName = service.getShortName(value);
        mLongName = service.getLongName(value);
        mLocation = service.getLocation(value);

        mType = service.getType(value);

        mWritable = service.isWritable(value);

        // How many children does the enginevalue have?
        mChildCount = service.getChildCount(value);
        
        // Extract the Variable attributes if the value is a variable
        if (value instanceof Variable)
        {
            // Values that are not a Variable leave all four variable flags false.
            mVariable = true;
            Variable variable = (Variable) value;
            
            mExternal = service.isExternal(variable);
            mStaticMember = service.isStaticMember(variable);
            mFileScopedGlobal = service.isFileScopedGlobal(variable);
            mStaticLocal = service.isStaticLocal(variable);
        } else
        {
            mVariable = false;
        }
        
        // Request address if required
        if (shouldFetchAddress)
        {
            // An address failure is swallowed and leaves the address null, the same as when no
            // fetch was requested. getAddress therefore cannot tell the two cases apart.
            try
            {
                mAddress = service.getValueAsAddress(mContext, value);
            } catch (DebugException e)
            {
                // Do nothing, the address can not be calculated for this value
            }
        }
    }

    /**
     * Convert a list of engine values, such as the list returned by IType or IValue getChildren methods,
     * to a list of UX values.
     * 
     * @param context Execution context
     * @param valService the value service.
     * @param engineValues List of engine values to be converted.
     * @return list of UX values constructed from the list.
     * @throws DebugException if a value could not be read from an engine value
     */
    static public ArrayList<UXValue> makeList(IExecutionContext context, IValueService valService, Iterable<? extends IValue> engineValues) throws DebugException
    {
        // Null input yields null rather than an empty list. An empty iterable yields an empty
        // list.
        if (engineValues == null)
            return null;

        ArrayList<UXValue> out = new ArrayList<UXValue>();
        for (IValue engineValue : engineValues)
        {
            // List elements never fetch an address, so getAddress returns null for all of them. A
            // DebugException on any element aborts the whole list.
            out.add(new UXValue(context, valService, engineValue, false));
        }
        return out;
    }

    /**
     * returns the engine values corresponding to the uxValues list
     * @param uxValues the list of UXValue
     * @return the engine values in an ArrayList
     */
    static public List<IValue> getEngineValues(List<UXValue> uxValues)
    {
        if (uxValues == null)
        {
            return null;
        }

        // Keeps the input order. Null input again yields null.
        ArrayList<IValue> out = new ArrayList<IValue>(uxValues.size());
        for(UXValue uxValue : uxValues)
        {
            out.add(uxValue.getEngineValue());
        }
        return out;
    }

    /** Returns the wrapped engine value */
    public IValue getEngineValue()
    {
        return mEngineValue;
    }

    public String getShortName()
    {
        return mShortName;
    }

    public String getLongName()
    {
        return mLongName;
    }

    /** Returns the location of the value */
    public Location getLocation()
    {
        return mLocation;
    }

    /** Returns the type of the value */
    public IType getType()
    {
        return mType;
    }

    /** Indicates whether the Value is writable */
    public boolean isWritable()
    {
        return mWritable;
    }

    /** Returns the count of children */
    public int getChildCount()
    {
        return mChildCount;
    }

    /** Returns true if value represents a variable */
    public boolean isVariable()
    {
        return mVariable;
    }
    
    /** Returns true for external variables */
    public boolean isExternal()
    {
        return mExternal;
    }

    /** Returns true for static class members */
    public boolean isStaticMember() 
    {
        return mStaticMember;
    }

    /** Returns true for file scope globals */
    public boolean isFileScopedGlobal()
    {
        return mFileScopedGlobal;
    }

    /** Returns true for static local variables */
    public boolean isStaticLocal()
    {
        return mStaticLocal;
    }

    /** Hash of the engine value, for map operations */
    public int hashCode()
    {
        // Equality and hashing depend only on the engine value. Two instances wrapping equal
        // engine values count as the same map key, whatever their cached data or context.
        return mEngineValue.hashCode();
    }

    /** Get address or null if the Value does not resolve to an address */
    public IAddress getAddress()
    {
        return mAddress;
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof UXValue)
        {
            UXValue uxValue = (UXValue) obj;
            return mEngineValue.equals(uxValue.mEngineValue);
        } else
        {
            // obj is not a UXValue here, so Object's identity comparison always gives false,
            // including for null.
            return super.equals(obj);
        }
    }

    // ----------------------------------------------------------------------------------------------
    // Access to cached data
    // ----------------------------------------------------------------------------------------------

    /** Returns the cached raw value, only valid once a value has been cached */
    public byte[] getCachedRawValue()
    {
        // The assert only fires when assertions are enabled. Otherwise this returns null before
        // any value has been cached.
        assert (mHasCachedRawValue);
        return mCachedRawValue;
    }

    /** Cache the value */
    public void setCachedRawValue(byte[] cachedRawValue)
    {
        // Any call, even with null, marks the raw value as cached.
        mHasCachedRawValue = true;
        mCachedRawValue = cachedRawValue;
    }

    public boolean hasCachedRawValue()
    {
        return mHasCachedRawValue;
    }

    /** Returns the local cache or null if not cached */
    public ArrayList<UXValue> getCachedChildren()
    {
        return mCachedChildren;
    }

    /** Cache the value */
    public void setCachedChildren(List<UXValue> cachedChildren)
    {
        // The argument is copied, so later changes to the caller's list do not reach the cache. A
        // null argument throws NullPointerException. getCachedChildren returns this internal list
        // itself.
        mCachedChildren = new ArrayList<UXValue>(cachedChildren);
    }

    public IExecutionContext getContext()
    {
        return mContext;
    }

}
