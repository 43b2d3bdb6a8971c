/* Stand-in for the maker's configuration database (not served): a debug activity and the scripts it runs. */
package com.belbelio.debug.configdatabase.interfaces;

public interface IActivity
{
    enum TypeID
    {
        DOWNLOAD_DEBUG, DOWNLOAD_DEBUG_ANDROID, DEBUG_EXISTING_ANDROID, DOWNLOAD_AND_DEBUG, DEBUG_RESIDENT_APP,
        DEBUG_RESIDENT_ANDROID, CONNECT_TO_GDB_SERVER, ICE_DEBUG, ICE_DEBUG_WITH_ETB_TRACE, ICE_DEBUG_WITH_TRACE
    }

    String getName();

    String getDescription();

    TypeID getID();

    String getCoreID();

    ICoreDefinition getCoreDefinition();

    Iterable<IParameter<?>> getParameters();

    IRDDIInfo getRDDIInfo();

    IScript getSetupScript();

    IScript getTeardownScript();

    IScript getLaunchScript();

    IScript getBrowseScript();

    IScript getBrowseDetailsScript();

    IScript getAndroidSetupScript();

    IScript getAndroidConnectScript();

    IScript getAndroidPullFileScript();

    IScript getAndroidPackageQueryScript();
}
