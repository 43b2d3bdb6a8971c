package com.belbelio.debugger.launcher2.tabs.rtos;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.interfaces.ICoreDefinition;
import com.belbelio.debug.configdatabase.interfaces.IOSExtension;
import com.belbelio.debug.configdatabase.interfaces.IPlatform;
import com.belbelio.debug.configdatabase.interfaces.IProjectType;
import com.belbelio.debugger.launcher2.HelpContextIDs;
import com.belbelio.debugger.launcher2.IDirtyListener;
import com.belbelio.debugger.launcher2.ITargetChangeListener;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.databasewrapper.ConfigurationDatabaseWrapper;
import com.belbelio.debugger.launcher2.databasewrapper.DebugOperation;
import com.belbelio.debugger.launcher2.databasewrapper.PlatformWrapper;
import com.belbelio.debugger.launcher2.tabs.connection.ConfigDBSetupException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/** This tab presents a UI for manipulating the configuration information for OS awareness. It uses the
 *  Configuration Database interface to help build up that UI. **/
public class OSTab extends AbstractLaunchConfigurationTab implements IDirtyListener, ITargetChangeListener {
	private static final int OS_INFO_MARGIN = 10;
	/**
	 * Pixel gap kept below the logo; it is added to the canvas height.
	 */
	private static final int OS_INFO_VERTICAL_SPACE = 20;
	private static final String NONE = Messages.OS_Tab_None;

	// Top-level layout.
	private Composite mainPanel;

	// Controls owned by this class themselves.
	private Label     osSelectionLabel;
	/**
	 * Combo entries run parallel to indexToId: entry 0 is NONE with a null id, and each later
	 * entry holds the id of the extension shown there.
	 */
	private Combo     osSelectionCombo;
	private Canvas    osInfoLogo;
	private StyledText osInfoDescription;

	// Dynamic controls created based upon content from selected OS.
	private Image             osLogo;

	// Caches across selections
	private final List<String> indexToId = new ArrayList<String>();

	/** Create the OS selection drop down. **/
	private void addOsSelectionControls(Composite parent) {
		// Create the composite which holds our widgets.
		Composite osSelectionComposite = new Composite(parent, SWT.NONE);
		RowLayout osSelectionLayout = new RowLayout();
		osSelectionLayout.center = true;
		osSelectionComposite.setLayout(osSelectionLayout);

		// Add the label for the combo.
		osSelectionLabel = new Label(osSelectionComposite, SWT.NONE);
		osSelectionLabel.setText(Messages.OS_Tab_Label);
		osSelectionLabel.setToolTipText(Messages.OS_Tab_LabelTooltip);

		// Add the combo
		osSelectionCombo = new Combo(osSelectionComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		osSelectionCombo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// We initially dispose of our logo, then explicitly set it to null so that we don't render
				// using a disposed image.
				try {
					if (osLogo != null) {
						osLogo.dispose();
					}
				} finally {
					osLogo = null;
				}

				// Rebuild the logo and description before redrawing so the paint uses the new
				// image.
				setupDependentState();
				osInfoLogo.redraw(); // Ensure OS logo redraws with latest image
				mainPanel.redraw();  // Ensure the controls under it are moved, or not, as appropriate.
				makeDirty(true);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) { }
		});
		osSelectionCombo.setToolTipText(Messages.OS_Tab_LabelTooltip);
		HelpContextIDs.register(osSelectionCombo, "com.belbelio.debugger.launcher2.rtos_selector");
	}

	/** Create the information display about the selected RTOS. **/
	private void addOsInformationControls(Composite parent) {
		// Create a scrolled composite (to allow for overflow without needing to blow up the UI)
		final ScrolledComposite sc = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.BORDER);

		// A container for our configuration UI.
		final Composite rtosGroup = new Composite(sc, SWT.NONE);
		rtosGroup.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		// Let the scrolled composite fill the available space.
		sc.setLayoutData(new GridData( SWT.FILL, SWT.FILL, true, true));

		// Give the information group some margins.
		GridLayout rtosGroupLayout = new GridLayout();
		rtosGroupLayout.marginLeft = OS_INFO_MARGIN;
		rtosGroupLayout.marginRight = OS_INFO_MARGIN;
        rtosGroupLayout.marginTop = OS_INFO_MARGIN;
        rtosGroupLayout.marginBottom = OS_INFO_MARGIN;
		rtosGroup.setLayout(rtosGroupLayout);

		// The image in question is the logo - it has to be done as a canvas not a composite, since the
		// composite class doesn't directly support painting. The canvas is given the list background colour.
		osInfoLogo = new Canvas(rtosGroup, SWT.NONE);
		osInfoLogo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		osInfoLogo.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				if (osLogo == null) {
					// With no logo nothing visible is drawn; the canvas is sized to zero in that
					// case.
					e.gc.fillRectangle(0, 0, 0, 0);
				} else {
					e.gc.drawImage(osLogo, 0, 0);

					// And, if there was actually an image, make sure we have some vertical spacing with the logo.
					e.gc.fillRectangle(1, osLogo.getBounds().height,
									   1, OS_INFO_VERTICAL_SPACE);
				}
			}
		});

		// Because we use an image we need to explicitly dispose of it (which we delegate to another function).
		osInfoLogo.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				disposeOsLogo();
			}
		});

		// Create the styled text that displays descriptive text about the selected OS.
		osInfoDescription = new HyperlinkStyledText(rtosGroup, SWT.READ_ONLY|SWT.MULTI|SWT.WRAP);
		osInfoDescription.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// Keep the scrolled composite's minimum size in step with the description text.
		osInfoDescription.addExtendedModifyListener(new ExtendedModifyListener() {
			@Override
			public void modifyText(ExtendedModifyEvent event) {
				Rectangle r = sc.getClientArea();
				// Compute height at the current width so the wrapped text gets the right vertical
				// scroll range.
				sc.setMinSize(rtosGroup.computeSize(r.width, SWT.DEFAULT));
			}
		});

		// Finish up setting the scrolled composite by setting the UI content, and allowing it to "grab" the
		// space.
		sc.setContent(rtosGroup);
		// Stretch the content to fill the viewport when it is smaller than the minimum size.
		sc.setExpandVertical(true);
		sc.setExpandHorizontal(true);
		sc.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// Wrapping changes with width, so the minimum height is recomputed on every
				// resize.
				Rectangle r = sc.getClientArea();
				sc.setMinSize(rtosGroup.computeSize(r.width, SWT.DEFAULT));
			}
		});
		HelpContextIDs.register(osInfoDescription, "com.belbelio.debugger.launcher2.rtos_information");
	}

	@Override
	public void createControl(Composite parent) {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;

		mainPanel = new Composite(parent, SWT.NONE);
		mainPanel.setLayout(gridLayout);

		setControl(mainPanel);
		addOsSelectionControls(mainPanel);
		addOsInformationControls(mainPanel);

		HelpContextIDs.register(getControl(), "com.belbelio.debugger.launcher2.rtos_tab");
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// No default setup configuration, since OS items are set up separately.
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		// Reset and populate the combo.
		try{
			// The combo and indexToId are cleared and refilled together to keep their indices
			// aligned.
			osSelectionCombo.removeAll();
			indexToId.clear();

			osSelectionCombo.add(NONE);
			indexToId.add(null);

			// NONE stays selected unless the stored id matches an entry below.
			osSelectionCombo.select(0);

			try {
				List<IOSExtension> extensions = ConfigurationDatabaseWrapper.getInstance().getOSExtensions();
				// Order by display name using case-sensitive String order, so "B" sorts before
				// "a".
				Collections.sort(extensions, new Comparator<IOSExtension>() {
					@Override
					public int compare(IOSExtension os1, IOSExtension os2) {
						return os1.getName().compareTo(os2.getName());
					}
				});

				for (IOSExtension extension: extensions) {
					// Only extensions that fit the configured platform, core and architecture are
					// offered.
					if (isApplicable(extension, configuration)) {
						osSelectionCombo.add(extension.getName());
						indexToId.add(extension.getId());
					}
				}
			} catch (ConfigDatabaseException e) {
			} catch (ConfigDBSetupException e1) {
			}

			// Then select as appropriate
			String id = configuration.getAttribute("os_extension_id", (String)null);
			// Start at 1 to skip the null id of NONE; a missing or unmatched stored id leaves NONE
			// selected.
			for (int i = 1; i < indexToId.size(); ++i) {
				String candidate = indexToId.get(i);
				if (candidate.equals(id)) {
					osSelectionCombo.select(i);
					break;
				}
			}

			// Now set up the tab based upon the selection.
			setupDependentState();
		} catch (CoreException exception) {
			// Errors reading attributes are logged; the combo keeps whatever entries were added.
			LauncherPlugin.log(exception);
		}
	}

	/**
	 * False when the platform is unknown or its project type uses a Linux abstraction; otherwise
	 * the extension decides from platform, core and architecture names.
	 */
	private boolean isApplicable(IOSExtension extension,
								 ILaunchConfiguration configuration) throws ConfigDatabaseException, ConfigDBSetupException, CoreException
	{
		ConfigurationDatabaseWrapper cdb = ConfigurationDatabaseWrapper.getInstance();

		String platformName = configuration.getAttribute("config_db_platform_name", (String) null);
		String projectName = configuration.getAttribute("config_db_project_type", (String) null);
		String activityName = configuration.getAttribute("config_db_activity_name", (String) null);
		String debugOpName = configuration.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String) null);

		PlatformWrapper platform = cdb.getPlatform(platformName);
		if (platform == null) {
			return false;
		}

		// We need to rule out RTOS choices for Linux / Linux Kernel on those platforms which are
		// OS aware, since you can't support both on the same platform.
		platform.setProjectType(projectName);
		// setProjectType must come first, as the abstraction id is read for that project type.
		IProjectType.OSAbstractionID oldSChoolId = platform.getProjectTypeOSAbstractionID();

		// A null id means no OS abstraction, so the check continues to the core test.
		if (oldSChoolId != null) {
			switch (oldSChoolId) {
			case LINUX:
			case LINUX_KERNEL:
				return false;
			default:
				break;
			}
		}

		// And again we need to go straight back for the core / architecture pair.
		DebugOperation debugOp = platform.getDebugOperation(activityName, debugOpName);
		ICoreDefinition core = debugOp.getCore();
		String coreName = core.getName();
		String archName = core.getArchitecture().getName();

		return extension.isApplicable(platformName, coreName, archName);
	}

	/** Based on which item in the combo has been selected, do some basic configuration
	 *  as to which controls may and may not be active.
	 */
	protected void setupDependentState() {
		IOSExtension extension;

		try {
			ConfigurationDatabaseWrapper cdb = ConfigurationDatabaseWrapper.getInstance();
			// getSelectionIndex returns -1 with no selection; the bounds check turns that into no
			// extension.
			int index = osSelectionCombo.getSelectionIndex();
			if (index >= 0 && index < indexToId.size()) {
				extension = cdb.getOSExtension(indexToId.get(index));
			} else {
				extension = null;
			}
		} catch (ConfigDatabaseException e) {
			extension = null;
		} catch (ConfigDBSetupException e) {
			extension = null;
		}

		if (extension != null) {
			InputStream logo = null;
			try {
				logo = extension.getLogo();
			} catch (IOException exception ) {
				LauncherPlugin.log(exception );
			}

			if (logo != null) {
				// The selection listener disposes the previous image before this runs.
				osLogo = new Image(mainPanel.getDisplay(), new ImageData(logo));
				if (osLogo != null) {
					ImageData imageData = osLogo.getImageData();
					int height = imageData.height;
					int width = imageData.width;
					GridData canvasData = new GridData(SWT.LEFT, SWT.NONE, false, false);
					// The canvas reserves the logo plus the gap: a 48-pixel logo takes 68 pixels.
					canvasData.minimumHeight = height + OS_INFO_VERTICAL_SPACE;
					canvasData.minimumWidth = width;
					canvasData.heightHint = height + OS_INFO_VERTICAL_SPACE;
					canvasData.widthHint = width;

					osInfoLogo.setLayoutData(canvasData);
				}
			} else {
				// Without a logo the canvas collapses to zero so the description moves up.
				GridData canvasData = new GridData(SWT.LEFT, SWT.NONE, false, false);
				canvasData.minimumHeight = 0;
				canvasData.minimumWidth = 0;
				canvasData.heightHint = 0;
				canvasData.widthHint = 0;
				osInfoLogo.setLayoutData(canvasData);
			}

			String description = extension.getDescription();

			osInfoDescription.setText(description);
		} else {
			osLogo = null;
			osInfoDescription.setText("");
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Entry 0 yields a null id, which means no OS is chosen.
		String previousId = indexToId.get(osSelectionCombo.getSelectionIndex());
		boolean isValid = false;

		if (previousId != null) {
			try {
				IOSExtension extension = ConfigurationDatabaseWrapper.getInstance().getOSExtension(previousId);
				// Recheck against the current configuration so a choice that no longer fits the
				// target is not stored.
				isValid = isApplicable(extension, configuration);
			} catch (ConfigDatabaseException e) {
			} catch (ConfigDBSetupException e) {
			} catch (CoreException e) {
			}
		}

		// Stores null when nothing applicable is chosen; initializeFrom then selects NONE.
		configuration.setAttribute("os_extension_id", isValid ? previousId : null);
		setDirty(false);
	}

	@Override
	public String getName() {
		return  Messages.OS_Tab_Name;
	}

	/** Provide an icon for the tab. **/
	@Override
	public Image getImage() {
		return  ImageDescriptor.createFromURL(this.getClass().getResource("threadgroup_obj.gif")).createImage(); //$NON-NLS-1$
	}

	/** Called by Launch Config when the underlying target has changed. **/
	@Override
	public void targetHasChanged(IPlatform platform, DebugOperation debugOp) {
	}

	@Override
	public void makeDirty(boolean dirty) {
		setDirty(true);
		// Lets the dialog refresh its Apply state and validation.
		updateLaunchConfigurationDialog();
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		return super.isValid(launchConfig);
	}

	/**
	 * The finally clears the field even if dispose throws, so the paint listener never draws a
	 * disposed image.
	 */
	protected void disposeOsLogo() {
		try {
			if (osLogo != null) {
				osLogo.dispose();
			}
		} finally {
			osLogo = null;
		}
	}

	/**
	 * Also reached through the canvas dispose listener; the nulled field makes a second call a
	 * no-op.
	 */
	public void dispose() {
		disposeOsLogo();
	}
}
