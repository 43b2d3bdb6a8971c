/* Stand-in for the maker's DTSL device-access layer (not served): an option that is on or off. */
package com.belbelio.debug.dtsl.configurations.options;

public interface IBooleanOption extends IOption
{
    boolean valueOf(String value);
}
