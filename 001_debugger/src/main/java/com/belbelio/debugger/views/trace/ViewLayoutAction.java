/*
 * Offers the trace page's layout choices through one action. Running it steps the owner to the
 * next ViewLayoutChoice, and its drop-down menu lists every choice as a check item with the
 * current one ticked. Picking a menu item passes the enum stored on that item straight to the
 * owning TracePage, which holds the current choice and applies it.
 */
package com.belbelio.debugger.views.trace;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.text.TextFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ViewLayoutAction extends Action implements IMenuCreator, SelectionListener
{
    public ViewLayoutAction(TracePage owner)
    {
        super(ViewLayoutAction_LS.TITLE, DebuggerPlugin.getImageDescriptor("SplitViewLayout.png"));
        mOwner = owner;
        // Registers this object as the supplier of the action's menu, so the getMenu methods are
        // called to build it.
        setMenuCreator(this);
    }
    
    
    public void  dispose()
    {
        if (mMenu != null)
        {
            mMenu.dispose();
            mMenu = null;
        }
    }

    
    public Menu  getMenu(Control parent)
    {
        // A new menu is built on each request, and its checks reflect the owner's choice at that
        // moment. Only the most recently built menu is kept for dispose.
        mMenu = new Menu(parent);
        fillMenu(mMenu);
        return mMenu;
    }
    
    public Menu  getMenu(Menu parent)
    {
        mMenu = new Menu(parent);
        fillMenu(mMenu);
        return mMenu;
    }
    
    private void fillMenu(Menu menu)
    {
        ViewLayoutChoice current = mOwner.getViewLayoutChoice();
        
        for (ViewLayoutChoice choice : ViewLayoutChoice.values())
        {
            MenuItem item = new MenuItem(menu, SWT.CHECK);
            item.setText(TextFilter.filterForMenu(choice.toString()));
            item.setSelection(choice == current);
            // Stores the enum on the item so widgetSelected can recover it without matching the
            // localized text.
            item.setData(choice);
            item.addSelectionListener(this);
        }
    }

    
    @Override
    public void  widgetDefaultSelected(SelectionEvent event) {}
    @Override
    public void  widgetSelected(SelectionEvent event)
    {
        // Guards the cast, since only menu items carry a choice as their data.
        if (event.widget instanceof MenuItem)
        {
            MenuItem        item   = (MenuItem)event.widget;
            ViewLayoutChoice choice = (ViewLayoutChoice)item.getData();
            
            mOwner.setViewLayoutChoice(choice);
        }
    }

    
    @Override
    public void  run()
    {
        // Cycles in declaration order. From BOTH, ordinal 2, next is 3 and 3 % 3 gives 0, so NAV
        // follows; NAV moves to TRACE and TRACE to BOTH.
        int next = ( mOwner.getViewLayoutChoice().ordinal() + 1 );
        
        ViewLayoutChoice[] values = ViewLayoutChoice.values();
        
        mOwner.setViewLayoutChoice(values[next % values.length]);
    }


    private TracePage mOwner;
    private Menu      mMenu;
}
