package com.belbelio.debugger.model;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.IFunction;
import com.belbelio.debug.service.types.IType;
import com.belbelio.debug.service.types.ITypeService;
import com.belbelio.debug.service.variables.AddressLocation;
import com.belbelio.debug.service.variables.IValue;
import com.belbelio.debug.service.variables.IValueService;
import com.belbelio.debug.service.variables.Location;
import com.belbelio.debug.service.variables.Variable;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.Assert;

/**
 * Wrapper class for the actual value obtained from the debug engine.
 * It provides a means for this UX layer to add other information to the value for the UX's purposes.
 * It also provides a common implementation for building lists of values.
 */
public class BaseValue
{	
	private IValue mEngineValue;
	protected String mShortName;
	protected String mLongName;
	protected String mKey;
	private int mChildCount;
	private Location mLocation;
	private boolean mWritable;
	private boolean mVariable;
	private boolean mExternal;
	private boolean mStaticMember;
	private boolean mFileScopedGlobal;
	private boolean mStaticLocal;
	private boolean mChanged = false;
	private byte[] mRawValue = null;
	private UXType mType;
	private boolean mDisplayable;
	private String mFormattedLocation;
	private long mSize;
	private byte[] mStringBytes;
	private long mStringSize = 0;
	private String mAlternateValueString;
	private boolean mFunctionPointer= false;
	private final boolean mStructPointer;
	private boolean mExpression;
	private boolean mThis;
	private boolean mLValue;
	private final boolean mRegister;
	private boolean mVoidPointer = false;
	private String mDescription = null;
	private boolean mReadable;
	private String mDisplayName;
	private UXContext mContext;

	public String getDisplayName()
	{
		return mDisplayName;
	}

	public boolean isFunctionPointer() {
		return mFunctionPointer;
	}

	public BaseValue(IDebugService service, IValue value, boolean isExpression, UXContext context) throws DebugException
	{
		IValueService vs = service.getValueService();
		ITypeService ts = service.getTypeService();

		mEngineValue = value;
		mExpression = isExpression;
		mContext = context;
		mShortName = vs.getShortName(value);
		mLongName = vs.getLongName(value);
		mKey = vs.getID(value);
		String displayName = vs.getDisplayName(value);
		mDisplayName = displayName == null ? "" : displayName.trim();

		// Strip out :: if encountered
		int pos = mKey.indexOf("::this");
		// Strips the key down to "this" only when "::this" is not the start of a longer
		// identifier. "A::B::this.x" becomes "this.x", but "A::thisCount" is kept because 'C' is
		// an identifier character. Only the first occurrence is checked.
		if (pos != -1 && (mKey.length() <= pos + "::this".length() || !isCIdentifier(mKey.charAt(pos + "::this".length()))))
			mKey = mKey.substring(pos + "::".length());

		mLocation = vs.getLocation(value);
		mThis = vs.isThis(value);
		mRegister = vs.isRegister(value);
		mDescription = vs.getDescription(value);
		
		mLValue = vs.isLValue(value);
		// A value is writable only if the engine says it is writable and it is also an lvalue.
		mWritable = vs.isWritable(value) && mLValue;
		mReadable = vs.isReadable(value);
		
		mChildCount = vs.getChildCount(value);
		IType type = vs.getType(value);
		// UXType.getType below needs a type, so a value without one fails construction here.
		Assert.isNotNull(type);
		
		mType = UXType.getType(ts, type, mContext.getController());
		UXType unqType = mType.getUnqualifiedType();

		if (unqType.isFunctionType())
		{
			// The value string is set only when the function has exactly one address. Otherwise
			// mAlternateValueString stays null.
			ArrayList<AddressLocation> addresses = new ArrayList<AddressLocation>(mLocation.getAddressLocations());
			if (addresses.size() == 1)
			{
				IAddress addr = addresses.get(0).getAddress();
				IFunction func = service.findFunction(addr);
				if (func != null)
				{
					String name = func.getName();
					mAlternateValueString = name;
				}
				else
				{
					mAlternateValueString = BaseValue_LS.NO_FUNCTION_AT_ADDRESS;
				}
			}
		}

		mSize = unqType.getSize();
		// For bitfields, the bit-field size from the type replaces the type size.
		if (unqType.isBitfield()) {
			mSize = unqType.getBitFieldSize();
		}
		// This reads mLocation through getLocation(), so it must run after mLocation is assigned.
		mFormattedLocation = buildFormattedLocation();

		// Limits for reading string data
		final int MAX_STRING_BYTES = 1024;
		final int STRING_CHUNK_SIZE = 128;
		boolean getStrings = unqType.isStringType();
		boolean structPointer = false;
		
		if (unqType.isPointerType()) {
			UXType baseType = unqType.getBaseType().getUnqualifiedType();

			mFunctionPointer = baseType.isFunctionType();
			structPointer =    baseType.isStructureType();
			mVoidPointer =     baseType.getShortName().equals("void");

			// String pointers read the first 128 bytes, from the cache, and skip null pointers.
			// mStringSize is 1024 even when nothing was read, and mStringBytes then stays null.
			if (getStrings) {
				try {
					IAddress address = vs.getPointerAddress(value);
					boolean readFromCache = true;

					if (address.getAddress() != 0) {
						// Only read data from non-null pointers
						mStringBytes = service.readMemory(mContext.getExecutionContext(), address, STRING_CHUNK_SIZE, readFromCache);
					}
				} catch (Exception e) {
					// it's OK to fail to read the memory here:
					// if there's some readable data we can display it but if not
					// it appears that this just means this is an invalid pointer and not
					// an error.
				}

				// On maximum allowable size
				mStringSize = MAX_STRING_BYTES;
			}

		} else if (unqType.isArrayType() && getStrings) {
			// For string arrays the whole raw value is used, and the string size is the array size
			// cut to int.
			try {
				mStringBytes = vs.getRawValue(value);
			} catch (Exception e) {
				// it's OK to fail to read the memory here:
				// if there's some readable data we can display it but if not
				// it appears that this just means this is an invalid pointer and not
				// an error.
			}

			// Limit array size.
			mStringSize = (int) mSize;
		}

		// This is a final field, so it is assigned once, after the branches that compute it.
		mStructPointer = structPointer;		
		
		/*
		 * mDisplayable flag is set if we have a displayable item. The path above assumes that the item is displayable for string types.
		 */

		mDisplayable = !unqType.isStructureType() && !unqType.isArrayType();
		// Raw bytes are read only for readable values that are not structures or arrays. Otherwise
		// mRawValue stays null, and isNullPointer and determineChangedStatus rely on that.
		if (mDisplayable && mReadable) {
			try {
				mRawValue = vs.getRawValue(value);
			} catch (Exception e) {
				// it's OK to fail to read the memory here:
				// if there's some readable data we can display it but if not
				// it appears that this just means this is an invalid pointer and not
				// an error.
			}
		}

		// This must come after the raw read. Setting it earlier would also fetch raw bytes for
		// string arrays, which were already read above.
		mDisplayable |= getStrings;

		mLocation.getAddressLocations().isEmpty();

		// Scope flags are queried only for Variable instances and stay false for other values.
		if (value instanceof Variable)
		{
			mVariable = true;
			Variable var = (Variable)value;
			mExternal = vs.isExternal(var);
			mStaticMember = vs.isStaticMember(var);
			mFileScopedGlobal = vs.isFileScopedGlobal(var);
			mStaticLocal = vs.isStaticLocal(var);
		}
		else
		{
			mVariable = false;
		}
	}

	private boolean isCIdentifier(char c) {
		// Accepts any Unicode letter or digit, plus underscore.
		return Character.isLetterOrDigit(c) || (c == '_');
	}

	/**
	 * Create wrapper instances for the values.
	 * @param variables
	 * @return The list of wrapped values
	 */
	static ArrayList<BaseValue> createList(IDebugService service, Collection<? extends IValue> variables, UXContext context)
	{
		// The result has one entry per input, in order. An entry is null where wrapping failed,
		// because create returns null.
		ArrayList<BaseValue> out = new ArrayList<BaseValue>();
		
		IValueService vService = service.getValueService();
		vService.preReadValues(variables);

		for (IValue variable : variables)
		{
			BaseValue var = create(service, variable, false, context);
			out.add(var);
		}
		
		return out;
	}

	/**
	 * Creates a BaseValue (wrapper for engine value) around the engine value given.
	 * 
	 * @param value Engine Value
	 * @param context
	 * @return ux BaseValue, or null if it could not be created
	 */
	static BaseValue create(IDebugService service, IValue value, boolean isExpression, UXContext context)
	{
		// Returns null for null input and for any exception thrown by the constructor, including
		// runtime ones.
		if (value == null)
		{
			return null;
		}

		try
		{
			BaseValue out = new BaseValue(service, value, isExpression, context);
			return out;
		}
		catch (Exception exception)
		{
		}

		return null;
	}

	/**
	 * Create wrapper instances for the children of a value.
	 * @param parent
	 * @return The list of wrapped values
	 */
	static ArrayList<BaseValue> createList(IDebugService service, BaseValue parent, int firstRow, int lastRow, UXContext context)
	{
		IValueService vs = service.getValueService();
		List<IValue> variables = null;
		try
		{
			variables = vs.getChildren(parent.getEngineValue(), firstRow, firstRow + lastRow);
		}
		catch (DebugException exception)
		{
			DebuggerPlugin.log(exception);
			// Fall back to a single null entry.
			variables = new ArrayList<IValue>();
			variables.add(null);
		}

		return createList(service, variables, context);
	}
	
	/**
	 * Wrap a collection of engine values into UX values.
	 * @param service
	 * @param engineValues Engine values to wrap
	 * @param context
	 * @return a list of UX values wrapping the given engine values
	 */
	public static ArrayList<BaseValue> makeList(IDebugService service, List<IValue> engineValues, UXContext context)
	{
		// Null in gives null out. Values that throw DebugException are logged and dropped, so
		// unlike createList the result can be shorter than the input. Other exceptions propagate.
		if (engineValues == null)
		{
			return null;
		}
		
		ArrayList<BaseValue> out = new ArrayList<BaseValue>();
		for (IValue var : engineValues)
		{
			try
			{
				out.add(new BaseValue(service, var, false, context));
			}
			catch (DebugException exception)
			{
				DebuggerPlugin.log(exception);
			}
		}
		
		return out;
	}
	
	/**
	 * Unwrap a list of UX values to their engine equivalent.
	 * 
	 * @param uxValues UX values to unwrap
	 * @return a list of engine values wrapped by the given UX values
	 */
	public static List<IValue> getEngineValues(List<BaseValue> uxValues)
	{
		if (uxValues == null)
		{
			return null;
		}
		
		// Keeps size and order, one engine value per UX value.
		ArrayList<IValue> out = new ArrayList<IValue>(uxValues.size());
		for (BaseValue uxValue : uxValues)
		{
			out.add(uxValue.getEngineValue());
		}
		
		return out;
	}
	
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

	public Location getLocation()
	{
		return mLocation;
	}

	public UXType getUnqualifiedType()
	{
		return mType.getUnqualifiedType();
	}

	public boolean isWritable()
	{
		return mWritable;
	}

	public int getChildCount()
	{
		return mChildCount;
	}

	public boolean isVariable()
	{
		return mVariable;
	}

	public boolean isExternal()
	{
		return mExternal;
	}

	public boolean isStaticMember()
	{
		return mStaticMember;
	}

	public boolean isFileScopedGlobal()
	{
		return mFileScopedGlobal;
	}

	public boolean isStaticLocal()
	{
		return mStaticLocal;
	}
	
	@Override
	public int hashCode()
	{
		return mEngineValue.hashCode();
	}
	
	/**
	 * Uses engine value equality, except that two "this" values of the
	 * same type are always equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof BaseValue)
		{
			BaseValue other = (BaseValue)obj;
			if (this.isThis() && other.isThis())
				{
					String t1 = this.getUnqualifiedType().getLongName();
					String t2 = other.getUnqualifiedType().getLongName();

					if (t1.equals(t2))
						return true;
				}

			return mEngineValue.equals(other.mEngineValue);
		}
		
		// For any object that is not a BaseValue this is an identity check, so it returns false.
		return super.equals(obj);
	}	
	
	public byte[] getRawValue()
	{
		return mRawValue;
	}
	
	/**
	 * Compare this value with a given previous value of the same variable.
	 * If different, mChanged is true, and false otherwise.
	 * @param previousValue stored previous value
	 */
	public void determineChangedStatus(BaseValue previousValue)
	{
		// With no previous value, or an unreadable one, mChanged keeps its earlier value.
		// Arrays.equals treats two null raw values as equal, so two failed reads count as
		// unchanged.
		if (previousValue != null && mReadable) {
			mChanged = !Arrays.equals(mRawValue, previousValue.mRawValue);
		}
	}
	
	public boolean isChanged()
	{
		return mChanged;
	}

	public boolean isDisplayable() {
		return mDisplayable;
	}


	public String getFormattedLocation()
	{
		return mFormattedLocation;
	}
	
	private String buildFormattedLocation()
	{
		Location location = this.getLocation();

		if (location != null) {
			String locationAsString = location.getLocationAsString();

			if (locationAsString != null) {
				return locationAsString;
			}
		}

		return "";		
	}

	public long getSize() {
		return mSize;
	}

	public String getTypeName() {
		return mType.getLongName();
	}

	public boolean isStringType() {
		return mType.isStringType();
	}

	public String getUnqualifiedTypeShortName() {
		return mType.getUnqualifiedType().getShortName();
	}

	public byte[] getStringBytes() {
		return mStringBytes;
	}

	public long getStringSize() {
		return mStringSize;
	}

	public boolean isNullPointer() {
		if (mType.isPointerType() == false)
		{
			return false;
		}
		
		if (mRawValue == null)
		{
			return false;
		}
		
		// The bytes are read as a signed big-endian number. It is zero only when every byte is
		// zero, so byte order does not affect the result.
		BigInteger bi = new BigInteger(mRawValue);

		return bi.equals(BigInteger.ZERO);
	}

	public String getAlternateValueString()
	{
		return mAlternateValueString;
	}

	public boolean isExpression() {
		return mExpression;
	}

	public boolean isThis() {
		return mThis;
	}

	public boolean isLValue() { return mLValue; }

	@Override
	public String toString() {
		return mLongName;
	}

	public String getKey() {
		return mKey;
	}

	public boolean isRegister() {
		return mRegister;
	}

	public boolean isVoidPointer()
	{
		return mVoidPointer;
	}

	public String getToolTip() {
		// A non-empty description is added on a second line below the long name.
		if (mDescription == null || mDescription.isEmpty())
			return mLongName;

		return mLongName + "\n" + mDescription;
	}

	public boolean isStructPointer() {
		return mStructPointer;
	}
	
	public boolean isReadable() {
		return mReadable;
	}
	
	public String getAccess() {
		String access;
		
		// mWritable already includes the lvalue check from the constructor.
		if (mReadable) {
			if (mWritable) {
				access = "R/W";
			} else {
				access = "RO";
			}
		} else {
			if (mWritable) {
				access = "WO";
			} else {
				access = "NO";
			}
		}	
		return  access;
	}

	public ConnectionController getController() {
		return mContext.getController();
	}
}
