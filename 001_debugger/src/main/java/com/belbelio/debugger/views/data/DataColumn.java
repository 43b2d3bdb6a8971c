/*
 * Presents one data model field as a column of an outline view. Its header is the field title with
 * "*" for a primary ID, and its tooltip adds the description, a primary-key note and the linked
 * table title. Visibility and width changes are passed to the owning panel once setPanel has been
 * called. A column without a field stays hidden and ignores width changes.
 */
package com.belbelio.debugger.views.data;

import com.belbelio.debug.core.interfaces.datamodel.IDataModelField;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelTable;
import com.belbelio.eclipse.toolkit.widget.outline.Column;

public class DataColumn extends Column
{
	private IDataModelField	mField;
	private IDataModelTable	mTable;
	private DataColumnFormatter mFormatter;
	private TablePanel mPanel;

	public DataColumnFormatter getFormatter()
	{
		// A formatter set explicitly wins; otherwise the field's format or datatype decides, and a
		// null field yields TEXT.
		if (mFormatter != null)
		{
			return mFormatter;
		}

		// return the default formatter for this field's datatype
		return DataColumnFormatter.getDefaultFormatter(mField);
	}

	public void setFormatter(DataColumnFormatter formatter)
	{
		mFormatter = formatter;
	}

	public void setPanel(TablePanel panel)
	{
		mPanel = panel;
	}

	public DataColumn(int index, Database db, IDataModelTable table, IDataModelField field)
	{
		super(index, field == null ? "" : //$NON-NLS-1$
							  field.getTitle() + (field.isPrimaryID() ? "*" : "")); //$NON-NLS-1$ //$NON-NLS-2$
		mTable = table;
		mField = field;
		if (field != null)
		{
			StringBuilder toolTip = new StringBuilder(field.getDescription());
			if (field.isPrimaryID())
			{
				toolTip.append(" (primary key)"); //$NON-NLS-1$
			}
			if (db != null)
			{
				// The link title is added only when a database is given and it resolves the
				// field's linked table ID.
				IDataModelTable linkTable = db.getTableById(field.getLinkedTableID());
				if (linkTable != null)
				{
					toolTip.append(" (ref: " + linkTable.getTitle() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			setToolTipText(toolTip.toString());
		}
		setRowCell(new RecordRowTextCell());
		if (field != null)
		{
			setVisible(field.isVisibleByDefault());
		}
	}

	public IDataModelField getField()
	{
		return mField;
	}

	public IDataModelTable getTable()
	{
		return mTable;
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// The panel is still null while the constructor runs, so the visibility set there does not
		// trigger a panel update.
		if(mPanel != null)
		{
			mPanel.updateConfiguration();
		}
	}

	@Override
	public boolean isVisible()
	{
		// hide if we don't have a field
		if (mField == null)
		{
			return false;
		}
		return super.isVisible();
	}

	@Override
	public void setPreferredWidth(int preferredWidth)
	{
		// ignore if we don't have a field
		if (mField == null)
		{
			return;
		}
		super.setPreferredWidth(preferredWidth);

		if(mPanel != null)
		{
			mPanel.updateConfiguration();
		}
	}
}
