/* Stand-in for the maker's DTSL device-access layer (not served): a DTSL configuration: its options, trace captures and sources. */
package com.belbelio.debug.dtsl.configurations;

import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debug.dtsl.ITraceSource;
import com.belbelio.debug.dtsl.ITraceSyncEvent;
import com.belbelio.debug.dtsl.ITraceSyncObserver;
import com.belbelio.debug.dtsl.configurations.options.IOptionObserver;
import com.belbelio.debug.dtsl.configurations.options.Options;

import java.util.Collection;
import java.util.Map;

public interface IConfiguration
{
    String getName();

    String getConfigurationKey();

    String getConnectionInfo();

    ITimestampInfo getTimestampInfo();

    Options getOptions();

    Map<String, String> getOptionValues();

    void setOptionValue(String path, String value);

    void setOptionValues(Map<String, String> values);

    void registerOptionsObserver(IOptionObserver observer);

    void unregisterOptionsObserver(IOptionObserver observer);

    Map<String, ITraceCapture> getTraceCaptureInterfaces();

    ITraceCapture getTraceCaptureForSource(ITraceSource source);

    ITraceSource getTraceSourceForDevice(String deviceName);

    Collection<ITraceSource> getAllTraceSources();

    void registerTraceSyncObserver(ITraceSyncObserver observer);

    void unregisterTraceSyncObserver(ITraceSyncObserver observer);

    void reportTraceSyncEvent(ITraceSyncEvent event);
}
