/*
 * Defines the six columns of the modules outline and how each one is built: its localized title
 * and tooltip, the cell that draws it, and header options such as sorting and truncation.
 * ModuleRow compares column user references against these constants to choose what to show. Each
 * constant's createColumn starts from the shared enum-level method and then applies its own header
 * settings.
 */
package com.belbelio.debugger.views.modules;

import com.belbelio.debugger.views.common.outline.DebuggerColumn;
import com.belbelio.debugger.views.common.outline.DebuggerColumnEnum;
import com.belbelio.debugger.views.common.outline.OutlinePanel;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.outline.Cell;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.ColumnCompareType;
import com.belbelio.eclipse.toolkit.widget.outline.Row;
import com.belbelio.eclipse.toolkit.widget.outline.TextCell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;

public enum ModulesColumns implements DebuggerColumnEnum {

	NAME {

		@Override
		public String getTooltip(OutlinePanel panel) {
			// The localized tooltip may contain the literal PANEL_TYPE, which is replaced with the
			// panel's type name; the other five columns do the same.
			return ModulesColumns_LS.NAME_TOOLTIP.replace("PANEL_TYPE", panel.getPanelTypeName()); //$NON-NLS-1$
		}

		@Override
		public Cell createCell() {
			return new FontCell(Fonts.getNormal());
		}

		@Override
		public DebuggerColumn createColumn(OutlinePanel panel) {
			DebuggerColumn column = super.createColumn(panel);
			// NAME is the only primary column. Like HOSTFILE it takes SWT.LEFT truncation, and
			// every column allows sorting.
			column.setPrimary(true);
			column.getHeaderCell().setAllowSort(true);
			column.getHeaderCell().setTruncationType(SWT.LEFT);
			return column;
		}
	},
	LOADED {

		@Override
		public String getTooltip(OutlinePanel panel) {
			return ModulesColumns_LS.LOADED_TOOLTIP.replace("PANEL_TYPE", panel.getPanelTypeName()); //$NON-NLS-1$
		}

		@Override
		public Cell createCell() {
			return new FontCell(Fonts.getNormal());
		}

		@Override
		public DebuggerColumn createColumn(OutlinePanel panel) {
			DebuggerColumn column = super.createColumn(panel);
			column.getHeaderCell().setAllowSort(true);
			return column;
		}
	},
	ADDRESS {

		@Override
		public String getTooltip(OutlinePanel panel) {
			return ModulesColumns_LS.ADDRESS_TOOLTIP.replace("PANEL_TYPE", panel.getPanelTypeName()); //$NON-NLS-1$
		}

		@Override
		public Cell createCell() {
			// ADDRESS and SIZE are the only cells built with ColumnCompareType.INTEGER, and
			// ADDRESS alone uses the source font.
			return new FontCell(-1, -1, ColumnCompareType.INTEGER, Fonts.getSource());
		}

		@Override
		public DebuggerColumn createColumn(OutlinePanel panel) {
			DebuggerColumn column = super.createColumn(panel);
			column.getHeaderCell().setAllowSort(true);
			return column;
		}
	},
	SIZE {

		@Override
		public String getTooltip(OutlinePanel panel) {
			return ModulesColumns_LS.SIZE_TOOLTIP.replace("PANEL_TYPE", panel.getPanelTypeName()); //$NON-NLS-1$
		}

		@Override
		public Cell createCell() {
			return new FontCell(-1, -1, ColumnCompareType.INTEGER, Fonts.getNormal());
		}

		@Override
		public DebuggerColumn createColumn(OutlinePanel panel) {
			DebuggerColumn column = super.createColumn(panel);
			column.getHeaderCell().setAllowSort(true);
			return column;
		}
	},
	KIND {

		@Override
		public String getTooltip(OutlinePanel panel) {
			return ModulesColumns_LS.KIND_TOOLTIP.replace("PANEL_TYPE", panel.getPanelTypeName()); //$NON-NLS-1$
		}

		@Override
		public Cell createCell() {
			return new FontCell(Fonts.getNormal());
		}

		@Override
		public DebuggerColumn createColumn(OutlinePanel panel) {
			DebuggerColumn column = super.createColumn(panel);
			column.getHeaderCell().setAllowSort(true);
			return column;
		}
	},
	HOSTFILE {

		@Override
		public String getTooltip(OutlinePanel panel) {
			return ModulesColumns_LS.HOSTFILE_TOOLTIP.replace("PANEL_TYPE", panel.getPanelTypeName()); //$NON-NLS-1$
		}

		@Override
		public Cell createCell() {
			return new FontCell(Fonts.getNormal());
		}

		@Override
		public DebuggerColumn createColumn(OutlinePanel panel) {
			DebuggerColumn column = super.createColumn(panel);
			column.getHeaderCell().setAllowSort(true);
			column.getHeaderCell().setTruncationType(SWT.LEFT);
			return column;
		}
	};

	@Override
	public boolean isValueColumn() {
		return false;
	}

	/**
	 * This is the shared base for every constant's override, which calls it through super and then
	 * adjusts the header.
	 */
	@Override
	public DebuggerColumn createColumn(OutlinePanel panel) {
		return new DebuggerColumn(this, panel);
	}

	/**
	 * Titles come from ModulesColumns_LS, which maps each constant to its localized label.
	 */
	@Override
	public String getTitle() {
		return ModulesColumns_LS.toString(this);
	}

	/**
	 * Text cell whose foreground is system white when the cell is shown enabled and the row has
	 * focus, and system blue in every other case.
	 */
	static class TargetValueCell extends TextCell {

		@Override
		public Color getForegroundColor(Device device, boolean showEnabled, boolean rowFocus, Row row, Column column) {
			if (showEnabled && rowFocus)
				return Colors.getSystemWhite();

			return Colors.getSystemBlue();
		}
	}

	/**
	 * Text cell that carries a fixed font chosen by its column. The one-argument constructor uses
	 * TextCell's no-argument constructor, while the four-argument one passes alignment, vertical
	 * alignment and compare type to TextCell.
	 */
	static class FontCell extends TextCell {
		private Font mFont;

		public FontCell(Font font) {
			mFont = font;
		}

		public FontCell(int alignment, int verticalAlignment, ColumnCompareType compareType, Font font) {
			super(alignment, verticalAlignment, compareType);
			mFont = font;
		}

		public Font getFont() {
			return mFont;
		}
	}
}
