/* Stand-in for the maker's DTSL device-access layer (not served): an option that is on or off, stored as "true" or "false". */
package com.belbelio.debug.dtsl.configurations.options;

import java.util.List;

public class BooleanOption extends Option implements IBooleanOption
{
    public BooleanOption(String name, String displayName, String description, boolean defaultValue, boolean dynamic,
            List<Option> children)
    {
        super(Type.BOOLEAN, name, displayName, description, Boolean.toString(defaultValue), dynamic, children);
    }

    @Override
    public boolean valueOf(String value)
    {
        return Boolean.parseBoolean(value);
    }
}
