/* Stand-in for the maker's DTSL device-access layer (not served): a source of trace data in a capture. */
package com.belbelio.debug.dtsl;

public interface ITraceSource
{
    enum TraceSourceEncodingType
    {
        BBB, ETM, ITM, PTM, STM
    }

    String getName();

    TraceSourceEncodingType getEncodingName();

    String getEncodingDisplayName();

    int getStreamID() throws DTSLException;

    boolean isEnabled();
}
