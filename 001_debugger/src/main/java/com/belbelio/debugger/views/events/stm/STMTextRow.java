/*
 * Turns one wrapped STM object into display rows of plain text and exposes each row's master,
 * channel, size, data and timestamp. createRows picks the text by packet type: data payloads are
 * decoded to text and split to the row width, and decode errors show their exception message.
 * Trigger and sync packets show their ID in hex, time packets show their own string form, and user
 * packets show a localized label. Every row keeps a reference to its wrapper, so rows split from
 * one object share its source and timestamp.
 */
package com.belbelio.debugger.views.events.stm;

import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMDecodeError;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMDecodeException;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMObject;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMSource;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMTime;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMTrig;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMUser;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMXSync;
import com.belbelio.debugger.views.events.IEventRow;
import com.belbelio.debugger.views.events.TextHelper;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

public class STMTextRow implements IEventRow {
	public static List<IEventRow> createRows(STMObjectWrapper wrapper, int charsPerRow) {
		STMObject object = wrapper.mObject;
		
		List<IEventRow> rows = new ArrayList<IEventRow>();
		
		// A null object returns null rather than an empty list, while packet types not matched
		// below return an empty list.
		if(object == null) {
			return null;
		} else if(object instanceof STMData) {
			rows.addAll(makeDataRows(wrapper, charsPerRow));
		} else if(object instanceof STMDecodeError) {
			STMDecodeError error = (STMDecodeError) object;
			STMDecodeException exception = error.getSTMDecodeException();
			// A decode error without an exception produces no row.
			if(exception != null) {
				rows.add(new STMTextRow(wrapper, exception.getLocalizedMessage()));
			}
		} else if(object instanceof STMTrig) {
			STMTrig trigPacket = (STMTrig) object;
			byte id = trigPacket.getTrigID();
			StringBuilder textBuilder = new StringBuilder();
			// The Formatter prints a negative byte as its unsigned value, so an ID of -1 shows as
			// 0xFF.
			formatByte(textBuilder, "0x%02X", id);
			
			rows.add(new STMTextRow(wrapper, textBuilder.toString()));
		} else if(object instanceof STMXSync) {
			STMXSync syncPacket = (STMXSync) object;
			byte id = syncPacket.getXsyncID();
			StringBuilder textBuilder = new StringBuilder(); // Sync 0xFF
			textBuilder.append(STMRow_LS.SYNC).append(" ");
			formatByte(textBuilder, "0x%02X", id);
			
			rows.add(new STMTextRow(wrapper, textBuilder.toString()));
		} else if(object instanceof STMTime) {
			//	time packets are shown using their own text form
			STMTime timePacket = (STMTime) object;
			rows.add(new STMTextRow(wrapper, timePacket.toString()));
		} else if(object instanceof STMUser) { 
			rows.add(new STMTextRow(wrapper, STMRow_LS.USER)); 
		}
		return rows;
	}
	
	protected static void formatByte(StringBuilder stringBuilder, String format, byte data) {
		//	use a formatter on a StringBuilder to avoid temporary strings
		Formatter f = new Formatter(stringBuilder);
		f.format(format, data);
	}

	private static List<STMTextRow> makeDataRows(STMObjectWrapper wrapper, int numCharsPerRow) {
		List<STMTextRow> dataRows = new ArrayList<STMTextRow>();
	
		String text = STMDataTextRenderer.decodeAsText(wrapper.mObject, -1);
		// One row is made for each piece returned, and each holds a slice of the same object's
		// text.
		String[] lines = TextHelper.splitText(text, numCharsPerRow);
		
		for(String line : lines) {
			STMTextRow textRow = new STMTextRow(wrapper, line);
			dataRows.add(textRow);
		}
		
		return dataRows;
	}

	protected STMTextRow(STMObjectWrapper wrapper, String text) {
		mWrapper = wrapper;
		mText = text; 
	}
	
	@Override
	public String getMaster() {
		STMObject object = mWrapper.mObject;
		// Only data packets carry a source, so other packet types, and data packets without a
		// source, report null here and in getChannel.
		if(object instanceof STMData) {
			STMData data = (STMData) object;
			STMSource source = data.getSource();
			
			if(source != null) {
				return Integer.toString(source.masterID);
			}
		}
		
		return null;
	}

	@Override
	public String getChannel() {
		STMObject object = mWrapper.mObject;
		if(object instanceof STMData) {
			STMData data = (STMData) object;
			STMSource source = data.getSource();
			
			if(source != null) {
				return Integer.toString(source.channelID);
			}
		}
		
		return null;
	}

	@Override
	public String getSize() {
		// Size is the length of this row's text in characters, not the length of the whole packet.
		return Integer.toString(mText.length());
	}

	@Override
	public String getData() {
		return mText;
	}

	@Override	
	public long getTimestamp() {
		if(mWrapper.mTimestamp != null) {
			return mWrapper.mTimestamp.getTime();
		}
		
		// 0 marks rows whose object had no timestamp available when it was written.
		return 0;
	}

	@Override
	public Object getObject() {
		return mWrapper;
	}
	
	@Override
	public String toString() {
		return mText;
	}
	
	private STMObjectWrapper mWrapper;
	private String mText;
}
