/* Stand-in for the debugger engine's OS data model cell (not served). */
package com.belbelio.debug.core.interfaces.datamodel;

import com.belbelio.debug.core.interfaces.addresses.IAddress;

public interface IDataModelCellData
{
    String getText();

    Number getNumber();

    IAddress getAddress();

    String getDescription();
}
