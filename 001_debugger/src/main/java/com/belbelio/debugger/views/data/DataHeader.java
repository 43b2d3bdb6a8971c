/*
 * Builds and handles the right-click menu of a data outline's column header. prepareMenu stores
 * the column under the mouse cursor in mColumn, then adds a visibility toggle for each column with
 * a non-negative ID, a show-all item, a formatter group for the hovered column when it has a
 * field, and two reset items. handleCommand dispatches on the command ID strings that prepareMenu
 * created. Toggle and formatter items carry a column or formatter ID appended to a prefix, which
 * is stripped off again to parse it. The formatter branch relies on mColumn from the preceding
 * prepareMenu call.
 */
package com.belbelio.debugger.views.data;

import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenu;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.Header;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.OutlineModel;

import java.text.MessageFormat;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MenuItem;

public class DataHeader extends Header
{
	//----------------------------------------------------------------------

	private DataController mController;
	/**
	 * Column that was under the cursor when the menu was last prepared; it is null when no
	 * DataColumn was found there, and the formatter command then does nothing.
	 */
	private DataColumn mColumn;

	//----------------------------------------------------------------------


	public DataHeader(Composite parent, DataController controller)
	{
		super(parent);
		mController = controller;
	}

	//----------------------------------------------------------------------

	private DataColumn getColumn()
	{
		// Converts the display-level cursor position into this header's coordinates, so that its x
		// value can be matched against column positions.
		Point p = toControl(getShell().getDisplay().getCursorLocation());
		return (DataColumn)getOwner().overColumn(p.x);
	}


	//----------------------------------------------------------------------

	@Override
	public void prepareMenu(ContextMenu menu)
	{
		mColumn = getColumn();

		Outline outline = getOwner();
		OutlineModel model = outline.getModel();

		int visibleColumnCount = model.getVisibleColumnCount();

		for (Column column : model.getColumns())
		{
			// columns with negative IDs are not listed
			if (column.getID() >= 0)
			{
				boolean isVisible = column.isVisible();
				// can't hide the primary column or the last column
				boolean isEnabled = !column.isPrimary() && (!isVisible || visibleColumnCount != 1);
				// The command ID carries the column ID, so column 3 gives "showColumn3", which
				// handleCommand parses back.
				menu.createMenuItem(this, column.getSanitizedName(), ID_SHOW_COLUMN + column.getID(), isEnabled, isVisible);
			}
		}

		menu.createSeparator();
		// Enabled only while at least one column is hidden.
		menu.createMenuItem(this, DataHeader_LS.SHOW_ALL_COLUMNS, ID_SHOW_ALL_COLUMNS, visibleColumnCount != model.getColumnCount());

		// additional commands
		menu.createSeparator();

		DataColumn column = mColumn;
		if (column != null && column.getField() != null)
		{
			// informative caption only
			String caption = MessageFormat.format(DataHeader_LS.COLUMN_FORMAT, column.getField().getTitle());
			menu.createMenuItem(this, caption, null, false);

			// get available formatters for this column
			DataColumnFormatter defaultFormatter = DataColumnFormatter.getDefaultFormatter(mColumn.getField());
			DataColumnFormatter currentFormatter = mColumn.getFormatter();
			// A TreeSet drops entries that compare equal, so the default and current formatters
			// appear once even when the field's list already holds them.
			Set<DataColumnFormatter> list = new TreeSet<DataColumnFormatter>();
			for (DataColumnFormatter formatter : DataColumnFormatter.getFormattersforField(mColumn.getField()))
				list.add(formatter);
			if (defaultFormatter != null)
				list.add(defaultFormatter);
			if (currentFormatter != null)
				list.add(currentFormatter);

			int size = list.size();

			for (DataColumnFormatter formatter : list)
			{
				String title = formatter.getName();
				String id = formatter.getId();
				// The default label is added only when the default is not the current choice.
				// Items are enabled only when more than one formatter exists, so a lone formatter
				// shows as a disabled entry.
				if (formatter == defaultFormatter && currentFormatter != formatter)
					title = title + " (" + DataHeader_LS.DEFAULT + ")"; // $non-nls
				menu.createMenuItem(this, title, ID_FORMATTER + id, size > 1, currentFormatter == formatter);
			}
			menu.createSeparator();
		}

		menu.createMenuItem(this, DataHeader_LS.RESET_SORT, ID_RESET_SORT, true);
		menu.createMenuItem(this, DataHeader_LS.RESET_COLUMNS, ID_RESET_COLUMNS, true);
	}

	//----------------------------------------------------------------------

	@Override
	public void handleCommand(ContextMenu menu, MenuItem item, String groupID, String commandID)
	{
		Outline outline = getOwner();

		if (ID_SHOW_ALL_COLUMNS.equals(commandID))
		{
			for (Column column : outline.getModel().getColumns())
				column.setVisible(true);
			outline.lazyAdjust();
			return;
		}
		else
		if (ID_RESET_COLUMNS.equals(commandID))
		{
			// The controller's state for the table is reset before restoreOutline reapplies it, so
			// the outline picks up the reset layout.
			mController.resetCurrentTable();
			mController.restoreOutline(mController.getSelectedTable(), outline);
			outline.redrawAll();
		}
		else
		if (commandID.startsWith(ID_SHOW_COLUMN))
		{
			OutlineModel model = outline.getModel();
			// The text after the prefix is the column ID, with 0 passed as the fallback value.
			int columnID = NumberUtils.getLocalizedInteger(commandID.substring(ID_SHOW_COLUMN.length()), 0);
			Column column = model.getColumnWithID(columnID);
			if (column != null)
			{
				column.setVisible(!column.isVisible());
				outline.lazyAdjust();
			}
		}
		else
		if (commandID.startsWith(ID_FORMATTER))
		{
			String formatterID = commandID.substring(ID_FORMATTER.length());
			DataColumnFormatter formatter = DataColumnFormatter.getFormatter(formatterID);
			if (formatter != null && mColumn != null && mColumn.getField() != null)
			{
				// The choice is stored in the controller under the column's table and field first,
				// and then applied to the live column.
				mController.setFormatter(mColumn.getTable(), mColumn.getField(), formatter);
				mColumn.setFormatter(formatter);
				outline.lazyAdjust();
			}
		}
		else
		if (commandID.equals(ID_RESET_SORT))
		{
			OutlineModel model = outline.getModel();
			for (Column column : model.getColumns())
			{
				// Only columns with ID -1 are passed to setSort. prepareMenu leaves these columns
				// out of the toggle list because their ID is negative.
				if (column.getID() == -1)
					outline.setSort(column, true, false);
			}
		}

	}

	//----------------------------------------------------------------------


	// command ids

	private static final String ID_SHOW_COLUMN 		= "showColumn";
	/**
	 * The plain IDs are matched with equals and are checked before the startsWith tests for the
	 * prefixes.
	 */
	private static final String ID_SHOW_ALL_COLUMNS = "showAllColumns";
	private static final String ID_RESET_COLUMNS 	= "resetColumns";

	/**
	 * Prefix for formatter items: it is followed by the formatter's getId() value, which
	 * DataColumnFormatter.getFormatter resolves back.
	 */
	private static final String ID_FORMATTER 		= "formatter";
	private static final String ID_RESET_SORT 		= "resetSort";
}
