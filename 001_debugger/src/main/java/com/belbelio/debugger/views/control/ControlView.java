/*
 * An Eclipse view that shows the debugger's connections in a single-column tree, with a toolbar, a
 * view menu, a context menu and a status panel. createPartControl registers the view with the
 * connection manager, the UX context manager and every controller's command and state events. It
 * also builds the model that feeds the tree. The order matters: the model must exist before the
 * viewer, the viewer before the actions, and the actions before the menus. Connection, command,
 * state and context events all go to update(controller), which queues work on the display thread
 * to relabel that controller's node and rewrite the status line. A static, synchronized map,
 * shared by all instances, caches one ConnectionState per controller. getConnectionState fills it
 * lazily and connectionDisposed empties it.
 */
package com.belbelio.debugger.views.control;

import com.belbelio.debugger.api.IDebugCommand;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.ICommandListener;
import com.belbelio.debugger.control.IConnectionListener;
import com.belbelio.debugger.control.IControllerStateChangeListener;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXContextListener;
import com.belbelio.debugger.control.UXContextManager;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.launcher.DebugLaunchConstants;
import com.belbelio.debugger.plugin.DebuggerHelp;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.GlobalActions;
import com.belbelio.debugger.views.control.actions.CollapseAllAction;
import com.belbelio.debugger.views.control.actions.ContextResetAction;
import com.belbelio.debugger.views.control.actions.ContinueAction;
import com.belbelio.debugger.views.control.actions.CurrentWorkingDirectoryAction;
import com.belbelio.debugger.views.control.actions.DebugConfigurationsAction;
import com.belbelio.debugger.views.control.actions.DisconnectAction;
import com.belbelio.debugger.views.control.actions.EditContextAction;
import com.belbelio.debugger.views.control.actions.LaunchInBackgroundAction;
import com.belbelio.debugger.views.control.actions.LoadMenuAction;
import com.belbelio.debugger.views.control.actions.OpenAction;
import com.belbelio.debugger.views.control.actions.PauseAction;
import com.belbelio.debugger.views.control.actions.RemoveConnectionAction;
import com.belbelio.debugger.views.control.actions.ResetConnectionAction;
import com.belbelio.debugger.views.control.actions.ResetDropDownAction;
import com.belbelio.debugger.views.control.actions.RunDropDownAction;
import com.belbelio.debugger.views.control.actions.ShowCoresAction;
import com.belbelio.debugger.views.control.actions.StackExpansionAction;
import com.belbelio.debugger.views.control.actions.StepAction;
import com.belbelio.debugger.views.control.actions.StepModeAction;
import com.belbelio.debugger.views.control.actions.StepOutToThisFrameAction;
import com.belbelio.debugger.views.control.actions.StepOverAction;
import com.belbelio.debugger.views.control.actions.StepReturnAction;
import com.belbelio.debugger.views.control.actions.SubstitutePathAction;
import com.belbelio.debugger.views.control.actions.ThreadPresentationAction;
import com.belbelio.debugger.views.control.model.ContextNode;
import com.belbelio.debugger.views.control.model.ControlModel;
import com.belbelio.debugger.views.control.model.ControllerNode;
import com.belbelio.debugger.views.control.model.IControlNode;
import com.belbelio.debugger.views.trace.DTSLOptionsAction;
import com.belbelio.eclipse.toolkit.utility.task.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Acts as its own listener for connections, controller state, commands, viewer selection, double
 * clicks, tree expansion and UX contexts. Callbacks that touch widgets post their work with
 * asyncExec and check for disposed widgets before using them.
 */
public class ControlView extends ViewPart implements IConnectionListener, IControllerStateChangeListener, ISelectionChangedListener, ICommandListener, IDoubleClickListener, ITreeViewerListener, UXContextListener
{
	public static final String ID = "debugger.view.ControlView"; //$NON-NLS-1$

	private ContinueAction mRunAction;
	private PauseAction mPauseAction;
	private DisconnectAction mDisconnectAction;
	private EditContextAction mEditContextAction;
	private LoadMenuAction mLoadMenuAction;
	private LaunchInBackgroundAction mLaunchInBackgroundAction;
	private StepOutToThisFrameAction mStepOutToThisFrameAction;
	private StepAction mStepAction;
	private StepOverAction mStepOverAction;
	private StepReturnAction mStepReturnAction;
	private StepModeAction mStepModeAction;
	private ResetConnectionAction mResetConnectionAction;
	private RemoveConnectionAction mRemoveConnectionAction;
	private Action mRemoveAllConnectionsAction;
	private CurrentWorkingDirectoryAction mCurrentWorkingDirectoryAction;
	private OpenAction mOpenAction;
	private SubstitutePathAction mSubstitutePathAction;
	DTSLOptionsAction mDTSLOptionsAction;
	private ResetDropDownAction mResetDropDownAction;
	private ThreadPresentationAction mFlatPresentationAction;
	private ThreadPresentationAction mHeirarchicalPresentationAction;
	private StackExpansionAction mStackExpansionAction;
	private ContextResetAction mContextResetAction;
	private ShowCoresAction mShowCoresAction;
	/**
	 * Its default action is set from the current connection's ConnectionState.getRunButtonState(),
	 * or to index 0 when that connection has no state.
	 */
	RunDropDownAction mRunDropDownAction;
	private CollapseAllAction mCollapseAllAction;

	/**
	 * While true, selectionChanged and doubleClick do nothing, so selection changes made while it
	 * is set are not passed on to the nodes.
	 */
	volatile boolean mSelectionIsUpdating = false;
	TreeViewer mViewer;
	private DebugConfigurationsAction mDebugLaunchConfigurationsAction;
	OSSupportStatePanel mOSSupportStatePanel;
	ConnectionStatusBar mStatusBar;

	/**
	 * Static, so every ControlView instance shares the same cached states. Entries are created in
	 * getConnectionState and removed in connectionDisposed.
	 */
	private static Map<ConnectionController, ConnectionState> mConnectionStateMap = Collections.synchronizedMap(new HashMap<ConnectionController, ConnectionState>());
	/**
	 * Serves as the viewer's content provider; created in createPartControl before createViewer
	 * needs it.
	 */
	ControlModel mModel;

	@Override
	public void createPartControl(Composite parent)
	{
		// A single column with no spacing stacks the tree container above the status panel.
		GridLayout layout = GridLayoutFactory.fillDefaults().spacing(0, 0).numColumns(1).create();
		parent.setLayout(layout);

		ConnectionManager manager = ConnectionManager.getInstance();
		manager.addConnectionListener(this);
		// Must be built before createViewer, which installs it as the content provider.
		mModel = new ControlModel(this, manager);

		UXContextManager.getInstance().addContextListener(this);

		// The viewer must exist before createActions, because the step-out-to-frame and
		// debug-configuration actions are given mViewer.
		createViewer(parent);
		createStatusBar(parent);

		// Actions are created before the toolbar and menus add them, and before
		// updateActionEnablement reads them.
		createActions();
		createToolbar();
		createMenuBar();
		createContextMenu();

		// set enablement on actions
		updateActionEnablement();

		// setup to receive events on all connections
		for (ConnectionController controller : manager.getAllConnections())
		{
			// Covers connections that already exist; connections created later are registered in
			// connectionCreated.
			controller.addCommandListener(this);
			controller.getState().addControllerStateChangeListener(this);
		}

		// Publishes the tree's selection to the workbench; the same viewer is passed when the
		// context menu is registered.
		getSite().setSelectionProvider(mViewer);

		// register help document
		DebuggerHelp.register(parent, "com.belbelio.debugger.ux.control");
	}

	private void createViewer(Composite parent)
	{
		// container
		Composite container = new Composite(parent, SWT.NONE);
		// The container grabs both directions, so the tree takes all vertical space the status
		// panel leaves. TreeColumnLayout sizes the columns of the tree it contains.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		TreeColumnLayout layout = new TreeColumnLayout();
		container.setLayout(layout);

		// create tree viewer
		mViewer = new TreeViewer(container, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		mViewer.setLabelProvider(new StyledLabelProvider());
		// Relies on mModel already being assigned.
		mViewer.setContentProvider(mModel);
		// A post-selection listener fires once the selection has settled, rather than on every
		// intermediate change during keyboard navigation.
		mViewer.addPostSelectionChangedListener(this);
		// The view itself is the input; the content provider decides which root nodes this yields.
		mViewer.setInput(this);
		mViewer.addDoubleClickListener(this);
		mViewer.addTreeListener(this);

		// use a single column
		TreeColumn column = new TreeColumn(mViewer.getTree(), SWT.LEFT);
		column.setResizable(false);
		column.setMoveable(false);
		// A weight of 100 with no resizing makes the single column fill the tree's width.
		layout.setColumnData(column, new ColumnWeightData(100, false));

		// layout
		GridData data = GridDataFactory.fillDefaults().grab(true, true).create();
		mViewer.getControl().setLayoutData(data);
	}

	private void createStatusBar(Composite parent)
	{
		// container
		Composite panel = new Composite(parent, SWT.BORDER);
		// The panel grabs only horizontal space, so it keeps its preferred height under the tree.
		GridData data = GridDataFactory.fillDefaults().grab(true, false).span(3, 1).create();
		panel.setLayoutData(data);
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(panel);

		// status bar
		mStatusBar = new ConnectionStatusBar(panel, SWT.NONE);
		// May be null if there is no current connection; currentConnectionChanged later points the
		// bar at the new one.
		mStatusBar.setController(ConnectionManager.getInstance().getCurrentConnection());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(mStatusBar);

		// os support panel
		mOSSupportStatePanel = new OSSupportStatePanel(panel);
		// Indents the OS support panel 44 pixels from the left edge of the status panel.
		GridDataFactory.fillDefaults().indent(44, 0).grab(true, false).applyTo(mOSSupportStatePanel);
	}

	@SuppressWarnings("deprecation")
	private void createMenuBar()
	{
		IMenuManager menu = this.getViewSite().getActionBars().getMenuManager();

		menu.add(mOpenAction);
		menu.add(new Separator());
		menu.add(mLoadMenuAction);
		menu.add(mCurrentWorkingDirectoryAction);
		menu.add(mSubstitutePathAction);
		menu.add(new Separator());
		menu.add(mContextResetAction);
		menu.add(new Separator());
		// Submenu holding the flat and hierarchical choices, whose checked states
		// updateActionEnablement keeps opposite.
		IMenuManager presentationMenu = new MenuManager(ControlView_LS.THREADS_PRESENTATION,
				DebuggerPlugin.getImageDescriptor("ThreadGroup.gif"),
				"com.belbelio.debugger.controlview.actions.threadpresentation");
		presentationMenu.add(mFlatPresentationAction);
		presentationMenu.add(mHeirarchicalPresentationAction);
		menu.add(presentationMenu);
		menu.add(mStackExpansionAction);
		menu.add(mShowCoresAction);
		menu.add(new Separator());
		menu.add(mDTSLOptionsAction);
	}

	@Override
	public void dispose()
	{
		// Undoes the registrations made in createPartControl and connectionCreated before the
		// model and actions are disposed.
		ConnectionManager manager = ConnectionManager.getInstance();
		manager.removeConnectionListener(this);

		for (ConnectionController controller : manager.getAllConnections())
		{
			controller.removeCommandListener(this);
			controller.getState().removeControllerStateChangeListener(this);
		}

		UXContextManager.getInstance().removeContextListener(this);

		mModel.dispose();

		disposeActions();
		super.dispose();
	}

	/**
	 * Updates the checked state of actions based on the model settings
	 */
	private void updateActionEnablement()
	{
		// Both presentation actions come from the same model flag, so exactly one of them is
		// checked.
		mFlatPresentationAction.setChecked(mModel.isFlatThreadPresentation());
		mHeirarchicalPresentationAction.setChecked(!mModel.isFlatThreadPresentation());
		mStackExpansionAction.setChecked(mModel.isAutoExpandSelection());
		mShowCoresAction.setChecked(mModel.isAlwaysShowCores());
	}

	/**
	 * Create the actions
	 */
	private void createActions()
	{
		mRunAction = new ContinueAction(true);
		mPauseAction = new PauseAction();
		mDisconnectAction = new DisconnectAction();
		mEditContextAction = new EditContextAction();
		mLoadMenuAction = new LoadMenuAction();
		mLaunchInBackgroundAction = new LaunchInBackgroundAction();
		mStepAction = new StepAction();
		mResetConnectionAction = new ResetConnectionAction();
		mRemoveConnectionAction = new RemoveConnectionAction();
		mStepModeAction = new StepModeAction();
		mStepOverAction = new StepOverAction();
		mStepReturnAction = new StepReturnAction();
		// Starts on default action index 0, the same index currentConnectionChanged uses for a
		// connection with no state.
		mRunDropDownAction = new RunDropDownAction(0);
		mResetDropDownAction = new ResetDropDownAction();
		mSubstitutePathAction = new SubstitutePathAction();
		mCurrentWorkingDirectoryAction = new CurrentWorkingDirectoryAction();
		mOpenAction = new OpenAction();
		// These two actions take the viewer, which is why createViewer must run first.
		mStepOutToThisFrameAction = new StepOutToThisFrameAction(mViewer);
		mDebugLaunchConfigurationsAction = new DebugConfigurationsAction(mViewer);
		// Both presentation actions share one class and differ only by label text;
		// setThreadPresentation compares against that same text.
		mFlatPresentationAction = new ThreadPresentationAction(ControlView_LS.PRESENTATION_FLAT, this);
		mHeirarchicalPresentationAction = new ThreadPresentationAction(ControlView_LS.PRESENTATION_HIERARCHICAL, this);
		mCollapseAllAction = new CollapseAllAction(this);
		mStackExpansionAction = new StackExpansionAction(this);
		mContextResetAction = new ContextResetAction();
		mShowCoresAction = new ShowCoresAction(this);
		mDTSLOptionsAction = new DTSLOptionsAction();
		// Removes every connection through the manager; the views learn of each removal through
		// the manager's listeners, such as connectionDisposed here.
		mRemoveAllConnectionsAction = GlobalActions.createAction(GlobalActions.TYPE.REMOVE_ALL, new Runnable()
		{
			@Override public void run()
			{
				ConnectionManager.getInstance().removeAllConnections();
			}
		});
		mRemoveAllConnectionsAction.setToolTipText(ControlView_LS.REMOVE_ALL_CONNECTIONS);
	}

	/**
	 * Dispose the actions
	 */
	private void disposeActions()
	{
		mRunAction.dispose();
		mPauseAction.dispose();
		mDisconnectAction.dispose();
		mEditContextAction.dispose();
		mStepOutToThisFrameAction.dispose();
		mLoadMenuAction.dispose();
		mStepAction.dispose();
		mResetConnectionAction.dispose();
		mRemoveConnectionAction.dispose();
		mStepModeAction.dispose();
		mStepOverAction.dispose();
		mStepReturnAction.dispose();
		mRunDropDownAction.dispose();
		mResetDropDownAction.dispose();
		mSubstitutePathAction.dispose();
		mCurrentWorkingDirectoryAction.dispose();
		mOpenAction.dispose();
		mStepOutToThisFrameAction.dispose();
		mDebugLaunchConfigurationsAction.dispose();
		mCollapseAllAction.dispose();
		mContextResetAction.dispose();
	}

	/**
	 * Create the toolbar
	 */
	private void createToolbar()
	{
		// Named separators group the toolbar into view, connection, file and run-control sections.
		IToolBarManager menu = this.getViewSite().getActionBars().getToolBarManager();
		menu.add(new Separator("View Actions"));
		menu.add(mCollapseAllAction);
		menu.add(new Separator("Connections"));
		menu.add(mResetConnectionAction);
		menu.add(mDisconnectAction);
		menu.add(mRemoveConnectionAction);
		menu.add(mRemoveAllConnectionsAction);
		menu.add(new Separator("Files"));
		menu.add(mRunDropDownAction);
		menu.add(mResetDropDownAction);
		menu.add(new Separator("Run Control"));
		menu.add(mRunAction);
		menu.add(mPauseAction);
		menu.add(mStepAction);
		menu.add(mStepOverAction);
		menu.add(mStepReturnAction);
		menu.add(mStepModeAction);
	}

	/**
	 * Create the context menu
	 */
	private void createContextMenu()
	{
		MenuManager menuMgr = new MenuManager();
		// The menu is emptied before each showing, so fillContextMenu rebuilds it from scratch
		// every time it opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener()
		{
			@Override public void menuAboutToShow(IMenuManager mgr)
			{
				fillContextMenu(mgr);
			}
		});
		Menu menu = menuMgr.createContextMenu(mViewer.getTree());
		mViewer.getTree().setMenu(menu);
		// Registering with the site lets other contributions be added to this menu for the
		// viewer's selection.
		getSite().registerContextMenu(menuMgr, mViewer);
	}

	/**
	 * Populates the context menu dynamically
	 * @param menu - to be updated
	 */
	void fillContextMenu(IMenuManager menu)
	{
		// Adds the same action instances on each showing; their enablement comes from the actions
		// themselves.
		menu.add(mResetConnectionAction);
		menu.add(mDisconnectAction);
		menu.add(mDebugLaunchConfigurationsAction);
		menu.add(mLaunchInBackgroundAction);
		menu.add(new Separator());
		menu.add(mStepOutToThisFrameAction);
		menu.add(new Separator());
		menu.add(mEditContextAction);
		menu.add(mContextResetAction);
		menu.add(new Separator());
		menu.add(mRemoveConnectionAction);
	}

	/**
	 * A styled label provider that delegates to the labels
	 * of the underlying nodes for the element in the tree...
	 */
	static class StyledLabelProvider extends StyledCellLabelProvider
	{
		@Override
		public void update(ViewerCell cell)
		{
			// Elements that are not IControlNode get no label or image.
			Object element = cell.getElement();
			if (element instanceof IControlNode)
			{
				((IControlNode) element).update(cell);
			}
		}
	}

	// ******************************
	// IConnectionListener Members
	// ******************************

	/**
	 * Add the view as a listener
	 */
	@Override
	public void connectionCreated(ConnectionController controller)
	{
		// Same registration as the loop in createPartControl, for connections that appear after
		// the view was created.
		controller.addCommandListener(this);
		controller.getState().addControllerStateChangeListener(this);
	}

	/**
	 * Update the viewer as connections are removed
	 */
	@Override
	public void connectionDisposed(ConnectionController controller)
	{
		controller.removeCommandListener(this);
		controller.getState().removeControllerStateChangeListener(this);
		// Drops the cached state so the map does not keep a disposed controller.
		// getConnectionState returns null for disposed controllers anyway.
		mConnectionStateMap.remove(controller);
	}

	/**
	 * A connection has been modified
	 */
	@Override
	public void connectionModified(ConnectionController controller)
	{
	}

	// ******************************
	// ISelectionChangedListener Members
	// ******************************

	/**
	 * Selection changed in the viewer
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event)
	{
		// Only the first selected element is passed to its node's select().
		if (!mSelectionIsUpdating)
		{
			// select the first selected node
			IStructuredSelection selection = (IStructuredSelection)event.getSelection();

			if (!selection.isEmpty())
			{
				Object element = selection.getFirstElement();
				if (element instanceof IControlNode)
				{
					((IControlNode) element).select();
				}
			}
		}
	}

	/**
	 * Double-click event on the viewer
	 */
	@Override
	public void doubleClick(DoubleClickEvent event)
	{
		if (!mSelectionIsUpdating)
		{
			// open a closed connection (with its saved launch config)
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();

			if (!selection.isEmpty())
			{
				Object element = selection.getFirstElement();
				if (element instanceof ControllerNode)
				{
					ConnectionController controller = ((ControllerNode) element).getController();
					// Only a closed connection is relaunched, using its stored launch
					// configuration in debug mode; double-clicking an open connection or any other
					// node does nothing.
					if (controller.getState().isClosed())
					{
						ILaunchConfiguration config = controller.getConfigurationData().getConfig();
						DebugUITools.launch(config, ILaunchManager.DEBUG_MODE);
					}
				}
			}
		}
	}

	/**
	 * Get the last known connection state for the given connection
	 *
	 * @param controller - connection
	 * @return last known state
	 */
	public static ConnectionState getConnectionState(ConnectionController controller)
	{
		// Returns null for a null or disposed controller; otherwise it creates and caches a state
		// on first use. For example, the first call for a new controller stores a new
		// ConnectionState, and the second call returns that same object.
		ConnectionState state = null;
		if (controller != null && !controller.isDisposed())
		{
			state = mConnectionStateMap.get(controller);
			if (state == null)
			{
				state = new ConnectionState(controller);
				mConnectionStateMap.put(controller, state);
			}

		}
		return state;
	}

	@Override
	public void currentConnectionChanged(final ConnectionController previous, final ConnectionController next)
	{
		// The handling is queued on the display thread because it touches the toolbar, viewer and
		// status bar.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				// Null when next is null or disposed, which resets the run drop-down to index 0.
				ConnectionState state = getConnectionState(next);
				if (state == null)
				{
					// unloaded...reset
					mRunDropDownAction.setDefaultAction(0);
				}
				else
				{
					mRunDropDownAction.setDefaultAction(state.getRunButtonState());
				}

				Tree tree = mViewer.getTree();
				if (!tree.isDisposed())
				{
					// refresh the viewer
					mViewer.refresh();
					ISelection selection = mViewer.getSelection();
					// A default selection is set only when nothing is selected, so an existing
					// user selection is kept.
					if (next != null && (selection == null || selection.isEmpty()))
					{
						// set default selection on current connection
						ControllerNode node = mModel.findControllerNode(next);
						if (node != null)
						{
							mViewer.setSelection(new StructuredSelection(node));
						}
					}
					// DTSL options are available only while there is a current connection.
					mDTSLOptionsAction.setEnabled(next != null);
					mStatusBar.setController(next);
					internalUpdateStatus();
				}
			}
		});
	}

	public void setFocus()
	{
		// Assumes createPartControl has already created mViewer.
		mViewer.getTree().setFocus();
	}

	// **************************************
	// ITreeViewerListener Members
	// **************************************

	/**
	 * Tree collapsed
	 */
	@Override
	public void treeCollapsed(TreeExpansionEvent event)
	{
		// Records the collapse on the node so its stored expansion flag matches the widget.
		Object element = event.getElement();
		if (element instanceof IControlNode)
		{
			((IControlNode)element).setShouldExpand(false);
		}

		// Expanding or collapsing changes the tree's preferred size, so the parent is laid out
		// again.
		internalLayout();
	}

	/**
	 * Tree expanded
	 */
	@Override
	public void treeExpanded(TreeExpansionEvent event)
	{
		Object element = event.getElement();
		if (element instanceof IControlNode)
		{
			((IControlNode)element).setShouldExpand(true);
		}

		internalLayout();
	}

	/**
	 * Does a layout against the viewer asynchronously to preserve
	 * the content of the viewer.
	 */
	private void internalLayout()
	{
		// The layout is queued so that it runs after the viewer has finished the expand or
		// collapse. layout(true, true) flushes cached sizes for all descendants.
		mViewer.getTree().getDisplay().asyncExec(new Runnable()
		{
			@Override public void run()
			{
				if (!mViewer.getTree().isDisposed())
				{
					mViewer.getTree().getParent().layout(true, true);
				}
			}
		});
	}

	/**
	 * Find the TreeItem with the given data Object associated with it.
	 *
	 * @param rootItem - root TreeItem to look at
	 * @param node - data to find in the tree
	 * @return the corresponding Tree Item, or null if no such thing can be found
	 */
	private TreeItem findItem(TreeItem rootItem, IControlNode node)
	{
		// A depth-first, pre-order search that returns the first item whose data equals the node.
		// Only items the viewer has already created are searched, so a node under a parent that
		// was never expanded yields null.
		if (node == null)
		{
			return null;
		}

		if ((rootItem.getData() instanceof IControlNode) &&
			node.equals(rootItem.getData()))
		{
			return rootItem;
		}

		for (TreeItem childItem : rootItem.getItems())
		{
			TreeItem foundItem = findItem(childItem, node);
			if (foundItem != null)
			{
				return foundItem;
			}
		}

		return null;
	}

	private TreeItem findItem(IControlNode node)
	{
		// Searches each top-level item in turn and stops at the first match.
		for (TreeItem root : mViewer.getTree().getItems())
		{
			TreeItem foundItem = findItem(root, node);
			if (foundItem != null)
			{
				return foundItem;
			}
		}

		return null;
	}

	/**
	 * Scroll the node given into view
	 *
	 * @return TRUE if successful, FALSE otherwise
	 */
	boolean scrollIntoView(IControlNode node)
	{
		// Returns false for a null node or one with no tree item. Otherwise showItem scrolls the
		// tree, and expands ancestors if needed, so that the item is visible.
		if (node == null)
		{
			return false;
		}

		TreeItem item = findItem(node);
		if (item != null)
		{
			mViewer.getTree().showItem(item);
			return true;
		}

		return false;
	}

	/**
	 * Scroll into view
	 *
	 * @param thread - thread to scroll to
	 */
	private void scrollTo(final UXThread thread)
	{
		// Does nothing unless the thread is stopped. The work passes to another thread and is then
		// queued on the display thread, so the scroll runs after the UI events already waiting.
		if (thread != null && thread.isStopped())
		{
			// scroll into view on its own thread
			Task.callOnAnotherThread(new Runnable()
			{
				@Override
				public void run()
				{
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
					{
						@Override
						public void run()
						{
							// scroll the frame or thread into view
							for (ContextNode contextNode : mModel.findContextNodes(thread, false))
							{
								// The current stack frame is scrolled to first. If there is none,
								// or it has no tree item, the fallback is the thread's node in
								// flat presentation or its stack group node in hierarchical
								// presentation.
								IControlNode stackElement = contextNode.getCurrentStackElementNode();
								if (stackElement != null && stackElement.isCurrent())
								{
									if (!scrollIntoView(stackElement))
									{
										// stack frame not found, scroll thread into view instead
										if (mModel.isFlatThreadPresentation())
										{
											scrollIntoView(contextNode);
										}
										else
										{
											scrollIntoView(contextNode.getStackGroupNode());
										}
									}
								}
								else
								{
									// no current stack frame, scroll thread into view
									if (mModel.isFlatThreadPresentation())
									{
										scrollIntoView(contextNode);
									}
									else
									{
										scrollIntoView(contextNode.getStackGroupNode());
									}
								}
							}
						}
					});
				}
			});
		}
	}

	// **************************************
	// IControllerStateChangeListener Members
	// **************************************

	@Override
	public void controllerStateChanged(ControllerState state)
	{
		// Any state change of a controller only refreshes that controller's node and the status
		// line.
		update(state.getController());
	}

	/**
	 * Update status text
	 */
	void internalUpdateStatus()
	{
		// Must run on the display thread because it writes to the status line; its callers run it
		// from asyncExec runnables. With no current connection, the message is cleared.
		ConnectionController controller = ConnectionManager.getInstance().getCurrentConnection();
		if (controller == null)
		{
			getViewSite().getActionBars().getStatusLineManager().setMessage(null, null);
		}
		else
		{
			// name
			Image image = null;
			// The text is the name and display state, an optional "( launch name )", then the VM
			// description, the current command in brackets and the pending count. For example, a
			// connection N in state S with command C and 2 queued commands gives "N S [C] [2
			// pending]".
			StringBuilder ss = new StringBuilder();
			StringBuilder status = new StringBuilder();
			ss.append(controller.getName());
			ss.append(" ");

			// display state
			ControllerState cState = controller.getState();
			String displayState = cState.getDisplayState();
			ss.append(displayState);
			ss.append(" ");
			String displayName = DebugLaunchConstants.displayName(controller.getConfigurationData().getConfig());
			if (displayName != null)
			{
				ss.append("( ");
				ss.append(displayName);
				ss.append(" ) ");
			}

			// vm identity
			String vm = controller.getVMIDDescription();
			// The description is used without a null check, so getVMIDDescription must not return
			// null; an empty string adds nothing.
			if (!vm.isEmpty())
			{
				status.append(vm).append(" ");
			}

			// current command
			IDebugCommand<?> command = controller.getCurrentCommand();
			if (command != null)
			{
				status.append("[").append(command.getName()).append("] ");
			}

			// number of queued commands
			int num = controller.getNumberOfQueuedCommands();
			// The pending count appears only when at least one command is queued.
			if (num > 0)
			{
				status.append("[").append(new Integer(num).toString()).append(" pending]");  //$NON-NLS-1$//$NON-NLS-2$
			}

			// image
			UXContext context = UXContextManager.getInstance().findControllerContext(controller);
			if (context != null)
			{
				image = context.getImage();
			}

			// write text
			String message = ss.toString()+status.toString();
			// The image comes from the controller's UX context and stays null when no context is
			// found.
			getViewSite().getActionBars().getStatusLineManager().setMessage(image, message);
		}

		// cause the status bar to refresh
		mStatusBar.refresh();
	}

	// *****************************
	// ICommandListener Members
	// *****************************

	@Override
	public void commandAboutToBeExecuted(final ConnectionController controller, final IDebugCommand<?> command)
	{
		// Updating both before and after each command keeps the current command and pending count
		// in the status line up to date.
		update(controller);
	}

	@Override
	public void commandExecuted(final ConnectionController controller, final IDebugCommand<?> command)
	{
		update(controller);
	}

	// *****************************
	// UXContextListener Members
	// *****************************

	@Override
	public void contextInitialized(UXContext context)
	{
		// Context events with no controller are ignored; the same check applies to the other
		// context callbacks.
		ConnectionController controller = context.getController();
		if (controller != null)
		{
			update(controller);
		}
	}

	@Override
	public void contextCreated(UXContext context)
	{
		ConnectionController controller = context.getController();
		if (controller != null)
		{
			update(controller);
		}
	}

	@Override
	public void contextDisposed(UXContext context)
	{
		ConnectionController controller = context.getController();
		if (controller != null)
		{
			update(controller);
		}
	}

	@Override
	public void contextStateChanged(UXContext context)
	{
		ConnectionController controller = context.getController();
		if (controller != null)
		{
			update(controller);
		}
	}

	/**
	 * Changes of the default context need no view update here.
	 */
	@Override
	public void defaultContextChanged(UXContext context)
	{
	}

	/**
	 * Update the view
	 *
	 * @param controller - to update
	 */
	private void update(final ConnectionController controller)
	{
		// Skipped when the workbench is not running, since there is no display to post to.
		if (PlatformUI.isWorkbenchRunning())
		{
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
			{
				@Override
				public void run()
				{
					// The view may be closed before the runnable runs, so a disposed control is
					// checked first.
					if (mViewer != null && !mViewer.getControl().isDisposed())
					{
						ControllerNode node = mModel.findControllerNode(controller);
						if (node != null)
						{
							// Passing null properties relabels only this node without
							// restructuring the tree; the status line is rewritten only when a
							// node was found.
							mViewer.update(node, null);
							internalUpdateStatus();
						}
					}
				}
			});
		}
	}

	/**
	 * Set thread presentation in the model
	 *
	 * @param presentationText
	 */
	public void setThreadPresentation(String presentationText)
	{
		// Text that matches neither label leaves the model unchanged, but the view is still
		// refreshed and expanded.
		if (ControlView_LS.PRESENTATION_FLAT.equals(presentationText))
		{
			mModel.setFlatThreadPresentation(true);
		}
		else if (ControlView_LS.PRESENTATION_HIERARCHICAL.equals(presentationText))
		{
			mModel.setFlatThreadPresentation(false);
		}
		updateActionEnablement();

		// refresh view
		refreshView();

		// scroll and ensure items are layed out
		expandCurrentController();
	}

	/**
	 * Refresh this view
	 */
	public void refreshView()
	{
		// The model is marked dirty first, then the viewer re-queries it.
		mModel.markDirty();
		mViewer.refresh();
	}

	/**
	 * Collapse all items in the view
	 */
	public void collapseAll()
	{
		// Clears the stored expansion flag on every existing node, so that the model agrees with
		// the collapsed widgets.
		for (IControlNode node : mModel.getRootNodes())
		{
			collapse(node);
		}
		mViewer.collapseAll();
	}

	/**
	 * Collapse the given node
	 *
	 * @param node - to collapse
	 */
	private void collapse(IControlNode node)
	{
		// collapse the node
		node.setShouldExpand(false);

		// Walks only child nodes that already exist, through getExistingChildNodes.
		for (IControlNode child : node.getExistingChildNodes())
		{
			collapse(child);
		}
	}

	/**
	 * Set the stack expansion pref
	 *
	 * @param expansion - TRUE if auto-expanding, FALSE otherwise
	 */
	public void setStackExpansion(boolean expansion)
	{
		// Turning expansion off collapses nothing; only turning it on expands the current
		// connection right away.
		mModel.setAutoStackExpansion(expansion);
		if (expansion)
		{
			expandCurrentController();
		}
	}

	/**
	 * Expand the current connection, stack and software thread
	 */
	public void expandCurrentController()
	{
		// Does nothing when there is no current connection.
		ConnectionController controller = ConnectionManager.getInstance().getCurrentConnection();
		if (controller != null)
		{
			// expand the current connection node
			ControllerNode node = mModel.findControllerNode(controller);
			if (node != null)
			{
				node.expand(mViewer);
			}

			// scroll to the item
			scrollTo(controller.getThreadModel().getCurrentThread());
			internalLayout();
		}
	}

	/**
	 * Set the always show cores pref
	 *
	 * @param showCores - TRUE if always show cores, FALSE otherwise
	 */
	public void setAlwaysShowCores(boolean showCores)
	{
		mModel.setAlwaysShowCores(showCores);
		// The model setting alone does not change the tree; refreshView makes the viewer pick it
		// up.
		refreshView();
	}

	/**
	 * @return the viewer in this view
	 */
	public TreeViewer getViewer()
	{
		// Null until createPartControl has run.
		return mViewer;
	}
}
