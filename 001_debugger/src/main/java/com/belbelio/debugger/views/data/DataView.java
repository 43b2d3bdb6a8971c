/*
 * Eclipse view that shows the data model in pages and forwards table and record requests to the
 * current page, but only when that page is a DataPage. The part name follows the active page: on
 * activation it takes the DataPage's current title. Any null name, including the one set when the
 * page is not a DataPage, becomes the default title. showDataView obtains an instance through
 * DebuggerUtils.findAvailableView, passing the table id wrapped in a TableFilter.
 */
package com.belbelio.debugger.views.data;

import com.belbelio.debug.core.interfaces.datamodel.IDataModelField;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelRecord;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelTable;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.util.DebuggerUtils;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import java.util.Collection;
import java.util.List;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPage;

/**
 * The data model view
 */
public class DataView extends DebuggerPagedView {

    /**
     * View id
     */
    public static final String ID = "debugger.view.DataView"; // $NON-NLS-1$

    @Override
    protected String getViewId() {
        return ID;
    }

    @Override
    protected String getViewName() {
        return DataView_LS.NAME;
    }

    /**
     * Constructor
     */
    public DataView() {
        // The superclass receives the default message shown without content, DataPage as the page
        // class, and a further identifier string.
        super(DataView_LS.DEFAULT_MSG, DataPage.class, "com.belbelio.debugger.ux.dataView");
    }

    @Override
    public void partActivated(IWorkbenchPart part) {
        super.partActivated(part);

        IPage page = getCurrentPage();
        if (page instanceof DataPage) {
            DataPage dataPage = (DataPage) page;
            // A null title from the DataPage still ends as the default title, because setPartName
            // maps null to DataView_LS.DEFAULT_TITLE.
            setPartName(dataPage.getCurrentTitle());

        } else {
            setPartName(null);
        }
    }

    /**
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.part.WorkbenchPart#setPartName(java.lang.String)
     */
    @Override
    public void setPartName(String partName) {

        // Null is replaced here, so callers can pass a possibly missing page title directly.
        if (partName == null) {
            super.setPartName(DataView_LS.DEFAULT_TITLE);
        } else {
            super.setPartName(partName);
        }
    }

    /**
     * Show this view with the table matching title.
     *
     * @param tableId
     *            table id run-time identifier
     * @param context
     * @return the matching table view
     */
    public static DataView showDataView(String tableId, UXContext context) {
        // The result is cast without a check, so whatever is registered under DataView.ID must be
        // a DataView.
        return (DataView) DebuggerUtils.findAvailableView(DataView.ID, true, 1,
                context, new TableFilter(tableId));
    }

    public IDataModelTable getCurrentTable() {
       // Returns null when there is no current page or it is not a DataPage, since instanceof is
       // false for null.
       IPage page = getCurrentPage();
       if (page instanceof DataPage){
          return ((DataPage) page).getCurrentTable();
       }
       return null;
    }

    /**
     * @param records
     * @param scroll
     * @param select
     */
    public void highlightRecords(Collection<IDataModelRecord> records, boolean scroll, boolean select) {
        // Like the other forwarding methods, this does nothing unless the current page is a
        // DataPage.
        IPage page = getCurrentPage();
        if (page instanceof DataPage) {
            ((DataPage) page).highlightRecords(records, scroll, select);
        }
    }

    /**
     * @param selectedTable
     * @param linkedField
     * @param selectedRows
     * @param showRelationships
     * @param showDirectLinks
     * @param scroll
     */
    public void showLinkedRecords(IDataModelTable selectedTable, IDataModelField linkedField, List<Row> selectedRows, boolean showRelationships, boolean showDirectLinks,
            boolean scroll) {
        IPage page = getCurrentPage();
        if (page instanceof DataPage) {
            ((DataPage) page).showLinkedRecords(selectedTable, linkedField, selectedRows, showRelationships, showDirectLinks, scroll);
        }
    }

    /**
     * @param table
     */
    public void setTable(IDataModelTable table) {
        IPage page = getCurrentPage();
        if (page instanceof DataPage) {
            ((DataPage) page).setTable(table);
        }
    }

    @Override
    protected String[] getPerViewAttributeKeys() {
        // A new array is built on every call, so a caller that changes it does not affect later
        // calls.
        return new String[]{"DataView.Table", "DataView.Linked", "DataView.Formats", "DataView.ColumnWidthsMap", "DataView.OutlineConfiguration"};
    }
}
