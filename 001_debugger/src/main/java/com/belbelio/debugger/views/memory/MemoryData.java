/*
 * Caches target memory for a view as a list of fragments, each wrapping one memory block, and
 * keeps the previous list so callers can tell which bytes changed between loads. The load and
 * reload methods wrap a request in an UpdateMemory runnable and run it inline or on another
 * thread, and each request takes a new value of the shared mSequence counter. Only a request whose
 * number still matches the counter may replace the fragments, so a newer load supersedes an older
 * one. Start, finish and failure are reported to the MemoryListener on the UI thread. Byte lookups
 * binary-search the fragments, which requires them ordered by start address and not overlapping.
 */
package com.belbelio.debugger.views.memory;

import com.belbelio.debug.core.interfaces.addresses.AddressFormatException;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.expressions.ByteOrder;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.memory.IMemoryBlock;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.IWorkManager;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.utility.task.UITask;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.eclipse.swt.widgets.Widget;

/**
 * T is the caller's reference object; it passes unchanged through each load to the listener
 * callbacks, so the caller can match a notification to its request.
 */
public class MemoryData<T> {

    /*
     * List of fragments. Each fragment wraps a memory block holding an address
     * range and its content.
     */
    private ArrayList<MemoryFragment> mFragments = new ArrayList<>();
    /**
     * Baseline that wasChanged compares against. A replace load copies the current fragments here
     * before refilling them, and the baseline is reset to the new content when the start address
     * moves or the baseline is empty.
     */
    private ArrayList<MemoryFragment> mLastFragments = new ArrayList<>();

    /*
     * Sequence of memory loads.
     */
    private volatile int mSequence;

    /**
     * Set only by the copying constructor. When true, updateMemory never reads the target and
     * reports success only if its sequence number is still current.
     */
    private boolean mSnapshot;

    /**
     * One bit per byte offset from mFirstAddress. Bits are set by setErrorState and are all
     * cleared after each successful load through clearFakeData.
     */
    BitSet mErrorAddresses = new BitSet();

    private ByteOrder mByteOrder;

    private UXContext mContext;

    /**
     * Inclusive range of the last successful load, which reload re-reads. For example, a load of
     * 16 bytes at 0x1002 stores 0x1002 here and 0x1011 in mLastAddress.
     */
    private IAddress mFirstAddress;
    private IAddress mLastAddress;

    public int getSequence() {
        return mSequence;
    }

    /**
     * Returns the live list rather than a copy. Loads clear and refill this same list object, so
     * callers see its content change.
     */
    public List<MemoryFragment> listFragments() {
        return mFragments;
    }

    /*
     * Initialise the fragments and listener. This constructor is for an active memory
     * data object.
     */
    public MemoryData(UXContext context, MemoryListener<T> listener) {
        // Starts with no address range, so reload does nothing until a load has succeeded.
        mContext = context;
        mListener = listener;
    }

    /*
     * Initialise the fragments and listener
     */
    public MemoryData(UXContext context, MemoryData<T> mdata, MemoryListener<T> listener) {
        // Copies the range, the byte order and both fragment lists into this object's own lists;
        // the fragment objects themselves are shared. The object is marked as a snapshot.
        mContext = context;
        mFirstAddress = mdata.mFirstAddress;
        mLastAddress = mdata.mLastAddress;
        mByteOrder = mdata.getByteOrder();
        mFragments.addAll(mdata.mFragments);
        mLastFragments.addAll(mdata.mLastFragments);
        mListener = listener;
        mSnapshot = true;
    }

    public synchronized ByteOrder getByteOrder() {
        return mByteOrder;
    }

    public Commands getCommands() {
        ConnectionController cc = mContext.getController();
        // A null result makes updateMemory report failure and makes readMemory return no blocks.
        return cc != null ? cc.commands(false, true) : null;
    }

    public boolean isSnapshot() {
        return mSnapshot;
    }

    /*
     * Returns the value of the byte at the given address or throws an
     * InvalidMemoryException if the address is not contained in any fragment.
     */
    public synchronized byte getByte(IAddress address) throws InvalidMemoryException,
        AddressFormatException {
        MemoryFragment fragment = lookupFragment(address, mFragments);
        // The index is the address's distance from the fragment start. Unlike getBytes, this reads
        // from one fragment only; a missing fragment, or one without bytes, raises
        // InvalidMemoryException from lookupFragment.
        return fragment.getBytes()[(int) address.offsetFrom(fragment.getAddress())];
    }

    /**
     * Compares the range in the current and baseline lists byte by byte and returns on the first
     * difference.
     */
    public boolean wasChanged(IAddress address, int bytes) {
        try {
            byte[] current = getBytes(address, bytes, mFragments);
            byte[] last = getBytes(address, bytes, mLastFragments);
            for (int i = 0; i < bytes; i++) {
                if (current[i] != last[i]) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            /* Safe default case */
            return true;
        }
    }

    /*
     * Returns an array of bytes starting at the given address cut to the wanted
     * length. Throws an exception if some bytes within the range are not content
     * of any fragment.
     */
    public byte[] getBytes(IAddress address, int length) throws InvalidMemoryException {
        return getBytes(address, length, mFragments);
    }

    /*
     * Returns an array of bytes starting at the given address cut to the wanted
     * length. Throws an exception if some bytes within the range are not content
     * of any fragment.
     */
    private synchronized byte[] getBytes(IAddress address, int length, ArrayList<MemoryFragment> fragments)
        throws InvalidMemoryException {
        MemoryFragment fragment = lookupFragment(address, fragments);
        byte[] copy = new byte[length];
        long ad = address.getAddress();
        int offset = (int) (ad - fragment.getAddress().getAddress());
        for (int i = 0; i < length; i++) {
            // Past the fragment end, the next address is looked up again, so a range may span
            // adjacent fragments, while a gap throws. Example: with fragments at 0x1000 and 0x1004
            // of 4 bytes each, reading 6 bytes from 0x1002 takes offsets 2 and 3 from the first,
            // then looks up 0x1004 and takes offsets 0 to 3.
            if (fragment.getLength() <= offset) {
                address = fragment.getAddress().addOffset(offset);
                fragment = lookupFragment(address, fragments);
                ad = address.getAddress();
                offset = (int) (ad - fragment.getAddress().getAddress());
            }
            copy[i] = fragment.getBytes()[offset++];
        }
        return copy;
    }

    /*
     * Overwrites the bytes starting at the given address with the given content.
     * Throws an exception if some bytes within the range are not content
     * of any fragment.
     */
    private synchronized void setBytes(IAddress address, int length, ArrayList<MemoryFragment> fragments, byte[] in)
        throws InvalidMemoryException {
        // Walks the fragments the same way as getBytes, but writes in[i] into the array returned
        // by each fragment's getBytes.
        MemoryFragment fragment = lookupFragment(address, fragments);
        long ad = address.getAddress();
        int offset = (int) (ad - fragment.getAddress().getAddress());
        for (int i = 0; i < length; i++) {
            if (fragment.getLength() <= offset) {
                address = fragment.getAddress().addOffset(offset);
                fragment = lookupFragment(address, fragments);
                ad = address.getAddress();
                offset = (int) (ad - fragment.getAddress().getAddress());
            }
            fragment.getBytes()[offset++] = in[i];
        }
    }

    /*
     * Returns the memory fragment in which the given address is and throws an
     * InvalidMemoryException when such a fragment does not exist.
     */
    private MemoryFragment lookupFragment(IAddress address, ArrayList<MemoryFragment> fragments)
        throws InvalidMemoryException {
        // Binary search on start addresses. A fragment that starts above ad sends the search left;
        // otherwise its inclusive end decides between going right and a match. Example: with
        // fragments at 0x1000 and 0x2000 of 16 bytes each and ad 0x1008, mid is 0, 0x1000 ≤ ad and
        // the end 0x100F ≥ ad, so index 0 matches.
        long ad = address.getAddress();
        int low = 0;
        int high = fragments.size() - 1;
        while (low <= high) {
            // The unsigned shift keeps the midpoint non-negative even if low + high overflows int.
            int mid = (low + high) >>> 1;
            MemoryFragment fragment = fragments.get(mid);
            long start = fragment.getAddress().getAddress();
            if (start > ad) {
                high = mid - 1;
            } else {
                long end = start + fragment.getLength() - 1;
                if (end < ad) {
                    low = mid + 1;
                } else {
                    // A fragment whose range covers the address but holds no bytes is rejected
                    // rather than returned.
                    if (fragment.getBytes() == null) {
                        throw new InvalidMemoryException(
                            "Invalid memory segment, no data for fragment: " + fragment);
                    }
                    return fragment;
                }
            }
        }
        // Also reached on an empty list, where high starts at -1 and the loop never runs.
        throw new InvalidMemoryException("Memory fragment not found for address " + address
            + " in fragments " + fragments);
    }

    /*
     * Listener notified of content updates.
     */
    MemoryListener<T> mListener;

    /**
     * Runs on the UI thread. The callback is skipped if the listener is an SWT widget that has
     * already been disposed, because the load may complete after the view has closed.
     */
    private class NotifyOfLoadFinish implements Runnable {
        private T mUserRef;

        NotifyOfLoadFinish(T userRef) {
            mUserRef = userRef;
        }

        @Override
        public void run() {
            if ((mListener instanceof Widget) && ((Widget) mListener).isDisposed()) {
                return;
            }
            mListener.contentUpdated(mUserRef);
        }
    }

    /**
     * Same disposal guard as NotifyOfLoadFinish, reporting failure instead.
     */
    private class NotifyOfLoadFailure implements Runnable {
        private T mUserRef;

        NotifyOfLoadFailure(T userRef) {
            mUserRef = userRef;
        }

        @Override
        public void run() {
            if ((mListener instanceof Widget) && ((Widget) mListener).isDisposed()) {
                return;
            }
            mListener.contentUpdateFailed(mUserRef);
        }
    }

    /**
     * Same disposal guard, announcing that a load has begun.
     */
    private class NotifyOfLoadStart implements Runnable {
        private T mUserRef;

        NotifyOfLoadStart(T userRef) {
            mUserRef = userRef;
        }

        @Override
        public void run() {
            if ((mListener instanceof Widget) && ((Widget) mListener).isDisposed()) {
                return;
            }
            mListener.loadingContent(mUserRef);
        }
    }

    /**
     * Takes the range under the lock so a concurrent load cannot change it between the two reads,
     * then loads outside the lock. The wait argument is passed to load's refresh parameter, which
     * becomes the read's useCache flag.
     */
    public void reload(final T ur, final boolean wait, final boolean block) {
        final IAddress fa;
        final int len;
        synchronized (this) {
            if (mFirstAddress == null) {
                return;
            }
            fa = mFirstAddress;
            try {
                // The range is inclusive: first 0x1000 and last 0x100F give 16.
                len = (int) (mLastAddress.offsetFrom(mFirstAddress) + 1);
            } catch (AddressFormatException e) {
                DebuggerPlugin.log(e);
                return;
            }
        }

        try {
            load(fa, len, ur, IWorkManager.NULL_MANAGER, null, wait, block);
        } catch (Exception e) {
            DebuggerPlugin.log(e);
        }
    }

    /*
     * Load and UI update
     */
    public void load(String addressSpec, int len, T ur, boolean wait, IWorkManager manager, boolean refresh) {
        // A null expression does nothing: no work handle is taken and no callback fires. The wait
        // argument becomes the request's replace flag.
        if (addressSpec != null) {
            Object wh = manager.increment();
            // Incrementing mSequence here makes any request still in flight stale.
            Task.callOnAnotherThread(
                new UpdateMemory(wait, addressSpec, len, ++mSequence, ur, manager, wh, refresh));
        }
    }

    /**
     * Always a replace load. With block set, the read runs on the calling thread; otherwise it
     * runs on another thread. A null address releases the caller's work handle and reports failure
     * without reading.
     */
    public void load(IAddress addr, int len, T ur,
        IWorkManager manager, Object wh, boolean refresh, boolean block) {
        if (addr != null) {
            if (block) {
                new UpdateMemory(true, addr, len, ++mSequence, ur, manager, wh, refresh).run();
            } else {
                Task.callOnAnotherThread(
                    new UpdateMemory(true, addr, len, ++mSequence, ur, manager, wh, refresh));
            }
        } else {
            manager.decrement(wh);
            if (block) {
                UITask.blockingCallOnUIThread(new NotifyOfLoadFailure(ur));
            } else {
                UITask.callOnUIThread(new NotifyOfLoadFailure(ur));
            }
        }
    }

    /**
     * One load request. The start is either an IAddress or an address expression string, which is
     * resolved in updateMemory.
     */
    private class UpdateMemory implements Runnable {

        private boolean mReplace;
        private Object mStart;
        private int mLength;
        private int mUpdateMemorySequence;
        private T mUserRef;
        private IWorkManager mManager;
        private Object mKey;
        private boolean mUseCache;

        UpdateMemory(boolean replace, IAddress start, int length, int updateMemorySequence,
            T userRef, IWorkManager manager, Object key, boolean useCache) {
            mReplace = replace;
            mStart = start;
            mLength = length;
            mUpdateMemorySequence = updateMemorySequence;
            mUserRef = userRef;
            mManager = manager;
            mKey = key;
            mUseCache = useCache;
        }

        UpdateMemory(boolean replace, String start, int length, int updateMemorySequence,
            T userRef, IWorkManager manager, Object key, boolean useCache) {
            mReplace = replace;
            mStart = start;
            mLength = length;
            mUpdateMemorySequence = updateMemorySequence;
            mUserRef = userRef;
            mManager = manager;
            mKey = key;
            mUseCache = useCache;
        }

        @Override
        public void run() {
            updateMemory(mReplace, mStart, mLength, mUpdateMemorySequence, mUserRef, mManager, mKey, mUseCache);
        }
    }

    /**
     * Runs one request: it checks the sequence, resolves the start, reads, and commits the
     * fragments under the lock only if no newer request has started. The work handle is released
     * on every path, and the listener then gets finish or failure, waiting for the UI thread to
     * run the callback.
     */
    void updateMemory(boolean replace, Object start, int length,
        int updateMemorySequence, T userRef, IWorkManager manager, Object workHandle, boolean useCache) {

        boolean success = false;
        // A snapshot has nothing to read; it succeeds only if this is still the newest request.
        if (mSnapshot) {
            synchronized (this) {
                if (mSequence == updateMemorySequence) {
                    success = true;
                }
            }
            manager.decrement(workHandle);
        } else {
            try {
                Commands commands = getCommands();
                boolean valid = false;

                synchronized (this) {
                    // Checked under the lock, so a request superseded before its read starts fails
                    // at once.
                    valid = commands != null && commands.isConnected() && mSequence == updateMemorySequence;
                }

                if (valid) {
                    assert commands != null;
                    UITask.callOnUIThread(new NotifyOfLoadStart(userRef));

                    final IAddress startAddress;
                    // The expression is evaluated on the target in the context's current execution
                    // context.
                    if (start instanceof String && commands.isConnected()) {
                        startAddress = commands.evaluateAddressExpressionAndWait(mContext.getExecutionContext(),
                            (String) start, false).getAddress();
                    } else if (start instanceof IAddress) {
                        startAddress = (IAddress) start;
                    } else {
                        throw new IllegalArgumentException("IAddress not of expected type");
                    }
                    IAddress address = startAddress;
                    int lengthNeeded = length;

                    /* Make the memory read aligned */
                    int off = (int) (address.getAddress() % 4);
                    // The read starts at the start rounded down to a multiple of 4, and the length
                    // grows by the same amount only after the range check. For example, 16 bytes
                    // at 0x1006 gives off 2 and reads 18 bytes from 0x1004.
                    if (off != 0) {
                        address = address.addOffset(-off);
                    }

                    List<IMemoryBlock> blocks = null;

                    // When the range is unreadable, when the length is not positive or when the
                    // read fails, blocks stays null and a current request commits an empty
                    // fragment list but still reports success.
                    boolean canRead = commands.getController().getMemoryManager().canReadAddressRange(address,
                        lengthNeeded);

                    if (canRead) {
                        lengthNeeded += off;
                        if (lengthNeeded > 0) {
                            try {
                                blocks = readMemory(address, lengthNeeded, updateMemorySequence, useCache);
                            } catch (ExecutionException e) {
                                /* A failed read leaves no blocks */
                            }
                        }
                    }

                    // The byte order is queried at the aligned read address.
                    ByteOrder byteOrder = commands.getByteOrderAndWait(mContext.getExecutionContext(), address);
                    synchronized (this) {
                        // A stale request leaves every field untouched and reports failure.
                        if (mSequence == updateMemorySequence) {
                            if (replace) {
                                mLastFragments.clear();
                                mLastFragments.addAll(mFragments);
                            }

                            mFragments.clear();
                            if (blocks != null) {
                                for (IMemoryBlock block : blocks) {
                                    mFragments.add(new MemoryFragment(block));
                                }
                            }

                            // After a move to a new start, or with no baseline, the baseline
                            // becomes the new content, so wasChanged reports nothing changed right
                            // after a move.
                            if (!startAddress.equals(mFirstAddress) ||
                                mLastFragments.isEmpty()) {
                                mLastFragments.clear();
                                mLastFragments.addAll(mFragments);
                            }

                            mFirstAddress = startAddress;
                            // The end comes from the requested length, not from the aligned read
                            // length.
                            mLastAddress = startAddress.addOffset(length - 1);
                            mByteOrder = byteOrder;
                            success = true;
                        }
                    }
                } else {
                    success = false;
                }
            } catch (Exception e) {
                // Any exception is logged; success stays false, so the listener gets a failure.
                DebuggerPlugin.log(e);
            } finally {
                manager.decrement(workHandle);
            }
        }

        if (success) {
            // Error marks are dropped before the listener is told of new content.
            clearFakeData();
            UITask.blockingCallOnUIThread(new NotifyOfLoadFinish(userRef));
        } else {
            UITask.blockingCallOnUIThread(new NotifyOfLoadFailure(userRef));
        }
    }

    /**
     * Reads in chunks of at most 65536 bytes; 150000 bytes becomes 65536, 65536 and 18928, each
     * read from an address advanced past the previous chunk. The loop stops once mSequence moves
     * on, and updateMemory then discards the partial list because its own sequence check fails.
     */
    private List<IMemoryBlock> readMemory(IAddress address, int lengthNeeded, int updateMemorySequence,
        boolean useCache) throws InterruptedException, ExecutionException {
        List<IMemoryBlock> blocks = null;
        int maxBlockSize = 65536;

        IExecutionContext executionContext = mContext.getExecutionContext();

        Commands commands = getCommands();
        if (commands == null) {
            return blocks;
        }

        if (lengthNeeded > maxBlockSize) {
            blocks = new ArrayList<>();
            int remaining = lengthNeeded;

            /* Read in chunks, stopping early if a newer load has started */
            while (remaining > 0 && updateMemorySequence == mSequence) {
                int toRead = remaining > maxBlockSize ? maxBlockSize : remaining;

                List<IMemoryBlock> result = commands.readMemoryAndWait(executionContext, address, toRead, useCache);
                blocks.addAll(result);

                remaining -= toRead;
                if (remaining > 0) {
                    address = address.addOffset(toRead);
                }
            }
        } else {
            blocks = commands.readMemoryAndWait(executionContext, address, lengthNeeded, useCache);
        }
        return blocks;
    }

    /**
     * Writes into the cached fragments in place. If the range is not fully cached, the exception
     * is ignored, and bytes before the missing part remain written.
     */
    public void setFakeData(IAddress fakeAddress, int numBytes, byte[] bytes) {
        try {
            setBytes(fakeAddress, numBytes, mFragments, bytes);
        } catch (InvalidMemoryException ime) {

        }
    }

    /**
     * Clears only the error marks. Bytes written by setFakeData stay until a load refills the
     * fragments.
     */
    public synchronized void clearFakeData() {
        mErrorAddresses.clear();
    }

    /**
     * Offsets are relative to mFirstAddress. For example, 4 bytes at 0x1010 with first 0x1000 set
     * bits 16 to 19.
     */
    public synchronized void setErrorState(IAddress errorAddress, int bytes) {
        try {
            int offset = (int) errorAddress.offsetFrom(mFirstAddress);
            mErrorAddresses.set(offset, offset + bytes);
        } catch (AddressFormatException ex) {

        }
    }

    /**
     * Builds a temporary bitset for the range and intersects it with the marks, so any one marked
     * byte makes the result true.
     */
    public synchronized boolean isInErrorState(IAddress address, int bytes) {
        boolean retval = false;
        try {
            int offset = (int) address.offsetFrom(mFirstAddress);
            BitSet x = new BitSet();
            x.set(offset, offset + bytes);
            x.and(mErrorAddresses);
            retval = !x.isEmpty();
        } catch (AddressFormatException ex) {

        }

        return retval;
    }

    public IAddress getFirstAddress() {
        return mFirstAddress;
    }

}
