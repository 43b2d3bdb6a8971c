/* Stand-in for the debugger engine's disassembler (not served). */
package com.belbelio.debug.service.disassembly;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.expressions.ByteOrder;
import com.belbelio.debug.core.interfaces.target.abstraction.IInstructionSet;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;

import java.io.IOException;
import java.util.List;

public interface IDisassembleService
{
    /**
     * Disassembles forward instructions from address, after backward instructions before it.
     * A null instruction set or byte order means the one in force at the address.
     */
    IDisassembledInstruction[] disassemble(IExecutionContext context, IAddress address, int forward, int backward,
        IInstructionSet instructionSet, ByteOrder order, int accessWidth, boolean additionalInformation,
        boolean labels, boolean useCache) throws IOException;

    List<IInstructionSet> listInstructionSets(IExecutionContext context);
}
