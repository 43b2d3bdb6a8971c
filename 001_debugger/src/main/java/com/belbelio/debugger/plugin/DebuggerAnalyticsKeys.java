/*
 * Declares string keys for usage analytics: a product name, one key for each debugger view that
 * gets created, and keys for debug session capture metrics. The interface holds only constants and
 * no methods.
 */
package com.belbelio.debugger.plugin;

public interface DebuggerAnalyticsKeys
{
	/**
	 * The product value stands apart from the event keys below it.
	 */
	public static final String PRODUCT = "debugger";

	/**
	 * Every CREATE_VIEW value is its constant's name in lower case. A new view key that follows
	 * the same pattern stays consistent with the rest.
	 */
	public static final String CREATE_VIEW_DEBUG_CONTROL = "create_view_debug_control";
	public static final String CREATE_VIEW_COMMANDS = "create_view_commands";
	public static final String CREATE_VIEW_HISTORY = "create_view_history";
	public static final String CREATE_VIEW_SCRIPTS = "create_view_scripts";
	public static final String CREATE_VIEW_VARIABLES = "create_view_variables";
	public static final String CREATE_VIEW_BREAKPOINTS = "create_view_breakpoints";
	public static final String CREATE_VIEW_REGISTERS = "create_view_registers";
	public static final String CREATE_VIEW_EXPRESSIONS = "create_view_expressions";
	public static final String CREATE_VIEW_FUNCTIONS = "create_view_functions";
	public static final String CREATE_VIEW_RTOS_DATA = "create_view_rtos_data"; 
	public static final String CREATE_VIEW_DISASSEMBLY = "create_view_disassembly";
	public static final String CREATE_VIEW_MEMORY = "create_view_memory";
	public static final String CREATE_VIEW_MODULES = "create_view_modules";
	public static final String CREATE_VIEW_EVENTS = "create_view_events";
	
	public static final String CREATE_VIEW_OUTLINE = "create_view_outline";
	public static final String CREATE_VIEW_TRACE = "create_view_trace";
	public static final String CREATE_VIEW_SCREEN = "create_view_screen";
	public static final String CREATE_VIEW_TARGET = "create_view_target";
	
	/**
	 * The two console keys come last in the view keys, after the outline, trace, screen and target
	 * keys.
	 */
	public static final String CREATE_VIEW_APP_CONSOLE = "create_view_app_console";
	public static final String CREATE_VIEW_TARGET_CONSOLE = "create_view_target_console";
	
	// Debug session capture metrics
	public static final String DEBUG_CONTROL_LOAD = "debug_contol_load";
	/**
	 * The four capture keys share the "debug_capture_" prefix. OTHER is the only one not named
	 * after a specific capture source.
	 */
	public static final String DEBUG_CAPTURE_DSTREAM = "debug_capture_dstream";
	public static final String DEBUG_CAPTURE_VSTREAM = "debug_capture_vstream";
	public static final String DEBUG_CAPTURE_RVI = "debug_capture_rvi";
	public static final String DEBUG_CAPTURE_OTHER = "debug_capture_other";
}
