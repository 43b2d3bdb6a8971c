/* Stand-in for the debugger engine's mapping of connection properties to DTSL connection parameters (not served). */
package com.belbelio.debug.targetaccess.device;

import com.belbelio.debug.core.interfaces.connection.ConnectionProperties;
import com.belbelio.debug.dtsl.ConnectionManager;

import java.util.List;

public final class DTSLConnectionParametersMapper
{
    private DTSLConnectionParametersMapper()
    {
    }

    public static ConnectionManager.ConnectionParameters getConnectionParameters(ConnectionProperties properties)
    {
        ConnectionManager.ConnectionParameters p = new ConnectionManager.ConnectionParameters();
        p.configScript = (String) properties.getProperty(DTSLConnection.DTSL_CONFIGURATION_SCRIPT);
        p.configName = (String) properties.getProperty(DTSLConnection.DTSL_CONFIGURATION);
        Object args = properties.getProperty(DTSLConnection.DTSL_CONFIGURATION_ARGS);
        if (args instanceof List<?>)
        {
            for (Object a : (List<?>) args)
            {
                p.configArgs.add(String.valueOf(a));
            }
        }
        p.optionsFile = (String) properties.getProperty(DTSLConnection.DTSL_CONFIGURATION_OPTIONS_FILE);
        p.address = (String) properties.getProperty(ConnectionProperties.ADDRESS);
        return p;
    }
}
