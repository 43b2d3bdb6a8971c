/*
 * Stand-in for the maker's UI toolkit (not served): a context menu on a control that its contributors fill afresh
 * each time it opens. A chosen item goes to the contributor that made it when that one is registered here, else
 * to every registered contributor (which pass it on to what they asked to contribute).
 */
package com.belbelio.eclipse.toolkit.widget.contextmenu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import com.belbelio.eclipse.toolkit.widget.outline.Outline;

public class ContextMenu
{
    private static final String OWNER = "owner"; //$NON-NLS-1$
    private static final String COMMAND = "command"; //$NON-NLS-1$
    private static final String MENU = "menu"; //$NON-NLS-1$

    private final Control mControl;
    private final Menu mMenu;
    private final List<ContextMenuContributor> mContributors = new ArrayList<>();
    private final Map<String, Menu> mCascades = new HashMap<>();
    private ISelection mSelection = StructuredSelection.EMPTY;

    public ContextMenu(Control control)
    {
        mControl = control;
        mMenu = new Menu(control);
        control.setMenu(mMenu);
        mMenu.addListener(SWT.Show, e -> prepare());
        // items fire after the menu hides, so cleanup waits for them
        mMenu.addListener(SWT.Hide, e -> control.getDisplay().asyncExec(() -> {
            for (ContextMenuContributor contributor : new ArrayList<>(mContributors))
                contributor.cleanup(this);
        }));
    }

    public void add(ContextMenuContributor contributor)
    {
        mContributors.add(contributor);
        mContributors.sort(Comparator.comparingInt(ContextMenuContributor::getPriority));
    }

    /** The control the menu belongs to. */
    public Control getClickControl()
    {
        return mControl;
    }

    /** What the menu acts on, worked out when it opened. */
    public ISelection getSelection()
    {
        return mSelection;
    }

    public MenuItem createMenuItem(Object owner, String text, String commandID, boolean enabled)
    {
        return item(mMenu, null, owner, text, null, commandID, enabled, SWT.PUSH, false);
    }

    public MenuItem createMenuItem(Object owner, String text, Image image, String commandID, boolean enabled)
    {
        return item(mMenu, null, owner, text, image, commandID, enabled, SWT.PUSH, false);
    }

    /** A check item. */
    public MenuItem createMenuItem(Object owner, String text, String commandID, boolean enabled, boolean checked)
    {
        return item(mMenu, null, owner, text, null, commandID, enabled, SWT.CHECK, checked);
    }

    /** A sub-menu named menuID. */
    public void createCascadeMenu(String text, String menuID, boolean enabled)
    {
        MenuItem item = new MenuItem(mMenu, SWT.CASCADE);
        item.setText(text);
        item.setEnabled(enabled);
        Menu cascade = new Menu(item);
        item.setMenu(cascade);
        mCascades.put(menuID, cascade);
    }

    public MenuItem createCascadeMenuItem(Object owner, String menuID, String text, String commandID, boolean enabled)
    {
        return item(cascade(menuID), menuID, owner, text, null, commandID, enabled, SWT.PUSH, false);
    }

    public MenuItem createCascadeMenuItem(Object owner, String menuID, String text, String commandID, boolean enabled,
        boolean checked)
    {
        return item(cascade(menuID), menuID, owner, text, null, commandID, enabled, SWT.CHECK, checked);
    }

    public void createSeparator()
    {
        new MenuItem(mMenu, SWT.SEPARATOR);
    }

    public void createSeparator(String menuID)
    {
        new MenuItem(cascade(menuID), SWT.SEPARATOR);
    }

    /** A separator, unless the menu is empty or already ends with one. */
    public void createConditionalSeparator()
    {
        int count = mMenu.getItemCount();
        if (count > 0 && (mMenu.getItem(count - 1).getStyle() & SWT.SEPARATOR) == 0)
            createSeparator();
    }

    private Menu cascade(String menuID)
    {
        Menu cascade = mCascades.get(menuID);
        return cascade != null ? cascade : mMenu;
    }

    private MenuItem item(Menu menu, String menuID, Object owner, String text, Image image, String commandID,
        boolean enabled, int style, boolean checked)
    {
        MenuItem item = new MenuItem(menu, style);
        item.setText(text == null ? "" : text); //$NON-NLS-1$
        if (image != null)
            item.setImage(image);
        item.setEnabled(enabled);
        if (style == SWT.CHECK)
            item.setSelection(checked);
        item.setData(OWNER, owner);
        item.setData(COMMAND, commandID);
        item.setData(MENU, menuID);
        item.addListener(SWT.Selection, e -> chosen(item));
        return item;
    }

    private void chosen(MenuItem item)
    {
        Object owner = item.getData(OWNER);
        String menuID = (String) item.getData(MENU);
        String commandID = (String) item.getData(COMMAND);
        if (commandID == null)
            return;
        if (mContributors.contains(owner))
            ((ContextMenuContributor) owner).handleCommand(this, item, menuID, commandID);
        else
            for (ContextMenuContributor contributor : new ArrayList<>(mContributors))
                contributor.handleCommand(this, item, menuID, commandID);
    }

    private void prepare()
    {
        for (MenuItem item : mMenu.getItems())
            item.dispose();
        mCascades.clear();
        Point where = mControl.toControl(mControl.getDisplay().getCursorLocation());
        if (mControl instanceof ContextMenuSelectionResolver)
            mSelection = ((ContextMenuSelectionResolver) mControl).getSelection(mControl, where);
        else if (mControl instanceof Outline)
            mSelection = ((Outline) mControl).getSelection();
        else
            mSelection = StructuredSelection.EMPTY;
        for (ContextMenuContributor contributor : new ArrayList<>(mContributors))
            contributor.prepareMenu(this);
    }
}
