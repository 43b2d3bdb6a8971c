/*
 * Builds and maintains the top-level tree node for one debugger connection, and chooses which
 * group nodes appear beneath it. fetchChildren rebuilds the layout from the controller's thread
 * model under a write lock. If the model has threads, the node shows active-thread and all-thread
 * groups, plus cluster and cores groups when cores are always shown. Otherwise it shows cluster
 * groups, or plain core nodes directly beneath it. The node listens to the thread model and the
 * controller state, marking itself dirty or asking the model to update structure, and dispose
 * unregisters both listeners.
 */
package com.belbelio.debugger.views.control.model;

import com.belbelio.debug.core.interfaces.target.connection.IExecutionContextCluster;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debugger.api.IDebugCommand;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.ControllerState_LS;
import com.belbelio.debugger.control.IControllerStateChangeListener;
import com.belbelio.debugger.control.IWorkManager;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXContextManager;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.control.UXThreadModel;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.DebuggerColors;
import com.belbelio.debugger.util.IThreadModelListener;
import com.belbelio.eclipse.toolkit.widget.Colors;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * A {@link IControlNode} wrapper for {@link ConnectionController}s
 *
 */
public class ControllerNode extends BaseControlNode implements IThreadModelListener, IControllerStateChangeListener
{
	private ConnectionController mController;
	/**
	 * The write lock is held while fetchChildren creates, reuses or clears the group node fields
	 * below.
	 */
	private ReadWriteLock mLock = new ReentrantReadWriteLock();
	private GroupNode mActiveThreadsNode;
	private GroupNode mAllThreadsNode;
	private GroupNode mCoresNode;
	private ControlModel mModel;
	
	/**
	 * This is null until cluster nodes are first created, and is set back to null when they are
	 * removed or the connection is lost.
	 */
	private Set<GroupNode> mClusterNodes;

	/**
	 * C'tor
	 * @param model
	 * @param controller
	 */
	public ControllerNode(ControlModel model, ConnectionController controller)
	{
		// The parent is null because the controller node is a root, and no fixed image is given
		// because update picks one per render.
		super(null, controller.getName(), null, NodeType.ControllerNode);
		mModel= model;
		setExpandRule(ExpandRule.ALWAYS);
		mController = controller;
		// These registrations are undone in dispose, and they drive threadsChanged,
		// threadModelChanged and controllerStateChanged.
		mController.getThreadModel().addThreadModelListener(this);
		mController.getState().addControllerStateChangeListener(this);
	}

	@Override
	public ConnectionController getController()
	{
		return mController;
	}

	@Override
	public ControlModel getModel()
	{
		return mModel;
	}
	
	public GroupNode getActiveThreadsNode()
	{
		return mActiveThreadsNode;
	}
	
	public GroupNode getAllThreadsNode()
	{
		return mAllThreadsNode;
	}
	
	public GroupNode getCoreGroupNode()
	{
		return mCoresNode;
	}
	
	public Set<GroupNode> getClusterNodes()
	{
		return mClusterNodes;
	}

	/**
	 * A disconnected controller reports no children, so the tree shows it without an expander.
	 */
	@Override
	public boolean hasChildren()
	{
		ConnectionController controller = getController();
		if (controller != null && controller.isConnected())
		{
			return true;
		}
		return false;
	}

	
	@Override
	public void fetchChildren()
	{
		ConnectionController controller = getController();
		
		// When disconnected, all children are cleared and every group field is nulled. The create
		// methods then construct new group nodes on reconnect instead of marking stale ones dirty.
		if (!controller.isConnected())
		{
			clear();
			try
			{
				mLock.writeLock().lock();
				mActiveThreadsNode = null;
				mAllThreadsNode = null;
				mCoresNode = null;
				mClusterNodes = null;
			}
			finally
			{
				mLock.writeLock().unlock();
			}
			return;
		}
		// The cores and clusters are read before the lock is taken and then used by both branches
		// below.
		UXThreadModel model = mController.getThreadModel();
		Collection<UXThread> cores = model.listCores();
		List<IExecutionContextCluster> clusters = model.listClusters();
		try
		{
			mLock.writeLock().lock();
			if (model.hasThreads())
			{
				// Always remove core nodes
				removeCoreNodes();
				// Always create active threads node
				createActiveThreadNode();
				// Always create all thread node
				createAllThreadsNode();
				
				// Cluster and cores groups sit beside the thread groups only when the model option
				// is on and at least one core exists. Otherwise any earlier ones are removed.
				if (mModel.isAlwaysShowCores() && !cores.isEmpty())
				{
					// Add cluster nodes
					createClusterNodes();		
					if (needsCoresNode(cores, clusters))
					{
						createCoresNode();
					}
				}
				else
				{
					removeCoresNode();
					removeClusterNodes();
				}

			}
			else
			{
				// With no threads, the thread groups are dropped and the cores are shown either
				// through cluster groups or as flat core nodes.
				removeActiveThreadsNode();
				removeAllThreadsNode();
				removeCoresNode();
					
				if (clusters != null && !clusters.isEmpty())
				{
					createClusterNodes();
					if (needsCoresNode(cores, clusters))
					{
						createCoresNode();
					}
				}
				else
				{
					// Flat layout: core nodes become direct children of the controller, and
					// createCoreNodes also removes every other existing child.
					createCoreNodes(model.listCores());
				}
			}
		}
		finally
		{
			mLock.writeLock().unlock();
		}
	}
	
	/*
	 * Determine whether we need to create "Cores" group node for cores that are not part of any cluster
	 */
	private boolean needsCoresNode(Collection<UXThread> cores, List<IExecutionContextCluster> clusters)
	{
		// Returns true at the first core whose identifier matches no execution context in any
		// cluster, and returns false if every core is clustered or there are no cores. Example:
		// with cores A and B and one cluster holding only A, B is not found, so a Cores group is
		// needed.
		for (UXThread core : cores)
		{
			boolean found = false;
			for (IExecutionContextCluster cluster : clusters)
			{
				for (IExecutionContext clusterContext : cluster.listExecutionContexts())
				{
					if (UXThread.getIdentifier(clusterContext) == UXThread.getIdentifier(core.getExecutionContext()))
					{
						found = true;
						break;
					}
				}
				if (found)
				{
					break;
				}
			}
			if (!found)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reconciles existing children against the cores. A ContextNode whose context is still a core
	 * is kept and marked dirty. Every other child is removed, and a CoreNode is created for each
	 * core left over.
	 */
	private void createCoreNodes(Collection<UXThread> cores)
	{
		Set<UXThread> coreSet = new HashSet<UXThread>(cores);
		List<IControlNode> existingNodes = getExistingChildNodes();
		for (IControlNode node : existingNodes)
		{
			if (node instanceof ContextNode && coreSet.contains(node.getContext()))
			{
				((ContextNode)node).markDirty();
				coreSet.remove(node.getContext());
			}
			else
			{
				remove(node);
			}
		}
		for (UXThread core : coreSet)
		{
			new CoreNode(this, core).setExpandRule(ExpandRule.AUTO);
		}
	}

	/**
	 * Clears the flat layout by removing direct children that are ContextNode instances before
	 * thread groups are added.
	 */
	private void removeCoreNodes()
	{
		// Remove core nodes
		List<IControlNode> nodes = getExistingChildNodes();
		for (IControlNode node : nodes)
		{
			// This is for non-clustered case
			if (node instanceof ContextNode)
			{
				remove(node);
			}
		}
	}
	
	/**
	 * An existing group is reused and marked dirty so it refetches its children. A new one is
	 * created with this node as its parent only when the field is null.
	 */
	private void createActiveThreadNode()
	{
		if (mActiveThreadsNode == null)
		{
			mActiveThreadsNode = new ActiveThreadsGroupNode(this);
		}
		else
		{
			mActiveThreadsNode.markDirty();
		}
	}
	
	/**
	 * The field is nulled after removal so a later createActiveThreadNode builds a new node.
	 */
	private void removeActiveThreadsNode()
	{
		remove(mActiveThreadsNode);
		mActiveThreadsNode = null;
	}
	
	private void createAllThreadsNode()
	{
		if (mAllThreadsNode == null)
		{
			mAllThreadsNode = new AllThreadsGroupNode(this);
		}
		else
		{
			mAllThreadsNode.markDirty();
		}
	}
	
	private void removeAllThreadsNode()
	{
		remove(mAllThreadsNode);
		mAllThreadsNode = null;
	}
	
	private void createCoresNode()
	{
		if (mCoresNode == null)
		{
			mCoresNode = new CoreGroupNode(this);
		}
		else
		{
			mCoresNode.markDirty();
		}
	}
	
	/**
	 * The set is built from the cluster list only when the field is null. Later calls just mark
	 * the existing nodes dirty, so the set is rebuilt only after removeClusterNodes or a
	 * disconnect resets it.
	 */
	private void createClusterNodes()
	{
		// Add cluster nodes
		if (mClusterNodes == null)
		{
			mClusterNodes = new HashSet<GroupNode>();
			for (IExecutionContextCluster cluster : mController.getThreadModel().listClusters())
			{
				mClusterNodes.add(new ClusterGroupNode(this, cluster));
			}
		}
		else
		{
			for (GroupNode node : mClusterNodes)
			{
				node.markDirty();
			}
		}
	}
	
	private void removeCoresNode()
	{
		// Remove the cores group node
		if (mCoresNode != null)
		{
			remove(mCoresNode);
			mCoresNode = null;
		}
	}
	
	private void removeClusterNodes()
	{
		// Remove cluster nodes
		if (mClusterNodes != null)
		{
			for (GroupNode node : mClusterNodes)
			{
				remove(node);
			}
			mClusterNodes = null;
		}
	}
	
	
	/**
	 * Renders the name, then the state text in state style unless the connection is closed. A
	 * paused marker, the VM description and the current command in brackets follow when present,
	 * then the queued count. Example: "[3 pending]" when three commands are queued.
	 */
	@Override
	public void update(ViewerCell cell)
	{
		StyledString ss = new StyledString();
		StyledString.Styler	mainStyle = getMainStyle();
		StyledString.Styler	grayStyle = getGrayStyle();
		StyledString.Styler	stateStyle = getStateStyle();
		StyledString.Styler	pausedStyle = getPausedStyle();

		Image			image = null;
		Color			bg = Colors.getSystemWhite();

		ss.append(mController.getName(), mainStyle);
		ss.append(" ", mainStyle);

		ControllerState connectionState = mController.getState();
		String displayState = connectionState.getDisplayState();
		if (connectionState.isClosed())
		{
			ss.append(displayState, mainStyle);
		}
		else
		{
			ss.append(displayState, stateStyle);			
		}
		if (connectionState.isPaused())
		{
			ss.append(" ", mainStyle);
			ss.append(ControllerState_LS.PAUSED, pausedStyle);
		}
		ss.append(" ", mainStyle);
		
		String vm = mController.getVMIDDescription();
		if (!vm.isEmpty())
		{
			ss.append(vm, grayStyle);
			ss.append(" ", grayStyle);				
		}

		IDebugCommand<?> command = mController.getCurrentCommand();
		if (command != null)
		{
			ss.append("[", grayStyle).append(command.getName(), grayStyle).append("] ", grayStyle);
		}		
		int num = mController.getNumberOfQueuedCommands();
		if (num > 0)
		{
			ss.append("[", grayStyle).append(num+"", grayStyle).append(" pending]", grayStyle);
		}
		
		// This is the default connection image, replaced below by the image of the controller's UX
		// context when one is found.
		image = DebuggerPlugin.getImage("DebuggerConnection.png");
		
		boolean current = isCurrent();
		ControllerState cState = connectionState;
		
		if (mController.isConnected())
		{
			if (current) 
			{
				bg = DebuggerColors.getInstructionHighlight();
			}
		}
		else if (cState.isConnecting())
		{
			if (current) bg = getConnectingHighlightColor();
		}
		else if (cState.isDisconnecting())
		{
			if (current) bg = getDisconnectedHighlightColor();
		}				
		else if (current)
		{
			bg = getDisconnectedHighlightColor();
		}

		UXContext context = UXContextManager.getInstance().findControllerContext(mController);
		if (context != null)
		{
			image = context.getImage();
		}
		cell.setText(ss.toString());
		cell.setStyleRanges(ss.getStyleRanges());
		cell.setImage(image);
		// While this connection is current the alternate instruction highlight is used, and
		// otherwise the computed bg value.
		cell.setBackground(isCurrent() ? getAltInstructionHighlight() : bg);
	}
	
	@Override
	public boolean isCurrent()
	{
		// This is an identity comparison against the connection manager's current connection.
		if (ConnectionManager.getInstance().getCurrentConnection() == getController())
		{
			return true;
		}
		return false;
	}

	@Override
	public void threadsChanged(ConnectionController controller, UXThread[] threads)
	{
		// For each changed thread, every context node that shows it gets its structure updated
		// through the model.
		for (UXThread thread : threads)
		{
			for (ContextNode node : mModel.findContextNodes(thread, true))
			{
				mModel.updateNodeStructure(node);
			}
		}

	}

	@Override
	public void threadModelChanged(ConnectionController controller, IWorkManager manager)
	{
		// Marking dirty makes the next fetch rebuild the group layout from the changed model.
		markDirty();
	}
	
	@Override
	public void currentThreadChanged(ConnectionController controller, UXThread currentThread)
	{
		// The whole controller subtree is updated so the current-thread highlighting moves to the
		// new thread or stack element.
		mModel.updateNodeStructure(this);
	}
	
	@Override
	public void currentStackElementChanged(ConnectionController controller, UXThread currentThread)
	{
		mModel.updateNodeStructure(this);
	}

	@Override
	public void select()
	{
		// Switches the current connection only when this one is not already current.
		if (!isCurrent())
		{
			ConnectionManager.getInstance().setCurrentConnection(getController(), false);
		}
	}

	@Override
	public void dispose()
	{
		// The listeners are removed before the base disposal so no further events reach a disposed
		// node.
		getController().getThreadModel().removeThreadModelListener(this);
		mController.getState().removeControllerStateChangeListener(this);
		super.dispose();
	}

	@Override
	public void controllerStateChanged(ControllerState state)
	{
		markDirty();
	}
}
