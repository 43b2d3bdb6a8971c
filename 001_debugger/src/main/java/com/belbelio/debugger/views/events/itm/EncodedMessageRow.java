/*
 * Turns an EncodedMessage payload into table rows. createRows sends encoding type 2 to
 * TextMessageRow and every other type to fixed-size hex slices. Each slice is an EncodedMessageRow
 * that renders its byte range as grouped hex and reports the payload timestamp.
 */
package com.belbelio.debugger.views.events.itm;

import com.belbelio.debugger.events.itm.EncodedMessage;
import com.belbelio.debugger.views.events.IEventRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Row displaying part of the payload of an EncodedMessage
 */
public class EncodedMessageRow extends MessageRow {

	private EncodedMessage mEncodedMessage;

	/**
	 * bytesPerMessage sizes the hex slices; numChars is used only for text rows.
	 */
	public static List<IEventRow> createRows(EncodedMessage message, int bytesPerMessage, int numChars) {
		switch (message.getEncodingType()) {
			case 1:
				return createDataRows(message, bytesPerMessage);
			case 2:
				return createTextRows(message, numChars);
			default:
				return createDataRows(message, bytesPerMessage);
		}
	}

	private static List<IEventRow> createTextRows(EncodedMessage message, int numChars) {
		return TextMessageRow.createRows(message, message.getPayloadBytes(), numChars);
	}

	/*
	 * Split an EncodedMessage in to bytesPerMessage bytes of data per row
	 */
	private static List<IEventRow> createDataRows(EncodedMessage message, int bytesPerMessage) {
		ArrayList<IEventRow> rows = new ArrayList<IEventRow>();
		byte[] data = message.getPayloadBytes();
		// The last slice is clipped, so 10 bytes at 4 per row give offsets 0, 4 and 8 with sizes
		// 4, 4 and 2. An empty payload yields no rows.
		for (int i = 0; i< data.length; i+=bytesPerMessage) {
			int size = bytesPerMessage;
			if ((i+size) > data.length) {
				size = data.length - i;
			}
			rows.add(new EncodedMessageRow(message, i, size));
		}
		return rows;
	}

	private EncodedMessageRow(EncodedMessage message, int rowOffset, int rowSize) {
		super(message, message.getPayloadBytes(), rowOffset, rowSize);
		mEncodedMessage = message;
	}

	@Override
	public String getSize() {
		return Integer.toString(mRowSize);
	}

	@Override
	public String getData() {
		StringBuilder sb = new StringBuilder();
		int c = 0;
		// Bytes are written in groups of four, each group prefixed "0x" and separated by a space,
		// with two hex digits per byte: 01 02 03 04 ff gives "0x01020304 0xff".
		for (int i = mRowOffset; i< mRowOffset + mRowSize; i++) {
			if (c % 4 == 0) {
				if (c != 0) {
					sb.append(" ");
				}
				sb.append("0x");
			}
			int d = mEncodedMessage.getPayloadBytes()[i] & 0xff;
			String s = Integer.toHexString(d);
			if (s.length() < 2) {
				sb.append("0");
			}
			sb.append(s);
			c++;
		}

		// Only a zero-byte row leaves the builder this short, and it renders as an empty string.
		if (sb.length() > 2) {
			return sb.toString();
		}
		return "";
	}

	@Override
	public long getTimestamp() {
		return mEncodedMessage.getPayloadTimestamp();
	}
}
