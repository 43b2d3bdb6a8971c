/*
 * Builds the debugger preference page, with its editors laid out by hand in createContents and
 * createFieldEditors left empty. Nine check boxes sit in two titled groups, confirmation prompts
 * and auto-open views. Three radio groups share one table of always, never and prompt choices.
 * Every editor is registered with addField so the FieldEditorPreferencePage base loads, stores and
 * restores it against the store set in init. Labels and tooltips come from the static strings of
 * DebuggerPreferencePage_LS, so that class is initialized the first time the page builds its
 * contents.
 */
package com.belbelio.debugger.preferences;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class DebuggerPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * GRID is the layout style handed to the base class; the controls themselves are placed in the
	 * composites that createContents builds.
	 */
	public DebuggerPreferencePage() {
		super(GRID);
	}

	/**
	 * Replaces the base implementation, which would create its own field-editor parent and call
	 * createFieldEditors. The editors are therefore built here, and this method must itself call
	 * initialize and checkState once all of them are added.
	 */
	@Override
	protected Control createContents(Composite parent) {
		
		final Composite main;
		
		main = new Composite(parent, SWT.NONE);
		// One column of equal width, so the two groups and the three radio groups stack
		// vertically.
		GridLayoutFactory.swtDefaults().equalWidth(true).applyTo(main);
		main.setFont(parent.getFont());
		
		
		final Group confirmationPrompts = new Group(main, SWT.NONE);
		confirmationPrompts.setText(DebuggerPreferencePage_LS.CONFIRMATION_PROMPTS_GROUP);
		// fillDefaults makes the group fill its grid cell, and swtDefaults gives it a one-column
		// layout so each check box gets its own row.
		GridDataFactory.fillDefaults().applyTo(confirmationPrompts);
		GridLayoutFactory.swtDefaults().applyTo(confirmationPrompts);
		
        // Each check box is bound to its key: initialize shows the stored boolean, and performOk
        // writes the checked state back under the same key.
        BooleanFieldEditor showTargetResetConformationEditor = new BooleanFieldEditor(PreferenceConstants.SHOULD_SHOW_RESET_DIALOG_KEY, DebuggerPreferencePage_LS.SHOULD_SHOW_RESET_DIALOG_TEXT, confirmationPrompts);
        // The tooltip goes on the description control, which for a default-style
        // BooleanFieldEditor is the check box itself.
        showTargetResetConformationEditor.getDescriptionControl(confirmationPrompts).setToolTipText(DebuggerPreferencePage_LS.SHOULD_SHOW_RESET_DIALOG_TOOLTIP);
        // Without addField the box would still appear, but the page would never load, save or
        // reset it.
        addField(showTargetResetConformationEditor);
        
       
        BooleanFieldEditor showContextResetConformationEditor = new BooleanFieldEditor(PreferenceConstants.SHOULD_SHOW_CONTEXT_RESET_DIALOG_KEY, DebuggerPreferencePage_LS.SHOULD_SHOW_CONTEXT_RESET_DIALOG_TEXT, confirmationPrompts);
        showContextResetConformationEditor.getDescriptionControl(confirmationPrompts).setToolTipText(DebuggerPreferencePage_LS.SHOULD_SHOW_CONTEXT_RESET_DIALOG_TOOLTIP);
        addField(showContextResetConformationEditor);
        
        BooleanFieldEditor showResetConformationEditor = new BooleanFieldEditor(PreferenceConstants.SHOULD_SHOW_DONT_SHOW_AGAIN_DIALOG_KEY, DebuggerPreferencePage_LS.SHOULD_SHOW_DONT_SHOW_AGAIN_DIALOG_TEXT, confirmationPrompts);
        showResetConformationEditor.getDescriptionControl(confirmationPrompts).setToolTipText(DebuggerPreferencePage_LS.SHOULD_SHOW_DONT_SHOW_AGAIN_DIALOG_TOOLTIP);
        addField(showResetConformationEditor);
        
		
		// Second group, built the same way; its six view check boxes all default to true in
		// PreferenceInitializer.
		final Group autoOpenViews = new Group(main, SWT.NONE);
		autoOpenViews.setText(DebuggerPreferencePage_LS.AUTO_OPEN_VIEWS_GROUP);
		GridDataFactory.fillDefaults().applyTo(autoOpenViews);
		GridLayoutFactory.swtDefaults().applyTo(autoOpenViews);
		
		BooleanFieldEditor consoleView = new BooleanFieldEditor(PreferenceConstants.SHOULD_AUTO_OPEN_DEBUG_CONSOLE_VIEW_KEY, DebuggerPreferencePage_LS.SHOULD_AUTO_OPEN_DEBUG_CONSOLE_VIEW_TEXT, autoOpenViews);
		consoleView.getDescriptionControl(autoOpenViews).setToolTipText(DebuggerPreferencePage_LS.SHOULD_AUTO_OPEN_DEBUG_CONSOLE_VIEW_TOOLTIP);
        addField(consoleView);
        
        BooleanFieldEditor controlView = new BooleanFieldEditor(PreferenceConstants.SHOULD_AUTO_OPEN_CONTROL_VIEW_KEY, DebuggerPreferencePage_LS.SHOULD_AUTO_OPEN_CONTROL_VIEW_TEXT, autoOpenViews);
        controlView.getDescriptionControl(autoOpenViews).setToolTipText(DebuggerPreferencePage_LS.SHOULD_AUTO_OPEN_CONTROL_VIEW_TOOLTIP);
        addField(controlView);
        
        BooleanFieldEditor disassemblyView = new BooleanFieldEditor(PreferenceConstants.SHOULD_AUTO_OPEN_DISASSEMBLY_VIEW_KEY, DebuggerPreferencePage_LS.SHOULD_AUTO_OPEN_DISASSEMBLY_VIEW_TEXT, autoOpenViews);
        disassemblyView.getDescriptionControl(autoOpenViews).setToolTipText(DebuggerPreferencePage_LS.SHOULD_AUTO_OPEN_DISASSEMBLY_VIEW_TOOLTIP);
        addField(disassemblyView);
        
        BooleanFieldEditor eventsView = new BooleanFieldEditor(PreferenceConstants.SHOULD_AUTO_OPEN_EVENTS_VIEW_KEY, DebuggerPreferencePage_LS.SHOULD_AUTO_OPEN_EVENTS_VIEW_TEXT, autoOpenViews);
        eventsView.getDescriptionControl(autoOpenViews).setToolTipText(DebuggerPreferencePage_LS.SHOULD_AUTO_OPEN_EVENTS_VIEW_TOOLTIP);
        addField(eventsView);
        
        BooleanFieldEditor traceView = new BooleanFieldEditor(PreferenceConstants.SHOULD_AUTO_OPEN_TRACE_VIEW_KEY, DebuggerPreferencePage_LS.SHOULD_AUTO_OPEN_TRACE_VIEW_TEXT, autoOpenViews);
        traceView.getDescriptionControl(autoOpenViews).setToolTipText(DebuggerPreferencePage_LS.SHOULD_AUTO_OPEN_TRACE_VIEW_TOOLTIP);
        addField(traceView);
        
        BooleanFieldEditor dataView = new BooleanFieldEditor(PreferenceConstants.SHOULD_AUTO_OPEN_DATA_VIEW_KEY, DebuggerPreferencePage_LS.SHOULD_AUTO_OPEN_DATA_VIEW_TEXT, autoOpenViews);
        dataView.getDescriptionControl(autoOpenViews).setToolTipText(DebuggerPreferencePage_LS.SHOULD_AUTO_OPEN_DATA_VIEW_TOOLTIP);
        addField(dataView);

        // Labels and values shared by the radio groups
        String[][] labelsAndValues = new String[][]{
        		{DebuggerPreferencePage_LS.ALWAYS, "always"}, //$NON-NLS-1$ //$NON-NLS-2$
        		{DebuggerPreferencePage_LS.NEVER, "never"}, //$NON-NLS-1$ //$NON-NLS-2$
        		{DebuggerPreferencePage_LS.PROMPT, "prompt"}}; //$NON-NLS-1$ //$NON-NLS-2$

        // Each row of labelsAndValues pairs the shown text with the stored string, and 3 is the
        // column count, so the three choices sit side by side. PreferenceInitializer defaults this
        // key to MessageDialogWithToggle.PROMPT, the string "prompt". That matches the third row,
        // so the Prompt button starts selected.
        RadioGroupFieldEditor switchPerspectiveOnLaunchRadioGroup = new RadioGroupFieldEditor(
                PreferenceConstants.SHOULD_SWITCH_PREFERENCE_LAUNCH_KEY,
                DebuggerPreferencePage_LS.SHOULD_SWITCH_PREFERENCE_LAUNCH_TEXT, 3,
                labelsAndValues, main);
        // The tooltip is attached to the editor's label, not to the individual radio buttons.
        switchPerspectiveOnLaunchRadioGroup.getLabelControl(main).setToolTipText(DebuggerPreferencePage_LS.SHOULD_SWITCH_PREFERENCE_LAUNCH_TOOLTIP);
        addField(switchPerspectiveOnLaunchRadioGroup);
       
        // Like the other radio groups it is placed directly in main, below the two check-box
        // groups.
        RadioGroupFieldEditor switchPerspectiveOnBreakRadioGroup = new RadioGroupFieldEditor(
        		PreferenceConstants.SHOULD_SWITCH_PREFERENCE_BREAK_KEY,
                DebuggerPreferencePage_LS.SHOULD_SWITCH_PREFERENCE_BREAK_TEXT, 3,
                labelsAndValues, main);
        switchPerspectiveOnBreakRadioGroup.getLabelControl(main).setToolTipText(DebuggerPreferencePage_LS.SHOULD_SWITCH_PREFERENCE_BREAK_TOOLTIP);
        addField(switchPerspectiveOnBreakRadioGroup);
        
        RadioGroupFieldEditor shouldShowReloadSymbolsDialogRadioGroup = new RadioGroupFieldEditor(
        		PreferenceConstants.SHOULD_AUTO_RELOAD_SYMBOLS_KEY,
                DebuggerPreferencePage_LS.SHOULD_AUTO_RELOAD_SYMBOLS_TEXT, 3,
                labelsAndValues, main);
        shouldShowReloadSymbolsDialogRadioGroup.getLabelControl(main).setToolTipText(DebuggerPreferencePage_LS.SHOULD_AUTO_RELOAD_SYMBOLS_TOOLTIP);
        addField(shouldShowReloadSymbolsDialogRadioGroup);
        
        // initialize loads every editor added above from the store set in init, so it must follow
        // the last addField. checkState then works out whether the page is valid from its editors.
        initialize();
        checkState();
        return main;
	}
	
	@Override
	public void init(IWorkbench workbench) {
		// This is the store that initialize reads and that performOk and performDefaults write to.
		setPreferenceStore(DebuggerPlugin.getPreferences());
	}
	
	/**
	 * Left empty because createContents, which the base would use to call this method, is
	 * overridden and builds the editors itself.
	 */
	@Override
	protected void createFieldEditors() {

	}

}
