package com.belbelio.debugger.launcher2.tabs.debugger;

import com.belbelio.debug.configdatabase.interfaces.IProjectType;
import com.belbelio.debugger.launcher2.IDirtyListener;
import com.belbelio.debugger.launcher2.ITabFrameworkAccess;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.debugresources.Resource;
import com.belbelio.debugger.launcher2.debugresources.ResourceLaunchConfigHelper;
import com.belbelio.debugger.launcher2.debugresources.ResourceType;
import com.belbelio.debugger.launcher2.tabs.files.DebugOperation;
import com.belbelio.debugger.launcher2.tabs.files.FilesPanel;
import com.belbelio.debugger.launcher2.tabs.files.android.AndroidFileGroup;
import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/** Logic of the 'Debugger' tab. Can be used in application and bare metal modes.
 * Holds the "Run Control" panel, the host working directory block and the paths group. */
public class DebuggerTab implements IDirtyListener {

	/**							 Manages the 'Run Control' group.  */
	private RunPanel			 runPanel;
	/**							 Manages the files groups.  */
	private FilesPanel			 filePanels;
	/**							 Manages the block of the host working directory.  */
	private WorkingDirectoryBlock  hostWorkingDir;
	/** Set while our code sets values, so that changes not made by the user
	 * don't make the tab dirty. */
	private boolean ignoreDirty  =  false;
	
	/** Creates the object keeping the logic of the tab.
	 * 
	 * @param tabFrameWorkAccess used to interact with the outer tab
	 */
	public DebuggerTab (ITabFrameworkAccess tabFrameWorkAccess) {
		// The framework access is kept for the whole life of the tab; makeDirty and
		// setErrorMessage both go through it.
		this.frameworkAccess = tabFrameWorkAccess;
	}
	
	/** Creates the main panel of the whole tab.
	 * 
	 * @return the created main panel
	 */
	public Composite createControl(Composite parent) {
		// Building the widgets may fire makeDirty. The flag keeps that from marking the tab dirty,
		// and the finally block clears it even if building throws.
		try {
			ignoreDirty = true;
			return createMainPanel(parent);
		}
		finally {ignoreDirty = false;}
	}
	
	/** Creates the run panel, the host working directory block and the paths group.  */
	private Composite createMainPanel(Composite parent) {
		Composite mainPanel = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		mainPanel.setLayout(gridLayout);

		// Create the run panel
		runPanel = new RunPanel(mainPanel, this);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
	    runPanel.view.setLayoutData(layoutData);
		// This grid data replaces the one set just above. The run panel fills the width but keeps
		// its natural height, so only the file panels take extra vertical space.
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment   = SWT.FILL;
		runPanel.view.setLayoutData(gd);
		// Create the host working directory panel
		hostWorkingDir = new WorkingDirectoryBlock(DebuggerTabMessages.M_HOST_WORKING_DIR, this, mainPanel);
		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment   = SWT.FILL;
		hostWorkingDir.view.setLayoutData(gd);
		// Panels shown together with the file panels
		Composite[] additionalItems = new Composite[] {runPanel.view, hostWorkingDir.view};

		// Create the rest
		final ResourceType[] bareMetalResourceTypes = 
			{ResourceType.SOURCE_DIR};
		// Application mode offers library directories as well as the source directories used in
		// bare metal mode. The third, empty array gives FilesPanel no further types.
		final ResourceType[] applicationResourceTypes = 
			{ResourceType.SOURCE_DIR, ResourceType.LIB_DIR};
		// Initialize the 'Paths' group
		String groupTitle   = DebuggerTabMessages.M_PATHS;
		String groupTooltip = DebuggerTabMessages.M_PATHS_TOOLTIP;
		// Create a set of file panels. 
		filePanels = new FilesPanel(bareMetalResourceTypes, applicationResourceTypes, 
				new ResourceType[0], mainPanel, SWT.NONE, this, 
				additionalItems, groupTitle, groupTooltip);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace   = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment   = SWT.FILL;
		filePanels.setLayoutData(gd);
		
		// Both views get the files panel's scroll listener, so scroll events over them reach the
		// panel that shows them as additional items.
		runPanel.view.addScrollListener(filePanels.getScrollListener());
		hostWorkingDir.view.addScrollListener(filePanels.getScrollListener());

		return mainPanel;
	}
	
	@Override
	public void makeDirty(boolean makeDirty) {
		// Changes made while ignoreDirty is set, during control creation and initializeFrom, are
		// dropped. Only user edits reach the framework.
		if (!ignoreDirty) frameworkAccess.update(makeDirty);
	}

	private void setErrorMessage(String errorMessage) {
		frameworkAccess.setErrorMessage(errorMessage);
	}

	/**
	 * Resources are read under "FILES." plus the operation ID; an operation with ID abc reads keys
	 * under FILES.abc. Gives false when no operation is stored or fromId yields null.
	 */
	public boolean hasSymbolFiles(ILaunchConfiguration config) throws CoreException {
		// Get the selected debug operation variable
		final String selectedOpID = 
			config.getAttribute(
				"FILES.SELECTED_DEBUG_OPEATION", 
				(String)null);
		final DebugOperation currentOperation =	DebugOperation.fromId(selectedOpID);
		if (currentOperation == null) return false;
		// Load resources from the config and check symbol files
		final String prefix = new StringBuilder("FILES.").append(currentOperation.getID()).toString(); 
		final List<Resource> resources = ResourceLaunchConfigHelper.loadResourcesFromConfig(prefix, config);
		return hasSymbolFiles(currentOperation, resources);
	}

	/** Seeks for a symbols file all around the debug operation content. When finds it, 
	 * finishes the search.
	 *
	 * @return true if the debug operation has symbols, or takes no symbol resources at all
	 */
	public boolean hasSymbolFiles(DebugOperation currentOperation, List<Resource> resources) {
		// Check for the 'Symbol Files:' group inside resources
		final List<ResourceType> symbolFiles = new ArrayList<ResourceType>();
		// Both types can supply symbols. An app to download counts only when its ALSO_LOAD_SYMBOLS
		// option is true.
		symbolFiles.add(ResourceType.SYMBOLS_FILE);
		symbolFiles.add(ResourceType.APP_ON_HOST_TO_DOWNLOAD);
		// Obtain the intersection between the available resources and the 'symbol resources' (or vice-versa)
		for (Iterator<ResourceType> i = symbolFiles.iterator(); i.hasNext();) {
			final ResourceType type = i.next();
			// Types the operation cannot take are dropped, so only resources it can hold are
			// checked.
			if (!currentOperation.hasResource(type)) i.remove();
		}
		// An operation that takes neither type needs no symbols, so it passes.
		if (symbolFiles.isEmpty()) return true;
		for (ResourceType type : symbolFiles) {
			if (hasValidResource(type, resources)) {
				return true;
			}
		}
		return false;
	}

	/** Tells if there is a resource of {@code resourceType} and the resource value is not empty. 
	 *
	 * @param resourceType the type of resource to look for
	 * @param resources all the resources of the debug operation
	 * @return true iff there is a valid resource for the specified type
	 */
	private boolean hasValidResource(ResourceType resourceType,
			List<Resource> resources) {
		// Empty values never count. For APP_ON_HOST_TO_DOWNLOAD the first non-empty entry decides
		// alone: parseBoolean gives false for a missing option or anything but "true", and later
		// entries are not looked at.
		boolean hasResources = false;
		for (Resource resource : resources) {
			if (resource.getType().equals(resourceType)) {
				if (!resource.getValue().isEmpty()) {
					if (resource.getType() == ResourceType.APP_ON_HOST_TO_DOWNLOAD)  {
						return Boolean.parseBoolean(resource.getOption("ALSO_LOAD_SYMBOLS"));
					}
					hasResources = true;
				}
			}
		}
		return hasResources;
	}

	/** Reads the selected debug operation, reads the related resources
	 * from the configuration. */
	private static List<Resource> convertLaunchConfigToResourceList(ILaunchConfiguration config) throws CoreException {
		// The stored ID is used as is, without a DebugOperation lookup. A missing ID gives the
		// prefix "FILES.null".
		final String selectedDebugOperation = 
			config.getAttribute("FILES.SELECTED_DEBUG_OPEATION", 
					(String) null);
		// Load resources from the config
		final String prefix = new StringBuilder("FILES.").append(selectedDebugOperation).toString();
		return ResourceLaunchConfigHelper.loadResourcesFromConfig(prefix, config);
	}
	
	private static boolean isNonemptyAppToLoad(Resource r) {
		if (ResourceType.APP_ON_HOST_TO_DOWNLOAD.equals(r.getType()) && !r.getValue().isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * True for any non-empty app to download, whatever its ALSO_LOAD_SYMBOLS option says.
	 */
	private static boolean wantsToLoadAnApp(ILaunchConfiguration config) throws CoreException {
		for (Resource r : convertLaunchConfigToResourceList(config)) {
			if (isNonemptyAppToLoad(r)) {
				return true;
			}
		}
		return false;
	}

	/** Reads a string attribute of the launch configuration, null if it can't be read.  */
	private static String getAttributeValue(ILaunchConfiguration config, String id) {
		// A read error is treated like a missing attribute.
		try {
			return config.getAttribute(id, (String) null);
		} catch (CoreException e) {
			return null;
		}
	}
	
	/** @return true if this launch config is related to a "bare metal" configuration
	 * aka no OS in use. */
	private static boolean isBareMetal(ILaunchConfiguration config) {
		// A missing or unreadable project type counts as not bare metal.
		final String BareMetal = IProjectType.ProjectTypeID.BARE_METAL.toString();
		return BareMetal.equals(getAttributeValue(config, "config_db_project_type_id"));
	}

	/** Checks a launch config related to a bare metal target for validity 
	 * and sets an error if something bad occurs.
	 * 
	 * @return true iff launchConfig is valid
	 */
	private boolean isValidBareMetal(ILaunchConfiguration launchConfig) {
		try {
			String errorMessage = RunPanelView.isValid(launchConfig);
			if (errorMessage != null) {
				setErrorMessage(errorMessage);
				return false;
			}
			// Stop at entry is satisfied by symbols or by any non-empty app to download. Stop at
			// main needs symbols. Other run types need neither.
			if (RunPanelView.getRunType(launchConfig) == RunType.STOP_AT_ENTRY) {
				if (!hasSymbolFiles(launchConfig) && !wantsToLoadAnApp(launchConfig)) {
					setErrorMessage(DebuggerTabMessages.M_DEBUGGER_TAB_BARE_MISSING_SYM_FILE);
					return false;
				}
			} else if (RunPanelView.getRunType(launchConfig) == RunType.STOP_AT_MAIN) {
				if (!hasSymbolFiles(launchConfig)) {
					setErrorMessage(DebuggerTabMessages.M_DEBUGGER_TAB_BARE_MISSING_SYM_FILE);
					return false;
				}
			}
		} catch (CoreException ce) {
			setErrorMessage(ce.getMessage());
			return false;
		}
		// Clears any earlier error once every check has passed.
		setErrorMessage(null);
		return true;
	}

	/** Checks if a given launch config is valid.
	 * 
	 * @param launchConfig the launch config to check
	 * @return true iff the given {@code launchConfig} is valid
	 */
	private boolean isValidNonBareMetal(ILaunchConfiguration launchConfig) {
		try {
			String errorMessage = RunPanelView.isValid(launchConfig);
			if (errorMessage != null) {
				setErrorMessage(errorMessage);
				return false;
			}
			// Checks run in this order and stop at the first error, so only one error is shown.
			errorMessage = FilesPanel.isValid("DEBUG_TAB.", launchConfig);
			if (errorMessage != null) {
				setErrorMessage(errorMessage);
				return false;
			}
			errorMessage = WorkingDirectoryBlockView.isValid(launchConfig);
			if (errorMessage != null) {
				setErrorMessage(errorMessage);
				return false;
			}
			// Every run type except connect only needs symbols.
			if (RunPanelView.getRunType(launchConfig) != RunType.CONNECT_ONLY) {
				if (!hasSymbolFiles(launchConfig)) {
					setErrorMessage(DebuggerTabMessages.M_DEBUGGER_TAB_APP_MISSING_SYM_FILE);
					return false;
				}
			}
			setErrorMessage(null);
			// Warnings are looked for only when there is no error. They go to mMessage, not to the
			// error field.
			checkForWarnings(launchConfig);
			return true;
		} catch (CoreException e) {
			LauncherPlugin.log(e);
			setErrorMessage(e.getMessage());
			return false;
		}
    }

	/**
	 * Bare metal configs skip the files panel, working directory and Android checks. The Android
	 * check runs only after the other checks pass.
	 */
	public boolean isValid(ILaunchConfiguration launchConfig) {
		return isBareMetal(launchConfig) ? 
				isValidBareMetal(launchConfig) :
					isValidNonBareMetal(launchConfig) && isValidAndroid(launchConfig);
	}

	private boolean isValidAndroid(ILaunchConfiguration config) {
		try {
			// An Android config is invalid whenever any stop expression is stored. A read failure
			// counts as valid.
			if (!AndroidFileGroup.isAndroid(config)) return true;
			String stopLoc = config.getAttribute("stopAtExpression", (String)null);
			if (stopLoc == null) return true;
			setErrorMessage(DebuggerTabMessages.M_ERROR_ANDROID_RFM);
			return false;
		} catch (CoreException e) {
			return true;
		}
	}

	/* Called by isValid, sets the message field of this object. */
	private void checkForWarnings(ILaunchConfiguration config) {

		// hostWorkingDir is null until createControl has run. A working directory warning takes
		// precedence over a files panel warning.
		if (hostWorkingDir != null) {
			mMessage = hostWorkingDir.view.getMessage();
			if (mMessage != null) return;
		}
		try {
			mMessage = FilesPanel.hasWarning("DEBUG_TAB.", config);
		} catch (CoreException e) {}
	}

	/** @param config 
	 * @return true if the connection type of the config is "Linux Kernel Debug" */
	private boolean isKernelDebug(ILaunchConfiguration config) {
		try {
			String conType = config.getAttribute("config_db_connection_type", (String)null);
			// The connection type must match exactly, including case.
			if (conType == null || !conType.equals("Linux Kernel Debug")) return false;
			return true;
		} catch (CoreException e) {
			return  false;
		}
	}

	/** @return true if stopAtExpression is {@link RunPanelView#STOP_AT_MAIN_EXPRESSION}, false otherwise. */
	private boolean isFromMain(ILaunchConfiguration config) {
		try {
			String stopLoc = config.getAttribute("stopAtExpression", (String)null);
			if (stopLoc == null || !stopLoc.equals(RunPanelView.STOP_AT_MAIN_EXPRESSION)) return false;
			return true;
		} catch (CoreException e) {
			return false;
		}
	}

	/** Forces launch config as connect only. */
	private void forceConnectOnly(ILaunchConfigurationWorkingCopy config) {
		// Removing the stop expression is what leaves the config as connect only.
		config.removeAttribute("stopAtExpression");
	}
	
	public String getName() {
		return DebuggerTabMessages.M_DEBUGGER_TAB_NAME;
	}

	public void initializeFrom(ILaunchConfiguration config) {
		// Loading stored values must not mark the tab dirty.
		ignoreDirty = true;
		try {
			boolean android = AndroidFileGroup.isAndroid(config);
			// Kernel debug configs stored as stop-at-main are shown as connect only. The change
			// goes into a working copy, which is not saved here.
			if (isKernelDebug(config)) {
				if (isFromMain(config)) {
					ILaunchConfigurationWorkingCopy changableConfig = config.getWorkingCopy();
					forceConnectOnly(changableConfig);
					config = changableConfig;
				}
			}
			// Android configs get no run-from choice, in line with isValidAndroid rejecting any
			// stop expression.
			runPanel.view.enableRunFromButtons(!android);
			runPanel.view.initializeFrom(config);
			filePanels.initializeFrom("DEBUG_TAB.", config);
			hostWorkingDir.initializeFrom(config);
		} catch (CoreException ce) {
			LauncherPlugin.log(ce);
		}
		ignoreDirty = false;
	}

	public void performApply(ILaunchConfigurationWorkingCopy config) {
		runPanel.view.performApply(config);
		// The "DEBUG_TAB." prefix must match the one used by initializeFrom, isValidNonBareMetal
		// and checkForWarnings.
		filePanels.performApply("DEBUG_TAB.", config);
		hostWorkingDir.performApply(config);
	}

	/**
	 * Only the run panel and the working directory get defaults here.
	 */
	public void setDefaults (IConfigWrite config) {
		RunPanelView.setDefaults(config);
		WorkingDirectoryBlock.setDefaults(config);
	}

	public Image getImage() {
		return ToolkitPlugin.getImage("Debugger.png");
	}
	
	/**
	 * @return a text message to display in the "Messages panel".
	 */
    public String getMessage() {
    	return mMessage;
    }
	
    /**      Warning found by the checks in {@link #isValid(ILaunchConfiguration)}.  */
	private String  mMessage;
	/** Facade to interact with the tab framework holding this object. */
	private ITabFrameworkAccess  frameworkAccess;

}
