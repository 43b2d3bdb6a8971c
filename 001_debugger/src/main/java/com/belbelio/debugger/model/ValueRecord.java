package com.belbelio.debugger.model;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.variables.IValue;
import com.belbelio.debug.service.variables.IValueService;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * A value and its name
 *
 */
class ValueRecord {
	/**
	 * Equality and hash code use only the engine value, so records with different names for the
	 * same engine value are equal.
	 */
	private IValue mEngineValue;
	private String mShortName;
	final private String mLongName;

	public ValueRecord(IValue value, String shortName, String longName) {
		mEngineValue = value;
		mShortName = shortName;
		mLongName = longName;
	}

	public IValue getEngineValue() {
		return mEngineValue;
	}

	public String getShortName() {
		return mShortName;
	}

	/**
	 * Constructs an array list of value records.  Values whose names cannot
	 * be read are logged and skipped.
	 *
	 * @param valueService - the engine service
	 * @param engineValues - the values coming from the engine
	 * @return - an array list, possibly of length zero, and not null.
	 */
	public static ArrayList<ValueRecord> makeList(IValueService valueService, List<? extends IValue> engineValues) {
		ArrayList<ValueRecord> out = new ArrayList<>();
		// A value whose short or long name cannot be read is logged and dropped. The result keeps
		// the input order but may be shorter than the input.
		for (IValue value : engineValues) {
			try {
				String shortName = valueService.getShortName(value);
				out.add(new ValueRecord(value, shortName, valueService.getLongName(value)));
			} catch (DebugException e) {
				DebuggerPlugin.log(e);
			}
		}
		return out;
	}

	/**
	 * Get the engine values out of the value records
	 *
	 * @param in - a valid array of valid records
	 * @return an array of the engine values someone might want
	 */
	public static ArrayList<IValue> getValues(List<ValueRecord> in) {
		ArrayList<IValue> out = new ArrayList<>();
		for (ValueRecord rec : in) {
			out.add(rec.getEngineValue());
		}
		return out;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ValueRecord) {
			ValueRecord other = (ValueRecord)obj;
			return mEngineValue.equals(other.mEngineValue);
		}
		// Any other type falls back to Object identity, which is false for a non-ValueRecord.
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return mEngineValue.hashCode();
	}

	@Override
	public String toString() {
		return mShortName;
	}

	public String getLongName() {
		return mLongName;
	}
}
