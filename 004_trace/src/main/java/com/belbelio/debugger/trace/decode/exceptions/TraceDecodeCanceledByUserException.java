package com.belbelio.debugger.trace.decode.exceptions;

/**
 * An exception that causes the Trace Decode to stop, for when it is cancelled by the user.
 */
public class TraceDecodeCanceledByUserException extends TraceDecodeStopException {

}
