package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.source.SourceAnnotations;

import gnu.trove.TLongArrayList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Manages state representing current breakpoints within a session.
 */
public class ConnectionBreakpointState
{	
	private ConnectionController mController;
	
	/** The active breakpoints */
	private List<UXBreakpoint> mBreakpoints = Collections.synchronizedList(new ArrayList<UXBreakpoint>());
	
	/** Whether or not breakpoints are disabled */
	private boolean mSkip;
	
	/** The history of this breakpoint state */
	private ArrayList<String> mHistory = new ArrayList<String>();
	
	/** The lock guarding this state */
	private ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();

	/**
	 * Creates breakpoint state.
	 * @param controller the controller 
	 */
	public ConnectionBreakpointState(ConnectionController controller)
	{
		mController = controller;
	}
	
	/**
	 * Returns the controller.
	 * @return the controller
	 */
	public ConnectionController getController()
	{
		return mController;
	}
		
	/**
	 * Searches for an engine breakpoint, and replaces the state if found, 
	 * or creates a new one if setting new.
	 * @param breakpoint the engine breakpoint
	 * @param create whether to create a new ux-breakpoint
	 * @return the new ux-breakpoint or null if not found
	 */
	public UXBreakpoint replace(Breakpoint breakpoint, boolean create)
	{
		// The write lock is held across the lookup and the update, so no other thread can add the
		// same engine breakpoint between them. find takes the read lock, which a thread already
		// holding the write lock may acquire.
		UXBreakpoint ux = null;
		
		mLock.writeLock().lock();
		
		try
		{
			ux = find(breakpoint);
			
			// With create false, an engine breakpoint that no ux-breakpoint tracks is ignored and
			// null is returned.
			if (ux == null && create)
			{
				ux = new UXBreakpoint(mController, breakpoint);
			}
			
			if (ux != null)
			{
				replace(ux, breakpoint, true);
			}
		}
		finally
		{
			mLock.writeLock().unlock();
		}
		
		return ux;
	}
	
	/**
	 * Removes the engine breakpoint associated with the given ux-breakpoint
	 * @param ux the ux-breakpoint
	 */
	public void unmap(UXBreakpoint ux)
	{
		// Passing setState as false is required here: the setState branch reads bp's properties
		// and would fail on the null breakpoint.
		replace(ux, null, false);
	}
	
	/**
	 * Associate the given breakpoint with the engine.
	 * @param ux the ux breakpoint
	 * @param bp the engine breakpoint
	 * @param setState whether to replace setting state (i.e. from engine) as well as engine state
	 */
	public void replace(UXBreakpoint ux, Breakpoint bp, boolean setState)
	{		
		try
		{
			mLock.writeLock().lock();
				
			// Removing before adding keeps a single entry per ux-breakpoint and moves it to the
			// end of the list.
			mBreakpoints.remove(ux);
			mBreakpoints.add(ux);
			ux.setEngineBreakpoint(bp, setState);
			
			// When setState is true, bp must be non-null. Every user-visible setting is then
			// overwritten from the engine's properties.
			if (setState)
			{
				ux.setIgnoreCount(bp.getProperties().getCurrentIgnoreCount());
				ux.setIgnoreCountStart(bp.getProperties().getInitialIgnoreCount());
				ux.setCondition(bp.getProperties().getCondition());
				ux.setVMID(bp.getProperties().getVMID());
				ux.setVerbose(!bp.getProperties().isSilenced());
				String script = bp.getProperties().getScript();
				// A null or empty script path means the breakpoint has no action file.
				ux.setActionFile(script == null || script.equals("") ? null : new File(script));
				List<IExecutionContext> iThreads = bp.getProperties().listStopOnThreads();
				TLongArrayList threads = new TLongArrayList();
				
				// A missing or empty thread list turns thread filtering off. An empty id list is
				// still stored, so ids from an earlier state are cleared.
				if (iThreads == null || iThreads.isEmpty())
				{
					ux.setThreadsEnabled(false);
				}
				else
				{
					ux.setThreadsEnabled(true);
					
					for (IExecutionContext iThread : iThreads)
					{
						threads.add(UXThread.getIdentifier(iThread));
					}
				}
				
				ux.setStopThreadIDs(threads);
			}
			
			// Any earlier error is cleared, including when the engine breakpoint is being
			// unmapped.
			ux.setBreakpointError(null);
			if (bp != null)
			{
				ux.setTemporaryBreakpoint(bp.getProperties().isTemporary());
			}
			
			applyAnnotation(mController, ux);
		}
		finally
		{
			mLock.writeLock().unlock();
		}
	}
	
	/**
	 * Removes the given ux-breakpoint (and annotations)
	 * @param ux the ux-breakpoint
	 * @return the associated engine breakpoint
	 */
	public Breakpoint remove(UXBreakpoint ux)
	{		
		try
		{
			mLock.writeLock().lock();
			
			mBreakpoints.remove(ux);
			// The engine breakpoint is returned but not purged. The caller is left to remove it
			// from the engine.
			removeAnnotation(mController, ux);
			
			return ux.getEngineBreakpoint();
		}
		finally
		{
			mLock.writeLock().unlock();
		}
	}
	
	/**
	 * Removes the given engine breakpoint, (and associated ux-breakpoint, annotations).
	 * @param bp the engine breakpoint
	 * @return the ux-breakpoint
	 */
	public UXBreakpoint remove(Breakpoint bp)
	{		
		try
		{
			mLock.writeLock().lock();
			
			UXBreakpoint found = find(bp);
			
			if (found != null)
			{
				// Engine data is purged before removal, so the returned ux-breakpoint no longer
				// refers to the removed engine breakpoint.
				found.purgeEngineData();
				mBreakpoints.remove(found);
				removeAnnotation(mController, found);
			}
			
			return found;
		}
		finally
		{
			mLock.writeLock().unlock();
		}
	}

	/**
	 * Finds the ux-breakpoint associated with the given engine breakpoint.
	 * @param bp the engine breakpoint
	 * @return the ux-breakpoint or null
	 */
	public UXBreakpoint find(Breakpoint bp)
	{
		try
		{
			mLock.readLock().lock();
			
			for (UXBreakpoint breakpoint : mBreakpoints)
			{
				// bp must be non-null. Entries with no engine breakpoint never match, and the
				// first entry with the same id wins.
				if (breakpoint.getEngineBreakpoint() != null && breakpoint.getEngineBreakpoint().getId() == bp.getId())
				{
					return breakpoint;
				}
			}
			
			return null;
		}
		finally
		{
			mLock.readLock().unlock();
		}
	}
	
	/**
	 * Sets whether to skip all breakpoints.
	 * @param skip whether to skip all breakpoints
	 */
	public void setSkipBreakpoints(boolean skip)
	{
		try
		{
			mLock.writeLock().lock();
			
			mSkip = skip;
			
			// The annotations are rebuilt once the flag has changed.
			for (UXBreakpoint breakpoint : mBreakpoints)
			{
				applyAnnotation(mController, breakpoint);
			}
		}
		finally
		{
			mLock.writeLock().unlock();
		}
	}
	
	/**
	 * Gets whether or not to skip all breakpoints.
	 * @return true if all breakpoints are skipped
	 */
	public boolean isSkipAllBreakpoints()
	{
		try
		{
			mLock.readLock().lock();
			
			return mSkip;
		}
		finally
		{
			mLock.readLock().unlock();
		}
	}
	
	/** 
	 * Lists all engine breakpoints
	 * @return the engine breakpoints (not null)
	 */
	public Collection<Breakpoint> listEngineBreakpoints()
	{
		try
		{
			mLock.readLock().lock();
			
			// The set collapses repeats, so an engine breakpoint shared by several ux-breakpoints
			// is listed once.
			HashSet<Breakpoint> retval = new HashSet<Breakpoint>();
						
			for (UXBreakpoint bp : mBreakpoints)
			{
				Breakpoint engineBreakpoint = bp.getEngineBreakpoint();
				
				if (engineBreakpoint != null)
				{
					retval.add(engineBreakpoint);
				}
			}
			
			return retval;
		}
		finally
		{
			mLock.readLock().unlock();
		}
	}
	
	/** 
	 * Lists all ux-breakpoints
	 * @return the ux-breakpoints (not null)
	 */
	public Collection<UXBreakpoint> listUXBreakpoints()
	{
		try
		{
			mLock.readLock().lock();
			
			return new ArrayList<UXBreakpoint>(mBreakpoints);
		}
		finally
		{
			mLock.readLock().unlock();
		}
	}

	/**
	 * Tests whether this state structure contains the given ux-breakpoint
	 * @param uxBreakpoint the ux-breakpoint
	 * @return true if contains the uxbreakpoint
	 */
	public boolean contains(UXBreakpoint uxBreakpoint)
	{
		try
		{
			mLock.readLock().lock();
			
			return mBreakpoints.contains(uxBreakpoint);
		}
		finally
		{
			mLock.readLock().unlock();
		}
	}
	
	/**
	 * Adds all ux-breakpoints.
	 * @param uxBreakpoints the ux-breakpoints (may be null)
	 */
	public void addAll(Collection<UXBreakpoint> uxBreakpoints)
	{
		try
		{
			mLock.writeLock().lock();
			
			if (uxBreakpoints != null)
			{
				for (UXBreakpoint ux : uxBreakpoints)
				{
					add(ux);
				}
			}
		}
		finally
		{
			mLock.writeLock().unlock();
		}
	}
	
	/** 
	 * Adds a ux-breakpoint
	 * @param breakpoint the ux-breakpoint
	 */
	public void add(UXBreakpoint breakpoint)
	{	
		try
		{
			mLock.writeLock().lock();
			
			mBreakpoints.remove(breakpoint);
			mBreakpoints.add(breakpoint);
			applyAnnotation(mController, breakpoint);
		}
		finally
		{
			mLock.writeLock().unlock();
		}
	}
	
	/**
	 * Removes all engine breakpoints.
	 */
	public void clearEngineBreakpoints()
	{
		try
		{
			mLock.writeLock().lock();
			
			for (UXBreakpoint bp : mBreakpoints)
			{
				bp.purgeEngineData();
				applyAnnotation(mController, bp);
			}
		}
		finally
		{
			mLock.writeLock().unlock();
		}
	}
	
	/** 
	 * Removes all breakpoints
	 */
	public void clear()
	{
		try
		{
			mLock.writeLock().lock();
			
			// Annotations are removed first, because the list is the only record of which keys to
			// remove.
			for (UXBreakpoint ux : mBreakpoints)
			{
				removeAnnotation(mController, ux);
			}
						
			mBreakpoints.clear();
		}
		finally
		{
			mLock.writeLock().unlock();
		}
	}

	/**
	 * Gets the evaluation history.
	 * @return the History
	 */
	public ArrayList<String> getHistory()
	{
		return mHistory;
	}

	/**
	 * Sets the evaluation history.
	 * @param history the History to set
	 */
	public void setHistory(ArrayList<String> history)
	{
		mHistory = history;
	}
	
	/**
	 * Gets the history iterator.
	 * TODO: lock history
	 * @return the iterator
	 */
	public Iterator<String> getHistoryIterator()
	{
		return mHistory.iterator();
	}
	
	private static void removeAnnotation(ConnectionController controller, UXBreakpoint breakpoint)
	{
		final SourceAnnotations annotations = SourceAnnotations.getInstance(controller);
		
		if (annotations != null)
		{
			annotations.removeAnnotationByKey(breakpoint);
		}
	}

	private static void applyAnnotation(ConnectionController controller, final UXBreakpoint uxBreakpoint)
	{
		final BreakpointAnnotation annotation = createAnnotation(controller, uxBreakpoint);
		
		if (annotation != null)
		{
			SourceAnnotations.getInstance(controller).setAnnotation(annotation);
		}
	}

	private static BreakpointAnnotation createAnnotation(ConnectionController controller, UXBreakpoint breakpoint)
	{
		// A breakpoint with no host file gets no annotation.
		final File file = breakpoint.getHostFile();
		
		if (file != null)
		{						
			return new BreakpointAnnotation(file, breakpoint);
		}
		
		return null;
	}
}
