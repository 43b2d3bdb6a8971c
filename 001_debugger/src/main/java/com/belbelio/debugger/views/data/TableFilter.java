/*
 * Selects the data views that currently show a given table, leaving the remaining checks to
 * UnfrozenFilter.
 */
package com.belbelio.debugger.views.data;

import com.belbelio.debug.core.interfaces.datamodel.IDataModelTable;
import com.belbelio.debugger.util.UnfrozenFilter;

import org.eclipse.ui.IViewPart;

public class TableFilter extends UnfrozenFilter
{
    private String mTableId;

    public TableFilter(final String tableId_)
    {
        mTableId = tableId_;
    }

    /**
     * A part matches only if it is a DataView whose current table has the stored ID and the
     * inherited check also passes; a view with no current table never matches.
     */
    @Override
    public boolean matches(final IViewPart part_)
    {
        if (part_ instanceof DataView)
        {
            IDataModelTable table = ((DataView) part_).getCurrentTable();
            if (table != null)
            {
                if (mTableId.equals(table.getID()))
                {
                    return super.matches(part_);
                }
            }
        }
        return false;
    }

}
