/* Stand-in for the debugger engine's memory service (not served). */
package com.belbelio.debug.service.memory;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;

import java.util.List;

public interface IMemoryService
{
    /** Reads length units from address as blocks of readable memory (gaps are left out). */
    List<IMemoryBlock> readMemoryBlocks(IExecutionContext context, IAddress address, int length, int accessWidth,
        boolean useCache) throws DebugException;

    void writeMemory(IExecutionContext context, IAddress address, byte[] bytes) throws DebugException;

    void writeMemory(IExecutionContext context, IAddress address, int accessWidth, byte[] bytes) throws DebugException;
}
