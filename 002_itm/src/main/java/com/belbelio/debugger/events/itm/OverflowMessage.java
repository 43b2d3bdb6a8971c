/*
 * Message for an overflow packet; its data view, its text view and toString all give the fixed
 * text "Overflow".
 */
package com.belbelio.debugger.events.itm;

public class OverflowMessage extends Message {
	
	private static final String OVERFLOW = "Overflow";
	
	@Override
	public String getMessageAsData() {
		return OVERFLOW;
	}
	
	@Override
	public String getMessageAsText() {
		return OVERFLOW;
	}

	@Override
	public String toString() {
		return OVERFLOW;
	}
	
}
