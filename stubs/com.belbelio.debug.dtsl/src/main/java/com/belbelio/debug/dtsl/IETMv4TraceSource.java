/* Stand-in for the maker's DTSL device-access layer (not served): an ETMv4 and its key and speculation limits. */
package com.belbelio.debug.dtsl;

public interface IETMv4TraceSource extends IETMTraceSource
{
    int dataStreamID();

    boolean getCommitMode();

    int getMaxSpeculationDepth();

    int getNumCondKeys();

    int getNumSpecialCondKeys();

    int getNumP0Keys();

    int getNumP1Keys();

    int getNumSpecialP1Keys();

    int getDataAddressSize();

    int getDataValueSize();
}
