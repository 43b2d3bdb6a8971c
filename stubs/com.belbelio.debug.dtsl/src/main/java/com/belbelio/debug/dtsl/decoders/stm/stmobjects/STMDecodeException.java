/* Stand-in for the maker's DTSL STM decoder (not served): what made a part of the stream undecodable, or an error the source reported. */
package com.belbelio.debug.dtsl.decoders.stm.stmobjects;

public class STMDecodeException extends Exception
{
    private static final long serialVersionUID = 1L;

    public STMDecodeException(String message)
    {
        super(message);
    }
}
