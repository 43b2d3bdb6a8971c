/*
 * Data-trace message records and their nested kinds: DataAddress holds an address with its keys
 * and access index, DataValue holds a value with its key, and the sync markers may be numbered or
 * unnumbered. Each constructor formats the display text up front, passes it to TraceMessageRecord,
 * and then stores the raw fields for the getters. Every kind reports the DATA_TRACE message type
 * and the same localized record type title.
 */
package com.belbelio.debugger.trace.decode;

import com.belbelio.debugger.trace.decode.TraceDecoderETM4XData.Endian;

public class TraceRecordDataTrace extends TraceMessageRecord
{
	/**
	 * Only the two-argument constructor can set this flag to true.
	 */
	private final boolean mEmpty;
	
	public static class DataAddress extends TraceRecordDataTrace
	{
		private final int mP0Key;
		private final int mP1Key;
		private final long mDataAddress;
		private final Endian mEndianness;
		private final int mAccessIndex;
		private final int mDataAddressSize;
		
		@Override
		public String toString()
		{
			// Always prints 16 hex digits, whatever mDataAddressSize is.
			return String.format("0x%016x (%2d bits) %6s p0key=%3d, p1key = %3d, index=%2d", mDataAddress, mDataAddressSize, mEndianness, mP0Key, mP1Key, mAccessIndex);
		}
		
		public int getP0Key()
		{
			return mP0Key;
		}
		public int getP1Key()
		{
			return mP1Key;
		}
		public long getDataAddress()
		{
			return mDataAddress;
		}
		public Endian getEndianness()
		{
			return mEndianness;
		}
		public int getAccessIndex()
		{
			return mAccessIndex;
		}
		
		public DataAddress(int p0Key, int p1Key, int accessIndex) 
		{
			// Key-only form with no address: mEndianness stays null, so hasDataAddress returns
			// false.
			super(String.format("p0Key = %d, p1Key = %d, Index = %d", p0Key, p1Key, accessIndex));
			mDataAddressSize = 0;
			mP0Key = p0Key;
			mP1Key = p1Key;
			mAccessIndex = accessIndex;
			mDataAddress = 0;
			mEndianness = null;
		}
		public DataAddress(long address, int dataAddressSize, Endian endianness, int p0Key, int p1Key, int accessIndex) 
		{
			super(String.format("addr = %s, p0Key = %d, p1Key = %d, Index = %d", formatAddress(address, dataAddressSize, endianness), p0Key, p1Key, accessIndex));
			mDataAddress = address;
			mDataAddressSize = dataAddressSize;
			mEndianness = endianness;
			mP0Key = p0Key;
			mP1Key = p1Key;
			mAccessIndex = accessIndex;
		}

		public DataAddress(DataAddress copyFrom) 
		{
			// The copy keeps the address, size, endianness and P0 key but resets the P1 key to -1
			// and the index to 0, and its text uses the localized DATA_ADDRESS format.
			super(String.format(TraceRecordDataTrace_LS.DATA_ADDRESS 
					, formatAddress(copyFrom.mDataAddress, copyFrom.mDataAddressSize, copyFrom.mEndianness)
					));
			mDataAddress = copyFrom.mDataAddress;
			mDataAddressSize = copyFrom.mDataAddressSize;
			mEndianness = copyFrom.mEndianness;
			mP0Key = copyFrom.mP0Key;
			mP1Key = -1;
			mAccessIndex = 0;
		}
		public DataAddress(int dataAddress, Endian BE) 
		{
			super(String.format(TraceRecordDataTrace_LS.DATA_ADDRESS , formatAddress(dataAddress, 32, BE)));
			mP1Key = -1;
			mAccessIndex = 0;
			mEndianness = BE;
			// The mask widens the int as unsigned, so -1 is stored as 0xFFFFFFFF (4294967295) and
			// not as -1L.
			mDataAddress = dataAddress & 0xffffffffL;
			mDataAddressSize = 32;
			mP0Key = 0;
		}
		
		public boolean hasDataAddress() 
		{
			// False for the key-only constructor and for any constructor given a null endianness,
			// even when an address was supplied.
			return mEndianness != null;
		}

		private static String formatAddress(long dataAddress, int dataAddressSize, Endian endianness) 
		{
			String formatted;
			switch(dataAddressSize)
			{
			case 32:
				// Masking prints a 32-bit value as unsigned, so -1 shows as 0xFFFFFFFF; the 8-bit
				// case is not masked and a larger value prints with more than two digits.
				formatted = String.format("0x%08X", dataAddress & 0xffffffffL);
				break;
			case 8:
				formatted = String.format("0x%02X", dataAddress);
				break;
			default:
				formatted = String.format("0x%016X", dataAddress);
				break;
			}
			// Only big-endian addresses get a suffix.
			if (endianness == Endian.BIG) formatted += " (BE)";
			return formatted;
		}
	}

	public static class DataValue extends TraceRecordDataTrace
	{
		private final long mData;
		private final int mP1Key;
		private final int mDataValueSize;

		public DataValue(long data, int p1Key, int dataValueSize)
		{
			super(String.format("data = %s, p1Key = %d", formatData(data, dataValueSize), p1Key));
			mData = data;
			mP1Key = p1Key;
			mDataValueSize = dataValueSize;
		}

		public DataValue(int accessIndex) 
		{
			// Placeholder for an access whose value was not traced: the P1 key is -1 and the size
			// is 0.
			super(String.format(TraceRecordDataTrace_LS.DATA_VALUE, accessIndex, TraceRecordDataTrace_LS.NOT_TRACED));
			mData = 0;
			mP1Key = -1;
			mDataValueSize = 0;
		}

		public DataValue(int accessIndex, DataValue copyFrom) 
		{
			// Copies the value, key and size but labels the text with the new access index.
			super(String.format(TraceRecordDataTrace_LS.DATA_VALUE, accessIndex, formatData(copyFrom.mData, copyFrom.mDataValueSize)));
			mData = copyFrom.mData;
			mP1Key = copyFrom.mP1Key;
			mDataValueSize = copyFrom.mDataValueSize;
		}
		public DataValue(int dataValue, int accessIndex) 
		{
			super(String.format(TraceRecordDataTrace_LS.DATA_VALUE, accessIndex, formatData(dataValue, 32)));
			// The int is sign-extended here, so -1 is stored as -1L, while the text shows
			// 0xFFFFFFFF through formatData's mask.
			mData = dataValue;
			mP1Key = -1;
			mDataValueSize = 32;
		}
		
		private static String formatData(long data, int dataValueSize) 
		{
			if (dataValueSize == 32)
			{
				// Any size other than 32, including 0, prints 16 hex digits.
				return String.format("0x%08X", data & 0xffffffffL);
			}
			else return String.format("0x%016X", data);
		}
		
		public long getData()
		{
			return mData;
		}
		public int getP1Key()
		{
			return mP1Key;
		}
		public int getDataValueSize()
		{
			return mDataValueSize;
		}
	}
	
	public static class DataSyncMarker extends TraceRecordDataTrace
	{
		public DataSyncMarker(String text) 
		{
			super(text);
		}
		
		/**
		 * Remains -1 until setMergeIndex is called.
		 */
		private int mMergeIndex = -1;
		
		public void setMergeIndex(int mergeIndex) 
		{
			mMergeIndex = mergeIndex;
		}
		
		public int getMergeIndex()
		{
			return mMergeIndex;
		}
		public String toString()
		{
			return super.toString() + " Merge Index = " + mMergeIndex;
		}
	}
	
	public static class NumberedSyncMarker extends DataSyncMarker
	{
		private final int mSyncNumber;

		public NumberedSyncMarker(int syncNumber) 
		{
			super(TraceRecordDataTrace_LS.DATA_SYNC_MARKER + " " + syncNumber);
			mSyncNumber = syncNumber;
		}
		
		@Override
		public boolean isDuplicate(TraceRecord comparable, boolean pack) 
		{
			// Sync markers never count as a duplicate of another record.
			return false;
		}
		
		public int getSyncNumber() 
		{
			return mSyncNumber;
		}
		
	}
	
	public static class UnNumberedSyncMarker extends DataSyncMarker
	{
		public UnNumberedSyncMarker() 
		{
			super(TraceRecordDataTrace_LS.DATA_SYNC_MARKER);
		}
		
		@Override
		public boolean isDuplicate(TraceRecord comparable, boolean pack) 
		{
			return false;
		}
	}
	
	public TraceRecordDataTrace(String message)
	{
		super(message);
		// Records built with this constructor are never marked empty.
		mEmpty = false;
	}
	public TraceRecordDataTrace(String message, boolean empty) 
	{
		super(message);
		this.mEmpty = empty;
	}
	@Override
	public MessageType getMessageType() 
	{
		return MessageType.DATA_TRACE;
	}
	public boolean isEmpty() 
	{
		return mEmpty;
	}
	@Override
	public String getRecordTypeString() 
	{
		return TraceRecordDataTrace_LS.RECORD_TYPE_TITLE;
	}
}
