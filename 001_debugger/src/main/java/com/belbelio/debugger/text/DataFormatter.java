package com.belbelio.debugger.text;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.common.outline.DefaultDataFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Ordering compares toString() case-insensitively, so formatters sort by display name.
 */
public abstract class DataFormatter implements Comparable<DataFormatter> {

	public abstract boolean validSize(int sizeInBits);
	public abstract String format(byte[] number, int sizeInBits);
	public abstract boolean isValid(String text);
	public abstract byte[] parseToBytes(String text, int sizeInBits);
	public abstract int getMaximumStringLength(int sizeInBits);
	public abstract String getName();

	public boolean isFloatingPointType() {
		return false;
	}

	@Override
	public int compareTo(DataFormatter o) {
		return toString().compareToIgnoreCase(o.toString());
	}

	/**
	 * The first formatter in the array that accepts the text wins, so array order decides the
	 * result.
	 */
	public static boolean isValid(String value, DataFormatter[] formatters) {
		for (DataFormatter formatter : formatters)
			if (formatter.isValid(value))
				return true;
		return false;
	}

	/**
	 * Returns null when no formatter accepts the text. Prepending or appending a formatter changes
	 * which one parses ambiguous input.
	 */
	public static byte[] parseToBytes(String value, DataFormatter[] formatters, int sizeInBits) {
		for (DataFormatter formatter : formatters)
			if (formatter.isValid(value))
				return formatter.parseToBytes(value, sizeInBits);
		return null;
	}

	/**
	 * Weak references to every constructed formatter, so that they can be looked up by name
	 * without being kept alive by this list.
	 *
	 * Cleared references are pruned whenever a formatter is created or looked up.
	 */
	private static ArrayList<WeakReference<DataFormatter>> sKnownFormatters = new ArrayList<WeakReference<DataFormatter>>();

	public DataFormatter() {

		// Every subclass instance registers itself. Weak references mean a formatter nobody else
		// holds drops out of name lookup.
		WeakReference<DataFormatter> wr = new WeakReference<>(this);
		synchronized(DataFormatter.class)
		{
			sKnownFormatters.add(wr);
			cleanList();
		}
	}

	/**
	 * Callers must hold the DataFormatter.class lock, because this replaces sKnownFormatters with
	 * a new list.
	 */
	private static void cleanList()
	{
		ArrayList<WeakReference<DataFormatter>> out = new ArrayList<WeakReference<DataFormatter>>();
		for(WeakReference<DataFormatter> wr : sKnownFormatters) {

			if(wr.get()==null) continue; //Skip the null references

			out.add(wr);
		}

		//Overwrite the arraylist with the cleaned version
		sKnownFormatters = out;
	}


	/**
	 * Gets a formatter by its string representation, or the default formatter if none matches.
	 */
	public static DataFormatter getFormatter(String formatName)
	{
		// A null name returns null, not the default formatter.
		if(formatName == null) return null;

		synchronized (DataFormatter.class)
		{
			cleanList();

			DataFormatter match = null;
			for(WeakReference<DataFormatter> wr : sKnownFormatters) {

				DataFormatter current = wr.get();
				if(current == null) continue;

				// Names are matched on toString(), case-sensitively. With duplicate names, the
				// earliest registered live formatter is returned.
				if(current.toString().equals(formatName)) {
					match = current;
					break;
				}
			}
			if(match != null)
				return match;
		}

		// Logging and the fallback run outside the lock.
		DebuggerPlugin.log("Unknown formatter: " + formatName);
		return DefaultDataFormatter.getInstance(); //Fail-safe default
	}

	/**
	 * Gets the CNumberFormat values and the boolean format that are valid for a size.
	 */
	public static DataFormatter[] getFormatsForSize(int sizeInBits)
	{
		ArrayList<DataFormatter> out = new ArrayList<DataFormatter>();

		for(CNumberFormat f : CNumberFormat.values())
		{
			if(f.validSize(sizeInBits))
				out.add(f);
		}

		// The boolean format always follows the numeric formats.
		if(EnumDataFormat.BOOLEAN.validSize(sizeInBits))out.add(EnumDataFormat.BOOLEAN);

		return out.toArray(new DataFormatter[out.size()]);
	}

	/**
	 * Returns a copy of the array with a formatter appended.
	 */
	public static DataFormatter[] appendFormatter(DataFormatter toAppend, DataFormatter[] oldArray)
	{
		DataFormatter[] newFormatArray = new DataFormatter[oldArray.length + 1];
		System.arraycopy(oldArray, 0, newFormatArray, 0, oldArray.length);
		newFormatArray[oldArray.length] = toAppend;
		return newFormatArray;
	}

	/**
	 * Returns a copy of the array with a formatter prepended.
	 */
	public static DataFormatter[] prependFormatter(DataFormatter toPrepend, DataFormatter[] oldArray)
	{
		DataFormatter[] newFormatArray = new DataFormatter[oldArray.length + 1];
		System.arraycopy(oldArray, 0, newFormatArray, 1, oldArray.length);
		newFormatArray[0] = toPrepend;
		return newFormatArray;
	}
}
