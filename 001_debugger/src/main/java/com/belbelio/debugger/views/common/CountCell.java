/*
 * Renders count values right-aligned and sorted as integers. Editable count cells get blue text on
 * white, and other cells get a non-editable background. Clicking an editable count cell opens a
 * CountEditor.
 */
package com.belbelio.debugger.views.common;

import com.belbelio.debugger.model.VTNode;
import com.belbelio.debugger.views.common.outline.FormattableRow;
import com.belbelio.debugger.views.common.outline.FreezableTextCell;
import com.belbelio.debugger.views.common.outline.VTNodeRow;
import com.belbelio.debugger.views.common.outline.ValueTreeColumns;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.ColumnCompareType;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Cell renderer for Count columns.
 */
public class CountCell extends FreezableTextCell {

    public CountCell() {
        super(SWT.RIGHT, ColumnCompareType.INTEGER);
    }

    @Override
    public boolean handleClick(Outline outline, Point click, int n, int b, Rectangle bounds, Row row, Column column) {
        // Clicks on a read-only outline are never handled.
        if (!outline.canEdit()) {
            return false;
        }

        // Only the COUNT column of nodes whose element count can change gets an editor, and
        // returning true reports the click as handled.
        if (column.getID() == ValueTreeColumns.COUNT.ordinal()) {
            VTNode node = ((VTNodeRow) row).getNode();
            if (node.isElementCountModifiable()) {
                outline.setEditor(new CountEditor(outline, row, column));
                return true;
            }
        }

        return false;
    }

    @Override
    public Color getForegroundColor(Device d, boolean selected, boolean focus, Row row, Column col) {
        // Selected rows fall back to the inherited colour.
        if (!selected && row instanceof FormattableRow && ((FormattableRow) row).canEdit(col)) {
            return Colors.getSystemBlue();
        }
        return super.getForegroundColor(d, selected, focus, row, col);
    }

    @Override
    public Color getNonFrozenBackgroundColor(Device d, boolean selected, boolean focus, Row row, Column col) {
        // Returns null for selected rows and for rows that are not FormattableRow. Otherwise white
        // marks editable cells and a separate colour marks non-editable ones.
        if (!selected && row instanceof FormattableRow) {
            FormattableRow fr = (FormattableRow) row;
            if (fr.canEdit(col)) {
                return Colors.getSystemWhite();
            }
            return Colors.getNonEditableCellBackground();
        }
        return null;
    }

}
