/*
 * Describes one kind of debugger outline column: its title, tooltip, cell factory, value-column
 * flag, index and column factory.
 */
package com.belbelio.debugger.views.common.outline;

import com.belbelio.eclipse.toolkit.widget.outline.Cell;

public interface DebuggerColumnEnum
{
    public String getTitle();

    public String getTooltip(OutlinePanel outlinePanel);

    public Cell createCell();

    public boolean isValueColumn();

    public int ordinal();

    DebuggerColumn createColumn(OutlinePanel outlinePanel);
}
