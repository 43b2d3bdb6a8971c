/*
 * A name-column cell that makes expression rows look and act like input fields. handleClick opens
 * an ExpressionEditor when a single click falls inside the text area of an expression node in the
 * NAME column and the outline allows editing. drawBackground paints that same text area white,
 * using the same getTextAreaBounds, so the clickable area matches what is drawn. The placeholder
 * new-expression row is shown in gray when it is not selected.
 */
package com.belbelio.debugger.views.variables;

import com.belbelio.debugger.model.ExpressionsNode;
import com.belbelio.debugger.model.VTNode;
import com.belbelio.debugger.views.common.outline.FreezableTextCell;
import com.belbelio.debugger.views.common.outline.VTNodeRow;
import com.belbelio.debugger.views.common.outline.ValueTreeColumns;
import com.belbelio.debugger.views.expressions.ExpressionEditor;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.OriginGraphics;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * VariableNameCell
 */
public class VariableNameCell extends FreezableTextCell
{
    /**
     * Constructor
     *
     * @param hAlign horizontal alignment of the content
     */
    public VariableNameCell(int hAlign)
    {
        super(hAlign);
    }

    /*
     * @see com.belbelio.eclipse.toolkit.widget.outline.TextCell#handleClick(com.belbelio.eclipse.toolkit.widget.outline.Outline,
     *          org.eclipse.swt.graphics.Point, int, int, com.belbelio.eclipse.toolkit.widget.outline.Row,
     *          com.belbelio.eclipse.toolkit.widget.outline.Column)
     */
    public boolean handleClick(Outline outline, Point loc, int stateMask, int clickCount,
                               Rectangle ignored, Row row, Column column)
    {
        //default
        boolean applyForeground = false;

        // edit on a click in the text area of an expression in the name column
        if ( outline.canEdit() && (column.getID() == ValueTreeColumns.NAME.ordinal()) &&
             clickCount == 1)
        {
            // The row is assumed to be a VTNodeRow. The editor opens only for expression nodes, so
            // plain variable names are not editable from this cell.
            VTNode node = ((VTNodeRow)row).getNode();

            if (node.isExpression())
            {
                // The hit test uses the outline's adjusted cell bounds with the same text-area
                // calculation that drawBackground uses.
                Rectangle cellBounds = outline.getAdjustedCellBounds(row, column);
                Rectangle textBounds = getTextAreaBounds(cellBounds, row, column);

                if (textBounds.contains(loc))
                {
                    outline.setEditor(new ExpressionEditor(outline, row, column));
                    applyForeground = true;
                }
            }
        }

        // Returns true only when an ExpressionEditor was installed. Every other click returns
        // false.
        return applyForeground;
    }

    /*
     * @see com.belbelio.eclipse.toolkit.widget.outline.TextCell#getForegroundColor(org.eclipse.swt.graphics.Device,
     *          boolean, boolean, com.belbelio.eclipse.toolkit.widget.outline.Row,
     *          com.belbelio.eclipse.toolkit.widget.outline.Column)
     */
    @Override
    public Color getForegroundColor(Device device, boolean isSelected, boolean isActive, Row row,
                                    Column column)
    {
        // Selected rows skip the gray, so the inherited selection colours stay readable.
        if (!isSelected)
        {
            VTNode node = ((VTNodeRow)row).getNode();

            if (node instanceof ExpressionsNode.NewExpressionNode)
                return Colors.getSystemGray();
        }

        return super.getForegroundColor(device, isSelected, isActive, row, column);
    }

    /*
     * @see com.belbelio.eclipse.toolkit.widget.outline.TextCell#getIconGap()
     */
    public int getIconGap()
    {
        // A fixed gap of 4 separates the icon from the text.
        return 4;
    }

    /*
     * @see com.belbelio.eclipse.toolkit.widget.outline.TextCell#drawBackground(com.belbelio.eclipse.toolkit.widget.OriginGraphics,
     *         org.eclipse.swt.graphics.Rectangle, com.belbelio.eclipse.toolkit.widget.outline.Row,
     *         com.belbelio.eclipse.toolkit.widget.outline.Column, boolean, boolean,
     *         org.eclipse.swt.graphics.Device)
     */
    @Override
    public void drawBackground(OriginGraphics gc, Rectangle cellBounds, Row row, Column column, boolean isSelected,
                               boolean isActive, Device device)
    {
        // The inherited background is drawn first, so the white text area is painted on top of it.
        super.drawBackground(gc, cellBounds, row, column, isSelected, isActive, device);

        // Draw a white background in the text area of expressions
        if (!isSelected && !isFrozen(row))
        {
            VTNode node = ((VTNodeRow)row).getNode();

            if (node.isExpression())
            {
                Rectangle textBounds = getTextAreaBounds(cellBounds, row, column);
                gc.setBackground(Colors.getSystemWhite());
                gc.fillRectangle(textBounds);
            }
        }
    }
}
