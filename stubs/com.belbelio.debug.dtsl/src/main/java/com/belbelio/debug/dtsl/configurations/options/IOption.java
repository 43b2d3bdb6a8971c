/* Stand-in for the maker's DTSL device-access layer (not served): an option of a DTSL configuration, in a tree of options. */
package com.belbelio.debug.dtsl.configurations.options;

import java.util.List;

public interface IOption
{
    enum Type
    {
        BOOLEAN, DISPLAY, ENUM, INTEGER, RADIO, STRING
    }

    /** The names of the option and its parents, joined by '.': the key of its value. */
    String getPath();

    String getDisplayName();

    String getDescription();

    Type getType();

    String getDefaultValue();

    /** Whether the option may change while connected. */
    boolean isDynamic();

    IOption getParentOption();

    List<IOption> getChildOptions();
}
