/*
 * Serves the bytes of one trace stream from a capture device by a linear position, loading the
 * stream in fixed-size chunks. Each Chunk maps a run of positions that starts at mStartingPosition
 * to device offsets that start at mCaptureBufferStart. Chunks are built in order, each placed
 * right after the previous one's length, and stay in mChunks. Only the CHUNKS_TO_REMEMBER chunks
 * that most recently loaded data keep their buffers, which the shared mRecentChunks queue tracks.
 * read, peek, advance and seek move or use mPosition, and get finds or builds the chunk holding a
 * position, reloading a dropped buffer when needed.
 */
package com.belbelio.debugger.trace.decode;

import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.ISourceReader;
import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debug.dtsl.ITraceSource;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeEndOfBufferException;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Reads trace data from a DTSL capture device.
 *
 * Data is read in chunks of at most MAX_BUFFER_CHUNK bytes, and only the most recently
 * used chunks keep their buffers in memory.
 */
public class TraceReaderDTSLSource extends TraceReader
{
	/**
	 * Also the capacity of mRecentChunks, so the oldest entry has to be evicted before each add,
	 * because ArrayBlockingQueue.add throws when the queue is full.
	 */
	private static final int CHUNKS_TO_REMEMBER = 4;
	private final long mCaptureBufferStartPosition;
	/**
	 * Positions count from 0 at mCaptureBufferStartPosition and follow the bytes actually read,
	 * not device offsets.
	 */
	long mPosition;
	private final ITraceSource mSource;
	private final ITraceCapture mCaptureDevice;
	/**
	 * 32768 bytes, and also the fixed step between the device offsets of consecutive chunks.
	 */
	public static final int MAX_BUFFER_CHUNK = 8192 * 4;
	/**
	 * Every chunk that has been built, in position order; entries are never removed, only their
	 * buffers are dropped.
	 */
	ArrayList<Chunk> mChunks;

	private class Chunk
	{
		long mCaptureBufferStart, mStartingPosition;
		int length;

		public Chunk(long captureBufferStartPosition, long startingPosition)
		{
			mCaptureBufferStart = captureBufferStartPosition;
			mStartingPosition = startingPosition;

			try
			{
				// Evicts the oldest remembered chunk and frees its buffer so that at most
				// CHUNKS_TO_REMEMBER buffers stay loaded.
				if (mRecentChunks.size() >= CHUNKS_TO_REMEMBER)
				{
					Chunk oldChunk = mRecentChunks.remove();
					oldChunk.buffer = null;
				}
				mRecentChunks.add(this);
				buffer = readChunk(mCaptureBufferStart);
				// A short read gives a length below MAX_BUFFER_CHUNK, and makeNextChunk uses this
				// length to place the next chunk's positions.
				length = buffer.length;
			} catch (DTSLException e) 
			{
				// A failed read leaves a zero-length chunk, for which contains() is always false.
				// The error is kept so that the chunk is not used to place later chunks.
				length = 0;
				mReadError = e;
			}
		}
		DTSLException mReadError = null;
		byte buffer[] = null;
		public boolean contains(long position) 
		{
			if (position < mStartingPosition) return false;
			// For a chunk starting at 32768 with length 32768, positions 32768 to 65535 match and
			// 65536 does not.
			if (position >= (mStartingPosition + length)) return false;
			return true;
		}
		public int getByte(long position) throws TraceDecodeEndOfBufferException 
		{
			// The buffer may have been dropped when this chunk fell out of the recent chunks
			if (buffer == null)
			{
				try {
					// Reloads a buffer dropped by eviction, with the same eviction step as the
					// constructor; a failed reload ends the stream for the caller.
					if (mRecentChunks.size() >= CHUNKS_TO_REMEMBER)
					{
						Chunk oldChunk = mRecentChunks.remove();
						oldChunk.buffer = null;
					}
					mRecentChunks.add(this);
					buffer = readChunk(mCaptureBufferStart);
				} catch (DTSLException e) 
				{
					throw new TraceDecodeEndOfBufferException();
				}
			}
			// The position is made relative to the chunk, so position 40000 in a chunk starting at
			// 32768 reads index 7232, and masking gives an unsigned value from 0 to 255.
			return buffer[(int) (position - mStartingPosition)] & 0xff;
		}
		public boolean isLastChunk()
		{
			// With a capture size of 70000, the chunk at device offset 65536 is the last one,
			// because 65536 + 32768 >= 70000.
			if ((mCaptureBufferStart + MAX_BUFFER_CHUNK) >= mCaptureSize) return true;
			return false;
		}
		public Chunk makeNextChunk() 
		{
			// The device offset always steps by a full MAX_BUFFER_CHUNK, while positions continue
			// from this chunk's actual length, so positions have no gaps even after a short read.
			Chunk nextChunk = new Chunk(mCaptureBufferStart + MAX_BUFFER_CHUNK, mStartingPosition + length);
			return nextChunk;
		}
	}

	Queue<Chunk> mRecentChunks = new ArrayBlockingQueue<Chunk>(CHUNKS_TO_REMEMBER, true);

	private Chunk mCurrentChunk;

	long mCaptureSize;

	public TraceReaderDTSLSource(long captureBufferStartPosition, ITraceSource source, ITraceCapture captureDevice) throws DTSLException 
	{
		this.mCaptureBufferStartPosition = captureBufferStartPosition;
		mSource = source;
		mCaptureDevice = captureDevice;

		// The capture size is read once here, and isLastChunk compares against this value from
		// then on.
		mCaptureSize = mCaptureDevice.getCaptureSize();

		mPosition = 0;

		mCurrentChunk = new Chunk(mCaptureBufferStartPosition,0);
		// A failure on the first chunk reaches the caller as DTSLException, while later read
		// failures become end-of-buffer exceptions in get.
		if (mCurrentChunk.mReadError != null) throw mCurrentChunk.mReadError;

		mChunks = new ArrayList<Chunk>();
		mChunks.add(mCurrentChunk);
	}


	@Override
	public int read() throws TraceDecodeEndOfBufferException 
	{
		// The post-increment happens before get runs, so mPosition moves on even when get throws.
		return get (mPosition++);
	}

	@Override
	public void advance(int amount)
	{
		// Only moves the position; no data is loaded or checked until the next read or peek.
		mPosition += amount;
	}

	@Override
	public void advance() 
	{
		mPosition++;
	}

	@Override
	public int peek(int amount) throws TraceDecodeEndOfBufferException  
	{
		return get(mPosition + amount);
	}

	@Override
	public int peek() throws TraceDecodeEndOfBufferException 
	{
		return get(mPosition);
	}

	public int get(long position) throws TraceDecodeEndOfBufferException {
		if (mCurrentChunk.contains(position)) return mCurrentChunk.getByte(position);

		// Maybe an earlier chunk?
		for (Chunk posibility : mChunks)
		{
			if (posibility.contains(position))
			{
				// Caching the found chunk makes repeated reads near this position hit the fast
				// path at the start of get.
				mCurrentChunk = posibility;
				return mCurrentChunk.getByte(position);
			}
		}

		// Didn't find a chunk so we need to build one or more.
		mCurrentChunk = mChunks.get(mChunks.size()-1);
		// Builds chunks forward from the last known one until one covers the position; a position
		// past the end of the capture throws instead.
		while (!mCurrentChunk.contains(position))
		{
			if (mCurrentChunk.isLastChunk()) throw new TraceDecodeEndOfBufferException();
			Chunk nextChunk = mCurrentChunk.makeNextChunk();
			// A chunk whose read failed is not added to mChunks, so it never becomes the base for
			// placing later chunks.
			if (nextChunk.mReadError != null) throw new TraceDecodeEndOfBufferException();
			mCurrentChunk = nextChunk;
			mChunks.add(mCurrentChunk);
		}
		return mCurrentChunk.getByte(position);
	}
	byte[] readChunk(long captureBufferStart) throws DTSLException
	{
		byte[] traceData = new byte[MAX_BUFFER_CHUNK];
		long[] actualPosition = new long[1];

		// Returns the number of bytes read from the position, which may be less than the requested size
		ISourceReader sourceReader = mCaptureDevice.borrowSourceReader("Trace Decoder", mSource.getStreamID());
		long amt =  sourceReader.read(captureBufferStart, MAX_BUFFER_CHUNK, traceData, actualPosition);
		mCaptureDevice.returnSourceReader(sourceReader);

		// Trims the buffer to the bytes actually returned, so that Chunk.length reflects the real
		// data.
		if (amt < traceData.length)
		{
			byte[] smallBuffer = new byte[(int) amt];
			System.arraycopy(traceData, 0, smallBuffer, 0, smallBuffer.length);
			traceData = smallBuffer;
		}
		return traceData;
	}

	@Override
	public void seek(int position) 
	{
		mPosition = position;		
	}

	@Override
	public long getPosition() 
	{
		return mPosition;
	}

	public long getApproximateBufferPosition() 
	{
		// Estimates the device offset as the current chunk's device start plus the offset into
		// that chunk, e.g. 32768 + (40000 - 32768) = 40000.
		return mCurrentChunk.mCaptureBufferStart + mPosition - mCurrentChunk.mStartingPosition;
	}


	public long getMaxBufferPosition() 
	{
		// The end of the current chunk's device range, whether or not that chunk read a full
		// MAX_BUFFER_CHUNK.
		return mCurrentChunk.mCaptureBufferStart + MAX_BUFFER_CHUNK;
	}

}
