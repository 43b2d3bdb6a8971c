/*
 * Toolbar action for the memory panel's unit width. Pressing the button steps the owner to the
 * next DataSize, and the arrow's pull-down lists every size in declaration order with the current
 * one checked. A chosen item comes back through widgetSelected, which passes its stored size to
 * the owner. The latest menu is kept in mMenu so dispose can release it.
 */
package com.belbelio.debugger.views.memory;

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

/**
 * MemoryPanel toolbar select for data size
 */
public class DataSizeAction extends Action implements IMenuCreator, SelectionListener
{

    private Menu mMenu;

    private MemoryPanel mOwner;

    public DataSizeAction(MemoryPanel owner)
    {
        super(DataSizeAction_LS.TITLE, DebuggerPlugin.getImageDescriptor("DataSize.png"));
        mOwner = owner;
        setMenuCreator(this);
    }
    
    @Override
    public void dispose()
    {
        if (mMenu != null) 
        {
            mMenu.dispose();
            mMenu = null;
        }
    }
    
    private void fillMenu(Menu menu)
    {
        DataSize current = mOwner.getDataSize();
        for (DataSize size : DataSize.values()) 
        {
            MenuItem item = new MenuItem(menu, SWT.CHECK);
            item.setText(TextFilter.filterForMenu(size.toString()));
            // An identity test is enough here because each enum constant is a single instance.
            item.setSelection(size == current);
            item.setData(size);
            item.addSelectionListener(this);
        }
    }

    @Override
    public Menu getMenu(Control parent)
    {
        // Rebuilt each time the menu opens, so the check mark follows the owner's current size.
        mMenu = new Menu(parent);
        fillMenu(mMenu);
        return mMenu;
    }

    @Override
    public Menu getMenu(Menu parent)
    {
        mMenu = new Menu(parent);
        fillMenu(mMenu);
        return mMenu;
    }

    @Override
    public void run()
    {
        DataSize[] values = DataSize.values();
        // Steps by ordinal and wraps around: from BYTE_8 (ordinal 3) the index becomes (3 + 1) % 4
        // = 0, giving BYTE_1. Reordering or adding constants changes the cycle.
        mOwner.setDataSize(values[(mOwner.getDataSize().ordinal() + 1) % values.length]);
    }

    @Override
    public void widgetDefaultSelected( SelectionEvent event )
    {
    }
    
    @Override
    public void widgetSelected(SelectionEvent event)
    {
        if (event.widget instanceof MenuItem) 
        {
            MenuItem item = (MenuItem)event.widget;
            mOwner.setDataSize((DataSize)item.getData());
        }
    }

}
