/* Stand-in for the maker's DTSL device-access layer (not served): a choice shown as radio buttons, each of which may carry an option of its own. */
package com.belbelio.debug.dtsl.configurations.options;

import com.belbelio.debug.dtsl.DTSLException;

import java.util.ArrayList;
import java.util.List;

public class RadioEnumOption extends EnumOption implements IRadioEnumOption
{
    private final List<IRadioEnumOption.IValueWithOption> mSubValues;

    public RadioEnumOption(String name, String displayName, String description, String defaultValue, boolean dynamic,
            List<IRadioEnumOption.IValueWithOption> values)
    {
        super(Type.RADIO, name, displayName, description, defaultValue, dynamic, values);
        mSubValues = new ArrayList<IRadioEnumOption.IValueWithOption>(values);
        for (IRadioEnumOption.IValueWithOption v : values)
        {
            if (v.getOption() instanceof Option)
                ((Option) v.getOption()).setParent(this);
        }
    }

    /** A choice: its stored value, display name and option (or null). */
    public static IRadioEnumOption.IValueWithOption value(final String name, final String displayName, final IOption option)
    {
        return new IRadioEnumOption.IValueWithOption()
        {
            @Override
            public String getName()
            {
                return name;
            }

            @Override
            public String getDisplayName()
            {
                return displayName;
            }

            @Override
            public IOption getOption()
            {
                return option;
            }
        };
    }

    public List<IRadioEnumOption.IValueWithOption> getSubValues() throws DTSLException
    {
        return mSubValues;
    }

    List<IRadioEnumOption.IValueWithOption> subValues()
    {
        return mSubValues;
    }
}
