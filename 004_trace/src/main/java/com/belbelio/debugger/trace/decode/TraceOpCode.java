/*
 * Pairs an integer trace opcode with the text shown for it, which toString returns.
 */
package com.belbelio.debugger.trace.decode;

public class TraceOpCode {

	public static final TraceOpCode NONE = new TraceOpCode(0x0,"-");
	/**
	 * Shares code 0 with NONE, so only the object identity or the text tells the two apart.
	 */
	public static final TraceOpCode UNKNOWN = new TraceOpCode(0x0, "?");

	private final int mOpCode;
	private final String mDescription;
	
	public TraceOpCode (int aOpCode, String aDescription) {
		mOpCode = aOpCode;
		mDescription = aDescription;
	}

	public int getOpCode () {
		return mOpCode;
	}

	@Override
	public String toString () {
		return mDescription;
	}

}
