package com.belbelio.debugger.trace;

/**
 * A simple structure holding a chunk index, an instruction number and an extra byte count.
 */
class TraceChunkRecord
{
	/**
	 * Fields are final and set only by the constructor, so instances never change.
	 */
	final int    mChunkIndex;
	final long   mInstructionNumber;
	final int    mExtraBytes;

	public TraceChunkRecord(int newChunkIndex, long instructionCounter, int extraByteLength)
	{
		mChunkIndex 		 = newChunkIndex;
		mInstructionNumber   = instructionCounter;
		mExtraBytes          = extraByteLength;
	}
}
