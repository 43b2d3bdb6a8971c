/* Stand-in for the maker's DTSL device-access layer (not served): a connection made from ConnectionParameters. Connecting runs the configuration
 * script; the option values are the options' defaults overlaid by the options file. */
package com.belbelio.debug.dtsl.impl;

import com.belbelio.debug.dtsl.ConnectionManager.ConnectionParameters;
import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.IConnection;
import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debug.dtsl.configurations.IConfiguration;
import com.belbelio.debug.dtsl.configurations.options.Options;
import com.belbelio.debug.dtsl.configurations.options.OptionsStore;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.python.core.PyList;
import org.python.core.PyObject;

public class Connection implements IConnection
{
    private final ConnectionParameters mParameters;
    private Configuration mConfiguration;

    public Connection(ConnectionParameters parameters)
    {
        mParameters = parameters;
    }

    @Override
    public synchronized void connect() throws DTSLException
    {
        if (mConfiguration != null)
            return;
        String script = mParameters.configScript;
        Options options = ConfigurationScriptManager.getConfigurationOptions(script, mParameters.configName);
        Map<String, String> values = options.getDefaultValues();
        if (mParameters.optionsFile != null && new File(mParameters.optionsFile).isFile())
        {
            try
            {
                values.putAll(new OptionsStore(new File(mParameters.optionsFile)).getOptionValues());
            }
            catch (IOException e)
            {
                throw new DTSLException(mParameters.optionsFile + ": " + e.getMessage(), e);
            }
        }
        PyObject configClass = ConfigurationScriptManager.loadClass(script, mParameters.configName);
        try
        {
            PyObject args = new PyList(mParameters.configArgs == null ? Collections.emptyList() : mParameters.configArgs);
            mConfiguration = new Configuration(script, mParameters.configName, options, configClass.__call__(args), values);
        }
        catch (RuntimeException e)
        {
            throw new DTSLException(script + ": " + mParameters.configName + ": " + e, e);
        }
    }

    @Override
    public synchronized void disconnect()
    {
        if (mConfiguration != null)
            mConfiguration.disconnect();
        mConfiguration = null;
    }

    @Override
    public synchronized IConfiguration getConfiguration()
    {
        return mConfiguration;
    }

    @Override
    public synchronized Map<String, ITraceCapture> getTraceCaptureInterfaces()
    {
        return mConfiguration == null ? Collections.emptyMap() : mConfiguration.getTraceCaptureInterfaces();
    }
}
