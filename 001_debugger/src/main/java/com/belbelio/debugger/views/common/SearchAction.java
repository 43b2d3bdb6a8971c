/*
 * Lets the user pick a function or data symbol from a searchable dialog and points an
 * AddressTracker at it. run reloads the remembered category choice and case sensitivity from the
 * plugin preferences. search then builds the list of code and data symbols from the controller,
 * shows a blocking dialog, writes the user's category and case choices back, and hands the first
 * matching selection to a FixExpression command run through the controller. FixExpression
 * evaluates the symbol and its address-of form to decide which expression and optional size
 * expression the tracker receives.
 */
package com.belbelio.debugger.views.common;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.symbols.IServiceSymbol;
import com.belbelio.debug.service.types.IType;
import com.belbelio.debug.service.variables.Value;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.control.NullObject;
import com.belbelio.debugger.model.CombinedSearchItemList;
import com.belbelio.debugger.model.SearchItem;
import com.belbelio.debugger.model.UXType;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/** A searching action used to handle searches for symbols */
public class SearchAction extends Action
{
    /**
     * Separates category names in the stored preference string.
     */
    private static final String DELIMETER = ","; //$NON-NLS-1$
    /**
     * Suffixes appended to the caller's preference constant, so a constant of memory produces the
     * keys memory.default_categories and memory.case_sensitive and keeps each search action's
     * settings apart.
     */
    final private static String CATEGORIES = ".default_categories"; //$NON-NLS-1$
    final private static String CASE_SENSITIVE = ".case_sensitive"; //$NON-NLS-1$
    private AddressTracker mTracker;
    private ConnectionController mController;
    /**
     * Starts as the constructor's extra categories and is replaced by the stored list whenever
     * that list is non-empty.
     */
    private String[] mDefaultCategories;
    private String mSavedCategoryConstant;
    private String mSavedCaseSenstiveConstant;
    private boolean mDefaultCaseSensitive = false;
    private String mTitle;

    /**
     * Constructs a search action
     * @param tracker the associated address tracker.
     * @param controller of the application
     * @param dialogTitle the title of the search action
     * @param preferenceConstant a unique preference constant
     * @param otherDefaultCategories other default categories
     */
    public SearchAction(AddressTracker tracker, ConnectionController controller, String dialogTitle,
            String preferenceConstant, String... otherDefaultCategories)
    {
        super(SearchAction_LS.SEARCH, DebuggerPlugin.getImageDescriptor("Search.gif")); //$NON-NLS-1$
        mTracker = tracker;
        mController = controller;
        mTitle = dialogTitle;

        mDefaultCategories = otherDefaultCategories;
        mSavedCategoryConstant = preferenceConstant + CATEGORIES;
        mSavedCaseSenstiveConstant = preferenceConstant + CASE_SENSITIVE;
    }

    @Override
    public void run()
    {
        String prefList = DebuggerPlugin.getPreferences().getString(mSavedCategoryConstant);
        // A null or empty stored list keeps the current defaults; the case flag, by contrast, is
        // read from the preferences on every run.
        if (prefList != null && !prefList.isEmpty())
        {
            mDefaultCategories = prefList.split(DELIMETER);
        }
        mDefaultCaseSensitive = DebuggerPlugin.getPreferences().getBoolean(mSavedCaseSenstiveConstant);

        search();
    }

    /**
     * Creates the list of all searchable items
     * @return the filled {@link CombinedSearchItemList}
     */
    private CombinedSearchItemList createSearchItemList()
    {
        CombinedSearchItemList symbolList = new CombinedSearchItemList();

        // Only CODE symbols, filed as functions, and DATA symbols, filed as data, are listed;
        // symbols of any other kind are skipped.
        for (IServiceSymbol symbol : this.mController.listSymbols())
        {
            switch (symbol.getKind())
            {
            case CODE:
                symbolList.add(symbol.getName(), symbol.getName(), SearchAction_LS.CATEGORY_SYMBOLS_FUNCTIONS);
                break;
            case DATA:
                symbolList.add(symbol.getName(), symbol.getName(), SearchAction_LS.CATEGORY_SYMBOLS_DATA);
                break;
            default:
                break;
            }
        }

        // Each of the two categories starts selected only if its name exactly matches one of the
        // default categories.
        symbolList.setCategory(SearchAction_LS.CATEGORY_SYMBOLS_FUNCTIONS,
                SearchAction_LS.CATEGORY_SYMBOLS_FUNCTIONS_TOOLTIP,
                isDefaultCategory(SearchAction_LS.CATEGORY_SYMBOLS_FUNCTIONS));
        symbolList.setCategory(SearchAction_LS.CATEGORY_SYMBOLS_DATA,
                SearchAction_LS.CATEGORY_SYMBOLS_DATA_TOOLTIP, isDefaultCategory(SearchAction_LS.CATEGORY_SYMBOLS_DATA));
        return symbolList;
    }

    private boolean isDefaultCategory(String category)
    {
        for (String defaultCat: mDefaultCategories)
        {
            if (category.equals(defaultCat))
                return true;
        }
        return false;
    }

    /**
     * Shows the search dialog
     */
    public void search()
    {
        CombinedSearchItemList itemList = createSearchItemList();
        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        SymbolListSelectionDialog dialog = new SymbolListSelectionDialog(shell, itemList);
        dialog.setTitle(mTitle);
        dialog.setMessage(SearchAction_LS.SEARCH_MESSAGE);
        dialog.setCaseSensitive(mDefaultCaseSensitive);
        dialog.setImage(DebuggerPlugin.getImage("Search.gif"));//$NON-NLS-1$
        dialog.setMultipleSelection(false);
        dialog.setBlockOnOpen(true);
        dialog.create();
        // open blocks until the dialog closes because blocking was turned on; nothing is saved or
        // tracked when the dialog is cancelled.
        if (dialog.open() == Window.OK)
        {
            StringBuilder selectedCategories = new StringBuilder();
            for (String category : itemList.listAllCategories())
            {
                if (itemList.isSelectedCategory(category))
                    selectedCategories.append(category).append(DELIMETER);
            }
            // Selected categories are joined with a trailing comma, so A and B give "A,B," and are
            // trimmed to "A,B"; if none is selected the stored list is left unchanged.
            int linkLength = selectedCategories.length();
            if (linkLength > 0)
            {
                // Remove the last delimeter
                selectedCategories.setLength(linkLength - 1);
                DebuggerPlugin.getPreferences().setValue(mSavedCategoryConstant, selectedCategories.toString());
            }
            DebuggerPlugin.getPreferences().setValue(mSavedCaseSenstiveConstant, dialog.isCaseSensitive());

            ArrayList<SearchItem> combinedSelectionList = new ArrayList<SearchItem>();

            // Only String results are expanded into their matching search items; results of other
            // types are skipped.
            for (Object object : dialog.getResult())
            {
                if (object instanceof String)
                {
                    String item = (String) object;
                    combinedSelectionList.addAll(itemList.listCombinedSearchItemsForText(item));
                }
            }

            if (!combinedSelectionList.isEmpty())
            {
                // Runs FixExpression for the first item in the data or functions category and
                // returns, so at most one command is executed per search.
                for (SearchItem selectedItem : combinedSelectionList)
                {
                    if (SearchAction_LS.CATEGORY_SYMBOLS_DATA.equals(selectedItem.getCategory())
                            || SearchAction_LS.CATEGORY_SYMBOLS_FUNCTIONS.equals(selectedItem.getCategory()))
                    {
                        mController.commands(false, false)
                                .execute(new FixExpression(mController, mTracker, selectedItem.getKey(), selectedItem
                                        .getCategory()));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Debug command that picks the tracker expression for a chosen symbol; for data symbols it
     * inspects the evaluated type before deciding.
     */
    public static class FixExpression extends AbstractDebugCommand<NullObject>
    {
        private String mSymbol;
        private ConnectionController mController;
        private AddressTracker mTracker;
        private String mCategory;

        public FixExpression(ConnectionController controller, AddressTracker tracker, String symbol, String category)
        {
            super(false);
            mController = controller;
            mTracker = tracker;
            mSymbol = symbol;
            mCategory = category;
        }

        @Override
        protected NullObject execute() throws DebugException, NoConnection
        {
            boolean isData = SearchAction_LS.CATEGORY_SYMBOLS_DATA.equals(mCategory);
            // A size expression is built only when the chosen symbol is data and the tracker's own
            // symbol kind is also DATA.
            boolean doSize = mTracker.getSymbolKind() == IServiceSymbol.SymbolKind.DATA && isData;

            // Symbols outside the data category skip both probes and reach the final fallback,
            // which tracks the symbol text unchanged with no size; a DebugException in either
            // probe also falls through to it.
            if (isData)
            {
                UXType symbolType;
                try
                {
                    symbolType = findUnqualifiedType(mSymbol);
                    // A pointer symbol is tracked by its own value; when sizing applies, a symbol
                    // p gets the size expression sizeof *p, covering one pointed-to element.
                    if (symbolType != null && symbolType.isPointerType())
                    {
                        if (doSize)
                        {
                            mTracker.updateExpression(mSymbol, "sizeof *" + mSymbol); //$NON-NLS-1$
                        }
                        else
                        {
                            mTracker.updateExpression(mSymbol, null);
                        }
                        return null;
                    }
                }
                catch (DebugException ignored)
                {
                }

                // For a non-pointer data symbol x, the expression &x is tried; if its type
                // resolves, the tracker gets &x, with size sizeof x when sizing applies.
                String dereferencedSymbol = "&" + mSymbol; //$NON-NLS-1$
                try
                {
                    UXType dereferencedSymbolType = findUnqualifiedType(dereferencedSymbol);
                    if (dereferencedSymbolType != null)
                    {
                        if (doSize)
                        {
                            mTracker.updateExpression(dereferencedSymbol, "sizeof " + mSymbol); //$NON-NLS-1$
                        }
                        else
                        {
                            mTracker.updateExpression(dereferencedSymbol, null);
                        }
                        return null;
                    }
                }
                catch (DebugException ignored)
                {
                }
            }

            // Otherwise use the symbol as is
            mTracker.updateExpression(mSymbol, null);
            return null;
        }

        private UXType findUnqualifiedType(String expression) throws DebugException
        {
            // Returns null at the first missing piece (service, value, type or UX type), which
            // callers treat as unresolved; a DebugException from evaluation propagates to the
            // caller.
            IDebugService service = getService();
            if (service == null)
                return null;

            Value value = service.evaluateExpression(expression, false);
            if (value == null)
                return null;

            IType type = service.getValueService().getType(value);
            if (type == null)
                return null;

            UXType uxType = UXType.getType(service.getTypeService(), type, mController);
            if (uxType == null)
                return null;

            // The pointer check in execute is made on this unqualified form of the type.
            return uxType.getUnqualifiedType();
        }
    }

}
