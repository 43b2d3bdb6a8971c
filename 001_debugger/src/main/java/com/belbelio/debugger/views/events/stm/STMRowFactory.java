/*
 * Receives decoded STM objects through write, pairs each one with the latest timestamp seen, and
 * keeps both the wrapped objects and the display rows built from them. How rows are laid out
 * depends on the encoding configured for each master and channel: binary channels become
 * fixed-width hex chunk rows, and everything else becomes text rows. A read-write lock guards the
 * two lists and the last timestamp, so readers get snapshot copies while writes and clear run
 * exclusively. setConfiguration must be called before the first write of a non-NULL object,
 * because building rows reads the character width and the encodings from it.
 */
package com.belbelio.debugger.views.events.stm;

import com.belbelio.debug.dtsl.decoders.stm.stmobjects.ISTMObjectReceiver;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMNull;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMObject;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMSource;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMTimestamp;
import com.belbelio.debugger.views.events.ChannelSet;
import com.belbelio.debugger.views.events.Configuration;
import com.belbelio.debugger.views.events.IEventRow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class STMRowFactory implements ISTMObjectReceiver {
	/**
	 * Width of one hex chunk including its trailing separator, which is 11 characters.
	 */
	private static final int CHUNK_SIZE = "0xFFFFFFFF ".length();

	public void setConfiguration(Configuration c) {
		mConfiguration = c;
	}
	
	public void clear() {
		mLock.writeLock().lock();
		try {
			mData.clear();
			mRows.clear();
			
			// Resetting this keeps a timestamp from before the clear from being given to objects
			// written after it.
			mLastTimestamp = null;
		} finally {
			mLock.writeLock().unlock();
		}
	}
	
	public List<STMObjectWrapper> getData() {
		mLock.readLock().lock();
		try {
			// Returns a copy made under the read lock, so callers can iterate it while later
			// writes append.
			return new ArrayList<STMObjectWrapper>(mData);
		} finally {
			mLock.readLock().unlock();
		}		
	}
	
	public List<IEventRow> getRows() {
		mLock.readLock().lock();
		try {
			return new ArrayList<IEventRow>(mRows);
		} finally {
			mLock.readLock().unlock();
		}		
	}
	
	public int getDataCount() {
		mLock.readLock().lock();
		try {
			return mData.size();
		} finally {
			mLock.readLock().unlock();
		}		
	}
	
	public int getRowCount() {
		mLock.readLock().lock();
		try {
			return mRows.size();
		} finally {
			mLock.readLock().unlock();
		}		
	}

	public boolean write(STMObject stmObject) {
		mLock.writeLock().lock();
		try {
			STMTimestamp ts = stmObject.getTimestamp();
			// Objects without their own timestamp inherit the most recent one. This runs before
			// the NULL check, so NULL packets still advance it.
			if(ts != null) {
				mLastTimestamp = ts;
			}
			
			//
			//	NULL packets are ignored: they produce no data or rows
			//
			if(stmObject instanceof STMNull) {
				return true;
			}
			
			STMObjectWrapper wrappedObject = new STMObjectWrapper(stmObject, mLastTimestamp);
			mData.add(wrappedObject);
			// Rows are appended in arrival order, and one object may add several consecutive rows.
			mRows.addAll(createRows(wrappedObject, mConfiguration.getCharWidth()));
		} finally {
			mLock.writeLock().unlock();
		}		
		
		return true;
	}
	
	private List<IEventRow> createRows(STMObjectWrapper wrapper, int numChars) {
		//
		//	find the channel encoding and then create the rows appropriately
		//
		STMSource source = null;
		STMObject object = wrapper.mObject;
		if(object instanceof STMData) {
			STMData data = (STMData) object;
			source = data.getSource();
		} 
		
		// Only STMData carries a source. Other packet types, and encodings other than BINARY or
		// TEXT, fall through to text rows.
		if(source != null) {
			ChannelSet.Encoding encoding = mConfiguration.getEncoding(source.masterID, source.channelID);
			switch(encoding) {
			case BINARY:
				return createDataRows(wrapper, numChars);
			case TEXT:
				return createTextRows(wrapper, numChars);
			default:
				break;
			}
		}
		
		return createTextRows(wrapper, numChars);
	}
	
	private List<IEventRow> createDataRows(STMObjectWrapper wrapper, int numChars) {
		// With a width of 80, 80 / 11 gives 7 chunks per row, and any width under 11 still gets
		// one chunk.
		int chunksPerRow = Math.max(1, numChars / CHUNK_SIZE);
		return STMRow.createRows(wrapper, chunksPerRow);
	}

	private List<IEventRow> createTextRows(STMObjectWrapper wrapper, int numChars) {
		return STMTextRow.createRows(wrapper, numChars);
	}
	
	private Configuration mConfiguration;
	
	private ReentrantReadWriteLock mLock = new ReentrantReadWriteLock(); 
	private STMTimestamp mLastTimestamp;
	
	private List<STMObjectWrapper> mData = new ArrayList<STMObjectWrapper>();
	private List<IEventRow> mRows = new ArrayList<IEventRow>();
	
}
