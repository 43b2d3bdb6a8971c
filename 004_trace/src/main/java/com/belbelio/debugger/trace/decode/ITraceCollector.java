package com.belbelio.debugger.trace.decode;

import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeStopException;

/**
 * Receives decoded records one at a time. Throwing the stop exception ends the decode.
 */
public interface ITraceCollector
{
	/**
	 * Add a TraceRecord to the buffer.
	 * @param traceRecord The trace record
	 * @throws TraceDecodeStopException Throws exception to stop trace decode
	 */
    void addTraceRecord(TraceRecord traceRecord) throws TraceDecodeStopException;
}
