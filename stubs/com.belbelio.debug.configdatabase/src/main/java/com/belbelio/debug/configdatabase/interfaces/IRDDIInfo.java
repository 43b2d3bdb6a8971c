/* Stand-in for the maker's configuration database (not served): where the debug hardware access library of an activity is. */
package com.belbelio.debug.configdatabase.interfaces;

public interface IRDDIInfo
{
    String getLibraryName();

    String getLibrarySearchPath();
}
