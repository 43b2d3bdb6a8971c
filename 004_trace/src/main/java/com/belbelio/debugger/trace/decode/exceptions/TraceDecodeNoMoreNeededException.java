package com.belbelio.debugger.trace.decode.exceptions;

/**
 * An exception that causes the Trace Decode to stop, for when no further decoding is needed.
 */
public class TraceDecodeNoMoreNeededException extends TraceDecodeStopException {

}
