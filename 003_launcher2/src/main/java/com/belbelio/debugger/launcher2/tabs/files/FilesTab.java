/*
 * Builds the Files tab of a launch configuration dialog: one FilesPanel per DebugOperation value,
 * stacked so only the panel for the selected operation shows, next to an Android file group.
 * createControl fills the parallel lists filePanels and operations, and initializeFrom,
 * performApply and isValid walk them by index, each panel reading and writing attributes under
 * "FILES." plus its operation ID. The stored "FILES.SELECTED_DEBUG_OPEATION" attribute or a
 * targetHasChanged call picks the top panel.
 */
package com.belbelio.debugger.launcher2.tabs.files;

import com.belbelio.debug.configdatabase.interfaces.IActivity.TypeID;
import com.belbelio.debug.configdatabase.interfaces.IPlatform;
import com.belbelio.debugger.launcher2.HelpContextIDs;
import com.belbelio.debugger.launcher2.IDirtyListener;
import com.belbelio.debugger.launcher2.ITargetChangeListener;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.debugresources.Resource;
import com.belbelio.debugger.launcher2.debugresources.ResourceType;
import com.belbelio.debugger.launcher2.tabs.connection.ConnectionTab;
import com.belbelio.debugger.launcher2.tabs.files.android.AndroidFileGroup;
import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class FilesTab extends AbstractLaunchConfigurationTab implements
		IDirtyListener, ITargetChangeListener {

	private Composite mainPanel;
	/**
	 * Parallel to operations: the panel at index i edits the files of the operation at index i,
	 * and addPanel is the only place that adds to either list.
	 */
	private List<FilesPanel> filePanels = new ArrayList<FilesPanel>();
	private List<DebugOperation> operations = new ArrayList<DebugOperation>();
	private StackLayout layout;
	private Composite stackPanel;
	private Object oldPlatform;
	/**
	 * While true, makeDirty does nothing; createControl and initializeFrom set it so that filling
	 * widgets, which can call back into makeDirty, does not mark the tab dirty.
	 */
	private boolean ignoreDirty = false;
	/**
	 * Kept here because setMessage and getMessage are overridden to use this field; isValid sets
	 * it to the current warning, or to null.
	 */
	private String mWarningMsg;
	private AndroidFileGroup androidPanel = null;
	
	public FilesTab(ConnectionTab superTab) {

	}
	@Override
	public void createControl(Composite parent) {
		ignoreDirty = true;
		
		GridLayout l = new GridLayout();
		l.numColumns = 2;

		mainPanel = new Composite(parent, SWT.NONE);
		mainPanel.setLayout(l);

		setControl(mainPanel);

		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		
		androidPanel = new AndroidFileGroup(mainPanel, this) ;
		{

			stackPanel = new Composite(mainPanel, SWT.NONE);
			stackPanel.setLayoutData(gd);

			layout = new StackLayout();
			stackPanel.setLayout(layout);

			// One panel per enum constant, in declaration order, so operations ends up in the same
			// order as DebugOperation.values().
			for (DebugOperation op : DebugOperation.values()) {

				addPanel(op, stackPanel, SWT.NONE, this);
			}

		}


		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.belbelio.debugger.launcher2.files_tab");
		
		ignoreDirty = false;
		HelpContextIDs.register(getControl(), "com.belbelio.debugger.launcher2.HELPID_TAB_FILES");
		
	}

	private void addPanel(DebugOperation op, Composite parent, int flags,
			IDirtyListener listener) {

		String mainTitle = FilesTabMessages.M_FILES_CONTROL;
		String tooltip = FilesTabMessages.M_FILES_CONTROL_TOOLTIP;

		FilesPanel panel = new FilesPanel(op.getNonMandatoryResourceTypes(),
				op.getNonMandatoryResourceTypes(),
				op.getMandatoryResourceTypes(), parent, flags, listener, null,
				mainTitle, tooltip);

		filePanels.add(panel);
		operations.add(op);
	}

	/**
	 * Linear search for the operation whose ID converts to dbgOp through TypeID.valueOf; when none
	 * matches, index 0 is returned, so the first panel is used.
	 */
	private int getSelectedDebugOperationIndex(TypeID dbgOp) {
		
		for (int i = 0 ; i < operations.size() ; i++) {
			DebugOperation op = operations.get(i);
			
			TypeID id = TypeID.valueOf(op.getID()) ;	
			
			if (id == dbgOp) {
				return i ;
			}
					
		}
		
		return 0 ;
	}
	
	private void selectFilePanels(TypeID dbgOp) {
		
		int idx = getSelectedDebugOperationIndex(dbgOp) ;
		FilesPanel fp = filePanels.get(idx);
		
		// Setting topControl alone does not switch the visible panel; layout() must follow.
		layout.topControl = fp;
		stackPanel.layout();
		androidPanel.layout() ;
	}

	// --------------------------------------------------------------------------------
	// ILaunchConfigurationTab implementation
	// --------------------------------------------------------------------------------

	@Override
	@SuppressWarnings("boxing")
	public String getName() {
		return FilesTabMessages.M_FILES_TITLE;
	}

	@Override
	@SuppressWarnings("boxing")
	public void initializeFrom(ILaunchConfiguration config) {
		ignoreDirty = true;
		try {

			oldPlatform = null;

			// Null when the configuration has no selected operation; selectFilePanels then falls
			// back to the first panel.
			TypeID op = getSelectedDebugOp(config);

			String platform = config.getAttribute(
					"config_db_platform_name", (String)null);

			platformSelected(platform);

			selectFilePanels(op);

			// Each panel loads its own attributes, keyed by "FILES." plus its operation ID, with
			// SYMBOLS_FILE passed as the resource type.
			for (int i = 0; i < filePanels.size(); i++) {

				FilesPanel p = filePanels.get(i);

				DebugOperation dbgOp = operations.get(i);
				String runMode = "FILES." + dbgOp.getID();
				p.initializeFrom(runMode, config, ResourceType.SYMBOLS_FILE);
			}
			
			androidPanel.initializeFrom(config) ;
			androidPanel.layout() ;
			
			

		} catch (CoreException e) {
			LauncherPlugin.log(e);
		}
		ignoreDirty = false;
	}

	@SuppressWarnings("boxing")
	private TypeID getSelectedDebugOp(ILaunchConfiguration configuration)
			throws CoreException {
		
		String str = configuration.getAttribute(
				"FILES.SELECTED_DEBUG_OPEATION", (String)null);

		if (str != null) {
			TypeID op = TypeID.valueOf(str);

			return op;
		}

		return null;
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {

		// Every panel writes its state, not only the visible one, so switching operations keeps
		// each operation's files.
		for (int i = 0; i < filePanels.size(); i++) {

			FilesPanel panel = filePanels.get(i);

			DebugOperation dbgOp = operations.get(i);

			String runMode = "FILES." + dbgOp.getID();
			
			panel.performApply(runMode, configuration);
			
		}
		
		androidPanel.performApply(configuration) ;

	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {

		// A new configuration starts with DOWNLOAD_DEBUG selected; androidPanel is only set by
		// createControl, hence the null check.
		configuration.setAttribute(
				"FILES.SELECTED_DEBUG_OPEATION",
				DebugOperation.DOWNLOAD_DEBUG.getID());
		
		if (androidPanel!=null) {
			androidPanel.setDefaults(configuration) ;
		}
	}

	/**
	 * Called by the panels and by targetHasChanged; unless ignoreDirty is set, it marks the tab,
	 * asks the dialog to refresh and lays out the Android group.
	 */
	public void makeDirty(boolean dirty) {
		if (!ignoreDirty) {
			setDirty(dirty);
			updateLaunchConfigurationDialog();
			androidPanel.layout();
		}
	}

	@Override
	public Image getImage() {
		return ToolkitPlugin.getImage("Images.gif");
		
	}

	@Override
	public boolean isValid(ILaunchConfiguration configuration) {
		try {
			TypeID op = getSelectedDebugOp(configuration);
			if (op == null) {
				return false;
			}

			String runMode = "FILES." + op.toString();
			boolean useConfig = false;

			String err = null;

			try {
				// See if we can apply the specified configuration to the
				// configuration working copy
				// This will give us a more up-to-date state for working out
				// validity status from
				ILaunchConfigurationWorkingCopy copy = (ILaunchConfigurationWorkingCopy)configuration ;

				performApply(copy);
				err = FilesPanel.isValid(runMode, copy);
				useConfig = true;
			} catch (Exception ignored) {
				// If problems occur then revert to using the prepared
				// configuration (without the pending apply from this pass)
			}

			if (!useConfig) {
				err = FilesPanel.isValid(runMode, configuration);
			}

			

			// Only when the file panel reports no error are warnings recorded and the Android
			// group checked; its error, if any, replaces the message just cleared.
			if (err != null) {
				setErrorMessage(err);
				return false;
			} else {
				setErrorMessage(null);
				
				checkForWarnings(runMode, configuration);
				
				if (androidPanel==null) {
					return true ;
				}
				
				boolean valid = androidPanel.isValid(configuration) ;
				if (!valid) {
					setErrorMessage(androidPanel.getError()) ;
				}
				
				return valid ;
			}
		} catch (CoreException e) {
			LauncherPlugin.log(e);
			setErrorMessage(e.getMessage());
		}

		return false;
	}

	/**
	 * Stores the warning for the run-mode key through setMessage; a null result clears an earlier
	 * warning.
	 */
	private void checkForWarnings(String runMode,
			ILaunchConfiguration configuration) throws CoreException {

		String hasWarning = FilesPanel.hasWarning(runMode, configuration);

		setMessage(hasWarning);

	}

	public void platformSelected(String platform) {

		if (platform == null) {
			return;
		}

		if (!platform.equals(oldPlatform)) {
			oldPlatform = platform;

		}

	}
	
	public void setMessage(String msg) {
		mWarningMsg = msg;
	}
	
	@Override
	public String getMessage() {
		return mWarningMsg;
	}
	@Override
	public void targetHasChanged(IPlatform platform,
			com.belbelio.debugger.launcher2.databasewrapper.DebugOperation op) {

		selectFilePanels(op.getTypeID());
		makeDirty(true);
	}
	
	/**
	 * Adds r to the panel of the operation named by dbgOpId, returning early if a resource with
	 * the same value is already listed. clearFirst ends true when the list is empty or its last
	 * resource has an empty value. With one empty-valued entry, the size is 1, so the list is
	 * cleared and r replaces it; with one entry valued "a", r is appended, giving two entries.
	 */
	public void addResource(Resource r, String dbgOpId) {
		int idx = getSelectedDebugOperationIndex(TypeID.valueOf(dbgOpId));

		FilesPanel fp = filePanels.get(idx);
		
		boolean clearFirst = true;

		List<Resource> resources = fp.getResources();
		for (Resource resource : resources) {
			String resVal = resource.getValue() ;
			String rVal = resVal ;
			
			if (r.getValue().equals(rVal)) {
				return;
			}
			
			clearFirst = "".equals(rVal);
		}

		if (clearFirst && resources.size()< 2) {
			fp.clearResources();
		}

		fp.addResource(r);
	}


	
}
