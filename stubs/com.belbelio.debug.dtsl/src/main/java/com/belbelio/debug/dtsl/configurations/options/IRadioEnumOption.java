/* Stand-in for the maker's DTSL device-access layer (not served): a choice shown as radio buttons, each of which may carry an option of its own. */
package com.belbelio.debug.dtsl.configurations.options;

public interface IRadioEnumOption extends IEnumOption
{
    interface IValueWithOption extends IEnumOption.IValue
    {
        /** The option that belongs to this choice, or null. */
        IOption getOption();
    }
}
