package com.belbelio.debugger.control;

import com.belbelio.debug.core.engine.memory.MemoryMapChangedEvent;
import com.belbelio.debug.core.interfaces.addresses.AddressFormatException;
import com.belbelio.debug.core.interfaces.addresses.AddressRangeFactory;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.addresses.IAddressRange;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.memory.MemoryTableProperties;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.memorymap.MemoryMapEntry;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.IMemoryMapChangedEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Each {@link ConnectionController} instantiates a MemoryManager at creation
 * time; this class listens for changes to the currently available memory
 * regions within the ConnectionController's type context in a thread safe
 * manner.
 */
public class MemoryManager implements IMemoryMapChangedEventListener
{

    /**
     * Queries take the read lock and may run concurrently; dispose and map replacement take the
     * write lock.
     */
    private ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    private List<MemoryMapEntry> mMemoryMapList = new ArrayList<MemoryMapEntry>();
    private ConnectionController mController;
    private volatile boolean mIsDisposed;

    /**
     * Creates a new memory manager using the specified controller
     * 
     * @param controller the connection that will be listened to for memory map
     *            changes and from which to retrieve memory details
     */
    public MemoryManager(ConnectionController controller)
    {
        mController = controller;
        // Registered from the constructor; only dispose removes this listener again.
        mController.addDebuggerEventListener(this);
    }

    /**
     * Prepare for clean shutdown
     */
    public void dispose()
    {
        // Taking the write lock makes dispose wait for running queries. A second call returns
        // early.
        mLock.writeLock().lock();
        try
        {
            if (mIsDisposed)
                return;

            mIsDisposed = true;

            mController.removeDebuggerEventListener(this);
            mMemoryMapList.clear();
            // Nulled after the flag is set, so every method must check mIsDisposed before touching
            // mController.
            mController = null;
        }
        finally
        {
            mLock.writeLock().unlock();
        }
    }

    /**
     * Retrieves a copy of the current memory map (memory regions).
     * 
     * @return the list of current memory details, or <code>null</code> if this
     *         manager has been disposed
     */
    public List<MemoryMapEntry> getMemoryMap()
    {
        mLock.readLock().lock();
        try
        {
            if (mIsDisposed)
                return null;

            // Returns a copy so callers can iterate it without holding the lock.
            return new ArrayList<MemoryMapEntry>(mMemoryMapList);
        }
        finally
        {
            mLock.readLock().unlock();
        }
    }

    /**
     * Retrieves all memory map entries that include the supplied address
     * 
     * @param address the address to search for
     * @return a list containing all the relevant entries
     * @throws NullPointerException if the supplied address was <code>null</code>
     */
    public List<MemoryMapEntry> getEntriesForAddress(IAddress address)
    {
        // Rejects null before the lock is taken, so no lock is left held on this path.
        if (address == null)
        {
            throw new NullPointerException();
        }

        ArrayList<MemoryMapEntry> entries = new ArrayList<MemoryMapEntry>();
        mLock.readLock().lock();
        try
        {
            if (mIsDisposed)
                return entries;

            for (MemoryMapEntry entry : mMemoryMapList)
            {
                IAddressRange range = entry.getAddressRange();
                if (range != null)
                {
                    // An entry matches only if its address-space prefix equals the address's
                    // prefix, so the same numeric offset in another space does not count.
                    if (range.getStart().getAddressSpace().getAddressPrefix()
                            .equals(address.getAddressSpace().getAddressPrefix())
                            && range.contains(address))
                    {
                        entries.add(entry);
                    }
                }
            }
        }
        catch (DebugException e)
        {
            // If an exception occurred... log it & return whatever we have so far
            DebuggerPlugin.log(e);
        }
        finally
        {
            mLock.readLock().unlock();
        }
        return entries;
    }

    /**
     * Returns whether the supplied address range can be read without violating
     * any declared memory readability
     * 
     * @param address the start address of the range to check
     * @param length the length of the range to check, in whole addressable
     *            units
     * @return whether the range is allowed to be read
     */
    public boolean canReadAddressRange(IAddress address, long length)
    {
        mLock.readLock().lock();
        try
        {
            if (mIsDisposed)
                return false;

            // Both the permission checks and the running-thread check come before the empty-map
            // shortcut, so an unknown map never overrides them.
            if ((address == null) || (!mController.getPermissions().canAccessMemory()))
            {
                // Can not allow it if there is no data, or the engine is not
                // capable of producing it
                return false;
            }

            if (mController.getPermissions().isCurrentThreadRunning())
            {
                // If the current thread is running, and the target does not
                // support access to memory while running, then it's not valid
                try
                {
                    MemoryTableProperties props = address.getAddressSpace().defaultMemoryProperties();

                    // The property must be both declared and true; an undeclared property counts
                    // as not readable while running.
                    if (props.hasCanReadWhileExecuting() == false || props.getCanReadWhileExecuting() == false)
                    {
                        return false;
                    }
                }
                catch (DebugException e)
                {
                    // If the properties cannot be read while the thread runs, the read is refused
                    // rather than assumed.
                    return false;
                }
            }

            // This returns true only after the permission checks above have passed.
            if (mMemoryMapList.isEmpty())
            {
                // Without the memory map, we cannot determine accessibility, so
                // assume the supplied range is readable
                return true;
            }

            // Covers length units from address. Any exception from building or comparing ranges
            // falls to the catch blocks below, which allow the read.
            IAddressRange addressRange = AddressRangeFactory.getAddressRange(address, length);

            // Otherwise, check the existing memory map list
            for (MemoryMapEntry entry : mMemoryMapList)
            {
                IAddressRange entryRange = entry.getAddressRange();

                if (entryRange != null)
                {
                    if (entryRange.getStart().getAddressSpace().getAddressPrefix()
                            .equals(address.getAddressSpace().getAddressPrefix())
                            && entryRange.overlaps(addressRange))
                    {
                        // One overlapping readable entry is enough, even if the rest of the range
                        // is unmapped or NO_ACCESS. For example, a read of 0x100 to 0x1FF is
                        // allowed when a READ_ONLY entry covers only 0x1F0 to 0x2FF.
                        switch (entry.getAccessMode())
                        {
                        case READ_ONLY:
                        case READ_WRITE:
                            return true;

                        default:
                            break;
                        }
                    }
                }
            }

            // No readable entry overlaps the range
            return false;
        }
        catch (AddressFormatException e)
        {
            // suppress and return true
        }
        catch (IllegalArgumentException e)
        {
            // suppress and return true
        }
        catch (DebugException e)
        {
            // suppress and return true
        }
        finally
        {
            mLock.readLock().unlock();
        }

        // Default to allowing the read
        return true;
    }

    /**
     * Returns whether the supplied address can be written without violating any
     * declared memory writeability
     * 
     * @param address the address to check
     * @return whether the address is allowed to be written
     */
    public boolean canWriteAddress(IAddress address)
    {
        // The read lock is reentrant, so the nested getEntriesForAddress call takes it again
        // without blocking.
        mLock.readLock().lock();
        try
        {
            if (mIsDisposed)
                return false;

            if (!mController.getPermissions().canAccessMemory())
            {
                // The engine cannot access memory, so none of the memory can
                // be written right now
                return false;
            }

            if (mController.getPermissions().isCurrentThreadRunning())
            {
                // If the current thread is running, and the target does not
                // support access to memory while running, then it's not valid
                try
                {
                    MemoryTableProperties props = address.getAddressSpace().defaultMemoryProperties();

                    // As for reads, the property must be both declared and true.
                    if (props.hasCanWriteWhileExecuting() == false || props.getCanWriteWhileExecuting() == false)
                    {
                        return false;
                    }
                }
                catch (DebugException e)
                {
                    return false;
                }
            }

            if (mMemoryMapList.isEmpty())
            {
                // Default to allowing writes, because we have no information
                // about the actual device
                return true;
            }

            // We have the memory map, and so need to check against it
            List<MemoryMapEntry> entries = getEntriesForAddress(address);

            // The access mode of the last entry for the address decides
            boolean writeable = false;
            // Entries are visited in map order, and the last matching entry decides. For example,
            // READ_WRITE followed by READ_ONLY gives false.
            for (MemoryMapEntry entry : entries)
            {
                // A null entry leaves the current result unchanged.
                if (entry != null)
                {
                    // There is no default case, so any other access mode keeps the value set by an
                    // earlier entry.
                    switch (entry.getAccessMode())
                    {
                    case WRITE_ONLY:
                    case READ_WRITE:
                        writeable = true;
                        break;

                    case NO_ACCESS:
                    case READ_ONLY:
                        writeable = false;
                        break;
                    }
                }
            }

            return writeable;
        }
        catch (DebugException e)
        {
            // Logged, then falls through to the final return of false.
            DebuggerPlugin.log(e);
        }
        finally
        {
            mLock.readLock().unlock();
        }

        // Default to not allowing writes
        return false;
    }

    /**
     * Retrieves the new memory map list and replaces the cached copy with it
     */
    @Override
    public void observeEvent(ConnectionController controller, MemoryMapChangedEvent event)
    {
        mLock.writeLock().lock();
        try
        {
            // Ignores events from other controllers and events arriving after dispose.
            if ((controller != mController) || (mIsDisposed))
                return;

            IDebugService debugService = controller.getDebugService();
            // Without a debug service, the previous map is kept.
            if (debugService != null)
            {
                // The new list is fetched before the old one is cleared, so if list() throws, the
                // cached map stays intact.
                List<MemoryMapEntry> tMemoryMap = debugService.getMemoryMapService().list();
                mMemoryMapList.clear();
                mMemoryMapList.addAll(tMemoryMap);
            }
        }
        catch (DebugException e)
        {
            DebuggerPlugin.log(e);
        }
        finally
        {
            mLock.writeLock().unlock();
        }
    }

    @Override
    public IDebuggerEventListener.Priority getPriority()
    {
        return IDebuggerEventListener.Priority.ENGINE_CRITICAL;
    }

    @Override
    public void observeEvent(ConnectionController controller, UpdateEvent event)
    {
        // ignore
    }

}
