/*
 * Collects the help context ids for the debugger's views and dialogs. It also offers one static
 * method that attaches such an id to an SWT control through the workbench help system.
 */
package com.belbelio.debugger.plugin;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * Help context ids for views and dialogs. These are separate from the view ids used by the
 * perspective, e.g. "com.belbelio.debugger.ux.breakpoints" here against "debugger.view.BreakpointView"
 * there, so one cannot be passed where the other is expected.
 */
public class DebuggerHelp
{
	// views
	public static final String BREAKPOINT_VIEW = "com.belbelio.debugger.ux.breakpoints";
	/**
	 * Each value follows the pattern "com.belbelio.debugger.ux." plus a short name. The short name
	 * does not always match the constant name, for example COMMANDS_VIEW against "commands" but
	 * SEMIHOSTING_VIEW against "semihosting".
	 */
	public static final String CONTROL_VIEW = "com.belbelio.debugger.ux.control";
	public static final String COMMANDS_VIEW = "com.belbelio.debugger.ux.commands";
	public static final String DISASSEMBLY_VIEW = "com.belbelio.debugger.ux.disassembly";
	public static final String HISTORY_VIEW = "com.belbelio.debugger.ux.history";
	public static final String MEMORY_VIEW = "com.belbelio.debugger.ux.memory";
	public static final String REGISTER_VIEW = "com.belbelio.debugger.ux.registers";
	public static final String SCREEN_VIEW = "com.belbelio.debugger.ux.screen";
	public static final String TRACE_VIEW = "com.belbelio.debugger.ux.trace";
	public static final String TRACE_CODE_COVERAGE = "com.belbelio.debugger.ux.codeCoverage";
	public static final String TRACE_NAV_VIEW = "com.belbelio.debugger.ux.traceNav";
	public static final String SCRIPTS_VIEW = "com.belbelio.debugger.ux.scripts";
	public static final String SEMIHOSTING_VIEW = "com.belbelio.debugger.ux.semihosting";
	public static final String TARGET_CONSOLE_VIEW = "com.belbelio.debugger.ux.targetConsole";
	public static final String VARIABLES_VIEW = "com.belbelio.debugger.ux.variables";
	public static final String EXPRESSIONS_VIEW = "com.belbelio.debugger.ux.expressions";
	public static final String FUNCTIONS_VIEW = "com.belbelio.debugger.ux.functions";
	
	/**
	 * From here on the list mixes dialog ids with a few more view ids (TARGET_VIEW, MODULES_VIEW,
	 * EVENTS_VIEW, DATA_VIEW). A constant's place in the list does not tell whether it names a
	 * view or a dialog.
	 */
	public static final String SUBSTITUTE_PATH_DIALOG = "com.belbelio.debugger.ux.SubstitutePathDialog";
	public static final String SIGNALS_DIALOG = "com.belbelio.debugger.ux.signalsDialog";
	public static final String OPEN_LAUNCH_CONFIGURATION = "com.belbelio.debugger.ux.openLaunchConfiguration";
	/**
	 * Breakpoints, watchpoints and tracepoints each have their own properties id, so each kind of
	 * properties dialog can point to its own help.
	 */
	public static final String BREAKPOINT_PROPERTIES = "com.belbelio.debugger.ux.breakpointProperties";
	public static final String TRACE_EXPORT_DIALOG = "com.belbelio.debugger.ux.traceExportDialog";
	public static final String TRACE_FILTER_DIALOG = "com.belbelio.debugger.ux.traceFilterDialog";
	public static final String WATCHPOINT_PROPERTIES = "com.belbelio.debugger.ux.watchpointProperties";
	public static final String TRACEPOINT_PROPERTIES = "com.belbelio.debugger.ux.tracepointProperties";
	public static final String TARGET_VIEW = "com.belbelio.debugger.ux.target";
	public static final String LOAD_DEBUGGER_FILES_DIALOG = "com.belbelio.debugger.ux.loadDebuggerFilesDialog";
	public static final String ADD_WATCHPOINT_DIALOG = "com.belbelio.debugger.ux.addWatchpoint";
	public static final String MODULES_VIEW = "com.belbelio.debugger.ux.modules";
	public static final String EXPORT_MEMORY_DIALOG = "com.belbelio.debugger.ux.exportMemoryDialog";
	public static final String IMPORT_MEMORY_DIALOG = "com.belbelio.debugger.ux.importMemoryDialog";
	public static final String FUNCTION_FILTER_DIALOG = "com.belbelio.debugger.ux.functionFilterDialog";
	public static final String FILL_MEMORY_DIALOG = "com.belbelio.debugger.ux.fillMemoryDialog";
	public static final String AUTO_REFRESH_DIALOG = "com.belbelio.debugger.ux.autoRefreshDialog";
	public static final String EVENTS_VIEW = "com.belbelio.debugger.ux.events";
	public static final String EVENTS_CONFIGURATION_DIALOG = "com.belbelio.debugger.ux.eventsConfigurationDialog";
	public static final String SCRIPTS_PARAMETER_DIALOG = "com.belbelio.debugger.ux.scriptsParametersDialog";
	public static final String TRACE_DEPTH_DIALOG = "com.belbelio.debugger.ux.traceDepthDialog";
	public static final String DATA_VIEW = "com.belbelio.debugger.ux.dataView";

	/**
	 * Associate a control with a help context id
	 */
	public static void register(Control control, String id)
	{
		// PlatformUI.getWorkbench throws IllegalStateException when no workbench is running, so
		// this only works once the workbench is up. Like any SWT control call, it must run on the
		// UI thread. The id is then used when the user asks for context help on the control.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(control, id);
	}
}
