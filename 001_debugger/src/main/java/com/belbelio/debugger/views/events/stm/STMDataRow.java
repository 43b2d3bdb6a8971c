/*
 * Shows one slice of an STM data packet as a table row. The packet is read from the wrapper, and
 * master and channel come from its source. The data cell prints mLength elements from mIndex in
 * hex.
 */
package com.belbelio.debugger.views.events.stm;

import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData16;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData32;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData4;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData8;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMSource;

import java.util.Formatter;

public class STMDataRow extends STMRow {

	private int mIndex = -1;
	private int mLength = -1;

	public STMDataRow(STMObjectWrapper stm, int index, int length) {
		super(stm);
		mIndex = index;
		mLength = length;
	}

	@Override
	public String getMaster() {
		// With no source, the master cell is null; the channel getter behaves the same way.
		STMSource source = getSTMData().getSource();
		if (source != null) {
			return Integer.toString(source.masterID);
		}
		return null;
	}

	@Override
	public String getChannel() {
		STMSource source = getSTMData().getSource();
		if (source != null) {
			return Integer.toString(source.channelID);
		}
		return null;
	}

	@Override
	public String getSize() {
		// Size is the element count of the slice, not a byte count.
		return Integer.toString(mLength);
	}

	@Override
	public String getData() {
		StringBuilder sb = new StringBuilder();
		STMData stm = getSTMData();
		// Digit width follows the element type: 1, 2, 4 or 8 hex digits. Any other STMData gives
		// an empty string.
		if (stm instanceof STMData4) {
			formatData(sb, "0x%1X", ((STMData4) stm).getData());
		} else if (stm instanceof STMData8) {
			formatData(sb, "0x%02X", ((STMData8) stm).getData());
		} else if (stm instanceof STMData16) {
			formatData(sb, "0x%04X", ((STMData16) stm).getData());
		} else if (stm instanceof STMData32) {
			formatData(sb, "0x%08X", ((STMData32) stm).getData());
		}
		return sb.toString();
	}

	private void formatData(StringBuilder sb, String format, byte[] data) {
		Formatter formatter = new Formatter(sb);
		// Requires mIndex + mLength to stay within the array. With mIndex 2 and mLength 3,
		// elements 2, 3 and 4 print space-separated, such as 0x0A 0x1F 0x00.
		for (int idx = mIndex; idx < mIndex + mLength; ++idx) {
			if (idx != mIndex) {
				sb.append(" ");
			}
			formatter.format(format, data[idx]);
		}
	}

	private void formatData(StringBuilder sb, String format, int[] data) {
		Formatter formatter = new Formatter(sb);
		for (int idx = mIndex; idx < mIndex + mLength; ++idx) {
			if (idx != mIndex) {
				sb.append(" ");
			}
			formatter.format(format, data[idx]);
		}
	}

	private STMData getSTMData() {
		// Throws ClassCastException unless the wrapper holds an STMData.
		return (STMData) ((STMObjectWrapper) getObject()).mObject;
	}
}
