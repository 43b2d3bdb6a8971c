/*
 * Binds the Run tab's two init-script rows (target and debug), each made of a checkbox, a text
 * field and two browse buttons, to a dirty listener. The constructor fetches the widgets from the
 * view, observes the checkboxes and text fields, and shows a fresh model. displayModel sets the
 * checkboxes with ignoreActions raised, so callbacks during that update do not mark the
 * configuration dirty. notifyUserAction refreshes which widgets are enabled and marks the
 * configuration dirty for real user changes.
 */
package com.belbelio.debugger.launcher2.tabs.debugger;

import com.belbelio.debugger.launcher2.ICheckBox;
import com.belbelio.debugger.launcher2.IDirtyListener;
import com.belbelio.debugger.launcher2.IOlyBrowseButton;
import com.belbelio.debugger.launcher2.ITextField;
import com.belbelio.debugger.launcher2.UiObserver;

/**
 * TabController for the Run tab.
 */
public class RunPanelController implements UiObserver
{
	private ICheckBox runTargetInitScriptCheckBox;

	private IOlyBrowseButton targetInitScriptBrowseButton;

	private IOlyBrowseButton targetInitScriptWorkspaceBrowseButton;

	private ITextField targetInitScriptTextField;

	private ICheckBox runDebugInitScriptCheckBox;

	private IOlyBrowseButton debugInitScriptBrowseButton;

	private IOlyBrowseButton debugInitScriptWorkspaceBrowseButton;

	private ITextField debugInitScriptTextField;

	private IDirtyListener dirtyListener;

	/**
	 * True only inside displayModel, while checkboxes are set from a model, so observer callbacks
	 * fired meanwhile skip the dirty notification.
	 */
	private boolean ignoreActions;

	/**
	 * ctor.
	 *
	 * @param view         the view.
	 * @param dirtyListener the dirty listener.
	 */
	public RunPanelController(IRunPanelView view, IDirtyListener dirtyListener)
	{
		this.dirtyListener = dirtyListener;
		runTargetInitScriptCheckBox = view.getRunTargetInitScriptCheckBox();
		targetInitScriptBrowseButton = view.getTargetInitScriptBrowseButton();
		targetInitScriptWorkspaceBrowseButton = view.getTargetInitScriptWorkspaceBrowseButton();
		targetInitScriptTextField = view.getTargetInitScriptTextField();
		runDebugInitScriptCheckBox = view.getRunDebugInitScriptCheckBox();
		debugInitScriptBrowseButton = view.getDebugInitScriptBrowseButton();
		debugInitScriptWorkspaceBrowseButton = view.getDebugInitScriptWorkspaceBrowseButton();
		debugInitScriptTextField = view.getDebugInitScriptTextField();

		runTargetInitScriptCheckBox.observe(this);
		targetInitScriptTextField.observe(this);
		runDebugInitScriptCheckBox.observe(this);
		debugInitScriptTextField.observe(this);

		// Shows a freshly built model so the checkboxes and enablement are set before any
		// configuration is loaded.
		displayModel(new RunPanelBlockModel());
	}

	/**
	 * Updates the widget state based on the <code>runTargetInitScriptCheckBox</code> and
	 * <code>runDebugInitScriptCheckBox</code> states.
	 */
	private void updateWidgetState()
	{
		// Each checkbox gates only its own row: checked enables its text field and both browse
		// buttons, unchecked disables all three.
		boolean wantsToRunTargetInitScript = runTargetInitScriptCheckBox.isChecked();

		targetInitScriptBrowseButton.enable(wantsToRunTargetInitScript);
		targetInitScriptWorkspaceBrowseButton.enable(wantsToRunTargetInitScript);
		targetInitScriptTextField.enable(wantsToRunTargetInitScript);
		
		boolean wantsToRunDebugInitScript = runDebugInitScriptCheckBox.isChecked();

		debugInitScriptBrowseButton.enable(wantsToRunDebugInitScript);
		debugInitScriptWorkspaceBrowseButton.enable(wantsToRunDebugInitScript);
		debugInitScriptTextField.enable(wantsToRunDebugInitScript);
	}

	/**
	 * Render the model in the view.
	 *
	 * @param model the model.
	 */
	void displayModel(RunPanelBlockModel model)
	{
		ignoreActions = true;
		try
		{
			if (model.runTargetInitScript())
			{
				runTargetInitScriptCheckBox.check();
			} 
			else 
			{
				runTargetInitScriptCheckBox.uncheck();
			}
			
			if (model.runDebugInitScript())
			{
				runDebugInitScriptCheckBox.check();
			} 
			else 
			{
				runDebugInitScriptCheckBox.uncheck();
			}
		} finally
		{
			// Cleared in finally so a failing widget call cannot leave later user edits unable to
			// mark the configuration dirty.
			ignoreActions = false;
		}
		// Enablement is recomputed once both checkboxes hold their final values.
		updateWidgetState();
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
		// Enablement is refreshed even while ignoreActions is set; only the dirty notification is
		// suppressed, and it is also skipped when no listener was given.
		updateWidgetState();
		if (!ignoreActions && dirtyListener != null)
		{
			dirtyListener.makeDirty(true);
		}
	}
}
