/*
 * Test helpers that search a control tree by type, read a console's whole text by selecting all of
 * it, and choose a context-menu item by sending the Show, Selection and Hide events a real menu
 * receives.
 */
package com.belbelio.debugger.tests.consoles;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import com.belbelio.debugger.views.debugConsole.LineBufferControl;

/** What the views show and how a user works their controls (call on the UI thread). */
final class Widgets
{
    private Widgets()
    {
    }

    /** The first control of type under control (itself included), or null. */
    static <T> T find(Control control, Class<T> type)
    {
        if (type.isInstance(control))
            return type.cast(control);
        // Children are searched depth first and in order, so a match inside an earlier child wins
        // over a later sibling, and the control itself is tested before any child.
        if (control instanceof Composite)
            for (Control child : ((Composite) control).getChildren())
                if (find(child, type) != null)
                    return find(child, type);
        return null;
    }

    /** The text of a console. */
    static String text(LineBufferControl console)
    {
        // The text is read through a select-all, so the console's selection covers all of its text
        // afterwards.
        console.selectAll();
        return String.valueOf(((ITextSelection) console.getSelection()).getText());
    }

    /** Opens the context menu of control and chooses the item named text. */
    static void choose(Control control, String text)
    {
        Menu menu = control.getMenu();
        // The menu gets Show before its items are read and Hide afterwards, as when a user opens
        // and closes it; every item whose text equals text receives a Selection.
        menu.notifyListeners(SWT.Show, new Event());
        for (MenuItem item : menu.getItems())
            if (item.getText().equals(text))
                item.notifyListeners(SWT.Selection, new Event());
        menu.notifyListeners(SWT.Hide, new Event());
    }
}
