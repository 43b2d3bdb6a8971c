/* Stand-in for the debugger engine's ARMv6-M architecture (not served). */
package com.belbelio.debug.core.interfaces.target.abstraction.arm;

import com.belbelio.debug.core.interfaces.target.abstraction.IArchitecture;

public class ArchitectureARMv6M implements IArchitecture
{
    @Override
    public String getName()
    {
        return "ARMv6-M";
    }
}
