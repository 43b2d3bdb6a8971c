/*
 * Defines the attribute keys and values stored in launch configurations, and the helpers that read
 * and write the parts of those configurations that need more than a single key. The target keys
 * reuse ARMConnectionProperties names, and the application keys are literal strings. applyImages
 * and listImages form a matched pair that stores the image list as one key list plus a string map
 * per image. isEqual compares two configurations over the fixed string and boolean key lists and
 * the decoded image lists. getCoreName and sanitizeDebugHardwareAddress normalise user-facing and
 * user-entered text.
 */
package com.belbelio.debugger.launcher2;

import com.belbelio.debug.core.interfaces.target.abstraction.arm.ARMConnectionProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Debug launch configuration constants
 */
public class DebugLaunch2Constants {

    /**
     * Constant used to identify Orion launch configuration
     */
    public static final String LAUNCH_CONFIG_TYPE = "launchConfiguration";

    /**
     * Orion launch type2 identifier
     */
    public static final String ORION_LAUNCH_TYPE2 = "com.belbelio.debugger.launcher2";
    public static final String DEVICE_DB_EXTENSION = ".xml";

    // ///////////////////////////////////////////////////////////////////////
    //	TARGET CONFIG KEYS
    // ///////////////////////////////////////////////////////////////////////

    public static final String KEY_ENABLE_SEMI_HOSTING = ARMConnectionProperties.ENABLE_SEMI_HOSTING.getName();

    /**
     * Each key in this group is the name of an ARMConnectionProperties entry, so a configuration
     * attribute and the matching connection property share one string.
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

    /**
     * Default heap limit
     */
    public static final long DEFAULT_HEAP_LIMIT = 0x7C000;

    // ///////////////////////////////////////////////////////////////////////
    //	APPLICATION CONFIG KEYS
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Path to RVC file in configuration
     */
    public static final String RVC_KEY = "rvc";
    /**
     * IMAGES_KEY holds the list of per-image keys, each built from IMAGE_INDEX_BASE plus a
     * position; the path, load and symbols keys name the fields inside each image's map.
     */
    public static final String IMAGE_PATH_KEY  = "path";
    public static final String CORE_KEY = "core";
    public static final String IMAGE_SYMBOLS_KEY = "symbols";
    public static final String IMAGE_LOAD_KEY = "load";
    public static final String IMAGES_KEY = "images";
    public static final String IMAGE_INDEX_BASE = "image_";

    public static final String KEY_WORKING_DIRECTORY = "workingDirectory";
    public static final String KEY_LOG_FILE = "LoggingFile";

    public static final String KEY_STACK_BASE = "stackBase";
    public static final String KEY_HEAP_BASE = "heapBase";

    public static final String OPERATING_SYSTEM_LINUX = "linuxOS";

    public static final String KEY_LOG_APPEND = "append";
    public static final String KEY_ENABLE_LOGGING = "enableLogging";

    public static final String GDB_SERVER_HOST = "gdbServerHost";
    public static final String GDB_SERVER_PORT = "gdbServerPort";

    public static final String KEY_STOP_AT_EXPRESSION = "stopAtExpression";

    public static final String KEY_RUN_AFTER_CONNECT = "runAfterConnect";
    public static final String KEY_RESET_TARGET = "resetTarget";
    public static final String KEY_RUN_TARGET_INITIALIZATION_SCRIPT = "runTargetInitializationScript";
    public static final String KEY_RUN_DEBUG_INITIALIZATION_SCRIPT = "runScriptAfterConnect";
    public static final String KEY_CONNECT_ONLY = "connectOnly";
    public static final String SUBSTITUTE_PATH = "substitutePath";

    public static final String FORWARD_ON_WRITE = "semihostingToFront";

    public static final String BREAKPOINTS = "breakpoints";

    public static final String SCREEN_PARAMETERS = "screenParameters";

    /**
     * Launch configuration keys for the Debug and Run configuration database
     */
    public static final String KEY_DB_TAXONOMY_ID = "config_db_taxonomy_id";
    public static final String KEY_DB_PLATFORM_NAME = "config_db_platform_name";
    public static final String KEY_DB_PLATFORM_TYPE = "config_db_platform_type";
    public static final String KEY_DB_PROJECT_TYPE = "config_db_project_type";
    public static final String KEY_DB_PROJECT_TYPE_ID = "config_db_project_type_id";
    public static final String KEY_DB_CONNECTION_TYPE = "config_db_connection_type";
    public static final String KEY_DB_ACTIVITY_NAME = "config_db_activity_name";
    public static final String KEY_DB_CURRENT_CONNECTION_KEYS = "config_db_connection_keys";

    public static final String [] ALL_GDB_CONNECTION_ATTRIBUTES  = { "teardown" };

    public static final String [] ALL_PLATFORM_DB_ATTRIBUTES = { KEY_DB_PLATFORM_NAME, KEY_DB_PROJECT_TYPE };

    /**
     * Execution type for debug that happens on target
     */
    public static final String KEY_GDB_EXECUTION_TYPE = "executionType";
    /**
     * Settings for target working directory
     */
    public static final String KEY_GDB_DESTINATION_FOLDER = "gdbTargetDestinationFolder";

    public static final String KEY_GDB_MISC_UPLOAD_FILES = "gdbMiscUploadFiles";

    public static final String KEY_RSE_CONFIGURATION = "RSE_CONFIGURATION";
    public static final String KEY_RSE_USE_HOSTNAME = "RSE_USE_HOSTNAME";
    /**
     * Script to run when launching.
     */
    public static final String KEY_LAUNCH_SCRIPT = "launch_script";
    /**
     * Script to run when setting up debug
     */
    public static final String KEY_SETUP_SCRIPT = "setup";

    /**
     * isEqual compares exactly these keys as strings, with a missing value treated as empty; a key
     * left out of this list never makes two configurations differ.
     */
    private static final String[] ALL_STRING_ATTRIBUTES = {
        KEY_HEAP_LIMIT,
        KEY_SEMIHOSTING_ARGS,
        RVC_KEY,
        KEY_WORKING_DIRECTORY,
        KEY_STACK_BASE,
        KEY_HEAP_BASE,
        CORE_KEY,
        GDB_SERVER_HOST,
        GDB_SERVER_PORT,
        KEY_STOP_AT_EXPRESSION,
        KEY_RUN_TARGET_INITIALIZATION_SCRIPT,
        KEY_RUN_DEBUG_INITIALIZATION_SCRIPT,
        KEY_LOG_FILE,
        KEY_ENABLE_LOGGING,
        SUBSTITUTE_PATH,
        KEY_DB_PROJECT_TYPE,
        KEY_DB_PLATFORM_NAME,
        KEY_DB_CONNECTION_TYPE
    };

    /**
     * isEqual compares exactly these keys as booleans, with a missing value treated as false.
     */
    private static final String[] ALL_BOOLEAN_ATTRIBUTES = {
        KEY_ENABLE_SEMI_HOSTING,
        KEY_STOP_ON_RESET,
        KEY_STOP_ON_DABT,
        KEY_STOP_ON_FIQ,
        KEY_STOP_ON_IRQ,
        KEY_STOP_ON_PABT,
        KEY_STOP_ON_SVC,
        KEY_STOP_ON_UNDEFINED,
        KEY_RUN_AFTER_CONNECT,
        KEY_RESET_TARGET,
        KEY_LOG_APPEND,
        KEY_CONNECT_ONLY
    };

    /**
     * Each array feeds the isEqual loop for its type; a key must sit in the array for the type it
     * is stored as, because reading it with another type's getter raises CoreException, which
     * isEqual reports as not equal.
     */
    private static final String [] ALL_INT_ATTRIBUTES = {};
    private static final String [] ALL_LIST_ATTRIBUTES = {};
    private static final String [] ALL_MAP_ATTRIBUTES = {};
    private static final String [] ALL_SET_ATTRIBUTES = {};

    public static final String KEY_GDB_CONNECTION_MODE = "connection.gdb.gdb.mode";
    public static final String KEY_GDB_CONNECTION_TCP_HOST = "connection.gdb.tcp.host";
    public static final String KEY_GDB_CONNECTION_TCP_Port = "connection.gdb.tcp.port";
    public static final String KEY_GDB_CONNECTION_SERIAL_Port = "connection.gdb.serial.port";

    public static final String VALUE_GDB_CONNECTION_SERIAL = "serial";
    public static final String VALUE_GDB_CONNECTION_TCP = "tcp";

    public static final String KEY_PROGRAM_ARGUMENTS = "args.program_args";

    public static final String KEY_CONFIG_ID_RESOURCE_COUNT = ".RESOURCES.COUNT";
    public static final String KEY_CONFIG_ID_TYPE = ".TYPE";
    public static final String KEY_CONFIG_ID_VALUE = ".VALUE";
    public static final String KEY_CONFIG_ID_RESOURCES = ".RESOURCES.";
    public static final String KEY_CONFIG_ID_SELECTED_DEBUG_OPERATION = "FILES.SELECTED_DEBUG_OPEATION";
    public static final String KEY_CONFIG_ID_TAB_PREFIX = "FILES.";
    /**
     * Prefix for the debug tab attributes
     */
    public static final String KEY_DEBUG_TAB = "DEBUG_TAB.";

    public static final String KEY_HOST_WORKING_DIR = "HOST_WORKING_DIR";
    public static final String KEY_HOST_WORKING_DIR_USE_DEFAULT = "HOST_WORKING_DIR_USE_DEFAULT";

    public static final String KEY_RESOURCE_OPTION_VALUE = ".OPTION.";

    public static final String KEY_ON_DEMAND_LOAD = "ON_DEMAND_LOAD";
    public static final String KEY_ATTEMPT_COUNT = "attempt_count";

    public static final String KEY_MANDATORY_KEYS = "KEY_MANDATORY_KEYS";

    // Used to configure additional gdb scripts and commands after connect

    public static final String KEY_COMMANDS_AFTER_CONNECT = "KEY_COMMANDS_AFTER_CONNECT";
    public static final String KEY_COMMANDS_AFTER_CONNECT_TEXT = "KEY_COMMANDS_AFTER_CONNECT_TEXT";

    // VFS support
    public static final String KEY_VFS_LOCAL_DIR = "VFS_LOCAL_DIR";
    public static final String KEY_VFS_REMOTE_MOUNT = "VFS_REMOTE_MOUNT";
    public static final String KEY_VFS_ENABLED = "VFS_ENABLED";

    // autodetection
    public static final String KEY_MAC_ADDRESS_PART = "MAC_ADDRESS_PART";
    public static final String KEY_NIC_ADAPTER = "NIC_ADAPTER";
    public static final String KEY_NIC_ADAPTER_DESC = "NIC_ADAPTER_DESCRIPTION";

    public static final String VALUE_CONNECT_TO_GDB_SERVER  = "CONNECT_TO_GDB_SERVER";
    public static final String VALUE_DEBUG_RESIDENT_APP     = "DEBUG_RESIDENT_APP";
    public static final String VALUE_DOWNLOAD_DEBUG         = "DOWNLOAD_DEBUG";

    public static final String KEY_ALSO_LOAD_SYMBOLS    = "ALSO_LOAD_SYMBOLS";
    public static final String KEY_TCP_KILL_ON_EXIT     = "TCP_KILL_ON_EXIT";
    public static final String KEY_TCP_DISABLE_EXTENDED_MODE = "TCP_DISABLE_EXTENDED_MODE";
    public static final String KEY_SERIAL_KILL_ON_EXIT  = "SERIAL_KILL_ON_EXIT";
    public static final String KEY_SERIAL_DISABLE_EXTENDED_MODE = "SERIAL_DISABLE_EXTENDED_MODE";

    public static final String KEY_GDB_ADDRESS = "gdb_address";
    public static final String KEY_DEBUG_HARDWARE_ADDRESS = "rvi_address";
    public static final String KEY_DEBUG_RDDI_TYPE = "rddi_type";

    public static final String KEY_OS_EXTENSION_ID          = "os_extension_id";

    public static final String KEY_CONNECTION_TYPE = "connection_type";
    public static final String KEY_CONNECTION_TYPE_DSTREAM  = "DSTREAM";
    public static final String KEY_CONNECTION_TYPE_ULINK2   = "ULINK2";
    public static final String KEY_CONNECTION_TYPE_ULINK_PRO = "ULINK-Pro";
    public static final String KEY_CONNECTION_TYPE_USB_BLASTER = "USB-Blaster";

    // Android launcher keys
    public static final String KEY_ANDROID_APP_DIR = "ANDROID_APP_DIR";
    public static final String KEY_ANDROID_APPLICATION = "ANDROID_APPLICATION";
    public static final String KEY_ANDROID_PROCESS_NAME = "ANDROID_PROCESS_NAME";
    public static final String KEY_ANDROID_ACTIVITY_NAME = "ANDROID_ACTIVITY_NAME";
    public static final String KEY_ANDROID_KILL_IF_RUNNING = "ANDROID_KILL_IF_RUNNING";
    public static final String KEY_ANDROID_DEVICE = "ANDROID_DEVICE";
    public static final String KEY_ANDROID_TRY_ROOT = "ANDROID_TRY_ROOT";
    public static final String KEY_ANDROID_PREFERRED_ABI = "ANDROID_PREFERRED_ABI";
    public static final String KEY_ANDROID_SECONDARY_ABI = "ANDROID_SECONDARY_ABI";

    // DTSL launcher keys
    public static final String KEY_DTSL_OPTIONS_FILE = "dtsl_options_file";

    public static final String KEY_DTSL_CONFIG = "dtsl_config";
    public static final String KEY_DTSL_CONFIG_SCRIPT = "dtsl_config_script";
    // arguments for KEY_DTSL_CONFIG_SCRIPT
    public static final String KEY_DTSL_CONFIG_ARGS = "dtsl_config_args";

    public static final String KEY_DTSL_TRACE_SRC = "dtsl_tracesource";


    public static final String KEY_DS5_LAUNCH_CONFIG_VERSION = "ds5_launch_configuration_version";


    /**
     * Writes the images in list order: image i goes under key "image_" + i as a map of path, load
     * and symbols, and the list of those keys goes under IMAGES_KEY.
     */
    public static void applyImages(List<Image> images, ILaunchConfigurationWorkingCopy config) {
        List<String> imageKeys = new ArrayList<>();
        for (int i = 0 ; i < images.size(); i++) {
            Image image = images.get(i);
            String index = IMAGE_INDEX_BASE + i;
            Map<String,String> map = new HashMap<>();
            map.put(IMAGE_PATH_KEY, image.path);
            map.put(IMAGE_LOAD_KEY, Boolean.toString(image.load));
            map.put(IMAGE_SYMBOLS_KEY, Boolean.toString(image.symbols));
            // The booleans are stored as "true" or "false" strings so the whole entry fits a
            // String-to-String map attribute.
            config.setAttribute(index, map);
            imageKeys.add(index);
        }
        // The key list is rewritten from this call alone; if an earlier call wrote more images,
        // for example three and now two, "image_2" stays in the configuration but is no longer
        // listed, so listImages ignores it.
        config.setAttribute(IMAGES_KEY, imageKeys);
    }

    /**
     * Reads back what applyImages wrote by following the key list under IMAGES_KEY and rebuilding
     * one Image from each referenced map, in list order.
     */
    public static List<Image> listImages(ILaunchConfiguration config) throws CoreException {
        List<Image> retval = new ArrayList<>();
        // A configuration without IMAGES_KEY yields an empty list rather than an error.
        List<String> imageKeys = config.getAttribute(IMAGES_KEY, new ArrayList<String>());

        for (String index: imageKeys) {
            // Every listed key must have its map stored, as applyImages guarantees; the map is
            // read with a null default and used without a check.
            Map <String,String> map = config.getAttribute(index, (Map) null);
            Image image = new Image();
            image.path = map.get(IMAGE_PATH_KEY);
            // Boolean.valueOf gives false for a missing or non-"true" value, so an absent load or
            // symbols entry reads as false.
            image.load = Boolean.valueOf(map.get(IMAGE_LOAD_KEY));
            image.symbols = Boolean.valueOf(map.get(IMAGE_SYMBOLS_KEY));
            retval.add(image);
        }
        return retval;
    }

    /**
     * Compare two launch configurations for equality.
     *
     * @param config1
     * @param config2
     * @return <code>true</code> if configurations are equal
     */
    public static boolean isEqual(ILaunchConfiguration config1, ILaunchConfiguration config2) {

        // First compare types
        try {
            // Configurations of different types are never equal, and a failure to read either type
            // is logged and also treated as not equal.
            if (!config1.getType().equals(config2.getType()))
                return false;
        } catch (CoreException exception) {
            LauncherPlugin.log(exception);
            return false;
        }

        try {
            // compare all string attributes
            for (String attr : ALL_STRING_ATTRIBUTES) {
                // Both sides default to the empty string, so a key missing on one side equals an
                // empty value on the other.
                if (!config1.getAttribute(attr, "").equals(config2.getAttribute(attr, "")))
                    return false;
            }

            // compare all boolean attributes

            for (String attr : ALL_BOOLEAN_ATTRIBUTES) {
                // Both sides default to false, so a missing boolean equals an explicit false.
                if (config1.getAttribute(attr, false) != config2.getAttribute(attr, false))
                    return false;
            }

            // compare all int attributes
            for (String attr : ALL_INT_ATTRIBUTES) {
                if (config1.getAttribute(attr, 0) != config2.getAttribute(attr, 0))
                    return false;
            }

            // compare all list attributes
            for (String attr : ALL_LIST_ATTRIBUTES) {
                // The list, map and set loops use fresh empty defaults, so a missing collection
                // equals an empty one.
                List list1 = config1.getAttribute(attr, new ArrayList());
                List list2 = config2.getAttribute(attr, new ArrayList());
                if (!list1.equals(list2))
                    return false;
            }

            // compare all map attributes
            for (String attr : ALL_MAP_ATTRIBUTES) {
                Map map1 = config1.getAttribute(attr, new HashMap());
                Map map2 = config2.getAttribute(attr, new HashMap());
                if (!map1.equals(map2))
                    return false;
            }

            // compare all set attributes
            for (String attr : ALL_SET_ATTRIBUTES) {
                Set set1 = config1.getAttribute(attr, new HashSet());
                Set set2 = config2.getAttribute(attr, new HashSet());
                if (!set1.equals(set2))
                    return false;
            }

            // compare any images listed

            List<Image> images1 = listImages(config1);
            List<Image> images2 = listImages(config2);

            // Sorting uses the natural ordering of Image, so the images must be mutually
            // comparable; sorting makes the comparison ignore stored order, so images A,B and B,A
            // compare equal. The lists are fresh copies from listImages, so the configurations
            // themselves are not reordered.
            Collections.sort(images1);
            Collections.sort(images2);

            if (!images1.equals(images2))
                return false;

        } catch (CoreException exception) {
            // Unlike the type check, a failure while reading attributes or images returns false
            // without logging.
            return false;
        }

        return true;
    }

    /**
     * Retrieves the human readable name of the core.
     * <br/>Format is "&lt;name&gt;:&lt;description&gt;".
     *
     * @param names Optional array ('null' is possible and will return "UNKNOWN").
     * @return A human readable core name.
     */
    public static String getCoreName(String [] names) {

        // names[0] is taken as the description and names[1] as the name; the name comes first in
        // the result, and "UNKNOWN" is used when neither gives any text.
        String coreName = null;
        String coreDesc = null;
        String uxName = "";
        if ((names != null) && (names.length > 0)) {
            coreDesc = names[0];
        }
        if ((names != null) && (names.length > 1)) {
            coreName = names[1];
        }

        if (coreName != null) {
            uxName += coreName;
        }
        // The description is appended only when it is non-empty and differs from the name built so
        // far. For example, {"desc","n"} gives "n:desc", {"n","n"} gives "n", {"desc"} gives
        // "desc", and {"", "n"} gives "n".
        if ((coreDesc != null) && !coreDesc.isEmpty() && !coreDesc.equals(uxName)) {
            if (!uxName.isEmpty()) {
                uxName += ":";
            }

            uxName += coreDesc;


        }
        // This covers a null or empty array, or one whose entries are null or empty, such as
        // {null} or {""}, each giving "UNKNOWN".
        if (uxName.isEmpty()) {
            uxName += "UNKNOWN";
        }

        return uxName;
    }

    /**
     * Sanitize user provided address value.
     *
     * This function strips leading and trailing whitespaces of the address
     * parameter.
     *
     *
     * @param address User-provided debug hardware server address value
     * @return Sanitized address of the debug hardware server
     */
    public static String sanitizeDebugHardwareAddress(String address) {
        // The address must be non-null, since trim is called on it directly; interior whitespace
        // is kept, so " a b " becomes "a b".
        return address.trim();
    }

}
