/*
 * Wraps one record of a data model table as a row in the outline. Cell values come from the
 * record's cell data for the field of each DataColumn. Text is produced by the column's formatter,
 * while NUMBER and ADDRESS fields also give long or double values, with 0 for anything missing. A
 * column with no field and ID -1 shows the row's index. The frozen and highlight flags are set
 * from outside and only change the background color.
 */
package com.belbelio.debugger.views.data;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.datamodel.DataType;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelCellData;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelField;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelRecord;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelTable;
import com.belbelio.debugger.views.common.Freezable;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.RGB;

public class RecordRow extends Row implements Freezable
{

    /**
     * Blended into the background of highlighted rows.
     */
    private static final RGB HIGHLIGHT_COLOR = new RGB(255, 120, 255);

    private IDataModelRecord mRecord;
    private boolean mHighlight;
    private IDataModelTable mTable;
    private boolean mFrozen;

    /**
     * Shown in the index column, the one with no field and ID -1.
     */
    private int mIndex;

    public RecordRow(final IDataModelTable table_, final IDataModelRecord record_, final int index_)
    {
        mTable = table_;
        mRecord = record_;
        mIndex = index_;
    }

    @Override
    public void setFrozen(final boolean frozen_)
    {
        mFrozen = frozen_;
    }

    @Override
    public boolean isFrozen()
    {
        return mFrozen;
    }



    /**
     * Text of the table's first primary-ID field in this record, or null when the table has none.
     */
    public String getPrimaryId()
    {
        return RecordUtils.getPrimaryKey(mTable, mRecord);
    }

    /**
     * Returns 0 for non-DataColumns, columns without a field, absent cell data and TEXT fields; a
     * null number or address breaks out of the switch to the final return 0.
     */
    @Override
    public long getDataAsLong(final Column column_)
    {
        if (column_ instanceof DataColumn)
        {
            DataColumn dc = (DataColumn) column_;
            IDataModelField field = dc.getField();
            if (field != null)
            {
                IDataModelCellData data = mRecord.getCellData(field);
                if (data == null)
                {
                    return 0;
                }

                DataType type = field.getDataType();
                switch (type)
                {
                    case NUMBER:
                    {
                        Number number = data.getNumber();
                        if (number != null)
                        {
                            // Fractions are cut off by longValue; for example, 2.9 becomes 2.
                            return number.longValue();
                        }
                    }
                    break;
                    case ADDRESS:
                    {
                        IAddress address = data.getAddress();
                        if (address != null)
                        {
                            return address.getAddress();
                        }
                    }
                    break;
                    case TEXT:
                        return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Follows the same rules as getDataAsLong, but a NUMBER keeps its fraction and an ADDRESS is
     * widened to double.
     */
    public double getDataAsDouble(final Column column_)
    {
        if (column_ instanceof DataColumn)
        {
            DataColumn dc = (DataColumn) column_;
            IDataModelField field = dc.getField();
            if (field != null)
            {
                IDataModelCellData data = mRecord.getCellData(field);
                if (data == null)
                {
                    return 0;
                }

                DataType type = field.getDataType();
                switch (type)
                {
                    case NUMBER:
                    {
                        Number number = data.getNumber();
                        if (number != null)
                        {
                            return number.doubleValue();
                        }
                    }
                    break;
                    case ADDRESS:
                    {
                        IAddress address = data.getAddress();
                        if (address != null)
                        {
                            return address.getAddress();
                        }
                    }
                    break;
                    case TEXT:
                        return 0;
                }
            }
        }
        return 0;
    }

    @Override
    public String getDataAsText(final Column column_)
    {
        if (column_ instanceof DataColumn)
        {
            DataColumn dc = (DataColumn) column_;
            IDataModelField field = dc.getField();
            if (field != null)
            {

                IDataModelCellData data = mRecord.getCellData(field);
                if (data == null)
                {
                    return null;
                }

                // The column's formatter decides how this field's cell data reads as text.
                return ((DataColumn) column_).getFormatter().format(data, field);

            }
            else if (((DataColumn) column_).getID() == -1)
            {
                return Integer.toString(mIndex);
            }
        }
        return null;
    }



    /**
     * Edits are dropped; the row only displays record data.
     */
    @Override
    public void setData(final Column column_, final Object data_)
    {

    }

    /* Get the tooltip for a particular column */
    @Override
    public String getToolTipText(final Column column_)
    {
        // Prefers the cell's own description and falls back to the column tooltip; returns null
        // when the record has no data for the field.
        if (column_ instanceof DataColumn)
        {
            IDataModelField field = ((DataColumn) column_).getField();
            if (field != null)
            {
                IDataModelCellData data = mRecord.getCellData(field);
                if (data != null)
                {
                    String tt = data.getDescription();
                    if (tt == null)
                    {
                        tt = column_.getToolTipText();
                    }
                    return tt;
                }
            }
        }
        return null;
    }

    /**
     * Overriding this method enables tooltips to be generically displayed when
     * cells are truncated.
     * <p>
     * Returning null means no tooltip will be displayed unless {@link #getToolTipText(Column)}
     * does not return null.
     *
     * @param column_
     * @return null if no tooltip should be displayed.
     *
     */
    @Override
    public String getToolTipTextWhenTruncated(final Column column_)
    {
        return super.getToolTipTextWhenTruncated(column_);
    }

    /**
     * Set from outside and read only by getBackgroundColor.
     */
    public void setHighlight(final boolean highlight_)
    {
        mHighlight = highlight_;
    }

    public boolean isHighlighted()
    {
        return mHighlight;
    }

    public IDataModelRecord getRecord()
    {
        return mRecord;
    }

    /**
     * Gets the background color of this rows cells
     * @param device_
     * @param selected_
     * @param primarySelection_
     *
     */
    @Override
    public Color getBackgroundColor(final Device device_, final boolean selected_, final boolean primarySelection_)
    {
        // The frozen color replaces this base, and the selection color replaces either one when
        // the row is selected.
        Color bgColor = Colors.getNonEditableCellBackground();

        if (isFrozen())
        {
            bgColor = Colors.getFrozenBackground();
        }

        if (isHighlighted())
        {
            if (selected_)
            {
                bgColor = Colors.getSystemSelection(primarySelection_);
            }
            // The color chosen so far, whether selected or not, is blended with HIGHLIGHT_COLOR at
            // weight 50, so highlighted rows stay distinct when selected or frozen.
            RGB rgb = Colors.blend(bgColor.getRGB(), RecordRow.HIGHLIGHT_COLOR, 50);
            bgColor = Colors.COLORS.create(rgb);

        }
        else
        {
            if (selected_)
            {
                bgColor = Colors.getSystemSelection(primarySelection_);
            }
        }
        return bgColor;
    }

    /**
     * White text on selected rows and black otherwise; the frozen and highlight flags have no
     * effect here. RecordRowTextCell delegates to this method.
     */
    public Color getForegroundColor(final Device device_, final boolean selected_, final boolean primarySelection_)
    {
        if (selected_)
        {
            return Colors.getSystemWhite();
        }
        return Colors.getSystemBlack();
    }

}
