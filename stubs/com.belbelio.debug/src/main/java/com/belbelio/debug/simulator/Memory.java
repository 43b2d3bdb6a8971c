/* Stand-in for the debugger engine (not served): the simulated target's memory, sparse pages of bytes (unwritten bytes read as 0), or on a gdbserver connection the target's memory read and written through gdbserver, and its memory map from the sections of the loaded images. */
package com.belbelio.debug.simulator;

import com.belbelio.debug.core.imagereader.nelf.ELFFile;
import com.belbelio.debug.core.interfaces.addresses.AddressRangeFactory;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.addresses.IAddressRange;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.events.MemoryWriteEvent;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.addresses.ARMAddressSpaces;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.memory.IMemoryBlock;
import com.belbelio.debug.service.memory.IMemoryService;
import com.belbelio.debug.service.memorymap.IMemoryMapService;
import com.belbelio.debug.service.memorymap.MemoryMapEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Memory implements IMemoryService, IMemoryMapService
{
    private static final int PAGE = 4096;

    private final Sim mSim;
    private final Map<Long, byte[]> mPages = new HashMap<>();

    Memory(Sim sim)
    {
        mSim = sim;
    }

    synchronized byte[] read(long address, int length)
    {
        if (mSim.mGdb != null)
        {
            return mSim.mGdb.read(address & 0xFFFFFFFFL, length);
        }
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++)
        {
            long a = (address + i) & 0xFFFFFFFFL;
            byte[] page = mPages.get(a / PAGE);
            out[i] = page == null ? 0 : page[(int) (a % PAGE)];
        }
        return out;
    }

    /** Writes without an event (images being loaded). */
    synchronized void put(long address, byte[] bytes)
    {
        if (mSim.mGdb != null)
        {
            mSim.mGdb.write(address & 0xFFFFFFFFL, bytes);
            return;
        }
        for (int i = 0; i < bytes.length; i++)
        {
            long a = (address + i) & 0xFFFFFFFFL;
            mPages.computeIfAbsent(a / PAGE, k -> new byte[PAGE])[(int) (a % PAGE)] = bytes[i];
        }
    }

    void write(long address, byte[] bytes)
    {
        put(address, bytes);
        mSim.post(new MemoryWriteEvent(mSim, Sim.address(address), bytes.length));
    }

    long readWord(long address, int size)
    {
        byte[] b = read(address, size);
        long v = 0;
        for (int i = size - 1; i >= 0; i--)
        {
            v = v << 8 | (b[i] & 0xFF);
        }
        return v;
    }

    static byte[] bytes(long value, int size)
    {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++)
        {
            b[i] = (byte) (value >>> (8 * i));
        }
        return b;
    }

    @Override
    public List<IMemoryBlock> readMemoryBlocks(IExecutionContext context, IAddress address, int length, int accessWidth,
        boolean useCache) throws DebugException
    {
        byte[] bytes = read(address.getAddress(), length);
        IAddressRange range = AddressRangeFactory.getAddressRange(address, address.addOffset(Math.max(length, 1) - 1));
        return List.of(new IMemoryBlock()
        {
            @Override
            public IAddressRange getAddressRange()
            {
                return range;
            }

            @Override
            public byte[] getBytes()
            {
                return bytes;
            }
        });
    }

    @Override
    public void writeMemory(IExecutionContext context, IAddress address, byte[] bytes) throws DebugException
    {
        write(address.getAddress(), bytes);
    }

    @Override
    public void writeMemory(IExecutionContext context, IAddress address, int accessWidth, byte[] bytes) throws DebugException
    {
        write(address.getAddress(), bytes);
    }

    @Override
    public List<MemoryMapEntry> list() throws DebugException
    {
        List<MemoryMapEntry> entries = new ArrayList<>();
        // every address of the simulated memory can be read and written; the sections name parts of it
        entries.add(new MemoryMapEntry(AddressRangeFactory.getAddressRange(ARMAddressSpaces.VIRTUAL.getZeroAddress(),
            ARMAddressSpaces.VIRTUAL.getMaxAddress()), MemoryMapEntry.AccessMode.READ_WRITE));
        for (Image image : mSim.mSymbols.images())
        {
            for (ELFFile.Section s : image.mSections)
            {
                if (s.size() > 0)
                {
                    IAddress start = Sim.address(s.address() + image.mOffset);
                    entries.add(new MemoryMapEntry(AddressRangeFactory.getAddressRange(start, start.addOffset(s.size() - 1)),
                        s.write() ? MemoryMapEntry.AccessMode.READ_WRITE : MemoryMapEntry.AccessMode.READ_ONLY));
                }
            }
        }
        return entries;
    }
}
