/*
 * Implements the trace reader over a window of a byte array, with a position that counts from the
 * start of the window.
 */
package com.belbelio.debugger.trace.decode;

import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeEndOfBufferException;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public final class TraceReaderBuffer extends TraceReader {

	private byte[] mBuffer;
	private int mOffset;
	private int mLength;
	/**
	 * Starts at 0 and is not bounds-checked by seek or advance. A position out of range is only
	 * reported when get is next called.
	 */
	private int mPosition;

	public TraceReaderBuffer (byte[] aBuffer, int aOffset, int aLength)
	{
		// The window must lie inside the array; the array itself is kept, not copied, so changes
		// to it are seen here.
		if (aOffset<0 || aLength<0 || (aOffset+aLength)>aBuffer.length) {
			throw new IllegalArgumentException();
		}
	  mBuffer=aBuffer;
	  mOffset=aOffset;
	  mLength=aLength;
	}

	private final int get (int aIndex) throws TraceDecodeEndOfBufferException {
		if (aIndex<0 || aIndex>=mLength) {
			throw new TraceDecodeEndOfBufferException();
		}
		// Masks to 0..255, because Java bytes are signed and 0xff would otherwise read as -1.
		return (int)mBuffer[aIndex+mOffset]&0xff;
	}

	@Override
	public final int read () throws TraceDecodeEndOfBufferException {
		int lIndex;
		lIndex=mPosition;
		int lValue=get(lIndex);
		// The position moves only after get succeeds, so reading past the end leaves the cursor
		// where it was.
		mPosition++;
		return lValue;
	}

	@Override
	public final void advance (int aAmount) {
		mPosition+=aAmount;
	}

	@Override
	public final void advance () {
		advance(1);
	}

	@Override
	public final int peek (int aOffset) throws TraceDecodeEndOfBufferException {
		int lIndex;
		lIndex=mPosition+aOffset;
		return get(lIndex);
	}

	@Override
	public final int peek () throws TraceDecodeEndOfBufferException {
		int lIndex;
		lIndex=mPosition;
		return get(lIndex);
	}

	@Override
	public final void seek (int aPosition) {
		mPosition=aPosition;
	}

	@Override
	public final long getPosition () {
		return (long)mPosition;
	}

	@Override
	public final String toString() {
		ByteArrayOutputStream lBaos = new ByteArrayOutputStream();
		PrintWriter lPw=new PrintWriter(lBaos);
		lPw.printf("Buffer length = %d\n",mLength);
		for (int i=0; i<mLength; i++) {
			if ((i&0xf)==0) {
				lPw.printf("%08x:",i);
			}
			try {
				if (i==mPosition)
					lPw.printf(">%02x",get(i));
				else
					lPw.printf(" %02x",get(i));
			} catch (TraceDecodeEndOfBufferException e) {
				// Not possible reading one byte at a time
			}
			if ((i&0xf)==0xf) {
				lPw.println();
			}
		}
		lPw.println();
		lPw.flush();
		lPw.close();
		return lBaos.toString();
	}
}
