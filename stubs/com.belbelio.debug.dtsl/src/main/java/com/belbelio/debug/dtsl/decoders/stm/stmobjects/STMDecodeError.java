/* Stand-in for the maker's DTSL STM decoder (not served): a place in the stream that could not be decoded, or an error packet (MERR, GERR). */
package com.belbelio.debug.dtsl.decoders.stm.stmobjects;

public class STMDecodeError extends STMObject
{
    private final STMDecodeException mException;

    public STMDecodeError(STMDecodeException exception, STMTimestamp timestamp)
    {
        super(timestamp);
        mException = exception;
    }

    public STMDecodeException getSTMDecodeException()
    {
        return mException;
    }
}
