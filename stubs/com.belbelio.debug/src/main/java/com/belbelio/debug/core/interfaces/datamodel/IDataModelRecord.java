/* Stand-in for the debugger engine's OS data model row (not served). */
package com.belbelio.debug.core.interfaces.datamodel;

public interface IDataModelRecord
{
    IDataModelCellData getCellData(IDataModelField field);
}
