/*
 * Gives text cells a distinct background for unselected FormattableRow rows and no colour of its
 * own otherwise; both constructors hand alignment, and optionally a compare type, straight to
 * FreezableTextCell.
 */
package com.belbelio.debugger.views.common.outline;

import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.ColumnCompareType;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;

/**
 * Indicates a 'non-editable' column cell which background rendering is different from
 * the default.
 */
public class NonEditableTextCell extends FreezableTextCell {

    @Override
    public Color getNonFrozenBackgroundColor(Device device,
                                             boolean isSelected,
                                             boolean hasFocus,
                                             Row row,
                                             Column column) {

        // Selected cells skip the special colour, and so do rows that are not FormattableRow; both
        // fall through to null, which leaves the colour choice to the caller.
        if (!isSelected) {
            if (row instanceof FormattableRow) {
                return Colors.getNonEditableCellBackground();
            }
        }
        return null;
    }

    /**
     * Constructor.
     * 
     * @param alignment see {@link #setAlignment(int)}
     */
    public NonEditableTextCell(int alignment) {
        super(alignment);
    }

    /**
     * Constructor.
     * 
     * @param alignment see {@link #setAlignment(int)}
     */
    public NonEditableTextCell(int alignment, ColumnCompareType columnCompareType) {
        // Same as the alignment-only constructor, but also passes the compare type used for this
        // column.
        super(alignment, columnCompareType);
    }
}
