/* Stand-in for the maker's DTSL device-access layer (not served): tells an observer that an option's value changed. */
package com.belbelio.debug.dtsl.configurations.options;

public interface IOptionChangeEvent
{
}
