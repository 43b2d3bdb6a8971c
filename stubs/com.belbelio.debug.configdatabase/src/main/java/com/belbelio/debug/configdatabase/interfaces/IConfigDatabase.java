/* Stand-in for the maker's configuration database (not served): the database of platforms, cores and OS extensions. */
package com.belbelio.debug.configdatabase.interfaces;

import com.belbelio.debug.configdatabase.internal.remote.api.RemoteConfigDatabaseException;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface IConfigDatabase
{
    /** Platform keys, "<vendor display name> - <platform display name>". */
    Iterable<String> getPlatformNames();

    IPlatform getPlatform(String platformName) throws ConfigDatabaseException;

    String getDefaultPlatformName();

    Collection<String> getManufacturers() throws ConfigDatabaseException;

    String getManufactureDisplayName(String manufacturerName);

    Collection<String> getPlatformDisplayNames(String manufacturerName) throws ConfigDatabaseException;

    String getPlatformName(String manufacturerDisplayName, String platformDisplayName) throws ConfigDatabaseException;

    List<ICoreDefinition> getAllKnownCores();

    Set<String> getSoCs() throws ConfigDatabaseException;

    ISoC getSoC(String id) throws RemoteConfigDatabaseException;

    List<IOSExtension> getOSExtensions() throws ConfigDatabaseException;

    IOSExtension getOSExtension(String id) throws ConfigDatabaseException;

    List<File> getFileSystemRoots();

    List<File> getFlashFolders();

    String getParserLog();

    void setToolkitProvider(IToolkitProvider toolkitProvider) throws ConfigDatabaseException;
}
