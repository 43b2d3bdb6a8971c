/*
 * Renames options in the DTSL options file of each launch configuration that matches one platform.
 * The constructor matches on the platform name, and callers register old-to-new names before apply
 * runs. apply runs the superclass upgrade, loads the options, renames the matched keys, backs up
 * the file and writes it again. Read and write failures are logged through DebuggerPlugin, not
 * thrown.
 */
package com.belbelio.debugger.control.launchconfigurations;

import com.belbelio.debug.dtsl.configurations.options.OptionsStore;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.osgi.framework.Version;

public class DtslOptionUpgrader extends LaunchConfigurationAttributesUpgrader {
    DtslOptionUpgrader(String platform) {
        super(true);

        super.addAttributeToMatchAgainst("config_db_platform_name", platform);
    }

    public void addSimpleDtslOptionNameMapping(String oldOptionName, String newOptionName) {
        keyNamesToChange.put(oldOptionName,newOptionName);
    }

    @Override
    public Version sourceVersion() {
        return new Version(0, 0, 0);
    }

    /**
     * Maps old option name to new name; registering the same old name twice keeps only the last
     * new name.
     */
    private Map<String, String> keyNamesToChange = new HashMap<String, String>();

    @Override
    public void apply(ILaunchConfiguration candidate) {
        super.apply(candidate);
        OptionsStore dtslOptions = getDtslOptions(candidate);

        // Rename options according to the registered old-to-new name mappings
        Map<String, String> dtslOptionValues = dtslOptions.getOptionValues();
        // Example: mapping a->b with values {a=1, c=2} gives {b=1, c=2}; if b already existed, its
        // value is replaced by a's.
        for(Map.Entry<String, String> nameMapEntry : keyNamesToChange.entrySet()) {
            if(dtslOptionValues.containsKey(nameMapEntry.getKey())) {
                String optionValue = dtslOptionValues.get(nameMapEntry.getKey());
                dtslOptionValues.remove(nameMapEntry.getKey());
                dtslOptionValues.put(nameMapEntry.getValue(), optionValue);
            }
        }
        dtslOptions.setOptionValues(dtslOptionValues);

        try {
            // The backup is made before the file is overwritten, and both steps resolve the path
            // through getDtslOptionsFile, so an override of that method affects both.
            backupDtslOptions(getDtslOptionsFile(candidate));
            OptionsStore os = new OptionsStore();
            os.setOptionValues(dtslOptionValues);
            os.store(getDtslOptionsFile(candidate));
        } catch (IOException exception) {
            DebuggerPlugin.log(DtslOptionUpgrader_LS.UPGRADE_FAILED, exception);
        } catch (CoreException exception) {
            DebuggerPlugin.log(DtslOptionUpgrader_LS.UPGRADE_FAILED, exception);
        }
    }

    @Override
    public String getDetails() {
        return DtslOptionUpgrader_LS.CHANGING_DTSL_OPTIONS;
    }

    @Override
    public boolean isApplicable(ILaunchConfiguration config) {
        // The DTSL script check runs only when the superclass check passes.
        if(super.isApplicable(config) && checkForDTSLScriptInDB(config)) {
            return true;
        }
        return false;
    }

    protected File getDtslOptionsFile(ILaunchConfiguration config) throws CoreException {
        return getDTSLScriptInWorkspace(config);
    }

    /**
     * Never returns null: a null file or a logged read failure gives an empty store, so apply then
     * has nothing to rename.
     */
    private OptionsStore getDtslOptions(ILaunchConfiguration config) {
        try {
            File optionsFile = getDtslOptionsFile(config);
            if (optionsFile != null) {
                return new OptionsStore(optionsFile);
            }
        } catch (CoreException e) {
            DebuggerPlugin.log(DtslOptionUpgrader_LS.OPTIONS_READ_FAILED, e);
        } catch (FileNotFoundException e) {
            DebuggerPlugin.log(DtslOptionUpgrader_LS.OPTIONS_READ_FAILED, e);
        } catch (IOException e) {
            DebuggerPlugin.log(DtslOptionUpgrader_LS.OPTIONS_READ_FAILED, e);
        }
        return new OptionsStore();
    }
}
