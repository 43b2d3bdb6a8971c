/*
 * Info record holding only the given text, with nothing added to TraceInfoRecord.
 */
package com.belbelio.debugger.trace.decode;

public class TraceRecordDataDiscard extends TraceInfoRecord
{
	public TraceRecordDataDiscard(String text)
	{
		super(text);
	}
}
