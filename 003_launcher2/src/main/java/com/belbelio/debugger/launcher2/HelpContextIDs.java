/*
 * Holds the full help context IDs for launcher tabs, panels, preference pages, dialogs and the
 * RTOS tab, and attaches one of them to an SWT control. Each ID is PREFIX followed by a key
 * string, so every value starts with the launcher2 package name. The help content must define the
 * same full strings, because the help system matches on the value, not on the Java constant's
 * name. Callers build a control and pass it with one of these constants to register, which hands
 * both to the workbench help system.
 */
package com.belbelio.debugger.launcher2;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class HelpContextIDs
{
	/**
	 * The trailing dot makes the result fully qualified: PREFIX + "HELPID_TAB_FILES" gives
	 * "com.belbelio.debugger.launcher2.HELPID_TAB_FILES".
	 */
	public static final String PREFIX = "com.belbelio.debugger.launcher2.";
	public static final String HELPID_TAB_CONNECTION = PREFIX + "HELPID_TAB_CONNECTION";
	public static final String HELPID_CBO_FILES_TAB_DEBUG_OP = PREFIX + "HELPID_CBO_FILES_TAB_DEBUG_OP";
	public static final String HELPID_TAB_CONNECTION_CHK_USE_VFS = PREFIX + "HELPID_TAB_CONNECTION_CHK_USE_VFS";
	public static final String HELPID_TAB_CONNECTION_TXT_VFS_HOST_PATH = PREFIX + "HELPID_TAB_CONNECTION_TXT_VFS_HOST_PATH";
	public static final String HELPID_TAB_CONNECTION_BROWSER_DIALOG = PREFIX + "HELPID_TAB_CONNECTION_BROWSER_DIALOG";
	/**
	 * Unlike its neighbours, this constant's name has no HELPID_ prefix, but its value follows the
	 * same PREFIX + name pattern.
	 */
	public static final String CONFIG_DB_PARAM = PREFIX + "CONFIG_DB_PARAM";
	public static final String HELPID_CBO_CONNECTION_TAB_PLATFORM = PREFIX + "HELPID_CBO_CONNECTION_TAB_PLATFORM";
	public static final String HELPID_CBO_CONNECTION_TAB_PROJECT = PREFIX + "HELPID_CBO_CONNECTION_TAB_PROJECT";
	public static final String HELPID_TAB_CONNECTION_GDBSERVER_EXTENDED_MODE = PREFIX + "HELPID_TAB_CONNECTION_GDBSERVER_EXTENDED_MODE";
	public static final String HELPID_TAB_CONNECTION_GDBSERVER_TERM_ON_DIS = PREFIX + "HELPID_TAB_CONNECTION_GDBSERVER_TERM_ON_DIS";
	public static final String HELPID_TAB_CONNECTION_RSE_SELECTOR = PREFIX + "HELPID_TAB_CONNECTION_RSE_SELECTOR";
	public static final String HELPID_TAB_CONNECTION_USE_RSE_RADIO = PREFIX + "HELPID_TAB_CONNECTION_USE_RSE_RADIO";
	public static final String HELPID_TAB_CONNECTION_HW_BROWSE_BUTTON = PREFIX + "HELPID_TAB_CONNECTION_HW_BROWSE_BUTTON";
	public static final String HELPID_TAB_CONNECTION_ANDROID_SELECTOR = PREFIX + "HELPID_TAB_CONNECTION_ANDROID_SELECTOR";
	public static final String HELPID_TAB_CONNECTION_ANDROID_DETAILS = PREFIX + "HELPID_TAB_CONNECTION_ANDROID_DETAILS";
	public static final String HELPID_TAB_CONNECTION_ANDROID_AS_ROOT = PREFIX + "HELPID_TAB_CONNECTION_ANDROID_AS_ROOT";
	public static final String HELPID_TAB_CONNECTION_ANDROID_KILL_PROCESS = PREFIX + "HELPID_TAB_CONNECTION_ANDROID_KILL_PROCESS";
	public static final String HELPID_FILE_SELECTION_PANEL_VALUE = PREFIX + "HELPID_FILE_SELECTION_PANEL_VALUE";
	public static final String HELPID_CBO_FILE_SELECTION_RESOURCE_TYPE = PREFIX + "HELPID_CBO_FILE_SELECTION_RESOURCE_TYPE";
	public static final String HELPID_CMD_FILE_SELECTION_PANEL_BROWSE = PREFIX + "HELPID_CMD_FILE_SELECTION_PANEL_BROWSE";
	public static final String HELPID_CMD_FILE_SELECTION_PANEL_WORKSPACE_FILE = PREFIX + "HELPID_CMD_FILE_SELECTION_PANEL_WORKSPACE_FILE";
	public static final String HELPID_CMD_FILE_SELECTION_PANEL_WORKSPACE_DIR = PREFIX + "HELPID_CMD_FILE_SELECTION_PANEL_WORKSPACE_DIR";
	public static final String HELPID_CMD_FILES_PANEL_ADD = PREFIX + "HELPID_CMD_FILES_PANEL_ADD";
	public static final String HELPID_CMD_FILES_PANEL_REMOVE = PREFIX + "HELPID_CMD_FILES_PANEL_REMOVE";
	public static final String HELPID_TAB_FILES = PREFIX + "HELPID_TAB_FILES";
	public static final String HELPID_CMD_FILE_SELECTION_PANEL_BROWSE_DIR = PREFIX + "HELPID_CMD_FILE_SELECTION_PANEL_BROWSE_DIR";
	public static final String HELPID_CHK_ON_DEMAND_LOAD = PREFIX + "HELPID_CHK_ON_DEMAND_LOAD";
	public static final String HELPID_CHK_ALSO_LOAD_SYMBOLS = PREFIX + "HELPID_CHK_ALSO_LOAD_SYMBOLS";
	public static final String HELPID_FILE_ANDROID_PACKAGE = PREFIX + "HELPID_FILE_ANDROID_PACKAGE";
	public static final String HELPID_FILE_ANDROID_PROCESS = PREFIX + "HELPID_FILE_ANDROID_PROCESS";
	public static final String HELPID_FILE_ANDROID_ACTIVITY = PREFIX + "HELPID_FILE_ANDROID_ACTIVITY";
	public static final String HELPID_TAB_DEBUGGER = PREFIX + "HELPID_TAB_DEBUGGER";
	public static final String HELPID_TAB_DEBUGGER_CMD_CONNECT_ONLY = PREFIX + "HELPID_TAB_DEBUGGER_CMD_CONNECT_ONLY";
	public static final String HELPID_TAB_DEBUGGER_CMD_STOP_AT_ENTRY = PREFIX + "HELPID_TAB_DEBUGGER_CMD_STOP_AT_ENTRY";
	public static final String HELPID_TAB_DEBUGGER_CMD_STOP_AT_MAIN = PREFIX + "HELPID_TAB_DEBUGGER_CMD_STOP_AT_MAIN";
	public static final String HELPID_TAB_DEBUGGER_TXT_STOP_AT = PREFIX + "HELPID_TAB_DEBUGGER_TXT_STOP_AT";
	/**
	 * The value ends in HELPID_TAB_DEBUGGER_OPT_RUN_POST_CONNECT_SCRIPT, not in this constant's
	 * name, so help content must be keyed on that string.
	 */
	public static final String HELPID_TAB_DEBUGGER_OPT_RUN_DEBUG_INITIALIZATION_SCRIPT = PREFIX + "HELPID_TAB_DEBUGGER_OPT_RUN_POST_CONNECT_SCRIPT";
	/**
	 * The value key is HELPID_TAB_DEBUGGER_OPT_RUN_DEBUG_SESSION_SCRIPT, which differs from the
	 * constant's name; only the string reaches the help system.
	 */
	public static final String HELPID_TAB_DEBUGGER_OPT_RUN_TARGET_INITIALIZATION_SCRIPT = PREFIX + "HELPID_TAB_DEBUGGER_OPT_RUN_DEBUG_SESSION_SCRIPT";
	/**
	 * The value key is HELPID_TAB_DEBUGGER_TXT_DEBUG_SESSION_SCRIPT, which pairs this text field
	 * with the option on the line above by key.
	 */
	public static final String HELPID_TAB_DEBUGGER_TXT_TARGET_INITIALIZATION_SCRIPT = PREFIX + "HELPID_TAB_DEBUGGER_TXT_DEBUG_SESSION_SCRIPT";
	/**
	 * The value key is HELPID_TAB_DEBUGGER_TXT_POST_CONNECT_SCRIPT, which pairs it with the
	 * RUN_POST_CONNECT_SCRIPT option key two lines up.
	 */
	public static final String HELPID_TAB_DEBUGGER_TXT_DEBUG_INITIALIZATION_SCRIPT = PREFIX + "HELPID_TAB_DEBUGGER_TXT_POST_CONNECT_SCRIPT";
	public static final String HELPID_TAB_DEBUGGER_CHK_EXEC_COMMANDS = PREFIX + "HELPID_TAB_DEBUGGER_CHK_EXEC_COMMANDS";
	public static final String HELPID_TAB_DEBUGGER_TXT_EXEC_COMMANDS = PREFIX + "HELPID_TAB_DEBUGGER_TXT_EXEC_COMMANDS";
	public static final String HELPID_TAB_DEBUGGER_CHK_HOST_WORKING_DIR_USE_DEFAULT = PREFIX + "HELPID_TAB_DEBUGGER_CHK_HOST_WORKING_DIR_USE_DEFAULT";
	public static final String HELPID_TAB_DEBUGGER_TXT_HOST_WORKING_DIR = PREFIX + "HELPID_TAB_DEBUGGER_TXT_HOST_WORKING_DIR";
	public static final String HELPID_TAB_ARGS = PREFIX + "HELPID_TAB_ARGS";
	public static final String HELPID_TAB_ARGS_CMD_VARS = PREFIX + "HELPID_TAB_ARGS_CMD_VARS";
	public static final String HELPID_TAB_ARGS_TXT = PREFIX + "HELPID_TAB_ARGS_TXT";
	public static final String HELPID_TAB_EVENT_VIEWER_FILE = PREFIX + "HELPID_TAB_EVENT_VIEWER_FILE";
	public static final String HELPID_TAB_EVENT_VIEWER_CHANNEL = PREFIX + "HELPID_TAB_EVENT_VIEWER_CHANNEL";
	public static final String HELPID_TAB_EVENT_VIEWER_ENCODING = PREFIX + "HELPID_TAB_EVENT_VIEWER_ENCODING";
	public static final String HELPID_TAB_EVENT_VIEWER_ENABLE = PREFIX + "HELPID_TAB_EVENT_VIEWER_ENABLE";
	public static final String HELPID_TAB_EVENT_VIEWER_NEW = PREFIX + "HELPID_TAB_EVENT_VIEWER_NEW";
	public static final String HELPID_TAB_EVENT_VIEWER_MAX = PREFIX + "HELPID_TAB_EVENT_VIEWER_MAX";
	/**
	 * This constant and the seven after it, through the rebuild button, all hold the same key,
	 * config_db_preferences. Registering any of these controls therefore shows the same help
	 * topic, and giving one control its own topic means changing its value here.
	 */
	public static final String HELPID_CONFIG_DB_PATH_CONTROL = PREFIX + "config_db_preferences";
	public static final String HELPID_CONFIG_DB_PATH_LIST_CONTROL = PREFIX + "config_db_preferences";
	public static final String HELPID_CONFIG_DB_PATH_ADD_BUTTON = PREFIX + "config_db_preferences";
	public static final String HELPID_CONFIG_DB_PATH_EDIT_BUTTON = PREFIX + "config_db_preferences";
	public static final String HELPID_CONFIG_DB_PATH_REMOVE_BUTTON = PREFIX + "config_db_preferences";
	public static final String HELPID_CONFIG_DB_PATH_UP_BUTTON = PREFIX + "config_db_preferences";
	public static final String HELPID_CONFIG_DB_PATH_DOWN_BUTTON = PREFIX + "config_db_preferences";
	public static final String HELPID_CONFIG_DB_PATH_REBUILD_BUTTON = PREFIX + "config_db_preferences";
	/**
	 * These three config database IDs go back to keys that match their constant names, so each
	 * maps to its own help topic.
	 */
	public static final String HELPID_CONFIG_DB_PATH_NAME = PREFIX + "HELPID_CONFIG_DB_PATH_NAME";
	public static final String HELPID_CONFIG_DB_LOCATION = PREFIX + "HELPID_CONFIG_DB_LOCATION";
	public static final String HELPID_CONFIG_DB_BROWSE_BUTTON = PREFIX + "HELPID_CONFIG_DB_BROWSE_BUTTON";
	public static final String HELPID_DTSL_EDITOR = PREFIX + "HELPID_DTSL_EDITOR";
	public static final String HELPID_LAUNCH_CONFIGURATION_UPGRADE_DIALOG = PREFIX + "HELPID_LAUNCH_CONFIGURATION_UPGRADE_DIALOG";
	/**
	 * The RTOS IDs use short lowercase keys, for example PREFIX + "rtos_tab", rather than their
	 * constant names; help content must use these exact strings.
	 */
	public static final String HELPID_RTOS_TAB = PREFIX + "rtos_tab";
	public static final String HELPID_RTOS_TAB_SELECTOR = PREFIX + "rtos_selector";
	public static final String HELPID_RTOS_TAB_INFORMATION = PREFIX + "rtos_information";
	/**
	 * Associates id with control through the workbench help system, so context help asked for on
	 * that control opens the topic for id. It needs a running workbench, since
	 * PlatformUI.getWorkbench throws IllegalStateException otherwise. The id must match a context
	 * defined in help content for anything useful to appear.
	 */
	public static void register(Control control, String id)
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(control, id);
	}
}
