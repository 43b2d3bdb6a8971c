/* Stand-in for the debugger engine's OS data model service (not served). */
package com.belbelio.debug.service.datamodel;

import com.belbelio.debug.core.interfaces.datamodel.IDataModel;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelTable;
import com.belbelio.debug.core.interfaces.datamodel.IDataTableContent;
import com.belbelio.debug.core.interfaces.engine.DebugException;

import java.util.List;

public interface IDataModelService
{
    List<IDataModel> getDataModels() throws DebugException;

    IDataTableContent getRecords(IDataModelTable table) throws DebugException;
}
