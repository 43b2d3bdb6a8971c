/*
 * Holds the localized texts of the Debugger tab as package-private static strings, filled by the
 * static initializer through LocalizedMessages. DebuggerTab reads them for its tab name, group
 * titles and tooltips, and for the error messages set by its validity checks. The fields have no
 * initial values of their own, so any text they hold comes from that initializer.
 */
package com.belbelio.debugger.launcher2.tabs.debugger;

import com.belbelio.debugger.launcher2.LocalizedMessages;

public class DebuggerTabMessages {

	/**
	 * Set as the error by the bare metal check when stop at entry or stop at main has no symbol
	 * file.
	 */
	static String M_DEBUGGER_TAB_BARE_MISSING_SYM_FILE; 

	/**
	 * Set as the error by the non bare metal check when the run type is not connect only and no
	 * symbol file is found.
	 */
	static String M_DEBUGGER_TAB_APP_MISSING_SYM_FILE;

	static String M_DEBUGGER_TAB_BARE_METAL_MISSING_APP;

	static String M_SCRIPT_FILE_NOT_EXIST;
	
	static String M_SCRIPT_NOT_FILE;

	/**
	 * Title and tooltip of the paths group passed to FilesPanel.
	 */
	static String M_PATHS;

	static String M_PATHS_TOOLTIP; 
	
	static String M_USE_DEFAULT;
	
	static String M_DEBUGGER_TAB_NAME;

	static String M_CMD_WORKSPACE_TOOLTIP;

	static String M_CMD_WORKSPACE_TITLE;

	static String M_CMD_WORKSPACE_MESSAGE;

	static String M_CMD_WORKSPACE_TEXT;
	
	static String M_CMD_FS_TEXT;
	
	static String M_CMD_FS_TOOLTIP;

	/**
	 * Label given to the host working directory block.
	 */
	static String M_HOST_WORKING_DIR;

	static String M_TARGET_WORKING_DIR;

	static String M_EXECUTE_COMMANDS;

	static String M_EXECUTE_COMMANDS_TOOLTIP;
	
	static String M_RUN_CONTROL;

	static String M_RUN_CONTROL_TOOLTIP; 
	
	static String M_BROWSE;

	static String M_BROWSE_TOOLTIP; 
	
	static String M_WORKSPACE;

	static String M_WORKSPACE_TOOLTIP; 

	static String M_CONNECT_ONLY;

	static String M_CONNECT_ONLY_TOOLTIP;

	static String M_STOP_AT_ENTRY;

	static String M_STOP_AT_ENTRY_APP_TOOLTIP;
	
	static String M_STOP_AT_ENTRY_BARE_TOOLTIP;

	static String M_STOP_AT_MAIN;

	static String M_STOP_AT_MAIN_TOOLTIP;

	static String M_SYMBOL_TOOLTIP;

	static String M_RUN_DEBUG_INITIALIZATION_SCRIPT;

	static String M_RUN_DEBUG_INITIALIZATION_SCRIPT_TOOLTIP;

	static String M_RUN_TARGET_INITIALIZATION_SCRIPT;

	static String M_RUN_TARGET_INITIALIZATION_SCRIPT_TOOLTIP;

	static String M_TARGET_INITIALIZATION_SCRIPT_TOOLTIP;

	static String M_DEBUG_INITIALIZATION_SCRIPT_TOOLTIP;

	static String M_ERROR_NO_SCRIPT;

	static String M_ERROR_NO_COMMANDS;

	static String M_ERROR_NO_SYMBOL;

	/**
	 * Error set when an Android configuration has a stop expression.
	 */
	static String M_ERROR_ANDROID_RFM;
	
	static String M_NO_WORKING_DIR;

	static String M_WORKING_DIR_NOT_EXIST;

	static String M_WORKING_DIR_NOT_DIR;

	static String M_WORKING_DIR_NOT_CANT_WRITE;

	static String M_HOST_WORKING_DIR_GROUP_TOOLTIP;

	static String M_HOST_WORKING_DIR_DEFAULT_TOOLTIP;

	static String M_HOST_WORKING_DIR_TOOLTIP;

	static String M_HOST_WORKING_DIR_ECLIPSE_PROMPT_VAR;

	static String M_FILTER_ALL_TITLE;

	static String M_FILTER_DS_TITLE;

	static String M_FILTER_PY_TITLE;

	static String M_FILTER_ALL_VALUE;

	static String M_FILTER_DS_VALUE;

	static String M_FILTER_PY_VALUE;

	static {
    	// In Java, reading any of these fields from another class first initializes the class, so
    	// this block runs before the first read.
    	LocalizedMessages.initialize(DebuggerTabMessages.class);
	}
}
