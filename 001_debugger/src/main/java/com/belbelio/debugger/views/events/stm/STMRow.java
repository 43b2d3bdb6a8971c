package com.belbelio.debugger.views.events.stm;

import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData16;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData32;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData4;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData8;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMDecodeError;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMDecodeException;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMObject;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMTime;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMTrig;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMUser;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMXSync;
import com.belbelio.debugger.views.events.IEventRow;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

/**
 * A single row in the Events table for an STM packet.
 */
public class STMRow implements IEventRow
{
	// the originating STM packet
	private STMObjectWrapper mWrapper;

	/**
	 * Given a STM packet create a number of table rows.
	 * 
	 * @param wrapper the wrapped STM packet
	 * @param chunksPerRow the number of data chunks shown in one row
	 * @return a set of event rows, or null if there is no packet
	 */
	public static List<IEventRow> createRows(STMObjectWrapper wrapper, int chunksPerRow)
	{
		// Returns null for a null packet. An STMData subtype other than the four handled, or one
		// with no data, gives an empty list.
		STMObject packet = wrapper.mObject;
		List<IEventRow> rows = new ArrayList<IEventRow>();

		if (packet == null)
			return null;
		
		if (packet instanceof STMData)
		{
			if (packet instanceof STMData4)
				rows.addAll(makeData4Rows(wrapper, chunksPerRow));
			
			else if (packet instanceof STMData8)
				rows.addAll(makeData8Rows(wrapper, chunksPerRow));
			
			else if (packet instanceof STMData16)
				rows.addAll(makeData16Rows(wrapper, chunksPerRow));
			
			else if (packet instanceof STMData32)
				rows.addAll(makeData32Rows(wrapper, chunksPerRow));
		}

		else
		{
			// Non-data packets always take exactly one row.
			rows.add(new STMRow(wrapper));
		}

		return rows;
	}

	private static List<STMRow> makeData4Rows(STMObjectWrapper wrapper, int chunksPerRow)
	{
		STMData4 pkt = (STMData4) wrapper.mObject;
		ArrayList<STMRow> rows = new ArrayList<STMRow>();
		byte dataIn[] = pkt.getData();
		// chunksPerRow must be positive, or the offset never advances. With 10 entries at 4 per
		// row, rows start at offsets 0, 4 and 8 and hold 4, 4 and 2 entries.
		for (int dataOffset = 0, dataSize = dataIn.length; dataOffset < dataSize; dataOffset += chunksPerRow)
		{
			STMRow row = new STMDataRow(wrapper, dataOffset, Math.min(chunksPerRow, dataSize - dataOffset));
			rows.add(row);
		}
		return rows;
	}

	private static List<STMRow> makeData8Rows(STMObjectWrapper wrapper, int chunksPerRow)
	{
		STMData8 pkt = (STMData8) wrapper.mObject;
		ArrayList<STMRow> rows = new ArrayList<STMRow>();
		byte dataIn[] = pkt.getData();
		for (int dataOffset = 0, dataSize = dataIn.length; dataOffset < dataSize; dataOffset += chunksPerRow)
		{
			STMRow row = new STMDataRow(wrapper, dataOffset, Math.min(chunksPerRow, dataSize - dataOffset));
			rows.add(row);
		}
		return rows;
	}

	private static List<STMRow> makeData16Rows(STMObjectWrapper wrapper, int chunksPerRow)
	{
		STMData16 pkt = (STMData16) wrapper.mObject;
		ArrayList<STMRow> rows = new ArrayList<STMRow>();
		int dataIn[] = pkt.getData();
		for (int dataOffset = 0, dataSize = dataIn.length; dataOffset < dataSize; dataOffset += chunksPerRow)
		{
			STMRow row = new STMDataRow(wrapper, dataOffset, Math.min(chunksPerRow, dataSize - dataOffset));
			rows.add(row);
		}
		return rows;
	}

	private static List<STMRow> makeData32Rows(STMObjectWrapper wrapper, int chunksPerRow)
	{
		STMData32 pkt = (STMData32) wrapper.mObject;
		ArrayList<STMRow> rows = new ArrayList<STMRow>();
		int dataIn[] = pkt.getData();
		for (int dataOffset = 0, dataSize = dataIn.length; dataOffset < dataSize; dataOffset += chunksPerRow)
		{
			STMRow row = new STMDataRow(wrapper, dataOffset, Math.min(chunksPerRow, dataSize - dataOffset));
			rows.add(row);
		}
		return rows;
	}
	
	/**
	 * Used directly only for single-row packets. Data packets get STMDataRow instances instead.
	 */
	protected STMRow(STMObjectWrapper wrapper)
	{
		mWrapper = wrapper;
	}
	
	/**
	 * Base rows show no master, channel or size, so these stay null.
	 */
	@Override
	public String getMaster()
	{
		return null;
	}

	@Override
	public String getChannel()
	{
		return null;
	}

	@Override
	public String getSize()
	{
		return null;
	}


	@Override
	public String getData()
	{
	    // Other packet types, and a decode error without an exception, give an empty string.
	    STMObject packet = mWrapper.mObject;
	    
	    // Get any available text decode to display
		StringBuilder sb = new StringBuilder();
		
        if (packet instanceof STMDecodeError)
        {
            // DecodeErrors - get the text from the Exception
            STMDecodeException exception = ((STMDecodeError)packet).getSTMDecodeException();
            if (exception != null)
            {
                sb.append(exception.getMessage());
            }
        }
        else if (packet instanceof STMTrig)
        {
            // Triggers
            formatByte(sb, "0x%02X", ((STMTrig)packet).getTrigID()); //$NON-NLS-1$
        }
        else if (packet instanceof STMXSync)
        {
            // Synchronization
            sb.append(STMRow_LS.SYNC).append(" "); //$NON-NLS-1$
            formatByte(sb, "0x%02X", ((STMXSync)packet).getXsyncID()); //$NON-NLS-1$
        }
        else if (packet instanceof STMTime)
        {
            // Timestamps
            sb.append(packet.toString());
        }
        else if (packet instanceof STMUser)
        {
            // 'User' packets
            sb.append(STMRow_LS.USER);
        }

	    return sb.toString();
	}
	
	/**
	 * A utility to format a byte in the given format with a StringBuilder helper.
	 * @param sb StringBuilder to use formatter format for appending bytes
	 * @param format format to use for byte
	 * @param data a single byte of data
	 */
	protected static void formatByte(StringBuilder sb, String format, byte data) {
	    // The Formatter appends straight into sb. "%02X" pads to two hex digits, so 10 gives "0A".
	    new Formatter(sb).format(format, data);
	}

	@Override
	public long getTimestamp()
	{
		// Rows without a timestamp report 0, because the primitive return cannot hold null.
		if (mWrapper.mTimestamp != null)
			return mWrapper.mTimestamp.getTime();

		return 0;
	}

	@Override
	public Object getObject()
	{
		// Returns the shared wrapper, so all rows from one packet return the same object.
		return mWrapper;
	}

}
