package com.belbelio.debugger.model;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.events.DisconnectEvent;
import com.belbelio.debug.service.ICompilationUnit;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.IStackElement;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.IDisconnectEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.IWorkManager;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.control.UXThreadModel;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.IThreadModelListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;

/**
 * All tree work runs on one worker thread fed by mTaskQueue. Listener notifications are marshalled
 * to the display thread with syncExec.
 */
public abstract class ValueTree implements IDisconnectEventListener, IThreadModelListener
{
	private final static String TREE_NODE_PROPERTIES = "TREE_NODE_PROPERTIES:"; //$NON-NLS-1$

	private BaseNode mRoot;
	private boolean mFrozen;

	private HashSet<VariableTreeListener> mListeners = new HashSet<>();
	private final ConnectionController mController;
	private final Runnable mRunnable;
	private final Thread mThread;
	/**
	 * Unbounded queue, so put() never blocks and the InterruptedException handlers are not
	 * expected to run.
	 */
	LinkedBlockingQueue<VariableTreeTask> mTaskQueue = new LinkedBlockingQueue<>();
	private Display mDisplay;
	private Commands mCommands;
	private final NodePropertyCache mNodePropertyCache;

	/** Unique key effectively identifying the view displaying us. */
	private String mViewID;
	private String mShortName;
	private HashSet<String> mNodesToSelect = null;

	private UXContext mContext;

	public ValueTree(UXContext context, String viewID, String shortName) {
		mContext = context;
		mController = context.getController();
		mViewID = viewID;
		mShortName = shortName;
		mCommands = mController.commands();
		mNodePropertyCache = loadNodeState();
		mRoot = createRoot();
		// Must be constructed on the UI thread, since Display.getCurrent() returns null on any
		// other thread.
		mDisplay = Display.getCurrent();

		mRunnable = new TreeThread(this, mController);
		mThread = new Thread(mRunnable, "Variable tree thread"); //$NON-NLS-1$
		mController.addDebuggerEventListener(this);
		mController.getThreadModel().addThreadModelListener(this);

		// Started last, once the root, cache and listener registrations are in place.
		mThread.start();
	}

	/**
	 * Fetch the saved node state information from previous use of a particular
	 * view.
	 *
	 * @return the node information
	 */
	private NodePropertyCache loadNodeState() {
		// A null view ID, or a failed read, gives an empty cache.
		List<String> nodeInfo = new ArrayList<String>();
		if  (mViewID != null) {
			try {
				nodeInfo = mController.getConfigurationData().getAttribute(TREE_NODE_PROPERTIES + mViewID, nodeInfo);
			} catch (CoreException e) {
				DebuggerPlugin.log(e);
			};
		}
		return new NodePropertyCache(nodeInfo);
	}

	/**
	 * Saves the node state for later retrieval by the same view.
	 */
	public void saveNodeState() {
		if (mViewID != null) {
			try {
				mController.getConfigurationData().setAttribute(TREE_NODE_PROPERTIES + mViewID,
						mNodePropertyCache.getStringList());
			} catch (CoreException e) {
				DebuggerPlugin.log(e);
			}
		}
	}
	/**
	 * Creates a root node suitable for the specific tree
	 *
	 * @return {@link BaseNode}
	 */
	public abstract BaseNode createRoot();

	/**
	 * Freezes the tree in the current state.
	 *
	 * @param lock - true if locking.
	 */
	public void setFrozen(boolean lock) {
		// Unfreezing queues one update to catch up on changes skipped while frozen.
		if (mFrozen != lock) {
			mFrozen = lock;
			// change in state?
			if (!mFrozen)
				updateTree(false);
		}
	}

	public void updateTree(boolean mustDo) {
		// mustDo forces an update even while frozen.
		if (mustDo || !mFrozen) {
			try {
				mTaskQueue.put(new VariableTreeTask(VariableTreeTask.Type.UPDATE_STRUCTURE));
			} catch (InterruptedException e) {
				// yikes, recheck locking model. this is on a queue of unlimited size.
			}
		}
	}

	private void updateTree(IWorkManager workManager, boolean mustDo) {
		if (mustDo || !mFrozen) {
			try {
				mTaskQueue.put(new VariableTreeTask(VariableTreeTask.Type.UPDATE_STRUCTURE, workManager));
			} catch (InterruptedException e) {
				// yikes, recheck locking model. this is on a queue of unlimited size.
			}
		}
	}

	/**
	 * Nodes have been collapsed.
	 */
	public void nodesCollapsed() {
		if (!mFrozen) {
			try {
				mTaskQueue.put(new VariableTreeTask(VariableTreeTask.Type.NODES_COLLAPSED));
			} catch (InterruptedException e) {
				// yikes, recheck locking model. this is on a queue of unlimited size.
			}
		}
	}

	public void disconnectTree()
	{
		mController.removeDebuggerEventListener(this);
		mController.getThreadModel().removeThreadModelListener(this);
		// The worker stops once it processes EXIT. Any tasks still queued are then disposed, not
		// run.
		UXType.disposeControllerTypes(mController);
		try {
			mTaskQueue.put(new VariableTreeTask(VariableTreeTask.Type.EXIT));
		}
		catch (InterruptedException e) {
			// yikes, recheck locking model. this is on a queue of unlimited size.
		}
	}

	/**
	 * Return a list of tree root nodes.
	 *
	 * @return  the root nodes are returned as an array.
	 */
	public VTNode[] getRootNodes() {
		return mRoot.getChildren();
	}

	/**
	 * Returns <code>true</code> if the calling thread is the UI thread.
	 *
	 * @return <code>true</code> if it's the UI thread.
	 */
	public boolean isOnUIThread() {
		if (mDisplay.getThread() == Thread.currentThread())
			return true;
		return false;
	}

	public void addTreeListener(VariableTreeListener listener) {
		mListeners.add(listener);
	}

	public void removeTreeListener(VariableTreeListener listener) {
		mListeners.remove(listener);
	}

	static class UpdateTreeStructure extends AbstractDebugCommand<Object>
	{
		private BaseNode mNode;
		private ConnectionController mController;

		UpdateTreeStructure(BaseNode node, String name, ConnectionController controller) {
			super(false, false, true);
			setName("updating " + name); //$NON-NLS-1$
			mNode = node;
			mController = controller;
		}

		@Override
		protected Object execute() throws DebugException {
			IDebugService service = getService();
			// Without a service, or when the node declines the update for the current permissions,
			// nothing is fetched. Listeners are still notified afterwards.
			if (service != null && mNode.shouldUpdate(mController.getPermissions()))
				mNode.updateStructure(service);
			return new Object();
		}
	}

	void propagateToFront() {
		mRoot.propagateToFront();
	}

	/**
	 * The worker thread. all activity to do with the tree is done on this
	 * thread.
	 *
	 */
	private class TreeThread implements Runnable
	{
		private ValueTree mVariableTree;
		private ConnectionController mLocalController;

		public TreeThread(ValueTree variableTree, ConnectionController controller) {
			mVariableTree = variableTree;
			mLocalController = controller;
		}

		@Override
		public void run() {
			boolean running = true;
			do {
				VariableTreeTask task;
				try {
					// An interrupt ends the loop, but leftover tasks are still disposed below.
					task = mTaskQueue.take();
				}
				catch (InterruptedException e) {
					break;
				}

				VariableTreeTask nextTask;
				// Every queued task is merged into one using max(), so a burst of requests
				// produces a single pass.
				while ((nextTask = mTaskQueue.poll()) != null) {
					task = task.max(nextTask);
				}
				try {
					switch (task.getType()) {
						case EXIT:
							running = false;
							break;

						case UPDATE_STRUCTURE:
							engineWorkStarting();
							try {
								// get() waits for the engine command, so the values it stored are
								// complete before they are swapped in.
								mCommands.execute(new UpdateTreeStructure(
										mVariableTree.mRoot, mShortName, mLocalController)).get();
							} catch (InterruptedException e) {
								// shouldn't happen
							} catch (ExecutionException e) {
								// this should be handled by the implementations
							} finally {
								// Runs even on failure, so every engineTransactionsStarting
								// notification is followed by treeStructureChanged.
								propagateStructureChanges();
							}
							break;

						case NODES_COLLAPSED:
							propagateNodesCollapsed();
							break;

						default:
							break;
					}
				} finally {
					// Each task is disposed whatever its type or outcome.
					task.dispose();
				}
			} while (running);

			// if we've got any left over tasks dispose them
			VariableTreeTask extra;
			while ((extra = mTaskQueue.poll()) != null)
				extra.dispose();
		}

		private void propagateStructureChanges() {
			// syncExec blocks the worker until the UI thread has swapped values in and notified
			// listeners. No new task starts while the UI is still reading the tree.
			mDisplay.syncExec(new Runnable() {
				@Override
				public void run() {
					mVariableTree.propagateToFront();
					for (VariableTreeListener listener : mVariableTree.mListeners) {
						listener.treeStructureChanged(mVariableTree);
					}
				}
			});
		}

		private void propagateNodesCollapsed() {
			mDisplay.syncExec(new Runnable() {
				@Override
				public void run() {
					for (VariableTreeListener listener : mVariableTree.mListeners)
						listener.treeStructureChanged(mVariableTree);
				}
			});
		}

		private void engineWorkStarting() {
			mDisplay.syncExec(new Runnable() {
				@Override
				public void run() {
					for (VariableTreeListener listener : mVariableTree.mListeners)
						listener.engineTransactionsStarting(mVariableTree);
				}
			});
		}
	}

	@Override
	public IDebuggerEventListener.Priority getPriority() {
		return IDebuggerEventListener.Priority.NORMAL;
	}

	@Override
	public void observeEvent(ConnectionController controller, DisconnectEvent event) {
		// Events from other connections are ignored.
		if (controller != mController)
			return;
		disconnectTree();
	}
	@Override
	public void observeEvent(ConnectionController controller, UpdateEvent event) {}

	public Commands getCommands() {
		return mCommands;
	}

	/** @return the root node of this tree. */
	public BaseNode getRoot()
	{
		return mRoot;
	}

	@Override
	public void currentStackElementChanged(ConnectionController controller, UXThread currentThread) {
		if (controller != mController)
			return;
		updateTree(false);
	}

	@Override
	public void currentThreadChanged(ConnectionController controller, UXThread currentThread) {
		if (controller != mController)
			return;
		updateTree(false);
	}

	@Override
	public void threadModelChanged(ConnectionController controller, IWorkManager workManager) {
		if (controller != mController)
			return;
		updateTree(workManager, false);
	}

	@Override
	public void threadsChanged(ConnectionController controller, UXThread[] threads) {}

	public ConnectionController getController() {
		return mController;
	}
	/** @return the context for this view. */
	public UXContext getContext()
	{
		return mContext;
	}

	public ICompilationUnit getCurrentCompilationUnit() {
		UXThreadModel threadModel = getController().getThreadModel();
		UXThread currentThread = threadModel.getCurrentThread();
		ICompilationUnit ccu = null;
		if (currentThread != null) {
			IStackElement currentStackElement = currentThread.getCurrentStackElement();
			if (currentStackElement != null) {
				ccu = currentStackElement.getExecutionAddressInformation()
						.getCompilationUnit();
			}
		}
		return ccu;
	}

	public void nodeNameChange(VTNode node, String newName) {
		for (VariableTreeListener listener : mListeners) {
			listener.nodeNameChange(this, node, newName);
		}
	}

	public NodePropertyCache getNodePropertyCache() {
		return mNodePropertyCache;
	}

	public static String getVariableCountString(int numberOfVariabes) {
		// Only exactly 1 uses the singular text. Zero and all other counts go through the
		// D_VARIABLES format, for example 3 is formatted into it.
		if (numberOfVariabes == 1) {
			return ValueTree_LS.ONE_VARIABLE;
		}
		return String.format(ValueTree_LS.D_VARIABLES, numberOfVariabes);
	}

	/**
	 * Sets the list of nodes to select.  Their short names (just the leaf name) are
	 * listed.
	 *
	 * @param nodesToSelect - hopefully a valid list of short names or null.
	 */
	public void setNodesToSelect(ArrayList<String> nodesToSelect) {
		// An empty list is treated like null. The names are copied into a set, so duplicates
		// collapse.
		if (nodesToSelect != null && !nodesToSelect.isEmpty())
			mNodesToSelect = new HashSet<String>(nodesToSelect);
		else
			mNodesToSelect = null;
	}

	/**
	 * Returns the name of nodes to select on a refresh.  <code>null</code> means do
	 * nothing.
	 *
	 * @return List of short names or <code>null</code>.  The short name is simply
	 * the leaf name.
	 */
	public HashSet<String> getNodesToSelect() {
		return mNodesToSelect;
	}

	public SearchItemList getSearchItems() {
		SearchItemList searchItemList = new SearchItemList();
		mRoot.gatherSearchItems(searchItemList);
		return searchItemList;
	}


}
