/* Stand-in for the debugger engine's ELF header (not served). */
package com.belbelio.debug.core.interfaces.image.elf;

public interface IElfHeader
{
    /** @return e_type (2 = executable) */
    int getType();
}
