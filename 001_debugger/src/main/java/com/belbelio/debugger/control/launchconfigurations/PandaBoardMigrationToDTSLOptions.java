/*
 * Builds the upgraders that move pandaboard OMAP 4430 launch configurations from ETB trace
 * activities to plain debug activities that use a DTSL options file. Six upgraders are made: an
 * ETB and a kernel-only ETB one for each of cores 0 and 1, plus the same two for SMP. Each one is
 * a DebugActivityUpgrader for the platform and the old activity name. Each modifier gives the old
 * value first and the new value second, so the old activity name also becomes the value written
 * over for "config_db_activity_name".
 */
package com.belbelio.debugger.control.launchconfigurations;

import com.belbelio.debug.configdatabase.interfaces.IActivity;

import java.util.ArrayList;
import java.util.Collection;

/**
 *  Upgraders that migrate the OMAP 4430 pandaboard ETB trace activities
 *  to the plain debug activities with DTSL options files.
 *
 */
final class PandaBoardMigrationToDTSLOptions
{
    static Collection<ILaunchConfigurationUpgrader> getUpgraders()
    {
        ArrayList<ILaunchConfigurationUpgrader> upgraders = new ArrayList<ILaunchConfigurationUpgrader>();

        // Each core number yields two upgraders; %1$d inserts it, so core 1 turns "Debug and ETB
        // Trace Cortex-A9_1 via DSTREAM/RVI" into "Debug Cortex-A9_1 via DSTREAM/RVI".
        for(Integer coreID: new Integer[]{0,1})
        {
            {
                String activityToChange = String.format("Debug and ETB Trace Cortex-A9_%1$d via DSTREAM/RVI", coreID);
                DebugActivityUpgrader upg = new DebugActivityUpgrader("pandaboard.org - OMAP 4430", activityToChange);

                upg.addAttributeModifier("config_db_activity_name",
                                         activityToChange,
                                         String.format("Debug Cortex-A9_%1$d via DSTREAM/RVI", coreID));
                // The per-core ETB DTSL configs all collapse onto the single "OMAP44xx" config.
                upg.addAttributeModifier("dtsl_config",
                                         String.format("OMAP44xx_A9_%1$d_ETB", coreID),
                                         "OMAP44xx");
                upg.addAttributeModifier("dtsl_config_script",
                                         "CDB://pandaboard_dtsl.py",
                                         "CDB://pandaboard.py");
                // The "default" options file is replaced by a named one, e.g.
                // "etb_trace_config_Cortex-A9_0" for core 0; that name is what the base class then
                // looks up in the database and workspace.
                upg.addAttributeModifier("dtsl_options_file",
                                         "default",
                                         String.format("etb_trace_config_Cortex-A9_%1$d", coreID));
                // A null new value makes apply remove the trace source attribute.
                upg.addAttributeModifier("dtsl_tracesource",
                                         "ETB",
                                         null);
                // Switches the operation type from ICE debug with ETB trace to plain ICE debug;
                // the attribute name is used exactly as spelled.
                upg.addAttributeModifier("FILES.SELECTED_DEBUG_OPEATION",
                                         IActivity.TypeID.ICE_DEBUG_WITH_ETB_TRACE.toString(),
                                         IActivity.TypeID.ICE_DEBUG.toString());
                upgraders.add( upg );
            }
            {
                // The kernel-only variant differs only in the original DTSL config and in the
                // options file name.
                String activityToChange = String.format("Debug and Kernel-only ETB Trace Cortex-A9_%1$d via DSTREAM/RVI", coreID);
                DebugActivityUpgrader upg = new DebugActivityUpgrader("pandaboard.org - OMAP 4430", activityToChange);

                upg.addAttributeModifier("config_db_activity_name",
                                         activityToChange,
                                         String.format("Debug Cortex-A9_%1$d via DSTREAM/RVI", coreID));
                upg.addAttributeModifier("dtsl_config",
                                         String.format("OMAP44xx_A9_%1$d_ETB_KernelOnly", coreID),
                                         "OMAP44xx");
                upg.addAttributeModifier("dtsl_config_script",
                                         "CDB://pandaboard_dtsl.py",
                                         "CDB://pandaboard.py");
                upg.addAttributeModifier("dtsl_options_file",
                                         "default",
                                         String.format("etb_kernel_only_linux_trace_config_Cortex-A9_%1$d", coreID));
                upg.addAttributeModifier("dtsl_tracesource",
                                         "ETB",
                                         null);
                upg.addAttributeModifier("FILES.SELECTED_DEBUG_OPEATION",
                                         IActivity.TypeID.ICE_DEBUG_WITH_ETB_TRACE.toString(),
                                         IActivity.TypeID.ICE_DEBUG.toString());
                upgraders.add( upg );
            }
        }
        {
            //  ETB
            String activityToChange = "Debug and ETB Trace pandaboard SMP via DSTREAM/RVI";
            // The SMP variant uses fixed names instead of a core number.
            DebugActivityUpgrader upg = new DebugActivityUpgrader("pandaboard.org - OMAP 4430", activityToChange);
            upg.addAttributeModifier("config_db_activity_name",
                                     activityToChange,
                                     "Debug pandaboard SMP via DSTREAM/RVI"  );
            upg.addAttributeModifier("dtsl_config",
                                     "OMAP44xx_CTI_SMP_ETB",
                                     "OMAP44xx");
            upg.addAttributeModifier("dtsl_config_script",
                                     "CDB://pandaboard_dtsl.py",
                                     "CDB://pandaboard.py");
            upg.addAttributeModifier("dtsl_options_file",
                                     "default",
                                     "etb_trace_config_Cortex-A9_SMP");
            upg.addAttributeModifier("dtsl_tracesource",
                                     "ETB",
                                     null);
            upg.addAttributeModifier("FILES.SELECTED_DEBUG_OPEATION",
                                     IActivity.TypeID.ICE_DEBUG_WITH_ETB_TRACE.toString(),
                                     IActivity.TypeID.ICE_DEBUG.toString());
            upgraders.add( upg );
        }
        {
            //  ETB Kernel-only
            String activityToChange = "Debug and Kernel-only ETB Trace pandaboard SMP via DSTREAM/RVI";
            // SMP kernel-only variant, built the same way as the SMP ETB one.
            DebugActivityUpgrader upg = new DebugActivityUpgrader("pandaboard.org - OMAP 4430", activityToChange);
            upg.addAttributeModifier("config_db_activity_name",
                                     activityToChange,
                                     "Debug pandaboard SMP via DSTREAM/RVI");
            upg.addAttributeModifier("dtsl_config",
                                     "OMAP44xx_CTI_SMP_ETB_KernelOnly",
                                     "OMAP44xx");
            upg.addAttributeModifier("dtsl_config_script",
                                     "CDB://pandaboard_dtsl.py",
                                     "CDB://pandaboard.py");
            upg.addAttributeModifier("dtsl_options_file",
                                     "default",
                                     "etb_kernel_only_linux_trace_config_Cortex-A9_SMP");
            upg.addAttributeModifier("dtsl_tracesource",
                                     "ETB",
                                     null);
            upg.addAttributeModifier("FILES.SELECTED_DEBUG_OPEATION",
                                     IActivity.TypeID.ICE_DEBUG_WITH_ETB_TRACE.toString(),
                                     IActivity.TypeID.ICE_DEBUG.toString());
            upgraders.add( upg );
        }
        // Order is core 0 ETB, core 0 kernel-only, core 1 ETB, core 1 kernel-only, SMP ETB, SMP
        // kernel-only.
        return upgraders;
    }
}
