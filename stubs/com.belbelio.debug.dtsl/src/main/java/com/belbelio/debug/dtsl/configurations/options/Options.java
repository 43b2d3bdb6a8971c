/* Stand-in for the maker's DTSL device-access layer (not served): the option tree of a configuration. */
package com.belbelio.debug.dtsl.configurations.options;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Options
{
    private final List<IOption> mOptions;

    public Options(List<? extends IOption> options)
    {
        mOptions = new ArrayList<IOption>(options);
    }

    public List<IOption> getOptions()
    {
        return mOptions;
    }

    /** Every option below the top ones, radio choices' options included, parents first. */
    private static void collect(List<IOption> options, List<IOption> into)
    {
        for (IOption o : options)
        {
            into.add(o);
            collect(o.getChildOptions(), into);
            if (o instanceof RadioEnumOption)
            {
                for (IRadioEnumOption.IValueWithOption v : ((RadioEnumOption) o).subValues())
                {
                    if (v.getOption() != null)
                        collect(List.of(v.getOption()), into);
                }
            }
        }
    }

    private List<IOption> all()
    {
        List<IOption> all = new ArrayList<IOption>();
        collect(mOptions, all);
        return all;
    }

    /** The option of that path, or null. */
    public IOption getOption(String path)
    {
        for (IOption o : all())
        {
            if (o.getPath().equals(path))
                return o;
        }
        return null;
    }

    /** Path to default value of every option that has a value (DISPLAY options have none). */
    public Map<String, String> getDefaultValues()
    {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (IOption o : all())
        {
            if (o.getType() != IOption.Type.DISPLAY)
                values.put(o.getPath(), o.getDefaultValue());
        }
        return values;
    }
}
