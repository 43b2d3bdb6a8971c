/* Stand-in for the debugger engine's stack frame (not served). */
package com.belbelio.debug.service;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.service.address.descriptions.IAddressInformation;

public interface IStackElement
{
    IAddress getProgramAddress();

    IAddress getStackAddress();

    IAddressInformation getExecutionAddressInformation();
}
