/*
 * Builds the launch-configuration upgraders that turn Versatile Express A5x2 trace activities into
 * plain debug activities with a named DTSL options set. getUpgraders() goes through two platform
 * names and two connection-type patterns, and for each pair adds nine upgraders, one per trace
 * activity: 2 × 2 × 9 = 36 entries. createConfigUpgrader makes each entry. It matches a stored
 * configuration by platform, activity name and connection type, then rewrites its activity,
 * options file, config script, trace-capture option and connection keys. The class holds no state,
 * and each call builds a new list.
 */
package com.belbelio.debugger.control.launchconfigurations;

import com.belbelio.debug.configdatabase.interfaces.IActivity;

import java.util.ArrayList;
import java.util.Collection;

/* package */final class VECortexA5x2BoardMigrationToDTSLOptions {
    /**
     * Option-set names written into "dtsl_options_file". Each one pairs a trace kind (DSTREAM, ETB
     * or kernel-only ETB) with either the SMP group or a single core.
     */
    private static final String DTSL_OPTIONS_DSTREAM_TRACE_A5_SMP           = "VE_A5_SMP_DSTREAM_Trace";        //$NON-NLS-1$

    private static final String DTSL_OPTIONS_DSTREAM_TRACE_A5_0             = "VE_A5_0_DSTREAM_Trace";          //$NON-NLS-1$
    private static final String DTSL_OPTIONS_DSTREAM_TRACE_A5_1             = "VE_A5_1_DSTREAM_Trace";          //$NON-NLS-1$

    private static final String DTSL_OPTIONS_ETB_TRACE_A5_SMP               = "VE_A5_SMP_ETB_Trace";            //$NON-NLS-1$

    private static final String DTSL_OPTIONS_ETB_TRACE_A5_0                 = "VE_A5_0_ETB_Trace";              //$NON-NLS-1$
    private static final String DTSL_OPTIONS_ETB_TRACE_A5_1                 = "VE_A5_1_ETB_Trace";              //$NON-NLS-1$

    private static final String DTSL_OPTIONS_KO_ETB_TRACE_A5_SMP            = "VE_A5_SMP_ETB_Trace_Kernel_Only"; //$NON-NLS-1$

    private static final String DTSL_OPTIONS_KO_ETB_TRACE_A5_0              = "VE_A5_0_ETB_Trace_Kernel_Only";  //$NON-NLS-1$
    private static final String DTSL_OPTIONS_KO_ETB_TRACE_A5_1              = "VE_A5_1_ETB_Trace_Kernel_Only";  //$NON-NLS-1$

    // activities
    private static final String DEBUG_ACTIVITY_A5x2_SMP                     = "Debug Cortex-A5x2 SMP via DSTREAM/RVI"; //$NON-NLS-1$

    /**
     * Target activities. Every trace activity for a core or group is renamed to the plain debug
     * activity of that same core or group.
     */
    private static final String DEBUG_ACTIVITY_A5_1                         = "Debug Cortex-A5_1 via DSTREAM/RVI"; //$NON-NLS-1$
    private static final String DEBUG_ACTIVITY_A5_0                         = "Debug Cortex-A5_0 via DSTREAM/RVI"; //$NON-NLS-1$

    /**
     * Source activities. An existing configuration must hold one of these exact strings to be
     * picked up, so any spelling change stops it from matching.
     */
    private static final String DEBUG_ETB_TRACE_A5x2_SMP_ACTIVITY                = "Debug and ETB Trace Cortex-A5x2 SMP via DSTREAM/RVI"; //$NON-NLS-1$
    private static final String DEBUG_ETB_TRACE_A5_1_ACTIVITY               = "Debug and ETB Trace Cortex-A5_1 via DSTREAM/RVI"; //$NON-NLS-1$
    private static final String DEBUG_ETB_TRACE_A5_0_ACTIVITY               = "Debug and ETB Trace Cortex-A5_0 via DSTREAM/RVI"; //$NON-NLS-1$

    private static final String DEBUG_DSTREAM_TRACE_A5x2_SMP_ACTIVITY       = "Debug and Trace Cortex-A5x2 SMP via DSTREAM"; //$NON-NLS-1$
    private static final String DEBUG_DSTREAM_TRACE_A5_1_ACTIVITY           = "Debug and Trace Cortex-A5_1 via DSTREAM"; //$NON-NLS-1$
    private static final String DEBUG_DSTREAM_TRACE_A5_0_ACTIVITY           = "Debug and Trace Cortex-A5_0 via DSTREAM"; //$NON-NLS-1$

    /**
     * These are matched as written, word order included, so they must stay identical to the stored
     * activity names.
     */
    private static final String KO_DEBUG_ETB_TRACE_A5x2_SMP_ACTIVITY            = "Debug and Kernel-only ETB Trace Cortex-A5x2 SMP via DSTREAM/RVI"; //$NON-NLS-1$
    private static final String KO_DEBUG_ETB_TRACE_A5_1_ACTIVITY                = "Debug and ETB Kernel-only Trace Cortex-A5_1 via DSTREAM/RVI"; //$NON-NLS-1$
    private static final String KO_DEBUG_ETB_TRACE_A5_0_ACTIVITY                = "Debug and ETB Kernel-only Trace Cortex-A5_0 via DSTREAM/RVI"; //$NON-NLS-1$

    /**
     * Returns a new list on each call. The whole activity set is registered under both platform
     * names, so a configuration stored under either name is covered.
     */
    static Collection<ILaunchConfigurationUpgrader> getUpgraders()
    {
        ArrayList<ILaunchConfigurationUpgrader> upgraders = new ArrayList<>();

        getUpgraders("ARM - Versatile Express A5x2", upgraders); //$NON-NLS-1$

        getUpgraders("ARM Development Boards - Versatile Express A5x2", upgraders); //$NON-NLS-1$
        return upgraders;
    }

    private static void getUpgraders(String platformName,
            ArrayList<ILaunchConfigurationUpgrader> upgraders) {
        // Each platform gets the set twice, once per connection-type pattern. The patterns go to
        // addAttributeToMatchAgainst exactly as written.
        getUpgraders(platformName, "Bare Metal.*", upgraders); //$NON-NLS-1$
        getUpgraders(platformName, "Linux Kernel.*", upgraders); //$NON-NLS-1$
    }

    private static void getUpgraders(String platformName, String connectionType, ArrayList<ILaunchConfigurationUpgrader> upgraders)
    {
        // Each call ties a source activity to the debug activity and option set of the same core
        // or group. Crossing these arguments would move a configuration to the wrong core or the
        // wrong trace kind.
        upgraders.add(createConfigUpgrader(platformName, DEBUG_DSTREAM_TRACE_A5x2_SMP_ACTIVITY, DEBUG_ACTIVITY_A5x2_SMP, DTSL_OPTIONS_DSTREAM_TRACE_A5_SMP, connectionType));
        upgraders.add(createConfigUpgrader(platformName, DEBUG_DSTREAM_TRACE_A5_1_ACTIVITY, DEBUG_ACTIVITY_A5_1, DTSL_OPTIONS_DSTREAM_TRACE_A5_1, connectionType));
        upgraders.add(createConfigUpgrader(platformName, DEBUG_DSTREAM_TRACE_A5_0_ACTIVITY, DEBUG_ACTIVITY_A5_0, DTSL_OPTIONS_DSTREAM_TRACE_A5_0, connectionType));

        // ETB trace activities map onto the same three debug activities as the DSTREAM ones,
        // differing only in option set.
        upgraders.add(createConfigUpgrader(platformName, DEBUG_ETB_TRACE_A5x2_SMP_ACTIVITY, DEBUG_ACTIVITY_A5x2_SMP, DTSL_OPTIONS_ETB_TRACE_A5_SMP, connectionType));
        upgraders.add(createConfigUpgrader(platformName, DEBUG_ETB_TRACE_A5_1_ACTIVITY, DEBUG_ACTIVITY_A5_1, DTSL_OPTIONS_ETB_TRACE_A5_1, connectionType));
        upgraders.add(createConfigUpgrader(platformName, DEBUG_ETB_TRACE_A5_0_ACTIVITY, DEBUG_ACTIVITY_A5_0, DTSL_OPTIONS_ETB_TRACE_A5_0, connectionType));

        // Kernel-only ETB activities complete the nine upgraders per platform and connection type.
        upgraders.add(createConfigUpgrader(platformName, KO_DEBUG_ETB_TRACE_A5x2_SMP_ACTIVITY, DEBUG_ACTIVITY_A5x2_SMP, DTSL_OPTIONS_KO_ETB_TRACE_A5_SMP, connectionType));
        upgraders.add(createConfigUpgrader(platformName, KO_DEBUG_ETB_TRACE_A5_1_ACTIVITY, DEBUG_ACTIVITY_A5_1, DTSL_OPTIONS_KO_ETB_TRACE_A5_1, connectionType));
        upgraders.add(createConfigUpgrader(platformName, KO_DEBUG_ETB_TRACE_A5_0_ACTIVITY, DEBUG_ACTIVITY_A5_0, DTSL_OPTIONS_KO_ETB_TRACE_A5_0, connectionType));
    }

    /**
     * Builds one upgrader. The three-argument modifiers pass an expected old value together with
     * the new one. The two-argument modifiers pass only a value. DebugActivityUpgrader decides how
     * each is applied.
     */
    private static ILaunchConfigurationUpgrader createConfigUpgrader(String platform,
            String activityName, String newActivityName, String dtslOptions, String connectionType)
    {
        DebugActivityUpgrader upg = new DebugActivityUpgrader(platform, activityName, true);
        upg.addAttributeModifier("config_db_activity_name", activityName, newActivityName); //$NON-NLS-1$
        // "default" is given as the old options-file value, and this core's or group's option set
        // as the new one.
        upg.addAttributeModifier("dtsl_options_file", "default", dtslOptions); //$NON-NLS-1$ //$NON-NLS-2$
        // Adds connection type as a match condition, on top of the platform and activity given to
        // the constructor.
        upg.addAttributeToMatchAgainst("config_db_connection_type", connectionType, true); //$NON-NLS-1$

        // Moves the config script from the board-specific name to the generic one. The next two
        // modifiers then set "dtsl_config" to "DtslScript" and point trace capture at
        // "options.traceBuffer.traceCapture".
        upg.addAttributeModifier("dtsl_config_script", "CDB://ARMVersatileExpressA5.py", "CDB://dtsl_config_script.py"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        upg.addAttributeModifier("dtsl_config", "DtslScript"); //$NON-NLS-1$ //$NON-NLS-2$
        upg.addAttributeModifier("dtsl_tracecapture_option", "options.traceBuffer.traceCapture"); //$NON-NLS-1$ //$NON-NLS-2$
        // The key list names dtsl_tracecapture_option, dtsl_config and dtsl_config_script, which
        // are set just above, so the list and those modifiers must change together.
        upg.addAttributeModifier("config_db_connection_keys", //$NON-NLS-1$
                "eventviewer_tracesource dtsl_tracecapture_option dtsl_config rvi_address config_file dtsl_config_script TCP_KILL_ON_EXIT TCP_DISABLE_EXTENDED_MODE"); //$NON-NLS-1$
        // The attribute key is used as written. Its value is the string form of the ICE debug
        // activity type.
        upg.addAttributeModifier("FILES.SELECTED_DEBUG_OPEATION", IActivity.TypeID.ICE_DEBUG.toString()); //$NON-NLS-1$

        return upg;
    }
}
