/* Stand-in for the debugger engine's register (not served). */
package com.belbelio.debug.core.interfaces.registers;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;

public interface IRegister
{
    RegisterName getName();

    RegisterProperties getProperties() throws DebugException;

    /** @return where the register is, as a name (the canonical name for core registers) */
    String registerLocation() throws DebugException;

    /** @return the memory address of a memory-mapped register, else null */
    IAddress registerAddress() throws DebugException;
}
