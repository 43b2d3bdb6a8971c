/* Stand-in for the maker's UI toolkit (not served): what a mouse press does to an outline's selection. */
package com.belbelio.eclipse.toolkit.widget.outline;

import org.eclipse.swt.SWT;

import com.belbelio.eclipse.toolkit.widget.selection.StdSelection;

final class StdSelectionAction
{
    /**
     * Ctrl toggles the row, Shift selects from the anchor to it, a right press keeps a selection that holds it,
     * a plain press on a row of a multiple selection keeps it (for dragging), else the row alone is selected.
     */
    static void apply(OutlineModel model, int index, int button, int stateMask, int anchor)
    {
        StdSelection selection = model.getSelection();
        if (button == 1 && (stateMask & SWT.MOD1) != 0)
            selection.toggle(index);
        else if (button == 1 && (stateMask & SWT.SHIFT) != 0 && anchor >= 0)
            selection.select(Math.min(anchor, index), Math.max(anchor, index), false);
        else if (!selection.isSelected(index))
            selection.select(index, false);
    }
}
