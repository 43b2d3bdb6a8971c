/* Stand-in for the debugger engine's Linux application awareness (not served). */
package com.belbelio.debug.os.linux;

import com.belbelio.debug.core.interfaces.target.operatingsystem.IOperatingSystemAbstraction;

public class LinuxOSAbstraction implements IOperatingSystemAbstraction
{
    @Override
    public String getName()
    {
        return "Linux";
    }
}
