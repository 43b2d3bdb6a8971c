/*
 * Message record reported under the DATA_TRACE message type, whose title comes from the localized
 * TraceRecordCancel_LS.
 */
package com.belbelio.debugger.trace.decode;

public class TraceRecordCancel extends TraceMessageRecord {
	public TraceRecordCancel(String message) {
		super(message);
	}
	@Override
	public MessageType getMessageType() {
		return MessageType.DATA_TRACE;
	}

	@Override
	public String getRecordTypeString() {
		return TraceRecordCancel_LS.RECORD_TYPE_TITLE;
	}
}
