/*
 * Launches a selected or edited workspace file as a debug launch of the
 * com.belbelio.debugger.launcher2 type. Both entry points build a working copy that lists the file
 * as one image to load with symbols. The launch tab group fills in defaults as the dialog would,
 * then the file is recorded under the selected debug operation's resources. A saved configuration
 * that compares equal is launched instead of saving a duplicate; otherwise the copy is saved
 * first.
 */
package com.belbelio.debugger.launcher;

import com.belbelio.debugger.launcher2.DebugLaunch2Constants;
import com.belbelio.debugger.launcher2.LaunchTabGroup;
import com.belbelio.debugger.launcher2.LauncherPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

public class Launcher2Shortcut implements ILaunchShortcut
{

	@Override
	public void launch(ISelection selection, String mode)
	{
		// Only the first element of a structured selection is launched, and only if it is a file;
		// anything else does nothing.
		if (selection instanceof IStructuredSelection)
		{
			Object sel = ((IStructuredSelection) selection).getFirstElement();
			if (sel instanceof IFile)
			{
				launch((IFile) sel, mode);
			}
		}

	}

	/**
	 * Launches the file the editor shows.
	 */
	@Override
	public void launch(IEditorPart editor, String mode)
	{
		// Editors whose input does not adapt to a file are ignored.
		IFile file = editor.getEditorInput().getAdapter(IFile.class);
		if (file != null)
		{
			launch(file, mode);
		}
	}

	private void launch(IFile sel, String mode)
	{
		try
		{
			ILaunchManager lm = DebugPlugin.getDefault().getLaunchManager();
			// The launch manager derives a name from the file name that does not clash with
			// existing configurations.
			String launchName = lm.generateLaunchConfigurationName(sel.getName());

			ILaunchConfigurationType launchType = lm
					.getLaunchConfigurationType("com.belbelio.debugger.launcher2"); //$NON-NLS-1$
			// A null container makes this a local configuration rather than one stored in a
			// workspace file.
			ILaunchConfigurationWorkingCopy wc = launchType.newInstance(null, launchName);

			List<com.belbelio.debugger.launcher2.Image> images = new ArrayList<com.belbelio.debugger.launcher2.Image>();
			com.belbelio.debugger.launcher2.Image img = new com.belbelio.debugger.launcher2.Image();
			img.path = sel.getLocation().toOSString();
			img.load = true;
			img.symbols = true;
			images.add(img);

			DebugLaunch2Constants.applyImages(images, wc);

			// Filled in by the tabs as the dialog does for a new configuration (the database's default platform),
			// then the file as the Files tab stores it: the application to download, with its symbols.
			LaunchTabGroup tabs = new LaunchTabGroup();
			tabs.createTabs(null, mode);
			// Controls are created on a throwaway shell so the tabs can run setDefaults,
			// initializeFrom and performApply as in the dialog; tabs and shell are disposed right
			// after.
			Shell shell = new Shell();
			for (ILaunchConfigurationTab tab : tabs.getTabs())
				tab.createControl(shell);
			tabs.setDefaults(wc);
			tabs.initializeFrom(wc);
			tabs.performApply(wc);
			tabs.dispose();
			shell.dispose();
			// The file keys are scoped by the debug operation that performApply stored; operation
			// X gives keys such as FILES.X.RESOURCES.COUNT.
			String files = "FILES." + wc.getAttribute("FILES.SELECTED_DEBUG_OPEATION", "") + ".RESOURCES.";
			wc.setAttribute(files + "COUNT", 1);
			wc.setAttribute(files + "0.TYPE", "APP_ON_HOST_TO_DOWNLOAD");
			wc.setAttribute(files + "0.VALUE", sel.getLocation().toOSString());
			wc.setAttribute(files + "0.OPTION.ALSO_LOAD_SYMBOLS", "true");

			// reuse an existing configuration with the same settings if there is one
			ILaunchConfiguration launchConfig = null;
			// The first existing configuration that DebugLaunch2Constants.isEqual matches is
			// reused, so repeated launches of the same file do not pile up configurations.
			for (ILaunchConfiguration c : lm.getLaunchConfigurations())
			{
				boolean same = DebugLaunch2Constants.isEqual(c, wc);
				if (same)
				{
					launchConfig = c;
					break;
				}
			}

			if (launchConfig == null)
			{
				launchConfig = wc.doSave();
			}

			DebugUITools.launch(launchConfig, mode);
		}
		catch (CoreException e)
		{
			// Failures are only logged, and nothing is launched.
			LauncherPlugin.log(e);
		}
	}

}
