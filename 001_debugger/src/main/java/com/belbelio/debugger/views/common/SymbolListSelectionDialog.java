/*
 * Shows the items of a CombinedSearchItemList in a filterable list, with a case-sensitivity check
 * box and one check box per category. mElements holds the snapshot currently shown. Toggling a
 * category updates the search item list, rebuilds that snapshot and pushes it back to the list.
 * The filter text is matched as a plain substring of each item's label. The case setting lives in
 * mCaseSensitive, is mirrored to the superclass, the filtered list and the check box, and may be
 * set before the dialog area exists.
 */
package com.belbelio.debugger.views.common;

import com.belbelio.debugger.model.CombinedSearchItemList;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.AbstractElementListSelectionDialog;
import org.eclipse.ui.dialogs.FilteredList;

/**
 * The matching dialog to display list of symbol items. Includes way to filter
 * the elements by text and by category.
 */
public final class SymbolListSelectionDialog extends AbstractElementListSelectionDialog implements SelectionListener
{
    final CombinedSearchItemList mSearchItemList;
    Object[] mElements;
    Button mCaseSensitiveButton;
    boolean mCaseSensitive;

    public SymbolListSelectionDialog(Shell parent, CombinedSearchItemList searchItemList)
    {
        // The search item list also serves as the label provider handed to the superclass.
        super(parent, searchItemList);
        mSearchItemList = searchItemList;
                
        setHelpAvailable(false);
        // Takes the first snapshot; it is only shown once createDialogArea runs.
        setElements(mSearchItemList.toArray());
    }
    
    /**
     * Our implementation of FilterMatcher, matching on substrings
     */
    class MyFilterMatcher implements FilteredList.FilterMatcher
    {
        private boolean mIgnoreCase;
        private boolean mIgnoreWildCards;
        private String mPattern;

        @Override
        public void setFilter(String pattern, boolean ignoreCase, boolean ignoreWildCards)
        {
            mIgnoreCase = ignoreCase;
            // Surrounding spaces are dropped, and when case is ignored the pattern is lowercased
            // once here, so match only has to lowercase each label.
            mPattern = pattern.trim();
            mIgnoreWildCards = ignoreWildCards;
            
            if (mIgnoreCase)
            {
                mPattern = mPattern.toLowerCase();
            }
            
        }

        @Override
        public boolean match(Object element)
        {
            String searchString = mSearchItemList.getText(element);
            if (mIgnoreCase)
            {
                searchString = searchString.toLowerCase();
            }
            // A plain substring test, so an empty pattern matches every item; the pattern "init"
            // matches "do_init_data".
            return searchString.contains(mPattern);
        }
    }
    
    /**
     * Overrides superclass to add our filter matcher
     */
    @Override
    protected FilteredList createFilteredList(Composite parent)
    {
        final FilteredList filteredList = super.createFilteredList(parent);
        // Replaces the default matcher with the substring one on each list this dialog creates.
        filteredList.setFilterMatcher(new MyFilterMatcher());
        return filteredList;
    }
    
    /**
     * Overrides superclass
     */
    @Override
    protected void computeResult()
    {
        setResult(Arrays.asList(getSelectedElements()));
    }
    
    void setElements(Object[] elements)
    {
        mElements = elements;
    }
    
    /**
     * Overrides superclass
     */
    @Override
    protected Control createDialogArea(final Composite parent)
    {
        final Composite contents = (Composite) super.createDialogArea(parent);
        
        createMessageArea(contents);
        createFilterText(contents);
        createMetaArea(contents);
        // setListElements below needs this list to exist, so it is created before the elements are
        // set.
        createFilteredList(contents);
        
        setListElements(mElements);
        
        setSelection(getInitialElementSelections().toArray());
        
        return contents;
    }
    
    /**
     * The area with the check boxes that can be used to adjust matching and the searched categories
     * @param parent the composite to add the controls to
     */
    protected void createMetaArea(final Composite parent)
    {
        mCaseSensitiveButton = new Button(parent, SWT.CHECK);
        mCaseSensitiveButton.setText(SymbolListSelectionDialog_LS.CASE_SENSITIVE);
        mCaseSensitiveButton.addSelectionListener(new SelectionListener()
        {
            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                
            }

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                mCaseSensitive = mCaseSensitiveButton.getSelection();
                // The flag is inverted because the superclass and the list track ignore-case, not
                // case sensitivity.
                setIgnoreCase(! mCaseSensitive);
                refresh();
            }
        });
        // Shows any value set through setCaseSensitive before the dialog opened; the default is
        // false, meaning case is ignored.
        mCaseSensitiveButton.setSelection(mCaseSensitive);
        
        final Group searchInGroup = new Group(parent, SWT.NONE);
        searchInGroup.setText(SymbolListSelectionDialog_LS.SEARCH_IN);
        searchInGroup.setLayout(new GridLayout(1, true));
        
        for (String category : mSearchItemList.listAllCategories())
        {
            final Button btn = new Button(searchInGroup, SWT.CHECK);
            btn.setText(category);
            btn.setToolTipText(mSearchItemList.getTooltipForCategory(category));
            btn.setSelection(mSearchItemList.isSelectedCategory(category));
            // The dialog itself listens, so category toggles arrive in widgetSelected; the case
            // check box has its own listener and does not reach it.
            btn.addSelectionListener(this);
        }
    }
    
    @Override
    public void widgetDefaultSelected(SelectionEvent e)
    {
        
    }

    boolean isCaseSensitive()
    {
        return mCaseSensitive;
    }

    void setCaseSensitive(boolean caseSensitive)
    {
        mCaseSensitive = caseSensitive;
        setIgnoreCase(! mCaseSensitive);
        // The button is null before createMetaArea and may be disposed after the dialog closes, so
        // it is only updated while it is live.
        if (mCaseSensitiveButton != null && ! mCaseSensitiveButton.isDisposed())
        {
            mCaseSensitiveButton.setSelection(mCaseSensitive);
        }
    }
    
    @Override
    public void setIgnoreCase(boolean ignoreCase)
    {
        super.setIgnoreCase(ignoreCase);
        
        // Until the filtered list is created, only the superclass holds the flag.
        if (fFilteredList != null)
        {
            fFilteredList.setIgnoreCase(ignoreCase);
            refresh();
         }
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        final Object o = e.getSource();
        if (o instanceof Button)
        {
            final Button b = (Button) o;
            final String category = b.getText();
            final String tooltip = b.getToolTipText();
            // The button label is the category name, and its tooltip is sent back together with
            // the new selection state.
            mSearchItemList.setCategory(category, tooltip, b.getSelection());
            setElements(mSearchItemList.toArray());
            refresh();
        }
    }
    
    /**
     * Refresh the matching list
     */
    void refresh()
    {
        // Hands the current snapshot back to the list, so it is shown under the current filter and
        // category choices.
        super.setListElements(mElements);
    }
}
