package com.belbelio.debugger.launcher2.tabs.debugger;

import com.belbelio.debugger.launcher2.CheckBoxAdapter;
import com.belbelio.debugger.launcher2.HelpContextIDs;
import com.belbelio.debugger.launcher2.ICheckBox;
import com.belbelio.debugger.launcher2.IOlyBrowseButton;
import com.belbelio.debugger.launcher2.ITextField;
import com.belbelio.debugger.launcher2.LaunchHelper;
import com.belbelio.debugger.launcher2.OlyBrowseButtonAdapter;
import com.belbelio.debugger.launcher2.TextFieldAdapter;
import com.belbelio.debugger.launcher2.tabs.files.UIFactory;
import com.belbelio.eclipse.toolkit.widget.browser.BrowseButton;
import com.belbelio.eclipse.toolkit.widget.browser.WorkspaceBrowseButton;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * The View for the Working Directory view.
 */
public class WorkingDirectoryBlockView extends Composite implements IWorkingDirectoryBlockView
{
	/**
	 * The Group label
	 */
	private String labelMessage;

	/**
	 * Use eclipse current working dir option button.
	 */
	private Button optDefault;

	/**
	 * Eclipse add the current working dir text field.
	 */
	private Text txtWorkingDir;

	/**
	 * Eclipse Browse.. for the working dir.
	 */
	private BrowseButton cmdBrowse;

	/**
	 * Eclipse WorkSpace.. for the working dir.
	 */
	private WorkspaceBrowseButton cmdWorkspace;

	/**
	 * Create a {@link WorkingDirectoryBlockView} instance.
	 *
	 * @param labelMessage the message to be used in the Label.
	 * @param parent the Parent composite.
	 */
	public WorkingDirectoryBlockView(String labelMessage, Composite parent)
	{
		super(parent, SWT.NONE);
		this.labelMessage = labelMessage;
		// Inherits the parent's font so the group and its children match the surrounding tab.
		setFont(parent.getFont());
		createControl();
	}

	/**
	 * Create the GUI components.
	 */
	private void createControl()
	{
		GridData gd;

		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		setLayout(layout);

		Group grp = new Group(this, 0);
		grp.setText(labelMessage);
		grp.setToolTipText(DebuggerTabMessages.M_HOST_WORKING_DIR_GROUP_TOOLTIP);
		// Three columns: the checkbox spans all three, and the text field and the two browse
		// buttons share the next row.
		grp.setLayout(new GridLayout(3, false));
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		grp.setLayoutData(gd);

		optDefault = new Button(grp, SWT.CHECK);
		optDefault.setText(DebuggerTabMessages.M_USE_DEFAULT);
		optDefault.setToolTipText(DebuggerTabMessages.M_HOST_WORKING_DIR_DEFAULT_TOOLTIP);
		HelpContextIDs.register(optDefault,
				"com.belbelio.debugger.launcher2.HELPID_TAB_DEBUGGER_CHK_HOST_WORKING_DIR_USE_DEFAULT");
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = SWT.BEGINNING;
		gd.verticalAlignment = SWT.CENTER;
		// Spans every column so the text field starts on a new row.
		gd.horizontalSpan = 3;
		optDefault.setLayoutData(gd);

		// Host Working Directory
		txtWorkingDir = createFileTextField(grp);
		txtWorkingDir.setToolTipText(DebuggerTabMessages.M_HOST_WORKING_DIR_TOOLTIP);
		HelpContextIDs.register(txtWorkingDir, "com.belbelio.debugger.launcher2.HELPID_TAB_DEBUGGER_TXT_HOST_WORKING_DIR");
		// browse buttons
		cmdBrowse = UIFactory.createDirectoryBrowseButton(grp, txtWorkingDir);
		// Created after the text field, so the two buttons fill the second and third columns of
		// its row.
		cmdWorkspace = UIFactory.createDirectoryWorkspaceButton(grp, txtWorkingDir);
	}

	/**
	 * Create a target text field.
	 *
	 * @param parent the parent composite.
	 * @return The created text field.
	 */
	private Text createFileTextField(Composite parent)
	{
		Text txtValue = new Text(parent, SWT.BORDER);
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.CENTER;
		txtValue.setLayoutData(gridData);
		return txtValue;
	}

	/**
	 * Check if the working directory settings make sense. The directory has to exist.
	 *
	 * @param config the launch configuration.
	 * @return <code>null</code> if the user input is ok, or an error message.
	 * @throws CoreException when accessing the launch configuration.
	 */
	public static String isValid(ILaunchConfiguration config) throws CoreException
	{
        // Reads the saved configuration rather than the widgets, so it checks what was last
        // applied. A missing attribute counts as use default, matching the model.
        if(config.getAttribute("HOST_WORKING_DIR_USE_DEFAULT", true))
        {
        	// Nothing to do if the default is ok
        	return null;
        } else
        {
			String hostWorkingDir = null;
			try
			{
				// A substitution failure is returned as the exception's message instead of being
				// propagated.
				hostWorkingDir = LaunchHelper.getStringWithSubsitutiedEclispeVars( config.getAttribute("HOST_WORKING_DIR", "") );
			} catch (IllegalStateException e)
			{
				return e.getLocalizedMessage();
			}

			// An empty value, including an unset attribute, is an error once use default is off.
			if (hostWorkingDir.isEmpty())
			{
				return DebuggerTabMessages.M_NO_WORKING_DIR;
			}

			// With a prompt variable the final path is not known here, so the existence checks are
			// skipped; getMessage shows an informational note instead.
			if (LaunchHelper.hasEclipsePromptVariable(hostWorkingDir))
			{
				return null;
			}

			File f = new File(hostWorkingDir);
			// The absolute path is used in the messages, so a relative entry reports the path it
			// resolves to against the process working directory.
			String path = f.getAbsolutePath();
			// Order matters: a missing path gets the not-exist message rather than
			// not-a-directory, and writability is checked only for an existing directory.
			if (!f.exists())
			{
				return MessageFormat.format(DebuggerTabMessages.M_WORKING_DIR_NOT_EXIST, new Object[] { path });
			}
			if (!f.isDirectory())
			{
				return MessageFormat.format(DebuggerTabMessages.M_WORKING_DIR_NOT_DIR, new Object[] { path });
			}

			if (!f.canWrite())
			{
				return MessageFormat.format(DebuggerTabMessages.M_WORKING_DIR_NOT_CANT_WRITE, new Object[] { path });
			}

			return null;
		}
	}

	/**
	 * @return an informational message if the working directory contains an Eclipse prompt variable, otherwise
	 *         <code>null</code>.
	 */
	public String getMessage()
	{
		// Reads the live text field, unlike isValid, so the note follows unsaved edits.
		if (LaunchHelper.hasEclipsePromptVariable(txtWorkingDir.getText()))
		{
			return DebuggerTabMessages.M_HOST_WORKING_DIR_ECLIPSE_PROMPT_VAR;
		}
		return null;
	}

	/**
	 * Registers a Listener parameter which is notified when one of the controls is activated, so that the
	 * containing Scrolled Composite can react to it.
	 *
	 * @param listener the Listener
	 */
	public void addScrollListener(Listener listener)
	{
		// SWT.Activate is sent when a control becomes active, which lets the scrolled container
		// react to any of the four controls.
		optDefault.addListener(SWT.Activate, listener);
		txtWorkingDir.addListener(SWT.Activate, listener);
		cmdBrowse.addListener(SWT.Activate, listener);
		cmdWorkspace.addListener(SWT.Activate, listener);
	}

	
	/* (non-Javadoc)
     * @see com.belbelio.debugger.launcher2.tabs.debugger.IWorkingDirectoryBlockView#getFileBrowseButton()
     */
    @Override
    public IOlyBrowseButton getFileBrowseButton()
    {
        // Each call wraps the same widget in a new adapter; the controller calls each getter once.
        return new OlyBrowseButtonAdapter<BrowseButton>(cmdBrowse);
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.launcher2.tabs.debugger.IWorkingDirectoryBlockView#getUseDefaultCheckbox()
     */
    @Override
    public ICheckBox getUseDefaultCheckbox()
    {
        return new CheckBoxAdapter(optDefault);
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.launcher2.tabs.debugger.IWorkingDirectoryBlockView#getWorkingDirectoryTextField()
     */
    @Override
    public ITextField getWorkingDirectoryTextField()
    {
        return new TextFieldAdapter(txtWorkingDir);
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.launcher2.tabs.debugger.IWorkingDirectoryBlockView#getWorkspaceBrowseButton()
     */
    @Override
    public IOlyBrowseButton getWorkspaceBrowseButton()
    {
        return new OlyBrowseButtonAdapter<WorkspaceBrowseButton>(cmdWorkspace);
    }
}
