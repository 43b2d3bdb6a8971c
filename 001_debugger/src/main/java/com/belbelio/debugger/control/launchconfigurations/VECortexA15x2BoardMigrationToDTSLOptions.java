/*
 * Builds launch-configuration upgraders for the dual Cortex-A15 model and V2P-CA15 boards, moving
 * each saved activity onto a shipped DTSL options file. getUpgraders() crosses four platform names
 * with two connection-type patterns and eighteen activities, so the list holds 4 × 2 × 18 = 144
 * DebugActivityUpgrader entries. Each upgrader matches the old connection pattern and an options
 * file of "Not Available" or "default". It then writes a fixed connection-type name. Trace
 * activities for core 0, core 1 and the SMP pair are folded into the debug activity of the same
 * core, and the trace mode moves into the options name.
 */
package com.belbelio.debugger.control.launchconfigurations;

import com.belbelio.debug.configdatabase.interfaces.IActivity;

import java.util.ArrayList;
import java.util.Collection;

final class VECortexA15x2BoardMigrationToDTSLOptions 
{
	/**
	 * Returns a new list on each call; both the "ARM - " names and the "ARM Development Boards - "
	 * names get a full set.
	 */
	static Collection<ILaunchConfigurationUpgrader> getUpgraders()
	{
		ArrayList<ILaunchConfigurationUpgrader> upgraders = new ArrayList<ILaunchConfigurationUpgrader>();
	    getUpgraders(PLATFORM_VERSATILE_EXPRESS_CORTEX_A15x2_SMM,upgraders);
	    getUpgraders(PLATFORM_VERSATILE_EXPRESS_V2P_CA15,upgraders);

	    getUpgraders(DEV_PLATFORM_VERSATILE_EXPRESS_CORTEX_A15x2_SMM,upgraders);
	    getUpgraders(DEV_PLATFORM_VERSATILE_EXPRESS_V2P_CA15,upgraders);

	    return upgraders;
	}

	/**
	 * Each platform gets two sets, one per connection pattern, rather than one per literal
	 * connection type as in the single-A15 class.
	 */
	private static void getUpgraders(String platformName, ArrayList<ILaunchConfigurationUpgrader> upgraders)
	{
	
	    getUpgraders(platformName, OLD_BARE_METAL_PATTERN, upgraders);
	    getUpgraders(platformName, OLD_LINUX_KERNEL_PATTERN, upgraders);
	}
	
	/**
	 * Adds eighteen upgraders. First come three debug activities that keep their names and get
	 * "Debug (shipped)". Next come twelve trace activities in threes (core 0, core 1, SMP). Last
	 * come three capitalised kernel-only ETB spellings. For example, KO_DEBUG_ETB_TRACE_ACTIVITY_1
	 * becomes DEBUG_ACTIVITY_1 with DTSL_OPTIONS_KO_ETB_TRACE_1.
	 */
	private static void getUpgraders(String platformName, String connectionType, ArrayList<ILaunchConfigurationUpgrader> upgraders)
	{
	    	upgraders.add(createConfigUpgrader(platformName, DEBUG_ACTIVITY_0, DTSL_OPTIONS_DEBUG, connectionType));
	        upgraders.add(createConfigUpgrader(platformName, DEBUG_ACTIVITY_1, DTSL_OPTIONS_DEBUG, connectionType));
	        upgraders.add(createConfigUpgrader(platformName, DEBUG_ACTIVITY_SMP, DTSL_OPTIONS_DEBUG, connectionType));
	        upgraders.add(createConfigUpgrader(platformName, DEBUG_DSTREAM_TRACE_ACTIVITY_0, DEBUG_ACTIVITY_0, DTSL_OPTIONS_DSTREAM_TRACE_0, connectionType));
	        upgraders.add(createConfigUpgrader(platformName, DEBUG_DSTREAM_TRACE_ACTIVITY_1, DEBUG_ACTIVITY_1, DTSL_OPTIONS_DSTREAM_TRACE_1, connectionType));
	        upgraders.add(createConfigUpgrader(platformName, DEBUG_DSTREAM_TRACE_ACTIVITY_SMP, DEBUG_ACTIVITY_SMP, DTSL_OPTIONS_DSTREAM_TRACE_SMP, connectionType));
	        upgraders.add(createConfigUpgrader(platformName, DEBUG_ETB_TRACE_ACTIVITY_0, DEBUG_ACTIVITY_0, DTSL_OPTIONS_ETB_TRACE_0, connectionType));
	        upgraders.add(createConfigUpgrader(platformName, DEBUG_ETB_TRACE_ACTIVITY_1, DEBUG_ACTIVITY_1, DTSL_OPTIONS_ETB_TRACE_1, connectionType));
	        upgraders.add(createConfigUpgrader(platformName, DEBUG_ETB_TRACE_ACTIVITY_SMP, DEBUG_ACTIVITY_SMP, DTSL_OPTIONS_ETB_TRACE_SMP, connectionType));
	        upgraders.add(createConfigUpgrader(platformName, KO_DEBUG_DSTREAM_TRACE_ACTIVITY_0, DEBUG_ACTIVITY_0, DTSL_OPTIONS_KO_DSTREAM_TRACE_0, connectionType));
	        upgraders.add(createConfigUpgrader(platformName, KO_DEBUG_DSTREAM_TRACE_ACTIVITY_1, DEBUG_ACTIVITY_1, DTSL_OPTIONS_KO_DSTREAM_TRACE_1, connectionType));
	        upgraders.add(createConfigUpgrader(platformName, KO_DEBUG_DSTREAM_TRACE_ACTIVITY_SMP, DEBUG_ACTIVITY_SMP, DTSL_OPTIONS_KO_DSTREAM_TRACE_SMP, connectionType));
	        upgraders.add(createConfigUpgrader(platformName, KO_DEBUG_ETB_TRACE_ACTIVITY_0, DEBUG_ACTIVITY_0, DTSL_OPTIONS_KO_ETB_TRACE_0, connectionType));
	        upgraders.add(createConfigUpgrader(platformName, KO_DEBUG_ETB_TRACE_ACTIVITY_1, DEBUG_ACTIVITY_1, DTSL_OPTIONS_KO_ETB_TRACE_1, connectionType));
	        upgraders.add(createConfigUpgrader(platformName, KO_DEBUG_ETB_TRACE_ACTIVITY_SMP, DEBUG_ACTIVITY_SMP, DTSL_OPTIONS_KO_ETB_TRACE_SMP, connectionType));
	        // These three use the same targets as the three lines above, so either spelling of a
	        // kernel-only ETB activity ends up with the same activity name and options file.
	        upgraders.add(createConfigUpgrader(platformName, KO_DEBUG_ETB_TRACE_ACTIVITY_0_V2P, DEBUG_ACTIVITY_0, DTSL_OPTIONS_KO_ETB_TRACE_0, connectionType));
	        upgraders.add(createConfigUpgrader(platformName, KO_DEBUG_ETB_TRACE_ACTIVITY_1_V2P, DEBUG_ACTIVITY_1, DTSL_OPTIONS_KO_ETB_TRACE_1, connectionType));
	        upgraders.add(createConfigUpgrader(platformName, KO_DEBUG_ETB_TRACE_ACTIVITY_SMP_V2P, DEBUG_ACTIVITY_SMP, DTSL_OPTIONS_KO_ETB_TRACE_SMP, connectionType));
	}
	
	private static ILaunchConfigurationUpgrader createConfigUpgrader(String platform, String activityName, String dtslOptions, String connectionType)
	{
		// Shorthand for the three debug activities, which keep their name: activityName is passed
		// as both the old and the new name.
		return createConfigUpgrader(platform, activityName, activityName, dtslOptions, connectionType);
	}
	
	private static ILaunchConfigurationUpgrader createConfigUpgrader(String platform, String activityName, String newActivityName, String dtslOptions, String connectionType)
	{
		DebugActivityUpgrader upg = new DebugActivityUpgrader(platform, activityName, true);
		upg.addAttributeModifier("config_db_activity_name", activityName, newActivityName);				
		// The options file is matched against "Not Available|default" with the true flag, the same
		// flag the connection-type pattern match below uses. The shipped options name is then
		// written in a separate step.
		upg.addAttributeToMatchAgainst("dtsl_options_file", "Not Available|default", true);
		upg.addAttributeModifier("dtsl_options_file", dtslOptions);
		upg.addAttributeModifier("dtsl_config", "DtslScript");
		// The script path is added only for the exact "ARM - Versatile_Express_V2P-CA15" name.
		// Because equals is case-sensitive and exact, the Development Boards form of that board
		// and both model platforms get no dtsl_config_script modifier.
		if(platform.equals(PLATFORM_VERSATILE_EXPRESS_V2P_CA15)){
			upg.addAttributeModifier("dtsl_config_script", "CDB://dtsl_config_script.py");
		}
		upg.addAttributeModifier("dtsl_tracecapture_option", "options.traceBuffer.traceCapture");
		upg.addAttributeModifier("config_db_connection_keys","eventviewer_tracesource dtsl_tracecapture_option dtsl_config rvi_address config_file dtsl_config_script TCP_KILL_ON_EXIT TCP_DISABLE_EXTENDED_MODE");
		upg.addAttributeModifier("FILES.SELECTED_DEBUG_OPEATION",IActivity.TypeID.ICE_DEBUG.toString());
		// The connection type is matched with the pattern string itself, for example "Bare
		// Metal.*", and is then replaced below by a fixed name.
		upg.addAttributeToMatchAgainst("config_db_connection_type", connectionType, true);
		// Branches on which pattern constant was passed. OLD_BARE_METAL_PATTERN writes "Bare Metal
		// Debug" and OLD_LINUX_KERNEL_PATTERN writes "Linux Kernel Debug". Any other string adds
		// no connection-type modifier.
		if( connectionType.equals(OLD_BARE_METAL_PATTERN) )
			upg.addAttributeModifier("config_db_connection_type", "Bare Metal Debug");
		else if( connectionType.equals(OLD_LINUX_KERNEL_PATTERN) )
			upg.addAttributeModifier("config_db_connection_type", "Linux Kernel Debug");
		return(upg);		
	}

	/**
	 * Each constant serves both as the match pattern and as the key compared with equals in
	 * createConfigUpgrader, so the two values must stay distinct.
	 */
	static private final String OLD_LINUX_KERNEL_PATTERN = "Linux Kernel.*"; 
	static private final String OLD_BARE_METAL_PATTERN = "Bare Metal.*";
	static private final String DTSL_OPTIONS_DEBUG = "Debug (shipped)";
	/**
	 * In the per-core trace option names, _0 and _1 name one core and SMP names the pair. Every
	 * debug activity, whether single-core or SMP, shares DTSL_OPTIONS_DEBUG.
	 */
	static private final String DTSL_OPTIONS_DSTREAM_TRACE_0 = "DSTREAM Trace Cortex-A15_0 (shipped)";
	static private final String DTSL_OPTIONS_ETB_TRACE_0 = "ETB Trace Cortex-A15_0 (shipped)";
	static private final String DTSL_OPTIONS_KO_DSTREAM_TRACE_0 = "Kernel Only DSTREAM Trace Cortex-A15_0 (shipped)";
	static private final String DTSL_OPTIONS_KO_ETB_TRACE_0 = "Kernel Only ETB Trace Cortex-A15_0 (shipped)";
	static private final String DTSL_OPTIONS_DSTREAM_TRACE_1 = "DSTREAM Trace Cortex-A15_1 (shipped)";
	static private final String DTSL_OPTIONS_ETB_TRACE_1 = "ETB Trace Cortex-A15_1 (shipped)";
	static private final String DTSL_OPTIONS_KO_DSTREAM_TRACE_1 = "Kernel Only DSTREAM Trace Cortex-A15_1 (shipped)";
	static private final String DTSL_OPTIONS_KO_ETB_TRACE_1 = "Kernel Only ETB Trace Cortex-A15_1 (shipped)";
	static private final String DTSL_OPTIONS_DSTREAM_TRACE_SMP = "DSTREAM Trace Cortex-A15x2 SMP (shipped)";
	static private final String DTSL_OPTIONS_ETB_TRACE_SMP = "ETB Trace Cortex-A15x2 SMP (shipped)";
	static private final String DTSL_OPTIONS_KO_DSTREAM_TRACE_SMP = "Kernel Only DSTREAM Trace Cortex-A15x2 SMP (shipped)";
	static private final String DTSL_OPTIONS_KO_ETB_TRACE_SMP = "Kernel Only ETB Trace Cortex-A15x2 SMP (shipped)";	
	
	
	/**
	 * Only these three debug names are written back; every trace activity below is renamed to the
	 * one for the same core.
	 */
	static private final String DEBUG_ACTIVITY_0 = "Debug Cortex-A15_0 via DSTREAM/RVI";
	static private final String DEBUG_ACTIVITY_1 = "Debug Cortex-A15_1 via DSTREAM/RVI";
	static private final String DEBUG_ACTIVITY_SMP = "Debug Cortex-A15x2 SMP via DSTREAM/RVI";
	static private final String DEBUG_DSTREAM_TRACE_ACTIVITY_0 = "Debug and Trace Cortex-A15_0 via DSTREAM";
	static private final String DEBUG_DSTREAM_TRACE_ACTIVITY_1 = "Debug and Trace Cortex-A15_1 via DSTREAM";
	static private final String DEBUG_DSTREAM_TRACE_ACTIVITY_SMP = "Debug and Trace Cortex-A15x2 SMP via DSTREAM";
	static private final String DEBUG_ETB_TRACE_ACTIVITY_0 = "Debug and ETB Trace Cortex-A15_0 via DSTREAM/RVI";
	static private final String DEBUG_ETB_TRACE_ACTIVITY_1 = "Debug and ETB Trace Cortex-A15_1 via DSTREAM/RVI";
	static private final String DEBUG_ETB_TRACE_ACTIVITY_SMP = "Debug and ETB Trace Cortex-A15x2 SMP via DSTREAM/RVI";
	static private final String KO_DEBUG_DSTREAM_TRACE_ACTIVITY_0 = "Debug and kernel-only Trace Cortex-A15_0 via DSTREAM";
	static private final String KO_DEBUG_DSTREAM_TRACE_ACTIVITY_1 = "Debug and kernel-only Trace Cortex-A15_1 via DSTREAM";
	static private final String KO_DEBUG_DSTREAM_TRACE_ACTIVITY_SMP = "Debug and kernel-only Trace Cortex-A15x2 SMP via DSTREAM";
	static private final String KO_DEBUG_ETB_TRACE_ACTIVITY_0 = "Debug and kernel-only ETB Trace Cortex-A15_0 via DSTREAM/RVI";
	static private final String KO_DEBUG_ETB_TRACE_ACTIVITY_1 = "Debug and kernel-only ETB Trace Cortex-A15_1 via DSTREAM/RVI";
	static private final String KO_DEBUG_ETB_TRACE_ACTIVITY_SMP = "Debug and kernel-only ETB Trace Cortex-A15x2 SMP via DSTREAM/RVI";	
	
	
	/* Variants of the kernel-only ETB activity names spelt "Kernel-Only";
	 **  they are upgraded to the same options as the lower-case ones.
	 */
	static private final String KO_DEBUG_ETB_TRACE_ACTIVITY_0_V2P = "Debug and Kernel-Only ETB Trace Cortex-A15_0 via DSTREAM/RVI";
	static private final String KO_DEBUG_ETB_TRACE_ACTIVITY_1_V2P = "Debug and Kernel-Only ETB Trace Cortex-A15_1 via DSTREAM/RVI";
	static private final String KO_DEBUG_ETB_TRACE_ACTIVITY_SMP_V2P = "Debug and Kernel-Only ETB Trace Cortex-A15x2 SMP via DSTREAM/RVI";		
	
	
	/**
	 * Of these four names, only PLATFORM_VERSATILE_EXPRESS_V2P_CA15 drives the script branch in
	 * createConfigUpgrader.
	 */
	static private final String PLATFORM_VERSATILE_EXPRESS_CORTEX_A15x2_SMM = "ARM - Versatile Express Cortex-A15x2 Soft Macrocell Model";
	static private final String PLATFORM_VERSATILE_EXPRESS_V2P_CA15 = "ARM - Versatile_Express_V2P-CA15";
	static private final String DEV_PLATFORM_VERSATILE_EXPRESS_CORTEX_A15x2_SMM = "ARM Development Boards - Versatile Express Cortex-A15x2 Soft Macrocell Model";
	static private final String DEV_PLATFORM_VERSATILE_EXPRESS_V2P_CA15 = "ARM Development Boards - Versatile_Express_V2P-CA15";
}
