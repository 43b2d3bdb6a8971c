package com.belbelio.debugger.trace.decode.exceptions;

/**
 * An exception that causes the Trace Decode to stop, but is not an error.
 */
public abstract class TraceDecodeStopException extends Exception {

}
