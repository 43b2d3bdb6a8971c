package com.belbelio.debugger.control;

import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.launcher2.LaunchHelper;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.progress.ProgressService;
import com.belbelio.debugger.source.SourceAnnotations;
import com.belbelio.debugger.source.SourceStepper;
import com.belbelio.debugger.util.SimpleXMLModel;
import com.belbelio.debugger.views.breakpoints.BreakpointModel;
import com.belbelio.debugger.views.breakpoints.TracepointModel;
import com.belbelio.debugger.views.breakpoints.WatchpointModel;
import com.belbelio.eclipse.toolkit.utility.io.XMLNodeType;
import com.belbelio.eclipse.toolkit.utility.io.XMLReader;
import com.belbelio.eclipse.toolkit.utility.io.XMLWriter;
import com.belbelio.eclipse.toolkit.utility.task.Task;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationListener;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

/**
 * The connection manager is responsible for reflecting the state of all
 * debug sessions active within the workbench. The model provided through the interface
 * can be observed by the user to be kept informed of connection activities.
 *
 */
@SuppressWarnings("restriction")
public class ConnectionManager implements IWorkbenchListener, ILaunchConfigurationListener {

    /** The encoding used for text */
    public final static String ENCODING       = "UTF-8";

    /** Preference key to remember the saved connections*/
    private final static  String PREFERENCE_SAVED_CONNECTIONS = "ConnectionManager.savedConnections";

    /** Singleton instance */
    private static ConnectionManager INSTANCE = null;

    /**
     * Obtain the singleton.
     *
     * @return The singleton instance
     */
    synchronized
    public static ConnectionManager getInstance() {
        // Lazy creation under the class lock. The constructor starts the restore thread before
        // INSTANCE is assigned.
        if (INSTANCE == null) {
            INSTANCE = new ConnectionManager();
        }

        return INSTANCE;
    }

    /**
     * Constructor.
     */
    private ConnectionManager() {
        mBreakpointModel            = new BreakpointModel();
        mWatchpointModel            = new WatchpointModel();
        mTracepointModel            = new TracepointModel();

        mMasterEventManager         = new MasterEventManager(this);
        mContextManager             = new UXContextManager(this);
        mSourceStepper              = new SourceStepper(this);

        SourceAnnotations.initialize(this);

        // Binding control
        new  BindingControl(this);
        // Progress service
        mProgressService     = new ProgressService(this);
        final ConnectionManager manager = this;
        // Listener registration and restoreState run on another thread, so the constructor returns
        // before saved connections exist. Launch configuration events that come before the
        // registration are not seen by this manager.
        Task.callOnAnotherThread(new Runnable() {

            @Override
            public void run() {
                PlatformUI.getWorkbench().addWorkbenchListener(manager);
                DebugPlugin.getDefault().getLaunchManager().addLaunchConfigurationListener(manager);
                // Restore the last state.
                restoreState();
            }

        });
    }

    /**
     * Obtain the context manager
     *
     * @return The manager
     */
    public UXContextManager getContextManager() {
        return mContextManager;
    }

    /**
     * get progress service
     *
     */
    public ProgressService getProgressService() {
        return mProgressService;
    }

    /**
     * Refresh the set of statements that are displayed to the user based upon the current connection
     */
    public void updateCurrentSourceFile() {
        // Uses the current connection, which may be null.
        mSourceStepper.fetchCurrentStatements(IWorkManager.NULL_MANAGER, getCurrentConnection());
    }

    /**
     * Add a global event listener.
     *
     * @param xListener Listener to add
     */
    public void addGlobalDebuggerEventListener(IDebuggerEventListener xListener) {
        mMasterEventManager.register(xListener);
    }

    /**
     * Register an event manager with the master event manager.
     *
     * @param xEventManager The event manager
     */
    public void registerEventManager(ConnectionEventManager xEventManager) {
        mMasterEventManager.registerEventManager(xEventManager);
    }

    /**
     * Remove a global event listener.
     *
     * @param xListener Listener to remove
     */
    public void removeGlobalDebuggerEventListener(IDebuggerEventListener xListener) {
        mMasterEventManager.deregister(xListener);
    }

    /**
     * Add an event listener to be notified when connections are added and
     * removed.
     *
     * @param xListener Listener to add
     */
    public void addConnectionListener(IConnectionListener xListener) {
        synchronized (mConnectionListeners) {
            mConnectionListeners.add(xListener);
        }
    }

    /**
     *  Remove an event listener for connection related events
     *
     * @param xListener Listener to remove
     */
    public void removeConnectionListener(IConnectionListener xListener) {
        synchronized (mConnectionListeners) {
            mConnectionListeners.remove(xListener);
        }
    }

    /**
     * Fire event that the current connection has changed
     * @param xPrevious   - The previous (now unselected) connection
     * @param xNew - The new current connection
     */
    public void fireCurrentConnectionChangedEvent(final ConnectionController xPrevious, final ConnectionController xNew) {
        // While the workbench is closing no change events are delivered at all.
        if (!PlatformUI.getWorkbench().isClosing()) {
            synchronized(mConnectionListeners) {
                // Each listener is called on its own thread. Order between listeners, and between
                // successive events, is not fixed. The lock is held only while scheduling, not
                // while listeners run.
                for (final IConnectionListener listener : mConnectionListeners) {
                    Task.callOnAnotherThread(new Runnable() {

                        @Override
                        public void run() {
                            listener.currentConnectionChanged(xPrevious, xNew);
                        }

                    });
                }
            }
        }
    }

    /**
     * Fire the event that signifies a connection has been modified.
     */
    public void fireConnectionModifiedEvent(final ConnectionController xConnection) {
        if (!PlatformUI.getWorkbench().isClosing()) {
            synchronized(mConnectionListeners) {
                for (final IConnectionListener listener : mConnectionListeners) {
                    Task.callOnAnotherThread(new Runnable() {

                        @Override
                        public void run() {
                            listener.connectionModified(xConnection);
                        }

                    });
                }
            }
        }

    }

    /**
     * Add an event listener to be notified when text messages are published
     *
     * @param xListener The Listener to add
     */
    public void addEngineTextListener(IEngineTextListener xListener) {
        synchronized(mEngineTextListeners) {
            mEngineTextListeners.add(xListener);
        }
    }

    /**
     * Remove a textual message listener
     *
     * @param xListener The Listener to remove
     */
    public void removeEngineTextListener(IEngineTextListener xListener) {
        synchronized(mEngineTextListeners) {
            mEngineTextListeners.remove(xListener);
        }
    }

    /**
     * Publish the stack trace
     *
     * @param xThrowable The Exception/throwable to be published
     */
    public void publishMessage(Throwable xThrowable) {
        if (!PlatformUI.getWorkbench().isClosing()) {
            // Redirect the stack trace
            final ByteArrayOutputStream aBOS = new ByteArrayOutputStream(4096);
            PrintStream aPS = new PrintStream(aBOS);
                xThrowable.printStackTrace(aPS);
            try {
                publishMessage(STD.ERR, aBOS.toString(ENCODING));
            } catch (UnsupportedEncodingException xUEE) {
                DebuggerPlugin.log(xUEE);
            }
        }
    }

    /**
     * Publish a text message to the workbench from a connection session. The message is queued
     * and any threads waiting on the queue are notified.
     *
     * @param xStdType Is the message STD OUT or STD ERROR
     * @param xMessage The actual message text.
     */
    public void publishMessage(STD xStdType, String xMessage) {
        if (!PlatformUI.getWorkbench().isClosing()) {
            synchronized (mTextMessageQueue) {
                // notifyAll requires holding the queue's monitor, so the offer and the wake-up of
                // waiting consumers stay in one synchronized block. Messages published while the
                // workbench closes are dropped.
                mTextMessageQueue.offer(new Message(xStdType, xMessage));
                mTextMessageQueue.notifyAll();
            }
        }
    }

    /**
     * Set the current connection for the workbench. This will be reflected in the
     * user interface and commands that use methods within this interface will use this
     * connection as a target for commands.
     *
     * @param xConnectionController  The new current connection
     * @param xForce Fire the change event even if the connection is already current
     */
    public void setCurrentConnection(ConnectionController xConnectionController, boolean xForce) {
        // A null argument clears the current connection. State is saved even when nothing changed
        // and no event fired.
        if (mCurrentConnection != xConnectionController || xForce) {
            ConnectionController aPrevious = mCurrentConnection;
            mCurrentConnection = xConnectionController;
            fireCurrentConnectionChangedEvent(aPrevious, xConnectionController);
        }
        // Save the new state
        saveState();
    }

    /**
     * Create a new connection.
     *
     * @param xConfig The connection parameters
     * @param xMode The launch mode
     * @param xMonitor The monitor to use for hooking into the launch cancel
     * @param xClosed - True if we don't want to actually connect to the connection at this point in time
     * @param xMakeCurrent - True to make the new connection the current one
     * @param xNewConfiguration - True if the configuration is new, skipping the duplicate check
     * @throws CoreException Cannot connect
     */
    public void createConnection(ILaunchConfiguration xConfig, String xMode, IProgressMonitor xMonitor, boolean xClosed,
                                 boolean xMakeCurrent, boolean xNewConfiguration) throws CoreException {

        // Check the configuration type for this launch
        if (!xClosed && !LaunchHelper.canUseConfigurationFile(xConfig)) {
            // The configuration name is wrapped in single quotes before being placed in the
            // message, e.g. 'myconfig'.
            String errMsg = MessageFormat.format(ConnectionManager_LS.LAUNCH_CONFIG_UNSUPPORTED, new StringBuilder("'").append(xConfig.getName()).append("'").toString());
            DebuggerPlugin.showError(ConnectionManager_LS.LAUNCH_CONFIG_UNSUPPORTED_TITLE, errMsg, null, true);
            throw new CoreException(new Status(Status.ERROR, "com.belbelio.debugger.ux", errMsg));
        }

        ConnectionController aNewController = null;

        // See if this is a duplicate launch - A closed duplicate is replaced, for an open one
        // offer to copy the configuration and launch the copy instead.
        synchronized(mConnectionControllers) {
            if (!xNewConfiguration) {
              ConnectionController aDup = null;
              try {
                // A null key skips the duplicate search altogether. A read failure saves state and
                // rethrows before any controller is created.
                String aCurrentKey = ConfigurationData.readUniquekey(xConfig);
                if (aCurrentKey != null) {
                  for (ConnectionController controller : mConnectionControllers) {
                    String aOldKey = controller.getConfigurationData().getUniqueKey();
                    if (aOldKey != null && aOldKey.equals(aCurrentKey)) {
                      // There is no break, so if several controllers share the key, the last one
                      // in list order is taken as the duplicate.
                      aDup = controller;
                    }
                  }
                }
              } catch (CoreException eCore) {
                // Log the error
                DebuggerPlugin.log(eCore);
                // Save the current state
                saveState();
                // Re-throw the exception
                throw eCore;
              }

              // A closed duplicate is removed, disposed and reported as disposed, then control
              // falls through to create a fresh controller for the same configuration. An open
              // duplicate is left untouched.
              if (aDup != null) {
                // If the existing connection is disposed - i.e. NOT connected then need to remove it and create a new connection below
                if (aDup.getState().isClosed()) {
                  // Remove from list
                  mConnectionControllers.remove(aDup);
                  // Clear context if necessary
                  final ConnectionController fConnection = aDup;
                  // Context cleanup for the replaced duplicate is asynchronous, so it may run
                  // after the new controller and its context are created.
                  Task.callOnAnotherThread(new Runnable() {
                    @Override
                    public void run() {
                      final UXContext aContext = UXContextManager.getInstance().getConnectionContext(fConnection, false);
                      if (aContext != null) {
                        aContext.removeFollower(ConnectionManager.this);
                      }
                    }
                  });
                  // Dispose the controller
                  aDup.dispose();
                  // inform the connection listeners
                  synchronized(mConnectionListeners) {
                    for (final IConnectionListener listener : mConnectionListeners) {
                      final ConnectionController fController = aDup;
                      Task.callOnAnotherThread(new Runnable() {
                        @Override
                        public void run() {
                          listener.connectionDisposed(fController);
                        }
                      });
                    }
                  }
                } else {
                  // If it is a connected/active controller then launch a dialog
                  PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                      // Launch dialog to request whether it is okay to duplicate the link
                      Shell aParent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                      // The default button index is 1 (Cancel), so dismissing the dialog never
                      // copies. Only a result of 0 (Copy) clones the configuration.
                      MessageDialog aMD = new MessageDialog(aParent, ConnectionManager_LS.DUAL_CONNECTION_CONFIRM_TITLE, null,
                                                            ConnectionManager_LS.DUAL_CONNECTION_CONFIRM_MESSAGE, MessageDialog.CONFIRM,
                                                            new String[] {ConnectionManager_LS.COPY_BUTTON, ConnectionManager_LS.CANCEL_BUTTON}, 1);
                      // Examine the result
                      if (aMD.open() == 0) {
                        // Clone the configuration
                        try {
                          // The generated name differs from every existing configuration name, so
                          // the copy does not collide with the original by name.
                          String aCloneName = DebugPlugin.getDefault().getLaunchManager().generateLaunchConfigurationName(xConfig.getName());
                          ILaunchConfigurationWorkingCopy aClone = xConfig.copy(aCloneName);
                          // Save it
                          final ILaunchConfiguration cloneConfiguration = aClone.doSave();
                          // Create a closed connection for the copy, or launch it
                          if (xClosed) {
                            Task.callOnAnotherThread(new Runnable() {

                              @Override
                              public void run() {
                                // Make a new connection
                                try {
                                  createConnection(cloneConfiguration, xMode, xMonitor, true, xMakeCurrent, false);
                                } catch (CoreException eCore) {
                                  // Do nothing
                                }
                              }

                            });
                          } else {
                            // Launch the copy
                            DebugUITools.launch(cloneConfiguration, xMode);
                          }
                        } catch (CoreException eCore) {
                          DebuggerPlugin.log(eCore);
                        }
                      }
                    }

                  });
                  // An open duplicate only leaves the dialog queued. The method returns without
                  // creating a controller, saving state or throwing, so the caller cannot tell
                  // this apart from success.
                  return;
                }
              }
            }
            // The duplicate check and this add happen under one lock, so two concurrent calls for
            // the same key cannot both pass the check.
            aNewController = new ConnectionController(this, xConfig, xMode, xClosed);
            // Add to the list
            mConnectionControllers.add(aNewController);
        }
        // Create the new context
        UXContextManager.getInstance().getConnectionContext(aNewController, true, this);
        // inform the listeners this connection has been created
        final ConnectionController fController = aNewController;
        synchronized(mConnectionListeners) {
          for (final IConnectionListener listener : mConnectionListeners) {
            Task.callOnAnotherThread(new Runnable() {

              @Override
              public void run() {
                listener.connectionCreated(fController);
              }

            });
          }
        }
        // Make the new connection the current one if requested
        if (xMakeCurrent) {
          // This is forced so the changed event fires for the new controller. It also saves state
          // before initialization begins.
          setCurrentConnection(aNewController, true);
        }
        // saveState runs in finally, so a controller whose initialize throws stays listed and is
        // still persisted.
        try {
          // Initialise if not closed
          if (!xClosed) {
            aNewController.initialize(xMonitor);
          }
        } finally {
          // Always save the state of the connections
          saveState();
        }
    }

    /**
     * @return True if the current connection is active
     */
    public boolean isCurrentConnectionActive() {
        // False when there is no current connection.
        if (mCurrentConnection != null && mCurrentConnection.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Return the currently selected connection. The connection that is currently considered as
     * the target for commands and operations.
     *
     * @return The current connection controller
     */
    public ConnectionController getCurrentConnection() {
        return mCurrentConnection;
    }

    /**
     * Return the complete list of connection controllers managed by this object
     *
     * @return A copy of the {@link Collection} of {@link ConnectionController}
     */
    public Collection<ConnectionController> getAllConnections() {
        // Callers get a copy, so they can iterate without the lock and remove connections while
        // doing so, as removeAllConnections and preShutdown do.
        synchronized(mConnectionControllers) {
            ArrayList<ConnectionController> c = new ArrayList<ConnectionController>(mConnectionControllers);
            return c;
        }
    }

    /**
     * Remove the connection from the list managed by this object and dispose of it.
     * Open connections are not removed.
     *
     * @param xController The connection controller to remove
     * @param updateFlag <code>true</code> to save the state after removal
     */
    public void removeConnection(ConnectionController xController, boolean updateFlag) {
      // Return immediately if not closed
      if (!xController.getState().isClosed()) {
        // Open connections are only logged and kept. Callers such as removeAllConnections and
        // removeCurrentConnection leave them in place.
        DebuggerPlugin.log(MessageFormat.format(ConnectionManager_LS.CANNOT_REMOVE_OPEN_CONNECTION, xController.getName()));
        return;
      }
      // Switch context
      synchronized (mConnectionControllers) {
        // If this is the current connection then switch to a different one before removing it
        if (getCurrentConnection() == xController) {
          // Go through all existing connections and find one that has been connected
          boolean aFoundSelection = false;
          // This loop does not break. Every connected controller found fires a change event and a
          // save, and the last connected one in list order ends up current.
          for (ConnectionController c : mConnectionControllers) {
            if (c != xController && c.isConnected()) {
              setCurrentConnection(c, true);
              aFoundSelection = true;
            }
          }

          if (!aFoundSelection) {
            // Fallback when no other controller is connected: the first other controller in list
            // order becomes current, connected or not.
            for (ConnectionController c : mConnectionControllers) {
              if (c != xController) {
                setCurrentConnection(c, true);
                aFoundSelection = true;
                break;
              }
            }
          }

          if (!aFoundSelection) {
            // With no other controller left, the current connection becomes null.
            setCurrentConnection(null, true);
          }
        }

        mConnectionControllers.remove(xController);
      }
      // Store the state
      if (updateFlag) {
        // The setCurrentConnection calls above already saved while xController was still listed.
        // This save is what drops it from the stored state. removeAllConnections passes false and
        // saves once at the end.
        saveState();
      }
      // Dispose
      xController.dispose();
      // Remove this connection form the context
      final ConnectionController fController = xController;
      // Unlike the duplicate path in createConnection, the context is detached here on the calling
      // thread, after dispose.
      final UXContext aContext = UXContextManager.getInstance().getConnectionContext(xController, false);
      if (aContext != null) {
        aContext.removeFollower(ConnectionManager.this);
      }
      // Notify listeners that the connection should be disposed of
      synchronized(mConnectionListeners) {
        for (final IConnectionListener listener : mConnectionListeners) {
          Task.callOnAnotherThread(new Runnable() {

            @Override
            public void run() {
              listener.connectionDisposed(fController);
            }

          });
        }
      }
    }

    @Override
    public void postShutdown(IWorkbench arg0) {
        // The stepper is disposed only after the workbench has shut down, after preShutdown has
        // closed live connections.
        if (mSourceStepper != null) {
            mSourceStepper.dispose();
        }
    }

    @Override
    public boolean preShutdown(IWorkbench arg0, boolean arg1) {
        // Iterates a snapshot. Only connected controllers are closed, and shutdown is never
        // vetoed.
        Collection<ConnectionController> connections = getAllConnections();
        // terminate all live connections on shutdown
        for(ConnectionController controller : connections) {
            if (controller.isConnected()) {
                controller.closeConnectionAndCleanup();
            }
        }
        return true;
    }

    /**
     * Return the breakpoint model
     *
     * @return The model
     */
    public BreakpointModel getBreakpointModel() {
        return mBreakpointModel;
    }

    /**
     * @return The model to use for managing watchpoints.
     */
    public WatchpointModel getWatchpointModel() {
        return mWatchpointModel;
    }

    /**
     * @return The model to use for managing trace points.
     */
    public TracepointModel getTracepointModel() {
        return mTracepointModel;
    }


    /**
     * Update the saved state of this manager.
     */
    private void saveState() {

        // restoreState creates connections through createConnection, which saves in its finally
        // block and in setCurrentConnection. Without this guard each restored entry would rewrite
        // the preference with the partial list built so far. The flag is shared by the whole
        // instance, so a save from any other thread during a restore is skipped too.
        if (mRestoringState) {
            return;
        }

        try {
            String aXML = new XMLModel().saveState();
            DebuggerPlugin aPlugin = DebuggerPlugin.getInstance();
            if (aPlugin != null) {
                aPlugin.getPreferenceStore().setValue(PREFERENCE_SAVED_CONNECTIONS, aXML);
            }
        } catch (Exception xEx) {
            DebuggerPlugin.log("Unable to save connection state", xEx);
        }
    }

    /**
     * Restore the saved state of this manager.
     */
    void restoreState() {

        try {
            mRestoringState = true;
            DebuggerPlugin aPlugin = DebuggerPlugin.getInstance();
            // The finally block still clears the restoring flag on this early return.
            if (aPlugin == null) {
                return;
            }
            String aXML = aPlugin.getPreferenceStore().getString(PREFERENCE_SAVED_CONNECTIONS);
            // A missing preference reads as an empty string, in which case nothing is restored.
            if (!aXML.isEmpty()) {
               // Each restored connection is created closed, so nothing connects to a target
               // during restore.
               new XMLModel().readState(aXML);
            }
        } catch (Exception xEx) {
            DebuggerPlugin.log("Unable to restore connection state", xEx);
        }
        finally{
            mRestoringState = false;
        }
    }

    /**
     * XML Model for connection management
     */
    class XMLModel extends SimpleXMLModel {

        /** The root node name */
        private final static String ROOT           = "connections";

        /** The connection tag */
        private final static String CONNECTION_TAG = "connection";

        /** The current connection attribute */
        private final static String CURRENT_ATTR   = "current";

        /** The mode attribute */
        private final static String MODE_ATTR       = "mode";

        /** The launch type attribute */
        private final static String TYPE_ATTR      = "type";

        /** The launcher types */
        private final String[] LAUNCH_TYPES = {"com.belbelio.debugger.launcher2"};

        /** List of launch configurations */
        private HashMap<String, ILaunchConfiguration[]> mConfigs  = new HashMap<String, ILaunchConfiguration[]>();

        /** Launch manager */
        ILaunchManager mManager;

        /**
         * Constructor
         */
        public XMLModel() {
            super(ROOT);
            mManager = DebugPlugin.getDefault().getLaunchManager();
            // Configurations are captured once, at construction. Types with no configurations, or
            // whose lookup fails, get no map entry.
            for(String type : LAUNCH_TYPES){
                ILaunchConfigurationType launchConfigType = mManager.getLaunchConfigurationType(type);
                if (launchConfigType != null) {
                    try {
                        ILaunchConfiguration[] launchConfigurations = mManager.getLaunchConfigurations(launchConfigType);
                        if (launchConfigurations != null && launchConfigurations.length > 0) {
                            mConfigs.put(type, launchConfigurations);
                        }
                    } catch (CoreException xCE) {
                        DebuggerPlugin.log(xCE);
                    }
                }
            }
        }

        /* (non-Javadoc)
         * @see com.belbelio.debugger.util.SimpleXMLModel#readState(com.belbelio.eclipse.toolkit.utility.io.XMLReader)
         */
        @Override
        protected void readState(XMLReader xReader) throws Exception {
            // The location
            final String aMarker = xReader.getMarker();

            // A new launch
            do {
                // The loop runs at least once and stops when the reader leaves the element that
                // was current on entry. Only connection start tags are acted on; other tags are
                // skipped.
                XMLNodeType aType = xReader.next();
                // Found
                if (aType == XMLNodeType.START_TAG) {
                    String aTag = xReader.getName();
                    // A connection
                    if (CONNECTION_TAG.equals(aTag)) {
                        processConnectionTag(xReader);
                    }
                }
            } while (xReader.withinMarker(aMarker));
        }

        /**
         * @param xReader The reader positioned at a connection tag
         */
        private void processConnectionTag(XMLReader xReader) throws Exception{
            // The attributes
            boolean isCurrent = xReader.getAttributeAsBoolean(CURRENT_ATTR, false);
            // Defaults when attributes are missing: not current, debug mode, launcher2 type.
            String modeStr = xReader.getAttribute(MODE_ATTR, ILaunchManager.DEBUG_MODE);
            String debugType = xReader.getAttribute(TYPE_ATTR, "com.belbelio.debugger.launcher2");
            // The name of the connection as data contained between the marker tags
            String aName = xReader.readText();

            ILaunchConfiguration[] configs = mConfigs.get(debugType);

            // An unknown type, or a type with no configurations, silently drops the entry.
            if (configs == null){

                return;
            }

            // Every configuration with the stored name gets a connection, and entries that no
            // longer match any configuration are ignored. If several entries are flagged current,
            // the last one created wins.
            for (ILaunchConfiguration configuration : configs) {
                String cName = configuration.getName();
                if (cName.equals(aName)) {

                    try {
                        // Create the connection
                        createConnection(configuration, modeStr, null, true, isCurrent, false);
                    } catch (CoreException xCE) {
                        // Do nothing
                    }
                }
            }
        }

        /* (non-Javadoc)
         * @see com.belbelio.debugger.util.SimpleXMLModel#saveState(com.belbelio.eclipse.toolkit.utility.io.XMLWriter)
         */
        @Override
        protected void saveState(XMLWriter xWriter) throws Exception {
            synchronized(mConnectionControllers) {
                // The current connection is read once under the lock, so at most one entry is
                // written as current.
                ConnectionController aCurrent = getCurrentConnection();
                for (ConnectionController aController : mConnectionControllers) {
                    try {
                        ILaunchConfiguration aConfig = aController.getConfigurationData().getConfig();
                        // Configurations deleted since the connection was created are left out of
                        // the saved state. A CoreException skips just that controller.
                        if (aConfig.exists()) {
                          ILaunchConfigurationType aType = aController.getConfigurationData().getConfig().getType();
                          // Each entry is written as a connection element with current, mode and
                          // type attributes, with the encoded connection name as its text.
                          // readState and processConnectionTag read back this exact shape.
                          xWriter.startTag(CONNECTION_TAG);
                          // Write the flag
                          xWriter.writeAttribute(CURRENT_ATTR, aController == aCurrent);
                          xWriter.writeAttribute(MODE_ATTR, aController.getMode());
                          xWriter.writeAttribute(TYPE_ATTR, aType.getIdentifier());
                          // The config
                          xWriter.finishTag();
                          xWriter.writeEncodedData(aController.getName());
                          xWriter.endTagEOL(CONNECTION_TAG, false);
                        }
                    } catch (CoreException xCE) {
                        DebuggerPlugin.log(xCE);
                    }
                }
            }
        }
    }

    /** Watch restore state */
    private volatile boolean mRestoringState = false;


    /**
     * Find the controller that has a configuration with the name that matches the
     * one in the argument. This will search all controllers and return null if it
     * matches no controller.
     *
     * @param xNew The configuration to find
     *
     * @return The controller or null if nothing matches
     */
    public ConnectionController findControllerByName(ILaunchConfiguration xNew) {
        String aName = xNew.getName();
        synchronized (mConnectionControllers) {
            for(ConnectionController controller : mConnectionControllers ) {
                // A match needs both the same name and the same file path. Two configurations
                // without a backing file match on name alone.
                if(controller.getName().equals(aName) &&
                   compare(xNew.getFile(), controller.getConfigurationData().getConfig().getFile())) {
                   return controller;
                }
            }
        }
        return null;
    }

    /**
     * Return <code>true</code> if the IFile's are the same
     *
     * @param xFile1
     * @param xFile2
     *
     * @return <code>true</code> if the IFile's are the same
     */
    private boolean compare(IFile xFile1, IFile xFile2) {
        // Two null files count as equal; one null and one non-null never do.
        if(xFile1 == null && xFile2 == null) {
            return true;
        }
        if(xFile1 == null || xFile2 == null) {
            return false;
        }
        return xFile1.getFullPath().equals(xFile2.getFullPath());
    }

    /**
     * Return the controller managing a connection with the passed in unique ID. Will return <code>null</code> if
     * nothing matches.
     *
     * @param xID The unique identifier of a connection
     * @return The matching controller or <code>null</code>
     */
    public ConnectionController findControllerByID(String xID) {
        // A null ID matches nothing rather than throwing.
        if(xID == null) {
            return null;
        }

        synchronized (mConnectionControllers) {
            for(ConnectionController controller : mConnectionControllers) {
                if(xID.equals(controller.getUniqueID())) {
                    return controller;
                }
            }
        }

        return null;
    }

    /**
     * Return the controller managing a connection with the passed in unique ID. Will return <code>null</code> if
     * nothing matches.
     *
     * @param xNew Find a controller that has the same ID as this launch configuration
     *
     * @return The matching controller or <code>null</code>
     */
    public ConnectionController findControllerByID(ILaunchConfiguration xNew) {
        String aConfigKey = null;
        try {
          // A key read failure is logged and treated as no match.
          aConfigKey = ConfigurationData.readUniquekey(xNew);
        } catch (CoreException eEx) {
          DebuggerPlugin.log(eEx);
        }
        if(aConfigKey == null) {
            return null;
        }
        synchronized (mConnectionControllers) {
            for(ConnectionController controller : mConnectionControllers) {
              // The key read from the configuration is compared with getUniqueID, not with
              // getUniqueKey as in the duplicate check of createConnection.
              if(aConfigKey.equals(controller.getUniqueID())) {
                return controller;
              }
            }
        }

        return null;
    }

    /**
     * @see org.eclipse.debug.core.ILaunchConfigurationListener#launchConfigurationAdded(org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    public void launchConfigurationAdded(final ILaunchConfiguration xNew) {
        // Ignore working copies
        if (xNew instanceof ILaunchConfigurationWorkingCopy) {
            return;
        }
        // Only launcher2 configurations get a connection. The new one is created closed, made
        // current, and skips the duplicate check. Failures are ignored.
        if (!isDebugLaunchConfiguration(xNew)){
          return;
        }

        Task.callOnAnotherThread(new Runnable() {

            @Override
            public void run() {
                // Launch a controller
                try {
                    createConnection(xNew, ILaunchManager.DEBUG_MODE, null, true, true, true);
                } catch (CoreException e) {
                    // Ignore
                }
            }

        });
    }

    /**
     * @see org.eclipse.debug.core.ILaunchConfigurationListener#launchConfigurationChanged(org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    public void launchConfigurationChanged(final ILaunchConfiguration xChanged) {
        // Ignore working copies
        if (xChanged.isWorkingCopy()) {
            return;
        }

        // Ignore configurations that are not debugger launches
        if (!isDebugLaunchConfiguration(xChanged)){
          return;
        }

        Task.callOnAnotherThread(new Runnable() {

            @Override
            public void run() {
                try {
                    ConnectionController aController = null;
                    // Lookup and setConfig share one lock so a concurrent removal cannot come
                    // between them. The modified event is fired outside the lock.
                    synchronized (mConnectionControllers) {
                        aController = findControllerByID(xChanged);
                        if (aController != null) {
                            aController.setConfig(xChanged);
                        }
                    }

                    if (aController != null) {
                        fireConnectionModifiedEvent(aController);
                    }
                } catch (Exception xEx) {
                    DebuggerPlugin.log(xEx);
                }
            }

        });
    }

    /**
     * @see org.eclipse.debug.core.ILaunchConfigurationListener#launchConfigurationRemoved(org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    public void launchConfigurationRemoved(final ILaunchConfiguration xRemoved) {
        // Ignore working copies
        if (xRemoved instanceof ILaunchConfigurationWorkingCopy) {
            return;
        }

        Task.callOnAnotherThread(new Runnable() {

            @Override
            public void run() {
                // Removal matches by name and file rather than by key, and, unlike added and
                // changed, it does not check the launch type.
                ConnectionController aController = findControllerByName(xRemoved);
                // If a controller was found then remove it
                if (aController != null) {
                    // A connected controller is only flagged to dispose when it closes. Others are
                    // removed at once and state is saved.
                    if (aController.isConnected()) {
                        aController.setDisposeOnClose(true);
                    } else {
                        removeConnection(aController, true);
                    }
                }
            }

        });
    }

    /**
     * @param xConfiguration The configuration to check
     * @return <code>true</code> if the configuration is of the debugger launch type
     */
    private boolean isDebugLaunchConfiguration(ILaunchConfiguration xConfiguration) {
        try {
          // A null configuration, a null type or a read failure all count as not a debugger
          // configuration.
          if (xConfiguration == null) {
            return false;
          }

          ILaunchConfigurationType type = xConfiguration.getType();
          if (type == null) {
            return false;
          }

          if (!"com.belbelio.debugger.launcher2".equals(type.getIdentifier())) {
            return false;
          }
        } catch (CoreException eEx) {
          DebuggerPlugin.log(eEx);
          return false;
        }

        return true;
    }

    /**
     * Remove the current connection
     */
    public void removeCurrentConnection() {
        // Clear the current configuration
        ConnectionController aController = getCurrentConnection();
        if (aController == null) {
            DebuggerPlugin.showError(ConnectionManager_LS.NO_CONNECTION_TITLE,
                                     MessageFormat.format(ConnectionManager_LS.NO_CONNECTION_MESSAGE, ConnectionManager_LS.REMOVE_CONNECTION),
                                     null, false);
        } else {
          // If the current connection is open, removeConnection only logs and nothing is removed.
          removeConnection(aController, true);
        }
    }

    /**
     * Clear all connections
     */
    public void removeAllConnections() {
        // Remove all the current connections
        Collection<ConnectionController> aControllers = getAllConnections();
        // Works on a snapshot so removal does not disturb the iteration. Open connections stay,
        // and state is saved once at the end.
        for (ConnectionController aController : aControllers) {
            removeConnection(aController, false);
        }
        saveState();
    }

    /** The connection controllers managed by the manager */
    Collection<ConnectionController> mConnectionControllers = new ArrayList<ConnectionController>();

    /** The connection listeners */
    HashSet<IConnectionListener> mConnectionListeners = new HashSet<IConnectionListener>();

    /** The event listeners */
    HashSet<IEngineTextListener> mEngineTextListeners = new HashSet<IEngineTextListener>();

    /** The publisher of user consumable text messages */
    ConcurrentLinkedQueue<Message> mTextMessageQueue = new ConcurrentLinkedQueue<Message>();

    /** The currently selected connection */
    volatile ConnectionController  mCurrentConnection;

    /** The breakpoint model */
    private final BreakpointModel mBreakpointModel;

    /** The watchpoint model */
    private final WatchpointModel mWatchpointModel;

    /** The trace point model */
    private final TracepointModel mTracepointModel;

    /** The context manager used by this manager - Communicates with the UX */
    private UXContextManager      mContextManager;

    /** The source stepper */
    private SourceStepper         mSourceStepper;

    /** The event listener - Allows an external party to be informed of all debug events */
    private MasterEventManager    mMasterEventManager;

    /** progress Service for displaying long-running operations */
    private ProgressService       mProgressService;

}
