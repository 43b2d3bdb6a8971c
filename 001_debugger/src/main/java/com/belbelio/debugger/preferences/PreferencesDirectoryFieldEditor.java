/*
 * Extends the JFace directory field so that its label and text share one tooltip, and its Browse
 * button opens a dialog titled by the caller and started at the folder typed in the field.
 */
package com.belbelio.debugger.preferences;

import java.io.File;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;

/**
 * A folder preference with a label, a tooltip and a Browse button whose folder dialog carries
 * its own title. PreferencesBooleanFieldEditor enables and disables it.
 */
class PreferencesDirectoryFieldEditor extends DirectoryFieldEditor {

	private final String mTitle;

	PreferencesDirectoryFieldEditor(String preference, String title, String tooltip, String label, Composite parent) {
		super(preference, label, parent);
		mTitle = title;
		// Both controls get the tooltip, so hovering over the label or the text shows the same
		// hint.
		getLabelControl(parent).setToolTipText(tooltip);
		getTextControl(parent).setToolTipText(tooltip);
	}

	/**
	 * Opens the folder dialog at the folder in the field, if it exists.
	 *
	 * @return the chosen folder, or null when cancelled
	 */
	@Override
	protected String changePressed() {
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		dialog.setText(mTitle);
		File current = new File(getTextControl().getText().trim());
		if (current.isDirectory()) {
			dialog.setFilterPath(current.getPath());
		}
		// A null return leaves the field unchanged; a path replaces its text.
		return dialog.open();
	}
}
