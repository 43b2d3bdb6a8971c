/*
 * Reads a record's values as plain strings, without any column formatter. getPrimaryKey finds the
 * table's primary-ID field and passes it to getRawDataAsText, which converts the cell according to
 * the field's data type.
 */
package com.belbelio.debugger.views.data;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.datamodel.DataType;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelCellData;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelField;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelRecord;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelTable;

import java.util.Iterator;

public class RecordUtils
{



    public static String getPrimaryKey(final IDataModelTable table_, final IDataModelRecord record_)
    {
        // Only the first field flagged as primary ID is used; a table with none yields null.
        Iterator<IDataModelField> iter = table_.getFields().iterator();
        while (iter.hasNext())
        {

            IDataModelField field = iter.next();
            if (field.isPrimaryID())
            {

                return RecordUtils.getRawDataAsText(field, record_);
            }
        }
        return null;
    }

    /**
     * NUMBER and ADDRESS cells use their toString, so an Integer 42 gives "42", and TEXT returns
     * the stored text; a null number or address leaves the switch and returns null.
     */
    public static String getRawDataAsText(final IDataModelField field_, final IDataModelRecord record_)
    {
        IDataModelCellData data = record_.getCellData(field_);

        DataType type = field_.getDataType();
        switch (type)
        {
            case NUMBER:
            {
                Number number = data.getNumber();
                if (number != null)
                {
                    return number.toString();
                }
            }
            break;
            case ADDRESS:
            {
                IAddress address = data.getAddress();
                if (address != null)
                {
                    return address.toString();
                }
            }
            break;
            case TEXT:
                return data.getText();
        }
        return null;
    }
}
