package com.belbelio.debugger.views.trace;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.trace.BucketSize;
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
 * Action to select the time bucket size used in the timeline.
 *
 */
public class BucketSizeAction extends Action implements IMenuCreator, SelectionListener
{
    private TraceNavPanel mOwner;
    private Menu          mMenu;

    /*
     * Constructor.
     *
     * @param owner our parent panel
     */
    public BucketSizeAction(TraceNavPanel owner)
    {
        super(BucketSizeAction_LS.TITLE, DebuggerPlugin.getImageDescriptor("BucketSize.png")); //$NON-NLS-1$

        mOwner = owner;
        // Registering as its own menu creator gives the toolbar button a drop-down, while a plain
        // click still goes to run.
        setMenuCreator(this);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.IMenuCreator#dispose()
     */
    @Override
    public void dispose()
    {
        if (mMenu != null)
        {
            mMenu.dispose();
            mMenu = null;
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
     */
    @Override
    public Menu getMenu(Control parent)
    {
        // A fresh menu is built on every request so the check marks follow the owner's current
        // size; mMenu keeps only the latest one for dispose.
        mMenu = new Menu(parent);
        fillMenu(mMenu);

        return mMenu;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
     */
    @Override
    public Menu getMenu(Menu parent)
    {
        mMenu = new Menu(parent);
        fillMenu(mMenu);

        return mMenu;
    }

    /*
     * Fill the menu with choices.
     * @param menu the menu to fill
     */
    private void fillMenu(Menu menu)
    {
        // The owner's size is expected to be one of BucketSize.values(); the zoom items below rely
        // on selectedSize being found.
        BucketSize currentBucketSize = mOwner.getBucketSize();
        BucketSize[] sizes = BucketSize.values();
        int selectedSize = -1;

        for (int i=0; i<sizes.length; i++)
        {
            MenuItem item = new MenuItem(menu, SWT.CHECK);
            BucketSize thisSize = sizes[i];

            if (thisSize == currentBucketSize)
            {
                selectedSize = i;
            }

            item.setText(TextFilter.filterForMenu(thisSize.toString()));
            item.setSelection(thisSize == currentBucketSize);
            // The data holds the size to apply, so widgetSelected handles check items and zoom
            // items alike.
            item.setData(thisSize);
            item.addSelectionListener(this);
        }

        new MenuItem(menu, SWT.SEPARATOR);

        // Zoom in moves to the next constant in declaration order and zoom out to the previous
        // one; at either end the item is disabled and sizes[0] only keeps the index in range. With
        // 4 sizes and index 3, zoom in is disabled and zoom out selects index 2.
        boolean canZoom = selectedSize != sizes.length - 1; // current size is not the last one
        createZoomMenuItem(menu, BucketSizeAction_LS.ZOOM_IN, sizes[canZoom ? selectedSize + 1 : 0], canZoom);

        canZoom = selectedSize != 0; // current size is not the first one
        createZoomMenuItem(menu, BucketSizeAction_LS.ZOOM_OUT, sizes[canZoom ? selectedSize - 1 : 0], canZoom);
    }

    /*
     * fill the ZoomAction menu item.
     * @param menu the root menu to create this item on.
     * @param title the text of the item
     * @param newSize the new size to use for the bucket
     * @param enabled whether the item should be enabled
     */
    private void createZoomMenuItem(Menu menu, String title, BucketSize newSize, boolean enabled)
    {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(TextFilter.filterForMenu(title));
        item.setData(newSize);
        item.setEnabled(enabled);
        item.addSelectionListener(this);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetDefaultSelected(SelectionEvent event) {}

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // The separator has no listener, so every item reaching here carries a BucketSize in its
        // data.
        if (event.widget instanceof MenuItem)
        {
            BucketSize thisSize = (BucketSize)((MenuItem)event.widget).getData();
            mOwner.setBucketSize(thisSize);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run()
    {
        // A plain click cycles forward and wraps: with 4 sizes, ordinal 3 gives next 4, and 4 % 4
        // selects the first size.
        int next = 1 + mOwner.getBucketSize().ordinal();
        BucketSize[] sizes = BucketSize.values();

        mOwner.setBucketSize(sizes[next % sizes.length]);
    }
}
