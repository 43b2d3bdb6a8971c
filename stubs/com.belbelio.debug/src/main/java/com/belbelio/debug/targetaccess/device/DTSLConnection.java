/* Stand-in for the debugger engine's DTSL connection keys (not served). */
package com.belbelio.debug.targetaccess.device;

import com.belbelio.debug.core.interfaces.properties.PropertyKey;

import java.util.List;

public final class DTSLConnection
{
    public static final PropertyKey<String> DTSL_CONFIGURATION = new PropertyKey<>("dtsl.configuration");
    public static final PropertyKey<String> DTSL_CONFIGURATION_SCRIPT = new PropertyKey<>("dtsl.configuration_script");
    public static final PropertyKey<List<String>> DTSL_CONFIGURATION_ARGS = new PropertyKey<>("dtsl.configuration_args");
    public static final PropertyKey<String> DTSL_CONFIGURATION_OPTIONS_FILE = new PropertyKey<>("dtsl.configuration_options_file");

    private DTSLConnection()
    {
    }
}
