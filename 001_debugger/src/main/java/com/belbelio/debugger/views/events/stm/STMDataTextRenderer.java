/*
 * Supplies cell text, tooltips, font and alignment for the STM event table. Each call looks up the
 * row by item index in the STMEventModel and picks the value by comparing the column id with
 * STMColumn ordinals. Timestamps go through the model's formatter. The static decodeAsText turns a
 * packet's payload into UTF-8 text, dropping zero bytes and truncating to a maximum length; for a
 * decode error it returns the error's message instead.
 */
package com.belbelio.debugger.views.events.stm;

import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData16;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData32;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData4;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData8;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMDecodeError;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMDecodeException;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMObject;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.events.IEventRow;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.bigtable.IBigTableColumn;
import com.belbelio.eclipse.toolkit.widget.bigtable.IBigTableTextCellRenderer;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class STMDataTextRenderer implements IBigTableTextCellRenderer {

	private STMEventModel mModel;

	public STMDataTextRenderer(STMEventModel model) {
		mModel = model;
	}

	/**
	 * A null row gives null text, and so do ICON and unknown ids.
	 */
	public String getText(IBigTableColumn column, int item) {
		IEventRow row = mModel.getRow(item);
		if (row == null) {
			return null;
		}
		if (column.getId() == STMColumn.MASTER.ordinal()) {
			return row.getMaster();
		} else if (column.getId() == STMColumn.CHANNEL.ordinal()) {
			return row.getChannel();
		} else if (column.getId() == STMColumn.TIMESTAMP.ordinal()) {
			return mModel.formatTimestamp(row.getTimestamp());
		} else if (column.getId() == STMColumn.SIZE.ordinal()) {
			return row.getSize();
		} else if (column.getId() == STMColumn.DATA.ordinal()) {
			return row.getData();
		}

		return null;
	}

	/**
	 * Decodes the whole payload rather than a row's slice. A negative maxlength turns truncation
	 * off.
	 */
	public static String decodeAsText(STMObject stm, int maxlength) {
		StringBuilder sb = new StringBuilder();
		if (stm instanceof STMData4) {
			formatText(sb, "UTF-8", ((STMData4) stm).getData());
		} else if (stm instanceof STMData8) {
			formatText(sb, "UTF-8", ((STMData8) stm).getData());
		} else if (stm instanceof STMData16) {
			formatText(sb, "UTF-8", ((STMData16) stm).getData());
		} else if (stm instanceof STMData32) {
			formatText(sb, "UTF-8", ((STMData32) stm).getData());
		} else if (stm instanceof STMDecodeError) {
			STMDecodeException e = ((STMDecodeError) stm).getSTMDecodeException();
			if (e != null) {
				sb.append(e.getMessage());
			}
		}
		// Truncation keeps maxlength - 3 characters and adds "...". A 15-character text with
		// maxlength 10 becomes 7 characters plus "...", exactly 10.
		if (maxlength >= 0) {
			if (sb.length() > maxlength) {
				sb.setLength(maxlength - 3);
				sb.append("...");
			}
		}
		return sb.toString();
	}

	private static void formatText(StringBuilder sb, String encoding, int[] data) {
		// Each int is unpacked low byte first: 0x00636261 gives 0x61 0x62 0x63 0x00, which decodes
		// to abc once the zero is stripped.
		byte[] bytes = new byte[data.length * 4];
		int b = 0;
		for (int d : data) {
			bytes[b++] = (byte)(d & 0xff);
			bytes[b++] = (byte)((d >> 8) & 0xff);
			bytes[b++] = (byte)((d >> 16) & 0xff);
			bytes[b++] = (byte)((d >> 24) & 0xff);
		}
		formatText(sb, encoding, bytes);
	}

	private static void formatText(StringBuilder sb, String encoding, byte[] data) {
		try {
			// Zero bytes are removed wherever they occur, not only as trailing padding, before
			// UTF-8 decoding.
			sb.append(new String(strip(data), encoding));
		} catch (UnsupportedEncodingException e) {
			// On an unknown encoding the error is logged and nothing is appended. UTF-8 is
			// required on every Java platform.
			DebuggerPlugin.log(encoding, e);
		}
	}

	/**
	 * Counts the zeros first to size the result exactly, then copies the other bytes in order.
	 * With no zeros, the input array itself is returned, so {0x41, 0, 0x42} becomes {0x41, 0x42}.
	 */
	private static byte[] strip(byte[] bytes) {
		int zeros = 0;
		for (byte b : bytes) {
			if (b == 0) {
				zeros++;
			}
		}
		if (zeros > 0) {
			byte[] stripped = new byte[bytes.length - zeros];
			int c = 0;
			for (int i = 0; i < bytes.length; i++) {
				if (bytes[i] != 0) {
					stripped[c] = bytes[i];
					c++;
				}
			}
			return stripped;
		}
		return bytes;
	}

	/**
	 * Tooltips wrap the cell's value in a localized MessageFormat pattern. The data column shows
	 * its text as is.
	 */
	public String getToolTipText(IBigTableColumn column, int item) {
		StringBuilder sb = new StringBuilder();
		IEventRow row = mModel.getRow(item);
		if (row == null) {
			return null;
		}
		if (column.getId() == STMColumn.MASTER.ordinal()) {
			String master = row.getMaster();
			if (master != null) {
				sb.append(MessageFormat.format(STMDataTextRenderer_LS.MASTER, master));
			}
		} else if (column.getId() == STMColumn.CHANNEL.ordinal()) {
			String channel = row.getChannel();
			if (channel != null) {
				sb.append(MessageFormat.format(STMDataTextRenderer_LS.CHANNEL, channel));
			}
		} else if (column.getId() == STMColumn.TIMESTAMP.ordinal()) {
			String timestamp = mModel.formatTimestamp(row.getTimestamp());
			if (timestamp != null) {
				sb.append(MessageFormat.format(STMDataTextRenderer_LS.TIMESTAMP, timestamp));
			} else {
				sb.append(STMDataTextRenderer_LS.NO_TIMETAMP);
			}
		} else if (column.getId() == STMColumn.SIZE.ordinal()) {
			String size = row.getSize();
			if (size != null) {
				sb.append(MessageFormat.format(STMDataTextRenderer_LS.SIZE_TOOLTIP, size));
			}
		} else if (column.getId() == STMColumn.DATA.ordinal()) {
			String data = row.getData();
			if (data != null) {
				sb.append(data);
			}
		}

		// An empty builder means there is no value, and it is reported as null rather than as an
		// empty string.
		return (sb.length() > 0) ? sb.toString() : null;
	}

	public Color getBackground(IBigTableColumn column, int item) {
		return null;
	}

	public Color getForeground(IBigTableColumn column, int item) {
		return null;
	}

	public Font getFont(IBigTableColumn column, int item) {
		// Every cell uses the same Fonts.getSource() font.
		return Fonts.getSource();
	}

	public int getHorizontalOrientation(IBigTableColumn column, int item) {
		// Alignment ignores STMColumn's centered flag. The four numeric columns are right-aligned,
		// DATA is left-aligned, and anything else, such as ICON, is centered.
		if (column.getId() == STMColumn.MASTER.ordinal()) {
			return SWT.RIGHT;
		} else if (column.getId() == STMColumn.CHANNEL.ordinal()) {
			return SWT.RIGHT;
		} else if (column.getId() == STMColumn.TIMESTAMP.ordinal()) {
			return SWT.RIGHT;
		} else if (column.getId() == STMColumn.SIZE.ordinal()) {
			return SWT.RIGHT;
		} else if (column.getId() == STMColumn.DATA.ordinal()) {
			return SWT.LEFT;
		}
		return SWT.CENTER;
	}

	public int getVerticalOrientation(IBigTableColumn column, int item) {
		return SWT.CENTER;
	}
}
