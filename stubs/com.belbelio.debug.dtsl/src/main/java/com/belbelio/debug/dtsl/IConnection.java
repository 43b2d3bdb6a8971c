/* Stand-in for the maker's DTSL device-access layer (not served): a connection to debug hardware through a DTSL configuration. */
package com.belbelio.debug.dtsl;

import com.belbelio.debug.dtsl.configurations.IConfiguration;

import java.util.Map;

public interface IConnection
{
    void connect() throws DTSLException;

    void disconnect();

    /** The configuration, or null while not connected. */
    IConfiguration getConfiguration();

    Map<String, ITraceCapture> getTraceCaptureInterfaces();
}
