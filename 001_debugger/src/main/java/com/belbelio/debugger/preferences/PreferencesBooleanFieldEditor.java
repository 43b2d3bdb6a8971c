/*
 * A check box editor that enables or disables a linked directory editor whenever its checked state
 * flips; the link is set with setFieldEditor after construction.
 */
package com.belbelio.debugger.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Checks a boolean preference and enables a directory field according to its status.
 */
class PreferencesBooleanFieldEditor extends BooleanFieldEditor {
	
	private Composite mParent;
	private PreferencesDirectoryFieldEditor mEditor;
	
	PreferencesBooleanFieldEditor(String preference, String message, Composite parent) {
		super(preference, message, parent);
		mParent = parent;
	}
	
	public void setFieldEditor(PreferencesDirectoryFieldEditor editor) {
		mEditor = editor;
	}
	
	@Override
	protected void valueChanged(boolean oldValue, boolean newValue) {
		// Does nothing until an editor is linked, and the base call still runs afterwards to
		// report the change.
		if (mEditor != null && oldValue != newValue) {
			mEditor.setEnabled(newValue, mParent);
		}
			
		super.valueChanged(oldValue, newValue);
	}
}
