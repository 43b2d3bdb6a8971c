/* Stand-in for the debugger engine's disassembled instruction (not served). */
package com.belbelio.debug.service.disassembly;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.expressions.ByteOrder;
import com.belbelio.debug.service.registers.RegisterValue;

import java.io.IOException;
import java.util.List;
import java.util.Set;

public interface IDisassembledInstruction
{
    IAddress getDisassembledInstructionAddress();

    int getInstructionSize();

    /** @return the encoding as hex digits, e.g. "F000F800" */
    String getOpcode();

    String getDisassembly();

    ByteOrder getByteOrder();

    byte[] getMemoryAtInstructionAddress() throws IOException;

    /** @return the symbols that name this address */
    List<String> getLabels();

    Set<RegisterValue> getRegistersUsedByInstruction();
}
