package com.belbelio.debugger.views.control.model;

import com.belbelio.debug.core.interfaces.target.operatingsystem.ExecutionContextKind;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.IConnectionListener;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.views.control.ControlView;
import com.belbelio.eclipse.toolkit.utility.task.UITask;

import gnu.trove.TIntHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Central hub for populating data in a tree. The Execution Context Manager is the primary source of data. This
 * encompasses the controller, core and thread levels. The system is opinionated so we'll support multiple connections
 * and only fetch call stacks on demand.
 */
public class ControlModel implements ITreeContentProvider, IConnectionListener
{
    /**
     * All three keys live in the com.belbelio.debugger.ux instance-scope preference node. Root nodes
     * are one ControllerNode per connection.
     */
    private static final String HIERARCHICAL_THREADS_KEY = "com.belbelio.debugger.views.control.ControlView.heirarchical.threads"; //$NON-NLS-1$
    private static final String AUTO_EXPAND_STACKS_KEY = "com.belbelio.debugger.views.control.ControlView.autoExpandStacks"; //$NON-NLS-1$
    private static final String ALWAYS_SHOW_CORES_KEY = "com.belbelio.debugger.views.control.ControlView.alwaysShowCores"; //$NON-NLS-1$

    // all root nodes are stored here
    private TreeSet<IControlNode> mRootNodes = new TreeSet<IControlNode>();

    private boolean mFlatThreadPresentation = false;
    volatile boolean mAutoStackExpansion = true;

    private final ControlView mView;
    private boolean DEBUG = false;

    /**
     * Expansion state is keyed by hashCode, not node identity. A replacement node with the same
     * hashCode inherits the state, and nodes with equal hashCodes share it. Guarded by its own
     * monitor.
     */
    private TIntHashSet mExpansionModel = new TIntHashSet();

    private volatile boolean mShowCores;

	/**
	 * Set to null by dispose(), which makes markDirty() return early.
	 */
	private ConnectionManager mManager = null;

    /**
     * Parameterized constructor. The manager must be the HDS manager.
     *
     * @param view the control view that owns this model
     * @param manager the top level manager for connections.
     */
    public ControlModel(ControlView view, ConnectionManager manager)
    {
    	this.mManager = manager;
        mView = view;

        if (DEBUG)
            System.out.println("DEBUG: " + this.getClass().getName() + ": ControlModel");

        // start with a pull of the presentation mode from preference store
        IPreferencesService service = Platform.getPreferencesService();
        IScopeContext[] scopes = new IScopeContext[] {InstanceScope.INSTANCE};

        // The preference records hierarchical mode, so flat is its inverse. With no stored value
        // hierarchical is false, so the view starts flat.
        mFlatThreadPresentation = !service.getBoolean("com.belbelio.debugger.ux", //$NON-NLS-1$
                                               HIERARCHICAL_THREADS_KEY,
                                               false,
                                               scopes);

        // pull auto expand mode from preferences too
        mAutoStackExpansion = service.getBoolean("com.belbelio.debugger.ux", //$NON-NLS-1$
                                                 AUTO_EXPAND_STACKS_KEY,
                                                 true,
                                                 scopes);

        // Pull show always show cores from preferences too
        mShowCores = service.getBoolean("com.belbelio.debugger.ux", //$NON-NLS-1$
                                                 ALWAYS_SHOW_CORES_KEY,
                                                 false,
                                                 scopes);

        // we should now have the ability to model the data but prior to this the plugin might already be
        // doing things with connections and which would result in the connection manager having visibility into
        // connection history. This might be because the plugin is displaying a console or the ui is already
        // initialized (e.g. from a debugger launch).
        // for this reason we'll seed our model and subscribe before we proceed further
        // in general if the connection has one or more contexts then that's all that
        // we're interested in. This might not always be the case.

        manager.addConnectionListener(this);
        // The listener is added before seeding, so a connection created meanwhile still gets a
        // node. markDirty then reuses that node by controller instead of adding a second.
        markDirty();
    }

    /**
     * Get the control view that owns this model.
     *
     * @return the control view associated with this model
     */
    public ControlView getView()
    {
        return mView;
    }


    /**
     * Centralized registry for expansions.
     *
     * @param node the node to be expanded.
     * @param expanded true if we're expanding
     */
    public void setExpanded(IControlNode node, boolean expanded)
    {
        // The hash is taken outside the lock; the set itself is only touched while holding it.
        int hash = node.hashCode();
        synchronized (mExpansionModel)
        {
            if (expanded)
                mExpansionModel.add(hash);
            else
                mExpansionModel.remove(hash);
        }
    }

    /**
     * @see #setExpanded(IControlNode, boolean)
     * @return true if the node is expanded
     */
    public boolean isExpanded(IControlNode node)
    {
        synchronized (mExpansionModel)
        {
            return mExpansionModel.contains(node.hashCode());
        }
    }

    /**
     * @return true if threads will be presented in a flat list. The alternative is a tree/level arrangement.
     */
    public boolean isFlatThreadPresentation()
    {
        return mFlatThreadPresentation;
    }

    /**
     * Get settings for auto-expanding stacks. If true stack contents will be viewable from the control view.
     * Otherwise stacks can be expanded optionally.
     *
     * @return true if stacks will be auto-expanded.
     */
    public boolean isAutoExpandSelection()
    {
        return mAutoStackExpansion;
    }

    /**
     * Set the auto stack expansion mode
     *
     * @param autoStackExpansion true if stacks should be auto expanded
     */
    public void setAutoStackExpansion(boolean autoStackExpansion)
    {
        if (DEBUG)
            System.out.println("DEBUG: " + this.getClass().getName() + ": setAutoStackExpansion : " + autoStackExpansion); //$NON-NLS-1$ //$NON-NLS-2$

        // update locally and persist
        mAutoStackExpansion = autoStackExpansion;
        // Only the field and the stored preference change; no refresh is triggered from here.
        IEclipsePreferences node = InstanceScope.INSTANCE.getNode("com.belbelio.debugger.ux"); //$NON-NLS-1$
        if (node != null)
            node.putBoolean(AUTO_EXPAND_STACKS_KEY, mAutoStackExpansion);
    }

    /**
     * Change thread presentation mode for the debugger
     *
     * @param isFlatThreadPresentation false if thread nodes are to be displayed in a heirarchy
     */
    public void setFlatThreadPresentation(boolean isFlatThreadPresentation)
    {
        if (DEBUG)
            System.out.println("DEBUG: " + this.getClass().getName() + ": setFlatThreadPresentation : " + isFlatThreadPresentation); //$NON-NLS-1$ //$NON-NLS-2$

        // update locally and persist
        mFlatThreadPresentation = isFlatThreadPresentation;
        // The preference stores the inverse, hierarchical, value. Like the auto-expand setter,
        // this triggers no refresh.
        IEclipsePreferences node = InstanceScope.INSTANCE.getNode("com.belbelio.debugger.ux"); //$NON-NLS-1$
        if (node != null)
            node.putBoolean(HIERARCHICAL_THREADS_KEY, !mFlatThreadPresentation);
    }

    /**
     * Reconciles the root nodes with the manager's connections and marks the kept nodes dirty (caches flushed).
     */
    public void markDirty()
    {
        // Nothing to reconcile against once dispose() has cleared the manager.
        if (mManager == null)
            return;

        if (DEBUG)
            System.out.println("DEBUG: " + this.getClass().getName() + ": markDirty"); //$NON-NLS-1$ //$NON-NLS-2$

        // reconcile existing controller nodes with manager connections.
        // system is optimized for iterating over a set of connections
        synchronized (mRootNodes)
        {
            // keep a copy of our original nodes
            ArrayList<ConnectionController> controllers = new ArrayList<ConnectionController>(mManager.getAllConnections());
            // Snapshots of both sides let the set be rebuilt from scratch. Each connection gets
            // back an old node matched by controller identity, or a new ControllerNode. Old nodes
            // left over at the end are disposed.
            final ArrayList<IControlNode> oldNodes = new ArrayList<IControlNode>(mRootNodes);

            // mRootNodes is a TreeSet, so order and duplicate rejection follow compareTo rather
            // than equals.
            mRootNodes.clear();

            // add missing controllers
            for (ConnectionController controller : controllers)
            {
                IControlNode goodNode = null;

                // if this node already exists then don't make a new one
                for (IControlNode node : oldNodes)
                {
                    if (node.getController() == controller)
                    {
                        goodNode = node;
                        break;
                    }
                }

                if (goodNode == null)
                    mRootNodes.add(new ControllerNode(ControlModel.this, controller));
                else
                {
                    mRootNodes.add(goodNode);
                    oldNodes.remove(goodNode);

                    // Only BaseControlNode carries markDirty; a kept node of another IControlNode
                    // type is reused as is.
                    if (goodNode instanceof BaseControlNode)
                        ((BaseControlNode)goodNode).markDirty();
                }
            }

            // defer cleanup until UI is happy with nodes we want to keep
            UITask.callOnUIThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Disposal runs on the UI thread. These nodes are already out of
                                // mRootNodes, so getElements no longer returns them.
                                for (IControlNode node : oldNodes)
                                    node.dispose();
                            }
            });
        }
    }

    /**
     * Find all thread nodes associated with the given thread. If a node is not found (either never created or
     * destroyed) an empty set is returned.
     *
     * @param context the thread of interest
     * @param includeAllThreads true if the all threads node should be searched as well
     * @return the matching thread nodes
     */
    public Collection<ContextNode> findContextNodes(UXThread context, boolean includeAllThreads)
    {
        // A HashSet, so a node reached by more than one path is reported once. context must be
        // non-null, since its controller is read first.
        Collection<ContextNode> nodes = new HashSet<>();

        // find the controller
        ControllerNode controllerNode = findControllerNode(context.getController());

        // No controller node means the connection is unknown to the model, and the result stays
        // empty.
        if (controllerNode != null)
        {
            // if this is a core we need to descend all levels
            // this should only happen for threads
            if (context.getKind() == ExecutionContextKind.CORE)
            {
                // a core can appear under both threads and the core list so do a full descent
                for (IControlNode child : controllerNode.getExistingChildNodes())
                {
                    // Direct children are matched, and each GroupNode is searched recursively.
                    // Other direct children are not descended into.
                    if (child instanceof ContextNode)
                    {
                        if (child.getContext().getIdentifier() == context.getIdentifier())
                            nodes.add((ContextNode)child);
                    }
                    else if (child instanceof GroupNode)
                    {
                        // hunt through the group for all subordinate nodes of the target context
                        // note there will be a performance hit if this happens a lot
                        Collection<ContextNode> childNodes = findContextNodes(context, child, true);
                        nodes.addAll(childNodes);
                    }
                }
            }
            else
            {
                // The active threads node is searched one level only. The all-threads node is
                // searched recursively, and only when includeAllThreads is set.
                Collection<ContextNode> childNodes;

                // we need to search the active threads node for new ids
                childNodes = findContextNodes(context, controllerNode.getActiveThreadsNode(), false);
                nodes.addAll(childNodes);

                // in the case of hot plugging it might be given to use to search
                // the threads node as well
                if (includeAllThreads)
                {
                    childNodes = findContextNodes(context, controllerNode.getAllThreadsNode(), true);
                    nodes.addAll(childNodes);
                }
            }
        }

        return nodes;
    }

    /**
     * Simple search method to find a context from a registered node.
     *
     * @param context the context to find
     * @param parent the parent to look into for candidates
     * @param descend true if nodes should be searched recursively
     * @return the matched nodes, empty if none was found
     */
    private Collection<ContextNode> findContextNodes(UXThread context, IControlNode parent, boolean descend)
    {
        Collection<ContextNode> nodes = new HashSet<ContextNode>();

        // A null context, a null parent or a parent without children gives an empty set rather
        // than an error.
        if (context == null || parent == null || !parent.hasChildren())
            return nodes;

        // assume that if we have children then we're not lazy since only we know:-)
        Collection<IControlNode> children = parent.getExistingChildNodes();

        // iterate over children to find the required node
        for (IControlNode node : children)
        {
            // Matching is by identifier, so nodes for the same context under different parents all
            // match.
            if (node instanceof ContextNode)
            {
                if (node.getContext().getIdentifier() == context.getIdentifier())
                    nodes.add((ContextNode)node);
            }

            // ContextNode.hasChildren() is always true, so a recursive search enters every context
            // node, not just groups.
            if (descend && node.hasChildren())
            {
                Collection<ContextNode> childNodes = findContextNodes(context, node, true);
                nodes.addAll(childNodes);
            }
        }

        return nodes;
    }

    /**
     * Find the controller node associated with the supplied controller.
     *
     * @param controller the controller to find
     * @return the controller node or null if not found
     */
    public ControllerNode findControllerNode(ConnectionController controller)
    {
        synchronized (mRootNodes)
        {
            for (IControlNode node : mRootNodes)
            {
                // Controller identity, not equality, decides the match.
                if (node instanceof ControllerNode && node.getController() == controller)
                {
                    return (ControllerNode)node;
                }
            }
        }

        return null;
    }

    /**
     * Supplier is responsible for calling dispose() at a time when subscriptions can be safely dropped without
     * ordering issues.
     */
    public void dispose()
    {
        // Unsubscribe first so no callback adds nodes while the roots are disposed. The cleared
        // manager also makes later markDirty() calls return early.
        if (mManager != null)
        {
            mManager.removeConnectionListener(this);
            mManager = null;
        }

        synchronized (mRootNodes)
        {
            for (IControlNode node : mRootNodes)
                node.dispose();
            mRootNodes.clear();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
     * java.lang.Object, java.lang.Object)
     */
    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
    }

    /**
     * Safely get all root nodes from the tree.
     *
     * @return all root node .
     */
    public List<IControlNode> getRootNodes()
    {
        synchronized (mRootNodes)
        {
            // Returns a copy taken under the lock, so callers can iterate without holding
            // mRootNodes.
            return new ArrayList<IControlNode>(mRootNodes);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    @Override
    public Object[] getElements(Object element)
    {
        // always internalize the top level nodes
        synchronized (mRootNodes)
        {
            // toArray is taken under the lock; the viewer gets a snapshot, not the live set.
            return mRootNodes.toArray();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
     */
    @Override
    public Object[] getChildren(Object element)
    {
        if (element instanceof IControlNode)
            return ((IControlNode)element).getChildren();

        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
     */
    @Override
    public Object getParent(Object element)
    {
        if (element instanceof IControlNode)
            return ((IControlNode)element).getParent();

        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
     */
    @Override
    public boolean hasChildren(Object element)
    {
        if (element instanceof IControlNode)
            return ((IControlNode)element).hasChildren();

        return false;
    }


    /*
     * (non-Javadoc)
     *
     * @see com.belbelio.debugger.control.IConnectionListener#connectionCreated(com.belbelio.debugger.control.ConnectionController)
     */
    @Override
    public void connectionCreated(ConnectionController controller)
    {
        // force the root model to recreate with the new connection
        ControllerNode node = new ControllerNode(this, controller);
        // The node is built outside the lock; only the insertion is guarded. A root that compares
        // equal (same name: a closed connection this one replaces, whose disposal is reported on
        // another thread, maybe later) makes way for it.
        synchronized (mRootNodes)
        {
            mRootNodes.remove(node);
            mRootNodes.add(node);
        }

        // null requests a delayed full refresh of the viewer.
        updateNodeStructure(null);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.belbelio.debugger.control.IConnectionListener#connectionDisposed(com.belbelio.debugger.control.ConnectionController)
     */
    @Override
    public void connectionDisposed(ConnectionController controller)
    {
        // remove any root note referencing the target controller
        synchronized (mRootNodes)
        {
            // Removal goes through the iterator to drop entries while walking the TreeSet; every
            // root with this controller is dropped.
            for (Iterator<IControlNode> it = mRootNodes.iterator(); it.hasNext();)
            {
                IControlNode node = it.next();

                // loop through all the controllers
                if (node.getController() == controller)
                    it.remove();
            }
        }

        updateNodeStructure(null);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.belbelio.debugger.control.IConnectionListener#currentConnectionChanged(com.belbelio.debugger.control.ConnectionController,
     * com.belbelio.debugger.control.ConnectionController)
     */
    @Override
    public void currentConnectionChanged(ConnectionController previous, ConnectionController next)
    {
        // note we just want a simple update on the model rather than reclaiming from scratch
        updateNodeStructure(null);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.belbelio.debugger.control.IConnectionListener#connectionModified(com.belbelio.debugger.control.ConnectionController)
     */
    @Override
    public void connectionModified(ConnectionController controller)
    {
    	// Only the label of this controller's node is updated, not the structure. An unknown
    	// controller is ignored.
    	ControllerNode node = findControllerNode(controller);
    	if( node != null )
    		updateNode(node);
    }

    /**
     * Change state of the always show cores preference
     *
     * @param showCores boolean indicating menu option state
     */
    public void setAlwaysShowCores(boolean showCores)
    {
        // Unlike the other setters, this one calls markDirty(), so the roots are reconciled and
        // marked dirty straight away.
        mShowCores = showCores;

        // persist indication
        IEclipsePreferences node = InstanceScope.INSTANCE.getNode("com.belbelio.debugger.ux"); //$NON-NLS-1$
        if (node != null)
            node.putBoolean(ALWAYS_SHOW_CORES_KEY, mShowCores);

        // re-structure the model
        markDirty();
    }

    /**
     *
     * @return boolean true if model is to always show cores.
     */
    public boolean isAlwaysShowCores()
    {
        return mShowCores;
    }

    /**
     * Update the node provided or perform a full model refresh if the node is not specified.
     *
     * @param node node to update (or null for fullmodel)
     */
    public void updateNodeStructure(final BaseControlNode node)
    {
        final TreeViewer viewer = getView().getViewer();
        // Nothing to do without a live viewer; getView() itself must be non-null.
        if (viewer == null || viewer.getControl().isDisposed())
            return;

        // if no node then do full model otherwise just the one
        if (node == null)
        {
            // Both branches run on the UI thread after a 250 ms delay. The task name is built from
            // this class and, for a single node, its canonical name.
            UITask.scheduleOnUIThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Checked again because the control can be disposed during the delay.
                    if (!viewer.getControl().isDisposed())
                        viewer.refresh();
                }
            }, this.getClass().getName() + ".refresh", 250, TimeUnit.MILLISECONDS); //$NON-NLS-1$
        }
        else
        {
            UITask.scheduleOnUIThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!viewer.getControl().isDisposed())
                    {
                        viewer.refresh(node, true);

                        // Expansion is queued as a further UI task behind the refresh, so it
                        // applies to the refreshed items.
                        UITask.callOnUIThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // in case we have expanded all before then do the same on refresh
                                node.expand(viewer);
                            }
                        });
                    }
                }
            }, this.getClass().getName() + ".refreshAndExpandNode." + node.getCanonicalName(), 250, TimeUnit.MILLISECONDS); //$NON-NLS-1$
        }
    }

    /**
     * Update the provided node
     *
     * @param node node to update
     */
    public void updateNode(final BaseControlNode node)
    {
        // Unlike updateNodeStructure, a null viewer is only checked inside the task. Only the
        // labels are updated via viewer.update, not the structure.
        final TreeViewer viewer = getView().getViewer();
        UITask.scheduleOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
            	if( viewer != null && !viewer.getControl().isDisposed())
            		viewer.update(node, null);
            }
        }, this.getClass().getName() + ".updateNode." + node.getCanonicalName(), 250, TimeUnit.MILLISECONDS); //$NON-NLS-1$
    }


}
