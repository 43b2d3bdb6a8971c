/*
 * Builds one DTSL option upgrader for each of the two names of the V2P-CA15_A7 board, so the
 * returned list has two entries. Each upgrader maps old flat DTSL option names onto nested names
 * under "options.". It also rewrites a dtsl_tracecapture_option value of "traceCapture" to its
 * nested form.
 */
package com.belbelio.debugger.control.launchconfigurations;

import java.util.ArrayList;
import java.util.Collection;

final class VECortexA15x2_A7x3BoardMigrationToNestedDtslOptions 
{
	/**
	 * Returns a new list on each call, with one entry for the "ARM - " name and one for the "ARM
	 * Development Boards - " name.
	 */
	static Collection<ILaunchConfigurationUpgrader> getUpgraders()
	{
		ArrayList<ILaunchConfigurationUpgrader> upgraders = new ArrayList<ILaunchConfigurationUpgrader>();
		upgraders.add(getDtslUpgraders("ARM - Versatile_Express_V2P-CA15_A7"));

		upgraders.add(getDtslUpgraders("ARM Development Boards - Versatile_Express_V2P-CA15_A7"));

	    return upgraders;
	}
	
	/**
	 * Configures and returns one DtslOptionUpgrader with one attribute rewrite and 21 name
	 * mappings. Each old name, parent or child, is listed on its own; for example,
	 * "cortexA7coreTrace" and "cortexA7coreTrace.data.address" both appear.
	 */
	private static ILaunchConfigurationUpgrader getDtslUpgraders(String platform)
	{
		DtslOptionUpgrader dtslOptionUpgrader = new DtslOptionUpgrader(platform);	
		
		// Handle unprefixed options
		dtslOptionUpgrader.addAttributeModifier("dtsl_tracecapture_option", "traceCapture","options.traceBuffer.traceCapture");
		// The core mappings put "options." in front and split the core group from "coreTrace":
		// "cortexA15coreTrace.traceRange" becomes "options.cortexA15.coreTrace.traceRange".
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA15coreTrace.Cortex_A15_0", "options.cortexA15.coreTrace.Cortex_A15_0");
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA15coreTrace", "options.cortexA15.coreTrace");
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA7coreTrace.traceRange", "options.cortexA7.coreTrace.traceRange");
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA7coreTrace.cycleAccurate", "options.cortexA7.coreTrace.cycleAccurate");
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA15coreTrace.cycleAccurate", "options.cortexA15.coreTrace.cycleAccurate");
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA15coreTrace.traceRange", "options.cortexA15.coreTrace.traceRange");
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA7coreTrace.data.dataOnly", "options.cortexA7.coreTrace.data.dataOnly");
		// Names outside the core groups follow their own target: "itm" becomes "options.itm.itm".
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("itm", "options.itm.itm");
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA7coreTrace", "options.cortexA7.coreTrace");
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA7coreTrace.data", "options.cortexA7.coreTrace.data");
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA7coreTrace.Cortex_A7_2", "options.cortexA7.coreTrace.Cortex_A7_2");
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA7coreTrace.Cortex_A7_1", "options.cortexA7.coreTrace.Cortex_A7_1");
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA7coreTrace.traceRange.end", "options.cortexA7.coreTrace.traceRange.end");
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA7coreTrace.Cortex_A7_0", "options.cortexA7.coreTrace.Cortex_A7_0");
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA7coreTrace.traceRange.start", "options.cortexA7.coreTrace.traceRange.start");
		// Maps the option name itself; the attribute rewrite above maps a stored
		// dtsl_tracecapture_option value to the same target.
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("traceCapture", "options.traceBuffer.traceCapture");
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA7coreTrace.data.address", "options.cortexA7.coreTrace.data.address");
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA15coreTrace.traceRange.end", "options.cortexA15.coreTrace.traceRange.end");
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA15coreTrace.traceRange.start", "options.cortexA15.coreTrace.traceRange.start");
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA7coreTrace.data.value", "options.cortexA7.coreTrace.data.value");
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA15coreTrace.Cortex_A15_1", "options.cortexA15.coreTrace.Cortex_A15_1");
		return dtslOptionUpgrader;
	}
}
