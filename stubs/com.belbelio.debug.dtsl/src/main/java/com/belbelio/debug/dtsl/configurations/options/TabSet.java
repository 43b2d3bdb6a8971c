/* Stand-in for the maker's DTSL device-access layer (not served): options shown as tabbed pages; its children are the pages. */
package com.belbelio.debug.dtsl.configurations.options;

import java.util.List;

public class TabSet extends Option
{
    public TabSet(String name, String displayName, String description, List<Option> pages)
    {
        super(Type.DISPLAY, name, displayName, description, null, false, pages);
    }
}
