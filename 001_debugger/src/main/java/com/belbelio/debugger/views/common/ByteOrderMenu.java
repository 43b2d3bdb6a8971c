/*
 * Offers a choice of byte order, either automatic or a fixed little-endian, big-endian or BE8
 * order, both as a context or menu-bar submenu and as a read-only toolbar combo box. Both are
 * built from getActions, which reads the selected and the actual byte order from the
 * IByteOrderProvider and returns a fresh list of ByteOrderAction objects with the current choice
 * checked. Running an action passes its ByteOrder, or null for an automatic entry, back to the
 * provider. The submenu is rebuilt each time it is shown. The combo is refilled when its control
 * is created and whenever update is called after the provider state changes.
 */
package com.belbelio.debugger.views.common;

import com.belbelio.debug.core.interfaces.expressions.ByteOrder;
import com.belbelio.debugger.views.disassembly.IByteOrderProvider;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Manages the standard Byte Order menu.
 */
public class ByteOrderMenu implements IMenuListener
{

    /** ByteOrder interface */
    IByteOrderProvider mByteOrderProvider;

    /** Toolbar widget */
    private ToolBarAction mToolBarAction;

    /** Indicate if BE8 is supported. */
    boolean mBE8Support = true;

    /**
     * Each entry pairs a fixed ByteOrder, or null for the four automatic entries, with a localized
     * title and description; AUTOLE, AUTOBE and AUTOBE8 only label which order automatic mode has
     * found, and choosing any of them passes null just like AUTO.
     */
    public static enum ByteOrderItem
    {
        AUTO (null, ByteOrderMenu_LS.AUTO_TITLE, ByteOrderMenu_LS.AUTO_DESCRIPTION),
        AUTOLE (null, ByteOrderMenu_LS.AUTO_LE_TITLE, ByteOrderMenu_LS.AUTO_LE_DESCRIPTION),
        AUTOBE (null, ByteOrderMenu_LS.AUTO_BE_TITLE, ByteOrderMenu_LS.AUTO_BE_DESCRIPTION),
        AUTOBE8 (null, ByteOrderMenu_LS.AUTO_BE8_TITLE, ByteOrderMenu_LS.AUTO_BE8_DESCRIPTION),
        LE (ByteOrder.LE, ByteOrderMenu_LS.LE_TITLE, ByteOrderMenu_LS.LE_DESCRIPTION),
        BE (ByteOrder.BE, ByteOrderMenu_LS.BE_TITLE, ByteOrderMenu_LS.BE_DESCRIPTION),
        BE8 (ByteOrder.BE8, ByteOrderMenu_LS.BE8_TITLE, ByteOrderMenu_LS.BE8_DESCRIPTION);

        private ByteOrder mByteOrder;
        private String mDisplayName;
        private String mDescription;

        ByteOrderItem (ByteOrder byteOrder, String name, String description)
        {
            mByteOrder = byteOrder;
            mDisplayName = name;
            mDescription = description;
        }

        public String getDescription ()
        {
            return mDescription;
        }

        public String getDisplayName ()
        {
            return mDisplayName;
        }

        /**
         * Linear search in declaration order that returns the first item whose localized title
         * equals displayName, or null when none matches; titles are never null because
         * ByteOrderMenu_LS substitutes a warning text for a missing key.
         */
        public static ByteOrderItem valueOfDisplayName (String displayName)
        {
            for (ByteOrderItem item : ByteOrderItem.values())
            {
                if (item.getDisplayName().equals(displayName))
                {
                    return item;
                }
            }
            return null;
        }

        /**
         * @return endianness of this item, or null for the automatic items
         */
        public ByteOrder getEndiannes ()
        {
            return mByteOrder;
        }
    }

    /**
     * Wraps one item as a JFace action whose checked state is set by getActions; it keeps the
     * provider it was created with, so an action built before setByteOrderProvider still talks to
     * the old provider.
     */
    public static class ByteOrderAction extends Action
    {

        private IByteOrderProvider mProvider;
        private ByteOrderItem mItem;

        public ByteOrderAction (ByteOrderItem item, IByteOrderProvider provider)
        {
            super (item.getDisplayName(), 32);
            mItem = item;
            mProvider = provider;
        }
        
        public void run ()
        {
            // With no provider the action does nothing; for automatic items the value passed is
            // null, the same value getSelectedByteOrder returns when getActions shows automatic
            // mode.
            if (mProvider != null)
            {
                mProvider.setByteOrder(mItem.getEndiannes());
            }
        }

        /**
         * @return byte order item
         */
        public ByteOrderItem getItem ()
        {
            return mItem;
        }

        /**
         * @return byte order item description
         */
        public String getDescription ()
        {
            return mItem.getDescription();
        }

    }

    /**
     * Menu Button manager to be used inside the menu-bar or popup menu. 
     * If possible use {@link #createToolBarAction()} instead.
     *
     * @return menu manager
     */
    public IMenuManager createMenuManager ()
    {
        // With removeAllWhenShown the manager empties itself before every show and menuAboutToShow
        // refills it from getActions, so the entries always match the provider's current state.
        IMenuManager manager = new MenuManager (ByteOrderMenu_LS.BYTE_ORDER_MENU);
        manager.addMenuListener (this);
        manager.setRemoveAllWhenShown (true);
        return manager;
    }

    /**
     * updates the combo box and menu button
     */
    public void update ()
    {
        // Only the most recent ToolBarAction is refreshed; nothing happens before
        // createToolBarAction has been called.
        if (mToolBarAction!=null)
        {
            mToolBarAction.updateActions();
        }
    }

    /**
     * Combo-box provider to be used within the toolbar,
     * the last combo-box is disposed when a new one is created,
     * and after each layout of the toolbar please call {@link #update()} 
     * to update the combo-action.
     *
     * @return contribution-item the action
     */
    public IContributionItem createToolBarAction ()
    {
        // Only the newest ToolBarAction is kept, so any earlier one stops receiving update calls.
        if (mToolBarAction!=null)
        {
            mToolBarAction.dispose();
        }

        mToolBarAction = new ToolBarAction ();
        return mToolBarAction;
    }

    /**
     * Sets byte order (endianness) provider
     * 
     * @param provider byte order interface
     */
    public void setByteOrderProvider (IByteOrderProvider provider)
    {
        mByteOrderProvider = provider;
    }


    /**
     * Combo-box interface
     */
    public class ToolBarAction extends ControlContribution implements SelectionListener
    {

        /**
         * Null until createControl runs, which is why internalUpdate checks it before use.
         */
        Combo mCombo;
        /**
         * Snapshot of the actions shown in the combo, also used as the lock, so that
         * widgetSelected indexes the same list that internalUpdate put into the combo.
         */
        List<ByteOrderAction> mActions = new ArrayList<ByteOrderAction> ();
        private int mSelection;
        
        public ToolBarAction ()
        {
            super ("ByteOrderMenu.ToolBarAction");
        }

        protected Control createControl (Composite parent)
        {
            // Read-only, so only listed entries can be picked; the entries are filled at once by
            // updateActions.
            mCombo = new Combo (parent, SWT.DROP_DOWN | SWT.READ_ONLY);
            mCombo.addSelectionListener (this);

            updateActions ();
            return mCombo;
        }

        protected int computeWidth (Control control)
        {
            // Uses the pixel width of the automatic big-endian title, the BE8 one when BE8 is
            // offered, as the width hint and SWT.DEFAULT (-1) as the height, so the combo adds its
            // own border and button width to that text.
            return mCombo.computeSize (TextMeasurer.getExtent(control.getFont(),
                    mBE8Support ? ByteOrderMenu_LS.AUTO_BE8_TITLE : ByteOrderMenu_LS.AUTO_BE_TITLE).x,
                    -1, true).x;
        }

        public void dispose ()
        {
            // nothing to dispose at the moment
        }
        
        /**
         * @return current caption for context menu or combo-box 
         */
        public String createText ()
        {
            // Follows the same choice as the first entry in getActions: with no fixed selection
            // the caption names the detected order, otherwise the fixed order; a ByteOrder value
            // not covered by the switches falls through to the menu title. mByteOrderProvider must
            // be set, since it is used here without a null check.
            final ByteOrder selection = mByteOrderProvider.getSelectedByteOrder();
            if (selection == null)
            {
                final ByteOrder actual = mByteOrderProvider.getActualByteOrder();
                if (actual == null)
                {
                    return ByteOrderMenu_LS.AUTO_TITLE;
                }
                
                switch (actual)
                {
                    case LE:
                    {
                        return ByteOrderMenu_LS.AUTO_LE_TITLE;
                    }
                    case BE:
                    {
                        return ByteOrderMenu_LS.AUTO_BE_TITLE;
                    }
                    case BE8:
                    {
                        return ByteOrderMenu_LS.AUTO_BE8_TITLE;
                    }
                }
            }
            else
            {
                switch (selection)
                {
                    case LE:
                    {
                        return ByteOrderMenu_LS.LE_TITLE;
                    }
                    case BE:
                    {
                        return ByteOrderMenu_LS.BE_TITLE;
                    }
                    case BE8:
                    {
                        return ByteOrderMenu_LS.BE8_TITLE;
                    }
                }
            }
            
            return ByteOrderMenu_LS.BYTE_ORDER_MENU;
        }

        public void updateActions()
        {
            // Rebuilds the snapshot under the lock; mSelection ends as the index of the last
            // checked action, or 0 when none is checked, e.g. selection BE with BE8 offered gives
            // [AUTO, LE, BE, BE8] and index 2.
            synchronized (mActions)
            {
                mActions.clear();
                mActions.addAll(getActions());

                mSelection = 0;
                for (int i = 0; i < mActions.size(); i++)
                {
                    if (mActions.get(i)
                        .isChecked())
                    {
                        mSelection = i;
                    }
                }
            }
            // Display.getCurrent is null off the UI thread, where SWT widgets may not be touched,
            // so the combo refresh is handed to UITask.callOnUIThread; on the UI thread it runs
            // directly.
            if (Display.getCurrent() == null)
            {
                UITask.callOnUIThread(new Runnable()
                {
                    public void run ()
                    {
                        internalUpdate ();
                    }
                });
            }
            else
            {
                internalUpdate ();
            }
        }

        void internalUpdate ()
        {
            // Skipped until createControl has made the combo, and after it is disposed; entries
            // are re-added in snapshot order so combo indexes match mActions indexes.
            if (mCombo != null && !mCombo.isDisposed())
            {
                mCombo.removeAll ();
                
                synchronized (mActions)
                {
                    for ( ByteOrderAction action :mActions)
                    {
                        mCombo.add (action.getText());
                    }
                }
                mCombo.select (mSelection);
                mCombo.setToolTipText (mActions.get(mSelection).getDescription());
            }
        }

        /**
         * Picking the entry that is already checked is ignored; otherwise the matching action
         * runs, which only informs the provider, so mSelection and the combo texts change only on
         * the next update call.
         */
        public void widgetSelected (SelectionEvent event)
        {
            final int index = mCombo.getSelectionIndex ();
            if (mSelection == index)
            {
                return;
            }

            synchronized (mActions)
            {
                if (index<mActions.size())
                {
                    mActions.get (index).run();
                }
            }
        }

        /**
         * Default selection is handled exactly like a normal selection.
         */
        public void widgetDefaultSelected (SelectionEvent event)
        {
            widgetSelected (event);
        }
        

    }

    /**
     * Called by menu manager to build menu items
     */
    public void menuAboutToShow (IMenuManager manager)
    {
        // Creates new actions on every show, so their checked states reflect the provider at that
        // moment.
        List<ByteOrderAction> actions = getActions ();
        for (ByteOrderAction action : actions)
        {
            manager.add (action);
        }
        
    }
    
    /**
     * Returns a new list in the order automatic entry, LE, BE, then BE8 only when BE8 support is
     * on; at most one entry is checked, the automatic one when nothing is selected, otherwise the
     * fixed order equal to the selection. Without a provider both orders count as null, so AUTO is
     * checked.
     */
    public List<ByteOrderAction> getActions ()
    {
        List<ByteOrderAction> actions = new ArrayList<ByteOrderAction>();

        ByteOrder actual = null;
        ByteOrder selection = null;
        if (mByteOrderProvider!=null)
        {
            selection = mByteOrderProvider.getSelectedByteOrder();
            actual = mByteOrderProvider.getActualByteOrder();
        }

        if (selection == null)
        {
            if (actual == null)
            {
                ByteOrderAction a1 = new ByteOrderAction (ByteOrderItem.AUTO, mByteOrderProvider); 
                a1.setChecked (true);
                actions.add (a1);
            }
            else
            {
                // The detected order only picks which automatic caption to show; the default
                // branch gives the plain automatic entry for any other ByteOrder value.
                switch (actual) {
                case LE:
                {
                    ByteOrderAction a1 = new ByteOrderAction (ByteOrderItem.AUTOLE, mByteOrderProvider); 
                    a1.setChecked (true);
                    actions.add (a1);
                    break;
                }
                case BE:
                {
                    ByteOrderAction a1 = new ByteOrderAction(ByteOrderItem.AUTOBE, mByteOrderProvider);
                    a1.setChecked (true);
                    actions.add(a1);
                    break;
                }
                case BE8:
                {
                    ByteOrderAction a1 = new ByteOrderAction(ByteOrderItem.AUTOBE8, mByteOrderProvider);
                    a1.setChecked (true);
                    actions.add(a1);
                    break;
                }
                default:
                {
                    ByteOrderAction a1 = new ByteOrderAction(ByteOrderItem.AUTO, mByteOrderProvider);
                    a1.setChecked (true);
                    actions.add(a1);
                    break;
                }
                }
            }
        }
        else
        {
            // A fixed order is selected, so the automatic entry is unchecked and uses its plain
            // caption, whatever order was detected.
            ByteOrderAction a1 = new ByteOrderAction(ByteOrderItem.AUTO, mByteOrderProvider);
            a1.setChecked(false);
            actions.add(a1);
        }

        ByteOrderAction le = new ByteOrderAction (ByteOrderItem.LE, mByteOrderProvider);
        le.setChecked (selection==ByteOrder.LE);
        actions.add (le);
        
        ByteOrderAction be = new ByteOrderAction (ByteOrderItem.BE, mByteOrderProvider);
        be.setChecked (selection==ByteOrder.BE);
        actions.add (be);
        
        // If BE8 is the selected order while BE8 support is off, no entry is checked and the combo
        // falls back to index 0.
        if (mBE8Support)
        {
            ByteOrderAction be8 = new ByteOrderAction (ByteOrderItem.BE8, mByteOrderProvider);
            be8.setChecked (selection==ByteOrder.BE8);
            actions.add (be8);
        }
        return actions;
    }
    
    /**
     * Enables or disables the BE8 byte order item
     * 
     * @param newValue true to offer the BE8 byte order
     */
    public void setBE8Support (boolean newValue)
    {
        // Takes effect the next time actions are built (next menu show or update call), and for
        // the combo width only when computeWidth runs again.
        mBE8Support = newValue;
    }

}
