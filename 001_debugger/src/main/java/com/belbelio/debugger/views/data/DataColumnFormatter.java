package com.belbelio.debugger.views.data;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.datamodel.DataType;
import com.belbelio.debug.core.interfaces.datamodel.Format;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelCellData;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelField;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Display formatters for data model cells. Each constant returns null for input it cannot format.
 * getId returns the constant name, which getFormatter maps back.
 */
public enum DataColumnFormatter
{
	ADDRESS(DataColumnFormatter_LS.ADDRESS_NAME)
	{
		@Override
		public String format(Object input, IDataModelField field)
		{
			if (input instanceof IAddress)
			{
				return ((IAddress) input).toString();
			}
			return null;
		}
	},
	FLOAT(DataColumnFormatter_LS.FLOAT_NAME)
	{
		@Override
		public String format(Object input, IDataModelField field)
		{
			if (input instanceof Float)
			{
				return ((Float) input).toString();
			}
			if (input instanceof Double)
			{
				return ((Double) input).toString();
			}
			// Other numbers are truncated to a long first; for example, 5 gives "5.0" and a
			// decimal 2.7 gives "2.0".
			if (input instanceof Number)
			{
				// explicitly get long type
				long l = ((Number) input).longValue();
				return Double.toString(l);
			}
			return null;
		}
	},
	HEXADECIMAL(DataColumnFormatter_LS.HEXADECIMAL_NAME)
	{
		@Override
		public String format(Object input, IDataModelField field)
		{
			// Long and Integer print as unsigned hex; for example, an Integer -1 gives
			// "0xffffffff".
			if (input instanceof Long)
			{
				return "0x" + Long.toHexString((Long) input); //$NON-NLS-1$
			}
			if (input instanceof Integer)
			{
				return "0x" + Integer.toHexString((Integer) input); //$NON-NLS-1$
			}
			// Negative values print in two's complement, so (short) -1 gives "0xffff" and (byte)
			// -1 gives "0xff".
			if (input instanceof Short)
			{
				// always output in 4 digit hex
				return String.format("0x%04x", input); //$NON-NLS-1$
			}
			if (input instanceof Byte)
			{
				// always output in 2 digit hex
				return String.format("0x%02x", input); //$NON-NLS-1$
			}
			if (input instanceof Float)
			{
				return Float.toHexString((Float) input);
			}
			// The value is narrowed to float first, so 0.1 gives "0x1.99999ap-4". Float and Double
			// hex strings already carry the "0x" prefix.
			if (input instanceof Double)
			{
				// formatted via its float value
				return Double.toHexString(((Double) input).floatValue());
			}
			// Other Number types, such as BigInteger, print in decimal.
			if (input instanceof Number)
			{
				// just make it a string
				return ((Number) input).toString();
			}
			return null;
		}
	},
	PERCENT(DataColumnFormatter_LS.PERCENT_NAME)
	{
		@Override
		public String format(Object input, IDataModelField field)
		{
			// Float and Double are taken as fractions, so 0.25 gives "25.0%". Other numbers are
			// taken as already in percent and truncated, so 25 gives "25%".
			if (input instanceof Float)
			{
				float f = (Float) input;
				return f * 100 + "%"; //$NON-NLS-1$
			}
			if (input instanceof Double)
			{
				double d = (Double) input;
				return d * 100 + "%"; //$NON-NLS-1$
			}
			if (input instanceof Number)
			{
				// explicitly get long type
				long l = ((Number) input).longValue();
				return Long.toString(l) + "%"; //$NON-NLS-1$
			}

			return null;
		}
	},
	SIGNED_DECIMAL(DataColumnFormatter_LS.SIGNED_DECIMAL_NAME)
	{
		@Override
		public String format(Object input, IDataModelField field)
		{
			if (input instanceof Number)
			{
				return ((Number) input).toString();
			}
			return null;
		}
	},
	TEXT(DataColumnFormatter_LS.TEXT_NAME)
	{
		@Override
		public String format(Object input, IDataModelField field)
		{
			if (input != null)
			{
				return input.toString();
			}
			return null;
		}
	},
	UNSIGNED_DECIMAL(DataColumnFormatter_LS.UNSIGNED_DECIMAL_NAME)
	{
		@Override
		public String format(Object input, IDataModelField field)
		{
			// Each width is read as unsigned: -1L gives "18446744073709551615", an Integer -1
			// gives "4294967295", a Short -1 gives "65535" and a Byte -1 gives "255".
			if (input instanceof Long)
			{
				// check for negative
				if ((Long)input < 0)
				{
					// shift into the unsigned 64-bit range
					BigInteger bi = new BigInteger(input.toString());
					bi = bi.add(BigInteger.ONE.shiftLeft(64));
					return bi.toString();
				}
				return input.toString();
			}
			if (input instanceof Integer)
			{
				long l = (Integer) input;
				return Long.toString(l & 0xFFFFFFFFL);
			}
			if (input instanceof Short)
			{
				long l = (Short) input;
				return Long.toString(l & 0xFFFF);
			}
			if (input instanceof Byte)
			{
				long l = (Byte) input;
				return Long.toString(l & 0xFF);
			}

			if (input instanceof Number)
			{
				return input.toString();
			}
			return null;
		}
	};

	/**
	 * Initialise formatter with its localized name.
	 * @param name localized string.
	 */
	private DataColumnFormatter(String name)
	{
		mName = name;
	}

	/**
	 * Format an input of unknown datatype, using field for context
	 * to decide datatype and precision.
	 * @param input unknown datatype.
	 * @param field definition.
	 * @return text
	 */
	protected abstract String format(Object input, IDataModelField field);

	/**
	 * Format data value using the field associated.
	 * @param data value.
	 * @param field field describing data.
	 * @return human readable string.
	 */
	public String format(IDataModelCellData data, IDataModelField field)
	{
		// Null data or a null field gives null text.
		if (data == null || field == null)
		{
			return null;
		}
		DataType raw_type = field.getDataType();
		// With no data type, the cell's text is formatted.
		if (raw_type == null)
		{
			return format(data.getText(), field);
		}
		Object input = null;
		switch (raw_type)
		{
			case NUMBER :
				input = data.getNumber();
				break;
			case ADDRESS :
				input = data.getAddress();
				break;
			default:
				input = data.getText();
		}
		return format(input, field);
	}

	/**
	 * <p>
	 * Get the list of formatters that can be used to display field.
	 * </p>
	 *
	 * @param field describing data
	 * @return formatters
	 */
	public static List<DataColumnFormatter> getFormattersforField(IDataModelField field)
	{
		// The field must not be null. Unlisted data types give an empty list, while NUMBER offers
		// every numeric formatter.
		ArrayList<DataColumnFormatter> formatters = new ArrayList<DataColumnFormatter>();
		DataType datatype = field.getDataType();
		if (datatype == null)
		{
			formatters.add(TEXT);
		}
		else
		{
			switch (datatype)
			{
				case TEXT :
					formatters.add(TEXT);
					break;
				case NUMBER :
					formatters.add(FLOAT);
					formatters.add(HEXADECIMAL);
					formatters.add(PERCENT);
					formatters.add(SIGNED_DECIMAL);
					formatters.add(UNSIGNED_DECIMAL);
					break;
				case ADDRESS :
					formatters.add(ADDRESS);
					break;
				default:
					break;
			}
		}
		return formatters;
	}

	/**
	 * <p>
	 * Get the default formatter used by this field.
	 * </p>
	 *
	 * @param field describing data
	 * @return formatter
	 */
	public static DataColumnFormatter getDefaultFormatter(IDataModelField field)
	{
		// cover null case where formatter cell is allowed to
		// display an unassigned field instance (as a textual cell).
		if (field == null)
		{
			return TEXT;
		}
		// try to use field/provider defined formatter
		Format format = field.getFormat();
		// A field format wins over the data type. Formats not listed here fall through to the
		// data-type choice.
		if (format != null)
		{
			switch (format)
			{
				case DECIMAL :
					return SIGNED_DECIMAL;
				case HEX:
					return HEXADECIMAL;
				case PERCENT:
					return PERCENT;
				case FLOAT:
					return FLOAT;
			}
		}
		// otherwise choose basic types
		DataType datatype = field.getDataType();
		if (datatype == null)
		{
			return TEXT;
		}
		switch (datatype)
		{
			case TEXT :
				return TEXT;
			case NUMBER :
				return SIGNED_DECIMAL;
			case ADDRESS :
				return ADDRESS;
			default:
				return TEXT;
		}
	}

	/**
	 * Get the identification of the formatter.
	 * @return formatter identification.
	 */
	public String getId()
	{
		return this.toString();
	}

	/**
	 * Get the name of the formatter (localized).
	 * @return name
	 */
	public String getName()
	{
		return mName;
	}

	/**
	 * Get the formatter associated with the identification.
	 *
	 * @param id of the formatter
	 * @return formatter
	 */
	public static DataColumnFormatter getFormatter(String id)
	{
		try
		{
			// An unknown or null id gives null instead of an exception.
			return valueOf(id);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** Localized formatter name. */
	private String mName;
}
