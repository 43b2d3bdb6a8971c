/* Stand-in for the maker's DTSL device-access layer (not served): a file of option values: a Java properties file keyed by option path. */
package com.belbelio.debug.dtsl.configurations.options;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class OptionsStore
{
    private final Map<String, String> mValues = new TreeMap<String, String>();

    public OptionsStore()
    {
    }

    public OptionsStore(File file) throws FileNotFoundException, IOException
    {
        load(file);
    }

    /** Replaces the values held by those of the file. */
    public void load(File file) throws FileNotFoundException, IOException
    {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file))
        {
            p.load(in);
        }
        mValues.clear();
        for (String key : p.stringPropertyNames())
            mValues.put(key, p.getProperty(key));
    }

    public void store(File file) throws IOException
    {
        Properties p = new Properties();
        for (Map.Entry<String, String> e : mValues.entrySet())
        {
            if (e.getValue() != null)
                p.setProperty(e.getKey(), e.getValue());
        }
        try (OutputStream out = new FileOutputStream(file))
        {
            p.store(out, "DTSL options");
        }
    }

    /** A copy of the values held. */
    public Map<String, String> getOptionValues()
    {
        return new TreeMap<String, String>(mValues);
    }

    public void setOptionValues(Map<String, String> values)
    {
        mValues.putAll(values);
    }

    public void setOptionValue(String path, String value)
    {
        mValues.put(path, value);
    }
}
