package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debug.service.breakpoints.Watchpoint;
import com.belbelio.debugger.control.ConnectionController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Manages state representing current watchpoints within a session.
 */
public class ConnectionWatchpointState
{	
	private ConnectionController mController;
	
	/** The active watchpoints */
	private List<UXWatchpoint> mWatchpoints = Collections.synchronizedList(new ArrayList<UXWatchpoint>());
	
	/** The lock guarding this state */
	private ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
	
	/**
	 * Creates watchpoint state.
	 * @param controller the controller 
	 */
	public ConnectionWatchpointState(ConnectionController controller)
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
	 * Associate the given uxwatchpoint with the engine.
	 * @param ux the ux watchpoint
	 * @param wp the engine watchpoint
	 * @param setState whether to replace setting state (i.e. from engine) as well as engine state
	 */
	public void replace(UXWatchpoint ux, Watchpoint wp, boolean setState)
	{		
		try
		{
			// When setState is true, wp must be non-null, because its properties are read.
			mLock.writeLock().lock();
				
			mWatchpoints.remove(ux);
			mWatchpoints.add(ux);
			ux.setEngineWatchpoint(wp, setState);
			
			// Any earlier error is cleared on every association. Unlike breakpoints, watchpoints
			// carry no source annotations.
			ux.setWatchpointError(null);
			
			if (setState)
			{
				ux.setVMID(wp.getProperties().getVMID());
			}
			
		}
		finally
		{
			mLock.writeLock().unlock();
		}
	}
	
	/**
	 * Removes the given ux-watchpoint
	 * @param ux the ux-watchpoint
	 * @return the associated engine watchpoint
	 */
	public Watchpoint remove(UXWatchpoint ux)
	{		
		try
		{
			mLock.writeLock().lock();
			
			mWatchpoints.remove(ux);
			
			// The engine watchpoint is returned but not purged, so the caller can still remove it
			// from the engine.
			return ux.getEngineWatchpoint();
		}
		finally
		{
			mLock.writeLock().unlock();
		}
	}
	
	/**
	 * Removes the given engine watchpoint, (and associated ux-watchpoint)
	 * @param wp the engine watchpoint
	 * @return the ux-watchpoint
	 */
	public UXWatchpoint remove(Watchpoint wp)
	{		
		try
		{
			mLock.writeLock().lock();
			
			// find takes the read lock. The write-lock holder is allowed to take it.
			UXWatchpoint found = find(wp);
			
			if (found != null)
			{
				// Engine data is purged before removal, so the returned ux-watchpoint no longer
				// refers to the removed engine watchpoint.
				found.purgeEngineData();
				mWatchpoints.remove(found);
			}
			
			return found;
		}
		finally
		{
			mLock.writeLock().unlock();
		}
	}

	/**
	 * Finds the ux-watchpoint associated with the given engine watchpoint.
	 * @param wp the engine watchpoint
	 * @return the ux-watchpoint or null
	 */
	public UXWatchpoint find(Watchpoint wp)
	{
		try
		{
			mLock.readLock().lock();
			
			for (UXWatchpoint watchpoint : mWatchpoints)
			{
				// wp must be non-null. Entries with no engine watchpoint never match, and the
				// first entry with the same id wins.
				if (watchpoint.getEngineWatchpoint() != null && watchpoint.getEngineWatchpoint().getId() == wp.getId())
				{
					return watchpoint;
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
	 * Lists all engine watchpoints
	 * @return the engine watchpoints (not null)
	 */
	public Collection<Watchpoint> listEngineWatchpoints()
	{
		try
		{
			mLock.readLock().lock();
			
			// The set collapses repeats, so an engine watchpoint shared by several ux-watchpoints
			// is listed once.
			HashSet<Watchpoint> retval = new HashSet<Watchpoint>();
						
			for (UXWatchpoint wp : mWatchpoints)
			{
				Watchpoint engineWatchpoint = wp.getEngineWatchpoint();
				
				if (engineWatchpoint != null)
				{
					retval.add(engineWatchpoint);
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
	 * Lists all ux-watchpoints
	 * @return the ux-watchpoints (not null)
	 */
	public Collection<UXWatchpoint> listUXWatchpoints()
	{
		try
		{
			mLock.readLock().lock();
			
			return new ArrayList<UXWatchpoint>(mWatchpoints);
		}
		finally
		{
			mLock.readLock().unlock();
		}
	}
	
	/**
	 * Tests whether this state structure contains the given ux-watchpoint
	 * @param uxWatchpoint the ux-watchpoint
	 * @return true if contains the ux-watchpoint
	 */
	public boolean contains(UXWatchpoint uxWatchpoint)
	{
		try
		{
			mLock.readLock().lock();
			
			return mWatchpoints.contains(uxWatchpoint);
		}
		finally
		{
			mLock.readLock().unlock();
		}
	}
	
	/**
	 * Adds all ux-watchpoints.
	 * @param uxWatchpoints the ux-watchpoints (may be null)
	 */
	public void addAll(Collection<UXWatchpoint> uxWatchpoints)
	{
		try
		{
			mLock.writeLock().lock();
			
			if (uxWatchpoints != null)
			{
				// Unlike add, entries are appended without first removing equal ones.
				mWatchpoints.addAll(uxWatchpoints);
			}
		}
		finally
		{
			mLock.writeLock().unlock();
		}
	}
	
	/** 
	 * Adds a ux-watchpoint
	 * @param breakpoint the ux-watchpoint
	 */
	public void add(UXWatchpoint breakpoint)
	{	
		try
		{
			mLock.writeLock().lock();
			
			mWatchpoints.remove(breakpoint);
			mWatchpoints.add(breakpoint);
		}
		finally
		{
			mLock.writeLock().unlock();
		}
	}
	
	/**
	 * Removes all engine watchpoints.
	 */
	public void clearEngineWatchpoints()
	{
		try
		{
			mLock.writeLock().lock();
			
			for (UXWatchpoint wp : mWatchpoints)
			{
				// The ux-watchpoints stay listed. Only their engine data is dropped.
				wp.purgeEngineData();
			}
		}
		finally
		{
			mLock.writeLock().unlock();
		}
	}
	
	/** 
	 * Removes all watchpoints
	 */
	public void clear()
	{
		try
		{
			mLock.writeLock().lock();
			
			mWatchpoints.clear();
		}
		finally
		{
			mLock.writeLock().unlock();
		}
	}	
}
