/*
 * Holds a captured trace byte buffer together with flags saying whether it is PTM trace and
 * whether capture wrapped.
 */
package com.belbelio.debugger.trace;

public class TraceBuffer
{
	private byte[] mBuffer;
	private boolean mIsPTM;
	private boolean mBufferWrapped;

	public TraceBuffer(byte[] buffer, boolean isPTM, boolean bufferWrapped)
	{
		mBuffer = buffer;
		mIsPTM = isPTM;
		mBufferWrapped = bufferWrapped;
	}

	public byte[] getBuffer()
	{
		return mBuffer;
	}

	public boolean isPTM()
	{
		return mIsPTM;
	}

	public boolean isBufferWrapped()
	{
		return mBufferWrapped;
	}
}
