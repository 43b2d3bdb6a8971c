/* Stand-in for the maker's configuration database (not served): a kind of project on a platform. */
package com.belbelio.debug.configdatabase.interfaces;

public interface IProjectType
{
    enum ProjectTypeID
    {
        BARE_METAL, GDB_SERVER
    }

    enum OSAbstractionID
    {
        LINUX, LINUX_KERNEL
    }
}
