/*
 * Defines the columns of the functions table: each constant supplies its tooltip, the cell type
 * for its values and its header setup. Every title comes from FunctionColumns_LS. The shared
 * createColumn builds a plain DebuggerColumn, and each constant's override then configures it,
 * enabling sorting on all columns. Address and size columns use NumericCell so their values
 * compare as integers, while name, compilation unit and image use text cells.
 */
package com.belbelio.debugger.views.symbols.functions;

import com.belbelio.debugger.views.common.outline.DebuggerColumn;
import com.belbelio.debugger.views.common.outline.DebuggerColumnEnum;
import com.belbelio.debugger.views.common.outline.OutlinePanel;
import com.belbelio.eclipse.toolkit.widget.outline.Cell;
import com.belbelio.eclipse.toolkit.widget.outline.ColumnCompareType;
import com.belbelio.eclipse.toolkit.widget.outline.TextCell;

import java.text.MessageFormat;

public enum FunctionColumns implements DebuggerColumnEnum {

    NAME {
        @Override
        public String getTooltip(OutlinePanel outlinePanel) {
            // The panel's type name is passed as the first MessageFormat argument, so the
            // localized pattern can name the kind of panel showing the functions.
            return MessageFormat.format(FunctionColumns_LS.NAME_TOOLTIP, outlinePanel.getPanelTypeName());
        }
        @Override
        public Cell createCell() {
            return new TextCell();
        }
        @Override
        public DebuggerColumn createColumn(OutlinePanel outlinePanel) {
            // Builds the base column through the enum-level createColumn, then adds sorting and,
            // for this column, a sort criterion.
            DebuggerColumn column = super.createColumn(outlinePanel);
            column.getHeaderCell().setAllowSort(true);
            // NAME and START_ADDRESS are the only columns given sort criteria when created,
            // START_ADDRESS taking the lower first value.
            column.getHeaderCell().setSortCriteria(1, true);
            return column;
        }
    },

    MANGLED_NAME {
        @Override
        public String getTooltip(OutlinePanel outlinePanel) {
            return FunctionColumns_LS.MANGLED_TOOLTIP;
        }
        @Override
        public Cell createCell() {
            return new TextCell();
        }
        @Override
        public DebuggerColumn createColumn(OutlinePanel outlinePanel) {
            DebuggerColumn column = super.createColumn(outlinePanel);
            column.getHeaderCell().setAllowSort(true);
            return column;
        }
    },

    BASE_ADDRESS {
        @Override
        public String getTooltip(OutlinePanel outlinePanel) {
            return FunctionColumns_LS.BASE_ADDRESS_TOOLTIP;
        }
        @Override
        public Cell createCell() {
            // Base addresses use NumericCell, so they sort as integers rather than text.
            return new NumericCell();
        }
        @Override
        public DebuggerColumn createColumn(OutlinePanel outlinePanel) {
            DebuggerColumn column = super.createColumn(outlinePanel);
            column.getHeaderCell().setAllowSort(true);
            return column;
        }
    },

    START_ADDRESS {
        @Override
        public String getTooltip(OutlinePanel outlinePanel) {
            return FunctionColumns_LS.START_ADDRESS_TOOLTIP;
        }
        @Override
        public Cell createCell() {
            return new NumericCell();
        }
        @Override
        public DebuggerColumn createColumn(OutlinePanel outlinePanel) {
            DebuggerColumn column = super.createColumn(outlinePanel);
            column.getHeaderCell().setAllowSort(true);
            // Pairs with the criterion set on NAME; no other column sets one.
            column.getHeaderCell().setSortCriteria(0, true);
            return column;
        }
    },

    END_ADDRESS {
        @Override
        public String getTooltip(OutlinePanel outlinePanel) {
            return FunctionColumns_LS.END_ADDRESS_TOOLTIP;
        }
        @Override
        public Cell createCell() {
            return new NumericCell();
        }
        @Override
        public DebuggerColumn createColumn(OutlinePanel outlinePanel) {
            DebuggerColumn column = super.createColumn(outlinePanel);
            column.getHeaderCell().setAllowSort(true);
            return column;
        }
    },

    SIZE {
        @Override
        public String getTooltip(OutlinePanel outlinePanel) {
            // As with NAME, the pattern receives the panel's type name as its first argument.
            return MessageFormat.format(FunctionColumns_LS.SIZE_TOOLTIP, outlinePanel.getPanelTypeName());
        }
        @Override
        public Cell createCell() {
            return new NumericCell();
        }
        @Override
        public DebuggerColumn createColumn(OutlinePanel outlinePanel) {
            DebuggerColumn column = super.createColumn(outlinePanel);
            column.getHeaderCell().setAllowSort(true);
            return column;
        }
    }, 

    COMPILATION_UNIT {
        @Override
        public String getTooltip(OutlinePanel outlinePanel) {
            return FunctionColumns_LS.COMPILATION_UNIT_TOOLTIP;
        }
        @Override
        public Cell createCell() {
            return new TextCell();
        }
        @Override
        public DebuggerColumn createColumn(OutlinePanel outlinePanel) {
            DebuggerColumn column = super.createColumn(outlinePanel);
            column.getHeaderCell().setAllowSort(true);
            // IMAGE below uses the same truncation type value, so both long-text columns truncate
            // alike.
            column.getHeaderCell().setTruncationType(16384);
            return column;
        }
    },

    IMAGE {
        @Override
        public String getTooltip(OutlinePanel outlinePanel) {
            return FunctionColumns_LS.IMAGE_TOOLTIP;
        }
        @Override
        public Cell createCell() {
            return new TextCell();
        }
        @Override
        public DebuggerColumn createColumn(OutlinePanel outlinePanel) {
            DebuggerColumn column = super.createColumn(outlinePanel);
            column.getHeaderCell().setAllowSort(true);
            column.getHeaderCell().setTruncationType(16384);
            return column;
        }
    }; 
    @Override
    public String getTitle() {
        // Titles are looked up per constant in FunctionColumns_LS rather than overridden by the
        // constants.
        return FunctionColumns_LS.toString(this);
    }
    @Override
    public DebuggerColumn createColumn(OutlinePanel outlinePanel) {
        // Default column for this constant and panel; every constant overrides createColumn and
        // reaches this through super.
        return new DebuggerColumn(this, outlinePanel);
    }
    @Override
    public boolean isValueColumn() {
        // No function column is treated as a value column.
        return false;
    }
    
    /**
     * Cell used by BASE_ADDRESS, START_ADDRESS, END_ADDRESS and SIZE.
     */
    private static class NumericCell extends TextCell {
        
        public NumericCell() {
            // ColumnCompareType.INTEGER makes these cells compare as integers when their column is
            // sorted.
            super(-1, -1, ColumnCompareType.INTEGER);
        }
    }
};
