/*
 * Shows a selection dialog over the elements of a SearchItemList and swaps the standard filter for
 * a case-insensitive substring match on each element's text. The list given to the constructor is
 * both the dialog's element source and the text source that the inner matcher reads through the
 * enclosing instance.
 */
package com.belbelio.debugger.views.common.outline;

import com.belbelio.debugger.model.SearchItemList;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.FilteredList;

public final class SearchDialog extends ElementListSelectionDialog
{
    final SearchItemList    mSearchItemList;

    public SearchDialog(Shell parent,SearchItemList searchItemList)
    {
        super(parent,searchItemList);
        mSearchItemList=searchItemList;
    }

    class MyFilterMatcher implements FilteredList.FilterMatcher
    {
        private String      mPattern;

        @Override
        public void setFilter(String pattern,boolean ignoreCase,boolean ignoreWildCards)
        {
            // The pattern is trimmed and lowercased once per filter change, and both flags are
            // ignored, so wildcard characters match literally. An all-blank pattern becomes empty,
            // and contains("") then accepts every element whose text is non-null.
            mPattern=pattern.trim().toLowerCase();
        }

        @Override
        public boolean match(Object element)
        {
            String text=mSearchItemList.getText(element);
            if(text==null)
            {
                return false;
            }
            return(text.toLowerCase().contains(mPattern));
        }
    }

    @Override
    protected FilteredList createFilteredList(Composite parent)
    {
        FilteredList filteredList=super.createFilteredList(parent);

        // The matcher is installed after the superclass builds the list, so it replaces the
        // default matcher on that list.
        filteredList.setFilterMatcher(new MyFilterMatcher());

        return(filteredList);
    }
}
