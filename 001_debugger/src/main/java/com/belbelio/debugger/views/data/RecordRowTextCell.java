/*
 * Renders the text cells of the data outline. Record rows supply their own foreground color.
 * DataColumn cells bound to a field get the normal font for TEXT data and the source font for any
 * other data type. Everything else falls back to the TextCell defaults.
 */
package com.belbelio.debugger.views.data;

import com.belbelio.debug.core.interfaces.datamodel.DataType;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelField;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.Row;
import com.belbelio.eclipse.toolkit.widget.outline.TextCell;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;

/**
 * Cell renderer that picks its font from the field's data type
 */
public class RecordRowTextCell extends TextCell
{
    @Override
    public Color getForegroundColor(final Device device_, final boolean selected_, final boolean primarySelection_,
                    final Row row_, final Column column_)
    {
        // Delegate to the row, so selected record rows get white text and the rest black.
        if (row_ instanceof RecordRow)
        {
            return ((RecordRow) row_).getForegroundColor(device_, selected_, primarySelection_);
        }
        else
        {
            return super.getForegroundColor(device_, selected_, primarySelection_, row_, column_);
        }
    }

    @Override
    public Font getFont(final Row row_, final Column column_)
    {
        if (column_ instanceof DataColumn)
        {
            DataColumn dColumn = (DataColumn) column_;
            IDataModelField field = dColumn.getField();
            if (field != null)
            {
                DataType type = field.getDataType();
                switch (type)
                {
                    case TEXT:
                        return Fonts.getNormal();
                    // The default label shares the ADDRESS and NUMBER branch, so any other data
                    // type also gets the source font.
                    default:
                    case ADDRESS:
                    case NUMBER:
                        return Fonts.getSource();
                }
            }
        }
        // Other column types and columns without a field, such as the index column, keep the
        // inherited font.
        return super.getFont(row_, column_);

    }
}
