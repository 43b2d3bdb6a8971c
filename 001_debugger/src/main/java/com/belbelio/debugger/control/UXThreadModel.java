/*
 * Keeps a per-connection model of the target's execution contexts, both threads and cores, as
 * UXThread objects keyed by numeric identifier, together with the context the user has focused.
 * Contexts arrive through setAllThreads (a full listing fetched by the UpdateThreads command),
 * updateExecutionContext, updateExecutionContexts (execution-status events) and setCurrentThread.
 * Each of these reuses an existing UXThread for a known id, and calls rebuildThreadDb when the map
 * changes so parent/child links, root flags and cores are recomputed. mThreadLock guards the map
 * and the live-id sets: readers take the read lock and mutators the write lock, which is
 * reentrant, so rebuildThreadDb may be called while it is held. Listener notifications are handed
 * to Task.callOnAnotherThread, and most are suppressed while updates are blocked. Controller state
 * changes and debugger events clear or refresh the model, and dispose detaches it.
 */
package com.belbelio.debugger.control;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.events.ExecutionStateChangedEvent;
import com.belbelio.debug.core.interfaces.events.StackChangedEvent;
import com.belbelio.debug.core.interfaces.execution.IExecutionStatus;
import com.belbelio.debug.core.interfaces.properties.PropertyException;
import com.belbelio.debug.core.interfaces.target.connection.IExecutionContextCluster;
import com.belbelio.debug.core.interfaces.target.operatingsystem.ExecutionContextKind;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.os.stopmode.threads.StopModeThread;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.IStackElement;
import com.belbelio.debug.service.Stack;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.IStackChangedEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.IThreadModelListener;
import com.belbelio.eclipse.toolkit.utility.task.Task;

import gnu.trove.TLongHashSet;
import gnu.trove.TLongObjectHashMap;
import gnu.trove.TLongProcedure;
import gnu.trove.TObjectProcedure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Maintains a model of threads and the user focused thread.
 */
public class UXThreadModel implements IControllerStateChangeListener, IStackChangedEventListener
{
	public enum StackLimit
	{
		CURRENT,
		MAXIMUM
	}
	
	/**
	 * Debug command that asks the service for every execution context and replaces the model
	 * through setAllThreads; updateAllThreads runs it and blocks on its future.
	 */
	class UpdateThreads extends AbstractDebugCommand<NullObject>
	{
		UpdateThreads()
		{
			super(false);
			
			// The rescheduling key is the class object, so every UpdateThreads instance shares the
			// same key.
			setReschedulingKey(this.getClass());
			setName("updating threads");
		}
		
		@Override
		protected NullObject execute() throws DebugException
		{
			try
			{
				// A listing failure is logged and swallowed, so the future still completes with
				// NullObject.INSTANCE and the old model is left untouched.
				setAllThreads(getService().listAllExecutionContexts());
			}
			catch (DebugException exception)
			{
				// Log the failure, but don't rethrow it.
				DebuggerPlugin.log("Unable to list threads", exception);
			}
			return NullObject.INSTANCE;
		}
	}
	
	/**
	 * Guards mThreads, mLiveThreads and mLiveCores; being reentrant, a holder of the write lock
	 * can call rebuildThreadDb, and a holder of the read lock can call listThreadsAndCores, each
	 * of which locks again.
	 */
	ReentrantReadWriteLock mThreadLock = new ReentrantReadWriteLock();
	
	/**
	 * Every known thread and core keyed by UXThread.getIdentifier; each insertion path checks that
	 * the id is >= 0 first.
	 */
	TLongObjectHashMap<UXThread> mThreads;
	/**
	 * Ids of non-core contexts named in the last ExecutionStateChangedEvent;
	 * updateExecutionContexts rebuilds it from scratch and listActiveThreads reads it.
	 */
	TLongHashSet mLiveThreads;
	/**
	 * Ids of core contexts from the same event, read by listCores.
	 */
	TLongHashSet mLiveCores;
	
	/**
	 * Null until updateClusters succeeds; after that it is never fetched again.
	 */
	private volatile List<IExecutionContextCluster> mClusters;
	/**
	 * The focused context, or null when nothing is focused.
	 */
	private volatile UXThread mCurrentThread;
	private Set<IThreadModelListener> mListeners = new HashSet<IThreadModelListener>();
	/**
	 * Set by setAllThreadsVisible; updateAllThreads fetches only while this is true.
	 */
	private volatile boolean mAllThreadsVisible = false;
	/**
	 * Set by update() and cleared by setAllThreads, so a fresh listing is fetched at most once per
	 * update.
	 */
	volatile boolean mAllThreadsDirty = false;
	/**
	 * True while one caller of updateAllThreads is running UpdateThreads; other callers poll it
	 * and return once it drops.
	 */
	volatile boolean mUpdatingThreads = false;
	ConnectionController mController;
	/**
	 * While true, model-changed, current-thread and stack-element events are not fired;
	 * fireThreadsChangedEvent does not check it.
	 */
	private volatile boolean mBlockUpdates = false;
	/**
	 * Once dispose sets this, the public entry points return early or return empty results.
	 */
	private volatile boolean mIsDisposed = false;
	
	public UXThreadModel(ConnectionController controller)
	{
		mController = controller;
				
		mThreads = new TLongObjectHashMap<UXThread>();
		mLiveThreads = new TLongHashSet();
		mLiveCores = new TLongHashSet();
		mCurrentThread = null;
		// Registers for controller state changes at construction; dispose removes this
		// registration.
		mController.getState().addControllerStateChangeListener(this);
	}
	
	// The clusters are cached after the first call.
	public void updateClusters(IDebugService service)
	{
		// Fetches only while the controller is not dead. A null result is replaced by an empty
		// list so later calls also skip fetching, and listeners are told only when at least one
		// cluster was found. A DebugException leaves mClusters null, so the next call tries again.
		if (mClusters == null && service != null)
		{
			if (mController.getPermissions().isNotDead())
			{
				try
				{
					mClusters = service.listAllClusters();
					if (mClusters == null)
					{
						mClusters = new ArrayList<IExecutionContextCluster>();
					}
					if (mClusters.size() > 0)
					{
						fireThreadModelChangedEvent();
					}
				}
				catch (DebugException exception)
				{
					DebuggerPlugin.log(exception);
				}
			}
		}
	}
	
	/**
	 * Returns null until updateClusters has fetched successfully.
	 */
	public List<IExecutionContextCluster> listClusters()
	{
		return mClusters;
	}
	
	public void blockUpdates(boolean blockUpdates)
	{
		mBlockUpdates = blockUpdates;
	}
	
	public boolean isBlockingUpdates()
	{
		return mBlockUpdates;
	}
	
	public void dispose()
	{
		// The flag makes a second dispose call a no-op.
		if (mIsDisposed)
		{
			return;
		}
		mIsDisposed = true;
		
		mController.getState().removeControllerStateChangeListener(this);
		ConnectionManager.getInstance().removeGlobalDebuggerEventListener(this);
		
		// The map and the current thread are cleared under the write lock so a reader holding the
		// read lock never sees a half-cleared map.
		mThreadLock.writeLock().lock();
		try
		{
			mThreads.clear();
			mCurrentThread = null;
		}
		finally
		{
			mThreadLock.writeLock().unlock();
		}
		
		// Cleared under the same monitor the fire methods iterate under, so no notification loop
		// is running while the set changes.
		synchronized (mListeners)
		{
			mListeners.clear();
		}
	}
	
	//---------------------------------------------------------------------------
	// - Listeners -------------------------------------------------------------
	//---------------------------------------------------------------------------
	
	public void addThreadModelListener(IThreadModelListener listener)
	{
		// Adding or removing a listener after dispose is ignored.
		if (mIsDisposed)
		{
			return;
		}
		// mListeners is a plain HashSet, so every access synchronizes on it.
		synchronized (mListeners)
		{
			mListeners.add(listener);
		}
	}
	
	public void removeThreadModelListener(IThreadModelListener listener)
	{
		if (mIsDisposed)
		{
			return;
		}
		synchronized (mListeners)
		{
			mListeners.remove(listener);
		}
	}
	
	/**
	 * Notifies with IWorkManager.NULL_MANAGER; each listener call is handed to
	 * Task.callOnAnotherThread, so the caller does not wait for listeners to run.
	 */
	void fireThreadModelChangedEvent()
	{
		if (!isBlockingUpdates())
		{
			synchronized (mListeners)
			{
				for (final IThreadModelListener listener : mListeners)
				{
					// Notify each listener on another thread.
					Task.callOnAnotherThread(new Runnable() {
						@Override
						public void run()
						{
							listener.threadModelChanged(mController, IWorkManager.NULL_MANAGER);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Same as the overload above but passes the caller's work manager through to each listener.
	 */
	void fireThreadModelChangedEvent(final IWorkManager manager)
	{
		if (!isBlockingUpdates())
		{
			synchronized (mListeners)
			{
				for (final IThreadModelListener listener : mListeners)
				{
					// Notify each listener on another thread.
					Task.callOnAnotherThread(new Runnable() {
						@Override
						public void run()
						{
							listener.threadModelChanged(mController, manager);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Unlike the other fire methods, this one ignores isBlockingUpdates, so per-thread changes are
	 * still reported while updates are blocked. The same varargs array goes to every listener.
	 */
	void fireThreadsChangedEvent(final UXThread... threads)
	{
		synchronized (mListeners)
		{
			for (final IThreadModelListener listener : mListeners)
			{
				// Notify each listener on another thread.
				Task.callOnAnotherThread(new Runnable() {
					@Override
					public void run()
					{
						listener.threadsChanged(mController, threads);
					}
				});
			}
		}
	}
	
	/**
	 * The thread is captured when the event is fired and may be null when the focus was cleared.
	 */
	void fireCurrentThreadChangedEvent(final UXThread currentThread)
	{
		if (!isBlockingUpdates())
		{
			synchronized (mListeners)
			{
				for (final IThreadModelListener listener : mListeners)
				{
					// Notify each listener on another thread.
					Task.callOnAnotherThread(new Runnable() {
						@Override
						public void run()
						{
							listener.currentThreadChanged(mController, currentThread);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Used when the selected frame of a thread changes rather than which thread is focused.
	 */
	void fireCurrentStackElementChangedEvent(final UXThread currentThread)
	{
		if (!isBlockingUpdates())
		{
			synchronized (mListeners)
			{
				for (final IThreadModelListener listener : mListeners)
				{
					// Notify each listener on another thread.
					Task.callOnAnotherThread(new Runnable() {
						@Override
						public void run()
						{
							listener.currentStackElementChanged(mController, currentThread);
						}
					});
				}
			}
		}
	}
	
	//---------------------------------------------------------------------------
	// - Accessors -------------------------------------------------------------
	//---------------------------------------------------------------------------
	
	public void setAllThreads(Set<IExecutionContext> contexts)
	{
		// Replaces the whole model with the given contexts, keeping the existing UXThread object
		// for each id so its per-thread state survives. Contexts with a negative id are skipped. A
		// null set empties the map without a rebuild; in either case the dirty flag is cleared, so
		// updateAllThreads will not fetch again.
		if (mIsDisposed)
		{
			return;
		}
		mThreadLock.writeLock().lock();
		try
		{
			// Remember which threads we have cached already, that way we can preserve some info.
			final TLongObjectHashMap<UXThread> oldThreads = new TLongObjectHashMap<UXThread>();
			// The copy is taken before mThreads is cleared. Matched entries are removed from the
			// copy, and threads no longer reported are dropped with it.
			mThreads.forEachValue(new TObjectProcedure<UXThread>() {
				@Override
				public boolean execute(UXThread thread)
				{
					oldThreads.put(thread.getIdentifier(), thread);
					return true;
				}
			});
			mThreads.clear();
			
			if (contexts != null)
			{
				for (IExecutionContext context : contexts)
				{
					long id = UXThread.getIdentifier(context);
					if (id >= 0)
					{
						UXThread oldThread = oldThreads.get(id);
						UXThread newThread = null;
						
						// If threads already exist, reuse them updating the context.
						if (oldThread != null)
						{
							newThread = oldThread;
							newThread.setExecutionContext(context);
							// Removing the id means a second context with the same id in this set
							// builds a new UXThread; putIfAbsent then discards it, so the first
							// context for an id wins.
							oldThreads.remove(id);
						}
						else
						{
							newThread = new UXThread(mController, context);
						}
						
						mThreads.putIfAbsent(id, newThread);
					}
				}
				// Runs while this method still holds the write lock; rebuildThreadDb locks again
				// reentrantly.
				rebuildThreadDb();
			}
			
			mAllThreadsDirty = false;
		}
		finally
		{
			mThreadLock.writeLock().unlock();
		}
	}
	
	
	/**
	 * Manage the parent-child relationships and isRoot flag of all itemized
	 * contexts in the thread model.
	 */
	private void rebuildThreadDb()
	{
		// Takes the write lock itself and works in two passes. Every child list is cleared first,
		// then each non-core context is linked to its parent, so children from an earlier build do
		// not pile up.
		mThreadLock.writeLock().lock();
		try
		{
			mThreads.forEachValue(new TObjectProcedure<UXThread>() {
				@Override
				public boolean execute(UXThread thread)
				{
					thread.clearChildren();
					return true;
				}
			});
			mThreads.forEachValue(new TObjectProcedure<UXThread>() {
				@Override
				public boolean execute(final UXThread context)
				{
					// Only do this for non-core contexts...
					if (context.getKind() != ExecutionContextKind.CORE)
					{
						final long parentId = context.getParentIdentifier();
						long id = context.getExecutionContext().getIdentifier();
						// A one-element array lets the anonymous procedure hand the found parent
						// back, because captured locals must be final.
						final UXThread[] parentContext = new UXThread[1];
						
						// A context whose parent id equals its own id skips the search and becomes
						// a root.
						if (parentId != id)
						{
							// A linear scan for the parent that stops at the first non-core match,
							// so a full rebuild is quadratic in the number of contexts. Example: a
							// thread whose parent id is 7 is added to the children of the entry
							// whose context id is 7 and gets setRoot(false); if no such entry
							// exists it becomes a root.
							mThreads.forEachValue(new TObjectProcedure<UXThread>() {
								@Override
								public boolean execute(UXThread parent)
								{
									// Cores are never up the ancestry.
									if (parent.getKind() != ExecutionContextKind.CORE)
									{
										long pId = parent.getExecutionContext().getIdentifier();
										if (parentId == pId)
										{
											parent.addChild(context);
											parentContext[0] = parent;
											return false;
										}
									}
									return true;
								}
							});
						}
						context.setRoot(parentContext[0] == null);
					}
					
					// Now check for Cores...
					try
					{
						if (context.getKind() != ExecutionContextKind.CORE)
						{
							IExecutionContext executionContext = context.getExecutionContext();
							// Asks StopModeThread which context this one is running on; only a
							// different context of kind CORE is taken as its core.
							IExecutionContext coreContext = StopModeThread.getTargetExecutionContext(executionContext);
							if (coreContext != null && coreContext != executionContext && coreContext.getKind() == ExecutionContextKind.CORE)
							{
								// A core that is not yet in the model gets a standalone UXThread,
								// which is not added to mThreads.
								UXThread core = mThreads.get(UXThread.getIdentifier(coreContext));
								if (core == null)
								{
									core = new UXThread(getController(), coreContext);
								}
								context.setCore(core);
							}
							else
							{
								// No core, or the context itself, was returned, so any earlier
								// core link is removed.
								context.setCore(null);
							}
						}
					}
					catch (PropertyException exception)
					{
						// No core is known for this context.
						context.setCore(null);
					}
					catch (DebugException exception)
					{
						// Do nothing...
					}
					// Returning true visits every context; a DebugException above leaves the core
					// set by an earlier rebuild in place.
					return true;
				}
			});
		}
		finally
		{
			mThreadLock.writeLock().unlock();
		}
	}
	
	/**
	 * Fetches a fresh listing only while a thread tree is visible and update() has marked the
	 * model dirty. The fetch waits until the controller allows the current thread to be updated,
	 * then runs UpdateThreads and blocks until it completes.
	 */
	private void updateAllThreads()
	{
		// Do this at most once _if_ a thread tree is visible
		if (mAllThreadsVisible && mAllThreadsDirty)
		{
			// Another caller is already fetching, so this one polls every 250 ms and then relies
			// on that caller's result instead of fetching again. Interrupts are swallowed, so the
			// wait continues.
			if (mUpdatingThreads)
			{
				while (mUpdatingThreads)
				{
					try
					{
						Thread.sleep(250);
					}
					catch (InterruptedException e)
					{
					}
				}
				return;
			}
			
			if (mController.getPermissions().isNotDead())
			{
				try
				{
					// Set before the loop; the finally block clears it on every way out, including
					// the early return and exceptions.
					mUpdatingThreads = true;
					// Polls every 250 ms. The wait gives up without fetching once the application
					// exits, the connection closes or the current thread is running, which leaves
					// mAllThreadsDirty set for a later call.
					do
					{
						if (mController.getPermissions().canUpdateCurrentThread())
						{
							Future<NullObject> future =  mController.commands(false, false).execute(new UpdateThreads());
							// Blocks this caller until the command has finished, so the model has
							// already been replaced when the list methods read it.
							future.get();
							return;
						}
						try
						{
							Thread.sleep(250);
						}
						catch (InterruptedException e)
						{
						}
					}
					while (!mController.getState().isApplicationExit() && !mController.getState().isClosed() && !mController.getPermissions().isCurrentThreadRunning());
					return;
				}
				catch (InterruptedException e)
				{
					// Ignore - thread is told to exit.
				}
				catch (ExecutionException exception)
				{
					// The get of the future can return a DebugException.
					// So catch the exception here, and log it, but then finish as normal.
					DebuggerPlugin.log(exception);
				}
				finally
				{
					mUpdatingThreads = false;
				}
			}
		}
	}
	
	/**
	 * May block in updateAllThreads, then returns the non-core contexts that the last
	 * rebuildThreadDb flagged as roots, in a new list.
	 */
	public Collection<UXThread> listAllRootThreads()
	{
		if (mIsDisposed)
		{
			return new ArrayList<UXThread>();
		}
		updateAllThreads();
		
		mThreadLock.readLock().lock();
		try
		{
			final ArrayList<UXThread> roots = new ArrayList<UXThread>();
			mThreads.forEachValue(new TObjectProcedure<UXThread>() {
				@Override
				public boolean execute(UXThread thread)
				{
					if (thread.getKind() != ExecutionContextKind.CORE)
					{
						if (thread.isRoot())
						{
							roots.add(thread);
						}
					}
					return true;
				}
			});
			return roots;
		}
		finally
		{
			mThreadLock.readLock().unlock();
		}
	}
	
	/**
	 * Does not fetch. Walks the ids from the last execution-state event and keeps the non-core
	 * threads that UXThread reports as active.
	 */
	public Collection<UXThread> listActiveThreads()
	{
		if (mIsDisposed)
		{
			return new ArrayList<UXThread>();
		}
		final ArrayList<UXThread> list = new ArrayList<UXThread>();
		
		mThreadLock.readLock().lock();
		try
		{
			mLiveThreads.forEach(new TLongProcedure() {
				
				@Override
				public boolean execute(long value)
				{
					UXThread thread = mThreads.get(value);
					if (thread == null)
					{
						// An id can be missing after a controller state change has cleared
						// mThreads but before the next state event has reset the live sets; such
						// ids are logged and skipped.
						DebuggerPlugin.log("Active thead missing from model: " + value);
					}
					else
					{
						if (thread.getKind() != ExecutionContextKind.CORE && thread.isActiveContext())
						{
							list.add(thread);
						}
					}
					return true;
				}
			});
		}
		finally
		{
			mThreadLock.readLock().unlock();
		}
		return list;
	}
	
	/**
	 * Returns the cores named in the last execution-state event that are still in the map, without
	 * fetching.
	 */
	public Collection<UXThread> listCores()
	{
		final ArrayList<UXThread> list = new ArrayList<UXThread>();
		if (mIsDisposed)
		{
			return list;
		}
		
		
		mThreadLock.readLock().lock();
		try
		{
			mLiveCores.forEach(new TLongProcedure() {
				@Override
				public boolean execute(long value)
				{
					UXThread core = mThreads.get(value);
					if (core == null)
					{
						DebuggerPlugin.log("Core missing from model: " + value);
					}
					else
					{
						if (core.getKind() == ExecutionContextKind.CORE)
						{
							list.add(core);
						}
					}
					return true;
				}
			});
		}
		finally
		{
			mThreadLock.readLock().unlock();
		}
		return list;
	}
	
	/**
	 * Returns every non-core context, fetching first only when fetch is true.
	 */
	public Collection<UXThread> listThreads(boolean fetch)
	{
		final ArrayList<UXThread> list = new ArrayList<UXThread>();
		if (mIsDisposed)
		{
			return list;
		}
		
		// may already have a thread update running, in which case this will
		// just be a no-op; updateAllThreads blocks if necessary until the threads
		// are updated.
		if (fetch)
		{
			updateAllThreads();
		}
		
		mThreadLock.readLock().lock();
		try
		{
			mThreads.forEachValue(new TObjectProcedure<UXThread>() {
				@Override
				public boolean execute(UXThread thread)
				{
					if (thread.getKind() != ExecutionContextKind.CORE)
					{
						list.add(thread);
					}
					return true;
				}
			});
		}
		finally
		{
			mThreadLock.readLock().unlock();
		}
		return list;
	}
	
	public Collection<UXThread> listThreadsAndCores(boolean fetch)
	{
		final ArrayList<UXThread> list = new ArrayList<UXThread>();
		if (mIsDisposed)
		{
			return list;
		}
		
		// may already have a thread update running, in which case this will
		// just be a no-op; updateAllThreads blocks if necessary until the threads
		// are updated.
		if (fetch)
		{
			updateAllThreads();
		}
		
		mThreadLock.readLock().lock();
		try
		{
			// getValues fills an array sized from mThreads.size() while the read lock is held, so
			// the size cannot change between the two calls.
			list.addAll(Arrays.asList(mThreads.getValues(new UXThread[mThreads.size()])));
		}
		finally
		{
			mThreadLock.readLock().unlock();
		}
		return list;
	}
	
	/**
	 * Focuses the given context and resets its stack level to frame 0, adding it to the model and
	 * rebuilding links when it is unknown. A null context or a negative id clears the focus.
	 */
	public void setCurrentThread(IExecutionContext context, IDebugService service)
	{
		if (mIsDisposed)
		{
			return;
		}
		long id = UXThread.getIdentifier(context);
		
		mThreadLock.writeLock().lock();
		try
		{
			if (context != null && id >= 0)
			{
				UXThread thread = mThreads.get(id);
				if (thread != null)
				{
					mCurrentThread = thread;
					mCurrentThread.setCurrentStackLevel(0);
				}
				else
				{
					mCurrentThread = new UXThread(getController(), context);
					mCurrentThread.setCurrentStackLevel(0);
					mThreads.putIfAbsent(UXThread.getIdentifier(context), mCurrentThread);
					rebuildThreadDb();
				}

				// When permissions allow, the stack is reloaded on the engine thread while the
				// write lock is still held.
				if (mCurrentThread != null && mController.getPermissions().canUpdateThread(mCurrentThread))
				{
					mCurrentThread.setCurrentStackLevel(0);
					mCurrentThread.updateStackOnEngineThread(service);
				}
			}
			else
			{
				mCurrentThread = null;
			}
		}
		finally
		{
			mThreadLock.writeLock().unlock();
		}
		
		// always fire this, even when the current thread is cleared.
		fireCurrentThreadChangedEvent(mCurrentThread);
	}
	
	public UXThread getThreadOrCoreByContext(IExecutionContext context)
	{
		// Uses the same identifier the map is keyed by; returns null if the context is unknown or
		// the model is disposed.
		return findContextById(UXThread.getIdentifier(context));
	}
	
	public void update()
	{
		update(IWorkManager.NULL_MANAGER);
	}
	
	/**
	 * Marks the model dirty so the next fetching list call fetches again, marks the stack of every
	 * thread and core dirty, and notifies listeners with the given manager.
	 */
	public void update(IWorkManager manager)
	{
		if (mIsDisposed)
		{
			return;
		}
		mAllThreadsDirty = true;
		
		// The read lock is taken again inside listThreadsAndCores; ReentrantReadWriteLock allows
		// that nested read acquisition.
		mThreadLock.readLock().lock();
		try
		{
			// Includes cores as well as threads.
			for (UXThread context : listThreadsAndCores(false))
			{
				context.setStackDirty();
			}
		}
		finally
		{
			mThreadLock.readLock().unlock();
		}
		
		fireThreadModelChangedEvent(manager);
	}
	
	/*
	 * Set the stack level for this execution context. Will cause events to be fired if this is
	 * the currently selected thread.
	 */
	public void setStackLevel(IExecutionContext context, int stackLevel)
	{
		// With a null context the current thread changes and the event always fires. Otherwise the
		// event fires only when that thread is current; for example, a StackChangedEvent for a
		// background thread just stores its new level.
		if (mIsDisposed)
		{
			return;
		}
		if (context == null)
		{
			UXThread thread = getCurrentThread();
			if (thread != null)
			{
				thread.setCurrentStackLevel(stackLevel);
				fireCurrentStackElementChangedEvent(thread);
			}
		}
		else
		{
			UXThread thread = getThreadOrCoreByContext(context);
			if (thread != null)
			{
				thread.setCurrentStackLevel(stackLevel);
				if (thread.isCurrentThread())
				{
					fireCurrentStackElementChangedEvent(thread);
				}
			}
		}
	}
	
	/*
	 * Get the stack level of the current thread; zero by default.
	 */
	public int getStackLevel()
	{
		if (mIsDisposed)
		{
			return 0;
		}
		UXThread thread = getCurrentThread();
		if (thread != null)
		{
			return thread.getCurrentStackLevel();
		}
		return 0;
	}
	
	
	//---------------------------------------------------------------------------
	// - Helpers ---------------------------------------------------------------
	//---------------------------------------------------------------------------
	
	public static UXThread getThreadFor(IStackElement element)
	{
		// Searches every connection's model by object identity against each cached stack, without
		// fetching, and returns the first thread holding the element or null. The cost grows with
		// connections, threads and frames.
		for (ConnectionController controller : ConnectionManager.getInstance().getAllConnections())
		{
			UXThreadModel threads = controller.getThreadModel();
			if (threads != null)
			{
				for (UXThread thread : threads.listThreadsAndCores(false))
				{
					Stack stack = thread.getStack();
					if (stack != null)
					{
						for (IStackElement stackElement : stack.getElements())
						{
							if (stackElement == element)
							{
								return thread;
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	public static ConnectionController getControllerFor(IStackElement element)
	{
		// Same identity search as getThreadFor, but returns the connection that owns the matching
		// stack.
		for (ConnectionController controller : ConnectionManager.getInstance().getAllConnections())
		{
			UXThreadModel threads = controller.getThreadModel();
			if (threads != null)
			{
				for (UXThread thread : threads.listThreadsAndCores(false))
				{
					Stack stack = thread.getStack();
					if (stack != null)
					{
						for (IStackElement stackElement : stack.getElements())
						{
							if (stackElement == element)
							{
								return controller;
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	//---------------------------------------------------------------------------
	// - Accessors -------------------------------------------------------------
	//---------------------------------------------------------------------------
	
	public UXThread getCurrentThread()
	{
		return mCurrentThread;
	}
	
	public ConnectionController getController()
	{
		return mController;
	}
	
	//---------------------------------------------------------------------------
	// - Event Listeners -------------------------------------------------------
	//---------------------------------------------------------------------------
	
	@Override
	public void controllerStateChanged(ControllerState state)
	{
		// State changes of other controllers are ignored. On close the whole model is emptied; on
		// application exit only entries of kind CORE are kept. In both cases listeners are told
		// after the lock is released.
		if (mIsDisposed)
		{
			return;
		}
		if (state.getController() == mController)
		{
			if (state.isClosed())
			{
				mThreadLock.writeLock().lock();
				try
				{
					mThreads.clear();
				}
				finally
				{
					mThreadLock.writeLock().unlock();
				}
				
				fireThreadModelChangedEvent();
			}
			else if (state.isApplicationExit())
			{
				mThreadLock.writeLock().lock();
				try
				{
					// Cores are collected first because the map is cleared before they are put
					// back.
					final ArrayList<UXThread> cores = new ArrayList<UXThread>();
					mThreads.forEachValue(new TObjectProcedure<UXThread>() {
						@Override
						public boolean execute(UXThread thread)
						{
							if (thread.getKind() == ExecutionContextKind.CORE)
							{
								cores.add(thread);
							}
							return true;
						}
					});
					mThreads.clear();
					for (UXThread core : cores)
					{
						mThreads.putIfAbsent(core.getIdentifier(), core);
					}
				}
				finally
				{
					mThreadLock.writeLock().unlock();
				}
				
				fireThreadModelChangedEvent();
			}
		}
	}
	
	@Override
	public void observeEvent(ConnectionController controller, StackChangedEvent event)
	{
		if (controller == mController && !mIsDisposed)
		{
			// Moves the stored stack level to the event's frame; a null context in the event
			// applies to the current thread.
			setStackLevel(event.getExecutionContext(), event.getFrameNumber());
		}
	}
	
	@Override
	public void observeEvent(ConnectionController controller, UpdateEvent event)
	{
		if (controller == mController && !mIsDisposed)
		{
			// Any UpdateEvent for this controller marks the whole model dirty and passes the
			// event's manager on to listeners.
			update(event.getManager());
		}
	}
	
	@Override
	public Priority getPriority()
	{
		return IDebuggerEventListener.Priority.NORMAL;
	}
	
	public void updateExecutionContext(IExecutionContext context)
	{
		// Refreshes or adds a single context, checking the identifier both before and after taking
		// the lock. A known thread gets a threads-changed event fired inside the lock; an unknown
		// one is inserted and the links are rebuilt. A model-changed event follows in both cases.
		if (context != null && UXThread.getIdentifier(context) >= 0)
		{
			mThreadLock.writeLock().lock();
			try
			{
				long id = UXThread.getIdentifier(context);
				if (id >= 0)
				{
					UXThread thread = mThreads.get(id);
					if (thread != null)
					{
						thread.setExecutionContext(context);
						fireThreadsChangedEvent(thread);
					}
					else
					{
						UXThread newThread = new UXThread(mController, context);
						mThreads.putIfAbsent(id, newThread);
						rebuildThreadDb();
					}
				}
			}
			finally
			{
				mThreadLock.writeLock().unlock();
			}
			
			fireThreadModelChangedEvent(IWorkManager.NULL_MANAGER);
		}
	}
	
	/**
	 * Applies an execution-state event. It first clears the status of every thread, keeping those
	 * whose status changed, then rebuilds the live id sets from the event and updates or creates
	 * each context. If any context was new, links are rebuilt and one model-changed event replaces
	 * the per-thread event; otherwise only the changed threads are reported.
	 */
	public void updateExecutionContexts(ExecutionStateChangedEvent event)
	{
		boolean rebuildRequired = false;
		HashSet<UXThread> changedThreads = new HashSet<UXThread>();
		
		mThreadLock.writeLock().lock();
		try
		{
			changedThreads.addAll(clearExecutionStatus());
			mLiveCores.clear();
			mLiveThreads.clear();

			for (IExecutionStatus state : event.getExecutionContextExecutionStatuses())
			{
				IExecutionContext context = state.getExecutionContext();
				long id = UXThread.getIdentifier(context);
				
				if (context != null && id >= 0)
				{
					if (context.getKind() == ExecutionContextKind.CORE)
					{
						mLiveCores.add(id);
					}
					else
					{
						mLiveThreads.add(id);
					}
					
					UXThread thread = mThreads.get(id);
					if (thread != null)
					{
						// Update the existing thread rather than replacing it.
						thread.setExecutionContext(context);
						thread.updateStatus(state);
						// Once a rebuild is required, the model-changed event covers every thread,
						// so adding more changed threads is skipped.
						if (!rebuildRequired)
						{
							changedThreads.add(thread);
						}
						// Keeps mCurrentThread pointing at the instance held in the map for that
						// id.
						if (mCurrentThread != null && mCurrentThread.getIdentifier() == id)
						{
							mCurrentThread = thread;
						}
					}
					else
					{
						UXThread newThread = new UXThread(mController, context);
						// The status is set before insertion, so the new thread is never in the
						// map without one.
						newThread.updateStatus(state);
						mThreads.putIfAbsent(id, newThread);
						rebuildRequired = true;
						if (mCurrentThread != null && mCurrentThread.getIdentifier() == id)
						{
							mCurrentThread = newThread;
						}
					}
				}
			}
			
			if (rebuildRequired)
			{
				rebuildThreadDb();
			}
		}
		finally
		{
			mThreadLock.writeLock().unlock();
		}
		
		if (rebuildRequired)
		{
			fireThreadModelChangedEvent(IWorkManager.NULL_MANAGER);
		}
		else if (changedThreads.size() > 0)
		{
			fireThreadsChangedEvent(changedThreads.toArray(new UXThread[changedThreads.size()]));
		}
	}

	/**
	 * Takes no lock itself; updateExecutionContexts calls it while holding the write lock. Returns
	 * the threads whose clearStatus reported a change.
	 */
	private Collection<UXThread> clearExecutionStatus()
	{
		final ArrayList<UXThread> threads = new ArrayList<UXThread>();
		mThreads.forEachValue(new TObjectProcedure<UXThread>() {
			@Override
			public boolean execute(UXThread thread)
			{
				if(thread.clearStatus())
				{
					threads.add(thread);
				}
				return true;
			}
		});
		return threads;
	}

	public UXThread findContextById(long id)
	{
		// Returns null after dispose, as well as for an unknown id.
		if (mIsDisposed)
		{
			return null;
		}
		mThreadLock.readLock().lock();
		try
		{
			return mThreads.get(id);
		}
		finally
		{
			mThreadLock.readLock().unlock();
		}
	}
	
	public boolean hasThreads()
	{
		if (mIsDisposed)
		{
			return false;
		}
		// Fetches first if a thread tree is visible and the model is dirty.
		updateAllThreads();
		
		mThreadLock.readLock().lock();
		try
		{
			// Short-circuit the iteration when there is nothing in the model.
			if (mThreads.isEmpty())
			{
				return false;
			}

			// A proportion of the threads will be cores, check for at least
			// one non-core thread. forEachValue stops as soon as the procedure
			// returns false and then returns false itself - since false means
			// we've found a thread, we need to invert the result.
			return !mThreads.forEachValue(new TObjectProcedure<UXThread>() {
				@Override
				public boolean execute(UXThread thread)
				{
					// For example, a model holding only two cores makes forEachValue return true,
					// so hasThreads answers false.
					if (thread.getKind() != ExecutionContextKind.CORE)
					{
						// Stop execution - we have at least one thread;
						return false;
					}
					return true;
				}
			});
		}
		finally
		{
			mThreadLock.readLock().unlock();
		}
	}
	
	public void setAllThreadsVisible(boolean allThreadsVisible)
	{
		// Turning this on does not fetch by itself; the fetch happens on the next list call after
		// update() has marked the model dirty.
		mAllThreadsVisible = allThreadsVisible;
	}
}
