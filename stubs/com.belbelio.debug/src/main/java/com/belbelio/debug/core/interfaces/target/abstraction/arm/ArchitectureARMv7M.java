/* Stand-in for the debugger engine's ARMv7-M architecture (not served). */
package com.belbelio.debug.core.interfaces.target.abstraction.arm;

import com.belbelio.debug.core.interfaces.target.abstraction.IArchitecture;

public class ArchitectureARMv7M implements IArchitecture
{
    @Override
    public String getName()
    {
        return "ARMv7-M";
    }
}
