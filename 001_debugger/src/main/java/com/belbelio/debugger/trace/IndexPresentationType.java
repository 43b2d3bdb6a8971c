/*
 * Where a found position lies; START and MIDDLE decode forwards, END does not.
 */
package com.belbelio.debugger.trace;

public enum IndexPresentationType
{
		START, END, MIDDLE;

	public boolean isDecodingForwards()
	{
		return this == START || this == MIDDLE;
	}
}
