/*
 * Parse errors found in the packet stream. They can only be built through the static factories,
 * each of which picks a fixed reason text and may add a data word and a count of lost bytes.
 * MessageFactory wraps these packets in ParseErrorMessage.
 */
package com.belbelio.debugger.events.itm;

/**
 * A packet which represents a parse error in the packet stream.  The
 * reason for the error is provided in the {@code getErrorMessage()} call.
 */
public class ParseError extends ITMPacket {

	private static String M_MALFORMED_PACKET = "Malformed Packet";
	private static String M_MISSING_SYNC_PACKET = "Missing Sync Packet";
	private static String M_DELAYED_SYNC_PACKET = "Start of ITM trace (sync packet) delayed";
	private static String M_SYNC_PACKET = "Sync Packet";
	private static String M_NO_DATA = "No ITM data found";
	
	private String mMessage;
	private int mData = 0;
	private int mLostBytes = 0;

	public static ITMPacket malformedPacket(int data, int skippedBytes) {
		return new ParseError(M_MALFORMED_PACKET, data, skippedBytes);
	}
	
	public static ITMPacket missingSyncPacket(int lost) {
		return new ParseError(M_MISSING_SYNC_PACKET, 0, lost);
	}

	public static ITMPacket delayedSyncPacket(int lost) {
		return new ParseError(M_DELAYED_SYNC_PACKET, 0, lost);
	}

	public static ITMPacket syncPacket() {
		return new ParseError(M_SYNC_PACKET, 0, 0);
	}

	public static ParseError noData() {
		return new ParseError(M_NO_DATA, 0, 0);
	}
	
	private ParseError(String message, int data, int lost) {
		mMessage = message;
		mData = data;
		mLostBytes = lost;
	}
	
	/**
	 * The lost-byte count is added only when it is positive, and the data word only when it is
	 * non-zero. For example, malformedPacket(0x9F, 3) reads "Malformed Packet, 3 bytes lost:
	 * 0x9f", while a data word of zero leaves no trace in the text.
	 */
	public String getErrorMessage() {
		StringBuilder sb = new StringBuilder();
		sb.append(mMessage);
		if (mLostBytes > 0) {
			sb.append(", ").append(mLostBytes).append(" bytes lost");
		}
		
		if (mData != 0) {
			sb.append(": 0x").append(Integer.toHexString(mData));
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return getErrorMessage();
	}
}
