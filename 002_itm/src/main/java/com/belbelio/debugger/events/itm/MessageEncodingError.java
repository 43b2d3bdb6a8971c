package com.belbelio.debugger.events.itm;

import java.text.MessageFormat;

/**
 * Error message for a port whose data did not have the expected encoding.
 * 
 */
public class MessageEncodingError extends Message {

	private String mFound;
	private String mExpected;

	/**
	 * Carries no payload bytes. Its text comes from the localised pattern, with expected as
	 * argument 0 and found as argument 1.
	 */
	public MessageEncodingError (int port, String expected, String found) {
		super (port);
		mExpected = expected;
		mFound = found;
	}

	@Override
	public String getMessageAsData () {
		// There are no bytes to show, so the data view repeats the text.
		return getMessageAsText ();
	}
	
	@Override
	public String getMessageAsText () {
		return MessageFormat.format (MessageEncodingError_LS.ENCODING_ERROR, mExpected, mFound);
	}
	
	@Override
	public String toString () {
		return getMessageAsText ();
	}
}
