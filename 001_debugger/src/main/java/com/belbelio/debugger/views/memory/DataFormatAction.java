/*
 * Toolbar action that both cycles and lists the memory panel's data formats. Pressing the button
 * calls run, which moves the owner to the next format in getDataFormats order. The arrow opens a
 * pull-down that getMenu builds through fillMenu, with the formats sorted and the current one
 * checked. Picking an item comes back through widgetSelected, which passes that item's formatter
 * to the owner.
 */
package com.belbelio.debugger.views.memory;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.text.DataFormatter;
import com.belbelio.eclipse.toolkit.utility.text.TextFilter;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Arrow pull-down on the Memory Panel toolbar
 */
public class DataFormatAction extends Action implements IMenuCreator, SelectionListener 
{

    /**
     * Panel whose current format is read and changed; every format change goes through it.
     */
    private MemoryPanel mOwner;
    /**
     * Most recently built pull-down, kept so dispose can release it.
     */
    private Menu mMenu;

    public DataFormatAction(MemoryPanel owner)
    {
        super(DataFormatAction_LS.TITLE, DebuggerPlugin.getImageDescriptor("Format.png"));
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

    @Override
    public Menu getMenu(Control parent)
    {
        // Built anew each time the menu opens, so the check marks match the owner's format at that
        // moment.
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

    /**
     * Constructs menu items based on DataFormatter values
     * @param menu
     */
    private void fillMenu(Menu menu)
    {
        DataFormatter current = mOwner.getDataFormat();
        // The formats are copied into a list because the owner returns an array; the copy is
        // sorted by DataFormatter's natural ordering, so the owner's array keeps its order.
        ArrayList<DataFormatter> formats = new ArrayList<DataFormatter>();
        for (DataFormatter format : mOwner.getDataFormats())
        {
            formats.add(format);
        }
        Collections.sort(formats);
        for (DataFormatter format : formats)
        {
            MenuItem item = new MenuItem(menu, SWT.CHECK);
            item.setText(TextFilter.filterForMenu(format.toString()));
            // Compared by identity, so only the exact instance the owner reports as current is
            // checked.
            item.setSelection(format == current);
            // Stored so widgetSelected can get the formatter back from the clicked item.
            item.setData(format);
            item.addSelectionListener(this);
        }
    }

    @Override
    public void widgetDefaultSelected( SelectionEvent event )
    {
    }
    
    /** Notification from menu when item is selected */
    @Override
    public void widgetSelected( SelectionEvent event )
    {
        if (event.widget instanceof MenuItem) 
        {
            MenuItem item = (MenuItem)event.widget;
            mOwner.setDataFormat((DataFormatter)item.getData());
        }
    }

    /** Switches to the data format following the current one, wrapping to the first */
    @Override
    public void run()
    {
        super.run();
        DataFormatter current = mOwner.getDataFormat();
        DataFormatter[] formats = mOwner.getDataFormats();
        boolean found = false;
        // Walks the owner's array order, not the sorted menu order. If current is the last entry,
        // the loop ends with found set and the first format is chosen; if current is absent or the
        // array is empty, nothing changes.
        for (DataFormatter format : formats)
        {
            if(found) 
            {
                mOwner.setDataFormat(format);
                return;
            }
            if(format.equals(current)) found = true;
        }
        if(found) 
        {
            mOwner.setDataFormat(formats[0]);
        }
    }
    
}
