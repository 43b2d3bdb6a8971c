/*
 * Outline column whose kind comes from a DebuggerColumnEnum, which supplies its index, title,
 * tooltip and default cell and is kept as its user reference. For value columns it swaps in a
 * shared cell for group rows and a row's own cell where one exists.
 */
package com.belbelio.debugger.views.common.outline;

import com.belbelio.eclipse.toolkit.widget.outline.Cell;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.Row;
import com.belbelio.eclipse.toolkit.widget.outline.TextCell;

import org.eclipse.swt.SWT;

public class DebuggerColumn extends Column
{

    private Cell mGroupCell;

    public DebuggerColumn(DebuggerColumnEnum cc, OutlinePanel outlinePanel)
    {
        // The ordinal serves as the column index.
        super(cc.ordinal(), cc.getTitle(), cc.getTooltip(outlinePanel), cc.createCell());
        setUserRef(cc);

        // Sorting from the header is switched off.
        getHeaderCell().setAllowSort(false);
    }

    public DebuggerColumnEnum getType()
    {
        return (DebuggerColumnEnum) getUserRef();
    }

    @Override
    public Cell getRowCell(Row row)
    {
        if (getType().isValueColumn())
        {
            if (row instanceof GroupRow)
            {
                // Created on first need and then shared by all group rows in this column.
                if (mGroupCell == null)
                {
                    mGroupCell = new TextCell(SWT.CENTER);
                }
                return mGroupCell;
            }
            if (row instanceof FormattableRow)
            {
                FormattableRow fr = (FormattableRow) row;
                if (fr.hasSpecialValueCell())
                {
                    return fr.getSpecialValueCell();
                }
            }
        }
        return super.getRowCell(row);
    }
}
