/* Stand-in for the debugger engine's root connection (not served): the configuration database objects a connection is made from. */
package com.belbelio.debug.targetaccess.device;

import com.belbelio.debug.core.interfaces.properties.PropertyKey;

public interface IRootConnection
{
    PropertyKey<Object> CDB_DEBUG_DATABASE_OBJECT = new PropertyKey<>("cdb_debug_database_object");
    PropertyKey<Object> CDB_DEBUG_PLATFORM_OBJECT = new PropertyKey<>("cdb_debug_platform_object");
    PropertyKey<Object> CDB_DEBUG_ACTIVITY_OBJECT = new PropertyKey<>("cdb_debug_activity_object");
}
