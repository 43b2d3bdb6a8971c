/* Stand-in for the maker's UI toolkit (not served): a column of a BigTable. */
package com.belbelio.eclipse.toolkit.widget.bigtable;

public interface IBigTableColumn
{
    int getId();

    String getName();

    String getToolTip();

    /** Width in pixels to start with. */
    int getDefaultSize();

    int getMinimumWidth();

    /** Whether the column widens to fit the text it shows. */
    boolean isAutoSizeColumn();
}
