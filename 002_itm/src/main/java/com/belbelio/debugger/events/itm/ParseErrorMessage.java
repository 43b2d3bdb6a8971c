/*
 * Message that wraps a ParseError, which must be non-null; its data view, its text view and
 * toString all return the error's getErrorMessage text.
 */
package com.belbelio.debugger.events.itm;

public class ParseErrorMessage extends Message {
	
	private ParseError mError;
	
	public ParseErrorMessage(ParseError error) {
		mError = error;
	}
	
	@Override
	public String getMessageAsData() {
		return mError.getErrorMessage();
	}
	
	@Override
	public String getMessageAsText() {
		return mError.getErrorMessage();
	}

	@Override
	public String toString() {
		return mError.getErrorMessage();
	}
	
}
