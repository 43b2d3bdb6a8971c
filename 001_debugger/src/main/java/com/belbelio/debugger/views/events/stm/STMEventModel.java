/*
 * Holds the decoded STM packets and the table rows built from them for the events page's table,
 * with a read-write lock guarding both lists. A pager created here gets this model as its
 * receiver. setData swaps in a new packet list and row list together, then asks the page to
 * redraw. The table pulls row counts, columns and renderers from here, the renderers read rows
 * back through getRow and getObject, and timestamp queries map a time to row indices.
 */
package com.belbelio.debugger.views.events.stm;

import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMTimestamp;
import com.belbelio.debugger.views.events.AbstractEventModel;
import com.belbelio.debugger.views.events.EventProcessor;
import com.belbelio.debugger.views.events.EventTraceSourceData;
import com.belbelio.debugger.views.events.EventsPage;
import com.belbelio.debugger.views.events.IEventRow;
import com.belbelio.debugger.views.events.Pager;
import com.belbelio.debugger.views.events.STMEventProcessor;
import com.belbelio.eclipse.toolkit.widget.bigtable.BigTableColumn;
import com.belbelio.eclipse.toolkit.widget.bigtable.IBigTableCellRenderer;
import com.belbelio.eclipse.toolkit.widget.bigtable.IBigTableColumn;

import gnu.trove.TIntArrayList;
import gnu.trove.TIntHashSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class STMEventModel extends AbstractEventModel
{		
	// guards mData and mRows
	private ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
		
	// wrapped STM objects including their timestamps
	List<STMObjectWrapper> mData = new ArrayList<STMObjectWrapper>();
	
	// rows for paging and table
	List<IEventRow> mRows = new ArrayList<IEventRow>();

	// text renderer
	STMDataTextRenderer mTextRenderer;
	
	// icon renderer
	STMImageRenderer mImageRenderer;
	
    /**
     * The order here sets the table's column order, and each column's id is its enum ordinal,
     * which getRenderer compares against ICON's ordinal.
     */
    private STMColumn[] mDataColumns = new STMColumn[] { STMColumn.MASTER, STMColumn.CHANNEL,
                                                         STMColumn.TIMESTAMP, STMColumn.ICON, 
                                                         STMColumn.SIZE, STMColumn.DATA  };

	public STMEventModel(EventsPage page)
	{
		super(page);
		
		mTextRenderer = new STMDataTextRenderer(this);
		mImageRenderer = new STMImageRenderer(this);
	}
	
	@Override
	public int getRows()
	{
		return mRows.size();
	}
	
	public List<IEventRow> getEventRows()
	{
		return mRows;
	}
	
	@Override
	public void clear()
	{
		mLock.writeLock().lock();
		
		try
		{
			mData.clear();
			mRows.clear();
		}
		finally
		{
			mLock.writeLock().unlock();
		}
	}

	/**
	 * Both lists are replaced under one write-lock hold, so readers that take the read lock never
	 * see new packets with old rows. The lock is reentrant, so the nested clear() can take it
	 * again.
	 */
	public void setData(List<STMObjectWrapper> objects, List<IEventRow> rows)
	{
		mLock.writeLock().lock();
		
		try
		{		
			clear();
			
			mData.addAll(objects);
			mRows.addAll(rows);
			
	        // refresh table immediately
	        getEventsPage().redrawOnUIThread();
		}
		finally
		{
			mLock.writeLock().unlock();
		}
	}
	
	@Override
	public boolean hasTimestamps()
	{
		for (STMObjectWrapper wrapper : this.mData)
		{
			if (wrapper.mTimestamp != null)
				return true;
		}

		return false;
	}

	/**
	 * Returns true on an exact match, or when a timestamped packet at or after the target follows
	 * one before it, so the target lies inside the covered range. Example: stamps 10 and 20 with
	 * target 15 give true; targets 5 and 25 give false because nothing brackets them.
	 */
	public boolean hasTimestamp(long timestampNsec)
	{
		boolean hasSmallerTimetamp = false;
		
		for (STMObjectWrapper wrapper : this.mData)
		{
			if (wrapper.mTimestamp != null)
			{
				long ts = wrapper.mTimestamp.getTime();
				
				if (ts < timestampNsec)
					hasSmallerTimetamp = true;
				
				else if (hasSmallerTimetamp || ts == timestampNsec)
					return true;
			}
		}

		return false;
	}
	
	@Override
	public Long getTimestampAsLong(int row)
	{
		STMTimestamp ts = getTimestamp(row);
		if (ts != null)
			return ts.getTime();
		
		return null;
	}
	
	/**
	 * Null when no packet carries a timestamp, or when the row's object is not a wrapper.
	 */
	public STMTimestamp getTimestamp(int row)
	{
		mLock.readLock().lock();
		
		try
		{
			if (!hasTimestamps())
				return null;
			
			Object o = mRows.get(row).getObject();
			if (!(o instanceof STMObjectWrapper))
				return null;
			
			return ((STMObjectWrapper)o).mTimestamp;
		}
		finally
		{
			mLock.readLock().unlock();
		}
	}

	/**
	 * Rows are matched by reference against each row's object, which is its wrapper, so a data
	 * packet split over several rows yields all of their indices. A null argument yields an empty
	 * array.
	 */
	public int[] findRowsForObject(Object o)
	{
		mLock.readLock().lock();
		
		try
		{
			TIntHashSet rows = new TIntHashSet();
			
			if (o != null)
			{
				int index = 0;
				
				for (IEventRow row : mRows)
				{
					if (((STMRow) row).getObject() == o)
						rows.add(index);
					
					index++;
				}
			}
			
			return rows.toArray();
		}
		finally
		{
			mLock.readLock().unlock();
		}
	}
	
	
	/**
	 * Collects rows whose packet time equals the target and stops at the first later one, so
	 * results assume rows in ascending time order. Rows without a wrapper or a timestamp are
	 * skipped. If no exact match came before that later row, the nearer of it and the preceding
	 * row is chosen instead.
	 */
	@Override
	public int[] findRowIndecesForTimestamp(long timestamp, boolean greedyMatch)
	{
		TIntArrayList indeces = new TIntArrayList();
		
		for (int i=0, size=mRows.size(); i<size; i++)
		{
			IEventRow row = mRows.get(i);
			
			// data or text row?
			Object o = row.getObject();
			if (!(o instanceof STMObjectWrapper))
				continue;

			STMObjectWrapper wrapper = (STMObjectWrapper)o;
			
			STMTimestamp ts = wrapper.mTimestamp;
			if (ts == null) // no timestamp for object
				continue;  
				
			if (ts.getTime() == timestamp) // exact found
			{
				indeces.add(i);
			}
			else if (ts.getTime() > timestamp)
			{
				// need to found out which timestamp is closest
				if (indeces.size() == 0)
				{
					if (i > 0) // not lowest
					{
						IEventRow previousRow = mRows.get(i - 1);
						
						// calculate difference and add either closest
						long diff = ts.getTime() - timestamp;
						// The previous row's time comes from IEventRow, which for STMRow is 0 when
						// that packet has no timestamp. Example: previous 100, current 130 and
						// target 110 give diff 20 and diffPrev 10, so row i-1 is picked; equal
						// gaps also pick i-1.
						long diffPrev = timestamp - previousRow.getTimestamp();
						
						if (diff < diffPrev)		
							indeces.add(i);
						else
							indeces.add(i-1);
					}
					else if (greedyMatch) // lowest...so add
					{
						indeces.add(i);
					}
				}
				
				// that's definitely the closest
				break;
			}
		}
		
		// greedy add the last row if still nothing found
		if (greedyMatch && indeces.size() == 0)
			indeces.add(mRows.size()-1);
		
		// Null rather than an empty array when nothing matched.
		return indeces.isEmpty() ? null : indeces.toNativeArray();
	}
	

	public IEventRow getRow(int row)
	{
		mLock.readLock().lock();
		
		try
		{
			// Indices past the end give null instead of throwing, and the image renderer checks
			// for this.
			if (row > mRows.size() - 1)
				return null;
			
			return mRows.get(row);
		}
		finally
		{
			mLock.readLock().unlock();
		}
	}
	
	@Override
	public Object getObject(int row)
	{
		IEventRow eRow = getRow(row);
		if (eRow != null)
			return eRow.getObject();
		
		return null;
	}
	
	@Override
	public Object getObjectAtIndex(int index)
	{
		return mData.get(index);
	}
	
	@Override
	public List<Object> listObjects()
	{
		// A new list is returned, so changes the caller makes do not touch mData, though the
		// wrappers themselves are shared.
		return new ArrayList<Object>(mData);
	}
	
	@Override
	public IEventRow getFirstSelectedRow()
	{
		int rows[] = getEventsPage().getTable().getSelectedIndeces();
		if (rows.length == 0)
			return null;
		
		return mRows.get(rows[0]);
	}
	
	@Override
	public EventProcessor getProcessor()
	{
		return new STMEventProcessor(getDataSource(), getConfiguration());
	}

	@Override
	protected Pager createPager(EventTraceSourceData dataSource)
	{
		// Each pager gets a fresh processor from getProcessor and this model as its receiver.
		Pager pager = new Pager(getProcessor(), getEventsPage(), dataSource, getConfiguration());
		pager.setReceiver(this);

		return pager;
	}
	
	@Override
	public List<IBigTableColumn> createColumns()
	{
		List<IBigTableColumn> columns = new ArrayList<IBigTableColumn>();
	    for (STMColumn column : mDataColumns)
	    {
	    	BigTableColumn c = new BigTableColumn(column.ordinal(), column.getName(), 
	    			column.getToolTip(), column.getDefaultSize(), column.getMinimumWidth());

	    	// disable auto-size for Icons column
	    	c.setAutoSizeColumn(column != STMColumn.ICON); 
	    	columns.add(c);
	    }
	    
	    return columns;
	}


	@Override
	public IBigTableCellRenderer getRenderer(IBigTableColumn column, int row)
	{
		// render Icons
		if (column.getId() == STMColumn.ICON.ordinal())
			return mImageRenderer;
		
		// render other text data
		return mTextRenderer;
	}
	
}
