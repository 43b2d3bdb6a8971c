/*
 * Chooses how debugger values are displayed. getFormatters builds the list of formats a value may
 * be shown in. getPreferredFormatter picks a default by trying the string, enumeration, register,
 * basic-type and pointer rules in that order, checking most candidates against that list, and
 * falls back to the default formatter. Basic types are classified by substring matches on the
 * lowercased short type name. Enumeration formats are cached per connection controller in a static
 * map that a connection listener fills on creation and clears on disposal.
 */
package com.belbelio.debugger.model;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.IConnectionListener;
import com.belbelio.debugger.text.CNumberFormat;
import com.belbelio.debugger.text.CStringFormat;
import com.belbelio.debugger.text.DataFormatter;
import com.belbelio.debugger.text.EnumDataFormat;
import com.belbelio.debugger.text.EnumValue;
import com.belbelio.debugger.views.common.outline.DefaultDataFormatter;

import java.util.ArrayList;
import java.util.HashMap;

public class ValueUtils
{
    /**
     * Each constant supplies a preferred formatter and the formatters offered for it. Apart from
     * OTHER, the preferred formatter is the first entry of its list. OTHER reuses the unsigned
     * list but prefers hexadecimal, which that list also contains.
     */
    private enum ValueType {
    	BOOLEAN{
    		@Override
    		DataFormatter getPreferedFormatter() {
    			return EnumDataFormat.BOOLEAN;
    		}
			@Override
			public DataFormatter[] getFormatters() {
				return BOOLEAN_FORMATTERS;
			}
    	}, FLOAT{
    		@Override
    		DataFormatter getPreferedFormatter() {
    			return CNumberFormat.FLOAT;
    		}
			@Override
			public DataFormatter[] getFormatters() {
				return FLOAT_FORMATTERS;
			}
    	}, QUAD{
    		@Override
    		DataFormatter getPreferedFormatter() {
    			return CNumberFormat.HEXADECIMAL;
    		}    		
			@Override
			public DataFormatter[] getFormatters() {
				return QUAD_FORMATTERS; 
			}
    		
    	}, UNSIGNED{
    		@Override
    		DataFormatter getPreferedFormatter() {
    			return CNumberFormat.UNSIGNED;
    		}
			@Override
			public DataFormatter[] getFormatters() {
				return UNSIGNED_FORMATTERS;
			}
    	}, SIGNED{
    		@Override
    		DataFormatter getPreferedFormatter() {
    			return CNumberFormat.SIGNED;
    		}
			@Override
			public DataFormatter[] getFormatters() {
				return SIGNED_FORMATTERS;
			}
    	}, CHARACTER{
    		@Override
    		DataFormatter getPreferedFormatter() {
    			return CNumberFormat.CHARACTER;
    		}
			@Override
			public DataFormatter[] getFormatters() {
				return CHARACTER_FORMATTERS;
			}
    	}, POINTER {
    		@Override
    		DataFormatter getPreferedFormatter() {
    			return CNumberFormat.HEXADECIMAL;
    		}
			@Override
			public DataFormatter[] getFormatters() {
				return POINTER_FORMATTERS;
			}
    	}, OTHER {
    		@Override
    		DataFormatter getPreferedFormatter() {
    			return CNumberFormat.HEXADECIMAL;
    		}
			@Override
			public DataFormatter[] getFormatters() {
				return UNSIGNED_FORMATTERS;
			}
    	}; 
    	abstract DataFormatter getPreferedFormatter();
    	abstract DataFormatter[] getFormatters();
    	
    	static final DataFormatter[] BOOLEAN_FORMATTERS = new DataFormatter[] {
    			EnumDataFormat.BOOLEAN,
    			CNumberFormat.SIGNED,
    			CNumberFormat.UNSIGNED,
    			CNumberFormat.HEXADECIMAL,
    			CNumberFormat.OCTAL,
    			CNumberFormat.BINARY
    	};
    	
    	static final DataFormatter[] CHARACTER_FORMATTERS = new DataFormatter[] {
    			CNumberFormat.CHARACTER,
    			CNumberFormat.SIGNED,
    			CNumberFormat.UNSIGNED,
    			CNumberFormat.HEXADECIMAL,
    			CNumberFormat.OCTAL,
    			CNumberFormat.BINARY,
    			EnumDataFormat.BOOLEAN
    	};
    	    	
    	static final DataFormatter[] UNSIGNED_FORMATTERS = new DataFormatter[] {
    			CNumberFormat.UNSIGNED,
    			CNumberFormat.SIGNED,
    			CNumberFormat.HEXADECIMAL,
    			CNumberFormat.OCTAL,
    			CNumberFormat.BINARY,
    			EnumDataFormat.BOOLEAN
    	};

    	static final DataFormatter[] SIGNED_FORMATTERS = new DataFormatter[] {
    			CNumberFormat.SIGNED,
    			CNumberFormat.UNSIGNED,
    			CNumberFormat.HEXADECIMAL,
    			CNumberFormat.OCTAL,
    			CNumberFormat.BINARY,
    			EnumDataFormat.BOOLEAN
    	};
    	
    	static final DataFormatter[] FLOAT_FORMATTERS = new DataFormatter[] {
    			CNumberFormat.FLOAT,
    			CNumberFormat.HEXADECIMAL
    	};    	
    	
    	static final DataFormatter[] POINTER_FORMATTERS = new DataFormatter[] {
			CNumberFormat.HEXADECIMAL
    	}; 

    	static final DataFormatter[] QUAD_FORMATTERS = new DataFormatter[] {
			CNumberFormat.HEXADECIMAL
    	};     	
    	
    	/**
    	 * Not tied to any constant; getFormatters filters this list by register size, so a
    	 * register only gets the entries whose validSize accepts it.
    	 */
    	static final DataFormatter[] REGISTER_FORMATTERS = new DataFormatter[] {
    			CNumberFormat.HEXADECIMAL,
    			CNumberFormat.UNSIGNED,
    			CNumberFormat.SIGNED,
    			CNumberFormat.FLOAT,
    			CNumberFormat.OCTAL,
    			CNumberFormat.BINARY,
    			EnumDataFormat.BOOLEAN 
    	}; 
    	
    	
    	/**
    	 * The first matching test wins, so order matters. "unsigned __int128" gives QUAD because
    	 * __int128 is tested before unsigned. "unsigned char" gives UNSIGNED, not CHARACTER. "long
    	 * double" gives FLOAT before the long test is reached. Callers pass a lowercased name.
    	 */
    	static ValueType fromString(String type)
    	{
    		if (type.contains("bool"))
    			return BOOLEAN;
    		else if (type.contains("float") || type.contains("double"))
    			return FLOAT;
    		else if (type.contains("__int128"))
    			return QUAD;
    		else if (type.contains("unsigned"))
    			return UNSIGNED;
    		else if (type.contains("int") || type.contains("long"))
    			return SIGNED;
    		else if (type.contains("char"))
    			return CHARACTER;
    		// A name containing none of the tested substrings, such as a struct name, falls back
    		// to hexadecimal preference with the unsigned list.
    		return OTHER;
    	}
    }
    
    public static DataFormatter getPreferredFormatter(BaseValue value)
    {
    	DataFormatter[] permitted = getFormatters(value);
    	UXType type = value.getUnqualifiedType();
    	DataFormatter format = null;
    	// The C-string format is used only when string bytes were read and the pointer is not
    	// null, and only if the permitted list holds it. Otherwise the later rules decide.
    	if (value.isStringType())
    	{
    		if (value.getStringBytes() != null && !value.isNullPointer())
    		{
	    		format = CStringFormat.getInstance();
	    		if (isPermitted(format, permitted))
	    			return format;
    		}
    	}
    	// Enumerations return their cached format directly, without the permitted-list check.
    	if (type.isEnumerationType())
    	{
    		return getFormatForEnumType(value.getController(), type);
    	}
    	// Registers prefer hexadecimal only when their size leaves it in the filtered register
    	// list.
    	if (value.isRegister())
    	{
    		format = CNumberFormat.HEXADECIMAL;
    		if (isPermitted(format, permitted))
    			return format;
    	}
    	if (type.isBasicType())
    	{    		
    		String shortName = value.getUnqualifiedTypeShortName();    		
    		String name = shortName.toLowerCase();    		
    		format = ValueType.fromString(name).getPreferedFormatter();
    		if (isPermitted(format, permitted))
    			return format;    		
    	}
    	if (type.isPointerType() || type.isReferenceType() || type.isFunctionType())
    	{
    		format = CNumberFormat.HEXADECIMAL;
    		if (isPermitted(format, permitted))
    			return format;    		
    	}
    	// Reached when no rule produced a permitted format, for example a struct that is not a
    	// string.
    	return DefaultDataFormatter.getInstance();
    }
    
    
    /**
     * Compares by identity, so it only matches the shared formatter instances. An equal but
     * separate formatter object would not count as permitted.
     */
    private static boolean isPermitted(DataFormatter formatter, DataFormatter[] permitted){
    	for (DataFormatter one : permitted)
    	{
    		if (formatter == one)
    			return true;
    	}
    	return false;
    }
    
    
    /**
     * Maps each connection controller to its own cache from enumeration type to format, so formats
     * are not shared across connections.
     */
    static HashMap<ConnectionController, HashMap<UXType, EnumDataFormat>> sFormatMap = new HashMap<>();
    
    static {
    	// Registered once when the class loads. A controller with no entry still gets formats from
    	// getFormatForEnumType, but they are rebuilt on every call instead of cached.
    	ConnectionManager.getInstance().addConnectionListener(new IConnectionListener()
    	{
			@Override
			public void currentConnectionChanged(ConnectionController previous, ConnectionController next)
			{
			}

			@Override
			public void connectionModified(ConnectionController controller)
			{
			}

			@Override
			public void connectionDisposed(ConnectionController controller)
			{
				sFormatMap.remove(controller);
			}
			
			@Override
			public void connectionCreated(ConnectionController controller)
			{				
				HashMap<UXType, EnumDataFormat> enumMap = new HashMap<>();
				sFormatMap.put(controller, enumMap);
			}
    	});
    }
    
    /**
     * The format takes its label and values from the unqualified type, so qualifiers on the passed
     * type do not change the result.
     */
    private static EnumDataFormat createFormat(UXType enumType)
    {
		UXType unqualifiedType = enumType.getUnqualifiedType();
		ArrayList<EnumValue> values = unqualifiedType.getEnumValues();
		return new EnumDataFormat(unqualifiedType.getShortName(), values);
    }
    
    /**
     * The cache key is the type exactly as passed, while the format is built from its unqualified
     * form. Callers in this class already pass unqualified types.
     */
    static EnumDataFormat getFormatForEnumType(ConnectionController controller, UXType enumType)
    {
    	HashMap<UXType, EnumDataFormat> enumMap = sFormatMap.get(controller);
    	EnumDataFormat enumDataFormat = null;
    	if (enumMap == null) {
       		enumDataFormat =  createFormat(enumType);
    	}
    	else {
    		enumDataFormat = enumMap.get(enumType);
    		if (enumDataFormat == null) {
       			enumDataFormat = createFormat(enumType);
    			enumMap.put(enumType, enumDataFormat);
    		}
    	}    	    	
    	return enumDataFormat;    	
    }
    
    /**
     * A null value yields an empty array. Registers, enumerations and pointer, reference or
     * function types build a fresh list. Basic types return the shared static array of their
     * ValueType, so changing that array would affect every later call.
     */
    public static DataFormatter[] getFormatters(BaseValue value)
    {
    	ArrayList<DataFormatter> formatters = new ArrayList<>();
    	if (value != null)
    	{
	    	if (value.isRegister())
	    	{
	    		int size = (int)value.getSize();
	    		for (DataFormatter dataFormatter : ValueType.REGISTER_FORMATTERS) {
	    			if (dataFormatter.validSize(size))
	    				formatters.add(dataFormatter);
	    		}
	    	}
	    	else
	    	{
		    	UXType type = value.getUnqualifiedType();
		    	if (type.isEnumerationType())
		    	{
		    		// The enumeration format goes first, followed by the numeric formats valid for
		    		// the value's size.
		    		formatters.add(getFormatForEnumType(value.getController(), type));
		    		int size = (int)value.getSize();
					for (DataFormatter formatter :  DataFormatter.getFormatsForSize(size)) {
						formatters.add(formatter);
					}		    		
		    	}
		    	else
		    	{
			    	if (type.isBasicType())
			    	{	    		
			    		String typeName = value.getUnqualifiedTypeShortName().toLowerCase();
			    		// This early return skips the string check below, so basic types never get
			    		// the C-string format from this method.
			    		return ValueType.fromString(typeName).getFormatters();
			    	}
			    	else if (type.isPointerType() || type.isReferenceType() || type.isFunctionType())
			    	{
			    		int size = (int)value.getSize();
						for (DataFormatter formatter :  DataFormatter.getFormatsForSize(size)) {
							formatters.add(formatter);
						}		    						
			    	}
		    	}
	    	}
	    	// Appended last, so string-typed values keep their other formats ahead of it.
	    	if (value.isStringType())
	    	{
	    		formatters.add(CStringFormat.getInstance());
	    	}
    	}
    	return formatters.toArray(new DataFormatter[formatters.size()]);
    }
        
      
    
    /**
     * A null short name becomes an empty string, so callers never receive null.
     */
    public static String getName(BaseValue value){
    	String name = value.getShortName();
    	return name != null ? name : "";
    }
}
