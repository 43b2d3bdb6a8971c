/* Stand-in for the maker's UI toolkit (not served): a renderer whose cells the table draws as their text. */
package com.belbelio.eclipse.toolkit.widget.bigtable;

public interface IBigTableTextCellRenderer extends IBigTableCellRenderer
{
}
