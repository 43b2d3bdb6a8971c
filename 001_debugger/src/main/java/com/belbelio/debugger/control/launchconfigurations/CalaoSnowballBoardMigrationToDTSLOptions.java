package com.belbelio.debugger.control.launchconfigurations;

import com.belbelio.debug.configdatabase.interfaces.IActivity;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Builds upgraders that move the Snowball platform's old debug activities onto DTSL options files,
 * one upgrader per old activity and connection type.
 */
final class CalaoSnowballBoardMigrationToDTSLOptions {

	/**
	 * Target activity names for the renaming entries. Entries built with the four-argument
	 * overload keep their old activity name.
	 */
	private final static String smpActivity = "Debug Cortex-A9x2 SMP via DSTREAM/RVI"; //$NON-NLS-1$
	private final static String core1Activity = "Debug Cortex-A9_1 via DSTREAM/RVI"; //$NON-NLS-1$
	private final static String core0Activity = "Debug Cortex-A9_0 via DSTREAM/RVI"; //$NON-NLS-1$

	/**
	 * Every upgrader here is a DebugActivityUpgrader, which reports source version 0.0.0. They all
	 * share one bucket in the delegate, so this list order is the run order.
	 */
	static Collection<ILaunchConfigurationUpgrader> getUpgraders() {
		ArrayList<ILaunchConfigurationUpgrader> result = new ArrayList<ILaunchConfigurationUpgrader>();
		String platformCDBName = "CALAO Systems - Snowball"; //$NON-NLS-1$
		getBareMetalUpgraders(platformCDBName, result);
		getLinuxUpgraders(platformCDBName, result);
		return result;
	}

	/**
	 * These reuse the same old activity names as the bare metal entries. Only the "Linux Kernel
	 * Debug" connection-type match keeps the two sets apart.
	 */
	private static void getLinuxUpgraders(String platformCDBName,
			ArrayList<ILaunchConfigurationUpgrader> result) {

		// Kernel Debug/Trace Activities
		// core 0
		result.add(createConfigUpgrader(platformCDBName,
				"Debug and ETB Kernel-only Trace Cortex-A9_0 via DSTREAM/RVI", //$NON-NLS-1$
				core0Activity, "kernel_trace_0", "Linux Kernel Debug")); //$NON-NLS-1$ //$NON-NLS-2$
		// core 1
		result.add(createConfigUpgrader(platformCDBName,
				"Debug and ETB Kernel-only Trace Cortex-A9_1 via DSTREAM/RVI", //$NON-NLS-1$
				core1Activity, "kernel_trace_1", "Linux Kernel Debug")); //$NON-NLS-1$ //$NON-NLS-2$
		// smp
		result.add(createConfigUpgrader(platformCDBName,
				"Debug and ETB Kernel-only Trace Cortex-A9x2 SMP via DSTREAM/RVI (non-CTI)", //$NON-NLS-1$
				smpActivity, "kernel_trace_smp", "Linux Kernel Debug")); //$NON-NLS-1$ //$NON-NLS-2$

		// Kernel Debug only Activities
		// core 0
		result.add(createConfigUpgrader(platformCDBName,
				"Debug Cortex-A9_0 via DSTREAM/RVI", "no_trace_no_wake_no_cti", //$NON-NLS-1$ //$NON-NLS-2$ 
				"Linux Kernel Debug"));// new activity has no name change //$NON-NLS-1$
		// core 1
		result.add(createConfigUpgrader(platformCDBName,
				"Debug Cortex-A9_1 via DSTREAM/RVI", "no_trace_no_wake_no_cti", "Linux Kernel Debug")); //$NON-NLS-1$ //$NON-NLS-2$
		// smp
		result.add(createConfigUpgrader(platformCDBName,
				"Debug Cortex-A9x2 SMP via DSTREAM/RVI (non-CTI)", //$NON-NLS-1$
				smpActivity, "no_trace_smp_no_cti_no_wake", "Linux Kernel Debug"));//note the name change //$NON-NLS-1$ //$NON-NLS-2$

		// User space debug and trace activities
		// core 0
		result.add(createConfigUpgrader(platformCDBName,
				"Debug and ETB Trace Cortex-A9_0 via DSTREAM/RVI", //$NON-NLS-1$
				core0Activity, "etb_trace_0_no_wake_no_cti", "Linux Kernel Debug")); //$NON-NLS-1$ //$NON-NLS-2$
		// core 1
		result.add(createConfigUpgrader(platformCDBName,
				"Debug and ETB Trace Cortex-A9_1 via DSTREAM/RVI", //$NON-NLS-1$
				core1Activity, "etb_trace_1_no_wake_no_cti", "Linux Kernel Debug")); //$NON-NLS-1$ //$NON-NLS-2$
		// smp
		result.add(createConfigUpgrader(platformCDBName,
				"Debug and ETB Trace Cortex-A9x2 SMP via DSTREAM/RVI (non-CTI)", //$NON-NLS-1$
				smpActivity, "etb_trace_smp_no_wake_no_cti", //$NON-NLS-1$
				"Linux Kernel Debug")); //$NON-NLS-1$

	}

	private static void getBareMetalUpgraders(String platformCDBName,
			ArrayList<ILaunchConfigurationUpgrader> result) {

		// ETB activity
		// core 0
		result.add(createConfigUpgrader(platformCDBName,
				"Debug and ETB Trace Cortex-A9_0 via DSTREAM/RVI", //$NON-NLS-1$
				core0Activity, "etb_trace_0_no_wake_no_cti", "Bare Metal Debug")); //$NON-NLS-1$ //$NON-NLS-2$
		// core 1
		result.add(createConfigUpgrader(platformCDBName,
				"Debug and ETB Trace Cortex-A9_1 via DSTREAM/RVI", //$NON-NLS-1$
				core1Activity, "etb_trace_1_no_wake_no_cti", "Bare Metal Debug")); //$NON-NLS-1$ //$NON-NLS-2$
		// smp
		result.add(createConfigUpgrader(platformCDBName,
				"Debug and ETB Trace Cortex-A9x2 SMP via DSTREAM/RVI",
				smpActivity, "etb_trace_smp_no_wake",
				"Bare Metal Debug")); //$NON-NLS-1$ //$NON-NLS-2$

		// No trace activities
		// core 0
		result.add(createConfigUpgrader(platformCDBName,
				"Debug Cortex-A9_0 via DSTREAM/RVI", "no_trace_no_wake_no_cti", //$NON-NLS-1$ //$NON-NLS-2$
				"Bare Metal Debug")); // new activity has no name change //$NON-NLS-1$
		// core 1
		result.add(createConfigUpgrader(platformCDBName,
				"Debug Cortex-A9_1 via DSTREAM/RVI", "no_trace_no_wake_no_cti", //$NON-NLS-1$ //$NON-NLS-2$
				"Bare Metal Debug")); //$NON-NLS-1$
		// smp
		result.add(createConfigUpgrader(platformCDBName,
				"Debug Cortex-A9x2 SMP via DSTREAM/RVI",
				smpActivity, "no_trace_smp_no_cti", "Bare Metal Debug")); //$NON-NLS-1$ //$NON-NLS-2$

		// Two old SMP activities map to the same new activity. Only the options file differs: one
		// without wake, one with wake.
		result.add(createConfigUpgrader(platformCDBName,
				"Debug Cortex-A9x2 SMP via DSTREAM/RVI (non-CTI)",
				smpActivity, "no_trace_smp_no_cti_no_wake",
				"Bare Metal Debug")); // note the name change //$NON-NLS-1$ //$NON-NLS-2$
		result.add(createConfigUpgrader(
				platformCDBName,
				"Debug Cortex-A9x2 SMP via DSTREAM/RVI (and wake Cortex-A9_1)",
				smpActivity, "no_trace_smp_no_cti_wake", //$NON-NLS-1$ //$NON-NLS-2$
				"Bare Metal Debug")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Keeps the activity name unchanged, since old and new names are both oldName.
	 */
	private static ILaunchConfigurationUpgrader createConfigUpgrader(
			String platformCDBName, String oldName, String dtslConfig, String usageType) {
		return createConfigUpgrader(platformCDBName, oldName, oldName,
				dtslConfig, usageType);
	}

	private static ILaunchConfigurationUpgrader createConfigUpgrader(
			String platformCDBName, String oldName, String newName,
			String dtslConfig, String usageType) {

		// The third argument enables exact matching. The superclass constructor also matches on
		// platform name and old activity name.
		DebugActivityUpgrader upg = new DebugActivityUpgrader(platformCDBName,
				oldName, true);

		// activity name
		upg.addAttributeModifier("config_db_activity_name", oldName, newName); //$NON-NLS-1$

		// dtsl config file name
		upg.addAttributeToMatchAgainst("dtsl_options_file", "Not Available|default", true); //$NON-NLS-1$ //$NON-NLS-2$
		// Required. With DTSL options required, DebugActivityUpgrader.isApplicable needs a
		// dtsl_options_file entry among the new attributes, and that file must exist in the config
		// database.
		upg.addAttributeModifier("dtsl_options_file", dtslConfig); //$NON-NLS-1$

		// Matches configs on the connection type that has been given as usageType.
		upg.addAttributeToMatchAgainst("config_db_connection_type", usageType); //$NON-NLS-1$

		// dtsl_config - add dtsl setting
		upg.addAttributeModifier("dtsl_config", "DtslScript"); //$NON-NLS-1$ //$NON-NLS-2$
		// dtsl_config_script
		upg.addAttributeModifier("dtsl_config_script", "CDB://ste-a9500.py", "CDB://dtsl_config_script.py"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// add dtsl_traceCapture_option
		upg.addAttributeModifier("dtsl_tracecapture_option", "traceCapture"); //$NON-NLS-1$ //$NON-NLS-2$
		// config_db_connection_keys
		upg.addAttributeModifier("config_db_connection_keys", "dtsl_tracecapture_option dtsl_config rvi_address config_file dtsl_config_script TCP_KILL_ON_EXIT TCP_DISABLE_EXTENDED_MODE"); //$NON-NLS-1$ //$NON-NLS-2$

		// Switches the selected debug operation to ICE debug.
		upg.addAttributeModifier("FILES.SELECTED_DEBUG_OPEATION", IActivity.TypeID.ICE_DEBUG.toString()); //$NON-NLS-1$
		return upg;
	}

}
