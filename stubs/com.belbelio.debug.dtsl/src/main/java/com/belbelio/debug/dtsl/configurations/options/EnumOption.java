/* Stand-in for the maker's DTSL device-access layer (not served): an option whose value is one of a list. */
package com.belbelio.debug.dtsl.configurations.options;

import java.util.ArrayList;
import java.util.List;

public class EnumOption extends Option implements IEnumOption
{
    private final List<IEnumOption.IValue> mValues;

    protected EnumOption(Type type, String name, String displayName, String description, String defaultValue,
            boolean dynamic, List<? extends IEnumOption.IValue> values)
    {
        super(type, name, displayName, description, defaultValue, dynamic, List.of());
        mValues = new ArrayList<IEnumOption.IValue>(values);
    }

    /** @param values pairs of stored value and display name */
    public EnumOption(String name, String displayName, String description, String defaultValue, boolean dynamic,
            List<String[]> values)
    {
        this(Type.ENUM, name, displayName, description, defaultValue, dynamic, toValues(values));
    }

    private static List<IEnumOption.IValue> toValues(List<String[]> values)
    {
        List<IEnumOption.IValue> result = new ArrayList<IEnumOption.IValue>();
        for (final String[] v : values)
        {
            result.add(new IEnumOption.IValue()
            {
                @Override
                public String getName()
                {
                    return v[0];
                }

                @Override
                public String getDisplayName()
                {
                    return v[1];
                }
            });
        }
        return result;
    }

    public List<IEnumOption.IValue> getValues()
    {
        return mValues;
    }
}
