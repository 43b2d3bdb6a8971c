package com.belbelio.debugger.views.events;

import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.Timer;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.widget.BusyHelper.BusyState;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

public class Pager {
	protected static boolean DEBUG = false;

	private Configuration mConfiguration;
	/** The current list of pages */
	private ArrayList<Page> mPageCache = new ArrayList<Page>();
	/** The current index of the page being viewed */
	private int mCurrentPage = -1;
	/** Processor for interrogating the etbsource/etbfn data */
	private EventProcessor mProcessor;
	/** The source trace data */
	private EventTraceSourceData mEventTraceSourceData;
	/** Parent events view */
	private EventsPage mEventsPage;
	protected AbstractEventModel mReceiver;
	/** The page loading mode 
	 * <li>At the beginning
	 * <li>At the end
	 * <li>Pages have been loaded from the middle
	 * */
	private Mode mMode = Mode.END;

	/** Max buffer read size in bytes. */
	public final static int MAX_READ_SIZE = 1024*1024+4096;

	/**
	 * Overall Pager Mode flag
	 */
	public static enum Mode {
		/** We are at the beginning of the data (page 0) */ 
		BEGINNING,
		/** We are in the middle of the data */
		MIDDLE,
		/** We are at the end of the data (or nearly) */ 
		END};

	/**
	 * One page of trace data
	 */
	public static class Page implements Comparable<Page> {
		/** Buffer start location on the target, */
		private long mBufferLocation;
		/** Size of the buffer to read */
		private int mReadSize;
		/** Total capture size for the trace buffer */
		private long mCaptureSize;
		/** Amount to skip in the buffer (in events) */
		private int mRecordsToSkip;
		/** Amount of events to show on this page */
		private int mRecordsToShow;
		/** Amount of post events to skip during display */
		private int mEndRecordsToSkip;
		/** Timestamp for earliest record */
		private long mFirstTimestamp = 0;
		/** Timestamp for latest record */
		private long mLastTimestamp = 0;
		
		public boolean isEmptyPage() {
			if (mRecordsToShow==0) {
				return true;
			}
			return false;
		}
		
		/**
		 * Sets the first timestamp in this page
		 * 
		 * @param firstTimestamp
		 */
		public void setFirstTimestamp(long firstTimestamp) {
			this.mFirstTimestamp = firstTimestamp;
		}
		
		/**
		 * Sets the last timestamp in this page
		 * 
		 * @param lastTimestamp
		 */
		public void setLastTimestamp(long lastTimestamp) {
			this.mLastTimestamp = lastTimestamp;
		}
		
		/**
		 * @return the initial timestamp in this page
		 */
		public long getFirstTimestamp() {
			return this.mFirstTimestamp;
		}
		
		/**
		 * @return the last timestamp in this page
		 */
		public long getLastTimestamp() {
			return this.mLastTimestamp;
		}
		
		/**
		 * @param timestamp the timestamp to check
		 * @return true is the given timestamp is contained in this page
		 */
		public boolean containsTimestamp(long timestamp) {
			if (this.mFirstTimestamp <= timestamp && timestamp <= this.mLastTimestamp) {
				return true;
			}
			return false;
		}
		
		public void setBufferLocation(long bufferLocation) {
			this.mBufferLocation = bufferLocation;
		}
		
		public void setReadSize(int readSize) {
			this.mReadSize = readSize;
		}
		
		public void setCaptureSize(long captureSize) {
			this.mCaptureSize = captureSize; 
		}
		
		public void setRecordsToSkip(int recordsToSkip) {
			this.mRecordsToSkip = recordsToSkip;
		}
		
		public void setRecordsToShow(int recordsToShow) {
			this.mRecordsToShow = recordsToShow;
		}
		
		public void setEndRecordsToSkip(int endRecordsToSkip) {
			this.mEndRecordsToSkip = endRecordsToSkip;
		}
		
		public long getBufferLocation() {
			return mBufferLocation;
		}

		public int getReadSize() {
			return mReadSize;
		}

		public int getRecordsToSkip() {
			return mRecordsToSkip;
		}

		public int getRecordsToShow() {
			return mRecordsToShow;
		}

		public int getEndRecordsToSkip() {
			return mEndRecordsToSkip;
		}
		
		@Override
		public String toString() {
			if (isEmptyPage()) {
				return "Empty Page";
			} else {
				return mBufferLocation+":"+mReadSize+", skipped="+mRecordsToSkip+", shown="+mRecordsToShow+", endRecords="+mEndRecordsToSkip+
						(isFirstPage()?" FIRST PAGE" : "")+
						(isLastPage()?" LAST PAGE" : "");
			}
		}

		@Override
		public int compareTo(Page other) {
			long delta = this.mBufferLocation - other.mBufferLocation;
			if (delta<0) return -1;
			if (delta>0) return 1;
			// Pages at the same buffer location are ordered by how many leading records they skip.
			return this.mRecordsToSkip - other.mRecordsToSkip;
		}
		
		public boolean isFirstPage() {
			// The page is first only if it starts at location 0 and skips no leading records.
			if (mBufferLocation==0 && mRecordsToSkip==0) {
				return true;
			}
			return false;
		}
		
		public boolean isLastPage() {
			// The page is last only if it reads up to the capture end and drops no records after
			// its shown ones.
			if (mBufferLocation+mReadSize==mCaptureSize && mEndRecordsToSkip==0) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Initialize the paginator
	 * 
	 * @param processor
	 * @param eventsPage
	 * @param sourceData
	 * @param configuration
	 */
	public Pager(EventProcessor processor, EventsPage eventsPage, EventTraceSourceData sourceData, Configuration configuration) {
		mProcessor = processor;
		mEventsPage = eventsPage;
		mEventTraceSourceData = sourceData;
		mConfiguration = configuration;
	}

	/**
	 * Discards all pages in the cache
	 */
	public void flush() {
		synchronized (mPageCache) {
			mPageCache.clear();
			mCurrentPage = -1;
		}
	}
	
	/**
	 * Set the paginator mode
	 * 
	 * @param mode
	 */
	public void setMode(Mode mode) {
		this.mMode = mode;
	}
	
	/**
	 * Sets the receiver of the paged event data
	 * 
	 * @param model
	 */
	public void setReceiver(AbstractEventModel model) {
		this.mReceiver = model;
	}
	
	/**
	 * @return the Configuration to be used
	 */
	public Configuration getConfiguration() {
		return mConfiguration;
	}
	
	/**
	 * @return the Source Data in use
	 */
	protected EventTraceSourceData getSourceData() {
		return this.mEventTraceSourceData;
	}
	
	/**
	 * @return the currently set Page object
	 */
	private Page getCurrentPage() {
		synchronized (mPageCache) {
			// -1 means no page is loaded (initially and after flush).
			if (mCurrentPage<0) {
				return null;
			}
			Page page = mPageCache.get(mCurrentPage);
			return page;
		}
	}
	
	public boolean canReadTrace() {
		return true;
	}
	
	/**
	 * Load the given page
	 * 
	 * @param newPage
	 */
	public void requestPage(final int newPage, final IProgressMonitor monitor) {
		// The load runs on another thread. A DTSLException is logged, and the monitor is always
		// marked done.
		Task.callOnAnotherThread(new Runnable() {
			/* (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			public void run() {
				try {
					// The total work is UNKNOWN because the number of widening read passes cannot
					// be predicted.
					monitor.beginTask(Pager_LS.PROGRESS, IProgressMonitor.UNKNOWN);
					internalRequestPage(newPage, monitor);
				} catch (DTSLException e) {
					DebuggerPlugin.log(e);
				} finally {
					monitor.done();
				}
			}
		});
	}

	/**
	 * Load the given page
	 * 
	 * @param pageAction
	 */
	public void requestPage(final PageActionType pageAction, final IProgressMonitor monitor) {
		Task.callOnAnotherThread(new Runnable() {
			/* (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			public void run() {
				try {
					monitor.beginTask(Pager_LS.PROGRESS, IProgressMonitor.UNKNOWN);
					internalRequestPage(pageAction, monitor);
				} catch (DTSLException e) {
					DebuggerPlugin.log(e);
				} finally {
					monitor.done();
				}
			}
		});
	}

	/**
	 * Load the current page
	 */
	public void requestPage(final IProgressMonitor monitor) {
		Task.callOnAnotherThread(new Runnable() {
			/* (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			public void run() {
				try {
					monitor.beginTask(Pager_LS.PROGRESS, IProgressMonitor.UNKNOWN);
					internalRequestPage(monitor);
				} catch (DTSLException e) {
					DebuggerPlugin.log(e);
				} finally {
					monitor.done();
				}
			}
		});
	}

	/**
	 * Loads a page from the page cache
	 * 
	 * @param newPage
	 * @param monitor
	 * @throws DTSLException
	 */
	void internalRequestPage(int newPage, IProgressMonitor monitor) throws DTSLException {
		synchronized (mPageCache) {
			// canReadTrace() always returns true here. Every request path returns without loading
			// when it returns false.
			if (!canReadTrace()) return;
			if (newPage < 0 || newPage >= mPageCache.size()) {
				return;
			}
			
			Page page = mPageCache.get(newPage);
			// A null entry can be in the cache because findPage and findPreviousPage return null
			// after a disconnect, and callers add that result unchecked.
			if (page==null) {
				// fall back to the default page for the current mode
				internalRequestPage(null, monitor);
				return;
			}
			
			try {
				mEventsPage.setBusyState(BusyState.BUSY);
				mEventsPage.updatePageActions(this);
				this.mCurrentPage = newPage;
				processPageData(page, monitor);
			} finally {
				mEventsPage.setBusyState(BusyState.NORMAL);
				mEventsPage.updatePageActions(this);
			}
		}
	}

	/**
	 * Loads the current page, but refresh it's contents
	 * 
	 * @param monitor
	 * @throws DTSLException
	 */
	void internalRequestPage(IProgressMonitor monitor) throws DTSLException {
		synchronized (mPageCache) {
			if (!canReadTrace()) return;
			Page page = getCurrentPage();
			if (page==null) {
				// fall back to the default page for the current mode
				internalRequestPage(null, monitor);
				return;
			}
			
			try {
				mEventsPage.setBusyState(BusyState.BUSY);
				mEventsPage.updatePageActions(this);
				processPageData(page, monitor);
			} finally {
				mEventsPage.setBusyState(BusyState.NORMAL);
				mEventsPage.updatePageActions(this);
			}
		}
	}
	
	/**
	 * Finds the page containing the given timestamp, searching from the given location,
	 * and presents it to the receiver
	 * 
	 * @param startLocation
	 * @param timestampToSelect
	 * @param monitor
	 */
	public void requestPageByTimestamp(final long startLocation, final long timestampToSelect, final IProgressMonitor monitor) {
		Task.callOnAnotherThread(new Runnable() {
			/* (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			public void run() {
				try {
					internalRequestPageByTimestamp(startLocation, timestampToSelect, monitor);
				} catch (DTSLException e) {
					DebuggerPlugin.log(e);
				}
			}
		});
	}
	
	/**
	 * Finds the page with the given startLocation and presents it to the receiver
	 * 
	 * @param startLocation
	 * @param timestampToSelect
	 * @param monitor
	 */
	void internalRequestPageByTimestamp(long startLocation, long timestampToSelect, IProgressMonitor monitor) throws DTSLException {
		if (!canReadTrace()) return;
		
		// Round the start down to a multiple of MAX_READ_SIZE. For example, 2,500,000 gives index
		// 2 and a start of 2,105,344.
		int bufferIndex = (int) (startLocation / MAX_READ_SIZE);
		startLocation = (long) bufferIndex * MAX_READ_SIZE;

		synchronized (mPageCache) {
			try {
				mEventsPage.setBusyState(BusyState.BUSY);
				mEventsPage.updatePageActions(this);
				Page page = findPageFromStartLocation(startLocation, monitor);
				
				// Walk forward while the page lies entirely before the timestamp. Stop on the last
				// page, or when the page already starts after the timestamp.
				while (page!=null && !page.containsTimestamp(timestampToSelect)) {
					if (page.getFirstTimestamp()<timestampToSelect) {
						if (page.isLastPage()) {
							break;
						}
						page = findNextPage(page, monitor);
					} else {
						break;
					}
				}
				
				// Not found: replace the timestamp with MIN_VALUE when the page starts after it,
				// otherwise with MAX_VALUE. This records which side of the page it fell on.
				if (page!=null && !page.containsTimestamp(timestampToSelect)) {
					if (page.getFirstTimestamp()>timestampToSelect) {
						timestampToSelect = Long.MIN_VALUE;
					} else {
						timestampToSelect = Long.MAX_VALUE;
					}
				}
	
				// The cache is reset to this single page and the mode becomes MIDDLE, so neither
				// HOME nor END will reuse it as a true first or last page.
				if (page!=null) {
					this.mMode = Mode.MIDDLE;
					this.mPageCache.clear();
					this.mPageCache.add(page);
					this.mCurrentPage = 0;
					mReceiver.setTimestampToSelect(timestampToSelect);
					processPageData(page, monitor);
				}
			} finally {
				mEventsPage.setBusyState(BusyState.NORMAL);
				mEventsPage.updatePageActions(this);
			}
		}
	}
	
	/**
	 * The internal request method for selecting the next page to show the user.
	 * 
	 * @param pageAction
	 * @param monitor
	 * @throws DTSLException
	 */
	void internalRequestPage(PageActionType pageAction, IProgressMonitor monitor) throws DTSLException {
		// The finally block restores the normal busy state and page actions even when
		// canReadTrace() returns false or the method recurses and returns early.
		try {
			if (!canReadTrace()) return;
			
			long captureSize = this.mEventTraceSourceData.getCaptureSize();	
			mEventsPage.setBusyState(BusyState.BUSY);
			mEventsPage.updatePageActions(this);
			
			// A null action picks HOME in BEGINNING mode and END for both END and MIDDLE.
			if (pageAction==null) {
				// find the best page action based on the page mode
				switch (mMode) {
				case BEGINNING:
					pageAction = PageActionType.HOME;
					break;
				default:
					pageAction = PageActionType.END;
					break;
				}
			}

			// page action is not null
			synchronized (mPageCache) {
				Page page = null;
				if (pageAction!=null) {
					// Computed before the switch changes the cache. It is -1 when the cache is
					// empty.
					int lastPage = mPageCache.size()-1;
					switch (pageAction) {
						case HOME:
							// Only in BEGINNING mode is cache entry 0 known to be the real first
							// page. In any other mode the cache is discarded and rebuilt from
							// location 0.
							if (this.mMode == Mode.BEGINNING && !mPageCache.isEmpty()) {
								page = mPageCache.get(0); // use the current first page in the cache. We know it is the first page
								this.mCurrentPage = 0;
							} else {
								page = findPageFromStartLocation(0, monitor);
								this.mPageCache.clear();
								this.mPageCache.add(page);
								this.mCurrentPage = 0; // by definition
								this.mMode = Mode.BEGINNING; // this is the page from the beginning
							}
							break;
							
						case PAGE_BACK:
							// Move back within the cache if possible. Otherwise fetch the
							// preceding page and prepend it, which leaves the current index at 0.
							if (mCurrentPage>0) {
								page = mPageCache.get(--mCurrentPage); // use the requested page from the cache. We know that it exists.
							} else {
								Page currentPage = getCurrentPage();
								if (currentPage==null) {
									// Recursing with a null action picks the default page for the
									// current mode.
									internalRequestPage(null, monitor);  // we must be refreshing with no data in the cache
									return;
								}
								page = findPreviousPage(currentPage, monitor);
								mPageCache.add(0, page);
								mCurrentPage = 0; // by definition
							}
							break;
							
						case PAGE_FORWARD:
							// Move forward within the cache if possible. Otherwise fetch the
							// following page and append it, which makes the current index the new
							// last entry.
							if (mCurrentPage < lastPage) {
								page = mPageCache.get(++mCurrentPage); // use the requested page from the cache. We know that it exists.
							} else {
								Page currentPage = getCurrentPage();
								if (currentPage==null) {
									internalRequestPage(null, monitor);  // we must be refreshing with no data in the cache
									return;
								}
								page = findNextPage(currentPage, monitor);
								mPageCache.add(page);
								mCurrentPage++;  // by definition, the next page
							}
							break;
						case END:
							// Only in END mode is the last cache entry the real last page. In any
							// other mode the cache is rebuilt from the capture end as a single
							// page at index 0.
							if (this.mMode == Mode.END && !mPageCache.isEmpty()) {
								page = mPageCache.get(lastPage); // use the current last page in the cache. We know it is the last page
								this.mCurrentPage = lastPage; // by definition, the last page
							} else {
								page = findPageFromEndLocation(captureSize, monitor);
								this.mPageCache.clear();
								this.mPageCache.add(page);
								this.mCurrentPage = 0; // by definition
								this.mMode = Mode.END; // this is the page from the end
							}
							break;
					} //switch
				} //if
				
				if (page!=null) {
					processPageData(page, monitor);
				}
			} // sync
		} finally {
			mEventsPage.setBusyState(BusyState.NORMAL);
			mEventsPage.updatePageActions(this);
		}
	}
	
	/**
	 * Processes a given page of data
	 * 
	 * @param page
	 * @param monitor
	 * @throws DTSLException
	 */
	protected void processPageData(Page page, IProgressMonitor monitor) throws DTSLException {
		try {
			if (DEBUG) {
				Timer.start("processPageData");
			}
			if (page==null) {
				return;
			}
			
			if (this.mReceiver!=null) {
				// The receiver is cleared before filtering, so rows from the previously shown page
				// do not mix with the new ones.
				this.mReceiver.clear();
			}
			
			EventFilter filter = this.mProcessor.getEventFilter();
			filter.setPreceedingRecordsToSkip(page.getRecordsToSkip());
			filter.setRecordsToShow(page.getRecordsToShow());
			filter.setPostRecordsToSkip(page.getEndRecordsToSkip());
			filter.setEventModel(mReceiver);
			mProcessor.process(page.getBufferLocation(), filter, page.getReadSize(), monitor);
		} finally {
			if (DEBUG) {
				// The page can be null here if the early return was taken; string concatenation
				// then prints "null".
				System.out.println(Timer.end("processPageData")+": "+page);
			}
		}
	}

	/**
	 * Use the end location and record offset to find the previous page
	 * 
	 * @param page
	 * @param monitor
	 * @throws DTSLException
	 */
	private Page findPreviousPage(Page page, IProgressMonitor monitor) throws DTSLException {
		// The previous page ends at this page's read end, and it also skips this page's shown
		// records plus its trailing skip. Its last shown record is therefore the one just before
		// this page's first.
		return findPreviousPage(monitor, page.getBufferLocation()+page.getReadSize(), page.getEndRecordsToSkip()+page.getRecordsToShow(), getConfiguration().getPageSize());
	}

	/**
	 * Use the end location to find the previous page
	 * 
	 * @param endLocation
	 * @param monitor
	 * @throws DTSLException
	 */
	private Page findPageFromEndLocation(long endLocation, IProgressMonitor monitor) throws DTSLException {
		return findPreviousPage(monitor, endLocation, 0, getConfiguration().getPageSize());
	}

	/**
	 * Use the start location to find the next page
	 * 
	 * @param startLocation
	 * @param monitor
	 * @throws DTSLException
	 */
	private Page findPageFromStartLocation(long startLocation, IProgressMonitor monitor) throws DTSLException {
		return findPage(monitor, startLocation, 0, getConfiguration().getPageSize());
	}

	/**
	 * Find the next page based on the start page data
	 * 
	 * @param page
	 * @param monitor
	 * @throws DTSLException
	 */
	private Page findNextPage(Page page, IProgressMonitor monitor) throws DTSLException {
		// The next page starts at the same buffer location and skips everything this page skipped
		// or showed, so it begins right after this page's last shown record.
		return findPage(monitor, page.getBufferLocation(), page.getRecordsToSkip()+page.getRecordsToShow(), getConfiguration().getPageSize());
	}
	
	/**
	 * Searches backwards from the end location, through the trace buffer in an attempt 
	 * to find a page with an offset of the given postRecordsToSkip value
	 * 
	 * @param monitor
	 * @param endLocation
	 * @param postRecordsToSkip
	 * @param recordsToShow
	 * @throws DTSLException
	 */
	private Page findPreviousPage(IProgressMonitor monitor, long endLocation, int postRecordsToSkip, int recordsToShow) throws DTSLException {
		if (DEBUG) {
			System.out.println("Pager.findPreviousPage(): end="+endLocation+", post="+postRecordsToSkip+", show="+recordsToShow);
			Timer.start("findPreviousPage");
		}
		EventFilter counter = mProcessor.getEventFilter();
		counter.setPreceedingRecordsToSkip(0);
		counter.setRecordsToShow(recordsToShow);
		counter.setPostRecordsToSkip(postRecordsToSkip);
		int readSize = 0;
		long startLocation = endLocation;
		int loopCounter = 0;
		
		boolean done = false;
		while (!done) {
			loopCounter++;
			counter.clear();
			// Each pass widens the window backwards by one more MAX_READ_SIZE from the fixed end.
			// For example, with end 5,000,000, pass 1 starts at 3,947,328 and pass 2 at 2,894,656,
			// until the start is clamped to 0, which forces the last pass.
			startLocation = endLocation - MAX_READ_SIZE*loopCounter;
			if (startLocation<0) {
				startLocation = 0;
				done = true;
			}
			readSize = (int) (endLocation-startLocation); 
			mProcessor.process(startLocation, counter, readSize, monitor);
			// Stop only when a full page has been shown and the requested number of trailing
			// records were actually skipped. Otherwise the window must grow further back.
			if (counter.getRecordsShown()>=getConfiguration().getPageSize() && 
				counter.getPostRecordsSkipped()>=postRecordsToSkip) {
				// bingo
				done = true;
			}
			// A lost connection returns null instead of a page, and callers may store that null in
			// the cache.
			if (!getSourceData().getController().isConnected()) {
				// don't carry on with a stale connection
				return null;
			}
			
            if (DEBUG) {
            	Timer checkpoint = Timer.checkpoint("findPreviousPage");
                // readSize/1000/1000 reports decimal megabytes.
                System.out.println("Pager.findPreviousPage(): "+checkpoint+" loop="+loopCounter+", start="+startLocation+", readSize="+readSize/MAX_READ_SIZE+" 1MB buffers ("+readSize/1000/1000+"MB)");
            }
            
		}
		// Derive the page from the records counted. For example, a total of 1500 with post 200 and
		// show 1000 gives 1300 candidate records, 1000 shown and 300 skipped at the front. A total
		// of 150 with post 200 goes negative, and both values clamp to 0, which gives an empty
		// page.
		int numRecords = counter.getTotalRecords(); // includes initial skipped events
		numRecords -= postRecordsToSkip; // remove the advised post events skip count
		int calculatedRecordsToShow = numRecords;
		if (calculatedRecordsToShow > recordsToShow) {
			calculatedRecordsToShow = recordsToShow;
		}
		if (calculatedRecordsToShow<0) {
			calculatedRecordsToShow = 0;
		}
		numRecords -= calculatedRecordsToShow;
		if (numRecords < 0) {
			numRecords = 0;
		}
		int skipRecords = numRecords;
		
		Page page = new Page();
		page.setBufferLocation(startLocation);
		page.setReadSize(readSize);
		page.setCaptureSize(getSourceData().getCaptureSize());
		page.setRecordsToSkip(skipRecords);
		page.setRecordsToShow(calculatedRecordsToShow);
		page.setEndRecordsToSkip(postRecordsToSkip);
		page.setFirstTimestamp(counter.getFirstTimestamp());
		page.setLastTimestamp(counter.getLastTimestamp());
		if (DEBUG) {
			System.out.println(Timer.end("findPreviousPage")+" "+loopCounter+" loops");
		}
		return page;
	}

	/**
	 * Searches forwards from the start location, through the trace buffer for the given records
	 * 
	 * @param monitor
	 * @param startLocation
	 * @param recordsToSkip
	 * @param recordsToShow
	 * @return Page
	 * @throws DTSLException
	 */
	private Page findPage(IProgressMonitor monitor, long startLocation, int recordsToSkip, int recordsToShow) throws DTSLException {
		if (DEBUG) {
			System.out.println("Pager.findPage(): start="+startLocation+", pre="+recordsToSkip+", show="+recordsToShow);
			Timer.start("findPage");
		}
		EventFilter counter = mProcessor.getEventFilter();
		counter.setPreceedingRecordsToSkip(recordsToSkip);
		counter.setRecordsToShow(recordsToShow);
		int readSize = 0;
		long captureSize = this.getSourceData().getCaptureSize();
		boolean done = false;
		int loopCounter = 0;
		while (true) {
			// The page is built here, at the top of the loop, so the counters it copies come from
			// the last process() call, including the clamped final read.
			if (done) {
				Page page = new Page();
				page.setBufferLocation(startLocation);
				page.setReadSize(readSize);
				page.setCaptureSize(captureSize);
				page.setRecordsToSkip(counter.getPreceedingRecordsSkipped());
				page.setRecordsToShow(counter.getRecordsShown());
				page.setEndRecordsToSkip(counter.getExtraPostRecords()); // remaining events at end of page
				page.setFirstTimestamp(counter.getFirstTimestamp());
				page.setLastTimestamp(counter.getLastTimestamp());
				if (DEBUG) {
					System.out.println(Timer.end("findPage")+" "+loopCounter+" loops");
				}
				return page;
			}
			
			loopCounter++;
			counter.clear();
			// The read size grows by loopCounter times MAX_READ_SIZE, so it reaches 1x, 3x, 6x,
			// 10x the buffer size on successive passes (1,052,672, then 3,158,016, then 6,316,032
			// bytes). Every pass re-reads from the same start location because the counters were
			// cleared.
			readSize += MAX_READ_SIZE*loopCounter;
			// Clamp the read to the end of the capture. Setting done still lets this final window
			// be processed below, and the page is built at the top of the next iteration.
			if (startLocation+readSize >= captureSize) {
				readSize = (int) (captureSize - startLocation);  // force the max value we can read, which is the end of the buffer
				done = true;
			}
	        if (DEBUG) {
	            System.out.println("Pager.findPage(): loop="+loopCounter+", start="+startLocation+", readSize="+readSize/MAX_READ_SIZE+" "+MAX_READ_SIZE+"K buffers");
	        }
	        
	        mProcessor.process(startLocation, counter, readSize, monitor);
	        
	        if (counter.getRecordsShown()>=getConfiguration().getPageSize()) {
				// we've collected enough events
	        	done = true;
			}
	        if (!getSourceData().getController().isConnected()) {
	        	// don't carry on with a stale connection
	        	return null;
	        }
		}
	}
	
	/**
	 * Checks if the requested page action is allowed in this state
	 * 
	 * @param pageAction
	 * @return true if the requested action is allowed
	 */
	public boolean isAllowed(PageActionType pageAction) {
		// While busy, every page action is refused, so the UI cannot start a second load during
		// one already running.
		if (mEventsPage.isBusy()) {
			return false;
		}

		if (!canReadTrace()) return false;
		
		Page page = getCurrentPage();
		switch (pageAction) {
			// HOME is refused only when the mode is already BEGINNING and the current page is the
			// real first page.
			case HOME:
				if (page!=null) {
					if (this.mMode == Mode.BEGINNING) {
						if (page.isFirstPage()) {
							return false;
						}
					}
				}
				break;
			case PAGE_BACK:
				if (page ==null) {
					return false;
				}
				if (page.isFirstPage()) {
					return false;
				}
				break;
			case PAGE_FORWARD:
				if (page==null) {
					return false;
				}
				if (page.isLastPage()) {
					return false;
				}
				break;
			case END:
				// END is refused only when the mode is already END and the current page is the
				// real last page.
				if (page!=null) {
					if (this.mMode == Mode.END) {
						if (page.isLastPage()) {
							return false;
						}
					}
				}
				break;
			default:
				return false;
		}
		return true;
	}
	
	/**
	 * Clean up and get rid of all the cached data
	 */
	public void dispose() {
		synchronized (mPageCache) {
			mPageCache.clear();
		}
		if (this.mProcessor!=null) {
			this.mProcessor.clear();
		}
	}
	
	/**
	 * Returns a suitable description of the current page status
	 * 
	 * @return the page status description
	 */
	public String getDescription() {
		String modeText = null;
		// Read without the lock; -1 short-circuits to the no-data text before the cache is
		// indexed.
		int page = mCurrentPage;
		if (page==-1) {
			return Pager_LS.DESCRIPTION_NO_DATA;
		}
		int pages = 0;
		// The "+" shows that more pages exist beyond the cached ones. It is dropped once the cache
		// reaches the real end on the side(s) the mode leaves open.
		String plus = "+";
		synchronized (mPageCache) {
			pages = mPageCache.size();
			switch (mMode) {
				case BEGINNING:
					modeText = "beginning";
					Page lastPage = mPageCache.get(pages-1);
					if (lastPage.isLastPage()) {
						plus = "";
					}
					break;
				case END:
					modeText = "end";
					Page firstPage = mPageCache.get(0);
					if (firstPage.isFirstPage()) {
						plus = "";
					}
					break;
				case MIDDLE:
					modeText = "middle";
					lastPage = mPageCache.get(pages-1);
					firstPage = mPageCache.get(0);
					if (lastPage.isLastPage() && firstPage.isFirstPage()) {
						plus = "";
					}
					break;
			}
		}
		// The page index is shown one-based.
		return MessageFormat.format(Pager_LS.DESCRIPTION, Integer.toString(page+1), Integer.toString(pages)+plus, modeText);
	}
	
	/**
	 * @return the current paginator mode
	 */
	public Mode getMode() {
		return this.mMode;
	}
	
	/**
	 * Searches the current cache of pages for the given timestamp
	 * 
	 * @param timestamp
	 * @return the index of the page the timestamp was found 
	 */
	public int findExistingPageByTimestamp(long timestamp) {
		synchronized (this.mPageCache) {
			for (int i=0; i<mPageCache.size(); i++) {
				Page page = mPageCache.get(i);
				if (page.containsTimestamp(timestamp)) {
					return i;
				}
			}
			return -1;
		}
	}
	
	/**
	 * Searches the current pages for the given timestamp
	 * 
	 * @see #findExistingPageByTimestamp(long)
	 * 
	 * @param timestamp
	 * @return true if the request page was found
	 */
	public boolean requestExistingPageByTimestamp(long timestamp, IProgressMonitor monitor) {
		// This runs on the calling thread, unlike the requestPage methods. The selection is set
		// before the page loads, and a DTSLException is reported as false.
		int pageNumber = findExistingPageByTimestamp(timestamp);
		if (pageNumber>=0) {
			try {
				mReceiver.setTimestampToSelect(timestamp);
				internalRequestPage(pageNumber, monitor);
				return true;
			} catch (DTSLException e) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Manages sort parameters and is responsible for scanning the data
	 * and extracting the data to be displayed.
	 * <li>
	 * Controls the number of records to show for a page. 
	 * mRecordsToShow defaults to 0.
	 */
	public static class EventFilter {
		/** The model to receive processed data */
		protected AbstractEventModel mDestinationModel;
		/** The number of preceeding events to skip */
		protected int mPreceedingSkippedRecords = 0;
		/** Max number of events to show on the page */
		protected int mRecordsToShow = 0;
		/** Max number of post events to skip at the end of the page */
		protected int mPostRecordsToSkip = 0;
		/** Number of events skipped initially */ 
		protected int mPreceedingRecordsSkipped = 0;
		/** Number of events shown on this page */
		protected int mRecordsShown = 0;
		/** Number of post events skipped after the page end */
		protected int mPostRecordsSkipped = 0;
		/** Extra events left at the end of the page */
		protected int mExtraPostRecords = 0;
		protected long mFirstTimestamp = 0;
		protected long mLastTimestamp = 0;

		public long getFirstTimestamp() {
			return mFirstTimestamp;
		}
		
		public boolean containsTimestamp(long timestamp) {
			if (mFirstTimestamp <= timestamp && timestamp <= mLastTimestamp) {
				return true;
			}
			return false;
		}
		
		public long getLastTimestamp() {
			return mLastTimestamp;
		}

		public void setEventModel(AbstractEventModel model) {
			this.mDestinationModel = model;
		}
		
		public void setPreceedingRecordsToSkip(int skip) {
			this.mPreceedingSkippedRecords = skip;
		}
		
		public void setRecordsToShow(int show) {
			this.mRecordsToShow = show;
		}
		
		public void setPostRecordsToSkip(int skip) {
			this.mPostRecordsToSkip = skip;
		}
		
		public int getRecordsShown() {
			return mRecordsShown;
		}
		
		public int getPreceedingRecordsSkipped() {
			return mPreceedingRecordsSkipped;
		}
		
		public int getPostRecordsSkipped() {
			return mPostRecordsSkipped;
		}
		
		/**
		 * @return the current total number of records received (resettable prior to completion)
		 */
		public int getTotalRecords() {
			// The total covers every record seen in the read window: skipped, shown, post-skipped
			// and extra trailing records.
			return mPreceedingRecordsSkipped + mRecordsShown + mPostRecordsSkipped + mExtraPostRecords;
		}

		public int getExtraPostRecords() {
			return mExtraPostRecords;
		}
		
		/**
		 * Clears all counters
		 */
		public void clear() {
			mRecordsShown = 0;
			mPreceedingRecordsSkipped = 0;
			mPostRecordsSkipped = 0;
			mExtraPostRecords = 0;
			mFirstTimestamp = 0;
			mLastTimestamp = 0;
		}
		
		/**
		 * Hook for post processing of the received data; does nothing by default.
		 */
		public void postProcess() {}

		@Override
		public String toString() {
			return "pre="+mPreceedingRecordsSkipped+", show="+mRecordsShown+", post="+mPostRecordsSkipped+", extraPost="+mExtraPostRecords+
				"ts="+mFirstTimestamp+"-"+mLastTimestamp;
		}
	}

}
