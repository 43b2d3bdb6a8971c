package com.belbelio.debugger.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/** Name for a collection of bits */
public class EnumDataFormat extends DataFormatter {

	/**
	 * Boolean true/false formatting, defaulting to true for non-zero values.
	 */
	public static final EnumDataFormat BOOLEAN;

	static {
		// One object serves as both the default and the listed true value. For example, 5 matches
		// neither 1 nor 0, so it formats as the true name, while "5" is rejected by isValid.
		EnumValue trueValue = new EnumValue(EnumDataFormat_LS.TRUE, 1);
		BOOLEAN = new EnumDataFormat(
			EnumDataFormat_LS.BOOLEAN,
			trueValue,
			trueValue,
			new EnumValue(EnumDataFormat_LS.FALSE, 0)
		);
	}

	/**
	 * Kept sorted by EnumValue's natural order.
	 */
	private EnumValue[] mValues;
	private String mName;
	/**
	 * Null means numbers that match no value are shown as numeric entries rather than a default
	 * name.
	 */
	private final EnumValue mDefaultValue;

	public EnumDataFormat(String name, Collection<EnumValue> values) {

		/* No default: unmatched numbers are offered as extra numeric values */
		mDefaultValue = null;

		/* Remember the name as it's a useful description */
		if (name.trim().equals("enum")) //$NON-NLS-1$
			name = "Enumeration";//!$NON-NLS-1$
		mName = name;

		/* Populate the values */
		mValues = values.toArray(new EnumValue[values.size()]);

		/* Sort for smart matching */
		Arrays.sort(mValues);
	}

	public EnumDataFormat(String name, EnumValue defaultValue, EnumValue... values) {

		mDefaultValue = defaultValue;

		/* Remember the name as it's a useful description */
		if (name.trim().equals("enum")) //$NON-NLS-1$
			name = "Enumeration";//!$NON-NLS-1$
		mName = name;

		/* Populate the values */
		mValues = new EnumValue[values.length];
		// The varargs array is copied, so later changes to the caller's array do not affect this
		// format.
		System.arraycopy(values, 0, mValues, 0, values.length);

		/* Sort for smart matching */
		Arrays.sort(mValues);
	}

	public String toString() {
		return mName;
	}

	@Override
	public String getName() {
		return mName;
	}

	public ArrayList<String> getValueNames() {
		ArrayList<String> list = new ArrayList<String>(mValues.length);
		for (EnumValue one : mValues)
			list.add(one.getName());
		return list;
	}

	/**
	 * Gets a list of all names matching a value
	 */
	public ArrayList<String> getValueNames(long valueToMatch) {
		ArrayList<String> list = new ArrayList<String>(mValues.length);
		for (EnumValue one : mValues)
			if(one.getValue() == valueToMatch)
				list.add(one.getName());
		return list;
	}

	/**
	 * With no default and values A=0, B=1, a value of 7 returns a new array [A, B, "7"=7]. mValues
	 * itself is never changed.
	 */
	public EnumValue[] getPossibleValues(long value) {

		/* With a default, unmatched numbers use the default so the declared values suffice */
		if (mDefaultValue != null)
			return mValues;

		/* If an actual match is found, return without modifying */
		for (EnumValue one : mValues)
			if (one.getValue() == value)
				return mValues;

		/* Otherwise, dynamically create a match based on the number */
		EnumValue[] values = new EnumValue[mValues.length + 1];
		System.arraycopy(mValues, 0, values, 0, mValues.length);
		values[values.length - 1] = new EnumValue(Long.toString(value), value);
		return values;
	}

	@Override
	public boolean isValid(String text) {

		// Names match case-insensitively.
		for (EnumValue value : mValues) {
			if (value.getName().equalsIgnoreCase(text)) {
				return true;
			}
		}

		/* The user could enter a valid number as well */

		if (mDefaultValue == null) {

			try {

				// A number is only accepted when there is no default and it equals a declared
				// value. A null or non-numeric text throws and is treated as invalid.
				long number = Long.parseLong(text);

				for (EnumValue value : mValues) {

					if (value.getValue() == number)
						return true;
				}

			}
			catch (Exception e) {
			}
		}

		return false;
	}

	@Override
	public boolean validSize(int size) {
		// Accepts 1 to 64 bits.
		if (size <= 0 || size >= 65)
			return false;
		return true;
	}

	@Override
	public String format(byte[] number, int sizeInBits) {

		if (validSize(sizeInBits)) {

			long value = CNumberFormat.bytesToLong(number);

			/* Scan the values */
			for (EnumValue one : getPossibleValues(value))
				if (one.getValue() == value)
					return one.getName();
		}

		/* If the number matches none of the defined values then use the default */
		if (mDefaultValue != null)
			return mDefaultValue.getName();

		// Without a default, getPossibleValues always contains the value, so null is reached only
		// for an invalid size.
		return null;
	}

	@Override
	public int getMaximumStringLength(int sizeInBits) {

		int maximum = 0;

		/* Calculate using the maximum value */
		long wide = (1 << sizeInBits) - 1;

		/* getPossibleValues() may add a numeric entry for this value */
		for (EnumValue one : getPossibleValues(wide))
			if (one.getName().length() > maximum)
				maximum = one.getName().length();

		return maximum + 2;
	}

	@Override
	public byte[] parseToBytes(String text, int sizeInBits) {

		for (EnumValue value : mValues) {
			if (value.getName().equalsIgnoreCase(text)) {
				return CNumberFormat.longToBytes(value.getValue(), sizeInBits);
			}
		}

		// Unlike isValid, this accepts any decimal number, declared or not.
		try {
			long value = Long.parseLong(text);
			return CNumberFormat.longToBytes(value, sizeInBits);
		}
		catch (Exception e) {
		}

		return null;
	}
}
