package com.belbelio.debugger.views.trace;

import com.belbelio.debug.core.interfaces.events.DisconnectEvent;
import com.belbelio.debug.core.interfaces.events.ExecutionStateChangedEvent;
import com.belbelio.debug.core.interfaces.execution.IExecutionStatus;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.IConnection;
import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debug.dtsl.configurations.IConfiguration;
import com.belbelio.debug.dtsl.configurations.options.IOptionChangeEvent;
import com.belbelio.debug.dtsl.configurations.options.IOptionObserver;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.api.commands.ClearTraceCommand;
import com.belbelio.debugger.api.events.IDisconnectEventListener;
import com.belbelio.debugger.api.events.IExecutionStateChangedEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.control.CommandInterruptedException;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerIsDisposedException;
import com.belbelio.debugger.control.IWorkManager;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.progress.MultipleProgressDialog;
import com.belbelio.debugger.trace.AbstractTraceCommand;
import com.belbelio.debugger.trace.BinaryTimestampSearch;
import com.belbelio.debugger.trace.IndexPresentationType;
import com.belbelio.debugger.trace.ProcessTraceCommand;
import com.belbelio.debugger.trace.TraceController;
import com.belbelio.debugger.trace.TraceEngineListener;
import com.belbelio.debugger.trace.TraceResults;
import com.belbelio.debugger.trace.decode.TraceFilter;
import com.belbelio.debugger.trace.decode.TraceInfoRecord;
import com.belbelio.debugger.trace.decode.TraceRecord;
import com.belbelio.debugger.trace.decode.TraceRecordTimestamp;
import com.belbelio.debugger.trace.decode.TraceRecordTrigger;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.common.Freezable;
import com.belbelio.debugger.views.common.FreezeAction;
import com.belbelio.debugger.views.common.IRefresher;
import com.belbelio.debugger.views.common.RefreshAction;
import com.belbelio.eclipse.toolkit.utility.AnalyticsCollector;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.widget.BusyHelper.BusyState;
import com.belbelio.eclipse.toolkit.widget.Splitter;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.PlatformUI;

public class TracePage extends DebuggerPage implements
                                            Freezable, IRefresher,
                                            IExecutionStateChangedEventListener,
                                            IDisconnectEventListener,
                                            IOptionObserver {

	private static final boolean TODO = false;

	private TraceNavPanel mNavPanel;
	private TracePanel mTracePanel;
	private TraceEngineListener[] mTraceListeners;
	private Splitter mSplitter;
	
	// Actions
	private ViewLayoutChoice mViewLayoutChoice;
	private boolean mFrozen;
	private MarkerAction mMarkerAction;
	private SearchAction mSearchNextAction;
	private SearchAction mSearchPreviousAction;
	private DTSLOptionsAction mDTSLOptionsAction;
	private RefreshAction mRefreshAction;
	private FreezeAction mFreezeAction;
	private TraceToggleAction mTraceToggleAction;
	private BucketSizeAction mBucketSizeAction;
	private ViewLayoutAction mViewLayoutAction;
	private TraceDepthAction mTraceDepthAction;
	private ClearTraceAction mClearTraceAction;
	private ExportAction mExportAction;
	private TracePageAction[] mTraceButtons;
	
	TraceResults mTraceResults;
	int mTraceDepth;
	private String mLastSearch;
	
		// Limits on the trace depth; stored values are validated against these.
	static final int MIN_TRACE_DEPTH = 1000;
	private static final int DEFAULT_TRACE_DEPTH = 10000;
	static final int MAX_TRACE_DEPTH = 100000;
	static final String VIEW_LAYOUT_KEY = "VIEW_LAYOUT"; //$NON-NLS-1$
	static final String TRACE_DEPTH_KEY = "TRACE_DEPTH2"; //$NON-NLS-1$
	static final String TRACE_FILTERS_KEY = "TRACE_FILTERS"; //$NON-NLS-1$
	static final String TRACE_EXPORT_FILTERS_KEY = "TRACE_EXPORT_FILTERS"; //$NON-NLS-1$
	static final String INDEX_PRESENTATION_TYPE_KEY = "INDEX_PRESENTATION_TYPE"; //$NON-NLS-1$
	
	private int mState;
	private static final int READY = 1;
	private static final int BUSY = 2;
	private static final int DISCONNECTED = 3;

	private final TraceController mTraceController;
	private TabFolder mTabFolder;
	private TabItem mTraceTab;
	private TabItem mPropertiesTab;
	private TabItem mSearchTab;
	private TabItem mTriggerTab;
	private TabItem mOnOffTab;
	private TabItem mRangesTab;
	
	private TracePropertiesPanel mTracePropertiesPanel;

	private TraceFilterAction mTraceFilterAction;
	
	/**
	 * Gets the current trace depth.
	 *
	 * @return The trace depth.
	 */
	public int getTraceDepth() {
		return mTraceDepth;
	}
	
	/**
	 * Sets the trace depth.
	 *
	 * @param traceDepth The trace depth.
	 */
	public void setTraceDepth(int traceDepth) {
		// Out-of-range depths are pulled to the nearest limit before being stored, so the saved
		// attribute always lies in [MIN_TRACE_DEPTH, MAX_TRACE_DEPTH]. For example, 500 becomes
		// 1000 and 250000 becomes 100000.
		mTraceDepth = clamp(traceDepth, MIN_TRACE_DEPTH, MAX_TRACE_DEPTH);
		setAttribute(TRACE_DEPTH_KEY, mTraceDepth);
	}
	
	/**
	 * Clamps the number to the range inclusive.
	 * 
	 * @param number The number to clamp.
	 * @param min The minimum.
	 * @param max The maximum.
	 * @return The clamped number.
	 */
	private int clamp(int number, int min, int max) {
		// Applies the upper bound first, then the lower one. If min were greater than max, the
		// result would always be min.
		return Math.max(Math.min(number, max), min);
	}

	// Real filter set
	private Set<TraceFilter> mFilters = new HashSet<TraceFilter>();
	private Set<TraceFilter> mExportFilters;
    private boolean mDisposed = false;
	
	/**
	 * Creates a new instance of the page
	 * @param context The UX context.
	 * @param pagedView Paged view to which this page belongs.
	 */
	public TracePage(UXContext context, DebuggerPagedView pagedView) {
		super(context, pagedView);

		ConnectionController controller = context.getController();
		mTraceController = controller.getTraceController();
		mTraceResults = new TraceResults(getAttribute(INDEX_PRESENTATION_TYPE_KEY, IndexPresentationType.END));

		mTraceDepth = getAttribute(TRACE_DEPTH_KEY, DEFAULT_TRACE_DEPTH);
		// Only the upper limit is applied when loading, and the capped value is written back. A
		// stored value below MIN_TRACE_DEPTH is kept as read.
		if (mTraceDepth > MAX_TRACE_DEPTH) {
			mTraceDepth = MAX_TRACE_DEPTH; // Limit.
			setAttribute(TRACE_DEPTH_KEY, mTraceDepth); // Save.
		}
		
		// Read the saved filter strings; export filters default to the display filters.
		List<String> filtersString = getAttribute(TRACE_FILTERS_KEY, TraceFilter.toStrings(mFilters));
		List<String> exportFiltersString = getAttribute(TRACE_EXPORT_FILTERS_KEY, filtersString);
		
		// Construct filters from attribute strings.
		mFilters = TraceFilter.filterSetFromStrings(filtersString);
		// setExportFilters also writes the export filter strings back to the attribute store, so
		// the defaulted list is persisted on first use.
		setExportFilters(TraceFilter.filterSetFromStrings(exportFiltersString));

		mViewLayoutChoice = getAttribute(VIEW_LAYOUT_KEY, ViewLayoutChoice.BOTH);
	}
	
	/**
	 * Gets the integer value for the key
	 * @param key The key
	 * @param defaultValue The value to return if no value stored
	 * @return The read value
	 */
	int getAttribute(String key, int defaultValue) {
		// A CoreException from the configuration store is swallowed, and the default is returned
		// as if nothing were stored.
		try {
			return getController().getConfigurationData().getAttribute(getView().getPerViewAttributeTag(key), defaultValue);
		} catch (CoreException e)
		{}
		return defaultValue;
	}
	
	/**
	 * Sets the integer value for the key
	 * @param key The key
	 * @param newValue The value to set
	 */
	void setAttribute(String key, int newValue) {
		try {
			getController().getConfigurationData().setAttribute(getView().getPerViewAttributeTag(key), newValue);
		} catch (CoreException e)
		{}
	}

	
	/**
	 * Gets the boolean value for the key
	 * @param key The key
	 * @param defaultValue The value to return if no value stored
	 * @return The read value
	 */
	boolean getAttribute(String key, boolean defaultValue) {
		try {
			return getController().getConfigurationData().getAttribute(getView().getPerViewAttributeTag(key), defaultValue);
		} catch (CoreException e)
		{}
		return defaultValue;
	}
	
	/**
	 * Sets the boolean value for the key
	 * @param key The key
	 * @param newValue The value to set
	 */
	void setAttribute(String key, boolean newValue) {
		try {
			getController().getConfigurationData().setAttribute(getView().getPerViewAttributeTag(key), newValue);
		} catch (CoreException e)
		{}
	}
	
	/**
	 * Gets the List value for the key
	 * @param key The key
	 * @param defaultValue The value to return if no value stored
	 * @return The read value
	 */
	List<String> getAttribute(String key, List<String> defaultValue) {
		try {
			return getController().getConfigurationData().getAttribute(getView().getPerViewAttributeTag(key), defaultValue);
		} catch (CoreException e)
		{}
		return defaultValue;
	}
	
	/**
	 * Sets the List value for the key
	 * @param key The key
	 * @param newValue The value to set
	 */
	void setAttribute(String key, List<String> newValue) {
		try {
			getController().getConfigurationData().setAttribute(getView().getPerViewAttributeTag(key), newValue);
		} catch (CoreException e)
		{}
	}
	
	/**
	 * Gets the enum value for the key
	 * @param key The key
	 * @param defaultValue The value to return if no value stored
	 * @return The read value
	 */
	<T extends Enum<T>> T getAttribute(String key, T defaultValue) {
		try {
			return getController().getConfigurationData().getAttribute(getView().getPerViewAttributeTag(key), defaultValue);
		} catch (CoreException e)
		{}
		return defaultValue;
	}
	
	/**
	 * Sets the enum value for the key
	 * @param key The key
	 * @param newValue The value to set
	 */
	<T extends Enum<T>> void setAttribute(String key, T newValue) {
		try {
			getController().getConfigurationData().setAttribute(getView().getPerViewAttributeTag(key), newValue);
		} catch (CoreException e)
		{}
	}
	
	@Override
	public void dispose() {
		
		// Marked disposed before any teardown, so isDisposed() is already true while listeners are
		// being removed.
		setDisposed(true);
		
		// Stop observing the controller
		ConnectionController controller = getAnchor().getController();
		if (controller != null) {
			controller.removeDebuggerEventListener(this);
			
			IConnection conn = controller.getTraceConnection();
			if (conn != null) {
				IConfiguration config = conn.getConfiguration();
				if (config != null) {
					config.unregisterOptionsObserver(this);
				}
			}
		}
				
		// The export action is not part of mTraceButtons, so it needs its own dispose call.
		mExportAction.dispose();
		
		// Dispose of buttons.
		for (TracePageAction button : mTraceButtons) {
			button.dispose();
		}

		super.dispose();
		// Methods that use mTracePanel, such as setFocus, checkActionEnablement and the refresh
		// paths, must not run after this point.
		mTracePanel = null;
	}
	
	/**
	 * @see com.belbelio.debugger.views.common.DebuggerPage#createPage(org.eclipse.swt.widgets.Composite)
	 */
	public void createPage(Composite parent) {
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(2, 2).applyTo(parent);
		
		// Observe controller for updates
		ConnectionController controller = getAnchor().getController();
		
		mTabFolder = new TabFolder(parent, SWT.TOP);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mTabFolder);
		
		// The Trace tab is created first, so it has selection index 0. isOnTraceTab relies on that
		// index.
		mTraceTab = new TabItem(mTabFolder, SWT.NONE);
		mTraceTab.setText(TracePage_LS.TRACE);
		// Several actions only apply on the Trace tab, so enablement is re-evaluated whenever the
		// selected tab changes.
		mTabFolder.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkActionEnablement();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				checkActionEnablement();
			}
		});
		
		mPropertiesTab = new TabItem(mTabFolder, SWT.NONE);
		mPropertiesTab.setText(TracePage_LS.PROPERTIES);
		
		mRangesTab = new TabItem(mTabFolder, SWT.NONE);
		mRangesTab.setText(TracePage_LS.TRACE_ENABLE_RANGES);
		
		
		createTraceSplitter(mTabFolder);
		mTraceTab.setControl(mSplitter);
		
		mTracePropertiesPanel = new TracePropertiesPanel(mTabFolder, this);
		mPropertiesTab.setControl(mTracePropertiesPanel);
		
		try {
			mRangesTab.setControl(new TraceRangesPanel(mTabFolder, this));
		} catch (ControllerIsDisposedException e) {
			DebuggerPlugin.log(e);
		}
		
		// The actions take mTracePanel and mNavPanel in their constructors, so this must follow
		// createTraceSplitter. It also creates mTraceButtons, which dispose and
		// checkActionEnablement iterate.
		createActions();
		createToolBar();
		createMenuBar();

		// Nav and Trace panel
		mTraceListeners = new TraceEngineListener[] {mNavPanel, mTracePanel, mTracePropertiesPanel};
		
		IConnection conn = controller.getTraceConnection();
		if (conn != null) {
			IConfiguration config = conn.getConfiguration();
			config.registerOptionsObserver(this);
		}
		
		controller.addDebuggerEventListener(this);
		
		// Do an update to ensure the page is up to date
		mState = READY;
		// Not forced, but mFrozen starts false, so the first fetch always runs. This immediately
		// moves mState from READY to BUSY.
		updateFromEngine(IWorkManager.NULL_MANAGER, false);
		
		// Set the correct layout
		mViewLayoutChoice.commit(this);
		
		AnalyticsCollector.addToCount("debugger", "create_view_trace", 1);
	}

	private void createTraceSplitter(Composite parent) {
		mSplitter = new Splitter(parent, true);
		
		mNavPanel = new TraceNavPanel(mSplitter, this);
		mTracePanel =  new TracePanel(mSplitter, this);
		mNavPanel.setTracePanel(mTracePanel);
		mTracePanel.setNavPanel(mNavPanel);
		
		// The nav panel becomes the busy control and the trace panel is added to it, so both show
		// the busy state together.
		setBusyControl(mNavPanel);
		addBusyControl(mTracePanel);
	}
	
	/**
	 * Get the trace results to display
	 * @return The results
	 */
	public TraceResults getTraceResults() {
		return mTraceResults;
	}
	
	/**
	 * Create the actions
	 */
	private void createActions() {
		// Set up actions
		mMarkerAction = new MarkerAction(mTracePanel);
		mTracePanel.setMarkerAction(mMarkerAction);
		mSearchNextAction = new SearchAction(mTracePanel, true /*next*/);
		mSearchPreviousAction = new SearchAction(mTracePanel, false /*previous*/);
		mTracePanel.setSearchActions(mSearchNextAction, mSearchPreviousAction);
		mDTSLOptionsAction = new DTSLOptionsAction();
		mTraceToggleAction = new TraceToggleAction(mTracePanel);
		mExportAction = new ExportAction(mTracePanel);
		mTraceButtons = TracePageAction.createAllActions(this);
		mBucketSizeAction = new BucketSizeAction(mNavPanel);
		mViewLayoutAction = new ViewLayoutAction(this);
		mFreezeAction = new FreezeAction(this);
		mRefreshAction = new RefreshAction(this, TracePage_LS.TRACE_REFRESH_TOOLTIP);
		mTraceDepthAction = new TraceDepthAction(this);
		mClearTraceAction = new ClearTraceAction(this);
		mTraceFilterAction = new TraceFilterAction(this);
		mTimestampSearchAction = new TimestampSearchAction(this);
	}
 
	/**
	 * Check the enablement of various page actions.
	 */
	void checkActionEnablement() {	 
		
		boolean onTraceTab = isOnTraceTab();
		
		// Disable stuff on other tabs.
		mClearTraceAction.setEnabled(onTraceTab && !isFrozen());
		mBucketSizeAction.setEnabled(onTraceTab);
		mTraceToggleAction.setEnabled(onTraceTab);
		mViewLayoutAction.setEnabled(onTraceTab);
		
		// Let trace panel sort out right-click actions.
		mTracePanel.adjustActions();
		
		// Check enablement of the rest.
		for (TracePageAction button : mTraceButtons) {
			button.checkEnablement();
		}

	}
	
	/**
	 * Create the tool bar
	 */
	private void createToolBar() {
		// Tool bar
		IToolBarManager menu = getSite().getActionBars().getToolBarManager();
		// Left
		menu.add(mSearchNextAction);
		menu.add(mSearchPreviousAction);
		menu.add(mMarkerAction);
		menu.add(mClearTraceAction);
		menu.add(mTraceToggleAction);
		menu.add(mExportAction);
		menu.add(new TraceRawDumpAction(this));

		for (TracePageAction button : mTraceButtons) {
			menu.add(button);
		}

		// Right
		menu.add(mBucketSizeAction);
		menu.add(mViewLayoutAction);
		menu.update(true);
	}


	/**
	 * Create the menu bar
	 */
	protected void createMenuBar() {
		// Menu
		IMenuManager menu = getSite().getActionBars().getMenuManager();
		menu.add(mTraceDepthAction);
		menu.add(new Separator());
		menu.add(new Action(TracePage_LS.FIND_TRIGGER_MENU_TITLE) {
			@Override
			public void run() {
				getTracePanel().findTriggerPacket(true);
			}
		});
		menu.add(mTimestampSearchAction);
		menu.add(new Separator());
		menu.add(mDTSLOptionsAction);
		menu.add(new Separator());
		menu.add(mRefreshAction);
		menu.add(mFreezeAction);
		menu.add(mTraceFilterAction);
		menu.update(true);
	}
		
	/**
	 * Get the view layout choice
	 * @return The choice
	 */
	public ViewLayoutChoice getViewLayoutChoice() {
		return mViewLayoutChoice;
	}
	
	/**
	 * Set the view layout choice
	 * @param layoutChoice The choice
	 */
	public void setViewLayoutChoice(ViewLayoutChoice layoutChoice) {
		mViewLayoutChoice = layoutChoice;
		setAttribute(VIEW_LAYOUT_KEY, mViewLayoutChoice);
		// Commit
		mViewLayoutChoice.commit(this);
	}
	
	/**
	 * Get the panel's splitter
	 * @return The splitter
	 */
	public Splitter getSplitter() {
		return mSplitter;
	}
	
	/**
	 * @return the mNavPanel
	 */
	public TraceNavPanel getNavPanel() {
		return mNavPanel;
	}

	/**
	 * @return the mTracePanel
	 */
	public TracePanel getTracePanel() {
		return mTracePanel;
	}

	/**
	 * Give focus to the trace panel.
	 */
	@Override
	public void setFocus() {
		mTracePanel.setFocus();
	}

	/** 
	 * Answer is the page frozen?
	 * @return True if frozen
	 */
	public boolean isFrozen() {
		return mFrozen;
	}
	
	/**
	 * Set frozen state
	 * @see com.belbelio.debugger.views.common.Freezable#setFrozen(boolean)
	 */
	public void setFrozen(boolean frozen) {
		// Only a real change does anything. Unfreezing performs a forced refresh, which drops the
		// current paging position.
		if (frozen != mFrozen) {
			mFrozen = frozen;
			if (frozen) {
				mNavPanel.redraw();
				mTracePanel.redraw();
			} else {
				doARefresh();
			}
			for (TracePageAction button : mTraceButtons) {
				button.checkEnablement();
			}
		
			// Clearing the trace is allowed only on the Trace tab and only while not frozen,
			// matching checkActionEnablement.
			mClearTraceAction.setEnabled(isOnTraceTab() && !mFrozen);
		}
	}
	
	/**
	 * Handles resetting action enablement context sensitively when busy changes.
	 * {@inheritDoc}
	 */
	@Override
	public void setBusyState(BusyState busyState) {
		// This can be called from the Updater worker thread, which is why the button enablement
		// check below is posted to the UI thread.
		super.setBusyState(busyState);
		if (busyState == BusyState.NORMAL) {
			// Re-check enablement of the page actions.
			final TracePageAction[] buttons = mTraceButtons;
			UITask.callOnUIThread(new Runnable() {
				public void run() {
					
					for (TracePageAction button : buttons) {
						button.checkEnablement();
					}
				}
			});
		}
	}

	/**
	 * Clear the trace buffer
	 */
	public void clearTrace() {
		ConnectionController controller = getAnchor().getController();
		ITraceCapture traceCapture = AbstractTraceCommand.getTraceCapture(getAnchor());
		try {
			// Blocks until the clear command completes. Interruption and failure are ignored, and
			// the results are reset either way.
			controller.commands().execute(new ClearTraceCommand(true, traceCapture)).get();
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		}
		mTraceResults = new TraceResults(mTracePanel.getIndexPresentationType());
		updateChildren();
	}

	/**
	 * Refresh now
	 */
	public void doARefresh() {
		// Fresh results keep the panel's index presentation type but discard any paging or
		// skipped-instruction state.
		mTraceResults = new TraceResults(mTracePanel.getIndexPresentationType());
		updateFromEngine(IWorkManager.NULL_MANAGER, true /*force*/);
	}
	
	/**
	 * Update trace from engine
	 * @param manager Work manager
	 * @param force Force an update even if page is frozen 
	 */
	public void updateFromEngine(IWorkManager manager, boolean force) {
		// If frozen, don't update
		if (force || ! isFrozen()) {
			// The state becomes BUSY and listeners are told an update is starting before the fetch
			// runs on another thread. The key from increment() is handed to updateContent, which
			// releases it on every path.
			mState = BUSY;
			setBusyState(BusyState.BUSY);
			for (TraceEngineListener listener : mTraceListeners) {
				listener.traceUpdating();
			}
			Task.callOnAnotherThread(new Updater(manager, manager.increment()));
		}
	}

	/**
	 * @see com.belbelio.debugger.views.common.IRefresher#canRefresh()
	 */
	public boolean canRefresh() {
		ConnectionController controller = getAnchor().getController();
		return controller.getPermissions().canReadTrace();
	}
	
	/**
	 * @see com.belbelio.debugger.api.events.IDebuggerEventListener#getPriority()
	 */
	public Priority getPriority() {
		return Priority.NORMAL;
	}

	/**
	 * @see com.belbelio.debugger.api.events.IExecutionStateChangedEventListener#observeEvent(com.belbelio.debugger.control.ConnectionController, com.belbelio.debug.core.interfaces.events.ExecutionStateChangedEvent)
	 */
	@Override
	public void observeEvent(final ConnectionController controller, ExecutionStateChangedEvent event) {
		//This should not matter, Controller specific events should only be received by the controller - But check anyway
		if (controller != getAnchor().getController())
			return;
		// Without permission to update the current thread, execution-state changes are ignored
		// here.
		if (!controller.getPermissions().canUpdateCurrentThread())
			return;
		UXContext context = getAnchor();
		UXThread currentThread = context.getThread();

		// If there is no current thread
		if (currentThread == null)
			return;

		long currentThreadID = currentThread.getIdentifier();

		for (IExecutionStatus status : event.getExecutionContextExecutionStatuses())
		{
			// Is it the current thread that has stopped
			if (status.isStopped())
			{
				IExecutionContext stoppedContext = status.getExecutionContext();
				if (stoppedContext == null)
					continue;
				long stoppedContextID = UXThread.getIdentifier(stoppedContext);
				// It is not the correct thread
				if (currentThreadID != stoppedContextID)
					continue;
				// The trace is new since we last checked
				if (mTraceController.getCount() != mTraceResults.getTraceStarterCount())
				{
					updateFromEngine(IWorkManager.NULL_MANAGER, false /*force*/);
				}
			}
		}

	}

	/**
	 * @see com.belbelio.debugger.api.events.IDisconnectEventListener#observeEvent(com.belbelio.debugger.control.ConnectionController, com.belbelio.debug.core.interfaces.events.DisconnectEvent)
	 */
	@Override
	public void observeEvent(ConnectionController eventController, DisconnectEvent event) {
		if (eventController != getAnchor().getController())
			return;
		// Results are emptied immediately. mState stays DISCONNECTED until updateChildren sets it
		// back to READY.
		mState = DISCONNECTED;
		mTraceResults = new TraceResults(mTracePanel.getIndexPresentationType());
		for (TraceEngineListener listener : mTraceListeners) {
			listener.traceDisconnected();
		}
	}

	@Override
	public void observeEvent(ConnectionController controller, UpdateEvent currentEvent) {
	}

	/**
	 * Change the instruction base
	 * @param increment If true increase the start by 1
	 */
	public void changeInstructionBase(boolean increment) {
		// Paging requests are ignored unless READY, so clicks made while a fetch is running or
		// after a disconnect are dropped. mPaging is read by the next ProcessTraceCommand.
		if (mState == READY) {
			mTraceResults.mPaging = increment ? +1 : -1;
			updateFromEngine(IWorkManager.NULL_MANAGER, false);
		}
	}
	
	/**
	 * Set the trace panel showing the first instructions in the buffer
	 */
	public void home() {
		// Starts from fresh results anchored at the start of the buffer, and sets the panel's
		// presentation type to match before fetching.
		if (mState == READY) {
			mTracePanel.setIndexPresentationType(IndexPresentationType.START);
			mTraceResults = new TraceResults(IndexPresentationType.START);

			mTraceResults.mInstructionsSkipped = 0;
			mTraceResults.mBufferExhausted = false;
			updateFromEngine(IWorkManager.NULL_MANAGER, false);
		}
	}

	/**
	 * Set the end showing the last instructions in the buffer
	 */
	public void end() {
		if (mState == READY) {
			mTracePanel.setIndexPresentationType(IndexPresentationType.END);
			mTraceResults = new TraceResults(IndexPresentationType.END);

			mTraceResults.mInstructionsSkipped = 0;
			mTraceResults.mBufferExhausted = false;
			updateFromEngine(IWorkManager.NULL_MANAGER, false);
		}
	}

	/**
	 * Run the engine to update the trace data
	 * @param manager The work manager
	 */
	void updateContent(IWorkManager manager, Object key) {
		UXContext context = getAnchor();
		ConnectionController controller = context.getController();
		// Each branch below calls manager.decrement(key) exactly once, balancing the increment()
		// made in updateFromEngine.
		if (controller.isConnected()) {
			ITraceCapture traceCapture = AbstractTraceCommand.getTraceCapture(context);
			if (traceCapture == null) {
				TraceResults results = new TraceResults(mTracePanel.getIndexPresentationType());
				results.addRecord(new TraceInfoRecord(TracePage_LS.TRACE_NOT_ENABLED));
				mTraceResults = results;
				manager.decrement(key);
			}
			else {
				Commands commands = controller.commands(false, false);
				try {
					ProcessTraceCommand cmd = new ProcessTraceCommand(mTraceResults, mTraceDepth, context);
					Future<TraceResults> future = commands.execute(cmd);
					// The command returns a new results object, so the filters must be reapplied
					// to it.
					mTraceResults = future.get();
					mTraceResults.applyFilters(mFilters);
				} catch (ExecutionException e) {
					Throwable cause = e.getCause(); 
					// An interrupted command leaves the previous mTraceResults in place. Any other
					// failure is logged and replaced with empty results.
					if (!(cause instanceof CommandInterruptedException)) {
						DebuggerPlugin.log(e);
						mTraceResults = new TraceResults(mTracePanel.getIndexPresentationType());
					}
				} catch (Exception e) {
					DebuggerPlugin.log(e);
					mTraceResults = new TraceResults(mTracePanel.getIndexPresentationType());
				}
						
				finally {
					manager.decrement(key);
				}
			}
		}
		else {
			// Disconnected while busy
			mTraceResults = new TraceResults(mTracePanel.getIndexPresentationType());
			manager.decrement(key);
		}
		// Busy is cleared and listeners are refreshed on every path, including failure and
		// disconnection.
		setBusyState(BusyState.NORMAL);

		updateChildren();
	}
	
	void updateChildren() {
		// The only place that returns mState to READY after a fetch, a clear, a search or a filter
		// change.
		mState = READY;
		for (TraceEngineListener listener : mTraceListeners) {
			listener.traceUpdated();
		}
	}
	
	/** Thread to update trace */
	private class Updater implements Runnable {
		
		/** The work manager */
		private IWorkManager mManager;
		private Object mKey;
		
		/**
		 * Set up the thread.
		 * 
		 * @param manager The work manager.
		 */
		Updater(IWorkManager manager, Object key) {
			mManager = manager;
			mKey = key;
		}
		
		/** 
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			updateContent(mManager, mKey);
		}
	}

	public TraceController getTraceController() {
		return mTraceController;
	}
	
	public ConnectionController getController() {
		return getAnchor().getController();
	}

	//======== Action methods
	
	public void updateActionEnablement() {
		// Handled by checkActionEnablement
	}
	
	
	public boolean isOnTraceTab () {
		if (mTabFolder.isDisposed()) {
			return false;
		}
		
		// Index 0 is the Trace tab, the first tab created in createPage.
		if (mTabFolder.getSelectionIndex() == 0) {
			return true;
		}
		
		return false;
	}


	//======================================================================
	// Searches
	//======================================================================
	
	/**
	 * Data structure used to implement search. 
	 */
	static class ScanResults {
		TraceResults results;
		boolean canceled;
	}
	
	/**
	 * Search for a specific timestamp.
	 * @param timestamp The timestamp (offset).
	 * @param monitor Progress monitor.
	 */
	public void binarySearchForTimestamp(final long timestamp, final IProgressMonitor monitor) {
		
		// Used to implement the search.
		final ScanResults scanResults = new ScanResults();
		
		// Show the "busy state" while the search is running.
		setBusyState(BusyState.BUSY);
		
		// Run the search on its own thread.
		Task.callOnAnotherThread(new Runnable() {
			public void run() {
				
				// The 100 progress units are split: 50 for the binary search and 50 for locating
				// the record in the panel afterwards.
				SubMonitor subMon = SubMonitor.convert(monitor, 100);
				
				BinaryTimestampSearch binarySearch = new BinaryTimestampSearch(getAnchor(), getFilters(), timestamp, mTraceDepth, subMon.newChild(50));
				scanResults.results = binarySearch.search();
				scanResults.canceled = monitor.isCanceled();
				
				// On cancel the page's results are left untouched. Only busy state and the monitor
				// are finished.
				if (scanResults.canceled) {
					setBusyState(BusyState.NORMAL);
					monitor.done();
				} else {
					
					// Back on UI thread...
					UITask.callOnUIThread(new Runnable() {
						public void run() {
							
							if (scanResults.results != null) {
								
								mTraceResults = scanResults.results;
								updateChildren();
								
								// Back on UI thread (again)...
								// Have to wait for content to be updated before trying to find
								// records.
								UITask.callOnUIThread(new Runnable() {
									public void run() {
										getTracePanel().findLocalTimestampRecord(timestamp, subMon.newChild(50));
										setBusyState(BusyState.NORMAL);
										monitor.done();
									}
								});
								
							} else if (!scanResults.canceled) {
								MessageDialog.openInformation(getSite().getShell(), TracePage_LS.NO_TIMESTAMPS_TITLE, TracePage_LS.TIMESTAMP_NOT_FOUND_MESSAGE);
								setBusyState(BusyState.NORMAL);
								monitor.done();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Search for a trigger packet whilst paging through the trace buffer.
	 * Progress dialog running whilst search in progress.
	 * Uses scanResults to pass results between threads.
	 * @param forward Next or previous.
	 */
	public void scanForTriggerPacket(boolean forward) {
		final boolean fForward = forward;
		/** Used to implement the search. */
		final ScanResults scanResults = new ScanResults();
		ProgressMonitorDialog dlg = new ProgressMonitorDialog(getSite().getShell());
		dlg.setBlockOnOpen(false);
		dlg.setCancelable(true);
		try {
			// With fork set, the runnable runs off the UI thread. run() returns only after it
			// finishes, so scanResults is filled before the UI runnable below reads it.
			dlg.run(true /* fork */, true /* cancelable */, new IRunnableWithProgress() {
				@Override public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

					int pprogress = 0;
					monitor.beginTask(TracePage_LS.TRIGGER_SEARCH_PROGRESS_MESSAGE, 100);
					TraceResults loopResults = new TraceResults(IndexPresentationType.START);
					boolean findrec = false;

					// Loop over the trace buffer. When end is reached report record not found.
					loopResults.setIndexPresentationType(fForward ? IndexPresentationType.START
							: IndexPresentationType.END);

					UXContext context = getAnchor();
					ConnectionController controller = context.getController();
					Commands commands = controller.commands(false, false);
					boolean stop = false;
					do {
						try
						{
							ProcessTraceCommand cmd = new ProcessTraceCommand(loopResults, getTraceDepth(), context);
							Future<TraceResults> future = commands.execute(cmd);
							loopResults = future.get();

							// Search records for a trigger packet
							for (TraceRecord rec : loopResults.getUnfilteredRecords()) {
								if (rec instanceof TraceRecordTrigger) {
									findrec = true;
									break;
								}
							}

							// The loop ends when a trigger is found, the buffer is exhausted, the
							// user cancels, or a fetch fails. The page step is set only when
							// nothing was found.
							if (findrec)stop = true;
							else {
								loopResults.mPaging = fForward ? +1 : -1;
							}
							if (loopResults.mBufferExhausted) stop = true;
							if (monitor.isCanceled()) stop = true;

							// Set progress bar based on relative buffer position.
							float rel = loopResults.getRelativePositionInBuffer();
							rel = fForward ? rel : 1.0f - rel;
							int prog = (int) (rel * 100.0f);
							if (prog > 100) prog = 100;
							else if (prog < 0) prog = 0;
							// monitor.worked is cumulative, so only the increase over the last
							// reported value is passed. A lower position never moves the bar back.
							if (prog > pprogress) {
								monitor.worked(prog - pprogress);
								pprogress = prog;
							}
						}
						catch (ExecutionException e)
						{
							// Stop the search on failure
							DebuggerPlugin.log(e);
							stop = true;
						}
					} while (!stop);

					monitor.done();
					// Null means no trigger was found, whether because the buffer ran out, the
					// user cancelled or a fetch failed. The cancel flag separates the silent case
					// from the "not found" message.
					scanResults.results = findrec ? loopResults : null;
					scanResults.canceled = monitor.isCanceled();
				}
			});
		} catch (InvocationTargetException e) {
			DebuggerPlugin.log(e);
		} catch (InterruptedException e) {
			DebuggerPlugin.log(e);
		}

		// Back on UI thread...
		UITask.callOnUIThread(new Runnable() {
			public void run() {

				if (scanResults.results != null) {
					mTraceResults = scanResults.results;
					mTraceResults.applyFilters(mFilters);

					updateChildren();
					// Back on UI thread (again)...
					// Have to wait for content to be updated before trying to find
					// records.
					UITask.callOnUIThread(new Runnable() {
						public void run() {
							// The argument is false here, whereas the Find Trigger menu item
							// passes true.
							getTracePanel().findTriggerPacket(false);
						}
					});

				} else if (!scanResults.canceled) {
					MessageDialog.openInformation(getSite().getShell(), TracePage_LS.TRIGGER_NOT_FOUND_TITLE,
							TracePage_LS.TRIGGER_NOT_FOUND_MESSAGE);
				}
			}
		});
	}

	/**
	 * Set filter set and apply.
	 * @param activeFilterSet
	 */
	public void setFilters(Set<TraceFilter> activeFilterSet) {
		// Reapplies the filters to the current results without fetching again, then persists them.
		mFilters  = activeFilterSet;
		mTraceResults.applyFilters(mFilters);
		updateChildren();
		setAttribute(TRACE_FILTERS_KEY, TraceFilter.toStrings(activeFilterSet));
	}

	public Set<TraceFilter> getFilters() {
		return mFilters;
	}

	public Set<TraceFilter> getExportFilters() {
		return mExportFilters;
	}

	public void setExportFilters(Set<TraceFilter> exportFilterSet) {
		mExportFilters = exportFilterSet;
		setAttribute(TRACE_EXPORT_FILTERS_KEY, TraceFilter.toStrings(exportFilterSet));
	}
	
    public boolean isDisposed() {
    	return mDisposed;
    }


	private void setDisposed(boolean disposed) {
		mDisposed = disposed;
	}


	/**
	 * True only when a controller exists, trace may be read, and trace capture is enabled.
	 */
	private boolean checkForTrace() {
		ConnectionController controller = getAnchor().getController();
		if (controller == null)
			return false;

		if (!controller.getPermissions().canReadTrace())
			return false;

		// Is the trace enabled?
		ITraceCapture traceCapture = AbstractTraceCommand.getTraceCapture(getAnchor());
		if (traceCapture == null)
			return false;

		return true;
	}
	
	private TimestampSearchAction mTimestampSearchAction;
	
	/**
	 * Open the search by timestamp dialog.
	 */
	public void searchByTimestampDialog() {
		if (!checkForTrace())
			return;
		// The dialog is prefilled with the last search if there is one, otherwise the first
		// timestamp in the current results, otherwise empty.
		String initialValue = mLastSearch;
		if (initialValue == null) {
			TraceRecordTimestamp tsRecord = getTraceResults().getFirstTimestampRecord();
			if (tsRecord != null) {
				initialValue = Long.toString(tsRecord.getTimestamp());
			} else {
				initialValue = ""; //$NON-NLS-1$
			}
		}

		final TraceTimestamps timestamps = getController().getTraceTimestamps();
		InputDialog inputDialog = new InputDialog(PlatformUI.getWorkbench().getDisplay()
				.getActiveShell(), TracePage_LS.SEARCH_TITLE, TracePage_LS.SEARCH_MESSAGE,
				initialValue, new IInputValidator() {

					@Override
					public String isValid(String newText) {
						// Returning null tells the dialog the text is valid. Any parse failure's
						// message is shown as the error.
						if (newText == null || newText.trim().isEmpty()) {
							return TracePage_LS.SEARCH_EMPTY_TIMESTAMP_ERROR;
						}
						try {
							timestamps.parseTimestamp(newText);
							return null;
						} catch (Exception e) {
							return e.getLocalizedMessage();
						}
					}
				});

		if (inputDialog.open() == Window.OK) {
			final String value = inputDialog.getValue();
			mLastSearch = value;
			try {
				final Long ts = timestamps.parseTimestamp(value);
				final TracePanel panel = getTracePanel();
				final IProgressMonitor monitor = MultipleProgressDialog
						.createProgressMonitor(MessageFormat.format(
								TracePage_LS.TIMESTAMP_SEARCH_TITLE, panel.getTitle()));
				// The entered value is treated as an offset and converted to a raw timestamp. When
				// frozen, only the locally loaded records are searched.
				final long rawTimestamp = timestamps.offsetToRawTimestamp(ts);
				if (isFrozen()) {
					panel.findLocalTimestampRecord(rawTimestamp, monitor);
				} else {
					panel.findTimestampRecord(rawTimestamp, monitor);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * @see com.belbelio.debug.dtsl.configurations.options.IOptionObserver#notify(com.belbelio.debug.dtsl.configurations.options.IOptionChangeEvent)
	 */
	@Override
	public void notify(IOptionChangeEvent event) {
		handleOptionsChange();
	}


	/**
	 * @see com.belbelio.debug.dtsl.configurations.options.IOptionObserver#notify(java.util.List)
	 */
	@Override
	public void notify(List<IOptionChangeEvent> events) {
		handleOptionsChange();
	}
	
	/**
	 * Any option change clears the captured trace and redraws the panel. This runs on the UI
	 * thread because the notification may arrive from elsewhere.
	 */
	private void handleOptionsChange() {
		UITask.callOnUIThread(new Runnable() {

			@Override
			public void run() {
				try {
					ITraceCapture capture = AbstractTraceCommand.getTraceCapture(getAnchor());
					if (capture != null) {
						capture.clearTrace();
						
						// Update it in the UI
						getTracePanel().changed(getTracePanel().getChildren());
						getTracePanel().redraw();
					}

				} catch (DTSLException e) {
					DebuggerPlugin.log(e);
				}
			}
		});
	}
	
	/**
	 * @see com.belbelio.debugger.api.events.IDebuggerEventListener#clearEngineCaches()
	 */
	@Override
	public void clearEngineCaches() {
	}
	
	public TracePropertiesPanel getTracePropertiesPanel() {
		return mTracePropertiesPanel;
	}

}
