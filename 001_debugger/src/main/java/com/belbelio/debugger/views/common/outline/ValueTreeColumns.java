/*
 * Lists the columns of a value-tree outline. Each constant gives its tooltip, with the PANEL_TYPE
 * token replaced by the panel's type name, and the cell that renders it. Titles come from
 * ValueTreeColumns_LS. NAME marks its column as primary, and VALUE is the only constant reporting
 * itself as a value column, using ValueCell for colouring, the enum popup and editing.
 */
package com.belbelio.debugger.views.common.outline;

import com.belbelio.debugger.views.common.CountCell;
import com.belbelio.debugger.views.variables.VariableNameCell;
import com.belbelio.eclipse.toolkit.widget.outline.Cell;

import org.eclipse.swt.SWT;

public enum ValueTreeColumns implements DebuggerColumnEnum
{
    NAME
    {
        @Override
        public String getTooltip( OutlinePanel panel )
        {
            // If the localized tooltip were "Name of the PANEL_TYPE item" and the panel type name
            // "Locals", the result would read "Name of the Locals item".
            return ValueTreeColumns_LS.NAME_TOOLTIP.replace( PANEL_TYPE, panel.getPanelTypeName() );
        }

        @Override
        public Cell createCell()
        {
            return new VariableNameCell( SWT.LEFT );            
        }
        
        @Override
        public DebuggerColumn createColumn( OutlinePanel panel )
        {
            DebuggerColumn result = super.createColumn( panel );
            // NAME is the only constant that marks its column primary. The others use the shared
            // createColumn unchanged.
            result.setPrimary( true );
            return result;
        }
    },
    GUI_NAME
    {
        @Override
        public String getTooltip( OutlinePanel panel )
        {
            return ValueTreeColumns_LS.GUI_NAME_TOOLTIP.replace( PANEL_TYPE, panel.getPanelTypeName() );
        }

        @Override
        public Cell createCell()
        {
            return new NonEditableTextCell( SWT.LEFT );
        }
    },

    VALUE
    {
        @Override
        public String getTooltip( OutlinePanel panel )
        {
            return ValueTreeColumns_LS.VALUE_TOOLTIP.replace( PANEL_TYPE, panel.getPanelTypeName() );
        }

        @Override
        public Cell createCell()
        {
            return new ValueCell();
        }

        @Override
        public boolean isValueColumn()
        {
            return true;
        }
    },
    TYPE
    {
        @Override
        public String getTooltip( OutlinePanel panel )
        {
            return ValueTreeColumns_LS.TYPE_TOOLTIP.replace( PANEL_TYPE, panel.getPanelTypeName() );
        }

        @Override
        public Cell createCell()
        {
            return new NonEditableTextCell( SWT.LEFT );
        }
    },
    COUNT
    {
        @Override
        public String getTooltip( OutlinePanel panel )
        {
            return ValueTreeColumns_LS.COUNT_TOOLTIP.replace( PANEL_TYPE, panel.getPanelTypeName() );
        }

        @Override
        public Cell createCell()
        {
            return new CountCell();
        }
    },
    SIZE
    {
        @Override
        public String getTooltip( OutlinePanel panel )
        {
            return ValueTreeColumns_LS.SIZE_TOOLTIP.replace( PANEL_TYPE, panel.getPanelTypeName() );
        }

        @Override
        public Cell createCell()
        {
            // SIZE shows non-editable text aligned right, unlike the other plain text columns,
            // which align left.
            return new NonEditableTextCell( SWT.RIGHT );
        }
    },
    LOCATION
    {
        @Override
        public String getTooltip( OutlinePanel panel )
        {
            return ValueTreeColumns_LS.LOCATION_TOOLTIP.replace( PANEL_TYPE, panel.getPanelTypeName() );
        }

        @Override
        public Cell createCell()
        {
            return new NonEditableTextCell( SWT.LEFT );
        }
    },
    ACCESS
    {
        @Override
        public String getTooltip( OutlinePanel panel )
        {
            return ValueTreeColumns_LS.ACCESS_TOOLTIP.replace( PANEL_TYPE, panel.getPanelTypeName() );
        }

        @Override
        public Cell createCell()
        {
            return new NonEditableTextCell( SWT.LEFT );
        }
    };

    @Override
    public DebuggerColumn createColumn( OutlinePanel panel )
    {
        // Default column for every constant, built from the constant itself and the owning panel.
        return new DebuggerColumn( this, panel );
    }

    /**
     * Placeholder token in the localized tooltips, replaced by the panel's type name.
     */
    private static final String PANEL_TYPE = "PANEL_TYPE"; //$NON-NLS-1$

    @Override
    public boolean isValueColumn()
    {
        // Default for every constant. VALUE overrides it to return true.
        return false;
    }

    @Override
    public String getTitle()
    {
        // Titles are looked up per constant in ValueTreeColumns_LS.
        return ValueTreeColumns_LS.toString( this );
    }

}
