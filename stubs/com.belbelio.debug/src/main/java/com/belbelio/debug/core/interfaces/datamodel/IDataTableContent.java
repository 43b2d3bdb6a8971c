/* Stand-in for the debugger engine's OS data model table content (not served). */
package com.belbelio.debug.core.interfaces.datamodel;

import java.util.List;

public interface IDataTableContent
{
    boolean hasError();

    String getError();

    List<IDataModelRecord> getRecords();
}
