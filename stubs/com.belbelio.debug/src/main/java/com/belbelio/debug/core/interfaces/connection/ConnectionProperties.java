/* Stand-in for the debugger engine's connection properties (not served): what a connection is made with. */
package com.belbelio.debug.core.interfaces.connection;

import com.belbelio.debug.core.interfaces.properties.PropertyKey;
import com.belbelio.debug.core.interfaces.properties.PropertySet;

public class ConnectionProperties extends PropertySet
{
    public static final PropertyKey<String> NAME = new PropertyKey<>("name");
    public static final PropertyKey<String> ADDRESS = new PropertyKey<>("address");
    public static final PropertyKey<String> CONFIGURATION = new PropertyKey<>("configuration");
    public static final PropertyKey<Object> OPERATING_SYSTEM = new PropertyKey<>("operating_system");
    public static final PropertyKey<Boolean> STOP_ON_CONNECT = new PropertyKey<>("stop_on_connect");
    public static final PropertyKey<Object> RDDI_LIBRARY = new PropertyKey<>("rddi_library");
    public static final PropertyKey<Object> RDDI_SEARCH_PATH = new PropertyKey<>("rddi_search_path");
    public static final PropertyKey<Object> SFR_SEARCH_DIRS = new PropertyKey<>("sfr_search_dirs");
    public static final PropertyKey<String> CDB_PLATFORM_KEY = new PropertyKey<>("cdb_platform_key");
    public static final PropertyKey<String> CDB_PROJECT_TYPE_KEY = new PropertyKey<>("cdb_project_type_key");
    public static final PropertyKey<String> CDB_EXECUTION_ENV_KEY = new PropertyKey<>("cdb_execution_env_key");
    public static final PropertyKey<String> CDB_DEBUG_ACTIVITY_KEY = new PropertyKey<>("cdb_debug_activity_key");
    public static final PropertyKey<Object> CDB_XML_FILE = new PropertyKey<>("cdb_xml_file");
    public static final PropertyKey<Object> CDB_COMPILED_FILE = new PropertyKey<>("cdb_compiled_file");
}
