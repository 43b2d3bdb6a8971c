package com.belbelio.debugger.wizards;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.text.VariableResolver;
import com.belbelio.eclipse.toolkit.widget.TripleClick;
import com.belbelio.eclipse.toolkit.widget.browser.AbstractBrowser;
import com.belbelio.eclipse.toolkit.widget.browser.BrowseButton;
import com.belbelio.eclipse.toolkit.widget.browser.DirectoryBrowser;
import com.belbelio.eclipse.toolkit.widget.browser.WorkspaceDirectoryBrowseButton;

import java.io.File;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

/**
 * Implements a new file page to add a script into the scripts view.
 */
public class NewScriptPage extends WizardPage implements ModifyListener, SelectionListener
{
	/**
	 * File path text area.
	 */
	private Text mContainerText;

	/**
	 * Text field for the script
	 */
	private Text mScriptText;

	/**
	 * Create a new new file wizard page.
	 *
	 * @param workbench The workbench
	 * @param selection The workbench selection
	 */
	public NewScriptPage(IWorkbench workbench, IStructuredSelection selection)
	{
		super(NewScriptPage_LS.NAME);
		setTitle(NewScriptPage_LS.TITLE);
		setImageDescriptor(DebuggerPlugin.getImageDescriptor("NewWizard.png"));
	}

	/**
	 * Handle widget creation for the specified parent control.
	 *
	 * @param parent Parent control of the new widget
	 */
	@Override
	public void createControl(Composite parent)
	{
		Composite control = new Composite(parent, SWT.NONE);
		control.setLayout(GridLayoutFactory.swtDefaults().numColumns(4).create());

		Label containerLabel = new Label(control, SWT.NULL);
		containerLabel.setText(NewScriptPage_LS.CONTAINER_LABEL);

		mContainerText = TripleClick.createText(control, SWT.BORDER);

		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.CENTER;
		mContainerText.setLayoutData(gridData);
		mContainerText.addModifyListener(this);

		createBrowseButton(control, mContainerText, new DirectoryBrowser(mContainerText.getText()));

		// Add workspace button
		createWorkspaceButton(control, mContainerText);

		Label scriptLabel = new Label(control, SWT.NULL);
		scriptLabel.setText(NewScriptPage_LS.SCRIPT_LABEL);

		mScriptText = TripleClick.createText(control, SWT.BORDER);
		gridData = new GridData();
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.CENTER;
		mScriptText.setLayoutData(gridData);
		mScriptText.addModifyListener(this);

		setControl(control);
		// Validating once here makes the page start incomplete and show a prompt before the user
		// edits anything.
		validate();
	}

	/**
	 * Builds the script file from the entered values, adding a .ds extension if none is given.
	 *
	 * @return The script file, or null if no script name is entered
	 */
	public File getFile()
	{
		// Variables in both fields are resolved before the path is built.
		String container = VariableResolver.resolve(mContainerText.getText());
		String script = VariableResolver.resolve(mScriptText.getText());

		if (script.isEmpty() == false)
		{
			String name = script;
			// The extension is added only when the name has no dot anywhere. "foo" becomes
			// "foo.ds", while "my.script" is kept as it is.
			if (name.contains(".") == false)
			{
				name += ".ds";
			}

			// With an empty container, File(null, name) acts like File(name), which gives a path
			// relative to the working directory.
			return new File(container.isEmpty() ? null : container, name);
		}

		return null;
	}

	/**
	 * Creates a browse button
	 *
	 * @param parent Parent composite
	 * @param txtValue Text box to associate with
	 * @param browser Browser used by the button
	 * @return Button control added to the composite
	 */
	public BrowseButton createBrowseButton(Composite parent, Text txtValue, AbstractBrowser browser)
	{
		BrowseButton cmdBrowse = new BrowseButton(parent, SWT.NONE);
		cmdBrowse.addSelectionListener(this);
		cmdBrowse.setText(NewScriptPage_LS.BROWSE_BUTTON);
		cmdBrowse.setToolTipText(NewScriptPage_LS.BROWSE_TOOLTIP);
		cmdBrowse.setBrowser(browser);

		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessHorizontalSpace = false;
		gridData.grabExcessVerticalSpace = false;
		gridData.horizontalAlignment = GridData.BEGINNING;
		gridData.verticalAlignment = GridData.CENTER;
		cmdBrowse.setLayoutData(gridData);

		cmdBrowse.setTextControl(txtValue);

		return cmdBrowse;
	}

	/**
	 * Creates a workspace directory browse button
	 *
	 * @param parent Parent composite
	 * @param txtValue Text box to associate with, or null for none
	 * @return Button control added to the composite
	 */
	public WorkspaceDirectoryBrowseButton createWorkspaceButton(Composite parent, Text txtValue)
	{
		WorkspaceDirectoryBrowseButton cmdWorkspace = new WorkspaceDirectoryBrowseButton(parent, SWT.PUSH);
		cmdWorkspace.addSelectionListener(this);
		cmdWorkspace.setText(NewScriptPage_LS.WORKSPACE);
		cmdWorkspace.setToolTipText(NewScriptPage_LS.WORKSPACE_BUTTON_TOOLTIP);
		cmdWorkspace.setTitle(NewScriptPage_LS.WORKSPACE_BROWSER_TITLE);
		cmdWorkspace.setMessage(NewScriptPage_LS.WORKSPACE_BROWSER_MESSAGE);

		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessHorizontalSpace = false;
		gridData.grabExcessVerticalSpace = false;
		gridData.horizontalAlignment = GridData.BEGINNING;
		gridData.verticalAlignment = GridData.CENTER;
		cmdWorkspace.setLayoutData(gridData);

		// Null is allowed and leaves the button without a text control.
		if (txtValue != null)
		{
			cmdWorkspace.setTextControl(txtValue);
		}

		return cmdWorkspace;
	}

	/**
	 * Ensures that both text fields are set.
	 */
	private void validate()
	{
		// Only the first branch below completes the page. The parent must be an existing directory
		// and the file must not exist yet.
		setPageComplete(false);

		// Clears any earlier error first. The empty-field cases below only set a message, not an
		// error.
		setErrorMessage(null);
		String container = mContainerText.getText();
		String script = mScriptText.getText();
		File file = getFile();

		if ((file != null) && (file.getParentFile() != null) &&
		    file.getParentFile().isDirectory() && !file.exists())
		{
			setMessage(NewScriptPage_LS.SUCCESS_MESSAGE);
			setPageComplete(true);
		}
		else if (container.isEmpty())
		{
			setMessage(NewScriptPage_LS.ERROR_CONTAINER_EMPTY);
		}
		else if (script.isEmpty())
		{
			setMessage(NewScriptPage_LS.ERROR_SCRIPT_EMPTY);
		}
		else if ((file != null) && file.exists())
		{
			setErrorMessage(NewScriptPage_LS.ERROR_FILE_EXISTS);
		}
		else
		{
			setErrorMessage(NewScriptPage_LS.ERROR_INVALID_CONTAINER);
		}
	}

	public void modifyText(ModifyEvent event)
	{
		validate();
	}

	/**
	 * Default selection is handled the same as a normal selection.
	 */
	public void widgetDefaultSelected(SelectionEvent event)
	{
		widgetSelected(event);
	}

	public void widgetSelected(SelectionEvent event)
	{
		// After any browse button selection, the container path is converted back to variable
		// form. Setting the text fires modifyText, which validates again.
		mContainerText.setText(VariableResolver.reverseResolve(mContainerText.getText()));
	}
}
