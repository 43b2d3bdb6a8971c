/*
 * Message record reported under the CONTEXT_ID message type, whose title comes from the localized
 * TraceRecordContextID_LS.
 */
package com.belbelio.debugger.trace.decode;

public class TraceRecordContextID extends TraceMessageRecord {
	public TraceRecordContextID(String message) {
		super(message);
	}
	@Override
	public MessageType getMessageType() {
		return MessageType.CONTEXT_ID;
	}

	@Override
	public String getRecordTypeString() {
		return TraceRecordContextID_LS.RECORD_TYPE_TITLE;
	}
}
