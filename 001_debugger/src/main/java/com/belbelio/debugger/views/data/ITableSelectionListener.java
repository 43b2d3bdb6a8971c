package com.belbelio.debugger.views.data;

import com.belbelio.debug.core.interfaces.datamodel.IDataModelTable;

/**
 * Interface for changes in table selection
 */
public interface ITableSelectionListener {
    /**
     * @param table
     */
    void tableSelected(IDataModelTable table);
}
