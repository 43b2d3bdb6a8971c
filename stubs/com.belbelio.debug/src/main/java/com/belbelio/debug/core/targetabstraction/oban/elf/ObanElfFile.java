/* Stand-in for the debugger engine's reader of 64-bit Arm ELF files (not served). */
package com.belbelio.debug.core.targetabstraction.oban.elf;

import com.belbelio.debug.core.imagereader.nelf.ELFFile;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;

import java.io.File;

public class ObanElfFile extends ELFFile
{
    /** @param options reader options; none are known, so null */
    public ObanElfFile(File file, IAddress base, Object options) throws DebugException
    {
        super(file, base);
        if (!is64())
        {
            throw new DebugException(file + " is not a 64-bit ELF file");
        }
    }
}
