/* Stand-in for the maker's DTSL device-access layer (not served): an ETM (major version 3 or 4). Settings besides those of CoreTraceSource: data_trace,
 * data_address, data_value (None if it cannot trace them), data_only, alt_branch, and for ETMv4 data_stream,
 * commit_mode, spec_depth, cond_keys, special_cond_keys, p0_keys, p1_keys, special_p1_keys, data_address_size and
 * data_value_size (bytes). */
package com.belbelio.debug.dtsl.impl;

import com.belbelio.debug.dtsl.IETMv4TraceSource;

import java.util.Map;

public class ETMTraceSource extends CoreTraceSource implements IETMv4TraceSource
{
    ETMTraceSource(Map<String, String> settings)
    {
        super(settings);
    }

    @Override
    public boolean hasDataTrace()
    {
        return hasDataAddressTrace() || hasDataValueTrace();
    }

    @Override
    public boolean hasDataAddressTrace()
    {
        return !"None".equals(setting("data_address", "None"));
    }

    @Override
    public boolean hasDataValueTrace()
    {
        return !"None".equals(setting("data_value", "None"));
    }

    @Override
    public boolean dataTraceEnabled()
    {
        return dataAddressTraceEnabled() || dataValueTraceEnabled();
    }

    @Override
    public boolean dataAddressTraceEnabled()
    {
        return flag("data_address", false);
    }

    @Override
    public boolean dataValueTraceEnabled()
    {
        return flag("data_value", false);
    }

    @Override
    public boolean dataOnlyModeEnabled()
    {
        return flag("data_only", false);
    }

    @Override
    public boolean hasAlternativeBranchPacketEncoding()
    {
        return flag("alt_branch", false);
    }

    @Override
    public int dataStreamID()
    {
        return number("data_stream", getStreamID() + 1);
    }

    @Override
    public boolean getCommitMode()
    {
        return flag("commit_mode", false);
    }

    @Override
    public int getMaxSpeculationDepth()
    {
        return number("spec_depth", 0);
    }

    @Override
    public int getNumCondKeys()
    {
        return number("cond_keys", 0);
    }

    @Override
    public int getNumSpecialCondKeys()
    {
        return number("special_cond_keys", 0);
    }

    @Override
    public int getNumP0Keys()
    {
        return number("p0_keys", 32);
    }

    @Override
    public int getNumP1Keys()
    {
        return number("p1_keys", 32);
    }

    @Override
    public int getNumSpecialP1Keys()
    {
        return number("special_p1_keys", 0);
    }

    @Override
    public int getDataAddressSize()
    {
        return number("data_address_size", 4);
    }

    @Override
    public int getDataValueSize()
    {
        return number("data_value_size", 4);
    }
}
