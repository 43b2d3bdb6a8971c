/* Stand-in for the maker's UI toolkit (not served): gives the contents of BigTable cells. */
package com.belbelio.eclipse.toolkit.widget.bigtable;

public interface IBigTableCellRenderer
{
    /** The cell's text (null: empty). */
    String getText(IBigTableColumn column, int row);
}
