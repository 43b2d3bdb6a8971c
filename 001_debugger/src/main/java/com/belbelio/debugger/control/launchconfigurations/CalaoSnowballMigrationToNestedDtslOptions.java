/*
 * Builds the Snowball migration that renames flat DTSL option names to nested names under an
 * options prefix. getUpgraders wraps the one DtslOptionUpgrader built by getDtslUpgraders in a
 * list, and the launch-configuration migration delegate's constructor registers that list.
 */
package com.belbelio.debugger.control.launchconfigurations;

import java.util.ArrayList;
import java.util.Collection;

final class CalaoSnowballMigrationToNestedDtslOptions {

	/**
	 * Each call returns a new list holding exactly one upgrader.
	 */
	static Collection<ILaunchConfigurationUpgrader> getUpgraders() {
		ArrayList<ILaunchConfigurationUpgrader> upgraders = new ArrayList<ILaunchConfigurationUpgrader>();

		upgraders.add(getDtslUpgraders());

		return upgraders;
	}

	private static ILaunchConfigurationUpgrader getDtslUpgraders() {

		DtslOptionUpgrader dtslOptionUpgrader = new DtslOptionUpgrader(
				"CALAO Systems - Snowball"); //$NON-NLS-1$

		// matching options
		dtslOptionUpgrader.addAttributeModifier("dtsl_tracecapture_option",
				"traceCapture", "options.traceBuffer.traceCapture"); //$NON-NLS-1$ //$NON-NLS-2$

		// option name mappings
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA9coreTrace.traceRange.end", "options.cortexA9.coreTrace.traceRange.end"); //$NON-NLS-1$ //$NON-NLS-2$
		// Each call pairs a flat option name with its nested name. Core trace settings move under
		// options.cortexA9.coreTrace, keeping the rest of their dotted suffix.
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA9coreTrace", "options.cortexA9.coreTrace"); //$NON-NLS-1$ //$NON-NLS-2$
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA9coreTrace.traceRange", "options.cortexA9.coreTrace.traceRange"); //$NON-NLS-1$ //$NON-NLS-2$
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA9coreTrace.traceRange.start", "options.cortexA9.coreTrace.traceRange.start"); //$NON-NLS-1$ //$NON-NLS-2$
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA9coreTrace.Cortex_A9_1", "options.cortexA9.coreTrace.Cortex_A9_1"); //$NON-NLS-1$ //$NON-NLS-2$
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA9coreTrace.Cortex_A9_0", "options.cortexA9.coreTrace.Cortex_A9_0"); //$NON-NLS-1$ //$NON-NLS-2$
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("cortexA9coreTrace.cycleAccurate", "options.cortexA9.coreTrace.cycleAccurate"); //$NON-NLS-1$ //$NON-NLS-2$
		// Wake and CTI-sync switches move under options.system.
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("wake", "options.system.wake"); //$NON-NLS-1$ //$NON-NLS-2$
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("useCtiSync", "options.system.useCtiSync"); //$NON-NLS-1$ //$NON-NLS-2$

		// traceCapture moves under options.traceBuffer, the same target that the
		// dtsl_tracecapture_option modifier above uses.
		dtslOptionUpgrader.addSimpleDtslOptionNameMapping("traceCapture", "options.traceBuffer.traceCapture"); //$NON-NLS-1$ //$NON-NLS-2$

		return dtslOptionUpgrader;
	}
}
