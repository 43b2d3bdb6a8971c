/* Stand-in for the maker's configuration database (not served): a board or model, with its project types. */
package com.belbelio.debug.configdatabase.interfaces;

import java.io.File;
import java.net.URL;
import java.util.Set;

public interface IPlatform
{
    enum TypeID
    {
        HARDWARE, RTSM, ANDROID
    }

    enum ConnectionType
    {
        DTSL, GDB_SERVER
    }

    String getName();

    /** "<vendor display name> - <platform display name>", the key of the platform in the database. */
    String getFullyQualifiedName();

    String getInternalName();

    void setPreferredName(String displayName);

    TypeID getPlatformType();

    String getTaxonomyId();

    String getDescription(String lang) throws ConfigDatabaseException;

    URL getImage();

    String getFlashConfig();

    Set<String> getToolkits();

    void addToolkitProvider(IToolkitProvider toolkitProvider);

    Iterable<ConnectionType> getConnectionTypes();

    File resolveFile(String relPath);

    Iterable<String> getProjectTypes() throws ConfigDatabaseException;

    Iterable<String> getProjectTypes(IProjectType.ProjectTypeID id) throws ConfigDatabaseException;

    /** Chooses the project type that the getProjectType... and execution environment methods answer for. */
    void setProjectType(String projectTypeName) throws ConfigDatabaseException;

    IProjectType.ProjectTypeID getProjectTypeID() throws ConfigDatabaseException;

    String getProjectTypeName() throws ConfigDatabaseException;

    String getProjectTypeDescription() throws ConfigDatabaseException;

    IProjectType.OSAbstractionID getProjectTypeOSAbstractionID() throws ConfigDatabaseException;

    Iterable<String> getExecutionEnvironments() throws ConfigDatabaseException;

    IExecutionEnvironment getExecutionEnvironment(String envName) throws ConfigDatabaseException;
}
