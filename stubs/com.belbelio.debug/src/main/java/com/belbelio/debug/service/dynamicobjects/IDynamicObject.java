/* Stand-in for the debugger engine's dynamic object: a shared library or module (not served). */
package com.belbelio.debug.service.dynamicobjects;

import com.belbelio.debug.core.interfaces.addresses.IAddress;

public interface IDynamicObject
{
    enum ObjectKind
    {
        LINUX_SHARED_LIBRARY, LINUX_KERNEL_MODULE,
        /** The stand-in's own kind for an executable image. */
        EXECUTABLE
    }

    String getName();

    ObjectKind getKind();

    IAddress getAddress();

    String getHostPath();

    boolean hasLoadedSymbols();
}
