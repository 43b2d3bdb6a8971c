package com.belbelio.debugger.trace.decode;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Stack;

public class DataTraceMerger
{
	/**
	 * Instruction records; besides holding the I-stream sync markers, its P0 key records receive
	 * the attached data records during scanDataTrace.
	 */
	private final ArrayList<TraceRecord> mITrace;
	/**
	 * Replaced by the sorted copy at the start of mergeTrace, so all D-side merge indexes refer to
	 * positions in that copy.
	 */
	private ArrayList<TraceRecord> mDTrace;
	/**
	 * Size of the P0 key space; scanForwardFromLME uses it to bound a forward search with
	 * wraparound.
	 */
	private final int mNumP0Keys;

	/**
	 * Classification of one record by processTraceRecord: FOUND_NDSM for a NumberedSyncMarker,
	 * FOUND_UDSM for an UnNumberedSyncMarker, and END_OF_RECORDS when the cursor returned null.
	 */
	enum Result
	{
		FOUND_NDSM,
		FOUND_UDSM,
		FOUND_OVERFLOW,
		FOUND_TIMESTAMP,
		FOUND_OTHER,
		END_OF_RECORDS
	}

	public DataTraceMerger(ArrayList<TraceRecord> iTrace, ArrayList<TraceRecord> dTrace, int numP0Keys)
	{
		mITrace = iTrace;
		mDTrace = dTrace;
		mNumP0Keys = numP0Keys;
	}

	public ArrayList<TraceRecord> mergeTrace(boolean atStartOfBuffer)
	{
		// First sort the D records using P1 keys.
		mDTrace = sortDataRecords(mDTrace);

		// Align the Sync Markers...
		alignSyncMarkers(atStartOfBuffer);

		// Scan the D-Trace looking for data to merge into the I-Trace
		scanDataTrace();

		// Build a list of records based on the mITrace - mixed with the data records...
		ArrayList<TraceRecord> out = new ArrayList<>();
		for (TraceRecord instructionTraceRecord : mITrace)
		{
			// A P0 key record is itself left out; only the data records attached to it by
			// scanDataTrace take its place.
			if (instructionTraceRecord instanceof TraceRecordP0Key)
			{
				TraceRecordP0Key p0Record = (TraceRecordP0Key) instructionTraceRecord;
				ArrayList<TraceRecord> dataRecords = p0Record.getDataRecords();
				if (dataRecords != null)
				{
					out.addAll(dataRecords);
				}
				continue;
			}
			if (instructionTraceRecord instanceof TraceRecordTimestamp)
			{
				// Timestamps flagged as discard are dropped from the output; all others pass
				// through.
				if (((TraceRecordTimestamp) instructionTraceRecord).isDiscard()) continue;

				out.add(instructionTraceRecord);
				continue;
			}
			if ((instructionTraceRecord instanceof TraceRecordDataTrace.DataSyncMarker) || (instructionTraceRecord instanceof TraceRecordCancel))
			{
				// Sync markers and cancels are not passed on.
				continue;
			}
			out.add(instructionTraceRecord);
		}

		return out;
	}

	@SuppressWarnings("unused")
	private void testSyncMarkers()
	{
		try
		{
			testSyncMarkers2(mITrace, mDTrace);
			testSyncMarkers2(mDTrace, mITrace);
		}
		catch (AssertionError e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * phase is 0 before the first linked marker, 1 while linked markers follow, and 2 once an
	 * unlinked marker follows them. In phase 1 each linked index must strictly exceed the previous
	 * one, and the marker at that index in list2 must link back to this index.
	 */
	private void testSyncMarkers2(ArrayList<TraceRecord> list1, ArrayList<TraceRecord> list2)
	{
		int phase = 0;
		int index = -1;
		int lastMergeIndex = -1;
		for (TraceRecord record1 : list1)
		{
			index++;
			if (record1 instanceof TraceRecordDataTrace.DataSyncMarker)
			{
				TraceRecordDataTrace.DataSyncMarker dsm = (TraceRecordDataTrace.DataSyncMarker) record1;
				int mergeIndex1 = dsm.getMergeIndex();
				if (mergeIndex1 == -1)
				{
					if (phase == 1)
					{
						phase = 2;
						continue;
					}
					continue;
				}
				if (phase == 0)
				{
					phase = 1;
				}
				else if (phase == 2)
				{
					System.out.println("error");
				}

				if (phase == 1)
				{
					if (mergeIndex1 <= lastMergeIndex)
					{
						System.out.printf("error index = %d, mergeIndex = %d\n", index, mergeIndex1);
					}
					// Check we have identified a valid merge index
					assert(mergeIndex1 > lastMergeIndex);
					lastMergeIndex = mergeIndex1;
					TraceRecord record2 = list2.get(mergeIndex1);
					if (record2 instanceof TraceRecordDataTrace.DataSyncMarker)
					{
						TraceRecordDataTrace.DataSyncMarker dsm2 = (TraceRecordDataTrace.DataSyncMarker) record2;
						int mergeIndex2 = dsm2.getMergeIndex();
						// Check 2 way link
						assert(mergeIndex2 == index);
						continue;
					}
					System.out.printf("error index = %d, mergeIndex = %d\n", index, mergeIndex1);
					continue;
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private static void DumpTraceToFile(ArrayList<TraceRecord> records, String fileName)
	{
		int index;
		try
		{
			PrintStream printStream = new PrintStream(fileName);
			index = -1;
			for (TraceRecord traceRecord : records)
			{
				index++;
				if (traceRecord instanceof TraceRecordDataTrace.DataSyncMarker)
				{
					printStream.printf("%6d, %s\n", index, traceRecord.toString());
				}
				if (traceRecord instanceof TraceRecordP0Key)
				{
					printStream.printf("%6d, %s\n", index, traceRecord.toString());
				}
				if (traceRecord instanceof TraceRecordDataTrace.DataAddress)
				{
					printStream.printf("%6d, %s\n", index, traceRecord.toString());
				}
			}
			printStream.close();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	static abstract class MergeState
	{
		private ArrayList<TraceRecord> mRecords;
		/**
		 * Index of the next record to read; it only moves forward and is never rewound, even by
		 * clearState.
		 */
		int mIndex = 0;
		/**
		 * Snapshot of mLastTimeStamp taken when the most recent sync marker was read, i.e. the
		 * timestamp before that marker.
		 */
		TraceRecordTimestamp mPreviousTimeStamp = null;
		TraceRecordTimestamp mLastTimeStamp = null;
		/**
		 * Number of the latest numbered marker, or -1 when none has been seen since the last
		 * clear, which blocks any sync point.
		 */
		int mSyncNumber = -1;
		/**
		 * Unnumbered markers seen since the latest numbered one.
		 */
		int mSyncCount = 0;
		/**
		 * Timestamps seen since the latest marker.
		 */
		int mTimestampCounter = 0;
		/**
		 * Markers read but not yet linked; each holds its own list index in mergeIndex until
		 * syncSyncMarkers swaps it.
		 */
		Stack<TraceRecordDataTrace.DataSyncMarker> mStack = new Stack<>();
		private final boolean mAtStartOfBuffer;

		MergeState(ArrayList<TraceRecord> records, boolean atStartOfBuffer)
		{
			mRecords = records;
			mAtStartOfBuffer = atStartOfBuffer;
		}

		/**
		 * Used after an overflow so that no sync point is reported until a new numbered marker
		 * appears; any markers still stacked are reset to -1 and stay unlinked.
		 */
		void clearState()
		{
			mPreviousTimeStamp = null;
			mLastTimeStamp = null;
			mSyncNumber = -1;
			mSyncCount = 0;
			mTimestampCounter = 0;
			emptyTheStack();
		}

		// ---------------------------------------------------------------------------
		TraceRecord getNextRecord()
		{
			if (hasMoreRecords())
			{
				return mRecords.get(mIndex++);
			}
			return null;
		}

		// ---------------------------------------------------------------------------
		boolean hasMoreRecords()
		{
			if (mIndex < mRecords.size())
			{
				return true;
			}
			return false;
		}

		// ---------------------------------------------------------------------------
		Result processTraceRecord(TraceRecord traceRecord)
		{
			if (traceRecord == null) return Result.END_OF_RECORDS;

			// --- Common processing
			if (traceRecord instanceof TraceRecordDataTrace.NumberedSyncMarker)
			{
				TraceRecordDataTrace.NumberedSyncMarker numberedDataSyncMarker = (TraceRecordDataTrace.NumberedSyncMarker) traceRecord;
				// getNextRecord has already advanced mIndex, so mIndex - 1 is this marker's own
				// position; it is kept until a partner is found.
				numberedDataSyncMarker.setMergeIndex(mIndex - 1);
				mSyncNumber = numberedDataSyncMarker.getSyncNumber();
				mSyncCount = 0;
				mStack.push(numberedDataSyncMarker);
				// Keeps the timestamp from before this marker so afterOther can compare time
				// windows; the counter restarts so the next timestamp is the first after the
				// marker.
				mPreviousTimeStamp = mLastTimeStamp;
				mTimestampCounter = 0;

				return Result.FOUND_NDSM;
			}
			if (traceRecord instanceof TraceRecordDataTrace.UnNumberedSyncMarker)
			{
				TraceRecordDataTrace.UnNumberedSyncMarker unNumberedSyncMarker = (TraceRecordDataTrace.UnNumberedSyncMarker) traceRecord;
				unNumberedSyncMarker.setMergeIndex(mIndex - 1);
				mSyncCount++;
				mStack.push(unNumberedSyncMarker);
				mPreviousTimeStamp = mLastTimeStamp;
				mTimestampCounter = 0;

				return Result.FOUND_UDSM;
			}
			if (traceRecord instanceof TraceRecordTimestamp)
			{
				mLastTimeStamp = (TraceRecordTimestamp) traceRecord;
				mTimestampCounter++;

				return Result.FOUND_TIMESTAMP;

			}
			if (traceRecord instanceof TraceRecordOverflow)
			{
				return Result.FOUND_OVERFLOW;
			}
			return Result.FOUND_OTHER;
		}

		// ---------------------------------------------------------------------------
		protected TraceRecordDataTrace.DataSyncMarker pop()
		{
			if (mStack.isEmpty())
			{
				return null;
			}

			return mStack.pop();
		}

		// ---------------------------------------------------------------------------
		protected boolean lookForNextTimestamp()
		{
			// Consumes records until a timestamp and returns true there; markers on the way update
			// the state, and an overflow clears it and the search goes on. Returns false when the
			// list runs out.
			do
			{
				Result result = processTraceRecord(getNextRecord());

				switch (result)
				{
					case FOUND_OVERFLOW:
						clearState();
						break;
					case END_OF_RECORDS:
						return false;

					case FOUND_TIMESTAMP:
						return true;
				}
			}
			while (hasMoreRecords());
			return false;
		}

		// ---------------------------------------------------------------------------
		protected boolean lookForNextPotentialSyncPoint()
		{
			// Skips timestamps until atPotentialSyncPoint holds, or returns false at the end of
			// the list.
			do
			{
				if (!lookForNextTimestamp()) return false;
			}
			while (!atPotentialSyncPoint());

			return true;
		}

		// ---------------------------------------------------------------------------
		@SuppressWarnings("BooleanMethodIsAlwaysInverted")
		public boolean lookForNextPotentialSyncPoint(TraceRecordTimestamp limit)
		{
			do
			{
				if (!lookForNextTimestamp()) return false;
				if (atPotentialSyncPoint()) return true;
			}
			while (mLastTimeStamp.compareTo(limit) <= 0);

			return false;
		}

		// ---------------------------------------------------------------------------
		protected boolean atPotentialSyncPoint()
		{
			// A potential sync point needs a numbered sync marker, a preceding timestamp
			// (not required at the start of the buffer) and exactly one timestamp since
			// the last sync marker.
			if (mSyncNumber == -1)
			{
				return false;
			}
			if ((mPreviousTimeStamp == null) && !mAtStartOfBuffer)
			{
				return false;
			}
			if (mTimestampCounter != 1)
			{
				return false;
			}
			return true;
		}

		// ---------------------------------------------------------------------------
		protected boolean atMatchingSyncPoint(MergeState other)
		{
			if (!atPotentialSyncPoint())
			{
				return false;
			}
			if (!other.atPotentialSyncPoint())
			{
				return false;
			}

			if (mSyncNumber != other.mSyncNumber)
			{
				return false;
			}

			if (mSyncCount != other.mSyncCount)
			{
				return false;
			}

			// Now we need to check if in respect of the other, we are
			// Before, After or Contemporaneous
			// C case is when time stamps match.
			if (afterOther(other) && other.afterOther(this))
			{
				return true;
			}
			return false;
		}

		// ---------------------------------------------------------------------------
		/**
		 * @param other The other trace to compare to this trace.
		 * @return true - if this trace is after the other trace and false otherwise.
		 */
		private boolean afterOther(MergeState other)
		{
			// If the other trace is at the start of the buffer, then by definition, this trace is after the other trace.
			if (other.mAtStartOfBuffer)
			{
				// Returning here also avoids comparing against the other's previous timestamp,
				// which may be null at the start of the buffer.
				return true;
			}

			// If the previous time stamp in the other trace is <= this trace's last time stamp.
			// Then this trace is after the other trace.
			if (mLastTimeStamp.compareTo(other.mPreviousTimeStamp) >= 0)
			{
				return true;
			}
			return false;
		}

		// -----------------------------------------------------------------------------------------------
		void emptyTheStack()
		{
			TraceRecordDataTrace.DataSyncMarker dsm = pop();
			while(dsm != null)
			{
				dsm.setMergeIndex(-1);
				dsm = pop();
			}
		}
	}

	// =======================================================================================================
	static class IMergeState extends MergeState
	{
		private final DMergeState mDMergeState;

		// ---------------------------------------------------------------------------
		IMergeState(ArrayList<TraceRecord> records, DMergeState dMergeState, boolean atStartOfBuffer)
		{
			super(records, atStartOfBuffer);
			mDMergeState = dMergeState;
		}

			// ---------------------------------------------------------------------------
			// Walks both streams to matching sync points, links their sync markers and
			// then continues in step until the streams diverge.
			// ---------------------------------------------------------------------------
			public void start()
			{
				while (lookForNextPotentialSyncPoint())
				{
					while ((mLastTimeStamp != null) && mDMergeState.lookForNextPotentialSyncPoint(mLastTimeStamp))
					{
						if (atMatchingSyncPoint(mDMergeState))
						{
							drainStacks();
							proceedInSync();
						}
					}
				}
				emptyTheStack();
				mDMergeState.emptyTheStack();
			}

			// ---------------------------------------------------------------------------
			private void proceedInSync()
			{
				do
				{
					Result result = processTraceRecord(getNextRecord());

					switch (result)
					{
						case FOUND_NDSM:
						case FOUND_UDSM:

							boolean keepGoing = mDMergeState.lookForDSMWhileInSync(this);
							if (!keepGoing)
							{
								return;
							}
							break;

						case FOUND_OVERFLOW:
							clearState();
							return;

						case END_OF_RECORDS:
							return;
					}
				}
				while (hasMoreRecords());
			}

			// ---------------------------------------------------------------------------
			protected void drainStacks()
			{
				boolean good;
				do
				{
					good = syncStack();
				} while (good && !mStack.isEmpty());

				// Clean up
				emptyTheStack();
				mDMergeState.emptyTheStack();
			}

			// ---------------------------------------------------------------------------
			boolean syncStack()
			{
				// pop the last item off the stacks - and synchronise them
				TraceRecordDataTrace.DataSyncMarker iMarker = pop();

				TraceRecordDataTrace.DataSyncMarker dMarker = mDMergeState.pop();

				boolean good = syncSyncMarkers(iMarker, dMarker);
				return good;
			}

			// ---------------------------------------------------------------------------
			private boolean syncSyncMarkers(TraceRecordDataTrace.DataSyncMarker iMarker, TraceRecordDataTrace.DataSyncMarker dMarker)
			{
				// Markers are compatible when both are numbered with equal numbers or both are
				// unnumbered; a null iMarker yields true with nothing changed.
				boolean result = true;

				if (iMarker != null)
				{
					if (dMarker != null)
					{
						if(iMarker instanceof TraceRecordDataTrace.NumberedSyncMarker)
						{
							if(dMarker instanceof TraceRecordDataTrace.NumberedSyncMarker)
							{
								if (((TraceRecordDataTrace.NumberedSyncMarker) iMarker).getSyncNumber() != ((TraceRecordDataTrace.NumberedSyncMarker) dMarker).getSyncNumber())
								{
									result = false;
								}
							}
							else
							{
								result = false;
							}
						}
						else
						{
							if(dMarker instanceof TraceRecordDataTrace.NumberedSyncMarker)
							{
								result = false;
							}
						}

						if (result)
						{
							// make the marker records point to each other
							int mergeIndex = iMarker.getMergeIndex();
							iMarker.setMergeIndex(dMarker.getMergeIndex());
							dMarker.setMergeIndex(mergeIndex);
						}
						else
						{
							// Remove the link
							iMarker.setMergeIndex(-1);
							dMarker.setMergeIndex(-1);
						}
					}
					else
					{
						// No matching D stream sync marker - the D stream is broken.
						result = false;
						iMarker.setMergeIndex(-1);
					}
				}
				return result;
			}
	}

	// =======================================================================================================
	static class DMergeState extends MergeState
	{
		// ---------------------------------------------------------------------------
		DMergeState(ArrayList<TraceRecord> records, boolean atStartOfBuffer)
		{
			super(records, atStartOfBuffer);
		}

		// ---------------------------------------------------------------------------
		// If true keep going else stop [the trace is broken].
		// ---------------------------------------------------------------------------
		boolean lookForDSMWhileInSync(IMergeState iMergeState)
		{
			while(true)
			{
				Result result = processTraceRecord(getNextRecord());

				switch (result)
				{
					case FOUND_NDSM:
					case FOUND_UDSM:
						return iMergeState.syncStack();

					case FOUND_OVERFLOW:
						clearState();
						return false;

					case END_OF_RECORDS:
						return false;

					default:
						if (!hasMoreRecords()) return false;
						break;
				}
			}
		}
	}

	// -------------------------------------------------------------------------------------------------------------
	private void alignSyncMarkers(boolean atStartOfBuffer)
	{
		// Both cursors share the same atStartOfBuffer flag.
		DMergeState dMergeState = new DMergeState(mDTrace, atStartOfBuffer);
		IMergeState iMergeState = new IMergeState(mITrace, dMergeState, atStartOfBuffer);
		iMergeState.start();
	}

	// =======================================================================================================
	public static ArrayList<TraceRecord> sortDataRecords(ArrayList<TraceRecord> recordList)
	{
		ArrayList<TraceRecord> out = new ArrayList<>();
		int index = -1;
		for (TraceRecord traceRecord : recordList)
		{
			index++;
			if (traceRecord instanceof TraceRecordDataTrace.DataAddress)
			{
				TraceRecordDataTrace.DataAddress dataAddress = (TraceRecordDataTrace.DataAddress) traceRecord;
				if (dataAddress.hasDataAddress())
				{
					// Add the data record...
					out.add(new TraceRecordDataTrace.DataAddress(dataAddress));
				}
				int p1Key = dataAddress.getP1Key();
				if (p1Key != -1)
				{
					// The search starts at this address and goes forward only.
					TraceRecordDataTrace.DataValue dataValue = lookForP2Packet(index, p1Key, recordList);
					int accessIndex = dataAddress.getAccessIndex();
					if (dataValue != null)
					{
						// Make synthetic record from both...
						dataValue = new TraceRecordDataTrace.DataValue(accessIndex, dataValue);
						out.add(dataValue);
						continue;
					}
					// Make DataValueSynthetic without a value...
					dataValue = new TraceRecordDataTrace.DataValue(accessIndex);
					out.add(dataValue);
					continue;
				}
				continue;
			}
			if (traceRecord instanceof TraceRecordDataTrace.DataValue)
			{
				TraceRecordDataTrace.DataValue dataValueRecord = (TraceRecordDataTrace.DataValue) traceRecord;
				if (dataValueRecord.getP1Key() == -1)
				{
					out.add(traceRecord);
				}
				continue;
			}
			out.add(traceRecord);
		}
		return out;
	}

	// ---------------------------------------------------------------------------
	private static TraceRecordDataTrace.DataValue lookForP2Packet(int start, int p1Key, ArrayList<TraceRecord> recordList)
	{
		// Returns the first value record with the same P1 key; a data discard ends the search, so
		// a match is never taken from beyond a discard.
		for (int index = start; index < recordList.size(); index++)
		{
			TraceRecord traceRecord = recordList.get(index);
			if (traceRecord instanceof TraceRecordDataTrace.DataValue)
			{
				TraceRecordDataTrace.DataValue p2 = (TraceRecordDataTrace.DataValue) traceRecord;
				if (p1Key == p2.getP1Key())
				{
					return p2;
				}
			}
			else
				if (traceRecord instanceof TraceRecordDataDiscard)
				{
					return null;
				}
		}
		return null;
	}

	// ---------------------------------------------------------------------------
	private void scanDataTrace()
	{
			int instructionDSMIndex = -1;
			int lmeIndex = -1;
			int lmeKey = -1;
			int p1Count;
			TraceRecordP0Key p0Record= null;
			p1Count = 0;
			for (TraceRecord traceRecord : mDTrace)
			{
				if (traceRecord instanceof TraceRecordDataTrace.DataSyncMarker)
				{
					TraceRecordDataTrace.DataSyncMarker dsm = (TraceRecordDataTrace.DataSyncMarker) traceRecord;
					instructionDSMIndex = dsm.getMergeIndex();
					// A new marker restarts the count, so the next address is located relative to
					// this marker's partner.
					p1Count = 0;
				}
				if (traceRecord instanceof TraceRecordDataTrace.DataAddress)
				{
					TraceRecordDataTrace.DataAddress r = (TraceRecordDataTrace.DataAddress) traceRecord;
					int instructionKey = r.getP0Key();
					p1Count++;
					if (instructionDSMIndex != -1)
					{
						if (p1Count == 1)
						{
							ScanResults scanResults = scanInstructionTraceBackwards(instructionDSMIndex - 1, instructionKey);

							if(scanResults != null)
							{
								lmeIndex = scanResults.mIndex;
								lmeKey = instructionKey;
								p0Record = scanResults.mTraceRecordP0Key;
							}
							else
							{
								lmeIndex = -1;
								lmeKey = -1;
								p0Record = null;
							}
						}
						else
						{
							if (lmeIndex != -1)
							{
								// Later addresses search forward from the previous match, which
								// keeps successive addresses in order.
								ScanResults scanResults = scanForwardFromLME(lmeIndex, lmeKey, instructionKey);

								if(scanResults != null)
								{
									// The anchor only moves forward; a match found by the backward
									// fallback updates p0Record but not lmeIndex.
									if(scanResults.mIndex > lmeIndex)
									{
										lmeIndex = scanResults.mIndex;
										lmeKey = instructionKey;
									}
									p0Record = scanResults.mTraceRecordP0Key;
								}
								else
								{
									lmeIndex = -1;
									lmeKey = -1;
									p0Record = null;
								}
							}
						}
				}
				else
				{
					// With no linked marker, data cannot be placed, so records are not attached
					// until a later address finds a match.
					p0Record = null;
				}
				}

				// Attaches records until the next address changes p0Record, so value records
				// following an address go with it.
				if ((p0Record != null) && !p0Record.isDiscard() && isAKeeper(traceRecord))
				{
					p0Record.addDataRecord(traceRecord);
				}
			}
	}

	// ---------------------------------------------------------------------------
	private boolean isAKeeper(TraceRecord traceRecord)
	{
		// Timestamps and sync markers are never attached as data.
		if(traceRecord instanceof TraceRecordTimestamp) return false;
		if(traceRecord instanceof TraceRecordDataTrace.DataSyncMarker) return false;
		return true;
	}

	// =======================================================================================================
	private static class ScanResults
	{
		final int mIndex;
		final TraceRecordP0Key mTraceRecordP0Key;

		// ---------------------------------------------------------------------------
		public ScanResults(int index, TraceRecordP0Key traceRecordP0Key)
		{
			mIndex = index;
			mTraceRecordP0Key = traceRecordP0Key;
		}
	}

	// ---------------------------------------------------------------------------
	private ScanResults scanForwardFromLME(int lmeIndex, int lmeKey, int instructionKey)
	{
		// mNumP0Keys is the size of the P0 key space; search at most half of it ahead.
		int endOfSearchSpace = (lmeKey + (mNumP0Keys / 2)) % mNumP0Keys;
		// The search includes lmeIndex itself, so an address reusing the previous key matches the
		// same record.
		for (int index = lmeIndex; index < mITrace.size(); index++)
		{
			TraceRecord traceRecord = mITrace.get(index);

			if (traceRecord instanceof TraceRecordP0Key)
			{
				TraceRecordP0Key p0 = (TraceRecordP0Key) traceRecord;
				int p0Key = p0.getP0Key();

				if (p0Key == instructionKey)
				{
					return new ScanResults(index,p0);
				}
				// The key test comes first, so a key equal to the bound is still found. Reaching
				// the bound or a cancel ends the forward scan and falls back to the backward
				// search; an overflow or discard returns null.
				if (p0Key == endOfSearchSpace) break;
			}
			else if (traceRecord instanceof TraceRecordCancel) break;

				else if ((traceRecord instanceof TraceRecordOverflow) || (traceRecord instanceof TraceRecordDiscard)) return null;
		}

		return scanInstructionTraceBackwards(lmeIndex - 1, instructionKey);
	}

	// ---------------------------------------------------------------------------
	private ScanResults scanInstructionTraceBackwards(int startIndex, int p0Key)
	{
		if(startIndex < 0) return null;

		if(startIndex >= mITrace.size()) return null;

		for (int index = startIndex; index >= 0; index--)
		{
			TraceRecord traceRecord = mITrace.get(index);

			if (traceRecord instanceof TraceRecordP0Key)
			{
				TraceRecordP0Key p0 = (TraceRecordP0Key) traceRecord;

				if (p0.getP0Key() == p0Key)
				{
					return new ScanResults(index, p0);
				}
				continue;
			}
			if ((traceRecord instanceof TraceRecordOverflow) || (traceRecord instanceof TraceRecordDiscard)) return null;
		}
		return null;
	}
}
