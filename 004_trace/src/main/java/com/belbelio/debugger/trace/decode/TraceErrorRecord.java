package com.belbelio.debugger.trace.decode;

/**
 * For errors while decoding the ETM streams.
 */
public class TraceErrorRecord extends TraceMessageRecord
{
	public TraceErrorRecord(String message)
	{
		super(message);	
	}
	
	// returns the message type
	@Override
	public MessageType getMessageType()
	{
		// Reported as ERROR; the ERRORS filter hides these records by class.
		return MessageType.ERROR;
	}

	// display record types as type strings
	@Override
	public String getRecordTypeString()
	{
		return TraceErrorRecord_LS.RECORD_TYPE_TITLE;
	}
}
