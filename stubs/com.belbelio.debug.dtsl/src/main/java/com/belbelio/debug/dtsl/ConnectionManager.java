/* Stand-in for the maker's DTSL device-access layer (not served): opens DTSL connections. */
package com.belbelio.debug.dtsl;

import com.belbelio.debug.dtsl.configurations.options.Options;
import com.belbelio.debug.dtsl.impl.ConfigurationScriptManager;
import com.belbelio.debug.dtsl.impl.Connection;

import java.util.ArrayList;
import java.util.List;

public class ConnectionManager
{
    /** What a connection is made from. */
    public static class ConnectionParameters
    {
        /** The Python configuration script (see ConfigurationScriptManager). */
        public String configScript;
        /** The name of the configuration class in the script. */
        public String configName;
        /** Arguments handed to the configuration class. */
        public List<String> configArgs = new ArrayList<String>();
        /** A file of option values (see OptionsStore), or null. */
        public String optionsFile;
        /** The address of the debug hardware. */
        public String address;
    }

    public static IConnection openConnection(ConnectionParameters parameters)
    {
        return new Connection(parameters);
    }

    public static Options getConfigurationOptions(String script, String configName) throws DTSLException
    {
        return ConfigurationScriptManager.getConfigurationOptions(script, configName);
    }
}
