package com.belbelio.debugger.launcher2.tabs.debugger;

import com.belbelio.debugger.launcher2.ICheckBox;
import com.belbelio.debugger.launcher2.IDirtyListener;
import com.belbelio.debugger.launcher2.IOlyBrowseButton;
import com.belbelio.debugger.launcher2.ITextField;
import com.belbelio.debugger.launcher2.UiObserver;

/**
 * The TabController for Working Directory
 */
public class WorkingDirectoryBlockController implements UiObserver
{
	private boolean ignoreActions;

	private ITextField workingDirectory;

	private ICheckBox useDefault;

    private IOlyBrowseButton fileBrowse;

    private IOlyBrowseButton workspaceBrowse;

	private IDirtyListener dirtyListener;

	/**
	 * ctor.
	 *
	 * @param view the view.
	 * @param dirtyListener the dirty listener.
	 */
	WorkingDirectoryBlockController(IWorkingDirectoryBlockView view, IDirtyListener dirtyListener)
	{
		// May be null; notifyUserAction then only refreshes the widget state.
		this.dirtyListener = dirtyListener;
		workingDirectory = view.getWorkingDirectoryTextField();
		useDefault = view.getUseDefaultCheckbox();
		fileBrowse = view.getFileBrowseButton();
		workspaceBrowse = view.getWorkspaceBrowseButton();

		workingDirectory.observe(this);
		useDefault.observe(this);

		// Observers are attached first, and displayModel suppresses their notifications, so
		// construction leaves the tab clean.
		displayModel(new WorkingDirectoryBlockModel());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.belbelio.debugger.launcher2.UiObserver#notifyUserAction
	 * ()
	 */
	@Override
	public void notifyUserAction()
	{
		if (!ignoreActions)
		{
			// Refreshed before marking dirty, so toggling use default enables or disables the
			// field and buttons at once.
			updateWidgetState();
			if(dirtyListener != null)
			{
				dirtyListener.makeDirty(true);
			}
		}
	}

	/**
	 * Updates the widget state based on the
	 * <code>useDefault</code> checkbox state.
	 */
	private void updateWidgetState()
	{
		// The text field and both browse buttons are editable only while use default is cleared.
		boolean userWantsToChoose = !useDefault.isChecked();

		workingDirectory.enable(userWantsToChoose);
		fileBrowse.enable(userWantsToChoose);
		workspaceBrowse.enable(userWantsToChoose);
	}

	/**
	 * Render the model in the view.
	 *
	 * @param model the model
	 */
	public void displayModel(WorkingDirectoryBlockModel model)
	{
		try {
			// check, uncheck and setText may notify this observer; the flag keeps those
			// programmatic changes from marking the tab dirty.
			ignoreActions = true;
			if (model.useDefault())
			{
				useDefault.check();
			} else
			{
				useDefault.uncheck();
			}
			workingDirectory.setText(model.workingDir());
		} finally
		{
			ignoreActions = false;
		}
		updateWidgetState();
	}

	/**
	 * Capture the model from the view.
	 *
	 * @return the model
	 */
	public WorkingDirectoryBlockModel scrapeModel()
	{
		 return new WorkingDirectoryBlockModel(useDefault.isChecked(), workingDirectory.getText());
	}
}
