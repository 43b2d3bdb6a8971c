/* Stand-in for the debugger engine's OS data model (not served): a named set of tables. */
package com.belbelio.debug.core.interfaces.datamodel;

import java.util.List;

public interface IDataModel
{
    String getID();

    List<? extends IDataModelTable> getTables();

    IDataModelTable getTable(String id);
}
