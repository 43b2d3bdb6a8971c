/*
 * Loads this class's localized message strings once, at class initialization, from properties
 * resources named after the class on the classpath. Default, language and full-locale files are
 * layered so that a more specific file overrides a less specific one. Each message is then fixed
 * in a static final constant, and a key found in no file gets a warning text that names the key
 * and this class.
 */
package com.belbelio.debugger.control.target;

class RTSMGDBServerProcess_LS 
{
    /**
     * Assigned only in the static block below, from the layered properties, so their values do not
     * change after the class loads.
     */
    static final String GDB_LAUNCHER_FAILURE;
    static final String GDB_LAUNCH_CANCELLED;
    static final String GDB_SERVER_APP_LAUNCH_ERROR;
    static final String GDB_SESSION_PREPARE;
    static final String GDB_SESSION_START;
    static final String LOG_GDB_ENABLER;

    static
    {
        String strLocale = java.util.Locale.getDefault().toString();
        java.util.ArrayList<String> bundleNames = new java.util.ArrayList<String>(4);
        /*
         * Build the list of candidate bundle suffixes by stripping the locale
         * one "_" segment at a time, least specific first.
         */
        while (true)
        {
            bundleNames.add(0, "_" + strLocale + ".properties");
            int pos = strLocale.lastIndexOf('_');
            if (pos != -1)
                strLocale = strLocale.substring(0, pos);
            else
                break;
        }
        bundleNames.add(0, ".properties");
        String fullNameRoot = RTSMGDBServerProcess_LS.class.getName().replace('.', '/');
        java.util.Properties props = null;
        /*
         * Load properties following precedence (greatest to least): country, language, default
         */
        ClassLoader loader = RTSMGDBServerProcess_LS.class.getClassLoader();
        // Each resource that is found becomes a new Properties whose defaults are the chain built
        // so far, so keys in a later, more specific file shadow the same keys from earlier files.
        // A resource that is absent is skipped without error.
        for (String strSeg : bundleNames)
        {
            String csResourceName = fullNameRoot + strSeg;
            java.io.InputStream res = null;
            try
            {
                // A null class loader means the class came from the bootstrap loader, so the
                // lookup falls back to the system class loader.
                res = (loader != null ? loader.getResourceAsStream(csResourceName)
                : ClassLoader.getSystemResourceAsStream(csResourceName));
                if (res != null)
                {
                    props = new java.util.Properties(props);
                    props.load(res);
                }
            }
            catch (java.io.IOException ex)
            {
                // A read failure is reported and the loop goes on; the layer created just before
                // the failed load stays in the chain with whatever it read.
                System.err.println("Error: Unable to load resource bundle: " + csResourceName);
            }
            finally
            {
                try
                {
                    if (res != null)
                        res.close();
                }
                catch (java.io.IOException ex)
                {
                    /* ignore */
                }
            }
        }
        // No resource was found at all, so every lookup below falls back to its warning text.
        if (props == null)
            props = new java.util.Properties();

        GDB_LAUNCHER_FAILURE = getLocalizedMessage("GDB_LAUNCHER_FAILURE", props);
        GDB_LAUNCH_CANCELLED = getLocalizedMessage("GDB_LAUNCH_CANCELLED", props);
        GDB_SERVER_APP_LAUNCH_ERROR = getLocalizedMessage("GDB_SERVER_APP_LAUNCH_ERROR", props);
        GDB_SESSION_PREPARE = getLocalizedMessage("GDB_SESSION_PREPARE", props);
        GDB_SESSION_START = getLocalizedMessage("GDB_SESSION_START", props);
        LOG_GDB_ENABLER = getLocalizedMessage("LOG_GDB_ENABLER", props);
    }

    private static final String getLocalizedMessage(String key, java.util.Properties props)
    {
            // getProperty also searches the defaults chain, so the most specific file that defines
            // the key supplies the value.
            return props.getProperty(key, "Warning: Missing message for " + key + " in: " + RTSMGDBServerProcess_LS.class.getName());
    }

}
