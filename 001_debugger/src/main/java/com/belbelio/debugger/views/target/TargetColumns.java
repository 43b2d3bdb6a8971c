/*
 * Defines the four columns of the target capabilities table, and each enum constant supplies its
 * own tooltip and cell type. Titles and tooltip patterns come from TargetColumns_LS, and
 * MessageFormat fills each tooltip with the panel's type name. The shared createColumn builds a
 * DebuggerColumn for a panel, and NAME extends it to mark itself primary. VALUE alone reports
 * itself as the value column and draws its text through a colored cell.
 */
package com.belbelio.debugger.views.target;

import com.belbelio.debugger.views.common.outline.DebuggerColumn;
import com.belbelio.debugger.views.common.outline.DebuggerColumnEnum;
import com.belbelio.debugger.views.common.outline.OutlinePanel;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.outline.Cell;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.Row;
import com.belbelio.eclipse.toolkit.widget.outline.TextCell;

import java.text.MessageFormat;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;

/**
 * Column definitions for the debugger target capabilities table.
 */
public enum TargetColumns implements DebuggerColumnEnum
{
    /** Name column */
    NAME()
    {
        @Override
        public String getTooltip(OutlinePanel panel)
        {
            // The panel type name is format argument {0}. MessageFormat treats single quotes in
            // the pattern as quoting, so a literal apostrophe in the localized text has to be
            // doubled.
            return MessageFormat.format(TargetColumns_LS.NAME_TOOLTIP,  panel.getPanelTypeName());
        }
        
        @Override
        public Cell createCell()
        {
            return new TextCell();
        }
        
        @Override
        public DebuggerColumn createColumn(OutlinePanel machPanel)
        {
            // Builds the column through the enum-level createColumn and then flags it as primary;
            // NAME is the only constant here that sets this flag.
            DebuggerColumn column = super.createColumn(machPanel);
            column.setPrimary(true);
            return column;
        }
    },
    
    /** Value column */
    VALUE()
    {
        @Override
        public String getTooltip(OutlinePanel panel)
        {
            return MessageFormat.format(TargetColumns_LS.VALUE_TOOLTIP, panel.getPanelTypeName());
        }
        
        @Override
        public Cell createCell()
        {
            return new TargetValueCell();
        }
        
        @Override
        public boolean isValueColumn()
        {
            return true;
        }
    },
    
    /** Key column */
    KEY()
    {
        @Override
        public String getTooltip(OutlinePanel panel)
        {
            return MessageFormat.format(TargetColumns_LS.KEY_TOOLTIP, panel.getPanelTypeName());
        }
        
        @Override
        public Cell createCell()
        {
            return new TextCell();
        }
    },
    
    /** Description column */
    DESCRIPTION()
    {
        @Override
        public String getTooltip(OutlinePanel panel)
        {
            return MessageFormat.format(TargetColumns_LS.DESCRIPTION_TOOLTIP, panel.getPanelTypeName());
        }
        
        @Override
        public Cell createCell()
        {
            return new TextCell();
        }
    };

    @Override
    public String getTitle()
    {
        // Looks the title up by constant in TargetColumns_LS, so the displayed text follows the
        // default locale as it was when that class was loaded.
        return TargetColumns_LS.toString(this);
    }
        
    @Override
    public DebuggerColumn createColumn(OutlinePanel machPanel)
    {
        return new DebuggerColumn(this, machPanel);
    }

    @Override
    public boolean isValueColumn()
    {
        // Every constant except VALUE inherits this false.
        return false;
    }
    
    /**
     * Value cell - need to be blue
     */
    static class TargetValueCell extends TextCell
    {

        @Override
        public Color getForegroundColor(Device device, boolean selected, boolean hasFocus, Row row, Column column)
        {
            // A selected cell in a focused table gets white text so it stays readable on the
            // selection highlight; every other state, including selected without focus, uses blue.
            if (selected && hasFocus)
                return Colors.getSystemWhite();

            return Colors.getSystemBlue();
        }

    }
}
