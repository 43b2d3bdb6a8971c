/* Stand-in for the maker's DTSL device-access layer (not served): a configuration made by a configuration class of a script (see
 * ConfigurationScriptManager): its option values, and the trace captures it gives for them. */
package com.belbelio.debug.dtsl.impl;

import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debug.dtsl.ITraceSource;
import com.belbelio.debug.dtsl.ITraceSyncEvent;
import com.belbelio.debug.dtsl.ITraceSyncObserver;
import com.belbelio.debug.dtsl.configurations.IConfiguration;
import com.belbelio.debug.dtsl.configurations.ITimestampInfo;
import com.belbelio.debug.dtsl.configurations.options.IOptionChangeEvent;
import com.belbelio.debug.dtsl.configurations.options.IOptionObserver;
import com.belbelio.debug.dtsl.configurations.options.Options;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.python.core.PyDictionary;
import org.python.core.PyObject;
import org.python.core.PyString;

public class Configuration implements IConfiguration
{
    private final String mName;
    private final String mScript;
    private final Options mOptions;
    private final PyObject mInstance;
    private final Map<String, String> mValues;
    private final Map<String, FileTraceCapture> mCaptures = new LinkedHashMap<String, FileTraceCapture>();
    private final List<IOptionObserver> mOptionObservers = new CopyOnWriteArrayList<IOptionObserver>();
    private final List<ITraceSyncObserver> mSyncObservers = new CopyOnWriteArrayList<ITraceSyncObserver>();

    Configuration(String script, String name, Options options, PyObject instance, Map<String, String> values)
    {
        mScript = script;
        mName = name;
        mOptions = options;
        mInstance = instance;
        mValues = values;
        update();
    }

    /** Hands the values to the script, and takes the captures it gives for them. */
    private synchronized void update()
    {
        PyDictionary values = new PyDictionary();
        for (Map.Entry<String, String> e : mValues.entrySet())
            values.__setitem__(new PyString(e.getKey()), new PyString(e.getValue() == null ? "" : e.getValue()));
        mInstance.invoke("setOptions", values);
        for (PyObject capture : mInstance.invoke("getTraceCaptures").asIterable())
        {
            List<TraceSource> sources = new ArrayList<TraceSource>();
            for (PyObject source : ConfigurationScriptManager.item(capture, "sources").asIterable())
                sources.add(TraceSource.create(ConfigurationScriptManager.settings(source)));
            String name = ConfigurationScriptManager.text(capture, "name", null);
            FileTraceCapture existing = mCaptures.get(name);
            if (existing != null)
                existing.setSources(sources);
            else
                mCaptures.put(name, new FileTraceCapture(name,
                        Long.decode(ConfigurationScriptManager.text(capture, "max_size", "16777216")),
                        Boolean.parseBoolean(ConfigurationScriptManager.text(capture, "auto_start", "False")), sources));
        }
    }

    void disconnect()
    {
        for (FileTraceCapture capture : mCaptures.values())
            capture.stop();
    }

    @Override
    public String getName()
    {
        return mName;
    }

    /** The script's file name: with getName, it names the file OptionsAccess keeps the values in. */
    @Override
    public String getConfigurationKey()
    {
        return new File(mScript).getName() + "_";
    }

    @Override
    public String getConnectionInfo()
    {
        return mInstance.__findattr__("getConnectionInfo") == null ? null : mInstance.invoke("getConnectionInfo").toString();
    }

    @Override
    public ITimestampInfo getTimestampInfo()
    {
        return () -> mInstance.__findattr__("getClockFrequency") == null ? null
                : (Integer) mInstance.invoke("getClockFrequency").__tojava__(Integer.class);
    }

    @Override
    public Options getOptions()
    {
        return mOptions;
    }

    @Override
    public synchronized Map<String, String> getOptionValues()
    {
        return new LinkedHashMap<String, String>(mValues);
    }

    @Override
    public void setOptionValue(String path, String value)
    {
        setOptionValues(Map.of(path, value));
    }

    @Override
    public void setOptionValues(Map<String, String> values)
    {
        List<IOptionChangeEvent> events = new ArrayList<IOptionChangeEvent>();
        synchronized (this)
        {
            for (Map.Entry<String, String> e : values.entrySet())
            {
                if (!String.valueOf(e.getValue()).equals(String.valueOf(mValues.put(e.getKey(), e.getValue()))))
                    events.add(new IOptionChangeEvent() { });
            }
            update();
        }
        for (IOptionObserver o : mOptionObservers)
        {
            if (events.size() == 1)
                o.notify(events.get(0));
            else if (!events.isEmpty())
                o.notify(events);
        }
    }

    @Override
    public void registerOptionsObserver(IOptionObserver observer)
    {
        mOptionObservers.add(observer);
    }

    @Override
    public void unregisterOptionsObserver(IOptionObserver observer)
    {
        mOptionObservers.remove(observer);
    }

    @Override
    public synchronized Map<String, ITraceCapture> getTraceCaptureInterfaces()
    {
        return new LinkedHashMap<String, ITraceCapture>(mCaptures);
    }

    @Override
    public synchronized ITraceCapture getTraceCaptureForSource(ITraceSource source)
    {
        for (FileTraceCapture capture : mCaptures.values())
        {
            if (capture.getTraceSources().contains(source))
                return capture;
        }
        return null;
    }

    @Override
    public synchronized ITraceSource getTraceSourceForDevice(String deviceName)
    {
        for (FileTraceCapture capture : mCaptures.values())
        {
            ITraceSource source = capture.getDeviceTraceSource(deviceName);
            if (source != null)
                return source;
        }
        return null;
    }

    @Override
    public synchronized Collection<ITraceSource> getAllTraceSources()
    {
        List<ITraceSource> sources = new ArrayList<ITraceSource>();
        for (FileTraceCapture capture : mCaptures.values())
            sources.addAll(capture.getTraceSources());
        return sources;
    }

    @Override
    public void registerTraceSyncObserver(ITraceSyncObserver observer)
    {
        mSyncObservers.add(observer);
    }

    @Override
    public void unregisterTraceSyncObserver(ITraceSyncObserver observer)
    {
        mSyncObservers.remove(observer);
    }

    @Override
    public void reportTraceSyncEvent(ITraceSyncEvent event)
    {
        for (ITraceSyncObserver o : mSyncObservers)
            o.notify(event);
    }
}
