/*
 * Base class for the trace decoders, holding the decoding state and helpers that every
 * encoding-specific subclass shares. `create` picks a subclass from the source's encoding and
 * major version. `decodeTrace` binds a reader and collector, resets the state and runs the
 * subclass's `process`. As the subclass parses packets it moves the current instruction with
 * `pass`, `fail` and `executeInstruction`, and reports context ID, VMID, timestamp and trigger
 * changes. Each of those change reports calls `flush()` and then emits a record. `addTraceRecord`
 * drops placeholder instruction records and any record that duplicates the last one emitted. Pass
 * and fail successors are resolved on first use and cached on the instruction record.
 */
package com.belbelio.debugger.trace.decode;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.abstraction.IArchitecture;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.ArchitectureARMv6M;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.ArchitectureARMv7M;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.addresses.ARMAddressSpaces;
import com.belbelio.debug.dtsl.IARMCoreTraceSource;
import com.belbelio.debug.dtsl.ITraceSource;
import com.belbelio.debugger.trace.decode.exceptions.TraceCorruptedException;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeStopException;
import com.belbelio.debugger.trace.decode.exceptions.TraceErrorCode;
import com.belbelio.eclipse.toolkit.utility.numeric.GrayCode;

import gnu.trove.TIntArrayList;

public abstract class TraceDecoderAbstract
{
    /**
     * Half-open span of positions: `end()` is exclusive, so `Range(10, 4)` covers 10 to 13 and
     * `end()` returns 14.
     */
    public static class Range
    {
        final int mStart;
        final int mLength;

        public Range(int start, int length)
        {
            mStart = start;
            mLength = length;
        }

        public int end()
        {
            return mStart + mLength;
        }

        @Override
        public String toString()
        {
            return String.format("Range(%d, %d)", mStart, mLength); //$NON-NLS-1$
        }
    }

    /**
     * Raw address used to build `mNonprofiled`, the placeholder instruction with opcode `NONE`
     * that `clearDecodeState` makes current before any address is known.
     */
    static final int ADDRESS_NONPROFILED = -5;
    private final IARMCoreTraceSource.TimestampEncoding mTimestampEncoding;
    private final int mTimestampBitSize;
    protected final int mContextIDBytes;
    protected boolean mCortexM;
    final TraceCallbacks mCallbacks;
    /**
     * Receives emitted records; it is the callbacks object except while `decodeTrace` runs, which
     * swaps in its own collector and restores the callbacks in its `finally` block.
     */
    private ITraceCollector mTraceCollector;
    protected boolean mThumb2;
    protected boolean mCycleAccurate;
    protected boolean mContextIDsEnabled;
    protected boolean mSemiHostingEnabled;
    protected TraceReader mIn;
    protected InstructionRecord mNonprofiled;
    /**
     * Reader offsets of sync points, replaced by a fresh list on each scan and appended to by
     * `foundISync`.
     */
    protected TIntArrayList mISyncPositions = null;
    protected InstructionSet mInstructionSet;
    protected boolean mNonSecure;
    protected boolean mHypervisorMode;
    protected TraceInstructionRecord mTraceRecord;
    protected InstructionRecord mCurrentInstruction;
    protected int mBranchAddress;
    protected InstructionSet mLastInstructionSet;
    protected long mRawTimestamp;
    protected long mBinaryTimestamp;
    protected boolean mFullTimestampRecieved;
    protected int mContextID;
    protected int mVMID;
    protected IARMCoreTraceSource mTraceSource;
    /**
     * Last record actually passed to the collector, kept so `addTraceRecord` can suppress an
     * immediate duplicate; cleared by `clearDecodeState`.
     */
    private TraceRecord mLastRecord;

    protected final int mMajorVersion;
    protected final int mMinorVersion;

    public TraceDecoderAbstract(TraceCallbacks callbacks)
    {
        mCallbacks = callbacks;

        mTraceCollector = callbacks;

        mTraceSource = callbacks.getTraceSource();

        mCycleAccurate = mTraceSource.isCycleAccurate();

        mContextIDsEnabled = mTraceSource.contextIDsEnabled();

        mMajorVersion = mTraceSource.getMajorVersion();
        mMinorVersion = mTraceSource.getMinorVersion();

        mThumb2 = mTraceSource.has32bitThumb();

        IArchitecture architecture = callbacks.getTargetArchitecture();
        mCortexM = architecture instanceof ArchitectureARMv7M
                || architecture instanceof ArchitectureARMv6M;

        // Stays 0 when context IDs are disabled or the size is `NONE`; otherwise 4, 2 or 1 bytes
        // are read per context ID.
        int contextIDBytes = 0;
        if (mContextIDsEnabled)
        {
            switch (mTraceSource.getContextIDSize())
            {
            case BITS_31_0:
                contextIDBytes = 4;
                break;
            case BITS_15_0:
                contextIDBytes = 2;
                break;
            case BITS_7_0:
                contextIDBytes = 1;
                break;
            case NONE:
                contextIDBytes = 0;
                break;
            default:
                break;
            }
        }
        mContextIDBytes = contextIDBytes;
        mSemiHostingEnabled = callbacks.isSemihostingEnabled();
        mTimestampEncoding = mTraceSource.getTimestampEncoding();
        mTimestampBitSize = mTraceSource.getTimestampSize().getBitSize();

        try
        {
            mNonprofiled = new InstructionRecord(ARMAddressSpaces.NORMAL.createAddress(ADDRESS_NONPROFILED), TraceOpCode.NONE, InstructionSet.UNKNOWN);
        }
        catch (DebugException e)
        {
            // do nothing
        }
    }

    /**
     * `BBB` and `PTM` sources get their decoder whatever their version; `ETM` is accepted only for
     * major version 3 or 4. Every other combination, including `ETM` version 1, ends in the
     * `IllegalArgumentException`.
     */
    public static TraceDecoderAbstract create(TraceCallbacks callBacks)
    {
        IARMCoreTraceSource source = callBacks.getTraceSource();
        ITraceSource.TraceSourceEncodingType encoding = source.getEncodingName();
        switch (encoding)
        {
        case BBB:
            return new TraceDecoderBBB(callBacks);
        case ETM:
            if (source.getMajorVersion() != 1)
            {
                if (source.getMajorVersion() == 3)
                {
                    return new TraceDecoderETM3X(callBacks);
                }

                if (source.getMajorVersion() == 4)
                {
                    return new TraceDecoderETM4X(callBacks);
                }
            }
            break;
        case PTM:
            return new TraceDecoderPTM(callBacks);
        default:
            break;
        }

        throw new IllegalArgumentException(
                TraceDecoderAbstract_LS.UNSUPPORTED_TRACE_VERSION + " " + TraceVersion.getTraceSourceVersionString(source)); //$NON-NLS-1$
    }

    /**
     * Runs `process(true)` over the reader. Returns the `TraceDecodeStopException` that ended
     * decoding, or null if decoding completed or failed with any other exception (that one is
     * printed). The collector is restored to the callbacks either way.
     */
    public TraceDecodeStopException decodeTrace(TraceReader traceReader, ITraceCollector traceCollector)
    {
        mIn = traceReader;

        mTraceCollector = traceCollector;
        clearDecodeState();

        try
        {
            process(true);
        }
        catch (TraceDecodeStopException e)
        {
            return e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            mTraceCollector = mCallbacks;
        }

        return null;
    }

    /**
     * Scans the buffer with the subclass's `findISyncs` and returns the positions it recorded, as
     * offsets into the wrapped range.
     */
    public TIntArrayList findISyncPositions(byte[] buffer, int offset, int length, boolean findASync)
    {
        mIn = new TraceReaderBuffer(buffer, offset, length);
        findISyncPositions(findASync);
        return mISyncPositions;
    }

    /**
     * Scans the buffer for sync points, rewinds to offset 0, resets state and decodes with
     * `stopOnSync` false. A stop exception just ends decoding, and records go to the callbacks
     * because no other collector is bound here.
     */
    public void processFromSyncPoint(byte[] buffer, int offset, int length)
    {
        mIn = new TraceReaderBuffer(buffer, offset, length);
        findISyncPositions(false);

        mIn.seek(0);

        clearDecodeState();
        try
        {
            process(false);
        }
        catch (TraceDecodeStopException e)
        {
        }
    }

    /**
     * Reads up to a zero byte, then counts the run of zero bytes including that first one. The
     * sync is accepted when the run is at least `count` long and the byte ending it is `0x80`. For
     * example, with `count` 5, the bytes `00 00 00 00 00 80` give `n` = 5 and stop. A shorter run,
     * or a run ended by another byte, restarts the search after the byte that ended it.
     */
    protected void findASync(int count) throws TraceDecodeStopException
    {
        boolean asyncFound = false;

        do
        {
            int n = 0;
            int byte1 = mIn.read();

            while (byte1 != 0)
            {
                byte1 = mIn.read();
            }

            n = 0;
            do
            {
                n++;
                byte1 = mIn.read();
            }
            while (byte1 == 0);

            if (n >= count)
            {
                if (byte1 == 0x80)
                {
                    asyncFound = true;
                }
            }
        }
        while (!asyncFound);
    }

    /**
     * Puts per-decode state back to a known start: current instruction is the placeholder, the
     * instruction set is unknown, and no timestamp is held. Because the full-timestamp flag is
     * false, partial timestamps are ignored until a wide enough one arrives.
     */
    protected void clearDecodeState()
    {
        mCurrentInstruction = mNonprofiled;
        mTraceRecord = new TraceInstructionRecord();
        mInstructionSet = InstructionSet.UNKNOWN;
        mBranchAddress = 0;
        mLastInstructionSet = InstructionSet.UNKNOWN;
        mRawTimestamp = 0;
        mFullTimestampRecieved = false;
        mBinaryTimestamp = 0;
        mContextID = 0;
        mVMID = 0;
        mNonSecure = false;
        mHypervisorMode = false;
        mLastRecord = null;
    }

    protected abstract void findISyncs(boolean findASync);

    protected abstract void process(boolean stopOnSync) throws TraceDecodeStopException;

    protected abstract void flush() throws TraceDecodeStopException;

    /**
     * Masks to an unsigned value so `0x80000000` becomes 2147483648 rather than a negative
     * sign-extended long.
     */
    protected InstructionRecord getInstructionRecord(int address)
    {
        return getInstructionRecord(address & 0xFFFFFFFFL);
    }

    /**
     * Resolved using the current security state, hypervisor mode and instruction set.
     */
    protected InstructionRecord getInstructionRecord(long address)
    {
        return mCallbacks.getInstructionRecord(address, mNonSecure, mHypervisorMode, mInstructionSet);
    }

    protected InstructionRecord getInstructionRecord(IAddress address, InstructionSet instructionSet)
    {
        return mCallbacks.getInstructionRecord(address, instructionSet);
    }

    /**
     * True when the bit is set; for example, `bit(7, 0x85)` is true, marking a continuation byte
     * in the timestamp packets.
     */
    protected static final boolean bit(int bitIndex, int value)
    {
        return (value & (1 << bitIndex)) != 0;
    }

    /**
     * Extracts bits `msb` down to `lsb` inclusive, shifted to bit 0. For example, `field(5, 2,
     * 0xF4)`: `0xF4 >> 2` = `0x3D`, masked with `0xF` gives `0xD`.
     */
    protected static final int field(int msbBitIndex, int lsbBitIndex, int value)
    {
        return (value >> lsbBitIndex) & (~(0xFFFFFFFF << (msbBitIndex - lsbBitIndex + 1)));
    }

    /**
     * Moves to the taken successor after making sure successors exist. The instruction set is only
     * updated when that successor is known, so an unknown successor keeps the previous set.
     */
    protected void pass()
    {
        setupPassAndFail();

        mCurrentInstruction = mCurrentInstruction.getPassInstruction();
        if (mCurrentInstruction != null && mCurrentInstruction.isUnknown() == false)
        {
            mInstructionSet = mCurrentInstruction.getInstructionSet();
        }
    }

    /**
     * A not-taken step is only valid for an instruction that could be conditional, or one that is
     * already unknown; anything else means the trace disagrees with the code image.
     */
    protected void fail() throws TraceCorruptedException
    {
        if (mCurrentInstruction.couldBeConditional() || mCurrentInstruction.isUnknown())
        {
            setupPassAndFail();

            mCurrentInstruction = mCurrentInstruction.getFailInstruction();
        }
        else
        {
            throw new TraceCorruptedException(TraceErrorCode.FAIL_ON_NON_CONDITIONAL_INCTRUCTION);
        }
    }

    /**
     * Computes successors once per instruction record, guarded by `isInitialized`. An unknown
     * instruction gets an unknown record in the same address space as both its pass and fail
     * successor, or itself if it already sits at an unknown address. A direct branch passes to its
     * target, and a non-branch passes to the next sequential address. An indirect branch gets a
     * null pass successor. Any instruction that could be conditional fails to the next address.
     */
    private void setupPassAndFail()
    {
        if (mCurrentInstruction.isInitialized() == false)
        {
            InstructionRecord passInstruction = null;
            InstructionRecord failInstruction = null;

            if (mCurrentInstruction.isUnknown())
            {
                IAddress engineAddress = mCurrentInstruction.getEngineAddress();
                if (engineAddress instanceof UXUnknownAddress)
                {
                    passInstruction = mCurrentInstruction;
                    failInstruction = mCurrentInstruction;
                }
                else
                {
                    UXUnknownAddress unknownAddress = UXUnknownAddress.getAddress(engineAddress.getAddressSpace());
                    passInstruction = new InstructionRecord(unknownAddress, TraceOpCode.UNKNOWN, InstructionSet.UNKNOWN);
                    passInstruction.setDisassembly(TraceDecoderAbstract_LS.CANNOT_ACCESS_TARGET_MEMORY);

                    failInstruction = passInstruction;
                }
            }
            else
            {
                if (mCurrentInstruction.isBranchDirect())
                {
                    InstructionSet instructionSet = mCurrentInstruction.getInstructionSet();

                    // Any set other than ARM counts as not ARM here, so an exchanging branch from
                    // THUMB or UNKNOWN resolves to ARM, and one from ARM resolves to THUMB.
                    boolean isARM = instructionSet == InstructionSet.ARM;
                    if (mCurrentInstruction.isExchange())
                    {
                        // toggle between ARM and Thumb
                        isARM = !isARM;
                        instructionSet = isARM ? InstructionSet.ARM : InstructionSet.THUMB;
                    }

                    IAddress branchTarget = mCurrentInstruction.getBranchTarget();

                    passInstruction = getInstructionRecord(branchTarget, instructionSet);
                }
                else if (mCurrentInstruction.isBranch() == false)
                {
                    passInstruction = getInstructionRecord(mCurrentInstruction.getNextIAddress(),
                            mCurrentInstruction.getInstructionSet());
                }

                if (mCurrentInstruction.couldBeConditional())
                {
                    failInstruction = getInstructionRecord(mCurrentInstruction.getNextIAddress(),
                            mCurrentInstruction.getInstructionSet());
                }
            }

            mCurrentInstruction.setPassFailInstructions(passInstruction, failInstruction);
        }
    }

    /**
     * Creates a fresh unknown record on each call unless the input is already at an unknown
     * address.
     */
    private InstructionRecord getUnknownInstruction(InstructionRecord in)
    {
        if (in.getEngineAddress() instanceof UXUnknownAddress)
        {
            // already at an unknown address, leave alone
            return in;
        }

        UXUnknownAddress unknownAddress = UXUnknownAddress.getAddress(in.getEngineAddress().getAddressSpace());
        InstructionRecord out = new InstructionRecord(unknownAddress, TraceOpCode.UNKNOWN, InstructionSet.UNKNOWN);
        out.setDisassembly(TraceDecoderAbstract_LS.CANNOT_ACCESS_TARGET_MEMORY);

        return out;
    }

    /**
     * Only a determinate instruction can be followed to its successor. Otherwise decoding
     * continues at an unknown location with an unknown instruction set until a new address is set.
     */
    protected void executeInstruction()
    {
        if (mCurrentInstruction.isDeterminate())
        {
            pass();
        }
        else
        {
            mCurrentInstruction = getUnknownInstruction(mCurrentInstruction);
            mInstructionSet = InstructionSet.UNKNOWN;
        }
    }

    protected void addCycles(int n)
    {
        mTraceRecord.addCycles(n);
    }

    /**
     * Acts only on a change; `flush()` runs first so pending instruction data is emitted before
     * the VMID marker.
     */
    protected void setVMID(int vmid) throws TraceDecodeStopException
    {
        if (mVMID != vmid)
        {
            mVMID = vmid;
            flush();
            addTraceRecord(new TraceRecordVMID(TraceDecoderAbstract_LS.VMID + " " + vmid)); //$NON-NLS-1$
        }
    }

    protected void setTrigger() throws TraceDecodeStopException
    {
        flush();
        addTraceRecord(new TraceRecordTrigger());
    }

    /**
     * Assembles the configured number of bytes little-endian; for example, 2 bytes `0x34`, `0x12`
     * give `0x1234`, which is then reported only if it differs from the current ID.
     */
    protected void readContextID() throws TraceDecodeStopException
    {
        if (mContextIDsEnabled)
        {
            int newContextID = 0;
            int b;
            for (int i = 0; i < mContextIDBytes; i++)
            {
                b = mIn.read();
                newContextID |= b << (i * 8);
            }
            setContextID(newContextID);
        }
    }

    /**
     * Consumes the same byte count as `readContextID` without touching the current context ID.
     */
    protected void skipContextID()
    {
        if (mContextIDsEnabled)
        {
            mIn.advance(mContextIDBytes);
        }
    }

    /**
     * Flushes before the marker so instructions from the old context are reported ahead of it.
     */
    protected void setContextID(int contextID) throws TraceDecodeStopException
    {
        if (mContextID != contextID)
        {
            mContextID = contextID;
            flush();
            TraceRecordContextID record = new TraceRecordContextID(TraceDecoderAbstract_LS.CONTEXT_ID + " " + contextID); //$NON-NLS-1$
            addTraceRecord(record);
        }
    }

    /**
     * Drops instruction records whose opcode is `NONE`, such as the placeholder, and any record
     * that `isDuplicate` matches against the last emitted one. Only records that are actually
     * emitted become the new last record.
     */
    protected void addTraceRecord(TraceRecord traceRecord) throws TraceDecodeStopException
    {
        if (traceRecord instanceof TraceInstructionRecord)
        {
            TraceInstructionRecord tir = (TraceInstructionRecord)traceRecord;

            InstructionRecord instruction = tir.getInstruction();

            TraceOpCode opcode = instruction.getOpcode();
            if (opcode == TraceOpCode.NONE)
            {
                return;
            }
        }

        if (traceRecord.isDuplicate(mLastRecord, true) == false)
        {
            mLastRecord = traceRecord;

            mTraceCollector.addTraceRecord(traceRecord);
        }
    }

    /**
     * Consumes a timestamp packet without decoding it: bytes are read while bit 7 is set, up to 9
     * bytes.
     */
    void skipTimeStampPacket() throws TraceDecodeStopException
    {
        int value;
        int byteCount = 1;

        value = mIn.read();
        while (bit(7, value) && byteCount < 9)
        {
            value = mIn.read();
            byteCount++;
        }
    }

    /**
     * Each byte adds 7 bits, least significant first; a ninth byte adds all 8 bits, so 9 bytes
     * carry a full 64-bit value. Shorter packets update only their low `byteCount`*7 bits. For
     * example, bytes `0x85`, `0x03` give `0x05 | (0x03 << 7)` = `0x185` with 14 bits.
     */
    void timeStampPacket() throws TraceDecodeStopException
    {
        int byteCount = 0;
        int value;
        long newRawTimestamp = 0x00000000L;
        int mask = 0x7F;

        do
        {
            value = mIn.read();

            if (byteCount == 8)
            {
                mask = 0xFF;
            }

            newRawTimestamp |= ((long)value & mask) << (byteCount * 7);
            byteCount++;
        }
        while (bit(7, value) && byteCount < 9);

        if (byteCount < 9)
        {
            updateTimestamp(newRawTimestamp, byteCount * 7);
        }
        else
        {
            setTimestamp(newRawTimestamp);
        }
    }

    /**
     * Once a full timestamp is held, replaces only the low `bitCount` bits. For example, held
     * `0x12345` with new `0x185` over 14 bits gives `0x10000 | 0x185` = `0x10185`. Before that, a
     * value is only accepted if it spans the configured timestamp width.
     */
    protected void updateTimestamp(long newRawTimestamp, int bitCount) throws TraceDecodeStopException
    {
        if (mFullTimestampRecieved)
        {
            long bitMask = 0xFFFFFFFFFFFFFFFFL;
            bitMask <<= bitCount;

            long upperMask = bitMask;
            long lowerMask = ~upperMask;

            long updatedTimeStamp = (mRawTimestamp & upperMask) | (newRawTimestamp & lowerMask);

            setTimestamp(updatedTimeStamp);
        }
        else
        {
            if (bitCount >= mTimestampBitSize)
            {
                setTimestamp(newRawTimestamp);
            }
        }
    }

    /**
     * Ignores an unchanged raw value and Gray-decodes when the source uses Gray encoding. A value
     * earlier than the held one is reported as regressive and the held timestamp stays; otherwise
     * it is stored, marks a full timestamp as received and is emitted.
     */
    protected void setTimestamp(long newRawTimestamp) throws TraceDecodeStopException
    {
        long newBinaryTimestamp;

        if (mRawTimestamp != newRawTimestamp)
        {
            if (getTimestampEncoding() == IARMCoreTraceSource.TimestampEncoding.GRAY)
            {
                newBinaryTimestamp = GrayCode.decodeGray(newRawTimestamp);
            }
            else
            {
                newBinaryTimestamp = newRawTimestamp;
            }

            if (mFullTimestampRecieved
                && TraceDecoderAbstract.compareTimestamps(newBinaryTimestamp, mBinaryTimestamp) < 0)
            {
                // timestamp went backwards: report it and keep the previous value
                flush();
                addTraceRecord(new TraceRecordRegressiveTimestamp(newBinaryTimestamp));
            }
            else
            {
                mRawTimestamp = newRawTimestamp;
                mBinaryTimestamp = newBinaryTimestamp;
                mFullTimestampRecieved = true;

                flush();
                addTraceRecord(new TraceRecordTimestamp(newBinaryTimestamp));
            }
        }
    }

    /**
     * Acts only when the address differs; the pending record is marked as a debug change.
     */
    protected void setAddress(long address)
    {
        if (mCurrentInstruction.getRawAddress() != address)
        {
            mCurrentInstruction = getInstructionRecord(address);
            mTraceRecord.setDebugChange();
        }
    }

    /**
     * Like `setAddress`, but the pending record is flagged as a semihosting change.
     */
    protected void semiHost(int address)
    {
        if (mCurrentInstruction.getRawAddress() != address)
        {
            mCurrentInstruction = getInstructionRecord(address);
            mTraceRecord.setSemihost();
        }
    }

    protected void etmOverrun()
    {
        mTraceRecord.setETMOverrun();
    }

    /**
     * Allocates a fresh list before the subclass scan so results from an earlier scan are not
     * mixed in.
     */
    private void findISyncPositions(boolean findASync)
    {
        mISyncPositions = new TIntArrayList();

        findISyncs(findASync);
    }

    public void setPreviousPC(IAddress ip)
    {
        // default implementation requires no additional data
    }

    public void setPC(IAddress ip)
    {
        // default implementation requires no additional data
    }

    public boolean needsPC()
    {
        return false;
    }

    public boolean canDecodeEmptyBufer()
    {
        return false;
    }

    /**
     * Exception numbers are looked up in the M-class table or the other table, chosen once at
     * construction from the target architecture.
     */
    protected ITraceException getTraceException(int exceptionNumber)
    {
        ITraceException exception;

        if (mCortexM)
        {
            exception = TraceExceptionMClass.get(exceptionNumber);
        }
        else
        {
            exception = TraceExceptionNonMClass.get(exceptionNumber);
        }

        return exception;
    }

    public boolean shouldTrimPadding()
    {
        return true;
    }

    /**
     * Meant to be called from a subclass's `findISyncs`, after the list has been allocated by
     * `findISyncPositions`.
     */
    protected void foundISync()
    {
        // record the position of the byte just read
        mISyncPositions.add((int)(mIn.getPosition() - 1));
    }

    public boolean hasOverlappingSyncRegions()
    {
        return false;
    }

    public IARMCoreTraceSource.TimestampEncoding getTimestampEncoding()
    {
        return mTimestampEncoding;
    }

    /**
     * Shifting both values left by 16 drops their top 16 bits, so they compare as 48-bit counters
     * and only the sign of the result is meaningful. For example, 1 against `0xFFFFFFFFFFFF` gives
     * `0x10000` minus `-0x10000`, which is positive, so the wrapped value counts as later.
     */
    public static final long compareTimestamps(long ts1, long ts2)
    {
        ts1 = ts1 << 16;
        ts2 = ts2 << 16;

        return ts1 - ts2;
    }
}
