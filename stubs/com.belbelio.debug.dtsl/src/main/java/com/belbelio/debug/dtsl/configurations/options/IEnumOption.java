/* Stand-in for the maker's DTSL device-access layer (not served): an option whose value is one of a list. */
package com.belbelio.debug.dtsl.configurations.options;

public interface IEnumOption extends IOption
{
    interface IValue
    {
        /** The stored value. */
        String getName();

        String getDisplayName();
    }
}
