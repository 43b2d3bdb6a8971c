/*
 * Holds the attribute keys and default values that debug launch configurations store, plus static
 * helpers that read and write those attributes. getPlatformName and getShortPlatformName build a
 * display name by trying sources in a fixed order: a platform file, an RVC core file, a gdbserver
 * host and, for the long form only, the ConfigDB debug operation. Images are saved as indexed
 * attribute maps by applyImages and read back by listImages, which isEqual uses to compare
 * configurations. listPlatforms scans the platform folder from the plugin preferences, and
 * setDefaults picks its first entry. displayName keeps a shared static cache of platform names
 * keyed by launch configuration.
 */
package com.belbelio.debugger.launcher;

import com.belbelio.debug.core.interfaces.connection.ConnectionProperties;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.ARMConnectionProperties;
import com.belbelio.debugger.control.ConnectionSupport;
import com.belbelio.debugger.control.target.ConfigDBHelper;
import com.belbelio.debugger.control.target.RSEConnection;
import com.belbelio.debugger.launcher2.DebugLaunch2Constants;
import com.belbelio.debugger.launcher2.tabs.files.DebugOperation;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Various constants used throughout the plugin.
 * 
 */
public class DebugLaunchConstants {
	
	// Launch type identifiers.
	public static final String LAUNCH_CONFIG_TYPE = "launchConfiguration";
	public static final String ORION_LAUNCH_TYPE2 = "com.belbelio.debugger.launcher2";

	// <Debug Target "DUT">
	public static final String PLATFORM_KEY = "platform";
	/**
	 * Same value as the private PLATFORM_EXTENSION; the methods in this class use only the private
	 * constant to strip and filter platform file names.
	 */
	public static final String DEVICE_DB_EXTENSION = ".xml";

	private final static String PLATFORM_EXTENSION = ".xml";
	
	// </Debug Target "DUT">
	
	// <Connection>
	public static final String KEY_ENABLE_SEMI_HOSTING = ARMConnectionProperties.ENABLE_SEMI_HOSTING.getName();
	/**
	 * These keys take their text from the ARM connection property names, so a launch attribute and
	 * its matching connection property share one name.
	 */
	public static final String KEY_HEAP_LIMIT = ARMConnectionProperties.TOP_OF_MEMORY.getName();
	public static final String KEY_SEMIHOSTING_ARGS = ARMConnectionProperties.SEMIHOSTING_ARGS.getName();
	public static final String KEY_STOP_ON_RESET = ARMConnectionProperties.STOP_ON_RESET.getName();
	public static final String KEY_STOP_ON_DABT = ARMConnectionProperties.STOP_ON_DABT.getName();
	public static final String KEY_STOP_ON_FIQ = ARMConnectionProperties.STOP_ON_FIQ.getName();
	public static final String KEY_STOP_ON_IRQ = ARMConnectionProperties.STOP_ON_IRQ.getName();
	public static final String KEY_STOP_ON_PABT = ARMConnectionProperties.STOP_ON_PABT.getName();
	public static final String KEY_STOP_ON_SVC = ARMConnectionProperties.STOP_ON_SVC.getName();
	public static final String KEY_STOP_ON_UNDEFINED = ARMConnectionProperties.STOP_ON_UNDEF.getName();
	

	public static final long DEFAULT_HEAP_LIMIT = 507904; // 0x7C000 512kb-16kb
	private final static long DEFAULT_HEAP_BASE = 0x000000;
	/**
	 * setDefaults stores these as text via NumberUtils.formatAddress; with the heap based at 0 and
	 * the stack at 0x80000 (524288), the default heap limit 0x7C000 stops 0x4000 (16384 bytes)
	 * below the stack base.
	 */
	private final static long DEFAULT_STACK_BASE = 0x080000; // 512kb
	// </Connection>

	// The RVC XML file (list of cores)
	public static final String RVC_KEY = "rvc";
	// The selected core
	public static final String CORE_KEY = "core";

	// <Baremetal Image>
	public static final String IMAGE_PATH_KEY = "path";
	public static final String IMAGE_SYMBOLS_KEY = "symbols";
	public static final String IMAGE_LOAD_KEY = "load";
	public static final String IMAGES_KEY = "images";
	public static final String IMAGE_INDEX_BASE = "image_";
	// </Baremetal Image>

	// <Linux>
	public static final String KEY_WORKING_DIRECTORY = "workingDirectory";
	public static final String KEY_LOG_FILE = "LoggingFile";
	// </Linux>

	public static final String KEY_STACK_BASE = "stackBase";
	public static final String KEY_HEAP_BASE = "heapBase";
	public static final String OPERATING_SYSTEM_LINUX = "linuxOS";
	public static final String KEY_LOG_APPEND = "append";
	public static final String KEY_ENABLE_LOGGING = "enableLogging";

	// <GDBServer>
	public static final String GDB_SERVER_HOST = "gdbServerHost";
	public static final String GDB_SERVER_PORT = "gdbServerPort";
	public static final String KEY_STOP_AT_EXPRESSION = "stopAtExpression";
	public static final String KEY_RUN_AFTER_CONNECT = "runAfterConnect";
	public static final String KEY_RESET_TARGET = "resetTarget";
	public static final String KEY_RUN_DEBUG_INITIALIZATION_SCRIPT = "runScriptAfterConnect";
	public static final String KEY_CONNECT_ONLY = "connectOnly";
	public static final String SUBSTITUTE_PATH = "substitutePath";
	public static final String FORWARD_ON_WRITE = "semihostingToFront";

	// </GDBServer>

	// <Debug Eventers>
	public static final String BREAKPOINTS = "breakpoints";
	public static final String WATCHPOINTS = "watchpoints";
	public static final String SCREEN_PARAMETERS = "screenParameters";
	// </Debug Eventers>

	// <Signals>
	public static final String SIGNAL_SETTINGS = "signalSettings";
	// </Signals>

	// <GDB Connection Protocol>
	public static final String KEY_GDB_ADDRESS = "gdb_address";
	public static final String KEY_GDB_PORT = "gdb_port";
	public static final String KEY_GDB_SPORT_LOCAL = "gdb_sport_local";
	public static final String KEY_GDB_BAUD = "gdb_baud";
	/**
	 * getPlatformName reads index 0 as the gdb address attribute and index 1 as the port
	 * attribute, so the order of these two entries matters.
	 */
	public static final String[] ALL_GDB_PROTOCOL_ATTRIBUTES = { KEY_GDB_ADDRESS, KEY_GDB_PORT };
	public static final String[] ALL_GDB_SERIAL_ATTRIBUTES = { KEY_GDB_BAUD, KEY_GDB_SPORT_LOCAL };
	public static final String[] ALL_GDB_CONNECTION_ATTRIBUTES = { "teardown" };
	public static final String KEY_GDB_EXECUTION_TYPE = "executionType";
	// </GDB Connection Protocol>

	// <GDB Connection Options>
	public static final String KEY_GDB_DESTINATION_FOLDER = "gdbTargetDestinationFolder";
	public static final String KEY_GDB_MISC_UPLOAD_FILES = "gdbMiscUploadFiles";
	public static final String KEY_LAUNCH_SCRIPT = "launch_script";
	public static final String KEY_SETUP_SCRIPT = "setup";
	public static final String KEY_LAUNCH_SCRIPT_BASE_DIR = "launchBaseDir";
	public static final String KEY_SETUP_SCRIPT_BASE_DIR = "setupBaseDir";
	// </GDB Connection Options>

	// Debug Target API constants
	public static final String KEY_PROGRAM_ARGUMENTS = "args.program_args";
	public static final String KEY_GDB_CONNECTION_MODE = "connection.gdb.gdb.mode";
	public static final String KEY_GDB_CONNECTION_TCP_HOST = "connection.gdb.tcp.host"; 
	public static final String KEY_GDB_CONNECTION_TCP_Port =  "connection.gdb.tcp.port"; 
	public static final String KEY_GDB_CONNECTION_SERIAL_Port = "connection.gdb.serial.port";
	public static final String VALUE_GDB_CONNECTION_SERIAL = "serial";
	public static final String VALUE_GDB_CONNECTION_TCP = "tcp";

	// Configuration navigator API constants
	public static final String KEY_CONFIG_ID_RESOURCE_COUNT = ".RESOURCES.COUNT";
	public static final String KEY_CONFIG_ID_TYPE = ".TYPE";
	public static final String KEY_CONFIG_ID_VALUE = ".VALUE";
	public static final String KEY_CONFIG_ID_RESOURCES = ".RESOURCES.";
	/**
	 * getPlatformName reads this attribute and maps it through DebugOperation.fromId to choose its
	 * ConfigDB branch.
	 */
	public static final String KEY_CONFIG_ID_SELECTED_DEBUG_OPERATION = "FILES.SELECTED_DEBUG_OPEATION";
	public static final String KEY_CONFIG_ID_TAB_PREFIX = "FILES.";
	public static final String KEY_DEBUG_TAB = "DEBUG_TAB.";
	public static final String KEY_RESOURCE_OPTION_VALUE = ".OPTION.";
	public static final String KEY_ON_DEMAND_LOAD = "ON_DEMAND_LOAD";
	
	// SGM and new process launch constants
	public static final String KEY_ATTEMPT_COUNT = "attempt_count";
	public static final String KEY_MANDATORY_KEYS = "KEY_MANDATORY_KEYS";
	public static final String KEY_COMMANDS_AFTER_CONNECT = "KEY_COMMANDS_AFTER_CONNECT";
	public static final String KEY_COMMANDS_AFTER_CONNECT_TEXT = "KEY_COMMANDS_AFTER_CONNECT_TEXT";
	public static final String KEY_VFS_LOCAL_DIR = "VFS_LOCAL_DIR";
	public static final String KEY_VFS_REMOTE_MOUNT = "VFS_REMOTE_MOUNT";
	public static final String KEY_VFS_ENABLED = "VFS_ENABLED";
	public static final String KEY_MAC_ADDRESS_PART ="MAC_ADDRESS_PART";
	public static final String KEY_NIC_ADAPTER = "NIC_ADAPTER";
	public static final String KEY_NIC_ADAPTER_DESC = "NIC_ADAPTER_DESCRIPTION";
	
	public static final String VALUE_CONNECT_TO_GDB_SERVER = "CONNECT_TO_GDB_SERVER";
	public static final String VALUE_DEBUG_RESIDENT_APP = "DEBUG_RESIDENT_APP";
	public static final String VALUE_DOWNLOAD_DEBUG = "DOWNLOAD_DEBUG";

	// Convenience attribute aggregates
	private final static String[] ALL_STRING_ATTRIBUTES = { KEY_HEAP_LIMIT, KEY_SEMIHOSTING_ARGS, PLATFORM_KEY, RVC_KEY,
			KEY_WORKING_DIRECTORY, KEY_STACK_BASE, KEY_HEAP_BASE, CORE_KEY, GDB_SERVER_HOST, GDB_SERVER_PORT,
			KEY_STOP_AT_EXPRESSION, KEY_RUN_DEBUG_INITIALIZATION_SCRIPT, KEY_LOG_FILE, KEY_ENABLE_LOGGING,
			SUBSTITUTE_PATH, "config_db_project_type", "config_db_platform_name", "config_db_connection_type" };
	/**
	 * isEqual reads each string key with an empty-text default and each boolean key with a false
	 * default. config_db_platform_name from the string list is also the attribute that
	 * getPlatformName and displayName read.
	 */
	private final static String[] ALL_BOOLEAN_ATTRIBUTES = { KEY_ENABLE_SEMI_HOSTING, KEY_STOP_ON_RESET,
			KEY_STOP_ON_DABT, KEY_STOP_ON_FIQ, KEY_STOP_ON_IRQ, KEY_STOP_ON_PABT, KEY_STOP_ON_SVC,
			KEY_STOP_ON_UNDEFINED, KEY_RUN_AFTER_CONNECT, KEY_RESET_TARGET, KEY_LOG_APPEND, KEY_CONNECT_ONLY };
	/**
	 * The int, list, map and set arrays are empty, so the loops over them in isEqual do nothing
	 * until keys are added here.
	 */
	private final static String[] ALL_INT_ATTRIBUTES = { };
	private final static String[] ALL_LIST_ATTRIBUTES = {};
	private final static String[] ALL_MAP_ATTRIBUTES = { };
	private final static String[] ALL_SET_ATTRIBUTES = { };

	/* Cache of ConfigDB platform names per launch configuration, used by displayName */
	static Map<ILaunchConfiguration, String> platformNameCache = new HashMap<ILaunchConfiguration, String>();
	
	/**
	 * Passes no connection properties, so the ICE operations in the two-argument form can take the
	 * hardware address only from the rvi_address attribute.
	 */
	public static String getPlatformName( ILaunchConfiguration config){
		return getPlatformName(config, null);
	}

	/* Return a user friendly name for the given launch configuration's platform */
	public static String getPlatformName( ILaunchConfiguration config, ConnectionProperties connectionProperties ) {
		// The first source present wins: platform file, then RVC file, then gdbserver host, then
		// the ConfigDB debug operation. Any exception, including one from reading an RVC file, is
		// logged and "unknown platform" is returned.
		try {
			String platformConfig = config.getAttribute(PLATFORM_KEY, (String) null);
			if (platformConfig != null) {
				File file = new File(platformConfig);
				String platformName = file.getName();
				// strip extension ".xml" case insensitive
				if (platformName.toLowerCase().endsWith(PLATFORM_EXTENSION.toLowerCase())) {
					return platformName.substring(0, platformName.length() - PLATFORM_EXTENSION.length());
				}
				return platformName;
			}

			String rvcConfig = config.getAttribute(RVC_KEY, (String) null);
			if (rvcConfig != null) {

				// The core index defaults to 0; if the selector map has no entry for it, names is
				// null and getCoreName returns "UNKNOWN".
				int deviceIndex = config.getAttribute(CORE_KEY, 0);
				ConnectionRVC rvc = new ConnectionRVC(new File(rvcConfig).getPath());
				TreeMap<Integer, String[]> map = rvc.getSelectorMap();
				String[] names = map.get(deviceIndex);
				String coreName = getCoreName(names);
				return coreName;
			}

			String hostConfig = config.getAttribute(GDB_SERVER_HOST, (String) null);
			if (hostConfig != null) {
				String server = "gdbserver at ";
				String port = config.getAttribute(GDB_SERVER_PORT, (String) null);
				
				// With host "myhost", a missing port gives "gdbserver at myhost", and port "1234"
				// gives "gdbserver at myhost port 1234".
				if (port == null) {
					return server += hostConfig;
				}
				return server += hostConfig + " port " + port;
			}
			
			// Extract the info from ConfigDB
			String debugOp = config.getAttribute(KEY_CONFIG_ID_SELECTED_DEBUG_OPERATION, (String) null);
			String platformName = config.getAttribute("config_db_platform_name", (String) null);
			switch (DebugOperation.fromId(debugOp)) {
				case CONNECT_TO_GDB_SERVER:
				case DEBUG_RESIDENT_APP:
				case DOWNLOAD_AND_DEBUG:
				case DOWNLOAD_DEBUG:  {
					String server = "unknown platform";
					String rseID = config.getAttribute("RSE_CONFIGURATION", (String) null);
					// Starts from the gdb_address attribute; when an RSE configuration is named
					// and RSE_USE_HOSTNAME is true, the RSE host name replaces it.
					hostConfig = config.getAttribute(ALL_GDB_PROTOCOL_ATTRIBUTES[0], (String) null);
					if (rseID != null) {
						boolean useRSEHost = config.getAttribute("RSE_USE_HOSTNAME", false);
						if (useRSEHost == true) {
							hostConfig = RSEConnection.getHostName(rseID); 
						}
					}
					// With no host, server keeps "unknown platform" and a port is still appended,
					// giving for example "unknown platform port 1234".
					if (hostConfig != null) {
						server = "gdbserver at "+hostConfig;
					}
					String port = config.getAttribute(ALL_GDB_PROTOCOL_ATTRIBUTES[1], (String) null);
					if (port != null) {
						server += " port " + port;
					}
					return server;
				}
				case DEBUG_EXISTING_ANDROID:
				case DEBUG_RESIDENT_ANDROID:
				case DOWNLOAD_DEBUG_ANDROID: {
					String android_server = "gdbserver";
					// Only the port is shown here; port "5039" gives "gdbserver at port 5039", and
					// no port gives just "gdbserver".
					String android_port = config.getAttribute(ALL_GDB_PROTOCOL_ATTRIBUTES[1], (String) null);
					if (android_port != null) {
						android_server += " at port " + android_port;
					}
					return android_server;
				}
				case ICE_DEBUG:
				case ICE_DEBUG_WITH_ETB_TRACE:
				case ICE_DEBUG_WITH_TRACE:{
					ConfigDBHelper cfgDbHelper = new ConfigDBHelper(config);
					// Model platforms return the ConfigDB platform name alone, with no hardware
					// address appended.
					if(cfgDbHelper.isModel()) {
						return platformName;
					}
					String debugHardware = null;
					// An ADDRESS property from the caller takes precedence over the stored
					// rvi_address attribute.
					if (connectionProperties != null && connectionProperties.contains(ConnectionProperties.ADDRESS)) {
						debugHardware = (String) connectionProperties.getProperty(ConnectionProperties.ADDRESS);
					}
					if (debugHardware == null) {
						debugHardware = config.getAttribute("rvi_address", (String) null);
					}
					// If the address is null or empty, this case has no return, so control falls
					// through to default and yields "unknown platform".
					if (debugHardware != null && ! debugHardware.isEmpty() ) {
						debugHardware = DebugLaunch2Constants.sanitizeDebugHardwareAddress(debugHardware);
						return  platformName + " on " + debugHardware;
					}
				}
				default:
					return "unknown platform";
			}
		} catch (Exception exception) {
			DebuggerPlugin.log("Unable to determine core name for " + config.getName(), exception);
		}
		return "unknown platform";
	}

	/* Return a user friendly short name for the given launch configuration's platform */
	public static String getShortPlatformName( ILaunchConfiguration config) {
		// Follows the same first two steps as getPlatformName, but shows a gdbserver in compact
		// form, such as "gdbserver:myhost:1234", and has no ConfigDB fallback, so any other
		// configuration gives "unknown platform".
		try {
			String platformConfig = config.getAttribute(PLATFORM_KEY, (String) null);
			if (platformConfig != null) {
				File file = new File(platformConfig);
				String platformName = file.getName();
				// strip extension ".xml" case insensitive
				if (platformName.toLowerCase().endsWith(PLATFORM_EXTENSION.toLowerCase())) {
					return platformName.substring(0, platformName.length() - PLATFORM_EXTENSION.length());
				}
				return platformName;
			}

			String rvcConfig = config.getAttribute(RVC_KEY, (String) null);
			if (rvcConfig != null) {

				int deviceIndex = config.getAttribute(CORE_KEY, 0);
				ConnectionRVC rvc = new ConnectionRVC(new File(rvcConfig).getPath());
				TreeMap<Integer, String[]> map = rvc.getSelectorMap();
				String[] names = map.get(deviceIndex);
				String coreName = getCoreName(names);
				return coreName;
			}

			String hostConfig = config.getAttribute(GDB_SERVER_HOST, (String) null);
			if (hostConfig == null) {
				return "unknown platform";
			}
			String server = "gdbserver:";
			String port = config.getAttribute(GDB_SERVER_PORT, (String) null);
			
			if (port == null) {
				return server += hostConfig;
			}
			return server += hostConfig + ":" + port;
		} catch (Exception exception) {
			DebuggerPlugin.log("Unable to determine core name for " + config.getName(), exception);
		}

		return "unknown platform";
	}
	
	/* Returns true if the selected platform or core configurations is a linux configuration */
	public static boolean isLinuxOS( ILaunchConfiguration config) {
		// All three sources are checked without stopping early: the platform file sets the result,
		// the RVC file can only turn it on, and any gdbserver host forces true. Files that do not
		// exist are skipped, and on an exception the value reached so far is returned.
		boolean linuxHost = false;
		try {
			String platformConfig = config.getAttribute(PLATFORM_KEY, (String) null);
			if (platformConfig != null) {
				File file = new File(platformConfig);
				if (file.exists()) {
					// The index returned here is discarded; only the isLinux() result that follows
					// is kept.
					ConnectionSupport.getDeviceIndex(file);
					linuxHost = ConnectionSupport.isLinux();
				}
			}

			String rvcConfig = config.getAttribute(RVC_KEY, (String) null);
			if (rvcConfig != null) {
				File file = new File(rvcConfig);
				if (file.exists()) {
					ConnectionRVC rvc = new ConnectionRVC(rvcConfig);
					linuxHost |= rvc.isLinux();
				}
			}

			String hostConfig = config.getAttribute(GDB_SERVER_HOST, (String) null);
			if (hostConfig != null) {
				linuxHost = true;
			}
		} catch (Exception exception) {
			DebuggerPlugin.log("Unable to determine os awareness for " + config.getName(), exception);
		}
		return linuxHost;
	}

	/*
	 * Converts a list of image properties to its persisted format
	 */
	public static void applyImages(List<Image> images, ILaunchConfigurationWorkingCopy config) {
		// The image at position i is stored under "image_" + i as a map of three strings, and
		// IMAGES_KEY records those keys in order; two images give "image_0" and "image_1".
		List<String> imageKeys = new ArrayList<String>();

		for (int i = 0; i < images.size(); i++) {
			Image image = images.get(i);
			String index = IMAGE_INDEX_BASE + i;
			Map<String, String> map = new HashMap<String, String>();

			map.put(IMAGE_PATH_KEY, image.path);
			map.put(IMAGE_LOAD_KEY, Boolean.toString(image.load));
			map.put(IMAGE_SYMBOLS_KEY, Boolean.toString(image.symbols));
			config.setAttribute(index, map);
			imageKeys.add(index);
		}
		config.setAttribute(IMAGES_KEY, imageKeys);
	}

	/*
	 * Lists the images configured within the supplied launch configuration.
	 */
	public static List<Image> listImages(ILaunchConfiguration config) throws CoreException {
		// Reads images in the order listed under IMAGES_KEY and returns an empty list when that
		// key is absent. Boolean.valueOf yields true only for "true", ignoring case, so a missing
		// flag reads as false.
		List<Image> retval = new ArrayList<Image>();
		List<String> imageKeys = config.getAttribute(IMAGES_KEY, new ArrayList<String>());

		for (String index : imageKeys) {
			Map<String, String> map = config.getAttribute(index, (Map<String, String>) null);
			Image image = new Image();

			image.path = map.get(IMAGE_PATH_KEY);
			image.load = Boolean.valueOf(map.get(IMAGE_LOAD_KEY));
			image.symbols = Boolean.valueOf(map.get(IMAGE_SYMBOLS_KEY));
			retval.add(image);
		}

		return retval;
	}

	/**
	 * Accepts every configuration; nothing is checked.
	 */
	public static boolean isValid( ILaunchConfiguration launchConfig) {
		return true;
	}

	@Deprecated
	public static void setDefaults( ILaunchConfigurationWorkingCopy configuration) {
		// The first platform in sorted order becomes the default, and none is set when the folder
		// has no platform files.
		List<File> platforms = listPlatforms();

		if (platforms.size() > 0) {
			configuration.setAttribute(PLATFORM_KEY, platforms.get(0).getAbsolutePath());
		}

		configuration.setAttribute(KEY_ENABLE_SEMI_HOSTING, true);
		configuration.setAttribute(KEY_STOP_ON_DABT, true);
		configuration.setAttribute(KEY_STOP_ON_PABT, true);
		configuration.setAttribute(KEY_HEAP_LIMIT, NumberUtils.formatAddress(DEFAULT_HEAP_LIMIT));
		configuration.setAttribute(KEY_HEAP_BASE, NumberUtils.formatAddress(DEFAULT_HEAP_BASE));
		configuration.setAttribute(KEY_STACK_BASE, NumberUtils.formatAddress(DEFAULT_STACK_BASE));
	}

	/**
	 * Returns null when the plugin instance is unavailable; otherwise returns a File for the
	 * platform folder preference, whether or not that folder exists.
	 */
	public static File getPlatformLocation() {
		File platformLocation = null;
		DebuggerPlugin plugin = DebuggerPlugin.getInstance();
		if (plugin == null) {
			return null;
		}

		IPreferenceStore store = plugin.getPreferenceStore();
		String platformPath = store.getString("com.belbelio.debugger.plugin.platform.folder");

		platformLocation = new File(platformPath);
		return platformLocation;
	}

	public static List<File> listPlatforms() {
		ArrayList<File> platformPaths = new ArrayList<File>();
		File location = getPlatformLocation();
		// A missing location or folder gives an empty list rather than null.
		if (location == null || !location.exists()) {
			return platformPaths;
		}

		File[] files = location.listFiles(new FilenameFilter() {

			public boolean accept(File dir, String name) {
				// The name is lowercased before it is compared with ".xml", so "Board.XML" also
				// matches.
				return name.toLowerCase().endsWith(PLATFORM_EXTENSION);
			}
		});

		for (File file : files) {
			platformPaths.add(file);
		}
		// Sorted by File's natural path order, so the first entry that setDefaults picks does not
		// depend on the order listFiles returns.
		Collections.sort(platformPaths);
		return platformPaths;
	}

	/** Compares baremetal launch settings */
	public static boolean isEqual( ILaunchConfiguration config1, ILaunchConfiguration config2) {
		// Because of the defaults, a missing string attribute equals one set to empty text, and a
		// missing boolean equals false. Both image lists are sorted before comparing, so image
		// order does not matter. Any CoreException while reading makes the configurations unequal.
		try {
			for (String attr : ALL_STRING_ATTRIBUTES) {
				if (!config1.getAttribute(attr, "").equals(config2.getAttribute(attr, ""))) {
					return false;
				}
			}
			for (String attr : ALL_BOOLEAN_ATTRIBUTES) {
				if (config1.getAttribute(attr, false) != config2.getAttribute(attr, false)) {
					return false;
				}
			}
			for (String attr : ALL_INT_ATTRIBUTES) {
				if (config1.getAttribute(attr, 0) != config2.getAttribute(attr, 0)) {
					return false;
				}
			}
			for (String attr : ALL_LIST_ATTRIBUTES) {
				List list1 = config1.getAttribute(attr, new ArrayList());
				List list2 = config2.getAttribute(attr, new ArrayList());
				if (!list1.equals(list2)) {
					return false;
				}
			}
			for (String attr : ALL_MAP_ATTRIBUTES) {
				Map map1 = config1.getAttribute(attr, new HashMap());
				Map map2 = config2.getAttribute(attr, new HashMap());
				if (!map1.equals(map2)) {
					return false;
				}
			}
			for (String attr : ALL_SET_ATTRIBUTES) {
				Set set1 = config1.getAttribute(attr, new HashSet());
				Set set2 = config2.getAttribute(attr, new HashSet());
				if (!set1.equals(set2)) {
					return false;
				}
			}

			List<Image> images1 = listImages(config1);
			List<Image> images2 = listImages(config2);
			Collections.sort(images1);
			Collections.sort(images2);

			if (!images1.equals(images2)) {
				return false;
			}

		} catch (CoreException e) {
			return false;
		}
		return true;
	}

	public static String displayName( ILaunchConfiguration config) {
		// Only non-null names are cached, so a configuration without a platform name is read again
		// on each call. Once a name is cached it is returned without rereading the attribute. Read
		// errors are ignored and give null.
		String platformName = platformNameCache.get(config);
		if (platformName == null) {
			try {
				platformName = config.getAttribute("config_db_platform_name", (String) null);
				if (platformName != null) {
					platformNameCache.put(config, platformName);
				}
			} catch (CoreException e) {
				// just silently fail
			}
		}
		return platformName;
	}

	/**
	 * names[0] is the description and names[1] the core name. For example {"desc", "core0"} gives
	 * "core0:desc", {"x", "x"} gives "x", {"desc"} gives "desc", and null or empty input gives
	 * "UNKNOWN".
	 */
	public static String getCoreName(String[] names) {
		String coreName = null;
		String coreDesc = null;
		String uxName = "";
		if (names != null && names.length > 0) {
			coreDesc = names[0];
		}
		if (names != null && names.length > 1) {
			coreName = names[1];
		}

		if (coreName != null) {
			uxName += coreName;
		}

		if (coreDesc != null && !coreDesc.isEmpty() && !coreDesc.equals(uxName)) {
			if (!uxName.isEmpty()) {
				uxName += ":";
			}
			uxName += coreDesc;
		}

		if (uxName.isEmpty()) {
			uxName += "UNKNOWN";
		}
		return uxName;
	}

}
