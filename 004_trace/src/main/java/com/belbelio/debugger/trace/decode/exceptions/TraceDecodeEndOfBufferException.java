package com.belbelio.debugger.trace.decode.exceptions;

/**
 * An exception that causes the Trace Decode to stop, for when it reaches the end of the trace buffer.
 */
public class TraceDecodeEndOfBufferException extends TraceDecodeStopException {

}
