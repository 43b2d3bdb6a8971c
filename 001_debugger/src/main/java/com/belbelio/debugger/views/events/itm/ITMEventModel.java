package com.belbelio.debugger.views.events.itm;

import com.belbelio.debugger.events.itm.ITMPacket;
import com.belbelio.debugger.events.itm.Message;
import com.belbelio.debugger.views.events.AbstractEventModel;
import com.belbelio.debugger.views.events.EventProcessor;
import com.belbelio.debugger.views.events.EventTraceSourceData;
import com.belbelio.debugger.views.events.EventsPage;
import com.belbelio.debugger.views.events.IEventRow;
import com.belbelio.debugger.views.events.ITMEventProcessor;
import com.belbelio.debugger.views.events.Pager;
import com.belbelio.eclipse.toolkit.widget.bigtable.BigTableColumn;
import com.belbelio.eclipse.toolkit.widget.bigtable.IBigTableCellRenderer;
import com.belbelio.eclipse.toolkit.widget.bigtable.IBigTableColumn;

import gnu.trove.TIntArrayList;
import gnu.trove.TIntHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Holds messages, their rows and a message-index-to-timestamp map, all guarded by one read/write
 * lock. Row indices address mRows, while object indices address mMessages. A message may span
 * several rows.
 */
public class ITMEventModel extends AbstractEventModel {
	private ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
	List<Message> mMessages = new ArrayList<Message>();
	private List<IEventRow> mRows = new ArrayList<IEventRow>();
	private TreeMap<Integer, Long> mTimestamps = new TreeMap<Integer, Long>();
	ITMTextRenderer mTextRenderer;
	/**
	 * Order of the columns as shown in the table.
	 */
	private ITMColumn[] mDataColumns = new ITMColumn[]{ITMColumn.PORT, ITMColumn.TIMESTAMP, ITMColumn.SIZE, ITMColumn.DATA};

	@Override
	public List<IBigTableColumn> createColumns() {
		ArrayList<IBigTableColumn> columns = new ArrayList<IBigTableColumn>();
		for (ITMColumn c : mDataColumns) {
			BigTableColumn column = new BigTableColumn(c.ordinal(), c.getName(), c.getToolTip(), c.getDefaultSize(), c.getMinimumWidth());
			column.setAutoSizeColumn(true);
			columns.add(column);
		}
		return columns;
	}

	@Override
	public IBigTableCellRenderer getRenderer(IBigTableColumn column, int row) {
		return mTextRenderer;
	}

	@Override
	public EventProcessor getProcessor() {
		return new ITMEventProcessor(getDataSource(), getConfiguration());
	}

	@Override
	protected Pager createPager(EventTraceSourceData dataSource) {
		Pager pager = new Pager(getProcessor(),
								getEventsPage(),
								dataSource,
								getConfiguration());
		pager.setReceiver(this);
		return pager;
	}

	/**
	 * Constructor
	 * 
	 * @param page
	 */
	public ITMEventModel(EventsPage page) {
		super(page);
		mTextRenderer = new ITMTextRenderer(this);
	}

	/**
	 * Update the data model.
	 * 
	 * @param messages A list of the parsed messages
	 * @param rows A list of the formatted rows
	 * @param timestamps A list of the timestamps for each message
	 */
	public void setData(List<Message> messages, List<IEventRow> rows, TreeMap<Integer, Long> timestamps) {
		// clear() takes the same write lock again, which works because the writer lock is
		// reentrant. All three collections are replaced under one lock, so readers never see them
		// out of step.
		mLock.writeLock().lock();
		try {
			clear();
			mMessages.addAll(messages);
			mRows.addAll(rows);
			mTimestamps.putAll(timestamps);
			getEventsPage().redrawOnUIThread();
		} finally {
			mLock.writeLock().unlock();
		}
	}

	@Override
	public int getRows() {
		mLock.readLock().lock();
		try {
			return mRows.size();
		} finally {
			mLock.readLock().unlock();
		}
	}

	/**
	 * Clear the data model
	 */
	@Override
	public void clear() {
		mLock.writeLock().lock();
		try {
			mTimestamps.clear();
			mRows.clear();
			mMessages.clear();
		} finally {
			mLock.writeLock().unlock();
		}
	}

	@Override
	public boolean hasTimestamps() {
		mLock.readLock().lock();
		try {
			return !mTimestamps.isEmpty();
		} finally {
			mLock.readLock().unlock();
		}
	}

	/**
	 * Get the timestamp of the object at the specified index. Some rows may not have timestamps, null
	 * will be returned if this is the case.
	 */
	@Override
	public Long getTimestampAsLong(int row) {
		Object obj = getObjectAtIndex(row);
		if (obj instanceof ITMPacket) {
			return Long.valueOf(((ITMPacket) obj).getTimestamp());
		}
		return null;
	}

	/**
	 * This is called to get the row indeces displaying the specified object
	 */
	public int[] findRowsForObject(Object obj) {
		mLock.readLock().lock();
		try {
			TIntHashSet rowIndeces = new TIntHashSet();
			if (obj != null) {
				int i = 0;
				for (IEventRow row : mRows) {
					// Compared by identity, and every row showing the object is collected. A null
					// object gives an empty array.
					if (row.getObject() == obj) {
						rowIndeces.add(i);
					}
					i++;
				}
			}
			return rowIndeces.toArray();
		} finally {
			mLock.readLock().unlock();
		}
	}

	/**
	 * Find and return the row indeces of the objects closest to the specified timestamp.
	 * 
	 * @param timestamp The timestamp you are looking for
	 * @param greedyMatch Still return a match when the timestamp lies beyond either end of the known timestamps
	 * @return The list of row indeces where the closest objects are found, or null if there are no objects
	 */
	@Override
	public int[] findRowIndecesForTimestamp(long timestamp, boolean greedyMatch) {
		// Message indices are turned into row indices. The set merges duplicates and the result is
		// sorted ascending. Null means no timestamp was close enough.
		TIntHashSet rowIndeces = new TIntHashSet();
		// Find the indeces of the objects corresponding to that timestamp
		int[] objectIndeces = findObjectIndecesForTimestamp(timestamp, greedyMatch);
		if (objectIndeces == null) {
			return null;
		}

		for (int index : objectIndeces) {
			Object stm = getObjectAtIndex(index);
			// Now find all the rows corresponding to those objects
			int[] rows = findRowsForObject(stm);
			// Include all of those indeces
			for (int row : rows) {
				rowIndeces.add(row);
			}
		}

		// Convert it to an array for the return value
		int[] indeces = rowIndeces.toArray();

		// Sort the row indeces
		Arrays.sort(indeces);
		return indeces;
	}

	/**
	 * Find and return the indeces of the objects closest to the specified timestamp.
	 * 
	 * @param timestamp The timestamp you are looking for
	 * @param greedyMatch Still return a match when the timestamp lies beyond either end of the known timestamps
	 * @return The list of indeces where the closest objects are found, or null if there are no objects
	 */
	private int[] findObjectIndecesForTimestamp(long timestamp, boolean greedyMatch) {
		mLock.readLock().lock();
		try {
			// First orders the timestamp map by timestamp
			TreeMap<Long, Integer> map = new TreeMap<Long, Integer>();
			for (Map.Entry<Integer, Long> entry : mTimestamps.entrySet()) {
				map.put(entry.getValue(), entry.getKey());
			}
	
			// Find the closest numeric matching timestamp
			ArrayList<Long> array= new ArrayList<Long>(map.keySet());
			int low = 0;
			int high = array.size() - 1;
			Long match = null;
			int middle = 0;
			// Binary search over the sorted distinct timestamps. Without an exact hit, middle is
			// left at the last probed position, beside where the timestamp would fall.
			while( low  <= high ) {
				middle = low +( (high - low) / 2 );
				match = array.get(middle);
				long d = match - timestamp;
				// The exact-match case scans the original map so every message with that timestamp
				// is returned, in index order.
				if (d == 0) {
					// Exact match, return every object with that timestamp
					TIntArrayList indeces = new TIntArrayList();
					for (Map.Entry<Integer, Long> entry : mTimestamps.entrySet()) {
						if (entry.getValue().longValue() == match.longValue()) {
							indeces.add(entry.getKey().intValue());
						}
					}
					return indeces.toNativeArray();
				} else if (d < 0)
					low = middle + 1;
				else
					high = middle - 1;
			}
	
			// match is null only when no message carries a timestamp.
			if (match == null) {
				return null;
			} else if (match<=timestamp) {
				// The closest timestamp found is before the one we want
				if (middle < array.size()-1) {
					// Find the next timestamp and find the closest timestamp to it
					Long nextKey = Long.valueOf(array.get(middle + 1).longValue());
					long d1 = timestamp - match;
					long d2 = nextKey - timestamp;
					// Need to subtract 1 since when you go to the correct row number, you'll be after the object you want
					if (d1<=d2) {
						return new int[]{(map.get(array.get(middle + 1)) - 1)};
					} else {
						return new int[]{map.get(array.get(middle + 1))};
					}
				} else {
					// If we're at the end of the trace buffer
					if (greedyMatch) {
						// Use the last message
						return new int[]{mMessages.size() - 1};
					} else {
						return null;
					}
				}
			} else {
				// The closest timestamp found is after the one we want
				if (middle>0) {
					// Find the previous object and find the closest timestamp to it
					Long prevKey = array.get(middle-1);
					long d1 = timestamp - prevKey;
					long d2 = match - timestamp;
					// Need to subtract 1 since when you go to the correct row number, you'll be after the object you want
					if (d1<=d2) {
						return new int[]{(map.get(array.get(middle)) - 1)};
					} else {
						return new int[]{map.get(array.get(middle))};
					}
				} else {
					// If there's no previous object, and they want a greedy match, match the first one in the list
					if (greedyMatch) {
						return new int[]{map.get(array.get(middle))};
					} else {
						return null;
					}
				}
			}
		} finally {
			mLock.readLock().unlock();
		}
	}

	/**
	 * Return the row at the specified row index, or null if there is no such row
	 */
	public IEventRow getRow(int row) {
		mLock.readLock().lock();
		try {
			if (row > mRows.size()-1) {
				return null;
			}
			return mRows.get(row);
		} finally {
			mLock.readLock().unlock();
		}
	}

	/**
	 * Return the object displayed in the specified row
	 */
	@Override
	public Object getObject(int row) {
		IEventRow rowObject = getRow(row);
		if (rowObject != null) {
			return rowObject.getObject();
		}
		return null;
	}

	/**
	 * Return the object at the specified index (NOT row index). If the index does not exist, return null
	 */
	@Override
	public Object getObjectAtIndex(int index) {
		mLock.readLock().lock();
		try {
			// Indices beyond the message list give null.
			if (mMessages.size() <= index) {
				return null;
			}
			return mMessages.get(index);
		} finally {
			mLock.readLock().unlock();
		}
	}

	@Override
	public List<Object> listObjects() {
		mLock.readLock().lock();
		try {
			// Returns a copy so callers can iterate without holding the lock.
			return new ArrayList<Object>(mMessages);
		} finally {
			mLock.readLock().unlock();
		}
	}

	/**
	 * Get the first selected row object
	 */
	@Override
	public IEventRow getFirstSelectedRow() {
		int[] rows = getEventsPage().getTable().getSelectedIndeces();
		if (rows.length != 0) {
			int r = rows[0];
			return mRows.get(r);
		}
		return null;
	}
}
