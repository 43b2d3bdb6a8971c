/*
 * Builds and drives the model parameters group of the connection tab, where the user chooses
 * whether a virtual file system is used, which host directory it maps and which remote mount point
 * it uses. initializeFrom reads the platform and selected debug operation from the launch
 * configuration and passes the operation to setDebugOperation, which uses required() to decide
 * whether the panel shows at all; it then loads the three VFS attributes, which performApply and
 * setDefaults write back under the same keys. updateEnablement is the one place that turns the
 * check box state into enabled fields, visibility, layout exclusion and the stack's top control,
 * so it must run after any change to the check box. validate and the static isValid both reduce to
 * checkHostFile, which returns an error string or null.
 */
package com.belbelio.debugger.launcher2.tabs.connection;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.interfaces.IActivity;
import com.belbelio.debug.configdatabase.interfaces.IPlatform;
import com.belbelio.debug.configdatabase.interfaces.IProjectType;
import com.belbelio.debugger.launcher2.HelpContextIDs;
import com.belbelio.debugger.launcher2.IDirtyListener;
import com.belbelio.debugger.launcher2.LaunchHelper;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.databasewrapper.ConfigurationDatabaseWrapper;
import com.belbelio.debugger.launcher2.databasewrapper.DebugOperation;
import com.belbelio.debugger.launcher2.databasewrapper.PlatformWrapper;
import com.belbelio.debugger.launcher2.tabs.files.UIFactory;
import com.belbelio.eclipse.toolkit.widget.browser.BrowseButton;
import com.belbelio.eclipse.toolkit.widget.browser.WorkspaceBrowseButton;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * This class creates a panel to show the ModelParameters for the current project
 */
@SuppressWarnings("restriction")
public class ModelParametersPanel extends Composite implements ILauncherPanel {
	/**
	 * Remote mount point shown at creation and used when the configuration has no VFS_REMOTE_MOUNT
	 * attribute.
	 */
	private static final String VFS_REMOTE_MOUNT_DEFAULT = "/writeable"; //$NON-NLS-1$

	private IDirtyListener dirtyListener;

	// Model Parameters
	private Text txtLocalMountVFS;
	private Group grp;
	private Label lblVFS;
	private BrowseButton cmdBrowse;
	private WorkspaceBrowseButton cmdWorkspace;
	private Button chkUseVfs;

	private Label lblRemoteVFS;
	private Text txtRemoteMountVFS;

	/**
	 * Platform looked up in initializeFrom; stays null when that lookup throws, which turns
	 * projectTypeSelected into a no-op.
	 */
	private PlatformWrapper platform;

	private ConfigurationDatabaseWrapper configDB;

	/**
	 * Owning connection panel, set through setConfigurationPanel; until then updateEnablement
	 * skips the fitControls call.
	 */
	private ConnectionPanel mConfigurationPanel;

	/**
	 * Stack layout of the parent; updateEnablement makes this panel its top control whenever the
	 * check box is enabled.
	 */
	private StackLayout stack;

	public ModelParametersPanel(Composite parent, ConfigurationDatabaseWrapper configDB, IDirtyListener dirtyListener,
			StackLayout stack)
	{
		super(parent, SWT.NONE);
		// Fields are assigned before createControl because the setText calls at its end fire the
		// modify listeners, which use dirtyListener.
		this.configDB = configDB;
		this.dirtyListener = dirtyListener;
		this.stack = stack;

		createControl();
	}

	private void createControl()
	{
		// GridLayout to group items in composite
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);

		// GridData used to configure layout fields in composite
		GridData
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = SWT.TOP;

		grp = new Group(this, SWT.NONE);
		grp.setText(ConnectionTabMessages.M_MODEL_PARAMS);
		grp.setToolTipText(ConnectionTabMessages.M_MODEL_PARAMS_TOOLTIP);
		// Four columns: the check box spans all of them, the local row is label, text and two
		// browse buttons, and the remote row is a label plus a composite spanning three.
		grp.setLayout(new GridLayout(4, false));

		grp.setLayoutData(gd);
		chkUseVfs = new Button(grp, SWT.CHECK);
		chkUseVfs.setText(ConnectionTabMessages.M_MODEL_USE_VFS);
		chkUseVfs.setToolTipText(ConnectionTabMessages.M_MODEL_USE_VFS_TOOLTIP);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalSpan = 4;
		chkUseVfs.setLayoutData(gd);
		HelpContextIDs.register(chkUseVfs, "com.belbelio.debugger.launcher2.HELPID_TAB_CONNECTION_CHK_USE_VFS"); //$NON-NLS-1$
		chkUseVfs.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateEnablement();
				dirtyListener.makeDirty(true);
			}
		});
		// Setting the selection programmatically sends no selection event, so updateEnablement
		// does not run here.
		chkUseVfs.setSelection(true);

		lblVFS= new Label(grp, SWT.NONE);
		lblVFS.setText(ConnectionTabMessages.M_VFS_FOLDER_LABEL);
		txtLocalMountVFS = new Text(grp, SWT.BORDER);
		txtLocalMountVFS.setToolTipText(ConnectionTabMessages.M_VFS_FOLDER_TOOLTIP);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = SWT.CENTER;
		txtLocalMountVFS.setLayoutData(gd);
		txtLocalMountVFS.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				dirtyListener.makeDirty(true);
			}
		});
		HelpContextIDs.register(txtLocalMountVFS, "com.belbelio.debugger.launcher2.HELPID_TAB_CONNECTION_TXT_VFS_HOST_PATH"); //$NON-NLS-1$

		// Both buttons are bound to txtLocalMountVFS.
		cmdBrowse = UIFactory.createDirectoryBrowseButton(grp, txtLocalMountVFS);
		cmdWorkspace = UIFactory.createDirectoryWorkspaceButton(grp, txtLocalMountVFS);

		lblRemoteVFS = new Label(grp, SWT.NONE);
		lblRemoteVFS.setText(ConnectionTabMessages.M_VFS_REMOTE_FOLDER_LABEL);
		// Wraps the remote text field and carries the same tooltip, so the tooltip is set on the
		// wrapper as well as on the field.
		Composite tooltipComposite = new Composite(grp, SWT.NONE);
		tooltipComposite.setToolTipText(ConnectionTabMessages.M_VFS_REMOTE_FOLDER_TOOLTIP);

		gd = new GridData();
		gd.horizontalIndent = 0;
		gd.verticalIndent = 0;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalSpan = 3;
		tooltipComposite.setLayoutData(gd);
		GridLayout tempLayout = new GridLayout(1, false);
		tempLayout.marginHeight = 0;
		tempLayout.marginWidth = 0;
		tooltipComposite.setLayout(tempLayout);

		txtRemoteMountVFS = new Text(tooltipComposite, SWT.BORDER);
		txtRemoteMountVFS.setToolTipText(ConnectionTabMessages.M_VFS_REMOTE_FOLDER_TOOLTIP);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = SWT.CENTER;
		txtRemoteMountVFS.setLayoutData(gd);
		txtRemoteMountVFS.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				dirtyListener.makeDirty(true);
			}
		});
		// The remote field starts disabled and nothing in this class enables it; its value comes
		// from the default or from initializeFrom.
		txtRemoteMountVFS.setEnabled(false);
		txtRemoteMountVFS.setText(VFS_REMOTE_MOUNT_DEFAULT);

		txtLocalMountVFS.setText(getDefaultLocalVFSDir());
	}

	@Override
	public void initializeFrom(ILaunchConfiguration config) throws CoreException
	{
		String platformName = config.getAttribute("config_db_platform_name", (String)null); //$NON-NLS-1$
		String prjType = config.getAttribute("config_db_project_type", (String)null); //$NON-NLS-1$
		String debugOpName = config.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String)null); //$NON-NLS-1$
		String activityName = config.getAttribute("config_db_activity_name", (String)null); //$NON-NLS-1$

		// Reset first so a lookup failure does not leave the platform of a previously shown
		// configuration in place.
		platform = null;
		try {
			platform = configDB.getPlatform(platformName);
			// Both names are needed to find an operation; with either missing, the panel keeps its
			// current visibility.
			if(debugOpName != null && activityName != null){
				DebugOperation op = platform.getDebugOperation(activityName, debugOpName);
				if(op != null){
					setDebugOperation(op);
				}
			}
		} catch (ConfigDatabaseException exception) {
			LauncherPlugin.log(exception);
		}

		// Runs after the platform lookup, since projectTypeSelected works through platform.
		if (prjType != null) {
			projectTypeSelected(prjType, null);
		}

		txtLocalMountVFS.setText(config.getAttribute("VFS_LOCAL_DIR", getDefaultLocalVFSDir())); //$NON-NLS-1$
		txtRemoteMountVFS.setText(config.getAttribute("VFS_REMOTE_MOUNT", VFS_REMOTE_MOUNT_DEFAULT)); //$NON-NLS-1$
		// An absent VFS_ENABLED reads as true, matching setDefaults and isValid.
		chkUseVfs.setSelection(config.getAttribute("VFS_ENABLED", true)); //$NON-NLS-1$

		// Needed because setSelection above sends no selection event, so the check box listener
		// does not refresh the controls.
		updateEnablement();
	}

	private static String getDefaultLocalVFSDir() {
		// Eclipse variable kept unsubstituted; checkHostFile resolves it before testing the
		// directory.
		return "${workspace_loc}"; //$NON-NLS-1$
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		// Values are stored as typed, with any Eclipse variables left unresolved.
		config.setAttribute("VFS_LOCAL_DIR", txtLocalMountVFS.getText()); //$NON-NLS-1$
		config.setAttribute("VFS_ENABLED", chkUseVfs.getSelection()); //$NON-NLS-1$
		config.setAttribute("VFS_REMOTE_MOUNT", txtRemoteMountVFS.getText()); //$NON-NLS-1$

	}

	static void setDefaults(ILaunchConfigurationWorkingCopy configuration)
	{
		// Set the defaults
		configuration.setAttribute("VFS_LOCAL_DIR", getDefaultLocalVFSDir()); //$NON-NLS-1$
		configuration.setAttribute("VFS_ENABLED", true); //$NON-NLS-1$
		configuration.setAttribute("VFS_REMOTE_MOUNT", VFS_REMOTE_MOUNT_DEFAULT); //$NON-NLS-1$
	}

	/**
	 * Returns null when the value is usable, or a message for the first problem found. A value
	 * with a prompt variable is accepted as is, since it cannot be resolved here. Otherwise
	 * ${workspace_loc}, for example, is first replaced by the resolved path, and that path must
	 * exist and be a directory; null or empty input gives the no-directory message.
	 */
	private static String checkHostFile(String value)
	{
		if (value != null && !value.isEmpty())
		{
			if(LaunchHelper.hasEclipsePromptVariable(value)){
				return null;
			}
			// check that it exists and is a directory
			String hostFileName = null;
			try {
				hostFileName = LaunchHelper.getStringWithSubsitutiedEclispeVars(value);
			} catch (IllegalStateException e) {
				// A failed substitution is reported with the exception's own message.
				return e.getLocalizedMessage();
			}

			File file = new File(hostFileName);

			if (!file.exists()) {
				// The message shows the value as entered, not the substituted path.
				return MessageFormat.format(ConnectionTabMessages.M_VFS_DIR_DOES_NOT_EXIST, value);
			}
			if (!file.isDirectory()) {
				return MessageFormat.format(ConnectionTabMessages.M_VFS_DIR_MUST_BE_DIR, value);
			}
		}
		else
		{
			return MessageFormat.format(ConnectionTabMessages.M_NO_VFS_DIR_ENTERED, value);
		}

		return null;
	}

	/**
	 * Enables or disables the VFS controls and shows or hides this panel
	 */
	private void updateEnablement()
	{
		// The check box's enabled state, set by setDebugOperation, decides whether the panel is
		// shown at all; its selection only decides whether the VFS fields can be edited.
		if (chkUseVfs.isEnabled())
		{
			if (chkUseVfs.getSelection())
			{
				txtLocalMountVFS.setEnabled(true);
				cmdBrowse.setEnabled(true);
				cmdWorkspace.setEnabled(true);
				lblVFS.setEnabled(true);
				// The remote label follows the check box, while the remote text field stays
				// disabled either way.
				lblRemoteVFS.setEnabled(true);
			}
			else
			{
				txtLocalMountVFS.setEnabled(false);
				cmdBrowse.setEnabled(false);
				cmdWorkspace.setEnabled(false);
				lblVFS.setEnabled(false);
				lblRemoteVFS.setEnabled(false);
			}

			setVisible(true);
			stack.topControl = this;
			// Assumes the parent gave this composite GridData; exclude=false lets the grid layout
			// reserve space for it again.
			GridData gd = (GridData)getLayoutData();
			gd.exclude = false;
			setLayoutData(gd);

		}
		else
		{
			setVisible(false);
			GridData gd = (GridData)getLayoutData();
			// Excluded controls take no space in the parent's grid, so the hidden panel leaves no
			// gap.
			gd.exclude = true;
			setLayoutData(gd);
		}

		if (mConfigurationPanel != null) {
			// Lets the connection panel re-fit its controls after the size change.
			mConfigurationPanel.fitControls();
		}
	}

	public void projectTypeSelected(String projectType, IProjectType.ProjectTypeID id) {
		if(platform != null){
			if (projectType != null) {
				try {
					platform.setProjectType(projectType);
				} catch (ConfigDatabaseException exception) {
					LauncherPlugin.log(exception);
				}
			}
		}
	}

	@Override
	public String validate() {
		// Only an enabled, shown group with VFS switched on is checked; otherwise an invalid
		// directory does not block the configuration.
		if(grp.isEnabled() && grp.isVisible() && chkUseVfs.getSelection()){
			String message = checkHostFile(txtLocalMountVFS.getText());
			if (message != null) {
				return message;
			}
		}

		return null;
	}

	static public String isValid(ILaunchConfiguration config) throws CoreException{
		String platform = config.getAttribute("config_db_platform_name", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Works from stored attributes without the widgets. The platform name is matched
		// case-insensitively, so a name such as MyRTSM_Board qualifies; the empty default never
		// matches, and a missing VFS_ENABLED counts as enabled.
		if (platform.toLowerCase().contains("rtsm") && config.getAttribute("VFS_ENABLED", true)) { //$NON-NLS-1$ //$NON-NLS-2$
			String file = config.getAttribute("VFS_LOCAL_DIR", getDefaultLocalVFSDir()); //$NON-NLS-1$
			String message = checkHostFile(file);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	public void setConfigurationPanel(ConnectionPanel configurationPanel) {
		mConfigurationPanel = configurationPanel;

		// Scrolls the connection panel to whichever VFS control gains focus; with no listener,
		// nothing is added.
		Listener scrollListener = mConfigurationPanel.getScrollListener();
		if(scrollListener != null){
			chkUseVfs.addListener(SWT.FocusIn, scrollListener);
			txtLocalMountVFS.addListener(SWT.FocusIn, scrollListener);
			cmdBrowse.addListener(SWT.FocusIn, scrollListener);
			cmdWorkspace.addListener(SWT.FocusIn, scrollListener);
			txtRemoteMountVFS.addListener(SWT.FocusIn, scrollListener);
		}

	}

	public String getMessage() {
		// checkHostFile accepts values with prompt variables, so this case is surfaced as a
		// message instead of an error.
		if(grp.isVisible() && LaunchHelper.hasEclipsePromptVariable(txtLocalMountVFS.getText())){
			return ConnectionTabMessages.M_ECLIPSE_PROMPT_VAR;
		}else{
			return null;
		}
	}

	/**
	 *
	 * @param selectedOp
	 * @return true if required
	 */
	static boolean required(DebugOperation selectedOp){
		// Only a resident application debug on an RTSM platform needs the panel; every other
		// combination returns false.
		if(selectedOp.getPlatformType() == IPlatform.TypeID.RTSM){
			if(selectedOp.getTypeID() == IActivity.TypeID.DEBUG_RESIDENT_APP){
				return true;
			}
		}
		return false;
	}

    /**
     * Final visibility is decided by updateEnablement from whether the check box is enabled, which
     * only an operation that required() accepts, and that does not connect to a GDB server, leaves
     * enabled.
     */
    public void setDebugOperation(DebugOperation selectedOp) {
        //set visibility of this panel
        boolean enabled = required(selectedOp);

        setVisible(enabled);
        grp.setVisible(enabled);

        lblVFS.setEnabled(enabled);
        chkUseVfs.setEnabled(enabled);
        lblRemoteVFS.setEnabled(enabled);

        // Same GridData precondition as updateEnablement; the parent is laid out at once so the
        // exclusion takes effect before updateEnablement runs.
        GridData groupLayout = (GridData)this.getLayoutData();
        groupLayout.exclude = !enabled;
        this.setLayoutData(groupLayout);
        this.getParent().layout();
        // Connecting to a GDB server, or an operation that does not need the panel, disables the
        // check box, which makes updateEnablement hide and exclude this panel.
        if (enabled && selectedOp.getTypeID() != IActivity.TypeID.CONNECT_TO_GDB_SERVER) {
            chkUseVfs.setEnabled(true);
        } else {
            chkUseVfs.setEnabled(false);
        }
        // Applies the final check box state to the fields, visibility, exclusion and stack.
        updateEnablement();
    }
}
