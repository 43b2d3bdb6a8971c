/*
 * Holds the function rows that passed a filter together with how many rows it excluded.
 */
package com.belbelio.debugger.views.symbols.functions;

import java.util.Collection;

public class FilteredFunctions {
    private Collection<FunctionRow> mRows;
    private int mExcludedByFilter = 0; 
    
    public FilteredFunctions(Collection<FunctionRow> rows, int excluded) {
        mRows = rows;
        mExcludedByFilter = excluded;
    }

    public Collection<FunctionRow> getRows() {
        return mRows;
    }
    
    public int getIncludedRowCount() {
        if (mRows != null) {
            return mRows.size();
        }
        return 0;
    }
    
    public int getExcludedByFilter() {
        return mExcludedByFilter;
    }
    
    public int getTotalRows() {
        if (mRows != null) {
            // Example: 40 included rows and 10 excluded give 50; a null row collection counts as
            // zero.
            return mRows.size() + mExcludedByFilter;
        }
        return mExcludedByFilter;
    }
}
