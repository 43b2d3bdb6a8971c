package com.belbelio.debugger.trace.decode;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.target.abstraction.IArchitecture;
import com.belbelio.debug.dtsl.IARMCoreTraceSource;

/**
 * Interface implemented by the caller in order to access memory, get or set instruction record
 * information and decode trace source information.
 */
public interface TraceCallbacks extends ITraceCollector
{
    /**
     * Get record for this instruction, allocate a new one or return null.
     *
     * <p>Configures the record attributes to match what the caller is decoding at the address.
     *
     * @param engineAddress fully qualified address of the instruction.
     * @param instructionSet instruction set we are in.
     * @return {@link InstructionRecord} or null if address not found in cache.
     */
    InstructionRecord getInstructionRecord(IAddress engineAddress, InstructionSet instructionSet);

    /**
     * Get record for this instruction, allocate a new one or return null.
     *
     * <p>Configures the record attributes to match what the caller is decoding at the address.
     *
     * @param rawAddress 64-bit address of the instruction.
     * @param conditional can be true, was the instruction conditional.
     * @param instructionSet instruction set we are in.
     * @return {@link InstructionRecord} or null if address not found in cache.
     */
    InstructionRecord getInstructionRecord(long rawAddress, boolean is32Bit, boolean conditional, InstructionSet instructionSet);

    /**
     * Get a 64 bit record, which will determine whether long discontinuity branches were present.
     * @param rawAddress 64-bit address of the instruction.
     * @param conditional can be true, was the instruction conditional.
     * @param instructionSet instruction set we are in.
     * @param specialWaypointCode 12 bit special waypoint ID. If this is non-zero it is preferred to a long discontinuity.
     * @return {@link InstructionRecord} or null if address not found in cache.
     */
    InstructionRecord getInstructionRecord64b(long rawAddress, boolean is32Bit, boolean conditional, int specialWaypointCode, InstructionSet instructionSet);

    /**
     * @return <code>true</code> if semihosting is enabled.
     */
    boolean isSemihostingEnabled();

    /**
     * @return the trace source.
     */
    IARMCoreTraceSource getTraceSource();


    /**
     * @return the target architecture.
     */
    IArchitecture getTargetArchitecture();
}
