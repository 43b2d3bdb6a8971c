/*
 * Decodes an ETMv4 instruction trace byte stream into trace records, one packet at a time. A
 * 256-entry table maps each header byte to a PacketType constant, and its read or skip handler
 * parses the payload. Handlers update shared decoder state: address register history, a circular
 * return-address stack, condition keys, the last context, and a ring of uncommitted P0 elements
 * (atoms, exceptions and Q elements). Building a P0 element walks the program image from the
 * current instruction and creates instruction records. Every record waits in a delay queue and
 * goes to the base class in order, once the instruction records ahead of it are committed or
 * canceled.
 */
package com.belbelio.debugger.trace.decode;

import com.belbelio.debug.dtsl.IETMv4TraceSource;
import com.belbelio.debugger.trace.decode.exceptions.TraceCorruptedException;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeEndOfBufferException;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeStopException;
import com.belbelio.debugger.trace.decode.exceptions.TraceErrorCode;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Most decode state is in package-private fields because the nested PacketType constants receive
 * the decoder as a parameter and read and update those fields directly.
 */
public class TraceDecoderETM4X extends TraceDecoderAbstract
{
	/* ////////////////////////////////////////////////////////////////////////
	 */
	
	@Override
	public boolean hasOverlappingSyncRegions()
	{
		return true;
	}
	
	/**
	 * Number of successive zero bytes that make up an A-Sync packet.
	 */
	private final static int ASYNC_ZERO_COUNT = 11;

	/**
	 * Main decode loop; it never returns normally and leaves only by rethrowing a stop or
	 * end-of-buffer exception. When wantASync is set, findASync is first called with
	 * ASYNC_ZERO_COUNT to align the stream.
	 */
	@Override
	protected void process(boolean wantASync) throws TraceDecodeStopException
	{
		if (wantASync) {
			findASync(ASYNC_ZERO_COUNT);
		}
		/*
		 * Packets are only decoded once a Trace Info packet has been seen.
		 */
		boolean regrouping = false;
		while (true) {
			try {
				// h indexes the 256-entry table directly, so each header must be a byte value from
				// 0 to 255; the constructor fills an entry for every such value.
				int h = mIn.read();
				PacketType mapped = mPacketLookupTable[h];
				// The switch to full decoding happens before the Trace Info packet itself is
				// handled, so its read handler runs and resets the decode state.
				if (mapped == PacketType.TraceInfo) {
					regrouping = true;
				}
				if (regrouping) {
					mapped.read(this, h);
				} else {
					// Before synchronization, packets are still parsed with trace set to false so
					// the position stays on packet boundaries, without creating records.
					mapped.skip(this, h);
				}
			} catch (TraceCorruptedException e) {
				String formatString = "%s (%d)"; //$NON-NLS-1$
				String errorMessage = String.format(formatString, TraceDecoderETM4X_LS.CORRUPTION,
						e.getErrorCode().ordinal());
				// The message is the corruption text followed by the error code's ordinal, so a
				// code with ordinal 3 ends in " (3)"; it goes through the delay queue like any
				// other record.
				addTraceRecord(new TraceErrorRecord(errorMessage));
				// After corruption, state is not trusted, so packets are only skipped until the
				// next Trace Info packet.
				regrouping = false;
			} catch (TraceDecodeEndOfBufferException e) {
				// Records still held back by uncommitted speculation are released before the end
				// of the buffer is reported, so they reach the base class.
				flushDelayQueue();
				throw e;
			} catch (TraceDecodeStopException e) {
				// Other stop conditions leave the delay queue untouched.
				throw e;
			}
		}
	}
	
	/**
	 * Extends the base reset by replacing all three address registers with zero ARM addresses, so
	 * exact-match and short address packets have a base to work from.
	 */
	@Override
	protected void clearDecodeState()
	{
		super.clearDecodeState();
		clearAddressRegisters();
	}

	protected void clearAddressRegisters()
	{
		mAddressRegisters[0] = new AddressRegister(0, 0);
		mAddressRegisters[1] = new AddressRegister(0, 0);
		mAddressRegisters[2] = new AddressRegister(0, 0);
	}
	
	
	/**
	 * Releases every queued record in insertion order, whether or not it has been committed or
	 * canceled, then empties the queue.
	 */
	protected void flushDelayQueue() throws TraceDecodeStopException
	{
		for (TraceRecord r : mOutputDelayQueue) {
			// super is required because this class's addTraceRecord only enqueues; calling it here
			// would put the record back into the queue being walked.
			super.addTraceRecord(r);
		}
		mOutputDelayQueue.clear();
	}
	
	/**
	 * Releases records from the head of the queue until it meets an instruction record that is
	 * neither committed nor canceled. Records behind that record wait even when they are already
	 * resolved, which keeps output order. Non-instruction records such as info or error records
	 * pass as soon as they reach the head.
	 */
	private void processDelayQueue() throws TraceDecodeStopException
	{
		while (!mOutputDelayQueue.isEmpty()) {
			TraceRecord r = mOutputDelayQueue.peek();
			if (r instanceof TraceInstructionRecord) {
				TraceInstructionRecord instruction = (TraceInstructionRecord)r;
				boolean delayProcess = !instruction.isCanceled() && !instruction.isCommitted();
				if (delayProcess) {
					return;
				}
			}
			super.addTraceRecord(mOutputDelayQueue.poll());
		}
	}

	/**
	 * Scans for sync points without decoding state: every packet is skipped, and the TraceInfo
	 * skip handler calls foundISync for each Trace Info header. Scanning ends when the stream
	 * raises a stop exception. With firstSync the stream is aligned to an A-Sync first and again
	 * after each corruption; otherwise a corrupted packet is ignored and scanning resumes at the
	 * next byte.
	 */
	@Override
	protected void findISyncs(boolean firstSync)
	{
		if (firstSync) {
			try {
				findASync(ASYNC_ZERO_COUNT);
			} catch (TraceDecodeStopException e) {
				return;
			}
		}
		
		try {
			while (true) {
				int h = mIn.read();
				PacketType mapped = mPacketLookupTable[h];
				try {
					mapped.skip(this, h);
				} catch (TraceCorruptedException e) {
					if (firstSync) {
						try {
							findASync(ASYNC_ZERO_COUNT);
						} catch (TraceDecodeStopException e1) {
							return;
						}
					}
				}
			}
		} catch (TraceDecodeStopException e) {
			return;
		}
	}
	
	/**
	 * When there is no current instruction, the next address is popped from the return stack so
	 * instruction walking can resume there. P0 element constructors call this before walking. An
	 * empty stack yields null and is reported as corruption.
	 */
	void checkReturnStack() throws TraceCorruptedException
	{
		if (super.mCurrentInstruction == null) {
			AddressRegister returnAddressRegister = popReturnStack();
			if (returnAddressRegister == null) {
				throw new TraceCorruptedException(TraceErrorCode.EMPTY_RETURN_ADDRESS_STACK);
			}
			processAddress(returnAddressRegister);
		}
	}

	/**
	 * Throws ClassCastException if the base class's trace source is not an IETMv4TraceSource; the
	 * constructor makes the same cast.
	 */
	public IETMv4TraceSource getETMv4TraceSource()
	{
		return (IETMv4TraceSource)mTraceSource;
	}

	/**
	 * Does nothing here; queued records are released by flushDelayQueue when the buffer ends.
	 */
	@Override
	protected void flush() throws TraceDecodeStopException
	{
	}

	/* ////////////////////////////////////////////////////////////////////////
	 * Local variable(s)
	 */
	
	private final int mNumConditionKeys;
	/**
	 * Size of the P0 element ring and the modulus for P0 keys; at least 1, since the constructor
	 * turns a configured count of zero into 1.
	 */
	private final int mP0KeyMax;
	/**
	 * Maximum number of uncommitted P0 elements; zero means each element is committed as soon as
	 * it is emitted, and cancelOne then does nothing.
	 */
	private final int mMaxSpecDepth;
	private final int mNumSpecialCondKeys;
	/**
	 * When set, cycle count formats 1 and 3 carry or imply no commit count.
	 */
	private final boolean mCommOpt;
	
	/*
	 * The address registers, most recent first.
	 */
	AddressRegister mAddressRegisters[] = new AddressRegister[3];
	
	/*
	 * Return stack
	 */
	private static final int RETURN_STACK_SIZE = 16;
	/**
	 * Works as a modulus only because the size is a power of two: (0 - 1) & 15 = 15 wraps the
	 * pointer from the bottom slot to the top.
	 */
	private static final int RETURN_STACK_SIZE_MASK = RETURN_STACK_SIZE - 1;
	private AddressRegister mReturnAddressStack[] = new AddressRegister[RETURN_STACK_SIZE];
	/**
	 * Index of the next free slot; a push writes then increments, a pop decrements then reads.
	 */
	private int mReturnStackPointer = 0;
	
	/*
	 * Decode state variables
	 */
	int mExceptionLevel;
	SecurityLevel mSecurityLevel;
	private enum SecurityLevel { SECURE, NONSECURE };
	/**
	 * Selects ARM64 over ARM for ARM-state addresses in processAddress; it is copied from the last
	 * context and cleared by Trace Info.
	 */
	boolean  mSixtyFourBit;
	/**
	 * Set by Trace Info only while cycle counting is enabled.
	 */
	int mCycleCountThreshold;
	/**
	 * Number of emitted P0 elements not yet committed or canceled; they sit in the ring slots just
	 * before mP0Key.
	 */
	int mCurrentSpeculationDepth;
	/**
	 * Ring index where the next P0 element is stored; it wraps modulo mP0KeyMax.
	 */
	int mP0Key;
	
	/**
	 * mConditionCKey is the last key given a conditional instruction element, and mConditionRKey
	 * the last key given a result. Both wrap modulo mNumConditionKeys, and the result loops step C
	 * forward until it meets R.
	 */
	int mConditionCKey;
	int mConditionRKey;
	
	protected boolean mCycleCountEnabled;
	/**
	 * Set by Trace Info; isETarget treats memory accesses as E targets only when P0 load and P0
	 * store are both set.
	 */
	protected boolean mP0Load, mP0Store, mConditionalLoad, mConditionalStore, mConditionalAll;
	/**
	 * Latest context packet data, applied to later addresses by processAddress. It is recorded
	 * only while tracing, and Trace Info does not reset it.
	 */
	private ContextElement mLastContext;
	
	/**
	 * Instruction set codes stored in AddressRegister; a short address is shifted by 2 for ARM and
	 * by 1 for Thumb.
	 */
	private static final int IS_ARM = 0;
	private static final int IS_THUMB = 1;
	
	/**
	 * Atom codes for handleAtom; the boolean overload maps true to E_ATOM and false to N_ATOM.
	 */
	private static final int N_ATOM = 0;
	private static final int E_ATOM = 1;
	
	/**
	 * Filled once by the static block below. Atoms.read indexes it with the full header byte.
	 */
	static int mAtomPacketDecodeTable[] = new int[256];
	private static final boolean DEBUG = false;

	/*
	 * Maps each atom header byte to the format used to decode it.
	 */
	static {
		// Keys 1 to 4 stand for atom formats with one to four atoms. Each four-digit key is tied
		// to the single header byte in its pattern. Key 6 covers the remaining b11xxxxxx headers,
		// which Atoms.read sends to its default branch.
		BitPatternList bitPatternList = new BitPatternList();
		bitPatternList.add("b1111011x", 1); //$NON-NLS-1$
		bitPatternList.add("b110110xx", 2); //$NON-NLS-1$
		bitPatternList.add("b11111xxx", 3); //$NON-NLS-1$
		bitPatternList.add("b110111xx", 4); //$NON-NLS-1$
		bitPatternList.add("b11110101", 5101); //$NON-NLS-1$
		bitPatternList.add("b11010101", 5001); //$NON-NLS-1$
		bitPatternList.add("b11010110", 5010); //$NON-NLS-1$
		bitPatternList.add("b11010111", 5011); //$NON-NLS-1$
		bitPatternList.add("b11xxxxxx", 6); //$NON-NLS-1$
		for (int i = 0; i < 256; i++) {
			mAtomPacketDecodeTable[i] = bitPatternList.findKey(i);
		}
	}

	/**
	 * Attaches the current instruction to the pending record, queues it through the delaying
	 * addTraceRecord, and starts a fresh record. It returns the queued record so the calling P0
	 * element can later commit or cancel it. A current instruction is required; null raises
	 * NullPointerException.
	 */
	TraceInstructionRecord addRecord()
	{
		if (mCurrentInstruction == null) {
			throw new NullPointerException();
		}
		
		mTraceRecord.setInstruction(mCurrentInstruction);
		addTraceRecord(mTraceRecord);
		TraceInstructionRecord oldRecord = mTraceRecord;
		mTraceRecord = new TraceInstructionRecord();
		return oldRecord;
	}

	protected long getBufferOffset()
	{
		// The stream position has already moved past the byte just read, so subtracting one gives
		// that byte's offset.
		return mIn.getPosition() - 1;
	}
	
	/**
	 * Records wait here in emission order until processDelayQueue or flushDelayQueue passes them
	 * to the base class.
	 */
	private Queue<TraceRecord> mOutputDelayQueue = new LinkedBlockingQueue<>();
	private PrintStream mDebugLog;

	/*
	 * Condition result flags
	 */
	static final int V = 1;
	static final int C = 2;
	static final int Z = 4;
	static final int N = 8;
	/**
	 * Values above N are markers rather than condition flags. FOUR_BIT_TOKEN tells the format 3
	 * loop to shift by four bits instead of two, and NULL_TOKEN marks the 0b1111 token.
	 */
	static final int PASS = 16;
	static final int FOUR_BIT_TOKEN = 32;
	static final int NULL_TOKEN = 64;
	
	/* ////////////////////////////////////////////////////////////////////////
	 */
	
	@Override
	protected void addTraceRecord(TraceRecord record)
	{
		// Every record from this decoder, including error, info and cancel records, goes through
		// the delay queue. It reaches the base class only after the instruction records queued
		// before it are resolved.
		mOutputDelayQueue.add(record);
	}

	protected void processASyncPacket(boolean trace) throws TraceDecodeStopException,
			TraceCorruptedException {
		// Runs after the zero header and the zero extension class byte have been read. Those two
		// bytes plus these nine zeros make the ASYNC_ZERO_COUNT of 11, and a 0x80 byte must
		// follow; any other byte is corruption.
		for (int i = 0; i < 9; i++) {
			int data = mIn.read();
			if (data != 0) {
				throw new TraceCorruptedException(TraceErrorCode.BAD_ASYNC_PACKET);
			}
		}
		int data = mIn.read();
		if (data != 0b10000000) {
			throw new TraceCorruptedException(TraceErrorCode.BAD_ASYNC_PACKET);
		}
	}

	protected void processOverflowPacket(boolean trace)
	{
		// An overflow record is followed by the same handling as a discard packet.
		if (trace) {
			addTraceRecord(new TraceRecordOverflow(TraceDecoderETM4X_LS.OVERFLOW));
			processDiscardPacket(trace);
		}
	}

	protected void processDiscardPacket(boolean trace)
	{
		// Queues a discard record, then cancels every uncommitted P0 element newest first through
		// cancelOne.
		if (trace) {
			addTraceRecord(new TraceRecordDiscard(TraceDecoderETM4X_LS.TRACING_DISABLED));
			conditionalFlush();
			// The pending P0 elements are canceled so their records no longer hold back the delay
			// queue.
			for (int i = mCurrentSpeculationDepth; i > 0; i--) {
				cancelOne();
			}
			// cancelOne already lowers the depth on each call. This also covers disabled
			// speculation, where cancelOne returns at once and the depth is already 0.
			mCurrentSpeculationDepth = 0;
		}
	}

	void conditionalFlush()
	{
	}

	protected void processQPacket(final int h, boolean emit)
			throws TraceCorruptedException, TraceDecodeStopException
	{
		// The low header nibble selects the address form as in readAddressPacket, except that 13
		// and 14 are reserved here. 12 carries no address but still reads a count, and 15 carries
		// neither. For example, header 0xA5 gives 5: a short ARM address followed by a
		// variable-length count.
		int field = field(3, 0, h);
		AddressRegister a = null;
		int count;
		switch (field) {
		case 0:
		case 1:
		case 2:
			if (emit) {
				a = exactMatch(field);
			}
			break;
		case 5:
			a = readShortAddress(emit, IS_ARM);
			break;
		case 6:
			a = readShortAddress(emit, IS_THUMB);
			break;
		case 10:
			a = read32BitArmAddress(emit);
			break;
		case 11:
			a = read32BitThumbAddress(emit);
			break;
		case 3: case 4: case 7: case 8: case 9: case 13: case 14:
			throw new TraceCorruptedException(TraceErrorCode.RESERVED_ADDRESS_HEADER);
		}
		// Only the 0b1111 form has no count field; a zero count makes the Q element record no
		// instructions.
		if (field != 15) {
			count = mIn.readVariableLengthInt();
		} else {
			count = 0;
		}
		emitP0Element(new QElement(count, a));
		return;
	}
	
	/**
	 * Reads an address packet.
	 */
	protected AddressRegister readAddressPacket(final int h, boolean emit)
			throws TraceCorruptedException, TraceDecodeStopException
	{
		AddressRegister a = null;
		// Nibbles 0 to 2 reuse address register 0, 1 or 2, and the match makes that register the
		// newest. 5 and 6 update register 0 with a short ARM or Thumb value. 10, 11, 13 and 14 are
		// full 32- or 64-bit ARM or Thumb addresses, and the rest are reserved. Header 0x9A gives
		// 10, a 32-bit ARM address. Without emit, payload bytes are consumed and null is returned.
		int field = field(3, 0, h);
		switch (field) {
		case 0:
		case 1:
		case 2:
			if (emit) {
				a = exactMatch(field);
			}
			break;
		case 3: case 4:
			throw new TraceCorruptedException(TraceErrorCode.RESERVED_ADDRESS_HEADER);
		case 5:
			a = readShortAddress(emit, IS_ARM);
			break;
		case 6:
			a = readShortAddress(emit, IS_THUMB);
			break;
		case 7: case 8: case 9:
			throw new TraceCorruptedException(TraceErrorCode.RESERVED_ADDRESS_HEADER);
		case 10:
			a = read32BitArmAddress(emit);
			break;
		case 11:
			a = read32BitThumbAddress(emit);
			break;
		case 12:
			throw new TraceCorruptedException(TraceErrorCode.RESERVED_ADDRESS_HEADER);
		case 13:
			a = read64BitArmAddress(emit);
			break;
		case 14:
			a = read64BitThumbAddress(emit);
			break;
		case 15:
			throw new TraceCorruptedException(TraceErrorCode.RESERVED_ADDRESS_HEADER);
		}
		return a;
	}

	/**
	 * Decodes the event trace packet.
	 * Bits 3:0 flag each of the four events.
	 */
	protected void processEventPacket(final int h, boolean emit)
	{
		// Header 0x75 has bits 0 and 2 set, so info records for events 0 and 2 are queued, in that
		// order.
		if (emit) {
			for (int i = 0; i < 4; i++) {
				if (bit(i, h)) {
					emitEventElement(i);
				}
			}
		}
	}
	
	private void emitEventElement(int i)
	{
		String eventTraceStr = "Trace event type %d";
		String formatted = String.format(eventTraceStr, i);
		addInfoRecord(formatted);
	}

	/**
	 * Converts a condition result token into its result flags.
	 *
	 * @param token the token in its low bits.
	 * @return the result flags of the token.
	 */
	private int tokenToResult(int token)
	{
		int ones = FOUR_BIT_TOKEN | NULL_TOKEN;
		// Two-bit tokens end in 0b00, 0b01 or 0b10. Low bits 0b11 mark a four-bit token whose bits
		// 3:2 select the result, and 0b1111 is the null token. Both switches cover every value, so
		// the initial value is always replaced. For example, token 0b0111 gives FOUR_BIT_TOKEN
		// alone.
		switch (field(1, 0, token)) {
		case 0b00: ones = C; break;
		case 0b01: ones = PASS | N; break;
		case 0b10: ones = C | Z; break;
		case 0b11: {
			switch (field(3, 2, token)) {
			case 0b00: ones = FOUR_BIT_TOKEN | N | C; break;
			case 0b01: ones = FOUR_BIT_TOKEN; break;
			case 0b10: ones = FOUR_BIT_TOKEN | Z; break;
			case 0b11: ones = FOUR_BIT_TOKEN | NULL_TOKEN; break;
			}
		}	break;
		}
		return ones;
	}
	
	/**
	 * Decodes the conditional result format 1 packet with one payload.
	 */
	protected void processConditionalResultFormat1aPacket(final int h, boolean trace)
			throws TraceDecodeStopException
	{
		// The variable-length payload holds the key above bit 4 and the four-bit result below it;
		// payload 0x35 gives key 3 and result 5. It is read even when not tracing so the stream
		// stays aligned.
		int payload=  mIn.readVariableLengthInt();
		if (trace) {
			boolean startBit = bit(0, h);
			int key = payload >> 4;
			int result = payload & 0xf;
			processConditionResultPayload(startBit, key, result);
		}
	}
	
	/**
	 * Both payloads are read before the trace check; each gets its own start bit, from header bits
	 * 0 and 1, and they are processed in stream order.
	 */
	protected void processConditionalResultFormat1bPacket(final int h, boolean trace)
			throws TraceDecodeStopException
	{
		int payload1 = mIn.readVariableLengthInt();
		int payload2 = mIn.readVariableLengthInt();
		if (trace) {
			{
				int r = payload1;
				boolean startBit = bit(0, h);
				int key = r >> 4;
				int result = r & 0xf;
				processConditionResultPayload(startBit, key, result);
			}
			{
				boolean startBit = bit(1, h);
				int key = payload2 >> 4;
				int result = payload2 & 0xf;
				processConditionResultPayload(startBit, key, result);
			}
		}
	}

	/**
	 * Decodes the conditional result format 2 packet.
	 */
	protected void processConditionalResultFormat2Packet(int token2bit, boolean withC)
	{
		// R advances by two when withC is set, otherwise by one, and C then steps up to R,
		// emitting an instruction element at each step. With 8 keys, R = 6, C = 5 and withC set, R
		// becomes 0 and C visits 6, 7 and 0.
		mConditionRKey = (mConditionRKey + (withC ? 2 : 1)) % mNumConditionKeys;
		// The body runs before the test, so C always moves at least once; if C already equals the
		// new R, it goes through every key before stopping.
		do {
			mConditionCKey = (mConditionCKey + 1) % mNumConditionKeys;
			emitConditionalInstructionElement(mConditionCKey);
		} while (mConditionCKey != mConditionRKey);
		int result = tokenToResult(token2bit);
		emitConditionalResultElement(mConditionRKey, result);
	}

	/**
	 * Decodes the tokens from the least significant bit to the most
	 * significant bit, stopping at the four bit null token (0b1111).
	 *
	 * @param h the header byte.
	 * @param trace True if tracing, false otherwise.
	 */
	protected void processConditionalResultFormat3Packet(final int h, boolean trace)
			throws TraceDecodeStopException
	{
		int tokenVector = mIn.read();
		if (trace) {
			// The stream byte is placed above the header's low nibble, and 0xF000 above that
			// guarantees a 0b1111 null token once the data bits run out. For example, header 0x50
			// and byte 0xFF give 0xFFF0. Two 0b00 tokens each shift by two, leaving 0xFFF, whose
			// low nibble ends the loop.
			tokenVector = tokenVector << 4 | field(3,0, h) | 0xf000;
			while ((tokenVector & 0xf) != 0xf) {
				int result = tokenToResult(tokenVector);

				mConditionRKey = (mConditionRKey + 1) % mNumConditionKeys;
				do {
					mConditionCKey = (mConditionCKey + 1) % mNumConditionKeys;
					emitConditionalInstructionElement(mConditionCKey);
				} while (mConditionCKey != mConditionRKey);
				emitConditionalResultElement(mConditionRKey, result);
				if ((result & TraceDecoderETM4X.FOUR_BIT_TOKEN) == 0) {
					tokenVector >>= 2;
				} else {
					tokenVector >>= 4;
				}
			}
		}
	}

	/**
	 * Decodes the conditional result format 4 packet, whose token
	 * is held in the bottom two bits of the header.
	 */
	protected void processConditionalResultFormat4Packet(final int h, boolean trace)
	{
		if (trace) {
			int token = field(1,0, h);
			int result = tokenToResult(token);
			// Adding mNumConditionKeys before the modulo makes key 0 wrap to the highest key
			// instead of -1: with 8 keys, 0 becomes 7.
			mConditionRKey = (mConditionRKey + mNumConditionKeys - 1) % mNumConditionKeys;
			emitConditionalResultElement(mConditionRKey, result);
		}
	}

	/**
	 * A key at or above mNumConditionKeys is special and means the next key after R; otherwise R
	 * jumps to the key. When the start bit ba is set, C steps up to R and emits an element at each
	 * step.
	 */
	private void processConditionResultPayload(boolean ba, int payload, int rflags)
	{
		int key = payload;
		if (isConditionKeySpecial(key)) {
			mConditionRKey = (mConditionRKey + 1) % mNumConditionKeys;
		} else {
			mConditionRKey = key;
		}
		if (ba) {
			do {
				mConditionCKey = (mConditionCKey + 1) % mNumConditionKeys;
				emitConditionalInstructionElement(mConditionCKey);
			} while (mConditionCKey != mConditionRKey);
		}
		// A raw four-bit result of exactly 1 is reported as 17, 1 plus PASS; other values pass
		// through unchanged.
		if (rflags == 1)
			rflags += 16;
		emitConditionalResultElement(key, rflags);
	}

	private void emitConditionalResultElement(int key, int rflags)
	{
	}

	/**
	 * Bits 6:1 give the number of conditional instruction elements
	 * to emit, each with the next key.  If bit 0 is set, a further
	 * element is emitted for the current key.
	 *
	 * @param h Payload byte.
	 */
	protected void processConditionalInstructionFormat3Packet(final int h)
	{
		// Payload 0x07 has bits 6:1 equal to 3 and bit 0 set. C therefore advances three times
		// with an element each, and the key it reaches is emitted once more.
		int numberOfElements = field(6, 1, h);
		boolean emitCurrentC = bit(0, h);
		
		for (int i = 0; i < numberOfElements; i++) {
			mConditionCKey = (mConditionCKey + 1) % mNumConditionKeys;
			emitConditionalInstructionElement(mConditionCKey);
		}

		if (emitCurrentC) {
			emitConditionalInstructionElement(mConditionCKey);
		}
	}

	/**
	 * Decode only the payload bits.
	 */
	protected void processConditionalInstructionFormat2Packet(final int payload)
	{
		// Payload 0x02 steps C once and emits the new key twice; 0x03 emits nothing and only calls
		// conditionalFlush.
		switch (payload) {
		case 0x00:
			mConditionCKey = (mConditionCKey + 1) % mNumConditionKeys;
			emitConditionalInstructionElement(mConditionCKey);
			break;
		case 0x01:
			emitConditionalInstructionElement(mConditionCKey);
			break;
		case 0x02:
			mConditionCKey = (mConditionCKey + 1) % mNumConditionKeys;
			emitConditionalInstructionElement(mConditionCKey);
			emitConditionalInstructionElement(mConditionCKey);
			break;
		case 0x03:
			conditionalFlush();
			break;
		}
	}

	/**
	 * Updates the current condition key from a key payload.
	 *
	 * @param payload the key.
	 */
	protected void processConditionKey(int payload)
	{
		int key = payload;
		// As in the result path, a key at or above mNumConditionKeys means advance C by one; with
		// 8 keys, 8 and above are special.
		if (isConditionKeySpecial(key)) {
			mConditionCKey = (mConditionCKey + 1) % mNumConditionKeys;
		} else {
			mConditionCKey = key;
		}
		emitConditionalInstructionElement(key);
	}

	/**
	 * Catch conditional instruction elements as they
	 * are emitted from a conditional result packet.
	 *
	 * @param key The key number of the C packet.
	 */
	private void emitConditionalInstructionElement(int key)
	{
	}

	private boolean isConditionKeySpecial(int key)
	{
		if (key >= mNumConditionKeys
		) {
				return true;
		}

		return false;
	}

	/**
	 * Cancel the last element
	 */
	private void cancelOne()
	{
		// With speculation disabled, elements are committed when emitted, so there is nothing left
		// to cancel.
		if (mMaxSpecDepth == 0) {
			return;
		}
		if (mCurrentSpeculationDepth < 1) {
			error();
		}
		
		mCurrentSpeculationDepth--;
		// The newest element sits just before mP0Key. Stepping mP0Key back frees that slot, so the
		// next emitted element reuses the key. Canceling marks the element's records and rewinds
		// the current instruction to where the element began.
		mP0Key = normalizeP0ElementQueueIndex(mP0Key - 1);
		P0Element canceledElement = mP0ElementQueue[mP0Key];
		if (canceledElement != null) {
			canceledElement.cancel();
		}
		mP0ElementQueue[mP0Key] = null;

		return;
	}
	
	protected void cancel(int cancel, boolean mispredictToo)
	{
		// Cancels elements newest first; with mispredictToo, the newest remaining atom is then
		// flipped. A cancel record is queued only when data trace decoding is on.
		for (int i = 0; i < cancel; i++) {
			cancelOne();
		}
		if (mispredictToo) {
			mispredict();
		}
		if (mDataTraceDecode) {
			String format = TraceDecoderETM4X_LS.CANCEL_COUNT_D;
			String message = String.format(format, cancel);
			addTraceRecord(new TraceRecordCancel(message));
		}
		return;
	}
	
	/**
	 * Mispredict the most recent atom still in speculation.
	 */
	protected void mispredict()
	{
		debugLog("Mispredict");
		// Searches back from the newest uncommitted element at index mP0Key - 1 - i and flips only
		// the first atom found, passing over exception and Q elements. With no atom in
		// speculation, nothing is flipped.
		for (int i = 0; i < mCurrentSpeculationDepth; i++) {
			int index = normalizeP0ElementQueueIndex(mP0Key - 1 - i);
			P0Element element = mP0ElementQueue[index];
			if (element instanceof AtomElement) {
				AtomElement atom = (AtomElement)element;
				atom.mispredict();
				break;
			}
		}
		conditionalFlush();
		return;
	}
	
	protected void commit(final int commit) throws TraceCorruptedException,
			TraceDecodeStopException {
		if (commit < 0) {
			error();
		}
		// Commits oldest first; each commit also runs the delay queue, so records are released as
		// soon as they are resolved.
		for (int i = commit; i > 0; i--) {
			commitOldestElement();
		}
		return;
	}
	
	void addInfoRecord(String info)
	{
		addTraceRecord(new TraceInfoRecord(info));
	}

	protected void emitSyncMarkerElement()
	{
		addTraceRecord(new TraceRecordDataTrace.UnNumberedSyncMarker());
		return;
	}

	protected void emitNumberedDataSyncMarker(int dataSuncMarkerNumber)
	{
		addTraceRecord(new TraceRecordDataTrace.NumberedSyncMarker(dataSuncMarkerNumber));
		return;
	}

	protected boolean getCommOpt()
	{
		return mCommOpt;
	}

	protected int getMaxSpecDepth()
	{
		return mMaxSpecDepth;
	}

	/**
	 * @param commit the number of elements to commit.
	 * @param count The cycle count.
	 */
	protected void emitCycleCounting(int commit, int count)
			throws TraceCorruptedException, TraceDecodeStopException {
		// The commit is done before the cycles are added.
		commit(commit);
		// The count is offset by getCycleCountThreshold(), which returns 0 in this class.
		count += getCycleCountThreshold();
		addCycles(count);
	}

	private int getCycleCountThreshold() {
		return 0;
	}

	protected void exceptionPacket(final int h, boolean trace)
			throws TraceDecodeStopException, TraceCorruptedException {
		// The info byte holds the type in bits 0 and 6 (bit 6 high), the exception number in bits
		// 5:1 and a continuation flag in bit 7. If the flag is set, a second byte adds its bits
		// 4:0 above bit 5. For example, 0x85 then 0x01 gives type 1 and number 2 + 32 = 34.
		int i_field = mIn.read();
		int excep = field(0, 0, i_field);
		excep += field(6, 6, i_field) << 1;
		
		if (excep == 3) {
			throw new TraceCorruptedException(TraceErrorCode.RESERVED_EXCEPTION_ENCODING);
		}
		
		int current_exep_num = field(5, 1, i_field);
		boolean i_cont = bit(7, i_field);

		if (i_cont) {
			i_field = mIn.read();
			current_exep_num += field(4, 0, i_field) << 5;
		}
		AddressRegister a = null;
		// Types 1 and 2 are followed by an address packet. Type 2 applies it before the element is
		// built, so the element's walk toward that address records nothing. Type 1 records
		// instructions from the current one up to the address.
		if (excep == 1) {
			i_field = mIn.read();
			a = readAddressPacket(i_field, trace);
		} else if (excep == 2) {
			i_field = mIn.read();
			a = readAddressPacket(i_field, trace);
			if (trace) {
				processAddress(a);
			}
		}
		if (trace) {
			conditionalFlush();
			if (excep != 0) {
				// For non-zero types, a missing current instruction is first filled from the
				// return stack; an empty stack raises corruption.
				checkReturnStack();
			}
			ExceptionElement exceptionElement =
					new ExceptionElement(current_exep_num, a);
			emitP0Element(exceptionElement);
		}
		return;
	}
	
	protected void contextPacket(final int h, boolean emit) throws TraceCorruptedException,
			TraceDecodeStopException {
		// Header bits 2:0: 1 is context info only; 2, 3, 5 and 6 are a 32-bit ARM, 32-bit Thumb,
		// 64-bit ARM or 64-bit Thumb address followed by context info; 4 and 7 are reserved; 0
		// reads no payload.
		int  field = field(2, 0, h);
		AddressRegister a = null;
		
		switch (field) {
		case 1:
			readContextInfo(emit);
			break;
		case 2:
			a = read32BitArmAddress(emit);
			readContextInfo(emit);
			break;
		case 3:
			a = read32BitThumbAddress(emit);
			readContextInfo(emit);
			break;
		case 4:
			throw new TraceCorruptedException(TraceErrorCode.RESERVED_ADDRESS_HEADER);
		case 5:
			a = read64BitArmAddress(emit);
			readContextInfo(emit);
			break;
		case 6:
			a = read64BitThumbAddress(emit);
			readContextInfo(emit);
			break;
		case 7:
			throw new TraceCorruptedException(TraceErrorCode.RESERVED_ADDRESS_HEADER);
		}
		// The address is applied after the context info, so processAddress picks up the new
		// security state, exception level and width.
		if (emit && a != null) {
			processAddress(a);
		}
	}
	
	private void readContextInfo(boolean trace) throws TraceDecodeStopException
	{
		// Bits 1:0 give the exception level, and bits 4 and 5 are width flags. Bit 6 announces a
		// one-byte VMID and bit 7 a context ID of mContextIDBytes bytes. Both optional fields are
		// consumed even when not tracing.
		int i_field = mIn.read();
		int  el = field(1, 0, i_field);
		boolean is_64bit_address = bit(4, i_field);
		boolean sf = bit(5, i_field);
		boolean vmid_field_về = bit(6, i_field);
		boolean current_contextID_about = bit(7, i_field);

		int  vmid = vmid_field_về ? mIn.read() : 0;
		int  contextID = current_contextID_about ? readContextIDBytes() : 0;
		if (trace) {
			mLastContext = new ContextElement(contextID, vmid, el, sf, is_64bit_address);
		}
	}

	private int readContextIDBytes() throws TraceDecodeStopException {
		int contextID = 0;
		int current_i_field;
		// Bytes are little-endian: with two bytes, 0x78 then 0x56 gives 0x5678.
		for (int i = 0; i < mContextIDBytes; i++) {
			current_i_field = mIn.read();
			contextID |= current_i_field << i * 8;
		}
		return contextID;
	}

	private AddressRegister readShortAddress(boolean trace, int is)
			throws TraceDecodeStopException, TraceCorruptedException
	{
		// The first byte carries 7 value bits, and its bit 7 set means a second byte supplies 8
		// more, for 15 in total.
		int i_field = mIn.read();
		boolean current_AICOther = bit(7, i_field);
		if (current_AICOther) {
			/*
			* Drop the continuation bit and append the second byte.
			*/
			i_field = (field(6, 0, i_field))
						| mIn.read() << 7;
		}
		/*
		* Number of address bits carried by the packet.
		*/
		int value_ups = current_AICOther ? 15 : 7;
		if (trace) {
			AddressRegister register = mAddressRegisters[0];
			if (register == null) {
				throw new TraceCorruptedException(TraceErrorCode.UNINITIALIZED_ADDRESS_REGISTER);
			}
			// The AddressRegister constructor shifts the value by the instruction-set adjustment
			// and replaces only the low bits of register 0. For ARM bytes 0x85 and 0x01, the value
			// 0x85 spans 15 + 2 = 17 bits. Shifted left 2, it becomes 0x214 and replaces bits
			// 16:0.
			AddressRegister address = new AddressRegister(register, i_field, value_ups, is);
			updateAddressRegisters(address);
			return address;
		} else {
			return null;
		}
	}
	
	private AddressRegister read64BitThumbAddress(boolean trace)
			throws TraceDecodeStopException
	{
		if (trace) {
			// Thumb addresses omit bit 0: bits 6:0 of the first byte become bits 7:1, and seven
			// whole bytes fill bits 63:8. When not tracing, all eight bytes are skipped with
			// advance.
			long longAddress = (long)field(6, 0, mIn.read()) << 1;
			longAddress |= (long)mIn.read() << 8;
			longAddress |= (long)mIn.read() << 16;
			longAddress |= (long)mIn.read() << 24;
			// Each byte is widened to long before shifting, because Java masks int shift counts to
			// five bits, so an int shifted by 32 would not move.
			longAddress |= (long)mIn.read() << 32;
			longAddress |= (long)mIn.read() << 40;
			longAddress |= (long)mIn.read() << 48;
			longAddress |= (long)mIn.read() << 56;
			return fullAddress(longAddress, IS_THUMB);
		} else {
			mIn.advance(8);
			return null;
		}
	}

	private AddressRegister read64BitArmAddress(boolean trace)
			throws TraceDecodeStopException
	{
		if (trace) {
			// ARM addresses omit bits 1:0: two seven-bit pieces fill bits 8:2 and 15:9, and six
			// whole bytes follow. For example, bytes 0x01, 0x01 and then zeros give 0x204.
			long longAddress = (long)field(6,0, mIn.read()) << 2;
			longAddress |= (long)field(6,0, mIn.read()) << 9;
			longAddress |= (long)mIn.read() << 16;
			longAddress |= (long)mIn.read() << 24;
			longAddress |= (long)mIn.read() << 32;
			longAddress |= (long)mIn.read() << 40;
			longAddress |= (long)mIn.read() << 48;
			longAddress |= (long)mIn.read() << 56;
			return fullAddress(longAddress, IS_ARM);
		} else {
			mIn.advance(8);
			return null;
		}
	}

	private AddressRegister read32BitThumbAddress(boolean trace)
			throws TraceDecodeStopException
	{
		if (trace) {
			// Same layout as the 64-bit Thumb form, cut to four bytes, covering bits 31:1.
			long longAddress = (long)field(6,0, mIn.read()) << 1;
			longAddress |= (long)mIn.read() << 8;
			longAddress |= (long)mIn.read() << 16;
			longAddress |= (long)mIn.read() << 24;
			return fullAddress(longAddress, IS_THUMB);
		} else {
			mIn.advance(4);
			return null;
		}
	}

	private AddressRegister read32BitArmAddress(boolean trace)
			throws TraceDecodeStopException
	{
		if (trace) {
			// Same layout as the 64-bit ARM form, cut to four bytes, covering bits 31:2.
			long longAddress = (long)field(6,0, mIn.read()) << 2;
			longAddress |= (long)field(6,0, mIn.read()) << 9;
			longAddress |= (long)mIn.read() << 16;
			longAddress |= (long)mIn.read() << 24;
			return fullAddress(longAddress, IS_ARM);
		} else {
			mIn.advance(4);
			return null;
		}
	}
	
	void processAddress(AddressRegister a)
	{
		// A null address changes nothing, which is how skipped packets and packets without an
		// address pass through. Otherwise the last context's state is applied first, and the
		// callbacks then supply the instruction at the address.
		if (a != null) {
			if (mLastContext != null) {
				/*
				 * Take the security state, exception level and
				 * width from the last context packet.
				 */
				mNonSecure = mLastContext.isNonSecure();
				mExceptionLevel = mLastContext.getExceptionLevel();
				// Hypervisor mode is taken to be exception level 2 in non-secure state.
				mHypervisorMode = mExceptionLevel == 2 && mNonSecure;
				mSixtyFourBit = mLastContext.isSixtyFoutBit();
			}
			int rawInstructionSet = a.getInstructionSet();
			// ARM-state addresses become ARM64 when the last context was 64-bit; any code other
			// than IS_ARM is treated as Thumb.
			mInstructionSet = rawInstructionSet == IS_ARM ? (mSixtyFourBit ? InstructionSet.ARM64 : InstructionSet.ARM) : InstructionSet.THUMB;
			long addressValue = a.getAddress();
			mCurrentInstruction = mCallbacks.getInstructionRecord64b(addressValue, mSixtyFourBit, mNonSecure, mExceptionLevel, mInstructionSet);
		}
	}
	
	private void updateAddressRegisters(AddressRegister ar)
	{
		// Shifts the history so index 0 holds the newest register, and the oldest entry is
		// dropped.
		mAddressRegisters[2] = mAddressRegisters[1];
		mAddressRegisters[1] = mAddressRegisters[0];
		mAddressRegisters[0] = ar;
	}
	
	void pushReturnAddress(AddressRegister aRet)
	{
		// The stack is circular: a seventeenth push overwrites the oldest entry instead of
		// failing.
		mReturnAddressStack[mReturnStackPointer] = aRet;
		mReturnStackPointer = (mReturnStackPointer + 1) & RETURN_STACK_SIZE_MASK;
	}
	
	AddressRegister popReturnStack()
	{
		// A pop clears the slot it reads, so popping past the last stored entry finds null. From
		// pointer 0, a pop reads slot 15.
		mReturnStackPointer = (mReturnStackPointer - 1) & RETURN_STACK_SIZE_MASK;
		AddressRegister addressRegister = mReturnAddressStack[mReturnStackPointer];
		mReturnAddressStack[mReturnStackPointer] = null;
		return addressRegister;
	}
	
	private AddressRegister fullAddress(long longAddress, int isThumb)
	{
		// Full addresses also enter the register history, so later exact-match and short packets
		// can refer to them.
		AddressRegister ar = new AddressRegister(longAddress, isThumb);
		updateAddressRegisters(ar);
		return ar;
	}
	
	private AddressRegister exactMatch(int field) throws TraceCorruptedException
	{
		// Field 0, 1 or 2 picks a register by age, and pushing it again makes it the newest.
		// Matching register 2 turns [r0, r1, r2] into [r2, r0, r1], while matching register 0
		// gives [r0, r0, r1].
		AddressRegister ar = mAddressRegisters[field];
		if (ar == null) {
			throw new TraceCorruptedException(TraceErrorCode.UNINITIALIZED_ADDRESS_REGISTER);
		}
		updateAddressRegisters(ar);
		return ar;
	}
	
	boolean isETarget()
	{
		/*
		 * True for any N target, and for memory accesses when both
		 * P0_Load and P0_Store are set.
		 */
		if (isNTarget()) {
			return true;
		}
		// Java assertions run only when enabled; this one expects P0 load and store tracing to be
		// set together.
		assert(mP0Load == mP0Store);
		// mCurrentInstruction is not null here, because isNTarget returns true for null.
		if (mP0Load && mP0Store && mCurrentInstruction.isMemoryAccess()) {
			return true;
		}
		return false;
	}

	boolean isNTarget()
	{
		// A missing instruction counts as a target, so the atom constructors' walks stop instead
		// of dereferencing it.
		if (mCurrentInstruction == null) {
			debugLog("mCurrentInstruction == null");
			return true;
		}
		if (mCurrentInstruction.isUnknown()) {
			return true;
		}
		if (mCurrentInstruction.isBranch()) {
			return true;
		}
		if (mCurrentInstruction.isISB()) {
			return true;
		}
		return false;
	}

	protected void handleAtom(boolean b) throws TraceCorruptedException, TraceDecodeStopException
	{
		// true becomes E_ATOM (1) and false becomes N_ATOM (0).
		handleAtom(b ? 1 : 0);
	}
	
	protected void handleAtom(final int atom)
		throws TraceCorruptedException, TraceDecodeStopException
	{
		// Building the element walks the program and queues its instruction records at once;
		// emitP0Element then places it in the speculation ring.
		emitP0Element(new AtomElement(atom));
	}

	private void debugLog(String string)
	{
	}

	protected void error(String string)
	{
	}

	/**
	 * Immutable address plus instruction set code; each update creates a new instance, so the
	 * register history and return stack can share instances.
	 */
	static class AddressRegister implements Cloneable
	{
		private final long mAddress;
		private final int mInstructionSet;
		
		public AddressRegister(long address, int instructionSet)
		{
			mAddress = address;
			mInstructionSet = instructionSet;
		}

		/**
		 * Builds an address from a partial value: the low value_bits plus adjustment bits come
		 * from addr shifted by the adjustment, and the higher bits come from current. For Thumb
		 * with 7 value bits, addr 0x7F becomes 0xFE under an 8-bit mask 0xFF.
		 */
		public AddressRegister(AddressRegister current, long addr, int value_bits, int is) throws TraceCorruptedException {
			int is_adj;
			switch (is) {
			case IS_ARM:
				is_adj = 2;
				break;
			case IS_THUMB:
				is_adj = 1;
				break;
			default:
				throw new TraceCorruptedException(TraceErrorCode.RESERVED_INSTRUCTION_SET_ENCODING);
			}

			value_bits += is_adj;
			// The cap keeps the shift in the next step between 0 and 63; at 64 bits the mask is
			// all ones and current contributes nothing.
			if (value_bits > 64) {
				value_bits = 64;
			}

			addr <<= is_adj;
			long mask = (-1L) >>> (64 - value_bits);

			mAddress = (current.getAddress() & ~mask) | (addr & mask);
			mInstructionSet = is;
		}

		public long getAddress()
		{
			return mAddress;
		}
		
		public int getInstructionSet()
		{
			return mInstructionSet;
		}
		
		@Override
		public String toString()
		{
			// %08x pads to at least eight hex digits, so 64-bit addresses print longer.
			return String.format("0x%08x %s", mAddress, mInstructionSet == IS_ARM ? "ARM" : "THUMB"); //$NON-NLS-1$//$NON-NLS-2$
		}
	}

	/**
	 * Each constant's pattern gives eight bits, and x bits are ignored when matching. find returns
	 * the first constant in declaration order that matches, so where patterns overlap, the earlier
	 * constant wins. For example, 0x47 matches ConditionalResultFormat4ReservedPacket before
	 * ConditionalResultFormat4Packet.
	 */
	enum PacketType {
		Extension("b00000000") { //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				// The byte after a zero header selects the extension: 0 continues an A-Sync, 3 is
				// a discard and 5 an overflow. Other values are consumed and otherwise ignored.
				int clazz = ci.mIn.read();
				switch (clazz) {
				case 0x0:
					ci.processASyncPacket(trace); break;
				case 0x03: ci.processDiscardPacket(trace); break;
				case 0x05: ci.processOverflowPacket(trace); break;
				default:
					break;
				}
			}
		},
		TraceInfo("b00000001") {  //$NON-NLS-1$
			@Override
			public void skip(TraceDecoderETM4X ci, final int h) throws TraceDecodeStopException
			{
				// Reports a sync point to the base class, then consumes the payload without
				// changing decode state.
				ci.foundISync();
				skipTraceInfoPacket(ci);
			}

			@Override
			public void read(TraceDecoderETM4X ci, final int h) throws TraceDecodeStopException
			{
				// The first field is a presence mask: bits 0 to 3 say whether info, key,
				// speculation depth and cycle count follow, in that order, each as a
				// variable-length int. Flags 0b0101 read only info and speculation depth; absent
				// fields stay 0.
				int flags = ci.mIn.readVariableLengthInt();
				int info = 0;
				int key = 0;
				int current_spec_depth = 0;
				int current_cycle_count = 0;

				if (bit(0, flags)) {
					info = ci.mIn.readVariableLengthInt();
				}
				if (bit(1, flags)) {
					key = ci.mIn.readVariableLengthInt();
				}
				if (bit(2, flags)) {
					current_spec_depth = ci.mIn.readVariableLengthInt();
				}
				if (bit(3, flags)) {
					current_cycle_count = ci.mIn.readVariableLengthInt();
				}

				if (field(31, 4, flags) != 0) {
					ci.error("Reserved bits set in payload control field of Trace Info packet."); //$NON-NLS-1$
				}
				
				ci.mCycleCountEnabled = bit(0, info);

				// Info bits 3:1 select conditional tracing; 0b100, 0b101 and 0b110 fall to the
				// default and leave all three flags false.
				int cond_enabled = field(3, 1, info);
				boolean conditional_load = false;
				boolean conditional_store = false;
				boolean conditional_all = false;
				switch (cond_enabled) {
					case 0b000:
						break;
						
					case 0b001:
						conditional_load = true;
						break;
						
					case 0b010:
						conditional_store = true;
						break;
					
					case 0b011:
						conditional_load =
								conditional_store = true;
						break;
					
					case 0b111:
						conditional_load =  conditional_store =
								conditional_all = true;
						break;
					default:
						ci.error("reserved cond_enabled in Trace Info packet"); //$NON-NLS-1$
						break;
				}
				ci.mConditionalLoad = conditional_load;
				ci.mConditionalStore = conditional_store;
				ci.mConditionalAll = conditional_all;
				ci.mP0Load = bit(4, info);
				ci.mP0Store = bit(5, info);

				if (field(31, 6, info) != 0) {
					ci.error("Reserved bits set in info field of Trace Info packet."); //$NON-NLS-1$
				}
				// The P0 key and speculation depth restart from the packet's values, or zero when
				// those fields are absent.
				ci.mP0Key = key;
				ci.mCurrentSpeculationDepth = current_spec_depth;
				if (ci.mCycleCountEnabled) {
					ci.mCycleCountThreshold = current_cycle_count;
				}
				// Timestamps, address registers, context ID, VMID, exception level, security
				// state, width and both condition keys return to their starting values.
				final long REINIT_VALUE = 0;
				ci.mRawTimestamp = REINIT_VALUE;
				ci.mFullTimestampRecieved = true;
				ci.mBinaryTimestamp = REINIT_VALUE;
				ci.clearAddressRegisters();
				ci.mContextID = ci.mVMID = 0;
				ci.mExceptionLevel = 0;
				ci.mSecurityLevel = SecurityLevel.SECURE;
				ci.mSixtyFourBit = false;
				ci.mConditionCKey = 0;
				ci.mConditionRKey = 0;
			}
			
			public void skipTraceInfoPacket(TraceDecoderETM4X ci)
					throws TraceDecodeStopException {
				int flags = ci.mIn.readVariableLengthInt();

				if (bit(0, flags)) { ci.mIn.readVariableLengthInt();}
				if (bit(1, flags)) { ci.mIn.readVariableLengthInt();}
				if (bit(2, flags)) { ci.mIn.readVariableLengthInt();}
				if (bit(3, flags)) { ci.mIn.readVariableLengthInt();}
			}
		},
		
		Timestamp("b0000001x") { //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				// Header bit 0 says a cycle count follows the timestamp.
				boolean catch_up_bit = bit(0, h);
				if (trace) {
					ci.timeStampPacket();
				} else {
					ci.skipTimeStampPacket();
				}
				
				if (catch_up_bit) {
					int cycle_count = 0;
					
					// The count takes up to three bytes: two with 7 bits each and a continuation
					// flag in bit 7, then a whole third byte. For example, 0x81 then 0x02 gives 1
					// + (2 << 7) = 257.
					int catch_up_byte = ci.mIn.read();
					boolean catch_up_bit0 = bit(7, catch_up_byte);
					cycle_count = field(6, 0, catch_up_byte);
					
					if (catch_up_bit0) {
						catch_up_byte = ci.mIn.read();
						boolean catch_up_bit1 = bit(7, catch_up_byte);
						cycle_count |= field(6, 0, catch_up_byte) << 7;
						
						if (catch_up_bit1) {
							catch_up_byte = ci.mIn.read();
							cycle_count |= catch_up_byte << 14;
						}
					}
					
					if (trace) {
						ci.addCycles(cycle_count);
					}
				}
			}
		},
		
		TraceOn("b00000100") { //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				if (trace) {
					ci.addTraceRecord(new TraceInfoRecord(TraceDecoderETM4X_LS.TRACING_ENABLED));
					ci.conditionalFlush();
				}
			}
		},
		Reserved_b00000101("b00000101") { //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				throw new TraceCorruptedException(TraceErrorCode.RESERVED_PACKET);
			}
		},
		Exception("b00000110") { //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				ci.exceptionPacket(h, trace);
			}
		},
		ExceptionReturn("b00000111") { //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				if (trace) {
					ci.addInfoRecord(TraceDecoderETM4X_LS.RETURN_FROM_EXCEPTION);
				}
			}
		},
		Reserved_b000010xx("b000010xx") { //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				throw new TraceCorruptedException(TraceErrorCode.RESERVED_PACKET);
			}
		},
		CycleCounting12("b000011xx") { //$NON-NLS-1$

			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				// Header bit 1 selects format 1, with variable-length commit and count fields.
				// Otherwise the header is format 2, with one byte holding the commit in bits 7:4
				// and the count in bits 3:0.
				boolean is_f1 = bit(1, h);
				int commit = 0;
				int count = 0;

				if (is_f1) {
					boolean count_valid = bit(0, h);
					// In commit-optimized mode, format 1 has no commit field, and the commit stays
					// 0.
					if (!ci.getCommOpt()) {
						commit = ci.mIn.readVariableLengthInt();
					}
					if (count_valid) {
						count = ci.mIn.readVariableLengthInt();
					}
				} else { // is F2 packet
					boolean mspe = bit(0, h);
					int cc = ci.mIn.read();
					int commitSigBits = field(7, 4, cc);
					int countSigBits = field(3, 0, cc);
					
					// With bit 0 set, the commit bits count relative to the maximum speculation
					// depth: depth 16 and bits 5 give 16 + 5 - 16 + 1 = 6. Otherwise the commit is
					// the bits plus one.
					if (mspe) {
						commit = ci.getMaxSpecDepth() + commitSigBits
								- (1 << 4) + 1;
					} else {
						commit = commitSigBits + 1;
					}
					count = countSigBits;
				}

				if (trace) {
					ci.emitCycleCounting(commit, count);
				}
			}
		},
		CycleCounting3("b0001xxxx") { //$NON-NLS-1$

			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				{
					if (trace) {
						// Header 0x1E gives commit 3 + 1 = 4 from bits 3:2 and count 2 from bits
						// 1:0. In commit-optimized mode, the commit stays 0.
						int comm_field = field(3, 2, h);
						int count_field = field(1, 0, h);
						
						int commit_num = 0;
						int counter_num = 0;
						if (!ci.getCommOpt()) {
							commit_num = comm_field + 1;
						}
						counter_num = count_field;
						ci.emitCycleCounting(commit_num, counter_num);
					}
				}
			}
		},

		DataSyncMarkers1("b00100xxx") { //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				if (trace) {
					// Bits 2:0 give the marker number, 0 to 7.
					int dataSyncMarkerNumber = field(2, 0, h);
					ci.emitNumberedDataSyncMarker(dataSyncMarkerNumber);
				}
			}
		},
		DataSyncMarkers2("b001010xx") { //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				if (trace) {
					// Bits 2:0 give the number of E atoms emitted before the unnumbered marker;
					// bit 2 is always 0 in this pattern, so there are at most three.
					int eCount = field(2, 0, h);
					for (int i = 0; i < eCount; i++) {
						ci.handleAtom(E_ATOM);
					}
					ci.emitSyncMarkerElement();
					return;
				}
			}
		},
		DataSyncMarkers3("b00101100") { //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				if (trace) {
					// Header 0x2C has bits 2:0 equal to 4, so four E atoms precede the marker.
					int eCount = field(2, 0, h);
					for (int i = 0; i < eCount; i++) {
						ci.handleAtom(E_ATOM);
					}
					ci.emitSyncMarkerElement();
					return;
				}
			}
		},

		CommitPacket("b00101101") {  //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				int commit = ci.mIn.readVariableLengthInt();
				if (trace) {
					ci.commit(commit);
				}
			}
		},

		CancelFormat1("b0010111x") {  //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				// Header bit 0 adds a mispredict after the cancel; the count is read even when not
				// tracing.
				boolean misPredict = bit(0, h);
				int cancel = ci.mIn.readVariableLengthInt();
				if (trace) {
					ci.cancel(cancel, misPredict);
				}
			}
		},
		CancelFormat2("b001101xx") {  //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				if (trace) {
					int cancel = 1;
					// Atoms from bits 1:0 are emitted first (01: one E, 10: two E, 11: one N, 00:
					// none). Then exactly one element is canceled and the newest remaining atom is
					// flipped.
					int atom = field(1, 0, h);
					switch (atom) {
					case 0b01:
						ci.handleAtom(E_ATOM);
						break;
					case 0b10:
						ci.handleAtom(E_ATOM);
						ci.handleAtom(E_ATOM);
						break;
					case 0b11:
						ci.handleAtom(N_ATOM);
						break;
					}
					ci.cancel(cancel, true);
				}
			}
		},
		CancelFormat3("b00111xxx") {  //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				if (trace) {
					boolean e = bit(0, h);
					// Bits 2:1 give a cancel of 2 to 5 elements, after an optional E atom from bit
					// 0. Header 0x3F gives an E atom and then a cancel of 5.
					int cancel = 2 + field(2, 1, h);
					if (e) {
						ci.handleAtom(E_ATOM);
					}
					ci.cancel(cancel, true);
				}
			}
		},
		MispredictPacket("b001100xx") {  //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				if (trace) {
					/*
					 * Atoms carried in the header come before the mispredict.
					 */
					int atom = field(1, 0, h);
					switch (atom) {
					case 0b01:
						ci.handleAtom(E_ATOM);
						break;
					case 0b10:
						ci.handleAtom(E_ATOM);
						ci.handleAtom(E_ATOM);
						break;
					case 0b11:
						ci.handleAtom(N_ATOM);
						break;
					}
					ci.mispredict();
				}
			}
		},
		
		ConditionalInstructionFormat1ReservedPacket("b01100xxx") { //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				throw new TraceCorruptedException(TraceErrorCode.RESERVED_PACKET);
			}
		},
		
		ConditionalInstructionFormat1Packet("b01101100") { //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				int payload = ci.mIn.readVariableLengthInt();
				if (trace) {
					ci.processConditionKey(payload);
				}
			}
		},
		ConditionalInstructionFormat2Packet("b010000xx") { //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				if (trace) {
					int payload = field(1, 0, h);
					ci.processConditionalInstructionFormat2Packet(payload);
				}
			}
		},
		ConditionalInstructionFormat3Packet("b01101101") { //$NON-NLS-1$

			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				int payload = ci.mIn.read();
				if (trace) {
					ci.processConditionalInstructionFormat3Packet(payload);
				}
			}

		},
		
		ConditionalResultFormat1aPacket("b0110111x") { //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				ci.processConditionalResultFormat1aPacket(h, trace);
			}
		},
		ConditionalResultFormat1bPacket("b011010xx") { //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				ci.processConditionalResultFormat1bPacket(h, trace);
			}
		},
		ConditionalResultFormat2ReservedPacket("b01001x11)") { //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				throw new TraceCorruptedException(TraceErrorCode.RESERVED_PACKET);
			}
		},
		ConditionalResultFormat2Packet("b01001xxx") {  //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				if (trace) {
					// Bits 1:0 are a two-bit token, and bit 2 makes R advance by two instead of
					// one.
					int token = field(1, 0, h);
					boolean withC = bit(2, h);
					ci.processConditionalResultFormat2Packet(token, withC);
				}
			}
		},
		ConditionalResultFormat3Packet("b0101xxxx") {  //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				ci.processConditionalResultFormat3Packet(h, trace);
			}
		},
		ConditionalResultFormat4ReservedPacket("b01000111") {  //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				throw new TraceCorruptedException(TraceErrorCode.RESERVED_PACKET);
			}
		},
		ConditionalResultFormat4Packet("b010001xx") {  //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				ci.processConditionalResultFormat4Packet(h, trace);
			}
		},

		EventTrace("b0111xxxx") {  //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				ci.processEventPacket(h, trace);
			}
		},
		
		Context("b10000xxx") {  //$NON-NLS-1$
			@Override
			public final void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				ci.contextPacket(h, trace);
			}
		},
		Reserved_b10001xxx("b10001xxx") {  //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				throw new TraceCorruptedException(TraceErrorCode.RESERVED_PACKET);
			}
		},
		Address("b1001xxxx") {  //$NON-NLS-1$
			@Override
			public final void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				// The register history is updated even when not tracing, but the address becomes
				// the current instruction only while tracing.
				AddressRegister a = ci.readAddressPacket(h, trace);
				if (trace) {
					ci.processAddress(a);
				}
			}
		},
		
		Reserved_b1011xxxx("b1011xxxx") {  //$NON-NLS-1$
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				throw new TraceCorruptedException(TraceErrorCode.RESERVED_PACKET);
			}
		},
		QPacket("b1010xxxx") {  //$NON-NLS-1$
			
			@Override
			public void process(TraceDecoderETM4X ci, final int h, boolean trace)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				ci.processQPacket(h, trace);
			}
		},
		
		Atoms("b11xxxxxx") {  //$NON-NLS-1$
			@Override
			public void read(TraceDecoderETM4X ci, final int h)
					throws TraceCorruptedException, TraceDecodeStopException
			{
				// Only read is overridden; when skipping, the default process does nothing, since
				// atom headers have no payload.
				int table = mAtomPacketDecodeTable[h];
				switch (table) {
				case 1:  // 1 atom
					ci.handleAtom(bit(0, h));
					break;
				case 2:  // 2 atoms
					ci.handleAtom(bit(0, h));
					ci.handleAtom(bit(1, h));
					break;
				case 3:  // 3 atoms
					ci.handleAtom(bit(0, h));
					ci.handleAtom(bit(1, h));
					ci.handleAtom(bit(2, h));
					break;
				case 4:  // 4 atoms
					// Format 4 headers choose one of four fixed four-atom sequences with bits 1:0.
					int specialCase = field(1, 0, h);
					switch (specialCase) {
						case 0b00: {
							ci.handleAtom(N_ATOM);
							ci.handleAtom(E_ATOM);
							ci.handleAtom(E_ATOM);
							ci.handleAtom(E_ATOM);
							break;
						}
						case 0b01: {
							ci.handleAtom(N_ATOM);
							ci.handleAtom(N_ATOM);
							ci.handleAtom(N_ATOM);
							ci.handleAtom(N_ATOM);
							break;
						}
						case 0b10: {
							ci.handleAtom(N_ATOM);
							ci.handleAtom(E_ATOM);
							ci.handleAtom(N_ATOM);
							ci.handleAtom(E_ATOM);
							break;
						}
						case 0b11: {
							ci.handleAtom(E_ATOM);
							ci.handleAtom(N_ATOM);
							ci.handleAtom(E_ATOM);
							ci.handleAtom(N_ATOM);
							break;
						}
					}
					break;
					
				case 5011:	{ // 0b11010111
					ci.handleAtom(E_ATOM);
					ci.handleAtom(N_ATOM);
					ci.handleAtom(E_ATOM);
					ci.handleAtom(N_ATOM);
					ci.handleAtom(E_ATOM);
					break;
				}
				
				case 5010: { // 0b11010110
					ci.handleAtom(N_ATOM);
					ci.handleAtom(E_ATOM);
					ci.handleAtom(N_ATOM);
					ci.handleAtom(E_ATOM);
					ci.handleAtom(N_ATOM);
					
					break;
				}
				
				case 5001: { // 0b11010101
					ci.handleAtom(N_ATOM);
					ci.handleAtom(N_ATOM);
					ci.handleAtom(N_ATOM);
					ci.handleAtom(N_ATOM);
					ci.handleAtom(N_ATOM);
					break;
				}
				case 5101: { // 0b11110101
					ci.handleAtom(N_ATOM);
					ci.handleAtom(E_ATOM);
					ci.handleAtom(E_ATOM);
					ci.handleAtom(E_ATOM);
					ci.handleAtom(E_ATOM);
					break;
				}
				default : {
					// The remaining headers give bits 4:0 plus three E atoms, then one atom that
					// is E when bit 5 is clear. Header 0xC0 gives three E atoms and then a fourth
					// E.
					int countField = field(4, 0, h);
					for (int i = 0; i <= countField + 2; i++) {
						ci.handleAtom(E_ATOM);
					}
					boolean result = !bit(5, h);
					ci.handleAtom(result);
					break;
				}
				}
				return;
			}
		}
;
		private int mMask;
		private int mValue;

		PacketType(String pattern)
		{
			// Each 0 or 1 adds a compared bit with that value, each x adds an ignored bit, and any
			// other character, such as the leading b, is skipped. "b0000001x" gives mask 0xFE and
			// value 0x02.
			int mask = 0;
			int value = 0;
			for (char c : pattern.toCharArray()) {
				switch (c) {
				case '1':
					mask <<= 1;
					mask += 1;
					value <<= 1;
					value += 1;
					break;
				case '0':
					mask <<= 1;
					mask += 1;
					value <<= 1;
					value += 0;
					break;
				case 'x':
				case 'X':
					mask <<= 1;
					mask += 0;
					value <<= 1;
					value += 0;
					break;
				}
			}
			mMask = mask;
			mValue = value;
		}
		
		private boolean matches(int h)
		{
			if ((h & mMask) == mValue) {
				return true;
			}
			return false;
		}
		
		public static PacketType find(int h)
		{
			// Declaration order decides overlaps. A null result makes the constructor throw, so
			// every byte value must match some constant.
			for (PacketType mapping : PacketType.values()) {
				if (mapping.matches(h)) {
					return mapping;
				}
			}
			return null;
		}

		/**
		 * skip and read are the decode loop's entry points. Most constants override only process,
		 * while TraceInfo and Atoms override skip or read directly where the two differ.
		 */
		public void skip(TraceDecoderETM4X ci, final int h)
				throws TraceDecodeStopException, TraceCorruptedException
		{
			process(ci, h, false);
		}

		public void read(TraceDecoderETM4X ci, final int h) throws TraceDecodeStopException, TraceCorruptedException
		{
			process(ci, h, true);
		}

		public void process(TraceDecoderETM4X ci, final int h, boolean trace)
				throws TraceCorruptedException, TraceDecodeStopException
		{
		}
	}
	
	private final int normalizeP0ElementQueueIndex(int in)
	{
		// Adding mP0KeyMax first lets offsets down to -mP0KeyMax wrap; with 8 slots, -1 becomes 7.
		// Callers must keep offsets in that range, since Java's remainder keeps the sign.
		return (in + mP0KeyMax) % mP0KeyMax;
	}
	
	/**
	 * Inner class so each element can read and restore the decoder's current instruction. The
	 * snapshot is taken before the subclass constructor walks forward, so cancel can rewind to
	 * where the element began.
	 */
	public abstract class P0Element {
		
		/**
		 * Records created by this element and not yet resolved; they are cleared once committed or
		 * canceled.
		 */
		protected final ArrayList<TraceInstructionRecord> mRecords = new ArrayList<TraceInstructionRecord>();
		private final InstructionRecord mSaveCurrentInstruction;
		private final InstructionSet mSaveInstructionSet;
		
		protected P0Element()
		{
			mSaveCurrentInstruction = mCurrentInstruction;
			mSaveInstructionSet = mInstructionSet;
		}
		
		public void commit()
		{
			// Marking records committed lets processDelayQueue release them.
			for (TraceInstructionRecord r : mRecords) {
				r.setCommitted();
			}
			mRecords.clear();
		}
		
		public void cancel()
		{
			for (TraceInstructionRecord r : mRecords) {
				r.setCanceled();
			}
			// The key record exists only when data trace decoding is on, which is when
			// emitP0Element sets it.
			if (mDataTraceDecode) {
				mP0KeyRecord.setCanceled(true);
			}
			
			mCurrentInstruction = mSaveCurrentInstruction;
			mInstructionSet = mSaveInstructionSet;
			mRecords.clear();
		}
		
		public void setKeyRecord(TraceRecordP0Key r)
		{
			mP0KeyRecord = r;
		}
		
		private TraceRecordP0Key mP0KeyRecord;
	}

	public class AtomElement extends P0Element {
		private int mAtomType;

		private TraceInstructionRecord mLastRecord;
		
		/**
		 * The constructor does the work. It walks from the current instruction, adding a record
		 * for each instruction until a target is reached, then records the target as mLastRecord.
		 */
		public AtomElement(final int atom) throws TraceCorruptedException {
			super();
			mAtomType = atom;
			switch (mAtomType) {
			case N_ATOM:
				{
					checkReturnStack();
					// An N atom stops at the first branch, ISB, unknown or missing instruction,
					// records it, and continues at the next sequential instruction.
					while (!isNTarget()) {
						mRecords.add(addRecord());
						mCurrentInstruction = getNextInstruction();
					}
					mLastRecord = addRecord();
					mRecords.add(mLastRecord);
					mCurrentInstruction = getNextInstruction();
					break;
				}

			case E_ATOM : {
				checkReturnStack();
				// An E atom stops at the same targets, and also at memory accesses when P0 load
				// and store tracing are set; pass() is called after the target is recorded.
				while (!isETarget()) {
					mRecords.add(addRecord());
					mCurrentInstruction = getNextInstruction();
				}
				
				/*
				 * A branch with link pushes the address of the
				 * following instruction onto the return stack.
				 */
				if (mCurrentInstruction.isBranch()
						&& mCurrentInstruction.isLink()) {
					InstructionRecord nextInstruction =
							getNextInstruction();
					// The return address is the instruction after the branch, with its instruction
					// set, for checkReturnStack to use later.
					AddressRegister returnAddressRegister = 
								new AddressRegister(
										nextInstruction.getEngineAddress().getAddress(),
										nextInstruction.getInstructionSet().isThumb() ? IS_THUMB : IS_ARM);
					pushReturnAddress(returnAddressRegister);
				}

				mLastRecord = addRecord();
				mRecords.add(mLastRecord);
				pass();
				break;
			}
			default:
				break;
			
			}
		}

		private InstructionRecord getNextInstruction()
		{
			return getInstructionRecord(mCurrentInstruction.getNextIAddress(), mCurrentInstruction.getInstructionSet());
		}
		
		/**
		 * Flips the atom type and resumes from the last record's instruction: as E, pass() is
		 * called; as N, execution moves to the next sequential instruction. Only the last record
		 * is marked as mispredicted.
		 */
		public void mispredict()
		{
			if (mAtomType == E_ATOM) {
				mAtomType = N_ATOM;
			} else {
				mAtomType = E_ATOM;
			}
			mLastRecord.setMispredicted();
			mCurrentInstruction = mLastRecord.getInstruction();
			if (mAtomType == E_ATOM) {
				pass();
			} else {
				mCurrentInstruction = getNextInstruction();
			}
		}
		
		@Override
		public void commit()
		{
			super.commit();
			// Only an N atom's final record is marked failed, and only at commit time, so a later
			// mispredict can still flip the atom.
			if (mAtomType == N_ATOM) {
				mLastRecord.setFailed();
			}
		}
	}
	
	public class ExceptionElement extends P0Element {
		
		private TraceRecordException mExceptionRecord;

		public ExceptionElement(int exceptionNumber, AddressRegister exceptionAddress)
		{
			super();
			
			ITraceException exception = getTraceException(exceptionNumber);

			if (exceptionAddress != null) {
				// Records instructions one by one until an unknown instruction or an address at or
				// above the exception address, then jumps to that address. With a null address
				// there is no walk, and processAddress leaves the current instruction as it is.
				while (!mCurrentInstruction.isUnknown()
						&& mCurrentInstruction.getEngineAddress().getAddress()
								< exceptionAddress.getAddress()) {
					mRecords.add(addRecord());
					long nextAddress = mCurrentInstruction.getNextAddress();
					mCurrentInstruction = mCallbacks.getInstructionRecord64b(nextAddress, mSixtyFourBit, mNonSecure, mExceptionLevel,
									   mInstructionSet);
				}
			}

			// Exception number 0 produces no exception record.
			if (exceptionNumber != 0) {
				mExceptionRecord = new TraceRecordException(exception);
				addTraceRecord(mExceptionRecord);
			}

			processAddress(exceptionAddress);
			return;
		}

		@Override
		public void cancel() {
			super.cancel();
			// The exception record is marked canceled only when one was created.
			if (mExceptionRecord != null) {
				mExceptionRecord.setCanceled();
			}
		}
		
	}

	public class QElement extends P0Element {

		/**
		 * Records count2 instructions, advancing with executeInstruction, then jumps to the
		 * address if one is given; a count of 0 records nothing.
		 */
		public QElement(int count2, AddressRegister a)
				throws TraceCorruptedException {
			super();
			checkReturnStack();
			for (int i = 0; i < count2; i++) {
				mRecords.add(addRecord());
				executeInstruction();
			}
			if (a != null) {
				processAddress(a);
			}
		}
	}

	/*
	 * Packet type for each header byte value.
	 */
	PacketType[] mPacketLookupTable = new PacketType[256];
	
	/**
	 * Ring of P0 elements indexed by P0 key; the uncommitted ones fill the
	 * mCurrentSpeculationDepth slots before mP0Key.
	 */
	private final P0Element[] mP0ElementQueue;
	/**
	 * Set only when the source has both data trace and timestamping enabled; it enables P0 key
	 * records and cancel records.
	 */
	boolean mDataTraceDecode;

	/**
	 * Builds the packet lookup table and reads the trace source configuration.
	 *
	 * @param callbacks the decoder callbacks.
	 */
	public TraceDecoderETM4X(TraceCallbacks callbacks)
	{
		super(callbacks);
		
		/*
		 * Initialize table
		 */
		for (int i = 0; i < 256; i++) {
			// Every header value must map to a packet type; a byte no pattern covers stops
			// construction with NullPointerException.
			PacketType mapped = PacketType.find(i);
			if (mapped == null) {
				throw new NullPointerException();
			}
			mPacketLookupTable[i] = mapped;
		}
		
		IETMv4TraceSource traceSource = (IETMv4TraceSource)mTraceSource;
		mDataTraceDecode = traceSource.dataTraceEnabled() && traceSource.timestampingEnabled();
		// Used as the modulus for both condition keys, so conditional packets need it to be
		// non-zero.
		mNumConditionKeys = traceSource.getNumCondKeys();
		mNumSpecialCondKeys = traceSource.getNumSpecialCondKeys();
		int numP0Keys = traceSource.getNumP0Keys();
		// A P0 key count of 0 becomes a one-slot ring, so the modulo in
		// normalizeP0ElementQueueIndex never divides by zero.
		mP0KeyMax = numP0Keys == 0 ? 1 : numP0Keys;
		
		mMaxSpecDepth = traceSource.getMaxSpeculationDepth();
		mCommOpt = traceSource.getCommitMode();
		
		mP0ElementQueue = new P0Element[mP0KeyMax];
		mP0Key = 0;
	}
	
	/**
	 * Stores an element at mP0Key and advances the key. At maximum depth, the oldest element is
	 * committed first to make room; with speculation disabled, the element is committed at once
	 * and the depth stays 0. With maximum depth 3 and depth 3, the oldest is committed, depth
	 * drops to 2, then rises back to 3.
	 */
	private void emitP0Element(P0Element e) throws TraceCorruptedException, TraceDecodeStopException
	{
		if (mCurrentSpeculationDepth > mP0KeyMax) {
			error();
		}
		
		if (mMaxSpecDepth != 0) {
			if (mCurrentSpeculationDepth >= mMaxSpecDepth) {
				commitOldestElement();
			}
			mCurrentSpeculationDepth += 1;
		}

		mP0ElementQueue[mP0Key] = e;
		// The key record is queued after the element's instruction records, because the element
		// was built before this call.
		if (mDataTraceDecode) {
			TraceRecordP0Key p0KeyRecord = new TraceRecordP0Key(mP0Key);
			e.setKeyRecord(p0KeyRecord);
			addTraceRecord(p0KeyRecord);
		}

		if (mMaxSpecDepth == 0) {
			commitElement(e);
		}
		mP0Key = normalizeP0ElementQueueIndex(mP0Key + 1);
	}
	
	private void error()
	{
		
	}
	
	private void commitOldestElement() throws TraceCorruptedException, TraceDecodeStopException
	{
		if (mCurrentSpeculationDepth < 1) {
			error();
		}
		
		// The oldest element lies depth slots behind mP0Key: key 1 and depth 3 with 8 slots give
		// (1 - 3 + 8) % 8 = 6.
		int commitKey = normalizeP0ElementQueueIndex((mP0Key - mCurrentSpeculationDepth));
		commitElement(mP0ElementQueue[commitKey]);
		mP0ElementQueue[commitKey] = null;
		mCurrentSpeculationDepth -= 1;
	}
	
	private void commitElement(P0Element p0Element) throws TraceCorruptedException, TraceDecodeStopException
	{
		// A null slot is tolerated and still triggers a delay-queue pass.
		if (p0Element == null) {
			debugLog("p0Element == null");
		} else {
			p0Element.commit();
		}
		// Running the queue after every commit releases records as soon as the head of the queue
		// is resolved.
		processDelayQueue();
	}
}
