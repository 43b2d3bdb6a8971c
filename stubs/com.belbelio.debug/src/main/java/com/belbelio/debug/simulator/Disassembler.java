/* Stand-in for the debugger engine (not served): disassembly of the simulated target's memory, handed on to Debian's binutils-arm-none-eabi objdump; without it, the instruction decoder gives sizes and raw encodings. */
package com.belbelio.debug.simulator;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.expressions.ByteOrder;
import com.belbelio.debug.core.interfaces.target.abstraction.IInstructionSet;
import com.belbelio.debug.core.interfaces.target.abstraction.InstructionSets;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.ARMInstructionSets;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.icodec.InstructionDecoder;
import com.belbelio.debug.service.disassembly.IDisassembleService;
import com.belbelio.debug.service.disassembly.IDisassembledInstruction;
import com.belbelio.debug.service.registers.RegisterValue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Disassembler implements IDisassembleService
{
    private static final String OBJDUMP = "arm-none-eabi-objdump";
    private static final Pattern LINE = Pattern.compile("^\\s*([0-9a-f]+):\\s+((?:[0-9a-f]{2,8} )+)\\s*(.*)$");

    private final Sim mSim;
    /** Disassembled text by instruction set and address; kept while the bytes stay the same. */
    private final Map<String, Insn> mCache = new HashMap<>();
    private Boolean mHaveObjdump;

    Disassembler(Sim sim)
    {
        mSim = sim;
    }

    @Override
    public List<IInstructionSet> listInstructionSets(IExecutionContext context)
    {
        return mSim.isMProfile() ? List.of(ARMInstructionSets.THUMB) : List.of(ARMInstructionSets.ARM, ARMInstructionSets.THUMB);
    }

    @Override
    public IDisassembledInstruction[] disassemble(IExecutionContext context, IAddress address, int forward, int backward,
        IInstructionSet instructionSet, ByteOrder order, int accessWidth, boolean additionalInformation, boolean labels,
        boolean useCache) throws IOException
    {
        long at = address.getAddress();
        // DATA is the views' "[Auto]": the set of the code at the address
        IInstructionSet set = instructionSet != null && instructionSet != InstructionSets.DATA ? instructionSet : mSim.instructionSet(at);
        ByteOrder bo = order != null ? order : mSim.byteOrder();
        long start = backward > 0 ? back(at, backward, set) : at;
        List<Insn> out = new ArrayList<>();
        long a = start;
        int wanted = Math.max(0, forward) + (int) Math.min(backward, countBetween(start, at, set));
        while (out.size() < wanted)
        {
            Insn insn = insn(a, set, bo);
            out.add(insn);
            a += insn.mSize;
        }
        return out.toArray(new IDisassembledInstruction[0]);
    }

    private int countBetween(long from, long to, IInstructionSet set)
    {
        int n = 0;
        for (long a = from; a < to; a += size(a, set))
        {
            n++;
        }
        return n;
    }

    int size(long address, IInstructionSet set)
    {
        if (set == ARMInstructionSets.THUMB || set == ARMInstructionSets.THUMB2EE)
        {
            return InstructionDecoder.thumbSize((int) mSim.mMemory.readWord(address, 2));
        }
        return 4;
    }

    /** @return the address count instructions before address, found by decoding forward from the function start */
    private long back(long address, int count, IInstructionSet set)
    {
        Func f = mSim.mSymbols.function(address);
        long from = f != null ? f.mStart : address - 4L * count;
        if (f != null && address - from > 4096)
        {
            from = address - 4L * count;
        }
        List<Long> starts = new ArrayList<>();
        long a = from;
        while (a < address)
        {
            starts.add(a);
            a += size(a, set);
        }
        if (a != address)
        {
            return address - (long) size(address, set) * count;
        }
        return starts.isEmpty() ? address : starts.get(Math.max(0, starts.size() - count));
    }

    private Insn insn(long address, IInstructionSet set, ByteOrder order) throws IOException
    {
        int size = size(address, set);
        byte[] bytes = mSim.mMemory.read(address, size);
        String key = set.getName() + order + address;
        synchronized (mCache)
        {
            Insn cached = mCache.get(key);
            if (cached != null && Arrays.equals(cached.mBytes, bytes))
            {
                return cached;
            }
        }
        // a window at a time, so that a view or a trace does not start a process for each instruction
        for (Insn insn : objdump(address, 256, set, order))
        {
            synchronized (mCache)
            {
                mCache.put(set.getName() + order + insn.mAddress, insn);
            }
        }
        synchronized (mCache)
        {
            Insn cached = mCache.get(key);
            if (cached != null && Arrays.equals(cached.mBytes, bytes))
            {
                return cached;
            }
        }
        return new Insn(address, bytes, ".inst 0x" + opcode(bytes, set, order).toLowerCase(), set, order);
    }

    private List<Insn> objdump(long address, int length, IInstructionSet set, ByteOrder order) throws IOException
    {
        List<Insn> out = new ArrayList<>();
        if (set == InstructionSets.DATA || set == ARMInstructionSets.A64 || Boolean.FALSE.equals(mHaveObjdump))
        {
            return out;
        }
        byte[] bytes = mSim.mMemory.read(address, length);
        File file = File.createTempFile("disassembly", ".bin");
        try
        {
            Files.write(file.toPath(), bytes);
            // -z: zeros are instructions too, not a "..." that leaves their addresses out
            List<String> cmd = new ArrayList<>(List.of(OBJDUMP, "-D", "-z", "-b", "binary", "-marm", "--adjust-vma=0x" + Long.toHexString(address)));
            if (set != ARMInstructionSets.ARM)
            {
                cmd.add("-Mforce-thumb");
            }
            if (order == ByteOrder.BE)
            {
                cmd.add("-EB");
            }
            cmd.add(file.getPath());
            Process p;
            try
            {
                p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                mHaveObjdump = Boolean.TRUE;
            }
            catch (IOException e)
            {
                mHaveObjdump = Boolean.FALSE;
                return out;
            }
            String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            p.waitFor(10, TimeUnit.SECONDS);
            for (String line : text.split("\n"))
            {
                Matcher m = LINE.matcher(line);
                if (m.matches())
                {
                    long a = Long.parseLong(m.group(1), 16);
                    int size = m.group(2).replace(" ", "").length() / 2;
                    if (a + size <= address + length)
                    {
                        out.add(new Insn(a, mSim.mMemory.read(a, size), m.group(3).trim().replace('\t', ' '), set, order));
                    }
                }
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        finally
        {
            file.delete();
        }
        return out;
    }

    /** The encoding as hex digits in the order of the instruction set's units (halfwords for T32). */
    static String opcode(byte[] bytes, IInstructionSet set, ByteOrder order)
    {
        int unit = set == ARMInstructionSets.THUMB || set == ARMInstructionSets.THUMB2EE ? 2 : 4;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + unit <= bytes.length; i += unit)
        {
            byte[] u = Arrays.copyOfRange(bytes, i, i + unit);
            if (order != ByteOrder.BE)
            {
                for (int j = 0; j < unit / 2; j++)
                {
                    byte t = u[j];
                    u[j] = u[unit - 1 - j];
                    u[unit - 1 - j] = t;
                }
            }
            sb.append(HexFormat.of().withUpperCase().formatHex(u));
        }
        return sb.toString();
    }

    private final class Insn implements IDisassembledInstruction
    {
        final long mAddress;
        final byte[] mBytes;
        final int mSize;
        final String mText;
        final IInstructionSet mSet;
        final ByteOrder mOrder;

        Insn(long address, byte[] bytes, String text, IInstructionSet set, ByteOrder order)
        {
            mAddress = address;
            mBytes = bytes;
            mSize = bytes.length;
            mText = text;
            mSet = set;
            mOrder = order;
        }

        @Override
        public IAddress getDisassembledInstructionAddress()
        {
            return Sim.address(mAddress);
        }

        @Override
        public int getInstructionSize()
        {
            return mSize;
        }

        @Override
        public String getOpcode()
        {
            return opcode(mBytes, mSet, mOrder);
        }

        @Override
        public String getDisassembly()
        {
            return mText;
        }

        @Override
        public ByteOrder getByteOrder()
        {
            return mOrder;
        }

        @Override
        public byte[] getMemoryAtInstructionAddress()
        {
            return mBytes.clone();
        }

        @Override
        public List<String> getLabels()
        {
            Func f = mSim.mSymbols.function(mAddress);
            return f != null && f.mStart == mAddress ? List.of(f.mName) : List.of();
        }

        @Override
        public Set<RegisterValue> getRegistersUsedByInstruction()
        {
            return Set.of();
        }
    }
}
