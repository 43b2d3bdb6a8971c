/*
 * Builds a preference page of field editors bound to the debugger plug-in's preference store: two
 * numeric limits, plus two checkbox-and-folder pairs, one for scripts and one for console output.
 * The workbench calls init before createFieldEditors; init installs the store that the editors
 * read and write, and the enabled state of each folder field is read from that same store. Labels
 * and tooltips come from ConsolePreferencePage_LS.
 */
package com.belbelio.debugger.preferences;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ConsolePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
    /**
     * Constructs the console preference page.
     */
    public ConsolePreferencePage()
    {
        // GRID lays out each editor's label and controls in columns of one shared grid on the
        // page.
        super(FieldEditorPreferencePage.GRID);
    }

    @Override
    public void createFieldEditors()
    {
        Composite parent = getFieldEditorParent();

        {
            // A text width of 7 characters fits the largest allowed value, 1000000, which has
            // seven digits.
            final IntegerFieldEditor debugLimit = new IntegerFieldEditor("com.belbelio.debugger.plugin.debuglimit", ConsolePreferencePage_LS.DEBUG_LIMIT_LABEL, parent, 7);
            // The editor reports any value outside 100 to 1000000 as invalid; for example 50 and
            // 2000000 are both rejected.
            debugLimit.setValidRange(100, 1000000);
            // The label and the text box share one tooltip, so hovering over either one explains
            // the setting.
            debugLimit.getLabelControl(parent).setToolTipText(ConsolePreferencePage_LS.DEBUG_LIMIT_TOOLTIP);
            debugLimit.getTextControl(parent).setToolTipText(ConsolePreferencePage_LS.DEBUG_LIMIT_TOOLTIP);
            addField(debugLimit);
        }

        {
            // Uses the same range and width as the debug limit above, but stores its value under
            // its own key.
            final IntegerFieldEditor debugLimit = new IntegerFieldEditor("com.belbelio.debugger.plugin.semihosting", ConsolePreferencePage_LS.SEMIHOSTING_LABEL, parent, 7);
            debugLimit.setValidRange(100, 1000000);
            debugLimit.getLabelControl(parent).setToolTipText(ConsolePreferencePage_LS.SEMIHOSTING_TOOLTIP);
            debugLimit.getTextControl(parent).setToolTipText(ConsolePreferencePage_LS.SEMIHOSTING_TOOLTIP);
            addField(debugLimit);
        }


        {
            final PreferencesBooleanFieldEditor scriptBool = new PreferencesBooleanFieldEditor("com.belbelio.debugger.plugin.scriptbool", ConsolePreferencePage_LS.SCRIPT_CHECKBOX, parent);
            addField(scriptBool);

            final PreferencesDirectoryFieldEditor scriptDir = new PreferencesDirectoryFieldEditor("com.belbelio.debugger.plugin.scripts", ConsolePreferencePage_LS.SCRIPT_TITLE, ConsolePreferencePage_LS.SCRIPT_TOOLTIP, ConsolePreferencePage_LS.SCRIPT_LABEL, parent);
            scriptBool.setFieldEditor(scriptDir);// the folder field follows changes of the boolean field
            // Requires the plug-in to be started, because getPreferences returns null when no
            // instance has been set.
            scriptDir.setEnabled(DebuggerPlugin.getPreferences().getBoolean("com.belbelio.debugger.plugin.scriptbool"), parent);// Assure controls state is consistent with the current preference value
            addField(scriptDir);
        }

        {
            final PreferencesBooleanFieldEditor consoleBool = new PreferencesBooleanFieldEditor("com.belbelio.debugger.plugin.consolebool", ConsolePreferencePage_LS.CONSOLE_CHECKBOX, parent);
            addField(consoleBool);

            final PreferencesDirectoryFieldEditor consoleDir = new PreferencesDirectoryFieldEditor("com.belbelio.debugger.plugin.console", ConsolePreferencePage_LS.CONSOLE_TITLE, ConsolePreferencePage_LS.CONSOLE_TOOLTIP, ConsolePreferencePage_LS.CONSOLE_LABEL, parent);
            consoleBool.setFieldEditor(consoleDir);// the folder field follows changes of the boolean field
            consoleDir.setEnabled(DebuggerPlugin.getPreferences().getBoolean("com.belbelio.debugger.plugin.consolebool"), parent);// Assure controls state is consistent with the current preference value
            addField(consoleDir);
        }
    }

    public void init(IWorkbench workbench)
    {
        // If the plug-in has not been started, this store is null and the getBoolean reads in
        // createFieldEditors have no store to use.
        setPreferenceStore(DebuggerPlugin.getPreferences());
    }
}
