/* Stand-in for the debugger engine's reader of 32-bit Arm ELF files (not served). */
package com.belbelio.debug.core.targetabstraction.arm.elf;

import com.belbelio.debug.core.imagereader.nelf.ELFFile;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;

import java.io.File;

public class ARMELFFile extends ELFFile
{
    /** @param options reader options; none are known, so null */
    public ARMELFFile(File file, IAddress base, Object options) throws DebugException
    {
        super(file, base);
        if (is64())
        {
            throw new DebugException(file + " is not a 32-bit ELF file");
        }
    }
}
