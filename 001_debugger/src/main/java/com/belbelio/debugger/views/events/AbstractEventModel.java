/*
 * Base for event table models: it registers as an update listener on a trace data source, builds a
 * Pager over that source through the subclass factory, and routes refresh, paging and update
 * requests to that pager with a progress monitor. Subclasses supply the columns, the event
 * processor, the pager and the current selection. The pager exists only while a data source is
 * set, so setDataSource must come before paging has any effect, and refresh expects a pager to
 * exist. Source updates are moved onto the UI thread and skipped while the page is frozen unless
 * forced. A pending timestamp selection is stored under a lock and consumed once by
 * selectRecordsByTimestamp.
 */
package com.belbelio.debugger.views.events;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.progress.MultipleProgressDialog;
import com.belbelio.debugger.views.trace.TraceTimestamps;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.widget.bigtable.IBigTableColumn;

import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.events.ControlEvent;

public abstract class AbstractEventModel implements IEventModel
{
    private Configuration mConfiguration;

    /**
     * Built on first call to getColumns and then reused.
     */
    private List<IBigTableColumn> mColumns;

    EventsPage mEventsPage;
    // The (non-transformed yet) data source from which this model can
    // process all trace records
    EventTraceSourceData mRawDataSource;

    /**
     * Null until a data source is set and again after the source is set to null; each new source
     * gets a new pager.
     */
    private Pager mPager;

    public AbstractEventModel(EventsPage eventsPage)
    {
        mEventsPage = eventsPage;
    }

    /**
     * Ignored when no pager exists, so a mode set before setDataSource does not carry over.
     */
    public void setPagingMode(Pager.Mode mode)
    {
        if (mPager != null)
        {
            mPager.setMode(mode);
        }
    }

    /**
     * Returns null rather than a default mode when there is no pager.
     */
    public Pager.Mode getPagingMode()
    {
        if (mPager != null)
            return mPager.getMode();
        return null;
    }

    public Pager getPager()
    {
        return mPager;
    }
    
    public void updateBounds()
    {
        
    }
    
    /**
     * @return The first selected row in the table
     *         The caller must be the UI thread.
     */
    public abstract IEventRow getFirstSelectedRow();

    /**
     * Factory the subclass implements; setDataSource calls it once per non-null source.
     */
    protected abstract Pager createPager(EventTraceSourceData mTransformedDataSource);

    public abstract EventProcessor getProcessor();

    /**
     * Calls clear first, then asks the pager for a page again; requires that a data source, and so
     * a pager, has been set.
     */
    public void refresh()
    {
        clear();
        mPager.requestPage(MultipleProgressDialog.createProgressMonitor(AbstractEventModel_LS.UPDATING_TRACE));
    }

    @Override
    public void setDataSource(EventTraceSourceData dataSource)
    {
        // Unregisters from the old source before replacing it so the old source stops calling
        // eventDataUpdated on this model.
        if (mRawDataSource != null)
            mRawDataSource.removeEventUpdateListener(this);

        Pager.Mode mode = null;

        // Dispose the old pager object, if it exists.
        if (mPager != null)
        {
            // The old mode is read before disposal so it can be reapplied to the new pager.
            mode = mPager.getMode();
            mPager.dispose();
            mPager = null;
        }

        mRawDataSource = dataSource;

        if (mRawDataSource != null)
        {
            mRawDataSource.addEventUpdateListener(this);

            // A previous mode of MIDDLE is not reapplied, so the new pager keeps the mode
            // createPager gave it; any other non-null mode, and no mode when there was no old
            // pager, follows the restore rule below.
            mPager = createPager(dataSource);
            // Restore the previous page mode
            if (mode != null && mode != Pager.Mode.MIDDLE)
            {
                mPager.setMode(mode);
            }

            // The first page is requested with a null action, whereas page passes the caller's
            // action.
            mPager.requestPage(null, MultipleProgressDialog.createProgressMonitor(AbstractEventModel_LS.UPDATING_TRACE));
        }
    }

    @Override
     public String getDescription()
     {
         // Empty text when no data source, and so no pager, is set.
         return mPager != null ? mPager.getDescription() : ""; //$NON-NLS-1$
     }

    public EventTraceSourceData getDataSource()
    {
        return mRawDataSource;
    }

    public EventsPage getEventsPage()
    {
        return mEventsPage;
    }

    @Override
    public boolean isFrozen()
    {
        return mEventsPage.isFrozen();
    }

    @Override
    public List<IBigTableColumn> getColumns()
    {
        // Table columns never change within a model so we should only ever
        // create the columns once:
        if (mColumns == null)
        {
            // Columns are fixed per model, so creating them once is enough.
            mColumns = createColumns();
        }
        return mColumns;
    }

    protected abstract List<IBigTableColumn> createColumns();

    /**
     * @return The height of any given row in the table
     *         The caller must be the UI thread.
     */
    public int getRowHeight()
    {
        // Indicate that it can be ignored if not required
        return 0;
    }
    /**
     * @return The width of a single character in the table
     *         The caller must be the UI thread.
     */
    public int getCharWidth()
    {
        // Indicate that it can be ignored if not required
        return 0;
    }

    /**
     * NB: this method may be called from worker thread.
     */
    @Override
    public void eventDataUpdated(EventTraceSourceData eventData)
    {
        // This may run on a worker thread, so the update is handed to the UI thread; it is not
        // forced, so a frozen page ignores it, and auto-scrolling is disabled.
        Runnable displayWork = new Runnable()
        {
            @Override
            public void run()
            {
                boolean force = false;
                boolean forceDisableTableAutoScrolling = true;
                updateTrace(force, forceDisableTableAutoScrolling);
            }
        };

        UITask.callOnUIThread(displayWork);
    }

    @Override
    public void updateTrace(boolean forceUpdate, boolean disableAutoScrolling)
    {
        // Acts only when a pager exists and either the page is not frozen or the caller forces it;
        // e.g. frozen with forceUpdate false does nothing. With disableAutoScrolling the pager is
        // flushed before the new page request.
        if ((forceUpdate || !mEventsPage.isFrozen()) && (mPager != null))
        {
            if (disableAutoScrolling)
            {
                mPager.flush();
            }
            IProgressMonitor monitor = MultipleProgressDialog.createProgressMonitor(AbstractEventModel_LS.UPDATING_TRACE);
            mPager.requestPage(monitor);
        }
    }

    @Override
    public void setConfiguration(Configuration configuration)
    {
        mConfiguration = configuration;
    }
    
    public Configuration getConfiguration()
    {
        return mConfiguration;
    }

    @Override
    public void dispose()
    {
        // Unregisters from the source and disposes the pager, mirroring what setDataSource sets
        // up.
        if (mRawDataSource != null)
        {
            mRawDataSource.removeEventUpdateListener(this);
        }

        if (mPager != null)
        {
            mPager.dispose();
        }
    }

   
    public void controlMoved(ControlEvent e) {}

    public void controlResized(ControlEvent e) {}

    public ConnectionController getController()
    {
        return mEventsPage.getController();
    }
    
    /**
     * Null when the page has no controller.
     */
    public TraceTimestamps getTimestamps()
    {
        ConnectionController c = getController();
        if (c != null)
        {
            return c.getTraceTimestamps();
        }
        return null;
    }

		@Override
		public void setTraceTimestampOrigin()
		{
			// Makes the first selected row's timestamp the trace timestamp origin; does nothing
			// with no selection or no controller, and per getFirstSelectedRow must run on the UI
			// thread.
			IEventRow row = getFirstSelectedRow();
	        if (row != null)
	        {
		    ConnectionController c = getController();
	            if (c != null)
				c.getTraceTimestamps().setTraceTimestampOrigin(row.getTimestamp());
	        }
		}

	@Override
		public void syncTimestamps()
		{
		    // Same guards as setTraceTimestampOrigin, but syncs timestamps to the selected row
		    // instead.
		    IEventRow row = getFirstSelectedRow();
	        if (row != null)
	        {
		    ConnectionController c = getController();
	            if (c != null)
				c.getTraceTimestamps().syncTimestamp(row.getTimestamp());
	        }
	    }

    public boolean isTimestampInSeconds()
    {
    		return getEventsPage().isTimestampInSeconds();
    }

    public String formatTimestamp(long ts)
    {
        TraceTimestamps timestamps = getTimestamps();
        // Returns null when there is no controller, so callers must handle a missing string.
        if (timestamps != null)
        {
            return timestamps.formatRawTimestamp(ts, isTimestampInSeconds());
        }
        return null;
    }    
    
    @Override
    public void page(PageActionType action)
    {
        // Paging is ignored when no pager exists.
        if (mPager != null)
        {
            mPager.requestPage(action, MultipleProgressDialog.createProgressMonitor(AbstractEventModel_LS.UPDATING_TRACE));
        }
    }

    /**
     * 0 means no pending selection; Long.MIN_VALUE and Long.MAX_VALUE mark the first and last row.
     */
    private long mTimestampToSelect = 0;
    /**
     * Guards mTimestampToSelect between the setter and selectRecordsByTimestamp.
     */
    private ReentrantReadWriteLock mTimeStampLock = new ReentrantReadWriteLock();

    public void setTimestampToSelect(long mTimeStamp)
    {
        mTimeStampLock.writeLock().lock();
        try {
            mTimestampToSelect = mTimeStamp;
        }
        finally
        {
            mTimeStampLock.writeLock().unlock();
        }
    }

    public void selectRecordsByTimestamp()
    {
        // The write lock is taken because the pending value is also reset. With 10 rows: MIN_VALUE
        // selects row 0, MAX_VALUE selects row 9, and any other nonzero value selects the rows
        // findRowIndecesForTimestamp returns, if any. With no rows or no pending value nothing is
        // selected.
        mTimeStampLock.writeLock().lock();
        try {
            int rows = getRows();
            if (mTimestampToSelect != 0 && rows > 0)
            {
                if (mTimestampToSelect == Long.MIN_VALUE)
                {
                    mEventsPage.getTable().selectAndScrollIntoView(new int[] {0});
                }
                else if (mTimestampToSelect == Long.MAX_VALUE)
                {
                    mEventsPage.getTable().selectAndScrollIntoView(new int[] {rows-1});
                }
                else
                {
                    int[] selectedIndeces = findRowIndecesForTimestamp(mTimestampToSelect, true);
                    if (selectedIndeces!= null && selectedIndeces.length > 0)
                        mEventsPage.getTable().selectAndScrollIntoView(selectedIndeces);
                }
            }
        }
        finally
        {
            // Cleared in finally, even if selecting throws, so each pending request is used at
            // most once.
            mTimestampToSelect = 0;
            mTimeStampLock.writeLock().unlock();
        }
    }

    /**
     * Delegates to the pager, so a data source must have been set first.
     */
    public boolean findTimestampInExistingPages(long tmstamp, IProgressMonitor progressMonitor)
    {
        return getPager().requestExistingPageByTimestamp(tmstamp, progressMonitor);
    }

} // end AbstractEventModel class
