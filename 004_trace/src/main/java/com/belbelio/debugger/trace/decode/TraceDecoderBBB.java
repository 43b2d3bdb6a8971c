package com.belbelio.debugger.trace.decode;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeStopException;

import java.text.MessageFormat;

/**
 * BBB Decoder.
 * <p>
 * BBB Trace is quite simple, there is only one syntax for the trace packet, a
 * pair of uncompressed 4 byte values holding the branch source and destination addresses.
 */
public class TraceDecoderBBB extends TraceDecoderAbstract {

	// Save the last address to use as the next branch from address.
	private int mLastAddress = NO_LAST_ADDRESS;
	
	/**
	 * Sentinel for "no start address": while mLastAddress holds it, processNonBranchInstructions
	 * outputs nothing, so gaps after corruption or before any known PC are skipped.
	 */
	private static final int NO_LAST_ADDRESS = 0xFFFFFF00;

	private IAddress mPreviousAddress;

	private IAddress mCurrentAddress;

	// The debug flags.
	private static final boolean DEBUG = false;

	// The debug flags.
	private static final boolean DEBUG2 = false;
	

	/**
	 * Construct a BBB Trace Packet Decoder.
	 *
	 * @param callbacks		The Callbacks to use.
	 */
	public TraceDecoderBBB(TraceCallbacks callbacks)
	{
		super(callbacks);
		
	}


	@Override
	public boolean shouldTrimPadding() {
		return false;
	}
	
	@Override
	public void setPC(IAddress address)
	{
		mCurrentAddress = address;
	}

	@Override
	public void setPreviousPC(IAddress address)
	{
		mPreviousAddress = address;
	}


    // Add a branch record.
    private void addBranchRecord(int address, boolean exception) throws TraceDecodeStopException
    {
        // Every record here is decoded as Thumb; the set is assigned before the lookup that
        // follows.
        mInstructionSet = InstructionSet.THUMB;
        mCurrentInstruction = getInstructionRecord(address);

        mTraceRecord = new TraceInstructionRecord();
        mTraceRecord.setInstruction(mCurrentInstruction);
        
        if (exception)
        {
        	mTraceRecord.setException();
        }
		if (mCurrentInstruction.isUnknown())
        {
			// If we get unknown opcode it could mean corruption, since we can't decode random code correctly.
			mTraceRecord.setCorruption();
        }

		// Add record to trace list.
        addTraceRecord(mTraceRecord);
    }
    
    // Get the jump address from the value.
	private static final int address(int data)
	{
		// Bottom bit is used to indicate if Thumb.
		return data & ~1;
	}

	// Test if this address is an exception.
	private static final boolean isException(int address)
	{
		// If the address has 0xF as it's top four bits then it means an exception entry or return that is handled
		// by another packet, so ignore them.
		if (field(31, 28, address) == 0x0F)
		{
			return true;
		}

		return false;
	}

	// Debugging dump address.
	void dump(int word1, int word2)
	{
		boolean abit = bit(0, word1);
		boolean sbit = bit(0, word2);

		int sourceAddress = address(word1);
		int destinationAddress = address(word2);

		System.out.printf("[0x%08X - 0x%08X] A=%d, S=%d\n", sourceAddress, destinationAddress, abit?1:0, sbit?1:0);
	}

	/**
	 * Process the trace-stream up to the end adding to the instruction history.
	 *
	 * @param findASync	True if we need to find an ASYNC before we start processing.
	 */
	@Override
	protected void process(boolean findASync) throws TraceDecodeStopException
	{
		if (mPreviousAddress != null)
		{
			// Seeds the first gap so instructions from the previous PC up to the first branch
			// source are output; without it they are skipped.
			mLastAddress = (int) this.mPreviousAddress.getAddress();
		}
		
		try {
			while(true)
			{
				// Read two words for a pair of branches.
				int word1 = mIn.readInt();
				// Each packet is two 32-bit words. The loop only ends when a
				// TraceDecodeStopException reaches the catch below.
				int word2 = mIn.readInt();
				
				if (DEBUG2)
				{
					dump(word1, word2);
				}
	
				// Pull out the two words into two branch records.
				boolean abit = bit(0, word1);
				bit(0, word2); // Not used at the moment.
	
				int sourceAddress = address(word1);
				int destinationAddress = address(word2);
	
				// An exception destination forces a second pair to be read at once; unless that
				// pair is an exception exit with bit 0 set, a corruption record is added.
				if (isException(destinationAddress))
				{
					// The first branch is an exception entry, so the next packet should be an exception exit.
					int word3 = mIn.readInt();
					int word4 = mIn.readInt();
	
					if (DEBUG2)
					{
						dump(word3, word4);
					}
	
					boolean abit2 = bit(0, word3);
					bit(0, word4); // Not used at the moment.
	
					// word3 is tested unmasked, so bit 0 stays part of the value the switch below
					// compares.
					if (abit2 && isException(word3))
					{
						// There was an exception from previous mode.
						if (!abit)
						{
							// Output any non branching instructions that happened between the last and next branch.
							processNonBranchInstructions(mLastAddress, sourceAddress);
	
							// Output exit branch to exception handler.
							this.addBranchRecord(sourceAddress, false);
	
							// Report where the exception return goes, from the EXC_RETURN value.
							switch (word3)
							{
							// The cases are signed forms of EXC_RETURN words: -15 is 0xFFFFFFF1,
							// -7 is 0xFFFFFFF9, -3 is 0xFFFFFFFD. Any other value adds no info
							// record.
							case -15:
								this.addTraceRecord(new TraceInfoRecord(TraceDecoderBBB_LS.EXC_RETURN_TO_HANDLER_MAIN_STACK_MESSAGE));
								break;
	
							case -7:
								this.addTraceRecord(new TraceInfoRecord(TraceDecoderBBB_LS.EXC_RETURN_TO_THREAD_MAIN_STACK_MESSAGE));
								break;
	
							case -3:
								this.addTraceRecord(new TraceInfoRecord(TraceDecoderBBB_LS.EXC_RETURN_TO_THREAD_PROCESS_STACK_MESSAGE));
								break;
							}
							
	
							// Set the last address to compute from.
							mLastAddress = address(word4);
						}
						else
						{
	                        this.addTraceRecord(new TraceErrorRecord(TraceDecoderBBB_LS.CORRUPTION));
	                        // Clearing the last address stops the next gap from being filled from
	                        // an untrusted position.
	                        mLastAddress = NO_LAST_ADDRESS;
						}
					}
					else
					{
	                    this.addTraceRecord(new TraceErrorRecord(TraceDecoderBBB_LS.CORRUPTION));
	                    mLastAddress = NO_LAST_ADDRESS;
					}
				}
				else
				{
					// Only an info record here; no gap or branch is output, but mLastAddress still
					// moves to the destination below.
					if (abit && isException(sourceAddress))
					{
	                    this.addTraceRecord(new TraceInfoRecord(TraceDecoderBBB_LS.EXCEPTION));
					}
					else
					{
						// Output any non branching instructions that happened between the last and new branch.
						processNonBranchInstructions(mLastAddress, sourceAddress);
	
						// Test for ARM semihosting BKPT code.
						if (abit)
						{
							boolean semihosting = false;
	
							/*
							 * Semihosted execution is a mechanism for an ARM target to communicate with
							 * and use the Input/Output facilities on a host computer. Semihosting is a relatively
							 * simple concept that enables I/O operations to be performed on a host, using
							 * the debugger as a conduit. When a semihosted SWI or the BKPT is executed
							 * the ARM core is halted, then the debugger performs the requested I/O on
							 * the host machine before returning control to the debugged application code.
							 */

							// Is it a THUMB BKPT ?
							if (destinationAddress == sourceAddress + 2)
							{
								// Reached only when the destination is two bytes past the source,
								// just after one 16-bit instruction.
								mInstructionSet = InstructionSet.THUMB;
								InstructionRecord opcode = this.getInstructionRecord(sourceAddress);
	
								TraceOpCode traceCode = opcode.getOpcode();
								
								if (traceCode.getOpCode() == 0xBEAB)
								{
									// This the BKPT code for semihosting.
									semihosting = true;
								}
							}
	
							if (semihosting)
							{
								// We seen a semihosting BKPT instruction.
								this.addTraceRecord(new TraceInfoRecord(TraceDecoderBBB_LS.SEMIHOST));
							}
							else
							{
								// Addresses are pre-formatted as hex; passed as ints,
								// MessageFormat would print them as grouped decimal numbers.
								String pcFromString = String.format("0x%08X", sourceAddress);
								String pcToString = String.format("0x%08X", destinationAddress);
								
								String pcModifiedMessage = MessageFormat.format(TraceDecoderBBB_LS.PC_MODIFIED, pcFromString, pcToString);
								
								this.addTraceRecord(new TraceInfoRecord(pcModifiedMessage));
							}
						}
						else
						{
							// We seen a B/BL instruction at the source address.
							addBranchRecord(sourceAddress, abit);
						}
					}

					// Update the last address, the branch destination of the last branch is the start of the next.
					mLastAddress = destinationAddress;
				}
				
			} // while
		} catch (TraceDecodeStopException e) {
			// Needs setPC to have been called; the tail then runs from the last branch destination
			// up to the current PC.
			if (this.mCurrentAddress != null)
			{
				// Output any non branching instructions from the source address to the current address.
				try {
					processNonBranchInstructions(mLastAddress, (int)this.mCurrentAddress.getAddress());
				} catch (TraceDecodeStopException e2) {
					// Propagate the most important exception
					throw e2;
				}
			}
			
			// Stop.
			throw e;
		}
	}

    /*
     * Process non-branching instructions.
     */
    private final void processNonBranchInstructions(int fromAddress, int toAddress) throws TraceDecodeStopException
    {
        // Nothing to do without a start address or when there is no gap.
        if ((fromAddress == NO_LAST_ADDRESS) || (fromAddress == toAddress))
        {
            return;
        }

        // Walks forward only: if toAddress is below fromAddress (signed compare) nothing is
        // output, and a next address below fromAddress ends it. Example: 0x1000 to 0x1006 with
        // 16-bit instructions outputs 0x1000, 0x1002, 0x1004.
        for (int nextAddress = fromAddress; (nextAddress >= fromAddress) && (nextAddress < toAddress);
        		nextAddress = (int)mCurrentInstruction.getNextAddress())
        {
        	mInstructionSet = InstructionSet.THUMB;

        	// We seen a non branching instruction at nextAddress.
            mCurrentInstruction = this.getInstructionRecord(nextAddress);
           
            mTraceRecord = new TraceInstructionRecord();
            mTraceRecord.setInstruction(mCurrentInstruction);
            
            // If this instruction is a branch then it was not taken.
            if (mCurrentInstruction.isBranch())
            {
            	// Branch must have failed because it was not the address
            	mTraceRecord.setFailed();
            }
            
			// Stops at the first unknown opcode, since its next address cannot be relied on.
			if (mCurrentInstruction.isUnknown())
            {
				// If we get unknown opcode it could mean corruption, since we can't decode random code correctly.
				mTraceRecord.setCorruption();
				this.addTraceRecord(mTraceRecord);
                return;
            }
			
            this.addTraceRecord(mTraceRecord);
        }
    }

	@Override
	protected void flush()
	{
	}

	@Override
	protected void findISyncs(boolean findASync)
	{
		// BBB does not have i-sync packets, so add a dummy one at the start of the trace data.
		mISyncPositions.add(0);
	}

	@Override
	public boolean needsPC()
	{
		// We need to know the Program Counter at the end of the trace buffer.
		return true;
	}

	@Override
	public boolean canDecodeEmptyBufer()
	{
		// We can process the empty buffer and return the last program counter.
		return true;
	}
}
