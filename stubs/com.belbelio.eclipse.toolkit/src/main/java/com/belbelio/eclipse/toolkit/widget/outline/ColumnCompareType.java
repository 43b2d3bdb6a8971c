/* Stand-in for the maker's UI toolkit (not served): how a column's values sort. */
package com.belbelio.eclipse.toolkit.widget.outline;

public enum ColumnCompareType
{
    /** By text, runs of digits by number value, ignoring case. */
    TEXT,
    /** By Row.getDataAsLong. */
    INTEGER
}
