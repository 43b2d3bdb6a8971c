/* Stand-in for the debugger engine's function (not served). */
package com.belbelio.debug.service;

import com.belbelio.debug.core.interfaces.addresses.IAddress;

public interface IFunction
{
    String getName();

    String getFullyQualifiedName();

    IAddress getAddress();

    boolean isInlined();
}
