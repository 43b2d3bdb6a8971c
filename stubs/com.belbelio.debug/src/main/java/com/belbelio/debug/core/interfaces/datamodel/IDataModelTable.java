/* Stand-in for the debugger engine's OS data model table (not served). */
package com.belbelio.debug.core.interfaces.datamodel;

import java.util.List;

public interface IDataModelTable
{
    String getID();

    String getTitle();

    String getDescription();

    List<IDataModelField> getFields();
}
