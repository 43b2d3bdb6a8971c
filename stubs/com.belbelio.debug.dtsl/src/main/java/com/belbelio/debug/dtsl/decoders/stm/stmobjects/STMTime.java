/* Stand-in for the maker's DTSL STM decoder (not served): a TIME packet, which carries the time of its timestamp. */
package com.belbelio.debug.dtsl.decoders.stm.stmobjects;

public class STMTime extends STMObject
{
    public STMTime(STMTimestamp timestamp)
    {
        super(timestamp);
    }

    @Override
    public String toString()
    {
        return "TIME " + (getTimestamp() == null ? "" : getTimestamp().toString());
    }
}
