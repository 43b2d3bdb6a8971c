/*
 * Editor action that sends the selected text to an Expressions view through a submenu. On each
 * selection change the action registers itself as its own menu creator. The submenu is emptied and
 * refilled every time it is shown, with one entry per open Expressions view, a separator, and an
 * entry that asks ViewUtils to show the view. Choosing an entry calls showView. That method
 * activates the chosen view and pastes the selection into its current page. Because the superclass
 * is built with false, the action is enabled only while a non-empty text selection exists and the
 * current controller allows updating the current thread.
 */
package com.belbelio.debugger.source;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.common.ViewUtils;
import com.belbelio.debugger.views.expressions.ExpressionsPage;
import com.belbelio.debugger.views.expressions.ExpressionsView;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IPage;

public class SendToAction extends AbstractEditorAction implements IMenuCreator
{
    
    public SendToAction()
    {
        // do not enable this action on empty selection
        super(false);
    }
    
    /**
     * Clicking the action itself does nothing; the work is done by the submenu items.
     */
    @Override
    public void run(IAction action)
    {
    }
    
    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {
        // Registering this object as menu creator makes the action show the submenu built by
        // getMenu(Menu).
        action.setMenuCreator(this);
        super.selectionChanged(action, selection);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
     */
    @Override
    public Menu getMenu(Control parent)
    {
        // No drop-down is offered when the action is shown on a control; only the Menu variant
        // builds a menu.
        return null;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
     */
    @Override
    public Menu getMenu(Menu parent)
    {
        // The menu is created empty; its items are added by the listener each time it is shown.
        Menu menu = new Menu(parent);
        
        menu.addMenuListener(new MenuAdapter()
        {
            
            @Override
            public void menuShown(MenuEvent e)
            {
                // Existing items are disposed before refilling, so the entries track the views
                // open at that moment instead of piling up on each showing.
                Menu m = (Menu)e.widget;
                
                MenuItem[] items = m.getItems();
                
                for (MenuItem item : items)
                {
                    item.dispose();
                }
                
                fillMenu(m);
            }
        });
        
        return menu;
    }
    
    /**
     * Fills the menu with one entry per open Expressions view and an entry for a new one.
     * 
     * @param menu the menu to fill
     */
    protected void fillMenu(Menu menu)
    {
        // Collects references to views with the Expressions view ID on the active page of the
        // active window.
        List<IViewReference> views = ViewUtils.getViewRefrences(PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage(), "debugger.view.ExpressionsView"); //$NON-NLS-1$
        
        for (final IViewReference view : views)
        {
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            // The localized pattern is formatted with the view's part name so each entry names its
            // target view.
            item.setText(MessageFormat.format(SendToAction_LS.EXISTING_EXPRESSIONS_VIEW, view.getPartName()));
            // The loop variable is final, so each listener captures and targets its own view.
            item.addSelectionListener(new SelectionAdapter()
            {
                
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    showView(view);
                }
            });
        }
        
        // The separator is added only when at least one existing view is listed; otherwise the
        // menu holds just the last entry.
        if (!views.isEmpty())
        {
            new MenuItem(menu, SWT.SEPARATOR);
        }
        
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(SendToAction_LS.NEW_EXPRESSIONS_VIEW);
        item.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Passing null selects the branch in showView that calls ViewUtils.showView rather
                // than reusing a listed view.
                showView(null);
            }
        });
        
    }
    
    /**
     * Does nothing when there is no current controller or no non-empty text selection. A null
     * reference shows the view by ID with VIEW_ACTIVATE, while a given reference is restored and
     * activated.
     */
    void showView(IViewReference viewReference)
    {
        if (getCurrentController() == null) return;
        
        String text = getTextSelection();
        
        if (text != null)
        {
            try
            {
                IViewPart part = null;
                
                if (viewReference == null)
                {
                    part = ViewUtils.showView("debugger.view.ExpressionsView", IWorkbenchPage.VIEW_ACTIVATE); //$NON-NLS-1$
                }
                else
                {
                    part = viewReference.getView(true);
                    // getView(true) restores the part if it has not been created yet, and activate
                    // brings it to the front.
                    part.getSite().getPage().activate(part);
                }
                
                // The text is pasted only if the part is an ExpressionsView whose current page is
                // an ExpressionsPage; otherwise it is dropped without notice.
                if (part instanceof ExpressionsView)
                {
                    ExpressionsView expressionsView = (ExpressionsView)part;
                    IPage page = expressionsView.getCurrentPage();
                    
                    if (page instanceof ExpressionsPage)
                    {
                        ((ExpressionsPage)page).pasteText(text);
                    }
                }
            }
            catch (PartInitException exception)
            {
                // A view that fails to open is only logged, and nothing is pasted.
                DebuggerPlugin.log(exception);
            }
        }
    }
    
}
