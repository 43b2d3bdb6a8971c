/* Stand-in for the maker's configuration database (not served): tells which toolkits are installed. */
package com.belbelio.debug.configdatabase.interfaces;

import java.util.Set;

public interface IToolkitProvider
{
    Set<String> getToolkitIDs();
}
