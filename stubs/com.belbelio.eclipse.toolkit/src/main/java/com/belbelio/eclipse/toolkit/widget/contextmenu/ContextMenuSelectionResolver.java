/* Stand-in for the maker's UI toolkit (not served): a control that says what a context menu opened at a point acts on. */
package com.belbelio.eclipse.toolkit.widget.contextmenu;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

public interface ContextMenuSelectionResolver
{
    /** The selection for a menu opened over control at where (control coordinates). */
    ISelection getSelection(Control control, Point where);
}
