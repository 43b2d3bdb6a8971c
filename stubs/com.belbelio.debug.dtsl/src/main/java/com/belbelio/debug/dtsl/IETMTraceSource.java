/* Stand-in for the maker's DTSL device-access layer (not served): an ETM, which may also trace data. */
package com.belbelio.debug.dtsl;

public interface IETMTraceSource extends IARMCoreTraceSource
{
    boolean hasDataTrace();

    boolean hasDataAddressTrace();

    boolean hasDataValueTrace();

    boolean dataTraceEnabled();

    boolean dataAddressTraceEnabled();

    boolean dataValueTraceEnabled();

    boolean dataOnlyModeEnabled();

    boolean hasAlternativeBranchPacketEncoding();
}
