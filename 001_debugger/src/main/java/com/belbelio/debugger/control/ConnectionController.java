package com.belbelio.debugger.control;

import com.belbelio.debug.configdatabase.interfaces.IProjectType;
import com.belbelio.debug.core.imagereader.nelf.ELFFile;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.connection.ConnectionClosedException;
import com.belbelio.debug.core.interfaces.connection.ConnectionProperties;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.events.ApplicationExitValueEvent;
import com.belbelio.debug.core.interfaces.events.DisconnectEvent;
import com.belbelio.debug.core.interfaces.events.DisconnectingEvent;
import com.belbelio.debug.core.interfaces.events.ExecutionContextChangedEvent;
import com.belbelio.debug.core.interfaces.events.ExecutionContextCreatedEvent;
import com.belbelio.debug.core.interfaces.events.ExecutionStateChangedEvent;
import com.belbelio.debug.core.interfaces.events.InstructionOperationEvent;
import com.belbelio.debug.core.interfaces.execution.IExecutionStatus;
import com.belbelio.debug.core.interfaces.image.ImageChangedEvent;
import com.belbelio.debug.core.interfaces.image.ImageLoadedEvent;
import com.belbelio.debug.core.interfaces.image.ImageUnloadedEvent;
import com.belbelio.debug.core.interfaces.image.elf.IElfHeader;
import com.belbelio.debug.core.interfaces.target.abstraction.IInstructionSet;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.addresses.ARMAddressSpaces;
import com.belbelio.debug.core.interfaces.target.connection.ITargetMessageListener;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.core.targetabstraction.arm.elf.ARMELFFile;
import com.belbelio.debug.core.targetabstraction.oban.elf.ObanElfFile;
import com.belbelio.debug.dtsl.IARMCoreTraceSource;
import com.belbelio.debug.dtsl.IConnection;
import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debug.dtsl.ITraceSource;
import com.belbelio.debug.dtsl.configurations.IConfiguration;
import com.belbelio.debug.logging.IConsole;
import com.belbelio.debug.logging.IConsoleMessage;
import com.belbelio.debug.logging.LogFactory;
import com.belbelio.debug.service.DebugService;
import com.belbelio.debug.service.IConnectionHolder;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.symbols.IServiceSymbol;
import com.belbelio.debug.targetaccess.device.DTSLConnection;
import com.belbelio.debug.targetaccess.device.DTSLConnectionParametersMapper;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.api.IDebugCommand;
import com.belbelio.debugger.api.UXValue;
import com.belbelio.debugger.api.commands.SetCurrentWorkingDirectory;
import com.belbelio.debugger.api.commands.SetSoLibSearchPath;
import com.belbelio.debugger.api.commands.SetSourceSearchDirectories;
import com.belbelio.debugger.api.events.IApplicationExitValueEventListener;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.IDisconnectEventListener;
import com.belbelio.debugger.api.events.IDisconnectingEventListener;
import com.belbelio.debugger.api.events.IExecutionContextCreatedEventListener;
import com.belbelio.debugger.api.events.IExecutionStateChangedEventListener;
import com.belbelio.debugger.api.events.IImageChangedEventListener;
import com.belbelio.debugger.api.events.IImageLoadedEventListener;
import com.belbelio.debugger.api.events.IImageUnloadedEventListener;
import com.belbelio.debugger.api.events.IThreadChangedEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.control.target.ChildProcessNotifier;
import com.belbelio.debugger.control.target.ConfigDBHelper;
import com.belbelio.debugger.control.target.ITargetController;
import com.belbelio.debugger.control.target.LaunchConfigReader;
import com.belbelio.debugger.control.target.TargetControlScriptException;
import com.belbelio.debugger.control.target.TargetControllerException;
import com.belbelio.debugger.control.target.TargetControllerFactory;
import com.belbelio.debugger.launcher.CancelledException;
import com.belbelio.debugger.launcher.DebugLaunchConstants;
import com.belbelio.debugger.launcher.PerspectiveSwitcher;
import com.belbelio.debugger.launcher2.LaunchHelper;
import com.belbelio.debugger.launcher2.debugresources.Resource;
import com.belbelio.debugger.launcher2.debugresources.ResourceLaunchConfigHelper;
import com.belbelio.debugger.launcher2.debugresources.ResourceType;
import com.belbelio.debugger.logging.DebugCommandLogger;
import com.belbelio.debugger.logging.SemihostingLogger;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.source.SubstitutePath;
import com.belbelio.debugger.trace.TraceController;
import com.belbelio.debugger.views.breakpoints.BreakpointController;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.control.OSSupportStateManager;
import com.belbelio.debugger.views.debugConsole.CommandCompleter;
import com.belbelio.debugger.views.disassembly.DisassemblyView;
import com.belbelio.debugger.views.events.EventViewerController;
import com.belbelio.debugger.views.events.EventsView;
import com.belbelio.debugger.views.history.DebugCommandHistory;
import com.belbelio.debugger.views.scripts.ScriptsView;
import com.belbelio.debugger.views.semihostingConsole.SemihostingConsolePage;
import com.belbelio.debugger.views.trace.TraceTimestamps;
import com.belbelio.debugger.widget.CheckboxDialog;
import com.belbelio.eclipse.toolkit.utility.AnalyticsCollector;
import com.belbelio.eclipse.toolkit.utility.io.StdLog;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.utility.text.NumericStringComparator;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * A controller that interacts with the Debug Engine.
 * 
 * @see IDebugService
 * @see Commands
 * 
 */
@SuppressWarnings("restriction")
public class ConnectionController implements IExecutionStateChangedEventListener,
		IExecutionContextCreatedEventListener, IThreadChangedEventListener, IDisconnectEventListener,
		IDisconnectingEventListener, IImageChangedEventListener, IImageLoadedEventListener,
		IImageUnloadedEventListener, ITargetMessageListener, Comparable<ConnectionController>,
		IApplicationExitValueEventListener {
	// Diagnostic flag to print commands.
	public static final boolean COMMAND_DEBUG = false;
	// Diagnostic flag to print command arguments
	public static final boolean COMMAND_ARGS_DEBUG = false;
	// Diagnostic flag to print command completer
	public static final boolean COMMAND_COMPLETE_DEBUG = false;
	// Diagnostic flag to print the current command list.
	public static final boolean COMMAND_QUEUE_DEBUG = false;
	// Diagnostic flag to print all engine events.
	public static final boolean ENGINE_EVENT_DEBUG = false;
	// Diagnostic flag to print control engine events posted to clients.
	public static final boolean CLIENT_EVENT_DEBUG = false;

	// Diagnostic flag to setup logging for execution state
	public static final boolean EXECUTION_EVENT_DEBUG = false;

	// Flag to enable reverse debugging.
	public static final boolean REVERSE_DEBUGGING_ALLOWED = false;

	protected static final String VMID_VARIABLE = "$VMID";

	LinkedBlockingQueue<CommandTask<?>> mCommandTaskRunnables = new LinkedBlockingQueue<CommandTask<?>>();
	CommandProcessor mConnectionProcessor = new CommandProcessor();
	ConnectionManager mConnectionManager;

	IDebugService mService;
	private String mMode;
	private boolean mInstructionStepping;
	private boolean mIsDebuggingForward = true;
	private HashSet<InstructionSteppingListener> mInstructionSteppingListeners = new HashSet<InstructionSteppingListener>();
	HashSet<ICommandListener> mCommandListeners = new HashSet<ICommandListener>();

	private FileOutputStream mSemihostingLogFile = null;

	EngineTextProvider mEngineTextProvider = new EngineTextProvider();
	private String mStartArgs = null;

	ConnectionEventManager mConnectionEventManager = null;
	ControllerState mState;
	private ControllerStatePermissions mPermissions;
	private volatile IDebugCommand<?> mCurrentCommand = null;
	private volatile long mCurrentCommandStartTime = Long.MAX_VALUE;
	ConfigDBHelper mCdbHelper;
	private DebugCommandLogger mDebugCommandLogger;
	private SemihostingLogger mSemihostingLogger;
	private SubstitutePath mSubstitutePath;
	UXThreadModel mThreadModel;

	private final IConsole mEngineConsoleInterface = new EngineConsoleInterface();
	private volatile boolean mDisposeOnClose = false;

	/**
	 * Declares how breakpoints are sorted for this connection
	 */
	public static enum SortOption {
		/**
		 * Alphabetised lists of code breakpoints, then a separate alphabetical
		 * list of data breakpoints
		 */
		ALPHA, /**
				 * Order of breakpoint creation of both types of breakpoint
				 */
		ORDERED
	};

	/**
	 * The sort of breakpoints lists for this connection.
	 */
	private SortOption mBreakpointSortOrder = SortOption.ALPHA;

	TargetCapabilityModel mCapabilityModel;
	private ITargetController mTargetController;
	IConnection mDTSLConnection;
	ITraceCapture mTraceCapture;

	private MemoryManager mMemoryManager;
	SemihostingPipes mTargetPipes;
	SemihostingPipes mApplicationPipes;
	private CommandCompleter mCommandCompleter;

	private HashSet<ITargetPipesListener> mApplicationPipesListeners = new HashSet<>();
	private HashSet<ITargetPipesListener> mTargetPipesListeners = new HashSet<>();

	private final int TICKS_PER_STEP = 1000;

	private ChildProcessNotifier mChildProcessNotifier = new ChildProcessNotifier();

	private ConfigurationData mConfigurationData;

	ArrayList<IServiceSymbol> mLowLevelSymbols = new ArrayList<IServiceSymbol>();

	private TraceController mTraceController;
	private volatile boolean mIsDisposed = false;
	private List<IInstructionSet> mSupportedInstructionSets;
	Integer mVMID = null;
	private final ILaunchConfiguration mConfig;
	private EventViewerController mEventViewerController;
	private TraceTimestamps mTraceTimestamps;
	private OSSupportStateManager mOSSupportStateManager;

	public IDebugService getDebugService() {
		return mService;
	}

	public EventViewerController getEventController() {
		return mEventViewerController;
	}

	/**
	 * List the supported instruction sets of this controller.
	 * 
	 * @return the instruction sets list
	 */
	public List<IInstructionSet> listSupportedInstructionSets() {

		// This returns a copy, or an empty list before the instruction sets are known, so callers
		// can modify the result freely.
		if (mSupportedInstructionSets == null) {
			return new ArrayList<IInstructionSet>();
		}

		return new ArrayList<IInstructionSet>(mSupportedInstructionSets);
	}

	/**
	 * @return the semihostingLogFile
	 */
	public FileOutputStream getSemihostingLogFile() {
		return mSemihostingLogFile;
	}

	/**
	 * @param semihostingLogFile
	 *            the semihostingLogFile to set
	 */
	public void setSemihostingLogFile(FileOutputStream semihostingLogFile) {
		this.mSemihostingLogFile = semihostingLogFile;
	}

	public String getArgs() {
		if (mStartArgs != null)
			return mStartArgs;

		// A failed read is logged and leaves mStartArgs null, so the next call tries again.
		// setArgs overrides the configured value.
		try {
			mStartArgs = mConfigurationData.getAttribute(DebugLaunchConstants.KEY_SEMIHOSTING_ARGS, "");
		} catch (CoreException exception) {
			DebuggerPlugin.log(exception);
		}
		return mStartArgs;
	}

	/**
	 * @param args
	 *            the start arguments
	 */
	public void setArgs(String args) {
		this.mStartArgs = args;
	}

	/**
	 * Create a controller that manages the specified launch configuration. This
	 * is normally created by the Connection Manager. The instance is not valid
	 * until {@link #initialize(IProgressMonitor)} has been called.
	 * 
	 * @param manager
	 * @param config
	 * @param mode
	 *            the run mode.
	 * @param closed
	 */
	public ConnectionController(ConnectionManager manager, ILaunchConfiguration config, String mode, boolean closed) {
		mConfig = config;
		// ConfigurationData.getInstance can hand back an existing instance whose config is not the
		// variable-resolving wrapper, so it is re-wrapped here. Later code relies on getConfig()
		// resolving variables.
		mConfigurationData = ConfigurationData.getInstance(new VariableResolvingLaunchConfiguration(config));
		if (!(mConfigurationData.getConfig() instanceof VariableResolvingLaunchConfiguration)) {
			mConfigurationData.setConfig(getResolvingLaunchConfiguration());
		}
		mMode = mode;
		mConnectionEventManager = new ConnectionEventManager(this);
		mState = new ControllerState(this);
		mPermissions = new ControllerStatePermissions(this);
		mCapabilityModel = new TargetCapabilityModel(this);
		mConnectionManager = manager;
		mMemoryManager = new MemoryManager(this);
		mThreadModel = new UXThreadModel(this);
		mTraceTimestamps = new TraceTimestamps(this);
		// A controller created as closed is torn down at once. The command processor is never
		// started and no listeners are registered, so execute() cancels every command sent to it.
		if (closed) {
			connectionClosed();
		} else {
			mOSSupportStateManager = new OSSupportStateManager(this);

			addDebuggerEventListener(this);
			addDebuggerEventListener(mThreadModel);

			SemihostingConsolePage.initSemihostingEventListener();
			mConnectionProcessor.start();
			mSubstitutePath = new SubstitutePath(this);

			mDebugCommandLogger = new DebugCommandLogger(this);
			mSemihostingLogger = new SemihostingLogger(this);

			// Ensure history is initialized.
			DebugCommandHistory.initialize();
		}
	}

	public OSSupportStateManager getOSSupportStateManager() {
		return mOSSupportStateManager;
	}

	public ILaunchConfiguration getLaunchConfiguration() {
		return mConfig;
	}

	/**
	 * Get commands that can be sent to the target, with command and exception
	 * logging enabled.
	 * 
	 * @return the commands for this controller
	 * 
	 * @see #commands(boolean)
	 * @see #commands(boolean, boolean)
	 * @see Commands
	 */
	public Commands commands() {
		return new Commands(this, true, true);
	}

	/**
	 * Get commands that can be sent to the target.
	 * 
	 * @param logging
	 * @return the commands for this controller
	 * @see #commands()
	 * @see #commands(boolean, boolean)
	 * @see Commands
	 */
	public Commands commands(boolean logging) {
		return new Commands(this, logging, true);
	}

	/**
	 * Get commands that can be sent to the target
	 * 
	 * @param logging
	 *            should command logging be enabled
	 * @param exceptionLogging
	 *            should exception logging be enabled
	 * @return the commands for this controller
	 * @see #commands()
	 * @see #commands(boolean)
	 * @see Commands
	 */
	public Commands commands(boolean logging, boolean exceptionLogging) {
		return new Commands(this, logging, exceptionLogging);
	}

	/**
	 * Initialize the controller for use. This method connects to the target and
	 * sets up the initial state and is long running as a result. The
	 * controller is only valid after successful completion, which will be
	 * indicated by {@link #isConnected()} returning {@code true}.
	 * <p>
	 * <em>This method should only be called once.</em>
	 * </p>
	 * 
	 * @param monitor
	 *            the monitor for startup feedback and cancellation
	 */
	public void initialize(IProgressMonitor monitor) {
		// initialize must run once. A second call on a live connection is logged and ignored
		// rather than reconnecting.
		if (isConnected()) {
			DebuggerPlugin.log("Unable to initialize a previously open connection");
			return;
		}
		mEngineTextProvider.start();

		// Every failure path, including a cancel, goes through connectionFailed so the partly
		// built session is torn down. Only the message shown to the user differs.
		try {
			manageProgressResourceAndInitialize(monitor);
		} catch (CancelledException exception) {
			connectionFailed();
			DebuggerPlugin.info(MessageFormat.format(ConnectionController_LS.CONNECTION_CANCELLED, getName()));
		} catch (LaunchException exception) {
			connectionFailed();
			DebuggerPlugin.showErrorWithStatus(ConnectionController_LS.CONNECTION_FAILED_TITLE,
					MessageFormat.format(ConnectionController_LS.CONNECTION_FAILED_MESSAGE, getName()),
					exception.getStatus(), true);
		} catch (Exception exception) {
			connectionFailed();
			String desc = StdLog.extractMultiLineMessage(exception);
			if (desc == null) {
				desc = "";
			}
			Status status = new Status(IStatus.ERROR, "com.belbelio.debugger.ux", desc, exception);
			DebuggerPlugin.showErrorWithStatus(ConnectionController_LS.CONNECTION_FAILED_TITLE,
					MessageFormat.format(ConnectionController_LS.CONNECTION_FAILED_MESSAGE, getName()), status, true);

		}
	}

	/**
	 * @param monitor
	 * @throws Exception
	 */
	private void manageProgressResourceAndInitialize(IProgressMonitor monitor) throws Exception {
		CancelledException.CheckCancel(monitor);
		// The overall task is five steps of TICKS_PER_STEP, 5000 ticks in all. Each stage below
		// reports its own 1000-tick share through worked() or a SubProgressMonitor.
		int PROGRESS_STEPS = TICKS_PER_STEP * 5;
		monitor.beginTask(ConnectionManager_LS.CONNECT_JOB_TITLE, PROGRESS_STEPS);

		CancelMonitor cancelMonitor = new CancelMonitor(monitor, commands());
		Thread cancelThread = new Thread(cancelMonitor, "ProgressMonitor Cancel Listener");
		// This is a daemon thread so a lingering cancel poller never keeps the platform from
		// exiting. The finally block always calls done() to stop it.
		cancelThread.setDaemon(true);

		try {

			cancelThread.start();

			manageThreadModelAndInitialize(monitor);

		} finally {

			monitor.done();
			cancelMonitor.done();

		}
	}

	/**
	 * @param monitor
	 * @throws Exception
	 */
	private void manageThreadModelAndInitialize(IProgressMonitor monitor) throws Exception {

		// Block events until we are all done.
		mThreadModel.blockUpdates(true);

		// Thread-model updates are blocked during the whole connect. The finally block always
		// unblocks them and fires a single change event, even when the connect fails.
		try {
			doInitialize(monitor);
		} finally {
			mThreadModel.blockUpdates(false);
			mThreadModel.fireThreadModelChangedEvent();
		}
	}

	/**
	 * @param monitor
	 * @throws Exception
	 */
	private void doInitialize(IProgressMonitor monitor) throws Exception {
		// Has this been migrated yet?
		if (mConfig.isMigrationCandidate()) {
			// Take a copy of the incoming config, migrate it, and hold on to
			// that.
			String cloneName = mConfig.getName();
			mConfigurationData.setConfig(mConfig.copy(cloneName));
			mConfigurationData.getConfig().migrate();
		}

		ConnectionPropertiesBuilder connectionPropertiesBuilder = doPreDebugServiceInitialization(monitor);
		ConnectionProperties connectionProperties = connectionPropertiesBuilder.getConnectionProperties();
		String deviceFilter = connectionPropertiesBuilder.getDeviceID();

		doSetupDTSLIfRequired(monitor, connectionProperties);

		manageDebugServiceAndInitialize(monitor, connectionProperties, deviceFilter);
		setupEventViewer();
	}

	private ILaunchConfiguration getNonResolvingLaunchConfiguration() {
		ILaunchConfiguration resolvingConfig = mConfigurationData.getConfig();
		ILaunchConfiguration realConfig = resolvingConfig;
		// remove any VariableResolvingLaunchConfiguration wraps.
		while (resolvingConfig instanceof VariableResolvingLaunchConfiguration) {
			resolvingConfig = ((VariableResolvingLaunchConfiguration) resolvingConfig).getWrappedLaunchConfiguration();
			realConfig = resolvingConfig;
		}

		return realConfig;
	}

	private VariableResolvingLaunchConfiguration getResolvingLaunchConfiguration() {
		VariableResolvingLaunchConfiguration resolvingConfig;
		ILaunchConfiguration config = mConfigurationData.getConfig();
		if (config instanceof VariableResolvingLaunchConfiguration) {
			resolvingConfig = (VariableResolvingLaunchConfiguration) config;
		} else {
			resolvingConfig = new VariableResolvingLaunchConfiguration(config);
		}

		return resolvingConfig;
	}

	/*
	 * check the latest configuration data and compare against the launcher
	 * panel data. If the configuration is invalid - the user will need to
	 * reconfigure the panel.
	 */
	private void validateConfigAgainstLauncherPanel() throws LaunchException {

		ILaunchConfiguration config = getNonResolvingLaunchConfiguration();
		String msg = LaunchHelper.isValid(config);
		if (msg != null) {
			DebuggerPlugin.log(msg);
			throw new LaunchException(ConnectionController_LS.LAUNCH_CONFIG_INVALID, msg);
		}
	}

	/**
	 * @param monitor
	 * @throws Exception
	 */
	private ConnectionPropertiesBuilder doPreDebugServiceInitialization(IProgressMonitor monitor) throws Exception {
		validateConfigAgainstLauncherPanel();

		Location instanceLocation = Platform.getInstanceLocation();
		// Support logger will be set to .metadata/.log
		if (instanceLocation != null) {
			URL url = instanceLocation.getURL();
			if (url != null) {
				String path = url.getPath();
				if (path != null) {
					File logFile = new File(path, "/.metadata/.log");
					LogFactory.setSupportLogFile(logFile);
				}
			}
		}

		VariableResolvingLaunchConfiguration resolvingConfig = getResolvingLaunchConfiguration();
		// getConfigDbHelper() is called here so that mCdbHelper is set before the properties
		// builder below reads the field directly.
		mTargetController = TargetControllerFactory.createTargetController(resolvingConfig, getConfigDbHelper());

		// Target pipes are taken before setupTarget and application pipes after it. When the
		// target controller supplies no application pipes, the semihosting pipes parsed from the
		// connection properties are used instead.
		setTargetPipes(mTargetController.getTargetPipes());
		mTargetController.setupTarget(mChildProcessNotifier, new SubProgressMonitor(monitor, TICKS_PER_STEP));
		setApplicationPipes(mTargetController.getApplicationPipes());
		CancelledException.CheckCancel(monitor);

		ConnectionPropertiesBuilder propertiesBuilder = new ConnectionPropertiesBuilder(
				resolvingConfig,
				mTargetController.getSessionParameters(),
				mCdbHelper);
		propertiesBuilder.parseProperties();
		if (getApplicationPipes() == null) {
			setApplicationPipes(propertiesBuilder.getSemihostingPipes());
		}

		return propertiesBuilder;
	}

	public ConfigDBHelper getConfigDbHelper() throws TargetControllerException {
		if (mCdbHelper == null) {
			VariableResolvingLaunchConfiguration resolvingConfig = getResolvingLaunchConfiguration();
			mCdbHelper = new ConfigDBHelper(resolvingConfig);
		}

		return mCdbHelper;
	}

	/**
	 * @return true if this is an android session.
	 * @throws TargetControllerException
	 */
	private boolean isAndroid() throws TargetControllerException {
		return getConfigDbHelper().isAndroid();
	}

	/**
	 * @param monitor
	 * @param connectionProperties
	 * @throws Exception
	 */
	private void doSetupDTSLIfRequired(IProgressMonitor monitor, ConnectionProperties connectionProperties)
			throws Exception {
		// DTSL is opened only when the properties carry a DTSL configuration. Without it,
		// mDTSLConnection stays null and trace falls back to mTraceCapture.
		if (connectionProperties.contains(DTSLConnection.DTSL_CONFIGURATION)) {
			doSetupDTSL(connectionProperties);
		}
		CancelledException.CheckCancel(monitor);
		monitor.worked(TICKS_PER_STEP);
	}

	private void doSetupDTSL(ConnectionProperties connectionProperties) throws Exception {
		com.belbelio.debug.dtsl.ConnectionManager.ConnectionParameters params = DTSLConnectionParametersMapper
				.getConnectionParameters(connectionProperties);
		mDTSLConnection = com.belbelio.debug.dtsl.ConnectionManager.openConnection(params);
		mDTSLConnection.connect();
		doSetupDTSLAfterConnected();

		// raise some stats
		if (mDTSLConnection != null) {
			// These are usage counts only, bucketed by the prefix of the connection info string.
			// Any device not matched by a prefix counts as "other".
			IConfiguration config = mDTSLConnection.getConfiguration();
			if (config != null) {
				String device = config.getConnectionInfo();
				if (device != null) {
					if (device.startsWith("ARM RealView ICE")) {
						AnalyticsCollector.addToCount("debugger", "debug_capture_rvi", 1L);
					} else if (device.startsWith("DSTREAM")) {
						AnalyticsCollector.addToCount("debugger", "debug_capture_dstream", 1L);
					} else if (device.startsWith("VSTREAM")) {
						AnalyticsCollector.addToCount("debugger", "debug_capture_vstream", 1L);
					} else {
						AnalyticsCollector.addToCount("debugger", "debug_capture_other", 1L);
					}
				}
			}
		}
	}

	private void doSetupDTSLAfterConnected() throws Exception {
		// add trace sync handler
		mDTSLConnection.getConfiguration().registerTraceSyncObserver(mTraceTimestamps);
		// check capture.
		mTraceCapture = getDTSLTraceCapture();
		// automatically enable trace auto refresh if trace instrumented.
		if (!getAllTraceCaptures().isEmpty()) {
			addDebuggerEventListener(getTraceController());
		}
	}

	public TraceTimestamps getTraceTimestamps() {
		return mTraceTimestamps;
	}

	/**
	 * @return the trace capture selected by the configuration, or null
	 * @throws LaunchException
	 */
	private ITraceCapture getDTSLTraceCapture() throws LaunchException {
		String traceCaptureName = null;
		String traceCaptureOption = mCdbHelper.getDTSLTraceCaptureOption();
		// A configured option name must exist in the DTSL options or the launch fails. If the
		// option's value is null, the capture named in the config database is used, and the result
		// is null when neither names a capture.
		if (traceCaptureOption != null) {
			Map<String, String> optionValues = mDTSLConnection.getConfiguration().getOptionValues();
			if (!optionValues.containsKey(traceCaptureOption)) {
				throw new LaunchException(ConnectionController_LS.DTSL_SETUP_FAILED, MessageFormat.format(
						ConnectionController_LS.DTSL_SETUP_FAILED_BAD_CAPTURE_OPTION, traceCaptureOption));
			}
			traceCaptureName = optionValues.get(traceCaptureOption);
		}

		if (traceCaptureName == null) {
			traceCaptureName = mCdbHelper.getDTSLTraceCapture();
		}

		ITraceCapture traceCapture = null;
		if (traceCaptureName != null) {
			// An unknown capture name yields null here rather than an error.
			traceCapture = (ITraceCapture) mDTSLConnection.getTraceCaptureInterfaces().get(traceCaptureName);
		}
		return traceCapture;
	}

	/**
	 * @param monitor
	 * @param connectionProperties
	 * @param deviceFilter
	 */
	private void manageDebugServiceAndInitialize(IProgressMonitor monitor, ConnectionProperties connectionProperties,
			String deviceFilter) throws Exception {

		mService = DebugService.createDebugService(connectionProperties, deviceFilter, mEngineConsoleInterface);

		doPostDebugServiceInitialization(monitor);
	}

	void openAutoOpenViews() {
		try {
			DebuggerPlugin plugin = DebuggerPlugin.getInstance();
			if (plugin == null)
				return;
			IPreferenceStore store = plugin.getPreferenceStore();
			// Open console.
			if (store.getBoolean("debugger.auto.open.debug.console.view.preference"))
				DebuggerPagedView.autoActivate("debugger.view.DebugConsoleView");
			// Now open the control view.
			if (store.getBoolean("debugger.auto.open.control.view.preference"))
				DebuggerPagedView.autoActivate("debugger.view.ControlView");
			// (optionally) open the trace view
			if (!getAllTraceCaptures().isEmpty() && store.getBoolean("debugger.auto.open.trace.view.preference"))
				DebuggerPagedView.autoActivate("debugger.view.TraceView");
			// Open events
			if (store.getBoolean("debugger.auto.open.events.view.preference"))
				for (ITraceCapture capture : getAllTraceCaptures())
					for (ITraceSource source : capture.getTraceSources())
						if (source.isEnabled())
							EventsView.autoActivate(this, source);
		} catch (PartInitException e) {
			DebuggerPlugin.log("Unable to display Debug Console View");
		}
	}

	/**
	 * Do final set up after the debug service is initialized.
	 * 
	 * @param monitor
	 * @throws CancelledException
	 */
	private void doPostDebugServiceInitialization(IProgressMonitor monitor) throws CancelledException {
		mCommandCompleter = new CommandCompleter(this);

		CancelledException.CheckCancel(monitor);
		monitor.worked(TICKS_PER_STEP);

		// preRegister runs before the manager is registered, so the event manager is ready before
		// any engine event can be delivered.
		mConnectionEventManager.preRegister();

		// This must be called before waiting for the target to stop so that
		// a disconnect event raised by a problem is received.
		mConnectionManager.registerEventManager(mConnectionEventManager);

		// Set up substitute paths
		mSubstitutePath.initializeSubstitutePath(true);
		monitor.worked(TICKS_PER_STEP);

		// Cache commands
		Commands commands = commands();
		commands.addTargetMessageListener(this);

		// list the supported instruction sets.
		try {
			// The instruction set list is left null on failure. listSupportedInstructionSets then
			// returns an empty list.
			mSupportedInstructionSets = commands.listInstructionSetsAndWait();
		} catch (InterruptedException exception) {
			// Nothing to do.
		} catch (ExecutionException exception) {
			DebuggerPlugin.log(exception);
		}

		// Open some views. We need to do this in the UI thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				openAutoOpenViews();
			}
		});

		ConnectionController fConnection = this;

		boolean symbolsLoaded = false;

		// The config-database initialization script runs before the one named in the launch
		// configuration. A failure in either is logged and the connect continues.
		try {
			String targetInitializationScript = mCdbHelper.getTargetInitializationScript();
			if (targetInitializationScript != null) {
				runScript(commands, mCdbHelper.getAbsoluteFile(targetInitializationScript));
			}

		} catch (Exception exception) {
			DebuggerPlugin.log("There was a problem running the debug session script", exception);
		}

		try {
			String targetInitializationScript = mConfigurationData.getAttribute(
					"runTargetInitializationScript",
					(String) null);
			if (targetInitializationScript != null)
				runScript(commands, targetInitializationScript);
		} catch (Exception exception) {
			DebuggerPlugin.log("There was a problem running the debug session script", exception);
		}

		// Load symbols if specified.
		CancelledException.CheckCancel(monitor);

		try {
			String prefix = "FILES." + mConfigurationData.getAttribute(
					"FILES.SELECTED_DEBUG_OPEATION",
					(String) null);

			List<Resource> resources = ResourceLaunchConfigHelper.loadResourcesFromConfig(
					prefix,
					getResolvingLaunchConfiguration(),
					true);

			List<Resource> symbolsToLoad = new ArrayList<Resource>();
			Resource appSymbolsToLoad = null;
			Resource gdbSymbolsToLoad = null;
			Resource fileToDownload = null;
			Resource sysRoot = null;
			boolean takeSymbolsFromDownloadImage = false;

			IProjectType.ProjectTypeID projectType =
					IProjectType.ProjectTypeID.valueOf(mConfigurationData.getAttribute("config_db_project_type_id",
							(String) null));

			// For Android, app_process and libc.so from the application's directory are put at the
			// front of the symbol list. The first file loaded replaces the symbols and later ones
			// are added.
			if (isAndroid()) {
				// Note that (Android) symbols to load must go first if we have
				// the gdbserver/gdb combo
				String app = LaunchConfigReader.getMandatoryString(getResolvingLaunchConfiguration(),
						"ANDROID_APPLICATION");
				String appDir = new File(app).getParent();
				symbolsToLoad.add(new Resource(ResourceType.SYMBOLS_FILE, appDir + "/app_process"));
				symbolsToLoad.add(new Resource(ResourceType.SYMBOLS_FILE, appDir + "/libc.so"));
			}

			for (Resource resource : resources) {
				if (resource.getType() == ResourceType.SYMBOLS_FILE) {
					symbolsToLoad.add(resource);
				} else if ((resource.getType() == ResourceType.APP_ON_HOST_TO_DOWNLOAD) && !resource.getValue().isEmpty()) {

					switch (projectType) {
						case GDB_SERVER:
							gdbSymbolsToLoad = resource;
							break;
						case BARE_METAL: {
							fileToDownload = resource;
						}
						default:
							break;
					}

					if (getResourceBooleanOption(resource, "ALSO_LOAD_SYMBOLS", false)) {
						takeSymbolsFromDownloadImage = true;
					}

				} else if ((resource.getType() == ResourceType.SYS_ROOT_DIR) && !resource.getValue().isEmpty()) {
					sysRoot = resource;
				}

			}

			// Use the first executable ELF file among the symbol files as the
			// application symbols.
			for (Resource resource : symbolsToLoad) {
				ELFFile elfFile = null;
				try {
					// The 64-bit ELF reader is tried first. If it rejects the file, the 32-bit ARM
					// reader is used instead.
					try {
						elfFile = new ObanElfFile(new File(resource.getValue()), ARMAddressSpaces.VIRTUAL64
								.getZeroAddress(), null);
					} catch (DebugException e) {
						elfFile = new ARMELFFile(new File(resource.getValue()), ARMAddressSpaces.VIRTUAL
								.getZeroAddress(), null);
					}

					IElfHeader elfHeader = elfFile.getELFHeader();
					int type = elfHeader.getType();
					// 2 is the ELF executable file type
					if (type != 2) {
						continue;
					}

					appSymbolsToLoad = resource;
					// Removing from the list being iterated is safe only because the loop breaks
					// at once. The chosen executable is loaded on its own below and not again with
					// the rest.
					symbolsToLoad.remove(resource);
					break;
				} finally {
					if (elfFile != null) {
						elfFile.close();
					}
				}
			}

			if (sysRoot != null) {
				File sysRootDir = new File(sysRoot.getValue());
				commands.setSysRoot(sysRootDir);
			}

			// With ALSO_LOAD_SYMBOLS set, the image is loaded together with its symbols. Otherwise
			// only its contents are downloaded.
			if (fileToDownload != null) {
				// Download and Load (read new symbols from downloaded file)
				if (takeSymbolsFromDownloadImage) {
					commands.loadFileAndWait(new File(fileToDownload.getValue()),
							null,
							false);

				} else {
					// just download
					commands.loadAndWait(new File(fileToDownload.getValue()),
							null);
				}

			}
			// Only when there is a gdbserver/gdb combo, read symbols from
			// downloaded/loaded file
			if ((gdbSymbolsToLoad != null) && takeSymbolsFromDownloadImage) {
				// Load order is the GDB server image, then the application executable, then the
				// remaining symbol files. symbolsLoaded is threaded through so that only the first
				// file replaces the symbols.
				symbolsLoaded = loadSymbolsfromFile(symbolsLoaded, gdbSymbolsToLoad);
			}

			if (appSymbolsToLoad != null) {
				symbolsLoaded = loadSymbolsfromFile(symbolsLoaded, appSymbolsToLoad);
			}

			for (Resource resource : symbolsToLoad) {
				symbolsLoaded = loadSymbolsfromFile(symbolsLoaded, resource);
			}

		} catch (Exception exception) {
			DebuggerPlugin.log("Unable to load one or more images", exception);
		}

		// Update the current directory after symbols have been opened.
		CancelledException.CheckCancel(monitor);

		// The working directory is set only after the symbol files have been opened.
		processHostWorkingDirectory();

		try {
			processDebugTabResources();
		} catch (CoreException exception) {
			DebuggerPlugin.log(exception);
		}

		try {
			String expression = mConfigurationData.getAttribute("stopAtExpression",
											(String) null);

			String debugInitializationScript = mConfigurationData.getAttribute("runScriptAfterConnect",
											(String) null);

			boolean connectOnly = mConfigurationData.getAttribute("connectOnly", false);

			// Signals must always be enabled.
			BreakpointController.getController(fConnection).reanimateSignalsAndWait();
			if (connectOnly) {
				/*
				 * Connect only is not permitted to change breakpoints. This
				 * needs to be after reanimating signals as they are always
				 * animated.
				 */
				BreakpointController.getController(fConnection).disableAll();
				// Connect only may still cause a trace to start.
				for (ITraceCapture capture : getAllTraceCaptures()) {
					if (capture.getAutoStartTraceOnConnect()) {
						getTraceController().startTrace(capture);
					}
				}
			} else {
				// With a stop expression, the debug-from point is set before start is issued.
				if (expression != null) {
					commands.setDebugFrom(expression);
					commands.start(getArgs());
				} else {
					commands.start(getArgs());
				}

				// Waiting for the target to stop comes before breakpoints are reanimated, so they
				// are applied to a halted target.
				try {
					commands.waitForTargetToStopAndWait();
				} catch (InterruptedException ie) {
					DebuggerPlugin.log(ie);
				} catch (ExecutionException ee) {
					DebuggerPlugin.log(ee);
				}
			}

			// make sure the breakpoints are re-animated last
			BreakpointController.getController(fConnection).reanimateBreakpointsAndWait();

			if (debugInitializationScript != null) {
				runScript(commands, debugInitializationScript);
			}

			// Run commands if any.
			boolean doCommands = mConfigurationData.getAttribute(
					"KEY_COMMANDS_AFTER_CONNECT",
					false);
			if (doCommands) {
				commands.execute(new ExecuteCommands(mConfigurationData.getAttribute(
						"KEY_COMMANDS_AFTER_CONNECT_TEXT",
						(String) null)));
			}

		} catch (CoreException exception) {
			DebuggerPlugin.log(exception);
		}

		// The controller reports connected only after scripts, symbol loading and breakpoints are
		// all done. Failures logged above do not prevent this.
		mState.setConnected();
	}

	private void runScript(Commands commands, String script) {
		File scriptFile = new File(script);
		ScriptsView.addScript(scriptFile, false, false);
		commands.runScript(scriptFile, true);
	}

	boolean loadSymbolsfromFile(boolean symbolsLoaded, Resource resource) throws InterruptedException,
			ExecutionException {
		boolean readNow = false;
		File file = new File(resource.getValue());
		// On the first call the file replaces the symbols and the flag becomes true. On later
		// calls files are only added. readNow is always false here.
		if (symbolsLoaded) {
			commands().addSymbolFileAndWait(file, null, readNow);
		} else {
			commands().fileAndWait(file, null, readNow);
			symbolsLoaded = true;
		}
		return symbolsLoaded;
	}

	/**
	 * @param resource
	 * @param optionId
	 * @param defaultValue
	 * @return the option parsed as a boolean, or defaultValue if not set
	 */
	boolean getResourceBooleanOption(Resource resource, String optionId, boolean defaultValue) {
		boolean bVal = defaultValue;
		// A missing option gives the default. Any value other than "true" (case-insensitive)
		// parses as false.
		String readNowValue = resource.getOption(optionId);
		if (readNowValue != null) {
			bVal = Boolean.parseBoolean(readNowValue);
		}
		return bVal;
	}

	/**
	 * @return the host working directory
	 * @throws CoreException
	 */
	private String decideHostDirectory() throws CoreException {
		String defaultValue =
				ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		boolean useDefault = mConfigurationData.getAttribute("HOST_WORKING_DIR_USE_DEFAULT",
				false);
		// With the default flag set, the stored directory is ignored. Without it, the workspace
		// root is still used when no directory is stored.
		return useDefault?defaultValue
				: mConfigurationData.getAttribute("HOST_WORKING_DIR",
						defaultValue);
	}

	/**
	 * Set the debugger's current working directory on the host.
	 */
	void processHostWorkingDirectory() {
		try {
			String hostWorkingDir = decideHostDirectory();

			if (hostWorkingDir != null) {
				SetCurrentWorkingDirectory workingDirCmd =
						new SetCurrentWorkingDirectory(new File(
								hostWorkingDir));
				commands().execute(workingDirCmd);
			}
		} catch (CoreException exception) {
			DebuggerPlugin.log(exception);
		}
	}

	/**
	 * Apply the shared library and source search paths from the debug tab.
	 */
	void processDebugTabResources() throws CoreException {
		StringBuilder solibSearchPath = new StringBuilder();
		List<File> sourceSearchDirs = new ArrayList<File>();
		String prefix = "DEBUG_TAB.";
		List<Resource> resources =
				ResourceLaunchConfigHelper.loadResourcesFromConfig(prefix, mConfigurationData.getConfig());
		for (Resource resource : resources) {
			if (resource.getType() == ResourceType.SOURCE_DIR) {
				sourceSearchDirs.add(new File(resource.getValue()));
			} else if (resource.getType() == ResourceType.LIB_DIR) {
				// Library directories are joined with the platform path separator. For example, /a
				// and /b give "/a:/b" on Unix and "/a;/b" on Windows.
				if (solibSearchPath.length() > 0) {
					solibSearchPath.append(File.pathSeparator);
				}
				solibSearchPath.append(resource.getValue());
			}
		}
		if (solibSearchPath.length() > 0) {
			commands().execute(new SetSoLibSearchPath(
					solibSearchPath.toString()));
		}
		if (!sourceSearchDirs.isEmpty()) {
			commands().execute(new SetSourceSearchDirectories(sourceSearchDirs));
		}
	}

	void setupEventViewer() {
		mEventViewerController = new EventViewerController().initialize(this);
	}

	/**
	 * Close the connection to the target, blocking until the disconnect is
	 * complete, and then clean up the connection.
	 */
	public void closeConnectionAndCleanup() {
		closeConnection(true);
		connectionCleanup();
	}

	/**
	 * Disconnect from the target system if applicable.
	 * 
	 * @param block
	 *            - if this is true then this call won't return until the disconnect is complete
	 */
	public synchronized void closeConnection(boolean block) {
		mState.setDisconnecting();

		// With no debug service there is nothing to terminate, so cleanup runs directly.
		if (mService == null) {
			connectionCleanup();
			return;
		}
		// Non-blocking closes terminate on another thread. On success, cleanup happens when the
		// DisconnectEvent arrives.
		if (block) {
			doTerminateAndWait();
		} else {

			Task.callOnAnotherThread(new Runnable() {

				@Override
				public void run() {
					doTerminateAndWait();
				}
			});
		}
	}

	void doTerminateAndWait() {
		if (mService != null) {
			try {
				// NoConnection and ConnectionClosedException mean the target is already gone, so
				// they are not logged. On any terminate failure cleanup runs here, because no
				// DisconnectEvent can be relied on.
				commands(false, false).terminateAndWait();
			} catch (Exception exception) {
				// Connection is away, its ok here.
				if (!((exception.getCause() instanceof NoConnection) || (exception.getCause() instanceof ConnectionClosedException))) {
					DebuggerPlugin.log(exception);
				}
				// If terminating failed clean up anyway.
				connectionCleanup();
				return;
			}

		}
	}

	/**
	 * Finishing cleanup after closing the connection
	 */
	private void connectionClosed() {
		// DTSL is closed before the target is torn down. mService is cleared last, and after that
		// execute() cancels every command.
		closeDTSL();
		doTargetTeardown();

		mState.setClosed();
		mService = null;
	}

	/**
	 * Close DTSL
	 */
	synchronized void closeDTSL() {
		if (mDTSLConnection != null) {
			IConfiguration configuration = mDTSLConnection.getConfiguration();
			if (configuration != null) {
				configuration.unregisterTraceSyncObserver(mTraceTimestamps);
			}
			mDTSLConnection.disconnect();
			mDTSLConnection = null;
			mTraceCapture = null;
		}
	}

	private synchronized void doTargetTeardown() {
		if (mTargetController != null) {
			try {
				mTargetController.teardownTarget();
			} catch (TargetControlScriptException exception) {
				DebuggerPlugin.log(exception);
			} finally {
				// The target controller is dropped even if teardown throws, so teardown is
				// attempted at most once.
				mTargetController = null;
			}
		}
	}

	public boolean isConnected() {
		return getPermissions().isConnected();
	}

	/**
	 * Execute an interface command. This method is asynchronous; queued
	 * commands are executed in order, priority commands ahead of the others,
	 * and a reschedulable command cancels queued commands with the same
	 * rescheduling key.
	 * 
	 * @param command
	 *            the command to be executed
	 * @param <T>
	 *            the parameter type of the command
	 * 
	 * @return the task which can be used to determine the status of the task
	 */
	public <T> Future<T> execute(IDebugCommand<T> command) {
		final CommandTask<T> task = new CommandTask<T>(this, command);
		boolean taskQueued = false;

		// A command is cancelled up front if it needs a connection and there is none, if the
		// processor has been disposed, or if no debug service exists yet. The last case covers a
		// controller built as closed, or one already cleaned up.
		if ((command.isConnectionRequired() && (!isConnected())) || mConnectionProcessor.isDisposed()
				|| (mService == null)) {

			// If this happens the command will never be executed
			if (!task.isCancelled()) {
				task.cancel();
			}

		} else {
			command.setService(mService);

			if (command.isExceptionLogging()) {
				// This captures the submitting thread's stack while the caller is still on it.
				// runCommand appends it to the stack of any engine exception.
				task.fillInStackTrace();
			}

			// An async command flushes the queue: every queued task is taken out and cancelled,
			// and the new command then runs at once on its own thread, outside the command
			// processor's ordering. Holding the queue lock while flushing keeps other submitters
			// from adding work in between.
			if (command.isAsyncCommand()) {
				synchronized (mCommandTaskRunnables) {

					while (!mCommandTaskRunnables.isEmpty()) {
						try {
							// The processor thread takes tasks without this lock, so the queue may
							// empty after the check: poll does not wait for a task that never comes.
							CommandTask<?> flushTask = mCommandTaskRunnables.poll(0, TimeUnit.MILLISECONDS);
							if (flushTask != null && !flushTask.isCancelled()) {
								// If this happens the command will never be
								// executed
								flushTask.cancel();
							}
						} catch (InterruptedException exception) {
							// Report it and try again.
							DebuggerPlugin.log(exception);
						}
					}

					final CommandTask<T> fTask = task;
					new Thread(new Runnable() {

						@Override
						public void run() {
							runCommand(fTask);

						}
					}).start();

					return task;
				}
			} else if (command.isPriorityCommand()) { // put the task in front
														// of
				// the other queued commands

				synchronized (mCommandTaskRunnables) {
					if (!mConnectionProcessor.isDisposed()) {
						// Priority ordering is rebuilt by draining the queue and putting it back:
						// queued priority tasks first, then the new task, then the non-priority
						// tasks in their old order. For example, queue [P1, N1, P2, N2] plus a new
						// P3 becomes [P1, P2, P3, N1, N2].
						Collection<CommandTask<?>> storage = new ArrayList<CommandTask<?>>();
						mCommandTaskRunnables.drainTo(storage);
						for (CommandTask<?> storedTask : storage) {
							if (storedTask.getCommand().isPriorityCommand()) {
								mCommandTaskRunnables.offer(storedTask);
								taskQueued = true;
							}
						}
						// First add the new task
						mCommandTaskRunnables.offer(task);
						taskQueued = true;
						// Then add all the other queued tasks again
						for (CommandTask<?> storedTask : storage) {
							if (!storedTask.getCommand().isPriorityCommand()) {
								mCommandTaskRunnables.offer(storedTask);
								taskQueued = true;
							}
						}
					}
				}

				// taskQueued stays false only when the processor was disposed between the first
				// check and taking the lock. The task is then cancelled so it does not stay
				// pending forever.
				if ((!taskQueued) && (!task.isCancelled())) {
					// Shouldn't get here unless dispose called on controller.
					task.cancel();
				}

			} else if (command.isReschedulable()) {

				Object key = command.getReschedulingKey();

				synchronized (mCommandTaskRunnables) {

					if (!mConnectionProcessor.isDisposed()) {
						@SuppressWarnings("unused")
						Object replaced = null;
						// Earlier tasks with an equal rescheduling key are only cancelled, not
						// removed. They stay in the queue, and runCommand drops them when they
						// reach the head, so only the newest command for a key runs.
						for (CommandTask<?> storedTask : mCommandTaskRunnables) {

							IDebugCommand<?> storedCommand = storedTask.getCommand();
							if (storedCommand.isReschedulable() && storedCommand.getReschedulingKey().equals(key)) {

								replaced = storedCommand.getReschedulingKey();

								if (!storedTask.isCancelled()) {
									storedTask.cancel();
								}
							}
						}

						mCommandTaskRunnables.offer(task);
						taskQueued = true;
					}
				}

				if ((!taskQueued) && (!task.isCancelled())) {
					// Shouldn't get here unless dispose called on controller.
					task.cancel();
				}

			} else { // add to the back of the Queue

				synchronized (mCommandTaskRunnables) {
					if (!mConnectionProcessor.isDisposed()) {
						mCommandTaskRunnables.offer(task);
						taskQueued = true;
					}
				}

				if ((!taskQueued) && (!task.isCancelled())) {
					// Shouldn't get here unless dispose called on controller.
					task.cancel();
				}
			}
		}

		return task;
	}

	public ConfigurationData getConfigurationData() {
		return mConfigurationData;
	}

	/**
	 * Allow a new launch configuration
	 * 
	 * @param config
	 */
	public void setConfig(ILaunchConfiguration config) {
		mConfigurationData.setConfig(new VariableResolvingLaunchConfiguration(config));
	}

	public SemihostingPipes getApplicationPipes() {
		// The pipe getters and setters share the listener set's lock. A reader therefore never
		// sees a half-replaced pipe.
		synchronized (mApplicationPipesListeners) {
			return mApplicationPipes;
		}
	}

	public SemihostingPipes getTargetPipes() {
		synchronized (mTargetPipesListeners) {
			return mTargetPipes;
		}
	}

	public boolean isDisposed() {
		return mIsDisposed;
	}

	public void dispose() {
		// dispose can be called more than once.
		if (mIsDisposed)
			return;

		mIsDisposed = true;

		mState.dispose();
		synchronized (mInstructionSteppingListeners) {
			mInstructionSteppingListeners.clear();
		}

		synchronized (mCommandListeners) {
			mCommandListeners.clear();
		}

		if (mSubstitutePath != null) {
			mSubstitutePath.dispose();
		}

		if (mApplicationPipes != null) {
			mApplicationPipes.dispose();
		}

		if (mTargetPipes != null) {
			mTargetPipes.dispose();
		}

		mCdbHelper = null;
		mTraceCapture = null;
		mDTSLConnection = null;

	}

	/**
	 * Inquire if the controller is executing a command.
	 * 
	 * @return the command being executed now, else the next queued command
	 *         (might return null)
	 */
	public IDebugCommand<?> getCurrentCommand() {
		// While nothing is executing, this reports the head of the queue without removing it.
		if (mCurrentCommand != null)
			return mCurrentCommand;
		CommandTask<?> task = mCommandTaskRunnables.peek();
		if (task != null)
			return task.getCommand();
		return null;
	}

	/**
	 * Report the time at which the current command started executing.
	 * 
	 * @return the time the command started, {@link Long#MAX_VALUE} if no
	 *         command is executing
	 */
	public long getCurrentCommandStartTime() {
		return mCurrentCommandStartTime;
	}

	/**
	 * List the number of scheduled but yet to be executed commands.
	 * 
	 * @return the number of queued commands.
	 */
	public int getNumberOfQueuedCommands() {
		return mCommandTaskRunnables.size();
	}

	/**
	 * List the currently scheduled commands. NOTE: this method allocates a list
	 * and is potentially expensive. Use {@link #getNumberOfQueuedCommands} if
	 * only the number of command is required.
	 * 
	 * @return the scheduled commands
	 */
	public List<String> listCurrentCommands() {
		ArrayList<String> list = new ArrayList<String>();
		synchronized (mCommandTaskRunnables) {
			for (CommandTask<?> commandTask : mCommandTaskRunnables) {
				list.add(commandTask.getCommand().getName());
			}
		}
		return list;
	}

	long mMillis = 0;

	void runCommand(CommandTask<?> task) {
		long current = System.currentTimeMillis();
		long start = 0;

		// Cancelled tasks are skipped before any listener is told. Superseded reschedulable
		// commands and tasks cancelled during a flush leave the queue this way.
		boolean cancelled = task.isCancelled();

		if (cancelled) {
			return;
		}

		mMillis = current;

		mCurrentCommand = task.getCommand();
		mCurrentCommandStartTime = System.currentTimeMillis();

		synchronized (mCommandListeners) {
			for (ICommandListener listener : mCommandListeners) {
				listener.commandAboutToBeExecuted(this, mCurrentCommand);
			}
		}

		Job job = new Job(ConnectionController_LS.DEBUGGER_COMMANDS_JOB) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {

					monitor.beginTask(task.getCommand().getName(), IProgressMonitor.UNKNOWN);

					task.run();

				} catch (Exception exception) {
					DebuggerPlugin.log(exception);

				} finally {

					monitor.done();
				}

				return Status.OK_STATUS;
			}
		};

		job.setUser(false);
		job.setSystem(false);
		job.schedule();

		try {
			// The processor thread blocks until the job ends. The next queued command therefore
			// never starts before this one finishes, even though the work runs inside an Eclipse
			// Job.
			job.join();
		} catch (InterruptedException exception) {
			DebuggerPlugin.log(exception);
		}

		if (task.getCommand().isExceptionLogging()) {
			try {
				task.get();
			} catch (InterruptedException exception) {
				// Nothing to worry about.
			} catch (ExecutionException exception) {
				Throwable cause = exception.getCause();
				// NoConnection failures, and failures after the connection has gone, are not
				// logged. Otherwise the stack is the engine frames followed by the caller frames:
				// 5 engine frames and 3 caller frames give an 8-element trace.
				if (!(cause instanceof NoConnection) && isConnected()) {
					// Append the caller's stack to the engine's stack.
					StackTraceElement[] engineElements = cause.getStackTrace();
					StackTraceElement[] callerElements = task.getStackTrace();
					StackTraceElement[] totalElements = new StackTraceElement[engineElements.length
							+ callerElements.length];
					System.arraycopy(engineElements, 0, totalElements, 0, engineElements.length);
					System.arraycopy(callerElements, 0, totalElements, engineElements.length, callerElements.length);
					cause.setStackTrace(totalElements);
					DebuggerPlugin.log(cause);
				}
			} catch (Exception exception) {
				DebuggerPlugin.log("Unhandled exception from debug engine runnable", exception);
			}

		}

		IDebugCommand<?> lastCommand = mCurrentCommand;
		mCurrentCommand = null;
		// Long.MAX_VALUE is the "nothing executing" sentinel returned by
		// getCurrentCommandStartTime.
		mCurrentCommandStartTime = Long.MAX_VALUE;

		synchronized (mCommandListeners) {
			for (ICommandListener listener : mCommandListeners) {
				listener.commandExecuted(this, lastCommand);
			}
		}
	}

	@Override
	public String toString() {
		return getName();
	}

	public String getName() {
		if ((mConfigurationData != null) && mConfigurationData.hasConfig()) {
			return mConfigurationData.getName();
		}

		return ConnectionController_LS.DEFAULT_CONNECTION_NAME;
	}

	public String getUniqueID() {
		try {
			return mConfigurationData.getUniqueKey();
		} catch (CoreException exception) {
			// This should not happen - log if it does.
			DebuggerPlugin.log(exception);
		}
		return null;
	}

	public void setInstructionStepping(boolean instructionStepping) {
		if (mInstructionStepping != instructionStepping) {
			mInstructionStepping = instructionStepping;
			synchronized (mInstructionSteppingListeners) {
				for (InstructionSteppingListener listener : mInstructionSteppingListeners) {
					listener.updateInstructionStepping(this, instructionStepping);
				}
			}
		}
	}

	public boolean isInstructionStepping() {
		return mInstructionStepping;
	}

	public void setDebuggingForward(boolean forward) {
		// Reverse debugging is not supported.
		mIsDebuggingForward = forward;
	}

	public boolean isDebuggingForward() {
		return mIsDebuggingForward;
	}

	public void addInstructionSteppingListener(InstructionSteppingListener listener) {
		synchronized (mInstructionSteppingListeners) {
			mInstructionSteppingListeners.add(listener);
		}
	}

	public void removeInstructionSteppingListener(InstructionSteppingListener listener) {
		synchronized (mInstructionSteppingListeners) {
			mInstructionSteppingListeners.remove(listener);
		}
	}

	public void addCommandListener(ICommandListener listener) {
		synchronized (mCommandListeners) {
			mCommandListeners.add(listener);
		}
	}

	public void removeCommandListener(ICommandListener listener) {
		synchronized (mCommandListeners) {
			mCommandListeners.remove(listener);
		}
	}

	public String getMode() {
		return mMode;
	}

	public void addEngineTextListener(IEngineTextListener listener) {
		mEngineTextProvider.addEngineTextListener(listener);
	}

	public void removeEngineTextListener(IEngineTextListener listener) {
		mEngineTextProvider.removeEngineTextListener(listener);
	}

	public void publishMessage(STD type, String msg) {
		mEngineTextProvider.publishMessage(type, msg);
	}

	public void publishMessage(Throwable throwable) {
		mEngineTextProvider.publishMessage(throwable);
	}

	public ConnectionEventManager getEventManager() {
		return mConnectionEventManager;
	}

	public void addDebuggerEventListener(IDebuggerEventListener listener) {
		mConnectionEventManager.register(listener);
	}

	public void removeDebuggerEventListener(IDebuggerEventListener listener) {
		mConnectionEventManager.deregister(listener);
	}

	/**
	 * Update event observation.
	 * 
	 * @param event
	 *            the event to be observed
	 */
	@Override
	public void observeEvent(ConnectionController controller, UpdateEvent event) {
		// Update VMID.
		updateCurrentVMID();
	}

	private void updateCurrentVMID() {
		// Permission is checked here and again on the worker thread, because the state can change
		// before the task runs. Any failure, and any value that is not an integer, leaves mVMID
		// null.
		if (!getPermissions().canEvaluateExpressions())
			return;
		// Evaluate the VMID on another thread; it is reset to null on failure.
		Task.callOnAnotherThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (getPermissions().canEvaluateExpressions()) {
						Commands commands = commands(false, false);
						UXValue result = commands.evaluateExpressionAndWait(getCurrentExecutionContext(), VMID_VARIABLE, false);
						if (result != null) {
							String value = commands.getValueService().getValue(result);
							if (value != null) {
								mVMID = Integer.valueOf(value);
								return;
							}
						}
					}
				} catch (InterruptedException e) {
					// Treat an interrupt as a failure and fall back on setting to
					// null.
				} catch (ExecutionException e) {
					// Fall back on setting to null.
				} catch (NumberFormatException e) {
					// No VMID available or it is not an integer.
				}
				mVMID = null;
			}
		});
	}

	/**
	 * Clean up the connection once the target has been disconnected.
	 */
	@Override
	public void observeEvent(ConnectionController controller, DisconnectEvent event) {
		if (controller == this) {
			if (mService != null) {
				// Only a disconnect of this controller's own engine connection triggers cleanup.
				// Cleanup runs on another thread, which keeps its blocking waits out of the event
				// dispatcher thread.
				IConnectionHolder holder = mService.getConnectionHolder();

				if (holder.matches(event.getConnection())) {

					Task.callOnAnotherThread(new Runnable() {

						@Override
						public void run() {
							connectionCleanup();
						}

					});
				}
			}
		}
	}

	/**
	 * Mark the controller as disconnecting when the target connection is
	 * about to close.
	 * 
	 * @param event
	 *            the disconnecting event
	 */
	@Override
	public void observeEvent(ConnectionController controller, DisconnectingEvent event) {

		if (controller == this) {
			if (mService != null) {
				IConnectionHolder holder = mService.getConnectionHolder();

				if (holder.matches(event.getConnection())) {
					mState.setDisconnecting();
				}
			}
		}
	}

	/* handle the change event */
	@Override
	public void observeEvent(final ConnectionController controller, final ImageChangedEvent event) {
		if (controller == this) {
			final DebuggerPlugin plugin = DebuggerPlugin.getInstance();
			if (plugin == null)
				return;
			String autoReloadPreference =
					plugin.getPreferenceStore().getString(
							"debugger.should.auto.reload.symbols.preference");

			// The preference takes three forms: "never" ignores the change, "always" reloads at
			// once, and anything else asks the user. A ticked checkbox stores the answer as
			// "always" or "never".
			if ("never".equals(autoReloadPreference))
				return;

			if ("always".equals(autoReloadPreference)) {
				this.commands().reloadSymbolFile(event.getImageFile());
				return;
			}

			// Open this in a UI thread.
			UITask.callOnUIThread(new Runnable() {
				@Override
				public void run() {
					Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
					String message = MessageFormat.format(
							ConnectionController_LS.IMAGE_CHANGED_MESSAGE,
							event.getImageFile().getPath());
					CheckboxDialog box = new CheckboxDialog(shell,
							(SWT.YES | SWT.NO),
							DebuggerPlugin.getImage("Debugger.png"),
							8);
					box.setMessage(message);
					box.setText(ConnectionController_LS.IMAGE_CHANGED_TITLE);
					box.setOkButtonText(ConnectionController_LS.IMAGE_LOAD);
					box.setCancelButtonText(ConnectionController_LS.IMAGE_NOTHING);
					box.setCheckboxMessage(ConnectionController_LS.DO_NOT_SHOW);
					box.setCheckboxToolTipText(ConnectionController_LS.DO_NOT_SHOW_TOOLTIP);
					box.setCheckboxEnabled(true);

					if (box.open() == SWT.YES) {
						if (box.isCheckboxChecked()) {
							plugin.getPreferenceStore().setValue(
									"debugger.should.auto.reload.symbols.preference",
									"always");
						}
						commands().reloadSymbolFile(event.getImageFile());
					} else {
						if (box.isCheckboxChecked()) {
							plugin.getPreferenceStore().setValue(
									"debugger.should.auto.reload.symbols.preference",
									"never");
						}
					}
				}
			});
		}
	}

	@Override
	public void observeEvent(ConnectionController controller, ImageUnloadedEvent event) {
		if (controller == this) {
			ControllerStatePermissions permissions = controller.getPermissions();
			// Symbols are refreshed after an unload only when program state is readable. Loads
			// always refresh.
			if (permissions.canAccessProgramState()) {
				updateLowLevelSymbols();
			}
		}
	}

	@Override
	public void observeEvent(ConnectionController controller, ImageLoadedEvent event) {
		if (controller == this) {
			updateLowLevelSymbols();
		}
	}

	public void observeEvent(ConnectionController controller, InstructionOperationEvent event) {
		if (controller == this) {
			/* handle the disassembly view if auto-disassemble is enabled. */
			// Open this in a UI thread.
			UITask.callOnUIThread(new Runnable() {
				@Override
				public void run() {
					final DebuggerPlugin plugin = DebuggerPlugin.getInstance();
					if (plugin == null)
						return;
					/* handle disassembly */
					if (plugin.getPreferenceStore().getBoolean(
							"debugger.auto.open.disassembly.view.preference")) {
						DisassemblyView.showDisassemblyView();
					}
				}
			});
		}
	}

	/**
	 * Update low level symbols used for trace support.
	 */
	@SuppressWarnings("serial")
	private void updateLowLevelSymbols() {
		// The request is issued on the calling thread and awaited on another. An interrupt keeps
		// the previous symbol list.
		Future<Collection<IServiceSymbol>> result = commands().listLowLevelSymbols();
		Task.callOnAnotherThread(new Runnable() {
			@Override
			public void run() {
				try {
					Collection<IServiceSymbol> symbols = result.get();
					synchronized (mLowLevelSymbols) {
						mLowLevelSymbols.clear();
						mLowLevelSymbols.addAll(symbols);
						// Symbols are kept sorted by name, ignoring case. listSymbols hands out
						// copies taken under the same lock.
						Collections.sort(mLowLevelSymbols, new Comparator<IServiceSymbol>() {
							@Override
							public int compare(IServiceSymbol o1, IServiceSymbol o2) {
								return NumericStringComparator.CASELESS_COMPARATOR.compare(o1.getName(), o2.getName());
							}
						});
					}
				} catch (InterruptedException exception) {
					// Just leave the old values in place.
				} catch (ExecutionException exception) {
					DebuggerPlugin.log(exception);
				}
			}
		});
	}

	/**
	 * Failed to connect clean up
	 */
	private void connectionFailed() {
		if (mService != null) {
			closeConnection(false);
		} else {
			connectionCleanup();
		}
	}

	/**
	 * Close the connection without terminating the debug session first.
	 */
	public void forceCloseConnection() {
		connectionCleanup();
		DebuggerPlugin.log(MessageFormat.format(ConnectionController_LS.FORCED_CLOSE, getName()));
	}

	/**
	 * Applies after a connection has died - cleans up engine and flushes the
	 * displays so that a new connection can be made to appear normal
	 */
	void connectionCleanup() {
		// This waits for child-process notifications to finish before the processor and models are
		// disposed.
		mChildProcessNotifier.waitUntilFinished();
		mVMID = null;
		mConnectionProcessor.dispose();
		mEngineTextProvider.dispose();
		mMemoryManager.dispose();
		mThreadModel.dispose();
		mCapabilityModel.dispose();

		// Event manager and loggers are disposed only once. A controller that was created closed,
		// or already went through connectionClosed, skips this step.
		if (!mState.isClosed()) {
			mConnectionEventManager.dispose();
			if (mDebugCommandLogger != null) {
				mDebugCommandLogger.dispose();
			}
			if (mSemihostingLogger != null) {
				mSemihostingLogger.dispose();
			}
		}

		// A dispose-on-close controller is removed from the manager. Any other controller stays
		// listed and is only reported as modified.
		if (isDisposeOnClose()) {
			mConnectionManager.removeConnection(this, true);
		} else {
			mConnectionManager.fireConnectionModifiedEvent(this);
		}

		connectionClosed();

	}

	/**
	 * Establish if the controller should be removed from the connection
	 * manager when the connection is closed.
	 * 
	 * @param disposeOnClose
	 *            should the controller be disposed on close
	 * @see #isDisposeOnClose()
	 */
	public void setDisposeOnClose(boolean disposeOnClose) {
		mDisposeOnClose = disposeOnClose;
	}

	/**
	 * Establish if the controller will be removed when closed.
	 * 
	 * @return if the controller will be disposed on close
	 * @see #setDisposeOnClose(boolean)
	 */
	public boolean isDisposeOnClose() {
		return mDisposeOnClose;
	}

	/**
	 * Execution context change observation. Updates the current thread.
	 * 
	 * @param event
	 *            the event to be observed
	 */
	@Override
	public void observeEvent(ConnectionController controller, ExecutionContextChangedEvent event) {
		if ((controller == this) && (mService != null)) {
			IExecutionContext context = event.getExecutionContext();

			mThreadModel.updateClusters(mService);

			if (context != null) {
				mThreadModel.setCurrentThread(context, mService);
			} else {
				mThreadModel.setCurrentThread(null, mService);
			}

			// Update VMID.
			updateCurrentVMID();
		}
	}

	@Override
	public void observeEvent(ConnectionController controller, ExecutionContextCreatedEvent event) {
		if (controller == this) {
			IExecutionContext context = event.getExecutionContext();
			if (context != null) {
				/*
				 * We need to make sure the cluster is in the map before
				 * updating the context.
				 */
				mThreadModel.updateClusters(mService);
				mThreadModel.updateExecutionContext(context);
			}
		}
	}

	@Override
	public void observeEvent(ConnectionController controller, final ExecutionStateChangedEvent event) {
		if ((controller == this) && (mService != null)) {
			// Whether at least one context or cluster is paused.
			boolean isPaused = false;

			// isPaused becomes true if any context with a non-null execution context is paused.
			// Exit types are recorded for every status: terminated maps to GDB, application end
			// maps to HARDWARE.
			List<IExecutionStatus> statuses = event.getExecutionContextExecutionStatuses();
			for (IExecutionStatus status : statuses) {
				IExecutionContext context = status.getExecutionContext();
				if (context != null) {

					if (status.isPaused()) {
						isPaused = true;
					}
					if (status.isStoppedDueToBreakpoint()) {
						// A breakpoint stop makes this the current connection and switches
						// perspective. A running status clears any recorded exit.
						ConnectionManager.getInstance().setCurrentConnection(controller, false);

						PerspectiveSwitcher.showDebuggerPerspectiveForBreakpoint();
					} else if (status.isRunning()) {
						//  The controller is running. Reset the exit
						//  status.
						mState.resetApplicationExit();
					}

				}

				if (status.isTerminated()) {
					mState.setApplicationExitType(ControllerState.ApplicationExitType.GDB);
				} else if (status.isStoppedDueToApplicationEnd()) {
					mState.setApplicationExitType(ControllerState.ApplicationExitType.HARDWARE);
				}
			}

			mState.setPaused(isPaused);

			// The state is marked inconsistent only when the event is inconsistent and a
			// consistent state was expected.
			if (!event.isConsistentState() && event.expectingConsistentState()) {
				mState.setInconsistent();
			} else {
				mState.setConsistent();
			}

			mThreadModel.updateClusters(mService);
			mThreadModel.updateExecutionContexts(event);

			// When the model has no current thread yet, it falls back on the engine's current
			// context.
			if (mThreadModel.getCurrentThread() == null) {
				try {
					IExecutionContext currentContext = mService.getCurrentExecutionContext();
					if (currentContext != null) {
						mThreadModel.setCurrentThread(currentContext, mService);
					}
				} catch (DebugException exception) {
					DebuggerPlugin.log(exception);
				}
			}
		}
	}

	@Override
	public void observeEvent(ConnectionController controller, ApplicationExitValueEvent event) {
		// Record the exit in the controller state.
		if (controller == this) {
			if (event.exited()) {
				 int exitCode = event.getExitCode();
				 mState.setApplicationExit(exitCode);
				 publishMessage(STD.OUT, MessageFormat.format(
						 ConnectionController_LS.NORMAL_TERMINATION + "\n",
						 exitCode));
			 } else if (event.signaled()) {
				 int signal = event.getSignal();
				 mState.setApplicationExitOnSignal(signal);
				 publishMessage(STD.OUT, MessageFormat.format(
						 ConnectionController_LS.SIGNAL_TERMINATION + "\n",
						 signal));
			 } else {
				 // Unknown cause
				 mState.setApplicationExitAbnormal();
				 publishMessage(STD.OUT, ConnectionController_LS.ABNORMAL_TERMINATION + "\n");
			 }
		}
	}

	@Override
	public Priority getPriority() {
		return Priority.ENGINE_CRITICAL;
	}

	public MemoryManager getMemoryManager() {
		return mMemoryManager;
	}

	public void checkThread() {
		if (mConnectionEventManager == null) {
			return;
		}

		// This guards operations that must not block the event dispatcher thread. Before an event
		// manager exists, there is nothing to check.
		if (mConnectionEventManager.isEventThread(Thread.currentThread())) {
			throw new RuntimeException("Illegal Thread Access: Operation Not permitted in Event Dispatcher Thread");
		}
	}

	@Override
	public void observeMessage(String msg) {
		publishMessage(STD.OUT, String.format("Target Message: %1$s\n", msg));
	}

	public ControllerState getState() {
		return mState;
	}

	public ControllerStatePermissions getPermissions() {
		return mPermissions;
	}

	public SubstitutePath getSubstitutePath() {
		return mSubstitutePath;
	}

	public UXThreadModel getThreadModel() {
		return mThreadModel;
	}

	@Override
	public int compareTo(ConnectionController o) {
		// Controllers sort by name, so two connections with the same name compare as equal.
		return getName().compareTo(o.getName());
	}

	/**
	 * Force the controller into an interrupt state as if the user had signaled
	 * a request for a break.
	 */
	public void interrupt() {
		commands().stop();
	}

	public IConsole getEngineConsoleInterface() {
		return mEngineConsoleInterface;
	}

	public SortOption getBreakpointSortOrder() {
		return mBreakpointSortOrder;
	}

	public void setBreakpointSortOrder(SortOption sortOption) {
		if (sortOption != null) {
			mBreakpointSortOrder = sortOption;

			// Store the change for this connection
			BreakpointController.saveState(this);
		}
	}

	public TargetCapabilityModel getTargetCapabilityModel() {
		return mCapabilityModel;
	}

	/**
	 * Get the DTSL Connection
	 * 
	 * @return the DTSL connection, or null
	 */
	public IConnection getTraceConnection() {
		return mDTSLConnection;
	}

	/**
	 * @return the trace capture
	 */
	public ITraceCapture getTraceCapture() {
		return mTraceCapture;
	}

	/**
	 * get all of the trace captures associated with this connection.
	 * 
	 * @return the trace captures
	 */
	public Collection<ITraceCapture> getAllTraceCaptures() {
		// When a DTSL connection exists, all of its captures are returned. Otherwise the single
		// selected capture is returned, or an empty set.
		if (mDTSLConnection != null) {
			return mDTSLConnection.getConfiguration().getTraceCaptureInterfaces().values();
		} else if (mTraceCapture != null) {
			return Collections.singleton(mTraceCapture);
		} else {
			return Collections.emptySet();
		}
	}

	/**
	 * Get the trace capture associated with the trace source.
	 * 
	 * @param source
	 * 
	 * @return the capture or null if it does not exist.
	 */
	public ITraceCapture getTraceCaptureForSource(ITraceSource source) {
		ITraceCapture capture = null;
		if (mDTSLConnection != null) {
			capture = mDTSLConnection.getConfiguration().getTraceCaptureForSource(source);
		}
		if (capture == null) {
			capture = mTraceCapture;
		}
		return capture;
	}

	/**
	 * Get the trace source for the given device.
	 * 
	 * @param deviceName
	 * 
	 * @return the source
	 */
	public ITraceSource getTraceSourceForDevice(String deviceName) {
		ITraceSource source = null;
		if (mDTSLConnection != null) {
			source = mDTSLConnection.getConfiguration().getTraceSourceForDevice(deviceName);
		}
		return source;
	}

	public Collection<ITraceSource> getTraceSources() {
		Collection<ITraceSource> sources = Collections.emptySet();
		if (mDTSLConnection != null) {
			sources = mDTSLConnection.getConfiguration().getAllTraceSources();
		}
		// When DTSL lists no sources, the sources of the selected capture are used.
		if (sources.isEmpty() && (mTraceCapture != null)) {
			// check the default capture device.
			sources = mTraceCapture.getTraceSources();
		}
		return sources;
	}

	public ArrayList<IARMCoreTraceSource> getTraceSourcesForCores() {
		ArrayList<IARMCoreTraceSource> out = new ArrayList<IARMCoreTraceSource>();
		Collection<UXThread> cores = getThreadModel().listCores();
		for (UXThread uxThread : cores) {
			ITraceSource iTraceSource = getTraceSourceForDevice(uxThread.getTraceIdentifier());
			// Only cores whose trace source is an ARM core trace source are included. Cores with
			// no matching device are skipped.
			if (iTraceSource instanceof IARMCoreTraceSource) {
				out.add((IARMCoreTraceSource) iTraceSource);
			}
		}
		return out;
	}

	public CommandCompleter getCommandCompleter() {
		return mCommandCompleter;
	}

	public void addTargetPipesListener(ITargetPipesListener listener) {
		synchronized (mTargetPipesListeners) {
			mTargetPipesListeners.add(listener);
		}
	}

	public void removeTargetPipesListener(ITargetPipesListener listener) {
		synchronized (mTargetPipesListeners) {
			mTargetPipesListeners.remove(listener);
		}
	}

	public void fireTargetPipesCreatedEvent() {
		synchronized (mTargetPipesListeners) {
			for (ITargetPipesListener listener : mTargetPipesListeners) {
				listener.targetPipesCreated(this, mTargetPipes);
			}
		}
	}

	public void setTargetPipes(SemihostingPipes targetPipes) {
		synchronized (mTargetPipesListeners) {

			// Setting null or the current pipes does nothing. A new pipe disposes the previous one
			// before listeners are told of the new one.
			if ((targetPipes == null) || (targetPipes == mTargetPipes))
				return;

			if (mTargetPipes != null)
				mTargetPipes.dispose();

			mTargetPipes = targetPipes;
		}

		fireTargetPipesCreatedEvent();
	}

	public void addApplicationPipesListener(ITargetPipesListener listener) {
		synchronized (mApplicationPipesListeners) {
			mApplicationPipesListeners.add(listener);
		}
	}

	public void removeApplicationPipesListener(ITargetPipesListener listener) {
		synchronized (mApplicationPipesListeners) {
			mApplicationPipesListeners.remove(listener);
		}
	}

	public void fireApplicationPipesCreatedEvent() {
		synchronized (mApplicationPipesListeners) {
			for (ITargetPipesListener listener : mApplicationPipesListeners) {
				listener.targetPipesCreated(this, mApplicationPipes);
			}
		}
	}

	public void setApplicationPipes(SemihostingPipes targetPipes) {
		synchronized (mApplicationPipesListeners) {

			// The same rules apply to application pipes: null and the current value are ignored,
			// and the old pipes are disposed.
			if ((targetPipes == null) || (targetPipes == mApplicationPipes))
				return;

			if (mApplicationPipes != null)
				mApplicationPipes.dispose();

			mApplicationPipes = targetPipes;
		}

		fireApplicationPipesCreatedEvent();
	}

	/**
	 * Return a copy of the low level symbols in the currently running image.
	 * 
	 * @return the copy of symbols.
	 */
	public Collection<IServiceSymbol> listSymbols() {
		ArrayList<IServiceSymbol> list;
		synchronized (mLowLevelSymbols) {
			list = new ArrayList<IServiceSymbol>(mLowLevelSymbols);
		}
		return list;
	}

	public TraceController getTraceController() {
		if (mTraceController == null) {
			mTraceController = new TraceController(this);
		}
		return mTraceController;
	}

	/**
	 * Flush the engine's register caches and, optionally, its memory caches.
	 */
	class ClearEngineCaches extends AbstractDebugCommand<Boolean> {

		boolean mClearMemoryCaches;

		public ClearEngineCaches(boolean isRegisterView) {
			super(true);
			// This flag tells whether memory caches should also be cleared.
			mClearMemoryCaches = !isRegisterView;
		}

		@Override
		protected Boolean execute() throws DebugException, NoConnection {

			try {
				IDebugService dsfCommand = getDebugService();

				if (mClearMemoryCaches) {
					dsfCommand.flushMemoryCaches();
				}
				dsfCommand.flushRegisterCaches();

			} catch (DebugException exception) {
				DebuggerPlugin.log(exception);
			}

			// The result is always null. Engine errors are logged, not propagated.
			return null;
		}
	}

	/**
	 * Thread runner
	 */
	public class CommandProcessor extends Thread {

		private volatile boolean runnable = true;

		public boolean isDisposed() {
			return (!runnable);
		}

		public CommandProcessor() {
			super("UX Engine Thread");
		}

		@Override
		public void run() {
			// The processor runs one task at a time until dispose clears runnable. After each task
			// it reports an empty queue, so listeners can tell when all submitted work has
			// drained.
			while (runnable) {
				try {

					CommandTask<?> task = mCommandTaskRunnables.take(); // Blocks

					mConnectionEventManager.queueIsEmpty(false);

					runCommand(task);

				} catch (InterruptedException exception) {
					// ignore - something called interrupt on target thread.
				}

				// Issue Event if queue is empty
				if (mCommandTaskRunnables.isEmpty()) {
					mConnectionEventManager.queueIsEmpty(true);
				}

			}

			// Cancel any remaining queued tasks.
			while (!mCommandTaskRunnables.isEmpty()) {

				try {

					CommandTask<?> task = mCommandTaskRunnables.take();
					if (!task.isCancelled()) {
						// If this happens the command will never be executed
						task.cancel();
					}
				} catch (InterruptedException exception) {
					continue;
				}
			}
		}

		/**
		 * Clearing the flag alone would leave the thread blocked in take(). The interrupt wakes it
		 * so the loop can see the flag and exit.
		 */
		public void dispose() {
			// Signal thread to exit
			runnable = false;
			super.interrupt();
		}
	}

	private static class CancelMonitor implements Runnable {

		private volatile boolean mIsRunning = true;
		private IProgressMonitor mMonitor;
		private Commands mCommands;
		private Thread mThread;

		public CancelMonitor(IProgressMonitor monitor, Commands commands) {
			this.mMonitor = monitor;
			this.mCommands = commands;
		}

		@Override
		public void run() {

			mThread = Thread.currentThread();

			// This polls the progress monitor every 200 ms and cancels the engine commands once
			// the user cancels. done() may run before run() has recorded mThread, and the volatile
			// flag still stops the loop in that case.
			while (mIsRunning) {
				try {
					Thread.sleep(200);
					if (mMonitor.isCanceled()) {
						mCommands.cancel();
						break;
					}
				} catch (InterruptedException exception) {
					// Interrupted by done().
					break;
				}
			}
		}

		public void done() {
			mIsRunning = false;
			if (mThread != null) {
				mThread.interrupt();
			}
		}
	}

	/**
	 * Callback to handle console text.
	 */
	final class EngineConsoleInterface implements IConsole {

		@Override
		public void print(IConsoleMessage message) {
			publishMessage(STD.convert(message.getCategory()), message.getText());
		}

		@Override
		public void close() {
			// Nothing to do
		}
	}

	/**
	 * @return the current VMID, or null if unknown
	 */
	public Integer getVMID() {
		return mVMID;
	}

	/**
	 * Return the current execution context if anything is running.
	 * 
	 * @return the context
	 */
	public IExecutionContext getCurrentExecutionContext() {
		if (getPermissions().isNotDead()) {
			UXThread thread = getThreadModel().getCurrentThread();
			if (thread != null) {
				return thread.getExecutionContext();
			}
		}
		return null;
	}

	private boolean isHypervisor() {
		if (getPermissions().isNotDead()) {
			UXThread thread = getThreadModel().getCurrentThread();
			if (thread != null) {
				if (thread.isStopped() && !thread.isSemihosting()) {
					IAddress address = UXThread.getCurrentProgramAddress(thread);
					// A stopped, non-semihosting current thread whose program address is in the
					// "H" address space counts as hypervisor.
					if ((address != null) && address.getAddressSpace().getAddressPrefix().equals("H")) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public String getVMIDDescription() {
		// Hypervisor takes precedence over a known VMID. For example, a VMID of 3 gives "VM:3",
		// and an empty string means neither applies.
		if (isHypervisor()) {
			return ConnectionController_LS.HYPERVISOR;
		} else if (mVMID != null) {
			return "VM:" + mVMID;
		} else {
			return "";
		}
	}

	/**
	 * clear the engine caches
	 */
	public void handleClearEngineCaches(boolean isRegisterView) {
		commands().execute(new ClearEngineCaches(isRegisterView));
	}
}
