package com.belbelio.debugger.trace.decode.exceptions;

/**
 * An exception that represents an error state with the trace stream.
 */
public class TraceCorruptedException extends Exception {

	/**
	 * No message or cause is set; the error code is the only detail carried.
	 */
	public TraceCorruptedException(TraceErrorCode errorCode) {
		super();
		this.mErrorCode = errorCode;
	}
	
	public TraceErrorCode getErrorCode() {
		return this.mErrorCode;
	}
	
	private final TraceErrorCode mErrorCode;
}
