/*
 * Builds the launch-configuration upgraders that move saved Cortex-A15 model debug configurations
 * onto shipped DTSL options files. getUpgraders() loops over four platform names, then two
 * connection types, then five activities. Each leaf call to createConfigUpgrader yields one
 * DebugActivityUpgrader, so the list holds 4 × 2 × 5 = 40 entries. The four trace activities are
 * folded into the plain debug activity, and the trace choice is carried by the options name
 * instead.
 */
package com.belbelio.debugger.control.launchconfigurations;

import com.belbelio.debug.configdatabase.interfaces.IActivity;

import java.util.ArrayList;
import java.util.Collection;

final class VECortexA15BoardMigrationToDTSLOptions 
{
	/**
	 * Returns a new list on each call, filled in platform, then connection, then activity order;
	 * nothing is cached between calls.
	 */
	static Collection<ILaunchConfigurationUpgrader> getUpgraders()
	{
		ArrayList<ILaunchConfigurationUpgrader> upgraders = new ArrayList<ILaunchConfigurationUpgrader>();
	    
	    // Each model is registered under both platform name forms, giving one full upgrader set
	    // per name.
	    getUpgraders("ARM - Versatile Express Cortex-A15 Neon Soft Macrocell Model", upgraders);
	    getUpgraders("ARM Development Boards - Versatile Express Cortex-A15 Neon Soft Macrocell Model",upgraders);

	    getUpgraders("ARM - Versatile Express Cortex-A15 Soft Macrocell Model", upgraders);
	    getUpgraders("ARM Development Boards - Versatile Express Cortex-A15 Soft Macrocell Model",upgraders);

	    return upgraders;
	}

	private static void getUpgraders(String platformName, ArrayList<ILaunchConfigurationUpgrader> upgraders)
	{
		// Default upgraders for "Bare Metal" connection
		VECortexA15BoardMigrationToDTSLOptions.getUpgraders(platformName,"Bare Metal Debug", upgraders);

		// Default upgraders for "Linux Kernel" connection.
		VECortexA15BoardMigrationToDTSLOptions.getUpgraders(platformName,"Linux Kernel Debug", upgraders);
	}

	/**
	 * Adds five upgraders for one platform and connection type. The first keeps the debug activity
	 * name. The other four rename their trace activity to DEBUG_ACTIVITY and pick the matching
	 * options: for example, DEBUG_ETB_TRACE_ACTIVITY becomes DEBUG_ACTIVITY with
	 * DTSL_OPTIONS_ETB_TRACE.
	 */
	private static void getUpgraders(String platformName, String connectionType, ArrayList<ILaunchConfigurationUpgrader> upgraders)
	{

		upgraders.add(createConfigUpgrader(platformName, DEBUG_ACTIVITY, DTSL_OPTIONS_DEBUG, connectionType));
		upgraders.add(createConfigUpgrader(platformName, DEBUG_DSTREAM_TRACE_ACTIVITY, DEBUG_ACTIVITY, DTSL_OPTIONS_DSTREAM_TRACE, connectionType));
		upgraders.add(createConfigUpgrader(platformName, DEBUG_ETB_TRACE_ACTIVITY, DEBUG_ACTIVITY, DTSL_OPTIONS_ETB_TRACE, connectionType));
		upgraders.add(createConfigUpgrader(platformName, KO_DEBUG_DSTREAM_TRACE_ACTIVITY, DEBUG_ACTIVITY, DTSL_OPTIONS_KO_DSTREAM_TRACE, connectionType));
		upgraders.add(createConfigUpgrader(platformName, KO_DEBUG_ETB_TRACE_ACTIVITY, DEBUG_ACTIVITY, DTSL_OPTIONS_KO_ETB_TRACE, connectionType));
	}

	
	/**
	 * Shorthand for an activity whose name stays the same: it passes activityName as both the old
	 * and the new name.
	 */
	private static ILaunchConfigurationUpgrader createConfigUpgrader(String platform, String activityName, String dtslOptions, String connectionType)
	{
		return createConfigUpgrader(platform, activityName, activityName, dtslOptions, connectionType);
	}
	
	private static ILaunchConfigurationUpgrader createConfigUpgrader(String platform, String activityName, String newActivityName, String dtslOptions, String connectionType)
	{
		DebugActivityUpgrader upg = new DebugActivityUpgrader(platform, activityName, true);
		upg.addAttributeModifier("config_db_activity_name", activityName, newActivityName);				
		upg.addAttributeModifier("dtsl_options_file", "default", dtslOptions);
		
		// Matched on the literal connection-type string with no third argument, whereas the A15x2
		// class passes ".*" patterns with a true flag here.
		upg.addAttributeToMatchAgainst("config_db_connection_type", connectionType);
		upg.addAttributeModifier("dtsl_config", "DtslScript");
		upg.addAttributeModifier("dtsl_tracecapture_option", "options.traceBuffer.traceCapture");
		upg.addAttributeModifier("config_db_connection_keys","eventviewer_tracesource dtsl_tracecapture_option dtsl_config rvi_address config_file dtsl_config_script TCP_KILL_ON_EXIT TCP_DISABLE_EXTENDED_MODE");
		upg.addAttributeModifier("FILES.SELECTED_DEBUG_OPEATION",IActivity.TypeID.ICE_DEBUG.toString());
		
		return(upg);		
	}

	
	static private final String DTSL_OPTIONS_DEBUG = "Debug (shipped)";
	static private final String DTSL_OPTIONS_DSTREAM_TRACE = "DSTREAM Trace (shipped)";
	static private final String DTSL_OPTIONS_ETB_TRACE = "ETB Trace (shipped)";
	static private final String DTSL_OPTIONS_KO_DSTREAM_TRACE = "Kernel Only DSTREAM Trace (shipped)";
	static private final String DTSL_OPTIONS_KO_ETB_TRACE = "Kernel Only ETB Trace (shipped)";

	/**
	 * Only DEBUG_ACTIVITY is written back as a new name; the other four are matched and renamed to
	 * it.
	 */
	static private final String DEBUG_ACTIVITY = "Debug Cortex-A15 via DSTREAM/RVI";
	static private final String DEBUG_DSTREAM_TRACE_ACTIVITY = "Debug and Trace Cortex-A15 via DSTREAM";
	static private final String DEBUG_ETB_TRACE_ACTIVITY = "Debug and ETB Trace Cortex-A15 via DSTREAM/RVI";
	static private final String KO_DEBUG_DSTREAM_TRACE_ACTIVITY = "Debug and kernel-only Trace Cortex-A15 via DSTREAM";
	static private final String KO_DEBUG_ETB_TRACE_ACTIVITY = "Debug and ETB kernel-only Trace Cortex-A15 via DSTREAM/RVI";	

}
