/*
 * Text cell that paints a frozen background whenever the row's model belongs to a Freezable
 * controller that reports frozen. Otherwise it asks getNonFrozenBackgroundColor, and falls back to
 * the TextCell colour when that returns null.
 */
package com.belbelio.debugger.views.common.outline;

import com.belbelio.debugger.views.common.Freezable;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.ColumnCompareType;
import com.belbelio.eclipse.toolkit.widget.outline.OutlineModel;
import com.belbelio.eclipse.toolkit.widget.outline.Row;
import com.belbelio.eclipse.toolkit.widget.outline.TextCell;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;

public class FreezableTextCell extends TextCell
{
	public FreezableTextCell(int alignment, ColumnCompareType compareType)
	{
		super(alignment, compareType);
	}

	public FreezableTextCell(int alignment)
	{
		super(alignment);
	}

	@Override
	final public Color getBackgroundColor(Device device, boolean isRowSelected, boolean hasFocus, Row row, Column column)
	{
		if(isFrozen(row))
		{
			return Colors.getFrozenBackground();
		}
		else
		{
			// Null from the hook means no special colour, so the inherited colour is used.
			Color cellColor = getNonFrozenBackgroundColor(device, isRowSelected, hasFocus, row, column);
			if (cellColor == null)
				cellColor = super.getBackgroundColor(device, isRowSelected, hasFocus, row, column);
			return cellColor;
		}
	}

	/**
	 * Subclasses can override this to colour unfrozen cells; returning null keeps the TextCell
	 * default.
	 */
	public Color getNonFrozenBackgroundColor(Device device, boolean isRowSelected, boolean hasFocus, Row row,
			Column column)
	{
		// No specific colour by default
		return null;
	}

	/**
	 * Follows row, then owner model, then the model's user reference; a null link or a
	 * non-Freezable controller counts as not frozen.
	 */
	public boolean isFrozen(Row row)
	{
		if (row != null)
		{
			OutlineModel model = row.getOwner();
			if (model != null)
			{
				Object controller = model.getUserRef();
				if (controller instanceof Freezable)
				{
					Freezable freezable = (Freezable) controller;
					return freezable.isFrozen();
				}
			}
		}
		
		return false;
	}
}
