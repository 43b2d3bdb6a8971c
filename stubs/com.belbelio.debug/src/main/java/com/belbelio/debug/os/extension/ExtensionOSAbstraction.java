/* Stand-in for the debugger engine's OS awareness given by a configuration database extension (not served). */
package com.belbelio.debug.os.extension;

import com.belbelio.debug.configdatabase.interfaces.IOSExtension;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IOperatingSystemAbstraction;

public class ExtensionOSAbstraction implements IOperatingSystemAbstraction
{
    private final IOSExtension mExtension;

    public ExtensionOSAbstraction(IOSExtension extension)
    {
        mExtension = extension;
    }

    @Override
    public String getName()
    {
        return mExtension.getName();
    }
}
