/* Stand-in for the maker's distribution bundle (not served): facts about the installed distribution. */
package com.belbelio.ds;

import java.io.File;

public interface IDistribution
{
    IDistVersion getVersion();

    ConfigDbDetails[] getConfigurationDatabaseLocations();

    File getUserConfigDir();
}
