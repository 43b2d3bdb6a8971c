package com.belbelio.debugger.trace;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.abstraction.IAddressSpace;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.addresses.ARMAddressSpaces;
import com.belbelio.debug.dtsl.IARMCoreTraceSource;
import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.trace.decode.InstructionRecord;
import com.belbelio.debugger.trace.decode.InstructionSet;
import com.belbelio.debugger.trace.decode.TraceDecoderAbstract;
import com.belbelio.debugger.trace.decode.TraceFilter;
import com.belbelio.debugger.trace.decode.TraceFunction;
import com.belbelio.debugger.trace.decode.TraceFunctionRecord;
import com.belbelio.debugger.trace.decode.TraceInstructionRecord;
import com.belbelio.debugger.trace.decode.TraceMessageRecord;
import com.belbelio.debugger.trace.decode.TraceRecord;
import com.belbelio.debugger.trace.decode.TraceRecordDataTrace;
import com.belbelio.debugger.trace.decode.TraceRecordTimestamp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Collects decoded trace records, then in finish() derives instruction indices, function summary
 * records, cycle maxima and a timestamp map keyed by instruction index.
 */
public class TraceResults
{
	private static final boolean DEBUG = false;
	private static final boolean TIMESTAMP_DEBUG = false;

	/** The total stream of all records */
	private ArrayList<TraceRecord> mUnfilteredRecords = new ArrayList<TraceRecord>();

	/** Records passing the current filter */
	private ArrayList<TraceRecord> mFilteredRecords = new ArrayList<TraceRecord>();

	/** The subset of function and message records */
	private ArrayList<TraceRecord> mFunctions = new ArrayList<TraceRecord>();
	/** Bucket versions of function records */
	private ArrayList<TraceFunctionBuckets> mFunctionBuckets = new ArrayList<TraceFunctionBuckets>();

	private HashMap<TraceFunction, TraceFunctionBuckets> mFunctionToBucketMap =
				 new HashMap<TraceFunction, TraceFunctionBuckets>();

	/** The highest non-negative instruction index */
	private int mMaxInstructionIndex = -1;

	private int mMaxTextLength;
	private int mMaxCycles;
	private int mMaxFunctionCycles;
	private String mMaxText;
	private BucketSize mBucketSize;

	private TraceInstructionRecord mPreviousRecord;

	/* indicates whether the trace buffer has a virtual address space, which then overrides
	 * the normal/secure address spaces. Set on demand (lazily)
	 */
	private boolean mHasVirtual;
	private boolean mHasVirtualInitialized = false;

	public int mPaging = 0;
	public int mPaged;
	public IndexPresentationType mIndexPresentation = IndexPresentationType.END;
	public long mInstructionsSkipped = 0;
	public boolean mBufferExhausted = false;
	ArrayList<TraceChunkRecord> mOldChunks;
	/** Message attached to these results */
	private String mMessage = null;
	public IARMCoreTraceSource mTraceSource;
	public ITraceCapture mTraceCapture;

	public float getRelativePositionInBuffer()
	{
		float position;
		// With no chunks the position is 0 rather than a division by zero; otherwise it is the
		// fraction of chunks passed, e.g. chunk 3 of 12 gives 0.25.
		if (mChunkCount == 0)
			position = 0;
		else
			position = (float) mChunkIndex / mChunkCount;
		return position;
	}
	public int mChunkCount;
	public int mChunkIndex;
	public int mChunkBufferSize;
	private IAddress mPC;

	public TraceResults(IndexPresentationType presentationType)
	{
		setIndexPresentationType(presentationType);
	}

	/**
	 * 
	 * @param presentationType the presentation type, or null to restore the default
	 */
	public void setIndexPresentationType(IndexPresentationType presentationType)
	{
		if (presentationType != null)
			mIndexPresentation = presentationType;
		else 
			mIndexPresentation = IndexPresentationType.END; // default
    }

	public IndexPresentationType getIndexPresentationType()
	{
		return mIndexPresentation;
	}


	public ArrayList<TraceRecord> getUnfilteredRecords()
	{
		return mUnfilteredRecords;
	}

	public ArrayList<TraceRecord> getFilteredRecords()
	{
		return mFilteredRecords;
	}

	/**
	 * Apply the specified filters to all unfiltered records and
	 * store the filtered version.
	 * @param filters
	 */
	public void applyFilters(Set<TraceFilter> filters)
	{
		ArrayList<TraceRecord> out = new ArrayList<TraceRecord>();
		for(TraceRecord r : mUnfilteredRecords)
		{
			if(!TraceFilter.filterOut(filters, r))
				out.add(r);
		}
		// Replaces the list instead of changing it, so lists returned earlier by
		// getFilteredRecords are left as they were.
		mFilteredRecords = out;
	}

	/**
	 * @return The number of indexed (non-canceled) instructions
	 */
	public int getInstructionCount()
	{
		return mMaxInstructionIndex + 1;
	}

	public ArrayList<TraceRecord> getFunctions()
	{
		return mFunctions;
    }

	public int getMaxCycles()
	{
		return mMaxCycles;
	}

	public int getMaxFunctionCycles()
	{
		return mMaxFunctionCycles;
	}

	public int getMaxTextLength()
	{
		return mMaxTextLength;
	}

	/**
	 * Return the index to display for a reported instruction.
	 * This either counts up from the oldest instruction, or
	 * counts down to 0 at the youngest one.
	 * @param index
	 * @return the index
	 */
	public long getLogicalIndex(int index)
	{
		// Forwards, 100 skipped instructions make index 5 show as 105. Backwards, the youngest
		// instruction shows as 0 once nothing is skipped, e.g. with max index 9, index 9 shows as
		// 0 and index 0 as -9; 20 skipped shift both down by 20.
		if (mIndexPresentation.isDecodingForwards())
			return (mInstructionsSkipped + index);
		else
			return (index - mMaxInstructionIndex - mInstructionsSkipped);
	}

    public void addRecord(TraceRecord record)
	{
		if (record instanceof TraceInstructionRecord)
		{
			TraceInstructionRecord instruction = (TraceInstructionRecord) record;
			TraceFunction function;
			
			try {
				function = instruction.getFunction();

				// The branch type is set on the previous branch once its target, this instruction,
				// is known. Functions are compared by identity, not equals().
				if (mPreviousRecord != null && mPreviousRecord.isBranch())
				{
					int type;
					if (mPreviousRecord.getFunction() == function)
					{
						// A target at or below the branch address counts as backward, so a branch
						// to itself is type 2.
						if (instruction.getAddress().compareTo(mPreviousRecord.getAddress()) <= 0)
							type = 2; // backward branch within the function
						else
							type = 1; // forward branch within the function
					}
					else
						type = 3; // branch leaving the function
					mPreviousRecord.setBranchType(type);
				}
			} catch (Exception e) {
				DebuggerPlugin.log(e);
			}
			// This advances even if classification threw, so the next instruction is compared with
			// this one.
			mPreviousRecord = instruction;
		}
		mUnfilteredRecords.add(record);
	}

	/**
	 * Finish collection phase by doing two things.
	 *
	 * 1.create set of function entries for displaying overall call graph
	 * 2.assign instruction indices
	 */
	public void finish()
	{
		ArrayList<TraceRecord> records = mUnfilteredRecords; // input
		ArrayList<TraceRecord> out = new ArrayList<TraceRecord>(); // output
		TraceFunctionRecord lastFunctionRecord = null;
		TraceRecordTimestamp lastTimestamp = null;
		long runningCycleCount = 0;

		mFunctions = new ArrayList<TraceRecord>();
		mTimestampMap = new TreeMap<Integer, TraceRecordTimestamp>();

		mMaxInstructionIndex = -1;
		mMaxTextLength = 0;
		mMaxCycles = 0;
		mMaxFunctionCycles = 0;
		float lastTPC = -1;

		for(TraceRecord r : records)
		{
			// A record's running count excludes its own cycles, so it holds the cycles run before
			// it.
			r.setRunningCycleCount(runningCycleCount);

			if (r instanceof TraceRecordTimestamp)
			{
				TraceRecordTimestamp ttimestamp = (TraceRecordTimestamp) r;

				// A timestamp belongs to the next instruction to be indexed. A later timestamp at
				// the same index replaces the earlier one in the map.
				ttimestamp.setNearestIndex(mMaxInstructionIndex + 1);
				
				mTimestampMap.put(mMaxInstructionIndex + 1, ttimestamp);

				if (lastTimestamp != null)
				{
					// Ticks per cycle of the previous timestamp come from the gap to this one.
					// This needs every record before it to have set its running count first.
					lastTimestamp.setTicksPerCycle(ttimestamp.getTimestamp());
					lastTPC = lastTimestamp.getTicksPerCycle(); 				
				}
				
				lastTimestamp = ttimestamp;
			}

			// save the biggest instruction string
			String t = r.getText();
			int length = t.length();

			if (length > mMaxTextLength)
			{
				mMaxTextLength = length;
				mMaxText = t;
			}

			if (r.isInstruction())
			{
				TraceInstructionRecord instruction = (TraceInstructionRecord) r;

				if (lastTimestamp != null)
					lastTimestamp.tallyInstruction(instruction);
				
				// find the max number of cycles for any instruction
				int cycles = instruction.getCycles();
				if (cycles > mMaxCycles)
					mMaxCycles = cycles;

				long previousCycleCount = runningCycleCount;
				// Without cycle-accurate trace every instruction counts as one cycle.
				if (mTraceSource.isCycleAccurate())
					runningCycleCount += cycles;
				else
					runningCycleCount += 1;

				// check to see if we need to create a new summary record
				TraceFunction function = instruction.getFunction();

				// A new summary record starts whenever the function changes, so a function entered
				// twice gets two records. Its id is its 1-based position in the output list.
				if ((lastFunctionRecord == null) || !function.equals(lastFunctionRecord.getFunction()))
				{
					int id = out.size() + 1;
					lastFunctionRecord = new TraceFunctionRecord(function, instruction, id);
					// Uses the count from before this instruction, so it matches the running count
					// of the function's first instruction.
					lastFunctionRecord.setRunningCycleCount(previousCycleCount);
					mFunctions.add(lastFunctionRecord);
					out.add(lastFunctionRecord);
				}

				// find the max number of cycles per this function
				lastFunctionRecord.addCycles(cycles);
				cycles = lastFunctionRecord.getCycles();
				if (cycles > mMaxFunctionCycles)
					mMaxFunctionCycles = cycles;

				/* we don't want to increment the index for CANCELED instruction records */
				if (!instruction.isCanceled())
				{
					mMaxInstructionIndex++;
					instruction.setIndex(mMaxInstructionIndex);
					// The summary takes the index of its first non-canceled instruction; a
					// function with only canceled instructions has none.
					if (!lastFunctionRecord.hasIndex())
						lastFunctionRecord.setIndex(mMaxInstructionIndex);
					
				}
			}
			else if ((r instanceof TraceMessageRecord) && !(r instanceof TraceRecordDataTrace))
				mFunctions.add(r);

			out.add(r);
		}

		// The last timestamp has no successor, so it reuses the previous interval's rate. lastTPC
		// stays -1 when there was only one timestamp.
		if (lastTimestamp != null)
			if (lastTPC >= 0)
				lastTimestamp.setTicksPerCycle(lastTPC);
		
		mUnfilteredRecords = out;

		// free memory
		mPreviousRecord = null;
		mFunctionBuckets = null;
		// Clearing the bucket size makes the next setBucketSize rebuild the buckets for the new
		// record list.
		mBucketSize = null;
	}

	public BucketSize getBucketSize() { 
		return mBucketSize;
	}

	public void setBucketSize(BucketSize bucketSize)
	{
		// Buckets are rebuilt only when the size actually changes.
		if ( mBucketSize != bucketSize ) {
			mBucketSize = bucketSize;
			adjustBucketSize();
		}
	}
	
	private void adjustBucketSize()
	{
		mFunctionToBucketMap.clear();
		
		for (TraceRecord r: mUnfilteredRecords )
		{
			if ( r instanceof TraceInstructionRecord )
			{
				TraceInstructionRecord tir = (TraceInstructionRecord) r;
				TraceFunction function = tir.getFunction();
				TraceFunctionBuckets tfb = mFunctionToBucketMap.get(function);
				if ( tfb == null ) {
					tfb = new TraceFunctionBuckets(function,mBucketSize);
					mFunctionToBucketMap.put(function, tfb);
				}
				tfb.add(tir);
			}
		}

		mFunctionBuckets = new ArrayList<TraceFunctionBuckets>(mFunctionToBucketMap.values());
		Collections.sort(mFunctionBuckets);

	}	

	
    public ArrayList<TraceFunctionBuckets> getFunctionBuckets()
	{
		return mFunctionBuckets;
	}

	/**
	 * @param focusOn specifies at what point in the indexed trace records should
	 * scanning to pick re-focus some functions start.
	 * @return The list of function buckets, with some focused on the 
	 * specified index
	 */
	public ArrayList<TraceFunctionBuckets> getRefocusedFunctionBuckets(int focusOn)
	{
		// get indexes of functions to refocus on
		HashSet<TraceFunction> refocusSet = new HashSet<TraceFunction>();
		ArrayList<TraceFunctionBuckets> out = new ArrayList<TraceFunctionBuckets>();
		for ( TraceRecord r: mUnfilteredRecords )
		{
			if ( r instanceof TraceInstructionRecord )
			{
				TraceInstructionRecord tir = (TraceInstructionRecord) r;
				TraceFunction function = tir.getFunction();
				// Expects every function to have a bucket entry, so setBucketSize must have run
				// since the records last changed. Example bucket: index 250 with size 100 is
				// bucket 2.
				TraceFunctionBuckets tfb = mFunctionToBucketMap.get(function);
                BucketSize bs = tfb.getBucketSize();
				int bucket = tir.getIndex() / bs.getSize();
				if ( bucket < focusOn )
					continue;

				if ( refocusSet.contains(function))
					continue;

				int instrs = tfb.getInstructionsForBucket(bucket);

				// Buckets with no instructions are skipped. For SINGLE that is the NONE ordinal;
				// for other sizes the bits above the low 16 are zero.
				if ( ( bs == BucketSize.SINGLE  && instrs == SingleBucketType.NONE.ordinal() ) ||
					 ( bs != BucketSize.SINGLE  && (instrs & ~(0xffff)) == 0 ) )
					continue;

				// Each function appears once, ordered by its first qualifying bucket at or after
				// focusOn. All other functions follow in their natural sort order.
				out.add(tfb);
				refocusSet.add(function);
			}

		}
		ArrayList<TraceFunctionBuckets> nonFocused = new ArrayList<TraceFunctionBuckets>();
		for ( TraceFunctionBuckets tfb: mFunctionToBucketMap.values() )
		{
			TraceFunction function = tfb.getFunction();
			if ( !refocusSet.contains(function) ) {
				nonFocused.add(tfb);
				refocusSet.add(function);
			}
		}

		Collections.sort(nonFocused);
		out.addAll(nonFocused);
	
		return out;
	}

	public boolean atEndOfBuffer()
	{
		// Backwards decoding counts down to the youngest instruction, so the end is reached when
		// nothing was skipped.
		if (mIndexPresentation.isDecodingForwards())
			return mBufferExhausted;
		else
			if (mInstructionsSkipped == 0)
				return true;
			else
				return false;
	}

	public boolean atBeginingOfBuffer()
	{
		if (mIndexPresentation.isDecodingForwards())
			if (mInstructionsSkipped == 0)
				return true;
			else
				return false;
		else
			return mBufferExhausted;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message)
	{
		mMessage = message;
	}

	/**
	 * @return the message
	 */
	public String getMessage()
	{
		return mMessage;
	}

	public String getMaxText()
	{
		return mMaxText;
    }

	public IAddress getPC()
	{
		return mPC;
	}

	public void setPC(IAddress pc)
	{
		mPC = pc;
	}

	private int mTraceStarterCount = -1;

	public int getTraceStarterCount()
	{
		return mTraceStarterCount;
	}

	public void setTraceStarterCount(int tsc)
	{
		mTraceStarterCount = tsc;
	}

	private void initializeVirtualAddressSpace(IDebugService ds)
	{
		try
		{
			// A DebugException leaves mHasVirtual false, and the flag below stops the lookup from
			// being retried.
			Set<IAddressSpace> as =  ds.listAddressSpaces();
			if (as.contains(ARMAddressSpaces.VIRTUAL))
				mHasVirtual = true;
			else if (as.contains(ARMAddressSpaces.VIRTUAL64))
				mHasVirtual = true;
		} catch (DebugException e) {
		}
		mHasVirtualInitialized = true;
	}


	public IAddressSpace getAddressSpace(IDebugService ds, boolean is64, boolean isNS, boolean hyp)
	{
		if (!mHasVirtualInitialized)
			initializeVirtualAddressSpace(ds);

		// Precedence is hypervisor, then virtual, then non-secure or secure.
		if (is64)
		{
			if (hyp)
				return ARMAddressSpaces.EL2_64;
			if (mHasVirtual)
				return ARMAddressSpaces.VIRTUAL64;
			if (isNS)
				return ARMAddressSpaces.EL1_NORMAL64;
			return ARMAddressSpaces.EL1_SECURE64;
		}
		if (hyp)
			return ARMAddressSpaces.HYPERVISOR;
		if (mHasVirtual)
			return ARMAddressSpaces.VIRTUAL;
		if (isNS)
			return ARMAddressSpaces.NORMAL;

		return ARMAddressSpaces.SECURE;
	}

	/**
	 * Returns the address space from the specified data
	 * @param ds the debug service, used to determine if the
	 * architecture has a virtual address space
	 * @param is64 whether the instruction is 64-bit
	 * @param isNS whether the instruction is non-secure
	 * @param exceptionLevel the exception level of the instruction, 0-3
	 * @return the address space (either normal/secure, virtual or hypervisor)
	 */
	public IAddressSpace getAddressSpace(IDebugService ds, boolean is64, boolean isNS, int exceptionLevel)
	{
		if (!mHasVirtualInitialized)
			initializeVirtualAddressSpace(ds);

		// Exception level 3 is only distinguished for 64-bit. A 32-bit level 3 is treated like
		// levels 0 and 1.
		if (is64)
		{
			if (exceptionLevel == 3)
				return ARMAddressSpaces.EL3_64;
			if (exceptionLevel == 2)
				return ARMAddressSpaces.EL2_64;
			if (mHasVirtual)
				return ARMAddressSpaces.VIRTUAL64;
			if (isNS)
				return ARMAddressSpaces.EL1_NORMAL64;
			return ARMAddressSpaces.EL1_SECURE64;
		}
		if (exceptionLevel == 2)
			return ARMAddressSpaces.HYPERVISOR;
		if (mHasVirtual)
			return ARMAddressSpaces.VIRTUAL;
		if (isNS)
			return ARMAddressSpaces.NORMAL;

		return ARMAddressSpaces.SECURE;
	}

	/**
	 * Return an instruction if available
	 * @param type
	 * @param address
	 * @return the cached instruction, or null
	 */
	public InstructionRecord getInstruction(InstructionSet type, IAddress address)
	{
		HashMap<IAddress, InstructionRecord> map = mInstructionCache.get(type);
		if (map != null)
			return map.get(address);
		return null;
	}

	private HashMap<InstructionSet, HashMap<IAddress, InstructionRecord>> mInstructionCache
				= new HashMap<InstructionSet, HashMap<IAddress, InstructionRecord>>();

	public void putInstruction(InstructionSet type, IAddress address, InstructionRecord instruction)
	{
		HashMap<IAddress, InstructionRecord> map = mInstructionCache.get(type);
		if (map == null)
		{
			map = new HashMap<IAddress, InstructionRecord>();
			mInstructionCache.put(type, map);
		}
		map.put(address, instruction);
	}

	HashMap<InstructionSet, HashMap<IAddress, InstructionRecord>> getInstructionCache()
	{
		return mInstructionCache;
	}

	void setInstructionCache(HashMap<InstructionSet, HashMap<IAddress, InstructionRecord>> cache)
	{
		mInstructionCache = cache;
	}
	
	private TreeMap<Integer, TraceRecordTimestamp> mTimestampMap = new TreeMap<Integer, TraceRecordTimestamp>();
	
	// Estimates from the nearest timestamp record and the cycles run since (or until) it

	public long getEstimatedTimestamp(TraceRecord rec)
	{
		// Returns 0 when there are no timestamps or the record has no index, which looks the same
		// as a real timestamp of 0.
		if (mTimestampMap == null || mTimestampMap.isEmpty())
			return 0;
		
		if (!rec.hasIndex())
			return 0;

        int index = rec.getIndex();
		
		TraceRecordTimestamp exact = mTimestampMap.get(index);
		if (exact != null)
			return exact.getTimestamp();

		long timestamp = 0;
		
		Integer i = (Integer) index;
		Map.Entry<Integer, TraceRecordTimestamp> floor = mTimestampMap.floorEntry(i);
		
		if (floor != null)
		{
			TraceRecordTimestamp floorrec = floor.getValue();
			long diff = rec.getRunningCycleCount() - floorrec.getRunningCycleCount();
			// Rounds to the nearest tick, e.g. floor timestamp 1000, 10 cycles later at 2.5 ticks
			// per cycle gives 1000 + 25 = 1025.
			timestamp = floorrec.getTimestamp() + (long) ((diff * floorrec.getTicksPerCycle()) + 0.5);
		}
		else
		{
			// Records before the first timestamp are extrapolated backwards from the earliest one.
			Map.Entry<Integer, TraceRecordTimestamp> ceiling = mTimestampMap.ceilingEntry(i);
			if (ceiling != null)
			{
				TraceRecordTimestamp ceilingrec = ceiling.getValue();
				
				long diff = ceilingrec.getRunningCycleCount() - rec.getRunningCycleCount();
				timestamp = ceilingrec.getTimestamp() - (long) ((diff * ceilingrec.getTicksPerCycle()) + 0.5);
			}
		}
		
		return timestamp;
	}
	
	
	// Returns the timestamp of the nearest timestamp record at or before the record
	public long getLastTimestamp(TraceRecord rec)
	{
		if (mTimestampMap == null || mTimestampMap.isEmpty())
			return 0;

		if (!rec.hasIndex())
			return 0;

		int index = rec.getIndex();

		TraceRecordTimestamp exact = mTimestampMap.get(index);

		if (exact != null)
			return exact.getTimestamp();

		long timestamp = 0;

		Map.Entry<Integer, TraceRecordTimestamp> floor = mTimestampMap.floorEntry((Integer) index);

		if (floor != null)
		{
			TraceRecordTimestamp floorrec = floor.getValue();
			timestamp = floorrec.getTimestamp();
		}

		return timestamp;
	}

	public boolean hasTimestamps()
	{
		if (mTimestampMap == null || mTimestampMap.isEmpty())
			return false;
		else
			return true;
	}

	public TraceRecordTimestamp getFirstTimestampRecord()
	{
		if (mTimestampMap == null)
			return null;

		Collection<TraceRecordTimestamp> values = mTimestampMap.values();
		Iterator<TraceRecordTimestamp> iter = values.iterator();

		if (iter.hasNext())
			return iter.next();
		else
			return null;
	}

	public TraceRecordTimestamp findFloorTimestampRecord(long timestamp)
	{
		TraceRecordTimestamp previous = null;
		for(TraceRecordTimestamp rec : mTimestampMap.values())
		{
			// Walks timestamps in index order and stops at the first one later than the target.
			// This assumes timestamps rise with index; null means even the first one is later.
			if (TraceDecoderAbstract.compareTimestamps(rec.getTimestamp(), timestamp) > 0)
				break;
			
			previous = rec;
		}

		return previous;
	}

	public TraceRecordTimestamp findNearestTimestampRecord(long timestamp)
	{
		TraceRecordTimestamp preferred = null;
		
		for(TraceRecordTimestamp rec : mTimestampMap.values())
		{
			if (preferred == null)
				preferred = rec;
			else
			{
				long pdiff = Math.abs(preferred.getTimestamp() - timestamp);
				long rdiff = Math.abs(rec.getTimestamp() - timestamp);
				
				// On a tie the earlier timestamp in index order is kept.
				if (rdiff < pdiff)
					preferred = rec;
			}
		}

		return preferred;
	}

	/**
	 * Return true if the specified timestamp falls within the decoded time range
	 * @param norm
	 * @return whether the timestamp is in range
	 */
	public boolean hasTimestamp(long norm)
	{
		// A range needs at least two timestamps. It includes the first timestamp but excludes the
		// last.
		if (mTimestampMap.isEmpty() || mTimestampMap.size() == 1)
			return false;
		
		if (TraceDecoderAbstract.compareTimestamps(mTimestampMap.firstEntry().getValue().getTimestamp(), norm) > 0)
			return false;
		if (TraceDecoderAbstract.compareTimestamps(mTimestampMap.lastEntry().getValue().getTimestamp(), norm) > 0)
			return true;
		else
			return false;
	}

	public long getLargestAbsoluteTimestamp()
	{
		long largest = 0;
		Collection<TraceRecordTimestamp> values = mTimestampMap.values();
		
		for(TraceRecordTimestamp rec : values)
		{
			long timestamp = rec.getTimestamp();
			// Compares by magnitude but returns the signed value; 0 when there are no timestamps.
			if (Math.abs(timestamp) > Math.abs(largest))
				largest = timestamp;
		}
		
		return largest;
	}

	/**
	 * Trim the internal so that only desiredCount instructions
	 * exist.  This changes mUnfilteredRecords only, so function records
	 * from older functions may still exist.  Therefore the instruction
	 * count should be considered approximate.
	 * 
	 * This method is intended to be used to collapse multiple continuous
	 * decode sessions.
	 * @param desiredCount
	 */
	public void trimRecords(int desiredCount)
	{
		ArrayList<TraceRecord> in = mUnfilteredRecords;
		int inSize = in.size();
		if (desiredCount >= inSize)
			return;
		
		int count = 0;
		// Counts indexed instructions from the youngest backwards. Reaching the (desiredCount+1)th
		// cuts it and everything older, so non-instruction records between the kept instructions
		// survive. With fewer indexed instructions than desiredCount nothing is trimmed.
		for(int i = inSize - 1; i >= 0; i--)
		{
			TraceRecord r = in.get(i);
			if (!r.isInstruction() || !r.hasIndex())
				continue;
			if (count >= desiredCount)
			{
				mUnfilteredRecords = new ArrayList<TraceRecord>(in.subList(i + 1, inSize));
				return;
			}
			count++;
		}
	}

}
