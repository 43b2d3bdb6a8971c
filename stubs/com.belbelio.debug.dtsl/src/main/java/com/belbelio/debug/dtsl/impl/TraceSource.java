/* Stand-in for the maker's DTSL device-access layer (not served): a trace source whose bytes a capture reads from a file. Its settings come from the
 * source dictionary of the configuration script (see ConfigurationScriptManager): name, encoding (ETM, PTM, ITM,
 * STM, BBB), device (the core it traces), stream (trace stream ID), file, enabled. */
package com.belbelio.debug.dtsl.impl;

import com.belbelio.debug.dtsl.ITraceSource;

import java.util.Map;

public class TraceSource implements ITraceSource
{
    private final Map<String, String> mSettings;

    TraceSource(Map<String, String> settings)
    {
        mSettings = settings;
    }

    static TraceSource create(Map<String, String> settings)
    {
        switch (TraceSourceEncodingType.valueOf(settings.get("encoding")))
        {
        case ETM:
            return new ETMTraceSource(settings);
        case PTM:
            return new PTMTraceSource(settings);
        case BBB:
            return new CoreTraceSource(settings);
        default:
            return new TraceSource(settings);
        }
    }

    String setting(String key, String defaultValue)
    {
        String value = mSettings.get(key);
        return value != null ? value : defaultValue;
    }

    boolean flag(String key, boolean defaultValue)
    {
        return Boolean.parseBoolean(setting(key, Boolean.toString(defaultValue)));
    }

    int number(String key, int defaultValue)
    {
        return Integer.decode(setting(key, Integer.toString(defaultValue)));
    }

    /** The file holding the source's trace bytes, or null. */
    String getFile()
    {
        String file = setting("file", "");
        return file.isEmpty() ? null : file;
    }

    String getDevice()
    {
        return setting("device", null);
    }

    @Override
    public String getName()
    {
        return setting("name", getEncodingName().name());
    }

    @Override
    public TraceSourceEncodingType getEncodingName()
    {
        return TraceSourceEncodingType.valueOf(setting("encoding", null));
    }

    @Override
    public String getEncodingDisplayName()
    {
        return getEncodingName().name();
    }

    @Override
    public int getStreamID()
    {
        return number("stream", 0);
    }

    @Override
    public boolean isEnabled()
    {
        return flag("enabled", true);
    }
}
