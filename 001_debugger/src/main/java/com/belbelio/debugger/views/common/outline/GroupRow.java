package com.belbelio.debugger.views.common.outline;

import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.RGB;

public abstract class GroupRow extends Row
{
	private String mName;

	public GroupRow(String name)
	{
		// Groups must allow expansion
		mName = name;
		setCanHaveChildren(true);
	}

	final public String getName()
	{
		return mName;
	}

	final public String getGroupCount()
	{
		// GROUP_COUNT is a format string that receives the child count as its only argument.
		return String.format(GroupRow_LS.GROUP_COUNT, getChildCount());
	}

	@Override
	final public Color getBackgroundColor(Device device, boolean isRowSelected, boolean hasFocus)
	{
		// Highlight a group in a different colour when it is not selected
		if (isRowSelected)
			return null;
		else
			return Colors.COLORS.create(new RGB(223, 228, 247));
	}

	@Override
	final public void setData(Column column, Object data)
	{
		// This is a read only row
		return;
	}
}
