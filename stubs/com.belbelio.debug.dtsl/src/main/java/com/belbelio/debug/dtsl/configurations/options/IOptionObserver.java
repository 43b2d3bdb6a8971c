/* Stand-in for the maker's DTSL device-access layer (not served): is told when options of a configuration change. */
package com.belbelio.debug.dtsl.configurations.options;

import java.util.List;

public interface IOptionObserver
{
    void notify(IOptionChangeEvent event);

    void notify(List<IOptionChangeEvent> events);
}
