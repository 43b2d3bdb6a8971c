package com.belbelio.debugger.launcher2.tabs.connection.browser;

import com.belbelio.debug.configdatabase.interfaces.IRDDIInfo;
import com.belbelio.debugger.launcher2.LocalizedMessages;
import com.belbelio.rddi.IRDDI;
import com.belbelio.rddi.RDDI;
import com.belbelio.rddi.RDDIException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class represents the business logic required to provide a valid
 * IDebugHardware object which can be used in DSE Connection Browser tab.
 * 
 */
public final class RddiDebugHardwareBrowser implements IDebugHardwareBrowser {

        /**
         * A list of current discovered IDebugHardware devices found through
         * this Browser.
         */
        private Set<BrowseResult>		debugHardware				= new HashSet<BrowseResult>();
        /**
         * Contains the name of a temporary file storing minimal rddi config
         * data for browse purposes.
         */
        private static String			dummyConfigFile				= null;
        /**
         * Contains the full path to use for a real config file when running
         * browse.
         */
        private String					realConfigFile				= null;
        /**
         * Object which stores information on what RDDI library should be
         * loaded to perform browse operations. If not supplied, browse
         * will use any available.
         */
        private IRDDIInfo				rddiInfo					= null;
        /**
         * A link to the notification object for this Browser
         */
        private DebugHardwareBrowserNotify	clientNotify				= new DebugHardwareBrowserNotify();
        /**
         * An instance of the RDDI library.
         */
        private IRDDI					mRDDI						= null;
        /**
         * The maximum time for which this Browser should scan for
         * IDebugHardware.
         */
        private int						browseTimeout				= 10;
        /**
         * True if the user has selected to have this Browser continually
         * scan for IDebugHardware until they terminate it.
         */
        private boolean					continuousBrowse			= false;
        /**
         * True if the browse operation is currently in progress.
         */
        private boolean					browsing					= false;

        /**
         * A locking object needed when enabling/disabling continuous browse
         * or terminating browse
         */
        private Object					lockObject					= new Object();
        /**
         * A thread that performs continuous browsing.
         */
        private Thread					continuousBrowseThread		= null;
        /**
         * A handle for the browse event handler object, which should correspond
         * with a thread which receives events from the RDDI instance.
         */
        private BrowseEventHandler		eventHandler				= null;

        /**
         * The prefix for an extended browse string containing new details on a
         * IDebugHardware device.
         */
        private static final String		EXTENDED_BROWSE_PREFIX		= "connectionName";

        // Error messages
        private static String	M_FAILED_TO_CONFIGURE	= null;
        private static String	M_FAILED_TO_CREATE		= null;
        private static String	M_FAILED_TO_INIT		= null;
        private static String	M_UNABLE_TO_START		= null;
        private static String	M_BROWSER_CLOSED		= null;

        static {
                LocalizedMessages.initialize(RddiDebugHardwareBrowser.class);
        }

        /**
         * Constructor for a RDDI Debug Hardware Browser which receives no
         * Extended Information. Browse is normally performed by the System
         * RDDI.
         * 
         * @param configFile
         *            The name of a configuration file to use when performing a
         *            browse operation.
         * @param rddiInfo
         *            Information on the RDDI library to load, or null to use
         *            any available.
         */
        public RddiDebugHardwareBrowser(String configFile, IRDDIInfo rddiInfo) {
                // Only stores the inputs and builds the event handler; nothing is opened or
                // started until startBrowsing.
                super();

                realConfigFile = configFile;
                this.rddiInfo = rddiInfo;
                eventHandler = new BrowseEventHandler(this);
        }

        /**
         * Start a browse operation, providing the maximum time to scan for, and
         * whether to browse for any extra time unless stopped.
         * 
         * @param browseTimeoutInSeconds
         *            If not browsing continuously, run browse for this long.
         * 
         * @param browseContinuously
         *            If true, browse continuously unless stopped.
         * 
         */
        @Override
        public synchronized void startBrowsing(int browseTimeoutInSeconds,
                        boolean browseContinuously) {
                // Lock order is this instance's monitor, then lockObject, then mRDDI. event() and
                // stopBrowsing take the first two in the same order, which keeps the order
                // consistent.
                synchronized (lockObject) {
                        // Initialise the RDDI.
                        browseTimeout = browseTimeoutInSeconds;
                        continuousBrowse = browseContinuously;
                        // The RDDI instance is opened once and reused by later calls. Only
                        // closeBrowser sets it back to null, which makes the next call open a new
                        // instance.
                        if (mRDDI == null) {
                                try {
                                        // Temporarily store the configuration
                                        // information.
                                        if (rddiInfo != null) {
                                                // With explicit library info, a failed configuration
                                                // is tolerated (both exceptions below are ignored),
                                                // and browsing goes on with an unconfigured RDDI.
                                                mRDDI = RDDI.open(
                                                                new File[] { new File(
                                                                        rddiInfo.getLibrarySearchPath()) },
                                                                rddiInfo.getLibraryName());
                                                try {
                                                        synchronized (mRDDI) {
                                                                // Configure if possible.
                                                                mRDDI.getConfigInfo()
                                                                                .openFile(
                                                                                                (realConfigFile != null) ? realConfigFile
                                                                                                : createDummyConfigFile());
                                                        }
                                                } catch (RDDIException e) {
                                                        // It is OK to persist if
                                                        // we
                                                        // can't configure.
                                                } catch (IOException e) {
                                                }
                                        } else {
                                                // Without library info, a configuration failure ends
                                                // this call with a failure notice. mRDDI is already
                                                // assigned by then, so a later call skips both
                                                // opening and configuration.
                                                mRDDI = RDDI.open();
                                                try {
                                                        synchronized (mRDDI) {
                                                                // Configure, but
                                                                // notify a failure if
                                                                // either attempt
                                                                // fails.
                                                                mRDDI.getConfigInfo()
                                                                                .openFile(
                                                                                                (realConfigFile != null) ? realConfigFile
                                                                                                : createDummyConfigFile());
                                                        }
                                                } catch (RDDIException e) {
                                                        clientNotify
                                                                        .failedSession(M_FAILED_TO_CONFIGURE);
                                                        return;
                                                } catch (IOException e) {
                                                        clientNotify
                                                                        .failedSession(M_FAILED_TO_CREATE);
                                                        return;
                                                }
                                        }
                                } catch (RDDIException e) {
                                        // Notify failure, and return immediately.
                                        clientNotify.failedSession(M_FAILED_TO_INIT);
                                        return;
                                }
                        }
                        if (mRDDI != null) {
                                // A call made while a browse is running only updates the timeout
                                // and the continuous flag; it does not start a second browse.
                                if (browsing == false) {
                                        // stopBrowsing empties the list, so a start after a stop
                                        // announces a new session. A restart from the continuous
                                        // thread keeps the previous results and sends no
                                        // new-session notice.
                                        if (debugHardware.size() == 0) {
                                                clientNotify.newSession();
                                        }
                                        synchronized (mRDDI) {
                                                // The handler must be running before browse starts,
                                                // because it is handed to the RDDI as the event
                                                // receiver.
                                                if (!eventHandler.isActive()) {
                                                        eventHandler.start();
                                                }
                                                try {
                                                        mRDDI.getBrowse().start(
                                                                        browseTimeout,
                                                                        eventHandler);
                                                } catch (RDDIException e) {
                                                        // On failure, browsing stays false and no continuous
                                                        // thread is started.
                                                        browsing = false;
                                                        clientNotify.failedSession(M_UNABLE_TO_START);
                                                        return;
                                                }
                                        }
                                        // Only if no failure
                                        // occurred
                                        // during start.
                                        browsing = true;
                                        // Runs after browsing is set, so the thread's first
                                        // stopped event sees a running browse end.
                                        startBrowseThread();
                                }
                        } else {
                                // MRDDI has somehow become null
                                clientNotify.failedSession(M_BROWSER_CLOSED);
                                browsing = false;
                        }
                }
        }

        /**
         * When continuously browsing, start a thread to stop and restart the
         * browse process, leaving enough time for remote agents to pick up the
         * new request.
         */
        private void startBrowseThread() {
                // At most one restart thread exists. Setting the field back to null is also the
                // thread's signal to exit.
                if ((continuousBrowse == true) && (continuousBrowseThread == null)) {
                        continuousBrowseThread = new Thread() {
                                @Override
                                public void run() {
                                        boolean running = true;
                                        while (running) {
                                                boolean restartBrowsing = false;
                                                try {
                                                        // Inside the anonymous Thread, "this" is the thread
                                                        // object itself. Both event() and stopBrowsing
                                                        // notify on that object. wait(0) waits with no
                                                        // timeout.
                                                        synchronized (this) {
                                                                // Wait for a stopped
                                                                // browse event.
                                                                wait(0);
                                                        }
                                                } catch (InterruptedException e) {
                                                }
                                                // Get a copy of the current
                                                // continuous browse
                                                // flag.
                                                synchronized (lockObject) {
                                                        // A restart only happens after a stopped event has
                                                        // cleared browsing. A wake-up for any other reason
                                                        // loops back and waits again.
                                                        if (browsing == false
                                                                        && continuousBrowse == true
                                                                        && continuousBrowseThread != null) {
                                                                restartBrowsing = true;
                                                        } else if (continuousBrowse == false
                                                                        || continuousBrowseThread == null) {
                                                                running = false;
                                                        }
                                                        if (restartBrowsing) {
                                                                // Restarted while holding lockObject only, not this
                                                                // instance's monitor, because stopBrowsing holds
                                                                // that monitor while it joins this thread.
                                                                try {
                                                                        synchronized (mRDDI) {
                                                                                mRDDI.getBrowse().start(
                                                                                                browseTimeout,
                                                                                                eventHandler);
                                                                        }
                                                                        browsing = true;
                                                                } catch (RDDIException e) {
                                                                        clientNotify.failedSession(M_UNABLE_TO_START);
                                                                }
                                                        }
                                                }
                                        }
                                }
                        };
                        continuousBrowseThread.start();
                }
        }

        /**
         * Stops any ongoing browse operations and stops continuous browse, if
         * enabled.
         */
        @Override
        public synchronized void stopBrowsing() {
                // Read before taking lockObject so the thread can still be joined after the field
                // is nulled below.
                Thread oldThread = continuousBrowseThread;
                synchronized (lockObject) {
                        browsing = false;
                        if (continuousBrowseThread != null) {
                                // Clearing the flag and nulling the field both make the restart
                                // loop exit on its next check.
                                continuousBrowse = false;
                                // Stop the old thread and ensure that it
                                // terminates.
                                synchronized (oldThread) {
                                        continuousBrowseThread = null;
                                        oldThread.notify();
                                }
                        }
                        // Clear out any existing browse information.
                        debugHardware.clear();
                }
                try {
                        if (oldThread != null) {
                                // The join happens outside lockObject, because the exiting thread
                                // must take lockObject to read the flags.
                                oldThread.join();
                        }
                } catch (InterruptedException e) {
                }
        }

        /**
         * Shutdown the current RDDI instance, and completely stop any browse
         * operations in progress.
         */
        @Override
        public synchronized void closeBrowser() {
                try {
                        // Order matters: first the restart thread, then the event handler, and
                        // only then the RDDI instance it receives events from.
                        stopBrowsing();
                        if (eventHandler.isActive()) {
                                try {
                                        eventHandler.stop();
                                } catch (InterruptedException e) {
                                }
                        }
                        if (mRDDI != null) {
                                synchronized (mRDDI) {
                                        mRDDI.close();
                                }
                                // Cleared so that the next startBrowsing opens a fresh instance.
                                mRDDI = null;
                        }
                }

                catch (RDDIException rddiEx) {
                        rddiEx.printStackTrace();
                }
        }

        /**
         * Register a client for notification.
         * 
         * @param client
         *            The client to register.
         */
        @Override
        public void addClient(IDebugHardwareBrowserClient client) {
                clientNotify.addClient(client);
        }

        /**
         * Create a dummy configuration file for the sake of browse.
         * 
         * @return the absolute path of the dummy configuration file
         * @throws IOException
         *            if the file cannot be created or written
         */
        private static String createDummyConfigFile() throws IOException {
                // The file is static and shared by every instance. It is created on first use and
                // removed when the JVM exits.
                if (dummyConfigFile == null) {
                        File file = File.createTempFile("browseConfig", ".tmp");
                        file.deleteOnExit();
                        FileWriter writer = new FileWriter(file);
                        writer.write(dummyConfigString);
                        writer.close();
                        dummyConfigFile = file.getAbsolutePath();
                }
                return dummyConfigFile;
        }

        /**
         * Provide a Dummy config string in case we cannot open a real config
         * textfile.
         */
        private static final String	dummyConfigString	= "<?xml version=\"1.0\"?>\n"
                                                                + "<?RVConfigUtility MajorVersion = \"0\" MinorVersion = \"0\" PatchVersion = \"0\"?>"
                                                                + "<RVConfigUtility>"
                                                                + "<RVConfigModule>"
                                                                + "<?RVConfig DLL_NAME = \"connection\" MajorVersion = \"1\" MinorVersion = \"0\""
                                                                + " PatchVersion = \"0\" Expanded = \"true\" Active = \"false\""
                                                                + " Enabled = \"true\" UserLabel = \"\"?>"
                                                                + "<ConnectionType Type = \"Str\">USB</ConnectionType>"
                                                                + "<ConnectionName Type = \"Str\" Inherited = \"true\">USB:</ConnectionName>"
                                                                + "<NoOfScanChains Type = \"Int32\" Inherited = \"true\">1</NoOfScanChains>"
                                                                + "</RVConfigModule>"
                                                                + "</RVConfigUtility>";

        /**
         * A browse event has occurred.
         * 
         * @param eventType
         *            2 for stopped, 3 for a found device, 12 for a failure
         * @param details
         *            the event details
         */
        @Override
        public synchronized void event(int eventType, String details) {
                // Note that this event may come from the RDDI, in which
                // case we should update the debug hardware list is needed.
                // Alternatively, rddi has quit due to an internal error, in which
                // case we should issue a 'Warning' about any partial browse
                // results.
                synchronized (lockObject) {
                        // Codes 2, 3 and 12 are handled. Any other event type is ignored.
                        switch (eventType) {
                        case 2:
                                browsing = false;

                                // In continuous mode a stop only wakes the restart thread, so
                                // clients are not told the session stopped.
                                if (continuousBrowseThread != null && continuousBrowse) {
                                        synchronized (continuousBrowseThread) {
                                                continuousBrowseThread.notifyAll();
                                        }
                                } else {
                                        clientNotify.stoppedSession();
                                }
                                break;
                        case 3:
                                BrowseResult browseResult = null;
                                try {
                                        // If the first character is not a letter or digit, the
                                        // whole string goes to BrowseResult. Otherwise it is a
                                        // hardware record, and the extended form is used when it
                                        // starts with "connectionName". An empty string makes
                                        // charAt throw, which is caught below.
                                        char delimiter = details.charAt(0);
                                        if (!Character.isLetterOrDigit(delimiter)) {
                                                browseResult = new BrowseResult(details);
                                        } else {
                                                DebugHardware newHardware = null;
                                                if (details.startsWith(EXTENDED_BROWSE_PREFIX)) {
                                                        newHardware = new DebugHardwareExtended(
                                                                        details);
                                                }
                                                else {
                                                        newHardware = new DebugHardware(details);
                                                }
                                                browseResult = new BrowseResult(newHardware);

                                        }
                                        // May throw for badly formatted
                                        // results
                                } catch (Exception e) {
                                        e.printStackTrace();
                                        break;
                                }
                                boolean bUniqueResult = true;
                                // Duplicates are checked with equals over the whole set, not only
                                // by the set's hash lookup.
                                for (BrowseResult agent : debugHardware) {
                                        if (agent.equals(browseResult)) {
                                                bUniqueResult = false;
                                        }
                                }
                                if (bUniqueResult) {
                                        // Clients hear about a device only the first time it is
                                        // added.
                                        if (debugHardware.add(browseResult) == true) {
                                                clientNotify.newHardware(browseResult);
                                        }
                                }
                                break;
                        case 12:
                                // Communication failure. Any partial results that
                                // exist will be in the debughardware list. Issue a
                                // warning and force a stop.
                                clientNotify.failedSession(details);
                                // The restart thread is not notified here, so a failure does not
                                // trigger a continuous restart by itself.
                                browsing = false;
                                break;
                        default:
                                break;
                        }

                }

        }
}
