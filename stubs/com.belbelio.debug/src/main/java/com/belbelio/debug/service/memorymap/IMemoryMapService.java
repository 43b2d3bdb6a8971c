/* Stand-in for the debugger engine's memory map service (not served). */
package com.belbelio.debug.service.memorymap;

import com.belbelio.debug.core.interfaces.engine.DebugException;

import java.util.List;

public interface IMemoryMapService
{
    List<MemoryMapEntry> list() throws DebugException;
}
