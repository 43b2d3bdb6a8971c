/*
 * Picks the operating system abstraction from the config database helper: a LINUX or LINUX_KERNEL
 * project type ID gives the matching built-in abstraction, and otherwise a configured OS extension
 * is wrapped.
 */
package com.belbelio.debugger.control;

import com.belbelio.debug.configdatabase.interfaces.IOSExtension;
import com.belbelio.debug.configdatabase.interfaces.IProjectType;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IOperatingSystemAbstraction;
import com.belbelio.debug.os.extension.ExtensionOSAbstraction;
import com.belbelio.debug.os.linux.LinuxOSAbstraction;
import com.belbelio.debug.os.linuxkernel.LinuxKernelOSAbstraction;
import com.belbelio.debugger.control.target.ConfigDBHelper;

class OSAbstractionFactory
{
    public static IOperatingSystemAbstraction createOSAbstraction(ConfigDBHelper cdbHelper) throws DebugException
    {
        IProjectType.OSAbstractionID id = cdbHelper.getProjectTypeOSAbstractionID();
        if (id != null)
        {
            switch (id)
            {
            case LINUX:
                return new LinuxOSAbstraction();

            case LINUX_KERNEL:
                return new LinuxKernelOSAbstraction();
            // Any other ID, or a null one, falls through to the extension lookup, so a built-in ID
            // always wins over a configured extension.
            default:
                break;
            }
        }

        IOSExtension osExtension = cdbHelper.getOSExtension();
        if (osExtension == null)
        {
            // Null means neither source gave an abstraction, so callers must handle a null result.
            return null;
        }

        return new ExtensionOSAbstraction(osExtension);
    }
}
