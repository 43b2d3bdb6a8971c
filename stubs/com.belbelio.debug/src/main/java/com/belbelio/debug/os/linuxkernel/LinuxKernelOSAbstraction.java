/* Stand-in for the debugger engine's Linux kernel awareness (not served). */
package com.belbelio.debug.os.linuxkernel;

import com.belbelio.debug.core.interfaces.target.operatingsystem.IOperatingSystemAbstraction;

public class LinuxKernelOSAbstraction implements IOperatingSystemAbstraction
{
    @Override
    public String getName()
    {
        return "Linux kernel";
    }
}
