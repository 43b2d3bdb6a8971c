package com.belbelio.debugger.trace;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.trace.decode.TraceReaderDTSLSource;
import com.belbelio.debugger.trace.decode.TraceRecord;
import com.belbelio.debugger.trace.decode.TraceRecordCancel;
import com.belbelio.debugger.trace.decode.TraceRecordDataTrace;
import com.belbelio.debugger.trace.decode.TraceRecordP0Key;
import com.belbelio.debugger.trace.decode.TraceRecordTimestamp;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeCanceledByUserException;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeNoMoreNeededException;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeStopException;

import java.util.ArrayList;

/**
 * The data trace version of the ETMv4 record gatherer, which keeps the
 * requested number of trace instructions together with the sync markers,
 * P0 keys and timestamps needed to decode the data trace.
 */

class RecordGathererETMv4DataTrace extends RecordGatherer
{
	/**
	 * The first instructionsToSkip indexed instructions are a prologue, and only the sync state
	 * from it is kept; the next instructionsToKeep indexed instructions are kept.
	 */
	RecordGathererETMv4DataTrace(long instructionsToSkip, long instructionsToKeep,
			ConnectionController controller, TraceReaderDTSLSource reader)
	{
		super(instructionsToSkip, instructionsToKeep, controller, reader);
	}

	private TraceRecordTimestamp mLastGoodTimestamp = null;

	private TraceRecordDataTrace.NumberedSyncMarker mNDSM1 = null;
	private TraceRecordTimestamp mPreNDSMTimestamp1 = null;
	private TraceRecordDataTrace.DataSyncMarker mDSM1 = null;
	private ArrayList<TraceRecordP0Key> mP0Keys1 = new ArrayList<>();
	private ArrayList<TraceRecordP0Key> mP0Keys2 = new ArrayList<>();
	private ArrayList<TraceRecordDataTrace.UnNumberedSyncMarker> mUDSMs = new ArrayList<>();
	private boolean mFoundFinalNDSM = false;
	private boolean mP0Found = false;

	@Override
	public void addTraceRecord(TraceRecord record) throws TraceDecodeStopException
	{
		// A lost connection stops the decode in the same way as a user cancel.
		if (!mController.isConnected()) {
			throw new TraceDecodeCanceledByUserException();
		}

		// Is this record an instruction?  If so, does it have an index?
		boolean hasIndex = (record.isInstruction() && record.hasIndex());

		if (mInstructionsToSkip > 0) { // Still processing the prologue?
			if (record instanceof TraceRecordTimestamp) {
				mLastGoodTimestamp = (TraceRecordTimestamp)record;
			} else if (record instanceof TraceRecordDataTrace.NumberedSyncMarker) {
				// Keeps the last timestamp seen before this numbered marker, so it can be replayed
				// ahead of the marker.
				mPreNDSMTimestamp1 = mLastGoodTimestamp;
				mNDSM1 = (TraceRecordDataTrace.NumberedSyncMarker)record;
				// A numbered marker starts a new sync point, so unnumbered markers seen before it
				// no longer apply.
				mUDSMs.clear();
				rememberDSM((TraceRecordDataTrace.DataSyncMarker)record);
			} else if (record instanceof TraceRecordDataTrace.UnNumberedSyncMarker) {
				mUDSMs.add((TraceRecordDataTrace.UnNumberedSyncMarker)record);
				rememberDSM((TraceRecordDataTrace.DataSyncMarker)record);
			} else if (record instanceof TraceRecordP0Key) {
				// Prologue P0 key records need to be marked with 'DISCARD'
				//	because we don't know if we are suppressing
				//	this instruction or not.
				TraceRecordP0Key p0key = (TraceRecordP0Key)record;
				p0key.setDiscard(true);
				mP0Keys1.add(p0key);
			}
			if (hasIndex) {
				mInstructionsToSkip--;
			}
		} else {
			// Runs on the first record after the prologue, before that record is handled. It
			// replays the saved timestamp, markers and P0 keys ahead of the kept instructions.
			if (mInstructionsToSkip == 0) {
				mBufferStart = mReader.getApproximateBufferPosition();
				addRecord(mPreNDSMTimestamp1);
				addDSM(mNDSM1);
				for (TraceRecordDataTrace.UnNumberedSyncMarker unNumberedSyncMarker : mUDSMs) {
					addDSM(unNumberedSyncMarker);
				}
				// Moves the count to -1, so the prologue state is replayed only once.
				mInstructionsToSkip--; // ensure we only enter this 'if' once
			}

			// Past the keep limit, only P0 keys, cancels, sync markers and the closing timestamp
			// are kept. Other records are dropped.
			if (mInstructionCount >= mInstructionsToKeep) {
				// Keep the P0 key, cancel and sync marker records, we do need
				//	to send them back to the client eventually.
				if (record instanceof TraceRecordP0Key) {
					// Mark this P0 key to ignore after the first one.
					if (mP0Found) {
						((TraceRecordP0Key)record).setDiscard(true);
					}
					mRecords.add(record);
					mP0Found = true;
				} else if (record instanceof TraceRecordCancel) {
					mRecords.add(record);
				} else if (record instanceof TraceRecordDataTrace.UnNumberedSyncMarker) {
					// Sync markers after the last instruction are kept
					//	so that we don't trash the data-trace.
					mRecords.add(record);
				} else if (record instanceof TraceRecordDataTrace.NumberedSyncMarker) {
					mRecords.add(record);
					// The next timestamp after this marker ends the section.
					mFoundFinalNDSM = true;
				} else if (record instanceof TraceRecordTimestamp && mFoundFinalNDSM) {
					// Throw out any trace records after the DSM+timestamp
					//	that marks the end of our section
					((TraceRecordTimestamp)record).setDiscard(true);
					mRecords.add(record);
					// Stops the decode once the closing timestamp is recorded.
					throw new TraceDecodeNoMoreNeededException();
				}
			} else {
				// Only indexed instructions count towards the keep limit.
				if (hasIndex) {
					mInstructionCount++;
				}
				mRecords.add(record);
			}
		}
	}

	/**
	 * For the latest marker, the keys seen before it go ahead of it and the keys seen after it
	 * follow it. Both lists are then released, which is safe because rememberDSM is only called
	 * during the prologue.
	 */
	private void addDSM(TraceRecordDataTrace.DataSyncMarker dsm)
	{
		if (dsm != null) {
			if (dsm == mDSM1) {
				mRecords.addAll(mP0Keys2);
				mP0Keys2.clear();
				mP0Keys2 = null;
			}
			mRecords.add(dsm);
			if (dsm == mDSM1) {
				mRecords.addAll(mP0Keys1);
				mDSM1 = null;
				mP0Keys1.clear();
				mP0Keys1 = null;
			}
		}
	}

	private void addRecord(TraceRecordTimestamp record)
	{
		if (record != null) {
			record.setDiscard(true);
			mRecords.add(record);
		}
	}

	// This method does the shuffle of state to remember the last two DSMs and
	//	the P0 keys that they contain.
	private void rememberDSM(TraceRecordDataTrace.DataSyncMarker dsm)
	{
		// Reuses the older list. Afterwards mP0Keys2 holds the keys that came before this marker,
		// and mP0Keys1 collects the keys that come after it.
		ArrayList<TraceRecordP0Key> t = mP0Keys2;
		t.clear();
		mP0Keys2 = mP0Keys1;
		mP0Keys1 = t;
		mDSM1 = dsm;
	}
}
