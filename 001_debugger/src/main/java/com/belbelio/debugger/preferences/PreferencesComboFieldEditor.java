/*
 * Builds the choices for a preference combo from the platform files that DebugLaunchConstants
 * lists. Each row shows the file name without its suffix and stores the full path as the value.
 * The label's tooltip is set to the message argument.
 */
package com.belbelio.debugger.preferences;

import com.belbelio.debugger.launcher.DebugLaunchConstants;

import java.io.File;
import java.util.List;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.swt.widgets.Composite;

public class PreferencesComboFieldEditor extends ComboFieldEditor
{
	public PreferencesComboFieldEditor(Composite parent, String label1, String label2, String message)
	{
		super(label1, label2, populateCombo(), parent);

		getLabelControl().setToolTipText(message);
	}


	private static String[][] populateCombo()
	{
		List<File> platformPaths = DebugLaunchConstants.listPlatforms();

		String retvals[][] = null;

		int size = platformPaths.size();
		if (size != 0)
		{
			retvals = new String[size][2];

			for (int i = 0; i < size; i++)
			{
				String pathName = platformPaths.get(i).getPath();
				String fileName = platformPaths.get(i).getName();

				retvals[i][1] = pathName;
				// Each row holds the display name at index 0 and the stored value at index 1. The
				// name drops the last four characters, so "board.xml" is shown as "board" while
				// its full path is what gets stored.
				retvals[i][0] = fileName.substring(0, fileName.length() - ".xml".length());
			}
		}
		else
		{
			// With no platforms listed, the editor gets one row with an empty name and value
			// instead of an empty array.
			retvals = new String[1][2];
			retvals[0][1] = "";
			retvals[0][0] = "";
		}

		return retvals;
	}
}
