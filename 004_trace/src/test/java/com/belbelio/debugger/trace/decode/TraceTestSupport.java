/*
 * Serves as the decoder's callbacks in tests. The decoder asks getInstructionRecord for each
 * address it walks and gets records built from a fixed map of address to decode and text, cached
 * per instruction set and address. Every record it decodes comes back through addTraceRecord into
 * mRecords. Static helpers build proxy trace sources from name/value pairs, normal-space ARM
 * addresses and byte arrays from ints, and describe turns records into short strings for
 * assertions.
 */
package com.belbelio.debugger.trace.decode;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.abstraction.IArchitecture;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.addresses.ARMAddressSpaces;
import com.belbelio.debug.dtsl.IARMCoreTraceSource;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test-only callbacks: a three-instruction loop at 0x8000 (ARM or Thumb), a trace source answering
 * from a table, and the decoded records collected in a list.
 */
class TraceTestSupport implements TraceCallbacks
{
    /**
     * Records in the order the decoder emitted them; tests read this list directly.
     */
    final ArrayList<TraceRecord> mRecords = new ArrayList<>();
    private final IARMCoreTraceSource mSource;
    /**
     * Maps an address to {InstructionDecode, text}; the text serves as both opcode text and
     * disassembly.
     */
    private final Map<Long, Object[]> mProgram = new HashMap<>();
    /**
     * Keyed by instruction set plus address, so repeated lookups of one address in one instruction
     * set return the same InstructionRecord object.
     */
    private final Map<String, InstructionRecord> mCache = new HashMap<>();

    /**
     * @param source the trace source, see {@link #source}
     * @param thumb  true: ADDS r0,#1 / CMP r0,#10 / BNE 0x8000 at 0x8000 (2 bytes each) and a BX LR
     *               at 0x9000; false: ADD / CMP / BNE as 4-byte ARM instructions
     */
    TraceTestSupport(IARMCoreTraceSource source, boolean thumb)
    {
        mSource = source;
        // Sets the instruction stride: Thumb places ADD, CMP and BNE at 0x8000, 0x8002 and 0x8004,
        // while ARM places them at 0x8000, 0x8004 and 0x8008.
        int size = thumb ? 2 : 4;
        InstructionDecode bne = decode(size);
        // Both offsets lead back to 0x8000 from the ARM PC, which reads as address plus 4 in Thumb
        // state and plus 8 in ARM state: 0x8004 + 4 - 8 and 0x8008 + 8 - 16.
        bne.setBranchDirect(thumb ? -8 : -16);
        // Only BNE is marked conditional; ADD, CMP and BX are not.
        bne.setConditional();
        mProgram.put(0x8000L, new Object[] { decode(size), "ADD" });
        mProgram.put(0x8000L + size, new Object[] { decode(size), "CMP" });
        mProgram.put(0x8000L + 2 * size, new Object[] { bne, "BNE" });
        // BX is 2 bytes even in ARM mode, and as an indirect branch it carries no target of its
        // own.
        InstructionDecode bx = decode(2);
        bx.setBranchIndirect();
        mProgram.put(0x9000L, new Object[] { bx, "BX lr" });
    }

    private static InstructionDecode decode(int size)
    {
        InstructionDecode decode = new InstructionDecode();
        // Any size other than 4 gives a 16-bit decode.
        decode.set32Bit(size == 4);
        return decode;
    }

    /**
     * A trace source of the given type answering the named methods with the given values, and
     * false, 0 or null otherwise; timestamps are 48 bits wide unless given.
     */
    static <T extends IARMCoreTraceSource> T source(Class<T> type, Object... answers)
    {
        Map<String, Object> map = new HashMap<>();
        // Put before the answers, so a "getTimestampSize" pair given by the caller overrides it.
        map.put("getTimestampSize", IARMCoreTraceSource.TimestampSize.BITS_48);
        // Answers come as name/value pairs keyed by method name only, so overloads share one
        // answer. An odd count or a non-String name throws.
        for (int i = 0; i < answers.length; i += 2)
            map.put((String) answers[i], answers[i + 1]);
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            Object value = map.get(method.getName());
            // A method returning long or any primitive other than boolean or int needs an answer,
            // because a null result for a primitive return type makes the proxy call throw
            // NullPointerException.
            return value != null ? value : r == boolean.class ? Boolean.FALSE : r == int.class ? (Object) 0 : null;
        }));
    }

    static IAddress address(long value)
    {
        try
        {
            return ARMAddressSpaces.NORMAL.createAddress(value);
        }
        catch (DebugException e)
        {
            // Turns the checked DebugException into a test failure, so callers need no throws
            // clause.
            throw new AssertionError(e);
        }
    }

    static byte[] bytes(int... values)
    {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            out[i] = (byte) values[i];
        return out;
    }

    /**
     * Instructions as their hex address, with " N" when not taken and " C" when canceled; other
     * records as their text.
     */
    static List<String> describe(List<TraceRecord> records)
    {
        ArrayList<String> out = new ArrayList<>();
        for (TraceRecord r : records)
        {
            // Null means the record is not an instruction, so its text is used instead.
            TraceInstructionRecord i = r.getTraceInstructionRecord();
            out.add(i == null ? r.getText()
                    : Long.toHexString(i.getAddress().getAddress()) + (i.isFailed() ? " N" : "") + (i.isCanceled() ? " C" : ""));
        }
        return out;
    }

    @Override
    public void addTraceRecord(TraceRecord traceRecord)
    {
        mRecords.add(traceRecord);
    }

    @Override
    public InstructionRecord getInstructionRecord(IAddress engineAddress, InstructionSet instructionSet)
    {
        return mCache.computeIfAbsent(instructionSet + ":" + engineAddress, k -> {
            Object[] entry = mProgram.get(engineAddress.getAddress());
            // Addresses outside the map yield an UNKNOWN opcode record, which is cached as well.
            if (entry == null)
                return new InstructionRecord(engineAddress, TraceOpCode.UNKNOWN, instructionSet);
            InstructionRecord record = new InstructionRecord(engineAddress, new TraceOpCode(0, (String) entry[1]), instructionSet);
            record.setDisassembly((String) entry[1]);
            record.setInstructionDecode((InstructionDecode) entry[0]);
            return record;
        });
    }

    @Override
    public InstructionRecord getInstructionRecord(long rawAddress, boolean is32Bit, boolean conditional, InstructionSet instructionSet)
    {
        // The size and condition flags are ignored here; both come from the program map instead.
        return getInstructionRecord(address(rawAddress), instructionSet);
    }

    @Override
    public InstructionRecord getInstructionRecord64b(long rawAddress, boolean is32Bit, boolean conditional, int specialWaypointCode,
            InstructionSet instructionSet)
    {
        // The waypoint code and flags are ignored, as in the 32-bit overload.
        return getInstructionRecord(address(rawAddress), instructionSet);
    }

    @Override
    public boolean isSemihostingEnabled()
    {
        return false;
    }

    @Override
    public IARMCoreTraceSource getTraceSource()
    {
        return mSource;
    }

    @Override
    public IArchitecture getTargetArchitecture()
    {
        return null;
    }
}
