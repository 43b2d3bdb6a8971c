/* Stand-in for the maker's DTSL device-access layer (not served): the timestamp clock of a configuration. */
package com.belbelio.debug.dtsl.configurations;

public interface ITimestampInfo
{
    /** Timestamp ticks per second, or null if unknown. */
    Integer getClockFrequency();
}
