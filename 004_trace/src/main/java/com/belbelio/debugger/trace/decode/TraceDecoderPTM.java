/*
 * Decodes a program-flow trace byte stream into instruction, info, warning, error and exception
 * records. It does this by stepping an instruction model (mCurrentInstruction) forward as atom,
 * branch and waypoint packets arrive. The constructor builds a 256-entry table mapping every
 * header byte to a packet kind. process optionally finds an A-sync, then processRecords passes
 * bytes to skip until an I-sync appears, and from then on decodes each packet with read. Branch
 * and waypoint packets send only the changed low bits of an address, merged into mBranchAddress,
 * so each decode depends on the previous address. When enabled, a 16-slot circular return stack
 * supplies targets for taken indirect branches.
 */
package com.belbelio.debugger.trace.decode;

import com.belbelio.debug.dtsl.IPTMTraceSource;
import com.belbelio.debugger.trace.decode.exceptions.TraceCorruptedException;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeEndOfBufferException;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeStopException;
import com.belbelio.debugger.trace.decode.exceptions.TraceErrorCode;

public class TraceDecoderPTM extends TraceDecoderAbstract
{

    @SuppressWarnings("unused")
    private static final boolean LOG_HEADER = false;
    @SuppressWarnings("unused")
    private static final boolean LOG = false;
    @SuppressWarnings("unused")
    private static final boolean LOG_WAYPOINTS = false;
    @SuppressWarnings("unused")
    private static final boolean LOG_ES_AND_NS = false;
    
    private static final boolean DEBUG = false;
    
    private long mDebugInstructionCount;

    private int mEs;
    private int mNs;

    /**
     * Must stay a power of two because the index wraps by masking. With 0x10 the mask is 15, so
     * pushing at index 15 wraps to 0 and popping at 0 wraps to 15.
     */
    private static final int RETURN_STACK_SIZE = 0x10;
    private static final int RETURN_STACK_SIZE_MASK = RETURN_STACK_SIZE - 1;

    private final ReturnStackEntry[] mReturnStack = new ReturnStackEntry[RETURN_STACK_SIZE];
    private int mReturnStackIndex;

    /**
     * Passed to the inherited findASync when process is asked to resynchronise before decoding.
     */
    private static final int ASYNC_ZERO_COUNT = 5;

    static final byte ARM_P_TICK = -10;
    static final byte ARM_P_SAMPLE = -6;

    // PTM packet header types
    private static final byte jPHeaderFmtCAPacket = 1;
    private static final byte jPHeaderFmt1Packet = 2;
    private static final byte jPHeaderFmt2Packet = 3;
    private static final byte jPHeaderFmt3Packet = 4;
    private static final byte jPHeaderFmt4Packet = 5;
    private static final byte jPHeaderFmt5Packet = 6;
    private static final byte jASyncPacket = 7;
    private static final byte jISyncPacket = 8;
    private static final byte jBranchPacket = 9;
    private static final byte jWaypointPacket = 10;
    private static final byte jTriggerPacket = 11;
    private static final byte jContextIDPacket = 12;
    private static final byte jTimestampPacket = 13;
    private static final byte jExceptionReturnPacket = 14;
    private static final byte jIgnorePacket = 15;
    private static final byte jVMIDPacket = 16;
    private static final byte jReservedPacket = 17;

    /**
     * Its order matches the reason values isyncPacket switches on: 1 trace enabled, 2 FIFO
     * overflow, 3 exit from debug, with 0 left as the periodic case.
     */
    static final String REASONS[] = {
        "Periodic",
        "Trace enabled",
        "FIFO overflow",
        "Exit from debug"
    };
    
    /**
     * Exception numbers that branchPacket decodes from its info bytes and then switches on.
     * DEBUGSTATE and THUMBEE sit at the same positions, 1 and 5, as their names in EXCEPTIONS.
     */
    private static final int NONE = 0;
    private static final int DEBUGSTATE = 0x01;
    private static final int THUMBEE = 0x05;

    /**
     * Sixteen names, one for each value of a four-bit exception number.
     */
    private static final String[] EXCEPTIONS = {
        "NONE",
        "DEBUGSTATE",
        "SECUREMON",
        "NA",
        "ADABORT",
        "THUMBEE",
        "NA",
        "NA",
        "RESET",
        "UNDEF",
        "SVC",
        "PABORT",
        "SDABORT",
        "GENERIC",
        "IRQ",
        "FIQ"
    };
    
    /**
     * Indexed directly by the header value from mIn.read(), so that value must lie in 0 to 255.
     * Every entry is filled in the constructor, so read's default branch is only reached if the
     * table is altered.
     */
    private final byte[] mPTMHeaderType;
    
    /**
     * Set when a branch packet reports exception DEBUGSTATE. While set, a one-byte branch packet
     * with header 1 is ignored, branchPacket does not advance over the branch, and execution
     * resumes at mNonprofiled. Cleared by process and by an I-sync with reason 3.
     */
    private boolean mDebugState;
    /**
     * Fixed at construction from the trace source; when false, atomE neither pushes nor pops
     * return stack entries.
     */
    private final boolean mReturnStackEnabled;
    private int mInstructionCount;
    /**
     * Passed to isWaypoint, so it decides whether atomEN and atomE stop on data barriers.
     */
    private boolean mDataBarriersAreWaypoints;

    
    
    
    public TraceDecoderPTM(TraceCallbacks callbacks)
    {
        // The trace source is read only after super(callbacks) has run, because mTraceSource is
        // inherited.
        super(callbacks);

        for (int i = 0; i < RETURN_STACK_SIZE; ++i)
            mReturnStack[i] = new ReturnStackEntry();
        mReturnStackIndex = 0;

        mPTMHeaderType = new byte[256];

        mDebugState = false;

        // The assert is checked only when assertions are enabled; otherwise a source of the wrong
        // type fails at the cast below with ClassCastException.
        assert (mTraceSource instanceof IPTMTraceSource);
        IPTMTraceSource traceSource = (IPTMTraceSource)mTraceSource;
        
        mReturnStackEnabled = traceSource.returnStackEnabled();
        mDataBarriersAreWaypoints = traceSource.dataBarriersAreWaypoints();

        mThumb2 = true;

        // map each header byte to its packet type
        for (int code = 0; code < 256; ++code)
        {
            // The tests run in order, and the first match wins. So any odd byte is a branch header
            // (0x05 is a branch), 0x08 is I-sync, 0x0C is trigger, and both 0x42 and 0x46 are
            // timestamps, since masking with 0xfb clears bit 2.
            if (code == 0)
                mPTMHeaderType[code] = jASyncPacket;
            else if (code == 8)
                mPTMHeaderType[code] = jISyncPacket;
            else if ((code & 0x01) == 1)
                mPTMHeaderType[code] = jBranchPacket;
            else if (code == 0x72)
                mPTMHeaderType[code] = jWaypointPacket;
            else if (code == 12)
                mPTMHeaderType[code] = jTriggerPacket;
            else if (code == 0x6e)
                mPTMHeaderType[code] = jContextIDPacket;
            else if (code == 0x3c)
                mPTMHeaderType[code] = jVMIDPacket;
            else if ((code & 0xfb) == 0x42)
                mPTMHeaderType[code] = jTimestampPacket;
            else if (code == 0x76)
                mPTMHeaderType[code] = jExceptionReturnPacket;
            else if (code == 0x66)
                mPTMHeaderType[code] = jIgnorePacket;
            else if (BitPattern.matches(code, "b1xxxxxx0"))
            {
                // mCycleAccurate is read once here, so the table reflects the mode in force when
                // the decoder is built. In cycle-accurate mode every atom-shaped header becomes
                // the one kind whose atom and cycles readCycleCount decodes.
                if (mCycleAccurate)
                    mPTMHeaderType[code] = jPHeaderFmtCAPacket;
                else if (BitPattern.matches(code, "100001F0"))
                    mPTMHeaderType[code] = jPHeaderFmt1Packet;
                else if (BitPattern.matches(code, "10001FF0"))
                    mPTMHeaderType[code] = jPHeaderFmt2Packet;
                else if (BitPattern.matches(code, "1001FFF0"))
                    mPTMHeaderType[code] = jPHeaderFmt3Packet;
                else if (BitPattern.matches(code, "101FFFF0"))
                    mPTMHeaderType[code] = jPHeaderFmt4Packet;
                else if (BitPattern.matches(code, "11FFFFF0"))
                    mPTMHeaderType[code] = jPHeaderFmt5Packet;
                else
                    mPTMHeaderType[code] = jReservedPacket;
            }
            else
            {
                // Reserved headers make read throw RESERVED_PACKET, while skip passes over them
                // without error.
                mPTMHeaderType[code] = jReservedPacket;
            }
        }
        
    }


    /**
     * Clearing mDebugState before decoding keeps a debug state left by an earlier run from hiding
     * the branches that follow.
     */
    @Override
    protected void process(boolean findASync) throws TraceDecodeStopException
    {
        //
        // A-sync if required
        //
        if (findASync) 
        {
            findASync(ASYNC_ZERO_COUNT);
        }

        //
        // Clear state 
        //
        mDebugState = false;
        
        // Never returns normally: processRecords loops until a TraceDecodeStopException propagates
        // out of it.
        processRecords();
    }

    private void processRecords() throws TraceDecodeStopException
    {
        // With no I-sync seen there is no full address or instruction set to decode against, so
        // earlier packets are only stepped over by skip.
        boolean synced = false;
        while (true) 
        {
            try 
            {
                byte recordType;
                
                int header = mIn.read();
                
                recordType = mPTMHeaderType[header];
                
                // The I-sync header itself goes to read, so isyncPacket seeds the address,
                // instruction set and context from it.
                if(recordType == jISyncPacket)
                {
                    synced = true;
                }
                
                if(synced)
                    read(header);
                else
                {
                    skip(header);
                }
            } 
            catch (TraceCorruptedException e) 
            {
                // On corruption an error record carrying the error code's ordinal is emitted and
                // decode state is cleared. Resetting synced makes the loop skip forward to the
                // next I-sync instead of decoding from a misaligned position.
                flush();
                String string = String.format("%s (%d)", TraceDecoderPTM_LS.CORRUPTION, e.getErrorCode().ordinal() );
                addTraceRecord(new TraceErrorRecord(string));
                clearDecodeState();
                synced = false;
            } 
        }
    }


    public void read(int header) throws TraceDecodeStopException, TraceCorruptedException
    {
        switch (mPTMHeaderType[header])
        {
            // The header is pushed back because readCycleCount reads the first byte itself; that
            // byte carries both the E/N bit (bit 1) and the low cycle bits.
            case jPHeaderFmtCAPacket:
                mIn.advance(-1); // put back header
                readCycleCount(true);
                break;
            // The cases fall through on purpose. A Fmt5 header applies five atoms from bits 5, 4,
            // 3, 2 and 1 in that order, while a Fmt3 header applies only bits 3, 2 and 1. A set
            // bit is passed as notTaken.
            case jPHeaderFmt5Packet:
                atomEN(bit(5, header), true);
            case jPHeaderFmt4Packet:
                atomEN(bit(4, header), true);
            case jPHeaderFmt3Packet:
                atomEN(bit(3, header), true);
            case jPHeaderFmt2Packet:
                atomEN(bit(2, header), true);
            case jPHeaderFmt1Packet:
                atomEN(bit(1, header), true);
                break;
            case jASyncPacket:
                asyncPacket();
                break;
            case jISyncPacket:
                isyncPacket();
                break;
            case jBranchPacket:
                branchPacket(header);
                break;
            case jWaypointPacket:
                waypointUpdatePacket();
                break;
            case jTriggerPacket:
                setTrigger();
                break;
            case jContextIDPacket:
                readContextID();
                break;
            case jVMIDPacket:
                readVMID();
                break;
            case jTimestampPacket:
                timeStampPacketPTM(header);
                break;
            case jExceptionReturnPacket:
                flush();
                addTraceRecord(new TraceInfoRecord(TraceDecoderPTM_LS.RETURN_FROM_EXCEPTION));
                break;
            case jIgnorePacket:
                break;
            // Thrown corruption is caught in processRecords, which reports it and waits for the
            // next I-sync.
            case jReservedPacket:
                throw new TraceCorruptedException(TraceErrorCode.RESERVED_PACKET);
            default:
                throw new TraceCorruptedException(TraceErrorCode.UNKNOWN_PACKET);
        }
    }

    /**
     * The VM identifier is the single byte after the header.
     */
    private void readVMID() throws TraceDecodeStopException
    {
        setVMID(mIn.read());
    }

    /**
     * A fresh record is started after each hand-off so the failed or canceled marks set on one
     * record never carry over to the next instruction.
     */
    private void addRecord() throws TraceDecodeStopException
    {
        mTraceRecord.setInstruction(mCurrentInstruction);
        addTraceRecord(mTraceRecord);
        mTraceRecord = new TraceInstructionRecord();
    }

    /**
     * Walks forward from the current instruction, emitting a record for each one not flagged as
     * discard-atom, until it reaches a waypoint. The atom is applied only to that waypoint. If an
     * unknown instruction is met first, the loop ends and the atom has no effect on the model.
     */
    private void atomEN(boolean notTaken, boolean checkReturnStack) throws TraceCorruptedException, TraceDecodeStopException
    {
        //
        // may have advanced over a branch/exit to debug state or another atom packet
        //
        for (;;)
        {
            if (mCurrentInstruction.isWaypoint(mDataBarriersAreWaypoints))
            {
                if (notTaken)
                    atomN();
                else
                    atomE(checkReturnStack);
                break;
            }
            
            if(mCurrentInstruction.isUnknown())
            {
                break;
            }
            
            if (!mCurrentInstruction.isDiscardAtom())
            {
                addRecord();
            }
            
            pass();
        }
    }    
    
    private void flushENs()
    {
        flushEs();
        flushNs();
    }
    
    /**
     * Only resets the counter; no record is produced.
     */
    private void flushEs()
    {
        if(mEs != 0)
        {
            mEs = 0;
        }
    }
    
    private void flushNs()
    {
        if(mNs != 0)
        {
            mNs = 0;
        }
    }

    /**
     * Applies a taken atom. A link branch pushes its sequential next address, instruction set and
     * secure state into the slot at mReturnStackIndex, then advances the index. After 16 pushes
     * the oldest slot is overwritten. A taken indirect branch pops the most recent slot and
     * continues at that address.
     */
    private void atomE(boolean checkReturnStack) throws TraceCorruptedException, TraceDecodeStopException
    {
        if (!mCurrentInstruction.isDiscardAtom())
        {
            addRecord();
        }

        if (mCurrentInstruction.isBranch() && mReturnStackEnabled)
        {
            if (mCurrentInstruction.isLink())
            {
                // add the return entry to the stack
                int returnAddress = (int)mCurrentInstruction.getNextAddress();
                ReturnStackEntry rse = mReturnStack[mReturnStackIndex];
                mReturnStackIndex = (mReturnStackIndex + 1) & RETURN_STACK_SIZE_MASK;
                rse.setReturnAddress(returnAddress);
                rse.setInstructionSet(mInstructionSet);
                rse.setNonSecure(mNonSecure);
            }
            
            // Callers that already know the target from packet data (branchPacket and
            // waypointUpdatePacket) pass false, so the stack is not popped.
            if (checkReturnStack && !mCurrentInstruction.isBranchDirect())
            {
                // not a direct branch, so get return address from return stack.
                mReturnStackIndex = (mReturnStackIndex - 1) & RETURN_STACK_SIZE_MASK;

                ReturnStackEntry rse = mReturnStack[mReturnStackIndex];
                mInstructionSet = rse.getInstructionSet();
                // A slot left UNKNOWN was never filled or was already popped and cleared, so
                // returning through it is reported as corruption.
                if (mInstructionSet == InstructionSet.UNKNOWN)
                    throw new TraceCorruptedException(TraceErrorCode.UNEXPECTED_PROCESSOR_STATE);
                mNonSecure = rse.isNonSecure();
                
                mCurrentInstruction = getInstructionRecord(rse.getReturnAddress());

                // mCurrentInstruction is already the return target, so calling pass() would step
                // past the first instruction of the caller.
                rse.clear();
                return; // without calling pass()
            }
        }
        pass();
    }
    

    /**
     * Only reached from atomEN, once the current instruction is a waypoint.
     */
    private void atomN() throws TraceCorruptedException, TraceDecodeStopException
    {
        // show the failed branch, then skip it.
        mTraceRecord.setFailed();
        addRecord();
        
        fail();
    }
    

    /**
     * A timestamp carries no atom, so the trailing cycle count, which is present only in
     * cycle-accurate mode, is read with processEN false.
     */
    private void timeStampPacketPTM(int header) throws TraceDecodeStopException, TraceCorruptedException
    {
        timeStampPacket();
        readCycleCount(false);
    }

    
    /**
     * The header is already consumed. Further bytes are read while bit 7 is set, up to seven. For
     * example, 0x85, 0x81, 0x03 reads three bytes and stops on 0x03.
     */
    private void discardTimeStamp() throws TraceDecodeStopException
    {
        int header;
        // discard timestamp
        int count = 0;
        do
        {
            header = mIn.read();
            count++;
        }
        while ((bit(7,header)) && (count < 7));
                
        discardCycleCount();
    }
    
    
    /**
     * Consumes the same layout branchPacket decodes (address bytes, one or two info bytes, and a
     * cycle count) without changing any decoder state.
     */
    private final void discardBranchPacket(int header) throws TraceDecodeStopException
    {
        boolean infoBytes;

        infoBytes = discardAddress(header);

        if (infoBytes)
        {
            header = mIn.read();
            if (bit(7, header)) 
            {
                // read the second exception byte of the info bytes
                mIn.read();
            }
        }
        
        discardCycleCount();
    }

    /**
     * The header's bit 7 continues into up to four more address bytes. Bit 6 of the last byte read
     * flags info bytes, so a single-byte address never has them.
     */
    private boolean discardAddress(int header) throws TraceDecodeStopException
    {
        boolean infoBytes = false;

        if (bit(7, header))
        {
            // read 2nd address byte
            header = mIn.read();
            if (bit(7, header))
            {
                // read 3rd address byte
                header = mIn.read();
                if (bit(7, header)) 
                {
                    // read 4th address byte
                    header = mIn.read();
                    if (bit(7, header)) 
                    {
                        // read 5th address byte
                        header = mIn.read();
                    }
                }
            }
            // check if address is followed by information bytes
            infoBytes = bit(6,header);
        }
        return infoBytes;
    }
    
    /**
     * A waypoint header is a fixed value rather than an address byte, so the first address byte is
     * read here before discardAddress. Only one info byte follows, unlike the up to two in a
     * branch packet.
     */
    private final void discardWaypointPacket() throws TraceDecodeStopException
    {
        int header = mIn.read();

        boolean infoBytes = discardAddress(header);
        
        if (infoBytes)
        {
            // read the information byte, then throw it away
            header = mIn.read();
        }
    }

    
    /**
     * Has the same byte layout as readCycleCount: the first byte continues on bit 6, and later
     * bytes continue on bit 7.
     */
    private final void discardCycleCount() throws TraceDecodeStopException
    {
        if (mCycleAccurate) 
        {
            int header = mIn.read();
            
            if (bit(6, header))
            {
                // read 2nd cycle byte
                header = mIn.read();
                if (bit(7, header))
                {
                    // read 3rd cycle byte
                    header = mIn.read();
                    if (bit(7, header))
                    {
                        // read 4th cycle byte
                        header = mIn.read();
                        if (bit(7, header))
                        {
                            // read 5th cycle byte
                            header = mIn.read();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * In the first byte, bit 1 is the E/N flag, bits 5 to 2 are the low four cycle bits and bit 6
     * is the continuation. Each later byte adds seven bits at shifts 4, 11, 18 and 25. For
     * example, 0x54 then 0x03 applies a taken atom (bit 1 clear), then adds cycles 5 | 3<<4 = 53.
     * The atom is applied before its cycles are added.
     */
    private void readCycleCount(boolean processEN) throws TraceDecodeStopException, TraceCorruptedException
    {
        if (mCycleAccurate)
        {
            int header = mIn.read();
                     
            if (processEN)
            {
                boolean en = bit(1, header);
                
                atomEN(en, true);
            }

            int cycles = field(5, 2, header);

            if (bit(6, header))
            {
                // read 2nd cycle byte
                header = mIn.read();
                cycles |= field(6, 0, header)<<4;

                if (bit(7, header))
                {
                    // read 3rd cycle byte
                    header = mIn.read();
                    cycles |= field(6, 0, header)<<11;

                    if (bit(7, header))
                    {
                        // read 4th cycle byte
                        header = mIn.read();
                        cycles |= field(6, 0, header)<<18;

                        if (bit(7, header))
                        {
                            // read 5th cycle byte
                            header = mIn.read();
                            cycles |= field(6, 0, header)<<25;
                        }
                    }
                }
            }
            addCycles(cycles);
        }
    }

    
    /**
     * A pre-scan that changes no decode state beyond calling foundISync. With findASync it slides
     * one byte at a time until the next six bytes are five zeros followed by 0x80, steps over
     * them, and then walks every packet with skip. The scan ends only when a
     * TraceDecodeStopException escapes, which is swallowed.
     */
    @Override
    protected void findISyncs(boolean findASync) 
    {
        boolean foundFirstASync = !findASync;
        
        try
        {
            
            for (;;)
            {
                if(!foundFirstASync)
                {
                    //Peek for ASYNC
                    if(mIn.peek(5) == 0x80 &&
                            mIn.peek(4) == 0 &&
                            mIn.peek(3) == 0 &&
                            mIn.peek(2) == 0 &&
                            mIn.peek(1) == 0 &&
                            mIn.peek(0) == 0 )
                    {
                        foundFirstASync = true;
                        mIn.advance(6);
                    }
                    else
                        mIn.advance();
                }
                else
                {
                    int header = mIn.read();
                    
                    skip(header);
                }
            }
        }
        catch (TraceDecodeStopException e) { }
    }

    
    /**
     * Consumes a packet's payload without decoding it, to keep the stream aligned while
     * unsynchronised. Atom headers, trigger, ignore, reserved and exception-return packets have no
     * payload beyond the header, so the default does nothing.
     */
    public void skip(int header) throws TraceDecodeStopException, TraceDecodeEndOfBufferException
    {
        switch (mPTMHeaderType[header])
        {
            case jASyncPacket:
            {
                
                // zero bytes followed by a single byte of 0x80
                
                if(mIn.peek(4) == 0x80 &&
                   mIn.peek(3) == 0 &&
                   mIn.peek(2) == 0 &&
                   mIn.peek(1) == 0 )
                {
                    mIn.advance(5);
                }
            } 
            break;
            
            // The four bytes skipped are the 32-bit address word that isyncPacket reads with
            // readInt. The next byte is the info byte, whose two-bit reason decides whether a
            // cycle count follows, as in isyncPacket.
            case jISyncPacket:
            {
                foundISync();

                // branch reason and alternate ISR
                mIn.advance(4);
                header = mIn.read();
                int reason = field(6, 5, header);
                if (reason != 0)
                    discardCycleCount();

                skipContextID();
            }
            break;
            
            case jTimestampPacket:
            {
                discardTimeStamp();
            }
            break;
            
            case jBranchPacket:
            {
                discardBranchPacket(header);
            }
            break;
            
            case jWaypointPacket:
            {
                discardWaypointPacket();
            }
            break;
            
            case jContextIDPacket:
            {
                skipContextID();
            }
            break;
            
            case jVMIDPacket:
                // just discard VMID
                mIn.advance();
                break;
            case jExceptionReturnPacket:
            default:
                break;
            // The header is put back so discardCycleCount reads it as the first cycle byte,
            // matching readCycleCount.
            case jPHeaderFmtCAPacket:
                {
                    mIn.advance(-1); // put back header
                    discardCycleCount();
                }
                break;
        }
    }

    /**
     * Takes the first recorded I-sync position strictly after the current one, searched in list
     * order, so the list must be ascending. For example, with positions 10, 40, 90 and current 40,
     * it advances 50 to reach 90. If no later position exists, it throws end of buffer.
     */
    protected void jumpToNextIsync() throws TraceDecodeStopException
    {
        clearDecodeState();
        int oldPosition = (int)mIn.getPosition();
        int position;
        int newPosition = -1;
        
        int size = mISyncPositions.size();
        for(int i = 0; i < size; i++)
        {
            position = mISyncPositions.get(i);
            if(position > oldPosition)
            {
                newPosition = position;
                break;
            }
        }
        if(newPosition < 0)
        {
            throw new TraceDecodeEndOfBufferException();
        }
        mIn.advance(newPosition - oldPosition);
    }

    
    /**
     * If the zero run and the 0x80 terminator are not at the expected offsets, nothing beyond the
     * header is consumed and decoding goes on from the next byte.
     */
    private void asyncPacket() throws TraceDecodeStopException
    {
        //
        // check for correct number of zeros
        //
        // zero bytes followed by a single byte of 0x80
        
        if(mIn.peek(4) == 0x80 && mIn.peek(3) == 0 &&
                mIn.peek(2) == 0 &&
                mIn.peek(1) == 0 &&
                mIn.peek(0) == 0 &&
                mIn.peek(-1) == 0)
        {
            mIn.advance(5);
            return;
        }
    }

    private void isyncPacket() throws TraceDecodeStopException, TraceCorruptedException
    {
        // Cleared first so that returns can pop only entries pushed after this sync point.
        clearReturnStack();

        int param;
        int header;
        boolean tbit, altIS;
        int address;

        InstructionSet instructionSet;

        // branch address (32) + t bit
        param = mIn.readInt();
        // Bit 0 of the word is the T bit and is cleared from the address. For example, 0x00008001
        // gives address 0x8000 with T set, which is Thumb, or ThumbEE if bit 2 of the info byte is
        // also set.
        address = param & 0xfffffffe;
        tbit = bit(0, param);

        // info byte
        
        header =mIn.read();
        
        mHypervisorMode = bit(1, header);
        altIS = bit(2,header); // together with the T bit this selects Thumb EE
        mNonSecure = bit(3, header);
        int reason = field(6, 5, header);

        instructionSet = (tbit ? (altIS ? InstructionSet.THUMBEE : InstructionSet.THUMB) : InstructionSet.ARM);

        mInstructionSet = instructionSet;
        mLastInstructionSet = mInstructionSet;

        // Seeding mBranchAddress with the full address gives later compressed branch and waypoint
        // addresses a complete base to merge into.
        mBranchAddress = address;
        mCurrentInstruction = getInstructionRecord(address);
        mTraceRecord = new TraceInstructionRecord();
        
        // Reason 0 adds no record and reads no cycle count. Reasons 1 and 2 read the count and
        // reason 3 discards it, as skip does for any nonzero reason.
        switch (reason)
        {
            case 1:
                readCycleCount(false);
                addTraceRecord(new TraceInfoRecord(TraceDecoderPTM_LS.TRACING_ENABLED));
                break;
            case 2: // overflow
                readCycleCount(false);
                addTraceRecord(new TraceWarningRecord(TraceDecoderPTM_LS.FIFO_OVERRUN));
                break;
            case 3:
                discardCycleCount();
                mDebugState = false;
                addTraceRecord(new TraceInfoRecord(TraceDecoderPTM_LS.EXIT_FROM_DEBUG));
                break;
        }

        readContextID();
    }

    /**
     * Slots return to UNKNOWN, so a pop from a slot filled before this point makes atomE report
     * corruption.
     */
    private void clearReturnStack()
    {
        for (int i = 0; i < RETURN_STACK_SIZE; ++i)
            mReturnStack[i].clear();
        mReturnStackIndex = 0;
    }

    private void branchPacket(int header) throws TraceDecodeStopException, TraceCorruptedException
    {
        int bytes;
        int bits, pack, mask;

        boolean c;
        boolean altIS = false;
        boolean nonSecure = mNonSecure;
        int exceptionNumber = 0;
        boolean hypervisor = mHypervisorMode;
        InstructionSet instructionSet = mLastInstructionSet;

        int address;
        boolean containsExceptionInfoBytes = false;


        // A one-byte header of 1 during debug state returns before any cycle count or atom
        // handling. mDebugState stays set.
        if ((header == 1) && mDebugState)
        {
            // ISS value of 0000 0000 / ISS of 0 indicates exit debug mode
            return;
        }
        else
        {
            // The header gives six address bits (6 to 1). Each middle byte adds seven bits if it
            // continues, or six bits plus an info flag in bit 6 if it is last. The fifth byte
            // picks Jazelle, Thumb or ARM through bit 5, 4 or 3. For example, 0x85 then 0x21 gives
            // pack 2 | 33<<6 = 2114 over 12 bits; ARM then shifts this to 0x2108 over 14 bits, so
            // base 0x80010000 becomes 0x80012108.
            bytes = 1;
            pack = field(6, 1, header);
            bits = 6;
            c = bit(7, header);
            while (c && (bytes < 5)) 
            {
                header = mIn.read();
                
                c = bit(7, header);
                ++bytes;
                
                if (bytes != 5)
                {
                    if (c)
                    {
                        pack |= (field(6, 0, header) << bits);
                        bits += 7;
                    }
                    else
                    {
                        pack |= (field(5, 0, header) << bits);
                        bits += 6;
                        
                        containsExceptionInfoBytes = bit(6, header);
                    }
                }
                else
                {
                    if (c) 
                        throw new TraceCorruptedException(TraceErrorCode.UNEXPECTED_CONTINUATION_BIT);
                    
                    containsExceptionInfoBytes = bit(6, header);
                    
                    if(bit(5, header))
                    {
                        pack |= (field(4, 0, header) << bits);
                        bits += 5;
                        instructionSet = InstructionSet.JAZELLE;
                    }
                    else if(bit(4, header))
                    {
                        pack |= (field(3, 0, header) << bits);
                        bits += 4;
                        instructionSet = InstructionSet.THUMB;
                    }
                    else if(bit(3, header))
                    {
                        pack |= (field(2, 0, header) << bits);
                        bits += 3;
                        instructionSet = InstructionSet.ARM;
                    }
                    else
                        throw new TraceCorruptedException(TraceErrorCode.RESERVED_EXCEPTION_INFO_FIELD);
                }
            }

            switch(instructionSet)
            {
            case ARM:
                bits += 2;
                pack = pack << 2;
                break;
            
            case THUMB:
            case THUMBEE:
                bits++;
                pack = pack << 1;
                break;

             default:
                 if(instructionSet != InstructionSet.JAZELLE)
                     throw new TraceCorruptedException(TraceErrorCode.UNEXPECTED_PROCESSOR_STATE);
                 break;
            }
            // Only the sent bits replace the old address. Any five-byte form totals exactly 32
            // bits, for example ARM 6+21+3+2, so it replaces the whole address and the mask
            // becomes 0xffffffff.
            mask = 0xffffffff >>> (32 - bits);
            mBranchAddress = address = (mBranchAddress & ~mask) | (pack & mask);
            mLastInstructionSet = instructionSet;
        }

        // In the first info byte, bit 0 is the secure state, bit 6 selects ThumbEE, bits 4 to 1
        // are the low exception bits and bit 7 continues. The optional second byte adds exception
        // bits 4 to 0 at shift 4, and its bit 5 is the hypervisor mode. ThumbEE is set after
        // mLastInstructionSet was stored, so it reaches only mInstructionSet.
        if (containsExceptionInfoBytes)
        {
            header = mIn.read(); //First byte
         
            nonSecure = bit(0, header);
            
            altIS = bit(6, header);
            if (altIS)
            {
                instructionSet = InstructionSet.THUMBEE;
            }
            exceptionNumber = field(4, 1, header);

            if(bit(7, header))
            {
                //Second byte
                header = mIn.read();
                
                exceptionNumber |= field(4, 0, header) << 4;
    
                //Hypervisor
                hypervisor = bit(5, header);
            }
        }

        readCycleCount(false);

        // For a plain branch the model is advanced to the branch as a taken atom whose target
        // comes from the packet, so the return stack is not popped. With an exception the
        // interrupted instruction is not completed this way.
        if (exceptionNumber == 0 && !mDebugState)
        {
            //
            // advance over the branch
            //
            atomEN(false, false);
        }

        // State is committed only after the atom walk, so instructions up to the branch are
        // stepped with the previous instruction set and security state.
        mInstructionSet = instructionSet;
        mNonSecure = nonSecure;
        mHypervisorMode = hypervisor;

        switch (exceptionNumber)
        {
            case DEBUGSTATE:
                // ISS value of 0000 0001 / ISS of 1 indicates debug exception (or debug entry due 
                // to vector catching or software breakpoint)
                mDebugState = true;
                break;
                
            case THUMBEE:
                mTraceRecord.setCanceled();
                addRecord();
                addTraceRecord(new TraceInfoRecord(TraceDecoderPTM_LS.THUMBEE_CHECK_FAILED));
                break;
                
            default:
                break;
        }
        
        // Looked up for every number, but a null result is an error only when an exception was
        // actually signalled.
        ITraceException exception = getTraceException(exceptionNumber);

        if (exceptionNumber != 0)
        {
            flush();
            
            if (exception == null)
                throw new TraceCorruptedException(TraceErrorCode.UNKNOWN_EXCEPTION_TYPE);
            
            addTraceRecord(new TraceRecordException(exception));
        }

        // Code reached in debug state is not traced, so the model parks on mNonprofiled until a
        // later packet moves it.
        if (mDebugState)
        {
            // go back (skip), as debug exception code does not appear in trace records
            mCurrentInstruction = mNonprofiled;
        }
        else
        {
            mCurrentInstruction = getInstructionRecord(address);
        }
    }
    

    /**
     * Decodes an address exactly as branchPacket does, except that the header is a fixed byte, so
     * the first address byte is read separately and only one info byte follows. It then steps the
     * model forward, emitting records, until the instruction that covers the target address has
     * been passed.
     */
    private void waypointUpdatePacket() throws TraceDecodeStopException, TraceCorruptedException
    {
        boolean altIS = false;

        InstructionSet instructionSet = mLastInstructionSet;
        long address;
        int header;
        int bytes;
        int bits, pack, mask;
        boolean c;
        boolean containsExceptionInfoBytes = false;

        header = mIn.read();
        bytes = 1;
        pack = field(6, 1, header);
        bits = 6;
        c = bit(7, header);
        while (c && (bytes < 5)) 
        {
            header = mIn.read();

            c = bit(7, header);
            ++bytes;

            if (bytes != 5) {
                if (c) 
                {
                    pack |= (field(6, 0, header) << bits);
                    bits += 7;
                } 
                else 
                {
                    pack |= (field(5, 0, header) << bits);
                    bits += 6;
                    
                    containsExceptionInfoBytes = bit(6, header);
                }
            }
            else
            {
                if (c) 
                    throw new TraceCorruptedException(TraceErrorCode.UNEXPECTED_CONTINUATION_BIT);

                containsExceptionInfoBytes = bit(6, header);
                if(bit(5, header))
                {
                    pack |= (field(4, 0, header) << bits);
                    bits += 5;
                    instructionSet = InstructionSet.JAZELLE;
                }
                else if(bit(4, header))
                {
                    pack |= (field(3, 0, header) << bits);
                    bits += 4;
                    instructionSet = InstructionSet.THUMB;
                }
                else if(bit(3, header))
                {
                    pack |= (field(2, 0, header) << bits);
                    bits += 3;
                    instructionSet = InstructionSet.ARM;
                }
                else
                {
                    throw new TraceCorruptedException(TraceErrorCode.RESERVED_EXCEPTION_INFO_FIELD);
                }
            }
        }

        switch(instructionSet)
        {
            case ARM:
                bits += 2;
                pack = pack << 2;
                break;
            
            case THUMB:
            case THUMBEE:
                bits++;
                pack = pack << 1;
                break;

             default:
                 if(instructionSet != InstructionSet.JAZELLE)
                 {
                     throw new TraceCorruptedException(TraceErrorCode.UNEXPECTED_PROCESSOR_STATE);
                 }
                 break;
        }
        
        
        mask = 0xffffffff >>> (32 - bits);

        mBranchAddress = (mBranchAddress & ~mask) | (pack & mask);
        // Widened as unsigned so that addresses at or above 0x80000000 compare correctly with raw
        // addresses; 0x80000000 becomes 2147483648 rather than a negative value.
        address = ((long) mBranchAddress) & 0xffffffffl;
        
        if (containsExceptionInfoBytes)
        {
            header = mIn.read(); //First byte
            
            altIS = bit(6, header);
            if (altIS) 
            {
                instructionSet = InstructionSet.THUMBEE;
            }
        }

        // update the instruction set
        mLastInstructionSet = instructionSet;

        long bytesToGo = address - mCurrentInstruction.getRawAddress();

        boolean stop = false;

        // A target behind the current instruction, or more than 0x1000 bytes ahead, is treated as
        // lost sync. For example, current 0x8000 and target 0x8010 gives 16 and is walked, while a
        // target of 0x7ff0 gives -16 and jumps straight there.
        if (bytesToGo < 0 || bytesToGo > 0x1000)
        {
            addTraceRecord(new TraceWarningRecord(TraceDecoderPTM_LS.TRACE_OUT_OF_SYNC));
            
            mInstructionSet = instructionSet;
            mCurrentInstruction = getInstructionRecord(address);
            
            // The target instruction is emitted and passed as a taken atom without popping the
            // return stack.
            atomE(false);
            
            return;
        }
        
        // step over intermediate code
        while (mCurrentInstruction != null && !mCurrentInstruction.isUnknown())
        {
            if (!mCurrentInstruction.isDiscardAtom())
            {
                addRecord();
            }

            long nextAddress = mCurrentInstruction.getNextAddress();
            // Stop once the instruction just recorded spans past the target. For example, a 4-byte
            // instruction at 0x800c with target 0x800e has next address 0x8010, which is greater
            // than the target.
            stop = (nextAddress > address);
            
            pass();

            // detect if execution has moved to a different path than the one
            // this waypoint expects
            
            if(    mCurrentInstruction == null
                || mCurrentInstruction.getRawAddress() < nextAddress
              )
            {
                addTraceRecord(new TraceWarningRecord(TraceDecoderPTM_LS.TRACE_OUT_OF_SYNC));
                
                mInstructionSet = instructionSet;
                mCurrentInstruction = getInstructionRecord(address);
                
                stop = true;
            }
            
            if(stop)
            {
                return;
            }
        }

        // ran into unknown code before reaching the waypoint address
        addTraceRecord(new TraceWarningRecord(TraceDecoderPTM_LS.TRACE_OUT_OF_SYNC));
        
        mInstructionSet = instructionSet;
        mCurrentInstruction = getInstructionRecord(address);
        
        // Reached when an unknown instruction ended the walk before the target; the target is
        // emitted and passed as in the out-of-range case.
        atomE(false);
    }

    /**
     * Shows the last branch address as eight hex digits, followed by the current instruction set.
     */
    @Override
    public String toString()
    {
        String s ="";
        
        s += String.format("last branch address = 0x%08x\n", mBranchAddress);

        
        s += mInstructionSet;
        return s;
    }

    /**
     * Does nothing in this decoder, so the flush() calls made before error, exception and
     * exception-return records add nothing.
     */
    @Override
    protected void flush() 
    {
    }

    /**
     * One reusable return stack slot that atomE overwrites in place. The cleared state (address 0,
     * UNKNOWN, secure) is what atomE treats as empty.
     */
    static class ReturnStackEntry
    {
        public void clear()
        {
            setReturnAddress(0);
            setInstructionSet(InstructionSet.UNKNOWN);
            setNonSecure(false);
        }

        InstructionSet getInstructionSet()
        {
            return mInstructionSet;
        }

        void setInstructionSet(InstructionSet instructionSet)
        {
            mInstructionSet = instructionSet;
        }

        int getReturnAddress()
        {
            return mReturnAddress;
        }

        void setReturnAddress(int returnAddress)
        {
            this.mReturnAddress = returnAddress;
        }
        
        boolean isNonSecure()
        {
            return mNonSecure;
        }

        void setNonSecure(boolean nonSecure)
        {
            this.mNonSecure = nonSecure;
        }

        /**
         * These initial values equal the cleared state, so slots are already empty before
         * clearReturnStack first runs.
         */
        private  int mReturnAddress = 0;
        private  InstructionSet mInstructionSet = InstructionSet.UNKNOWN;
        private  boolean mNonSecure = false;
    }
}
