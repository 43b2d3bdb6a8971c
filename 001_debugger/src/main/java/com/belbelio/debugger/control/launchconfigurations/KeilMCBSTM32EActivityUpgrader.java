package com.belbelio.debugger.control.launchconfigurations;

import java.util.Arrays;
import java.util.Collection;

/**
 * Upgraders for Keil MCBSTM32E Evaluation Board activity
 *
 */
final class KeilMCBSTM32EActivityUpgrader
{
    /**
     * Returns a list of upgraders dealing with
     * Keil MCBSTM32E Evaluation Board platform activities
     *
     * @return a list of upgraders
     */
    static Collection<ILaunchConfigurationUpgrader> getUpgraders()
    {
        DebugActivityUpgrader upg;

        upg = new DebugActivityUpgrader("Keil - Keil MCBSTM32E Evaluation Board",
                                        "Debug only of Cortex-M3 via DSTREAM/RVI",
                                        true);
        // The old value matches the activity name passed to the constructor above; the new value
        // drops the word "only".
        upg.addAttributeModifier("config_db_activity_name",
                                 "Debug only of Cortex-M3 via DSTREAM/RVI",
                                 "Debug of Cortex-M3 via DSTREAM/RVI");
        upg.setRequiresDtslOptions(false);
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove upgraders.
        return Arrays.asList((ILaunchConfigurationUpgrader)upg);
    }
}
