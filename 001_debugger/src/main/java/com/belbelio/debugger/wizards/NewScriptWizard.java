package com.belbelio.debugger.wizards;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.SharedImages;
import com.belbelio.debugger.views.scripts.ScriptsView;

import java.io.File;
import java.io.FileOutputStream;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;

/**
 * This is a simple wizard for creating new script files.
 */
public class NewScriptWizard extends Wizard implements INewWizard
{
	/**
	 * Run time selection, null if none
	 */
	private IStructuredSelection mSelection;

	/**
	 * Represents the page with a form field to be edited.
	 */
	private NewScriptPage mPage;

	/**
	 * Holds the current workbench instance.
	 */
	private IWorkbench mWorkbench;

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish()
	{
		try
		{
			// Finishing before addPages has run creates nothing.
			if (mPage == null)
			{
				return false;
			}

			File file = mPage.getFile();
			// An existing file is never overwritten, and returning false keeps the wizard open.
			if (file.exists())
			{
				return false;
			}

			FileOutputStream out = null;
			try
			{
				// Opening the stream creates the empty file, which is then closed right away.
				out = new FileOutputStream(file);
			}
			finally
			{
				if (out != null)
				{
					out.flush();
					out.close();
				}
			}

			// Add the new script to the scripts view, then open it in an editor
			ScriptsView.addScript(file, true, true);

			// Opens the file through the local file system store, so it need not be inside the
			// workspace.
			IFileStore fileStore = EFS.getLocalFileSystem().getStore(file.toURI());
			IWorkbenchPage page = mWorkbench.getActiveWorkbenchWindow().getActivePage();
			IDE.openEditorOnFileStore(page, fileStore);
			return true;
		}
		catch (final Exception ex)
		{
			// Any failure is logged and false is returned, so the wizard stays open.
			DebuggerPlugin.log(ex);
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		// The selection is kept to pass to the page in addPages.
		mSelection = selection;
		mWorkbench = workbench;
		setWindowTitle(NewScriptPage_LS.NAME);
		setDefaultPageImageDescriptor(SharedImages.getImageDescriptor("IMG_TOOL_NEW_WIZARD"));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	@Override
	public void addPages()
	{
		mPage = new NewScriptPage(mWorkbench, mSelection);
		addPage(mPage);
	}

}
