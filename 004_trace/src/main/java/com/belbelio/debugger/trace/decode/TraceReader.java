/*
 * Provides the cursor-based byte source for trace decoding, with reads, peeks, seeks and the
 * integer decoders built on them.
 */
package com.belbelio.debugger.trace.decode;

import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeEndOfBufferException;

public abstract class TraceReader {

	public abstract void advance ();

	public abstract void advance (int aAmount);

	public abstract long getPosition ();

	public abstract int peek () throws TraceDecodeEndOfBufferException;

	public abstract int peek (int aOffset) throws TraceDecodeEndOfBufferException;

	public abstract int read () throws TraceDecodeEndOfBufferException;

	/**
	 * Decodes four bytes as little-endian, low byte first; bytes 0x78 0x56 0x34 0x12 give
	 * 0x12345678.
	 */
	public final int readInt () throws TraceDecodeEndOfBufferException {
		int lInt=0;
		lInt|=read();
		lInt|=(read()<<8);
		lInt|=(read()<<16);
		lInt|=(read()<<24);
		return lInt;
	}

	/**
	 * Each byte carries 7 value bits, low group first, and bit 7 set means another byte follows,
	 * up to five bytes. For example, 0x96 then 0x01 gives 0x16 | (0x01<<7) = 150. In the fifth
	 * byte, bits shifted past bit 31 are lost.
	 */
	public int readVariableLengthInt () throws TraceDecodeEndOfBufferException {
		int lInt=0;
		boolean lMore=true;
		for (int i=0; i<5 && lMore; i++) {
			int lByte=read();
			lMore=bit(7,lByte);
			lInt|=(field(6,0,lByte)<<(i*7));
		}
		return lInt;
	}

	public abstract void seek (int aPosition);

	protected static final boolean bit (int aBit, int aValue) {
		int lBitMask=1<<aBit;
		if ((aValue & lBitMask)!=0) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a mask as wide as the inclusive bit range and applies it after shifting right;
	 * field(6,0,0x96) uses mask 0x7f and returns 0x16.
	 */
	protected static final int field (int aBitTop, int aBitBottom, int aValue) {
		int lFieldMask=0xffffffff;
		lFieldMask = lFieldMask<<(aBitTop-aBitBottom+1);
		lFieldMask = lFieldMask^0xffffffff;
		return (aValue>>aBitBottom) & lFieldMask;
	}

}
