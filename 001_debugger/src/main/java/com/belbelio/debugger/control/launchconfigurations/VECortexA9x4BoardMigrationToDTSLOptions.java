/*
 * Builds the launch-configuration upgraders for Versatile Express A9x4 trace activities. It
 * follows the same pattern as the A5x2 set but covers four cores and adds ITM-only ETB variants.
 * getUpgraders() goes through two platform names and two connection-type patterns. For each pair
 * it adds seventeen upgraders: five DSTREAM, five ETB, two ITM-only and five kernel-only, giving 2
 * × 2 × 17 = 68 entries. createConfigUpgrader matches each configuration by platform, activity and
 * connection type, then moves it to the core's debug activity and an A9 DTSL options set. No state
 * is kept between calls.
 */
package com.belbelio.debugger.control.launchconfigurations;

import com.belbelio.debug.configdatabase.interfaces.IActivity;

import java.util.ArrayList;
import java.util.Collection;

/* package */final class VECortexA9x4BoardMigrationToDTSLOptions {
    /**
     * SMP option sets, one per trace kind, including the ITM-only ETB set.
     */
    private static final String DTSL_OPTIONS_DSTREAM_TRACE_A9_SMP           = "VE_A9_SMP_DSTREAM_Trace";        //$NON-NLS-1$
    private static final String DTSL_OPTIONS_ETB_TRACE_A9_SMP               = "VE_A9_SMP_ETB_Trace";            //$NON-NLS-1$
    private static final String DTSL_OPTIONS_ETB_TRACE_ITM_ONLY_A9_SMP      = "VE_A9_SMP_ETB_Trace_ITM_Only";   //$NON-NLS-1$
    private static final String DTSL_OPTIONS_KO_ETB_TRACE_A9_SMP            = "VE_A9_SMP_ETB_Trace_Kernel_Only"; //$NON-NLS-1$
    
    /**
     * Core 0 has all four kinds of option set, ITM-only included.
     */
    private static final String DTSL_OPTIONS_DSTREAM_TRACE_A9_0             = "VE_A9_0_DSTREAM_Trace";          //$NON-NLS-1$
    private static final String DTSL_OPTIONS_ETB_TRACE_A9_0                 = "VE_A9_0_ETB_Trace";              //$NON-NLS-1$
    private static final String DTSL_OPTIONS_ETB_TRACE_ITM_ONLY_A9_0        = "VE_A9_0_ETB_Trace_ITM_Only";     //$NON-NLS-1$
    private static final String DTSL_OPTIONS_KO_ETB_TRACE_A9_0              = "VE_A9_0_ETB_Trace_Kernel_Only";  //$NON-NLS-1$
    
    /**
     * Cores 1 to 3 have only the DSTREAM, ETB and kernel-only sets, because only core 0 and the
     * SMP group have ITM-only activities.
     */
    private static final String DTSL_OPTIONS_DSTREAM_TRACE_A9_1             = "VE_A9_1_DSTREAM_Trace";          //$NON-NLS-1$
    private static final String DTSL_OPTIONS_ETB_TRACE_A9_1                 = "VE_A9_1_ETB_Trace";              //$NON-NLS-1$
    private static final String DTSL_OPTIONS_KO_ETB_TRACE_A9_1              = "VE_A9_1_ETB_Trace_Kernel_Only";  //$NON-NLS-1$
    
    private static final String DTSL_OPTIONS_DSTREAM_TRACE_A9_2             = "VE_A9_2_DSTREAM_Trace";          //$NON-NLS-1$
    private static final String DTSL_OPTIONS_ETB_TRACE_A9_2                 = "VE_A9_2_ETB_Trace";              //$NON-NLS-1$
    private static final String DTSL_OPTIONS_KO_ETB_TRACE_A9_2              = "VE_A9_2_ETB_Trace_Kernel_Only";  //$NON-NLS-1$
    
    private static final String DTSL_OPTIONS_DSTREAM_TRACE_A9_3             = "VE_A9_3_DSTREAM_Trace";          //$NON-NLS-1$
    private static final String DTSL_OPTIONS_ETB_TRACE_A9_3                 = "VE_A9_3_ETB_Trace";              //$NON-NLS-1$
    private static final String DTSL_OPTIONS_KO_ETB_TRACE_A9_3              = "VE_A9_3_ETB_Trace_Kernel_Only";  //$NON-NLS-1$
    
    // activities
    private static final String DEBUG_ACTIVITY_A9x4_SMP                     = "Debug Cortex-A9x4 SMP via DSTREAM/RVI"; //$NON-NLS-1$
    
    /**
     * Target debug activities, one per core plus the SMP group. Every trace activity for a core
     * ends up on that core's entry here.
     */
    private static final String DEBUG_ACTIVITY_A9_3                         = "Debug Cortex-A9_3 via DSTREAM/RVI"; //$NON-NLS-1$
    private static final String DEBUG_ACTIVITY_A9_2                         = "Debug Cortex-A9_2 via DSTREAM/RVI"; //$NON-NLS-1$
    private static final String DEBUG_ACTIVITY_A9_1                         = "Debug Cortex-A9_1 via DSTREAM/RVI"; //$NON-NLS-1$
    private static final String DEBUG_ACTIVITY_A9_0                         = "Debug Cortex-A9_0 via DSTREAM/RVI"; //$NON-NLS-1$
    
    /**
     * ITM-only source activities exist for the SMP group and core 0 only. They are listed next to
     * the full ETB activities they extend.
     */
    private static final String DEBUG_ETB_TRACE_A9x4_SMP_ACTIVITY_ITM_ONLY       = "Debug and ETB Trace Cortex-A9x4 SMP via DSTREAM/RVI (ITM trace only)"; //$NON-NLS-1$
    private static final String DEBUG_ETB_TRACE_A9x4_SMP_ACTIVITY                = "Debug and ETB Trace Cortex-A9x4 SMP via DSTREAM/RVI"; //$NON-NLS-1$
    private static final String DEBUG_ETB_TRACE_A9_3_ACTIVITY               = "Debug and ETB Trace Cortex-A9_3 via DSTREAM/RVI"; //$NON-NLS-1$
    private static final String DEBUG_ETB_TRACE_A9_2_ACTIVITY               = "Debug and ETB Trace Cortex-A9_2 via DSTREAM/RVI"; //$NON-NLS-1$
    private static final String DEBUG_ETB_TRACE_A9_1_ACTIVITY               = "Debug and ETB Trace Cortex-A9_1 via DSTREAM/RVI"; //$NON-NLS-1$
    private static final String DEBUG_ETB_TRACE_A9_0_ACTIVITY_ITM_ONLY      = "Debug and ETB Trace Cortex-A9_0 via DSTREAM/RVI (ITM trace only)"; //$NON-NLS-1$
    private static final String DEBUG_ETB_TRACE_A9_0_ACTIVITY               = "Debug and ETB Trace Cortex-A9_0 via DSTREAM/RVI"; //$NON-NLS-1$
    
    /**
     * DSTREAM trace sources. These strings must equal the stored activity names exactly to be
     * matched.
     */
    private static final String DEBUG_DSTREAM_TRACE_A9x4_SMP_ACTIVITY       = "Debug and Trace Cortex-A9x4 SMP via DSTREAM"; //$NON-NLS-1$
    private static final String DEBUG_DSTREAM_TRACE_A9_3_ACTIVITY           = "Debug and Trace Cortex-A9_3 via DSTREAM"; //$NON-NLS-1$
    private static final String DEBUG_DSTREAM_TRACE_A9_2_ACTIVITY           = "Debug and Trace Cortex-A9_2 via DSTREAM"; //$NON-NLS-1$
    private static final String DEBUG_DSTREAM_TRACE_A9_1_ACTIVITY           = "Debug and Trace Cortex-A9_1 via DSTREAM"; //$NON-NLS-1$
    private static final String DEBUG_DSTREAM_TRACE_A9_0_ACTIVITY           = "Debug and Trace Cortex-A9_0 via DSTREAM"; //$NON-NLS-1$

    /**
     * Kernel-only ETB sources. The three-way mapping to activity and option set follows the same
     * per-core pattern as the other kinds.
     */
    private static final String KO_DEBUG_ETB_TRACE_A9x4_SMP_ACTIVITY            = "Debug and ETB Kernel-only Trace Cortex-A9x4 SMP via DSTREAM/RVI"; //$NON-NLS-1$
    private static final String KO_DEBUG_ETB_TRACE_A9_3_ACTIVITY                = "Debug and ETB Kernel-only Trace Cortex-A9_3 via DSTREAM/RVI"; //$NON-NLS-1$
    private static final String KO_DEBUG_ETB_TRACE_A9_2_ACTIVITY                = "Debug and ETB Kernel-only Trace Cortex-A9_2 via DSTREAM/RVI"; //$NON-NLS-1$
    private static final String KO_DEBUG_ETB_TRACE_A9_1_ACTIVITY                = "Debug and ETB Kernel-only Trace Cortex-A9_1 via DSTREAM/RVI"; //$NON-NLS-1$
    private static final String KO_DEBUG_ETB_TRACE_A9_0_ACTIVITY                = "Debug and ETB Kernel-only Trace Cortex-A9_0 via DSTREAM/RVI"; //$NON-NLS-1$
    
    /**
     * Returns a new list on each call. The full set is added under each platform name in turn, so
     * the list holds the first platform's 34 entries followed by the second's.
     */
    static Collection<ILaunchConfigurationUpgrader> getUpgraders() 
    {
        ArrayList<ILaunchConfigurationUpgrader> upgraders = new ArrayList<>();
        
        getUpgraders("ARM - Versatile Express A9x4", upgraders); //$NON-NLS-1$
        
        getUpgraders("ARM Development Boards - Versatile Express A9x4", upgraders); //$NON-NLS-1$
        return upgraders; 
    }

    /**
     * Calls the three-argument overload once for bare-metal and once for Linux-kernel connections,
     * so each activity gets two upgraders per platform.
     */
    private static void getUpgraders(String platformName,
            ArrayList<ILaunchConfigurationUpgrader> upgraders) {
        getUpgraders(platformName, "Bare Metal.*", upgraders); //$NON-NLS-1$
        getUpgraders(platformName, "Linux Kernel.*", upgraders); //$NON-NLS-1$
    }

    private static void getUpgraders(String platformName, String connectionType, ArrayList<ILaunchConfigurationUpgrader> upgraders) 
    {
        // DSTREAM group. The SMP entry comes first, then cores 3 down to 0. Each row keeps the
        // same core across source activity, target activity and option set.
        upgraders.add(createConfigUpgrader(platformName, DEBUG_DSTREAM_TRACE_A9x4_SMP_ACTIVITY, DEBUG_ACTIVITY_A9x4_SMP, DTSL_OPTIONS_DSTREAM_TRACE_A9_SMP, connectionType));
        upgraders.add(createConfigUpgrader(platformName, DEBUG_DSTREAM_TRACE_A9_3_ACTIVITY, DEBUG_ACTIVITY_A9_3, DTSL_OPTIONS_DSTREAM_TRACE_A9_3, connectionType));
        upgraders.add(createConfigUpgrader(platformName, DEBUG_DSTREAM_TRACE_A9_2_ACTIVITY, DEBUG_ACTIVITY_A9_2, DTSL_OPTIONS_DSTREAM_TRACE_A9_2, connectionType));
        upgraders.add(createConfigUpgrader(platformName, DEBUG_DSTREAM_TRACE_A9_1_ACTIVITY, DEBUG_ACTIVITY_A9_1, DTSL_OPTIONS_DSTREAM_TRACE_A9_1, connectionType));
        upgraders.add(createConfigUpgrader(platformName, DEBUG_DSTREAM_TRACE_A9_0_ACTIVITY, DEBUG_ACTIVITY_A9_0, DTSL_OPTIONS_DSTREAM_TRACE_A9_0, connectionType));
        
        // ETB group, in the same order as the DSTREAM group.
        upgraders.add(createConfigUpgrader(platformName, DEBUG_ETB_TRACE_A9x4_SMP_ACTIVITY, DEBUG_ACTIVITY_A9x4_SMP, DTSL_OPTIONS_ETB_TRACE_A9_SMP, connectionType));
        upgraders.add(createConfigUpgrader(platformName, DEBUG_ETB_TRACE_A9_3_ACTIVITY, DEBUG_ACTIVITY_A9_3, DTSL_OPTIONS_ETB_TRACE_A9_3, connectionType));
        upgraders.add(createConfigUpgrader(platformName, DEBUG_ETB_TRACE_A9_2_ACTIVITY, DEBUG_ACTIVITY_A9_2, DTSL_OPTIONS_ETB_TRACE_A9_2, connectionType));
        upgraders.add(createConfigUpgrader(platformName, DEBUG_ETB_TRACE_A9_1_ACTIVITY, DEBUG_ACTIVITY_A9_1, DTSL_OPTIONS_ETB_TRACE_A9_1, connectionType));
        upgraders.add(createConfigUpgrader(platformName, DEBUG_ETB_TRACE_A9_0_ACTIVITY, DEBUG_ACTIVITY_A9_0, DTSL_OPTIONS_ETB_TRACE_A9_0, connectionType));
        
        // ITM-only rows reuse the SMP and core 0 debug activities, but pick the ITM-only option
        // sets. This is the only place those two option sets are used.
        upgraders.add(createConfigUpgrader(platformName, DEBUG_ETB_TRACE_A9x4_SMP_ACTIVITY_ITM_ONLY, DEBUG_ACTIVITY_A9x4_SMP, DTSL_OPTIONS_ETB_TRACE_ITM_ONLY_A9_SMP, connectionType));
        upgraders.add(createConfigUpgrader(platformName, DEBUG_ETB_TRACE_A9_0_ACTIVITY_ITM_ONLY, DEBUG_ACTIVITY_A9_0, DTSL_OPTIONS_ETB_TRACE_ITM_ONLY_A9_0, connectionType));
        
        // Kernel-only ETB group, which finishes the seventeen upgraders for this platform and
        // connection type.
        upgraders.add(createConfigUpgrader(platformName, KO_DEBUG_ETB_TRACE_A9x4_SMP_ACTIVITY, DEBUG_ACTIVITY_A9x4_SMP, DTSL_OPTIONS_KO_ETB_TRACE_A9_SMP, connectionType));
        upgraders.add(createConfigUpgrader(platformName, KO_DEBUG_ETB_TRACE_A9_3_ACTIVITY, DEBUG_ACTIVITY_A9_3, DTSL_OPTIONS_KO_ETB_TRACE_A9_3, connectionType));
        upgraders.add(createConfigUpgrader(platformName, KO_DEBUG_ETB_TRACE_A9_2_ACTIVITY, DEBUG_ACTIVITY_A9_2, DTSL_OPTIONS_KO_ETB_TRACE_A9_2, connectionType));
        upgraders.add(createConfigUpgrader(platformName, KO_DEBUG_ETB_TRACE_A9_1_ACTIVITY, DEBUG_ACTIVITY_A9_1, DTSL_OPTIONS_KO_ETB_TRACE_A9_1, connectionType));
        upgraders.add(createConfigUpgrader(platformName, KO_DEBUG_ETB_TRACE_A9_0_ACTIVITY, DEBUG_ACTIVITY_A9_0, DTSL_OPTIONS_KO_ETB_TRACE_A9_0, connectionType));
    }

    /**
     * Builds one upgrader. It has the same structure as the A5x2 version; the difference is the
     * script and config values below.
     */
    private static ILaunchConfigurationUpgrader createConfigUpgrader(String platform, 
            String activityName, String newActivityName, String dtslOptions, String connectionType) 
    {
        // The platform and source activity passed here, together with the connection type added
        // below, decide which stored configurations this upgrader touches.
        DebugActivityUpgrader upg = new DebugActivityUpgrader(platform, activityName, true);
        upg.addAttributeModifier("config_db_activity_name", activityName, newActivityName); //$NON-NLS-1$
        // The options file is given "default" as its old value and the option set chosen by the
        // caller as its new value.
        upg.addAttributeModifier("dtsl_options_file", "default", dtslOptions); //$NON-NLS-1$ //$NON-NLS-2$
        // Adds connection type as a match condition. The caller passes a pattern such as "Bare
        // Metal.*" unchanged.
        upg.addAttributeToMatchAgainst("config_db_connection_type", connectionType, true); //$NON-NLS-1$
        
        // Moves the A9 config script from the "_old" file to the current file name. A5x2 instead
        // moves to a generic script.
        upg.addAttributeModifier("dtsl_config_script", "CDB://ARMVersatileExpressA9_old.py", "CDB://ARMVersatileExpressA9.py"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // "dtsl_config" names the A9 configuration directly, not "DtslScript" as the A5x2 set
        // does.
        upg.addAttributeModifier("dtsl_config", "ARMVersatileExpressA9"); //$NON-NLS-1$ //$NON-NLS-2$
        upg.addAttributeModifier("dtsl_tracecapture_option", "options.traceBuffer.traceCapture"); //$NON-NLS-1$ //$NON-NLS-2$
        // Lists the attribute keys used by the connection, including the DTSL attributes set just
        // above. The list and those modifiers must be kept in step.
        upg.addAttributeModifier("config_db_connection_keys", //$NON-NLS-1$
		        "eventviewer_tracesource dtsl_tracecapture_option dtsl_config rvi_address config_file dtsl_config_script TCP_KILL_ON_EXIT TCP_DISABLE_EXTENDED_MODE"); //$NON-NLS-1$
        // The debug operation is set to the string form of the ICE debug type id, under the key as
        // written.
        upg.addAttributeModifier("FILES.SELECTED_DEBUG_OPEATION", IActivity.TypeID.ICE_DEBUG.toString()); //$NON-NLS-1$
		// The caller receives only the interface type.
		return upg;
    }
}
