/*
 * Describes one 32 KB chunk of a capture by its index: a byte range cut off at the capture size,
 * whether it is the first or last chunk, and the bytes it holds. For example, with a capture of
 * 70000 bytes, chunk 2 spans 65536..70000, is the last chunk and has a size of 4464.
 */
package com.belbelio.debugger.trace;

import java.util.Arrays;

class BufferInfo
{
	private long start;
	private long end;
	private final boolean mFirstChunk;
	private final boolean mLastChunk;
	private byte[] mBuffer;
	private final int mChunkIndex;

	public long getStart()
	{
		return start;
	}

	public long getEnd()
	{
		return end;
	}

	BufferInfo(int bufferId, long captureSize)
	{

		mChunkIndex = bufferId;

		if (bufferId < 0)
		{
			throw new IndexOutOfBoundsException();
		}

		start = ((long) bufferId * 32768L);

		// A start equal to captureSize is allowed and gives an empty last chunk of size 0.
		if (start > captureSize)
		{
			throw new IndexOutOfBoundsException(String.format("start > captureSize: start = %d, capturesize = %d", start, captureSize));
		}

		end = start + 32768L;

		if (start < 0)
		{
			throw new IndexOutOfBoundsException();
		}

		if (end < 0)
		{
			throw new IndexOutOfBoundsException();
		}

		if (end > captureSize)
		{
			end = captureSize;
		}

		mFirstChunk = (start == 0L);
		mLastChunk = (end == captureSize);
	}

	public boolean isFirstChunk()
	{
		return mFirstChunk;
	}

	public boolean isLastChunk()
	{
		return mLastChunk;
	}

	public int getSize()
	{
		return (int) (end - start);
	}

	public void setBuffer(byte[] buffer)
	{
		mBuffer = buffer;
	}

	public byte[] getBuffer()
	{
		return mBuffer;
	}

	public int getChunkIndex()
	{
		return mChunkIndex;
	}

	/**
	 * For the bytes [5, 1, 0, 0], the trailing zeros are skipped, the 1 at index 1 is found and
	 * the buffer becomes [5]. If the last non-zero byte is not 1, or the buffer is all zeros,
	 * nothing changes.
	 */
	public void trimPadding()
	{
		// skip trailing zero bytes; cut the buffer at a 0x1 end marker if one follows
		for (int i = mBuffer.length - 1; i >= 0; --i)
		{
			if (mBuffer[i] == 0x0)
			{
				continue;
			}

			if (mBuffer[i] == 0x1)
			{
				mBuffer = Arrays.copyOf(mBuffer, i);
				break;
			}
			break;
		}
	}
}
