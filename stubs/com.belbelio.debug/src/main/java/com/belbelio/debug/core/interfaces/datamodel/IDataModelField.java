/* Stand-in for the debugger engine's OS data model column (not served). */
package com.belbelio.debug.core.interfaces.datamodel;

public interface IDataModelField
{
    String getID();

    String getTitle();

    String getDescription();

    DataType getDataType();

    Format getFormat();

    /** @return the table whose primary key this column refers to, or null */
    String getLinkedTableID();

    boolean isPrimaryID();

    boolean isVisibleByDefault();
}
