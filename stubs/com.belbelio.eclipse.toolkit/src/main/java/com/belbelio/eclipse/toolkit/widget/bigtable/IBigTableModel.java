/* Stand-in for the maker's UI toolkit (not served): the rows and columns a BigTable shows. */
package com.belbelio.eclipse.toolkit.widget.bigtable;

import java.util.List;

public interface IBigTableModel
{
    List<IBigTableColumn> getColumns();

    IBigTableCellRenderer getRenderer(IBigTableColumn column, int row);

    int getRows();
}
