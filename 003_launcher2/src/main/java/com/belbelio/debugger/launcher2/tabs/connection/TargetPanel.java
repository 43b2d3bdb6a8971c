/*
 * A Swing-free SWT panel for the connection tab of a launch configuration: the user picks a
 * platform, a project type and a debug operation, and the panel shows that operation's description
 * in a scroller limited to a few lines. It also shows a DTSL options editor when the operation's
 * script has option defaults. When remote databases are enabled the selector is a
 * PlatformSelector2, otherwise a PlatformSelector, and it reports operation picks back through
 * debugOpSelected. Each selection change goes through updateDescriptionText, which also refreshes
 * the details label, and through targetHasChanged, which notifies the registered listeners and
 * then rebuilds the editor. initializeFrom restores the selector from the launch configuration's
 * attributes and performApply writes them back. setConfigurationPanel must run before
 * resizeToHeight, which uses mConfigurationPanel without a null check.
 */
package com.belbelio.debugger.launcher2.tabs.connection;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.interfaces.IConfigDatabase;
import com.belbelio.debug.configdatabase.interfaces.IProjectType;
import com.belbelio.debug.configdatabase.internal.remote.ConfigDBPathHelper;
import com.belbelio.debug.configdatabase.internal.remote.RemoteDBHelper;
import com.belbelio.debug.configdatabase.internal.remote.taxonomy.Taxonomy;
import com.belbelio.debug.configdatabase.internal.remote.taxonomy.TaxonomyURLManager;
import com.belbelio.debug.dtsl.configurations.options.Options;
import com.belbelio.debug.dtsl.impl.ConfigurationScriptManager;
import com.belbelio.debugger.launcher2.HelpContextIDs;
import com.belbelio.debugger.launcher2.IDebugOpSelectionListener;
import com.belbelio.debugger.launcher2.IPlatformSelectionListener;
import com.belbelio.debugger.launcher2.IProjectTypeSelectionListener;
import com.belbelio.debugger.launcher2.ITargetChangeListener;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.LocalizedMessages;
import com.belbelio.debugger.launcher2.SaveLocation;
import com.belbelio.debugger.launcher2.configurationeditor.ConfigEditor;
import com.belbelio.debugger.launcher2.databasewrapper.ConfigurationDatabaseWrapper;
import com.belbelio.debugger.launcher2.databasewrapper.DebugOperation;
import com.belbelio.debugger.launcher2.databasewrapper.PlatformWrapper;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * A composite aggregating an {@link IPlatformSelector}.
 * 
 */
public class TargetPanel extends Composite implements IPlatformSelectionListener, ModifyListener, SelectionListener, IProjectTypeSelectionListener, IDebugOpSelectionListener {
    /**
     * Holds the current platform, project type and operation selection; every selection query in
     * this class is passed on to it.
     */
    private IPlatformSelector   mPlatformSelector;
    private Label               mDescriptionLabel;
    private Label 	            mDescriptionSeparator;
    private ScrolledComposite   mDescriptionScroller;

    /**
     * Height of one line of label text in pixels, measured once in the constructor and used as the
     * unit for the description's height limit.
     */
    private final int mPixelsPerLabelLine;
    private static final int M_DESCRIPTION_TEXT_DEPTH = 3; // The maximum number of lines shown for the description text.

    /**
     * Null until setConfigurationPanel is called; makeDirty and updateDescriptionText check for
     * null, and the editor control receives it late in setupConfigEditorControl.
     */
    private ConnectionPanel 	mConfigurationPanel;
    /**
     * Used to resolve platform names and taxonomy ids to platforms and to check for a toolkit when
     * no platforms exist.
     */
    private ConfigurationDatabaseWrapper configDb;
    
    /**
     * Builds a display name from names[1] (name) and names[0] (description), joined as
     * "name:desc". The description is left out when it is empty or equal to the name. For example
     * {"desc","c0"} gives "c0:desc", {"c0","c0"} gives "c0", and null, an empty array or {"",
     * null} gives "UNKNOWN".
     */
    public static String getCoreName(String[] names) {
        String coreName = null;
        String coreDesc = null;
        String uxName = "";
        if (names != null && names.length > 0)
            coreDesc = names[0];
        if (names != null && names.length > 1)
            coreName = names[1];
        
        if (coreName != null)
            uxName += coreName;
        
        // At this point uxName is either the name or empty, so a description with no name is used
        // on its own, with no colon.
        if (coreDesc != null && !coreDesc.isEmpty() && !coreDesc.equals(uxName)) {
            if (!uxName.isEmpty())
                uxName += ":";
            uxName += coreDesc;
        }
        if (uxName.isEmpty())
            uxName += "UNKNOWN";
        return uxName;
    }
    
    
    /**
     * Creates the target selection panel.
     * 
     * @param parent the parent composite
     * @param style the SWT style
     */
    public TargetPanel(Composite parent, int style, ConfigurationDatabaseWrapper configDb) {
        super(parent, style);
        // The vertical FillLayout makes the single group fill the whole panel.
        setLayout(new FillLayout(SWT.VERTICAL));
        this.configDb = configDb;
        

        // The group lays its children out in one column: the details label container, the
        // selector, the editor control, the separator and the description scroller.
        platformGroup = new Group(this, SWT.NONE);
        platformGroup.setText(M_TARGET_GROUP_LABEL);
        platformGroup.setToolTipText(M_TARGET_GROUP_LABEL_TOOLTIP);
        GridLayout layout = new GridLayout(1, false);
        platformGroup.setLayout(layout);
        
        Composite topContainer = new Composite(platformGroup, SWT.NONE);
        topContainer.setLayout(GridLayoutFactory.swtDefaults().numColumns(1).margins(0, 0).create());

        // Configuration details label (populated later based on selected platform and project type)
        platformSelectorLabel = new Label(topContainer, SWT.LEFT);
        platformSelectorLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // The label is still empty when it is measured, so this is the height of one line, for
        // example 15 px, which makes a 45 px cap for three description lines.
        mPixelsPerLabelLine= platformSelectorLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;

        // Both selector kinds register the same help id and get the same layout data, but only the
        // local PlatformSelector gets a tooltip.
        if (RemoteDBHelper.getEnableRemoteDBs()) {
            mPlatformSelector = new PlatformSelector2(platformGroup, SWT.NONE, configDb);
            ((Composite)mPlatformSelector).setLayoutData(GridDataFactory.fillDefaults().grab(true,  false).create());
            HelpContextIDs.register( (Composite)mPlatformSelector, "com.belbelio.debugger.launcher2.HELPID_CBO_CONNECTION_TAB_PLATFORM");
        } else {
            mPlatformSelector = new PlatformSelector(platformGroup, SWT.NONE, configDb);
            ((Composite)mPlatformSelector).setLayoutData(GridDataFactory.fillDefaults().grab(true,  false).create());
            ((PlatformSelector)mPlatformSelector).setToolTipText(M_PLATFORM_TOOLTIP);
            HelpContextIDs.register( (Composite)mPlatformSelector, "com.belbelio.debugger.launcher2.HELPID_CBO_CONNECTION_TAB_PLATFORM");
        }

        // Operation picks come back to debugOpSelected, which refreshes the description and
        // notifies the target listeners.
        mPlatformSelector.addDebugOpSelectionListener(this);

        // mConfigurationPanel is still null here; setupConfigEditorControl passes the real panel
        // later. The editor stays hidden until an operation's script turns out to have option
        // defaults.
        configEditorControl = new ConfigEditorControl(platformGroup, mConfigurationPanel);

        configEditorControl.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).create());
        configEditorControl.setVisible(false);

        mDescriptionSeparator = new Label(platformGroup, SWT.SEPARATOR|SWT.HORIZONTAL);
        GridData sepGrid = GridDataFactory.fillDefaults().grab(true,  false).create();
        sepGrid.horizontalSpan = 1;
        mDescriptionSeparator.setLayoutData(sepGrid);


        // The scroller has only a vertical scrollbar; the wrapping label inside it is the content
        // whose height decides whether scrolling is needed.
        mDescriptionScroller = new ScrolledComposite(platformGroup, SWT.V_SCROLL);
        mDescriptionLabel = new Label(mDescriptionScroller, SWT.WRAP);
        mDescriptionLabel.setText("");
        // Whenever the label is resized, it is re-measured at the scroller's client width, and the
        // scroller's height is fitted to the text, capped at the maximum number of lines.
        mDescriptionLabel.addControlListener(new ControlAdapter(){
            @Override 
            public void controlResized(ControlEvent e)
            {
                Rectangle r = mDescriptionScroller.getClientArea();
                Point labelSize = mDescriptionLabel.computeSize(r.width,SWT.DEFAULT);

                mDescriptionLabel.setSize(labelSize);

                // Skipping the update when the heights already match avoids another parent
                // re-layout for each resize event that changes nothing.
                if (labelSize.y != r.height)
                {
                    // With 15 px lines the cap is 45 px: a 30 px label gets exactly 30 px, while a
                    // 60 px label is held at 45 px and scrolls.
                    int maxHeight = mPixelsPerLabelLine * M_DESCRIPTION_TEXT_DEPTH;
                    int selectedDepth = maxHeight; //Assume we want as much space as we can have to display the text.
                    if (labelSize.y <= maxHeight)
                    {
                        // No we don't.  We want just enough space to display that we need.
                        selectedDepth = labelSize.y;
                    }
                    ((GridData)mDescriptionScroller.getLayoutData()).heightHint = selectedDepth;
                    // The heightHint drives the next layout pass, and setSize applies the new
                    // height at once; the parent layout then moves the widgets around it.
                    mDescriptionScroller.setSize(mDescriptionScroller.getSize().x, selectedDepth);
                    mDescriptionScroller.getParent().layout(true);
                }
            }
        });

        GridData gd = GridDataFactory.fillDefaults().grab(true,  false).span(2,  1).create();
        // At start-up the full three-line height is both the hint and the minimum;
        // updateDescriptionText later lowers the minimum to one line.
        int maxHeight = mPixelsPerLabelLine * M_DESCRIPTION_TEXT_DEPTH;
        gd.widthHint = 100; //Just don't force the scrollbar to be in sight at start up by giving width hint
        gd.heightHint = maxHeight;
        gd.minimumHeight = maxHeight;
        gd.grabExcessHorizontalSpace = false;
        gd.grabExcessVerticalSpace = false;

        mDescriptionScroller.setLayoutData(gd);
        // Keeps the scroller directly after the separator in the group's child order, and so in
        // the grid.
        mDescriptionScroller.moveBelow(mDescriptionSeparator);
        mDescriptionScroller.setContent(mDescriptionLabel);
        // Without vertical expansion the label keeps its computed height, so text taller than the
        // scroller can scroll. Horizontal expansion lets the text rewrap as the window width
        // changes.
        mDescriptionScroller.setExpandVertical(false);
        mDescriptionScroller.setExpandHorizontal(true); // ...but need to override this to grow with window size.
        layout();

        // Keyboard tab traversal inside the group reaches only the selector.
        platformGroup.setTabList(new Control[] {(Composite) mPlatformSelector});
    }

    /**
     * Return the set of initialized configuration options used by a selected DTSL
     * script and configuration.
     */
    public static Options getOptions(IConfigDatabase db, String platformName, String dtslScript, String dtslConfiguration) throws Exception {
        /*
         * DTSL scripts can be specified as filesystem
         * paths or 'CDB://' URIs. Those specified using a
         * CDB URI need to be mapped.
         */
    	if (ConfigDBPathHelper.needsResolving(dtslScript)) {
            // A CDB path is resolved against the platform that the database finds under
            // platformName; a filesystem path is passed through unchanged.
            dtslScript = ConfigDBPathHelper.getAbsoluteFile(db.getPlatform(platformName), dtslScript);
        }
        // Any failure while resolving or loading the options propagates; setupConfigEditorControl
        // turns it into an error shown in the editor.
        return ConfigurationScriptManager.getConfigurationOptions(dtslScript, dtslConfiguration);
    }

    /**
     * Reads the DTSL script and configuration parameters of the selected operation, retitles the
     * editor, loads the options, and shows the editor only when they have defaults. The argument
     * is used only as the save file's display name; targetHasChanged passes null.
     */
    private void setupConfigEditorControl(String dtsl_config_file)
    {
        DebugOperation op = getSelectedOp();
        if (op == null)
        {
            return;
        }
        String dtslScript = ConnectionPanel.getParameter(op, "dtsl_config_script");
        String dtslConfig = ConnectionPanel.getParameter(op, "dtsl_config");

        // Hands over the panel again on every call, since the constructor could only pass null.
        configEditorControl.setConfigurationPanel(mConfigurationPanel);
        configEditorControl.setTitle(makeDTSLEditorTitle(dtslScript, dtslConfig));

        // getPlatform returns null when the database lookup fails.
        PlatformWrapper platform = getPlatform();
        // Without a resolvable platform, the editor is left as it was.
        if (platform == null)
        {
            return;
        }
        String platformName = platform.getFullyQualifiedName();
        
        
        Options options = null;

        try {
            // When either parameter is missing, no lookup happens, options stays null, and the
            // editor is hidden below.
            if (dtslScript != null && dtslConfig != null) 
            {
                options = getOptions(configDb, platformName, dtslScript, dtslConfig);
                configEditorControl.clearConfigError();
            }
        } catch (Exception e) {                
            LauncherPlugin.log(e);
            configEditorControl.setConfigError(ConfigEditor.M_OPTION_FETCH_ERROR);
            configEditorControl.setVisible(true);
            return;
        }

        if (options != null && !isTrivial(options))
        {
            configEditorControl.setOptions(options);
            // The save directory is derived from the platform name, the script and the
            // configuration together, so each combination has its own save location.
            configEditorControl.setSaveDirectory(SaveLocation.getDirectory(platformName, dtslScript, dtslConfig));
            configEditorControl.setSaveFileNiceName(dtsl_config_file);
            configEditorControl.regenerateDetailsText();
            configEditorControl.setVisible(true);
        } else
        {
            //TODO:Temporary measure to hide the config panel widget if there are no options associated with the dtsl file.
            configEditorControl.setVisible(false);
        }
    }
    
    
    private String makeDTSLEditorTitle(String aDTSLConfigFile, String aDTSLConfig)
    {
        String prefix = "CDB://";
        if (aDTSLConfigFile != null && aDTSLConfigFile.startsWith(prefix)) { // For CDB URIs we want to hide the full path of the prefix, we only want the URI.
            aDTSLConfigFile = aDTSLConfigFile.substring(prefix.length());
        }
        return MessageFormat.format(M_DTSL_EDITOR_TITLE, aDTSLConfigFile, aDTSLConfig);
    }

    /**
     * Options count as trivial when they are null or have no default values; only options with at
     * least one default make the editor visible.
     */
    private static boolean isTrivial(Options options)
    {
        if (options == null)
        {
            return true;
        } else if (!options.getDefaultValues().isEmpty())
        {
            return false;
        }

        return true;

    }

    //Called from @{link ConfigPanel} who is passed this TargetPanel so he can see if we have changed from the last saved version.
    public void makeDirty(boolean dirty)
    {
        if (mConfigurationPanel != null)
        {
            mConfigurationPanel.makeDirty(dirty);
        }
    }

    /**
     * A null platform is ignored. If the selector's project type cannot be applied, the method
     * returns before notifying listeners or marking the tab dirty.
     */
    @Override
    public void platformSelected(PlatformWrapper platform) throws ConfigDatabaseException {
        if (platform != null) {

            //Update the project type incase it changed due to the build in default platform being selected (ie. On selection change we need to check to see if a project type exists.
            try {
                platform.setProjectType(mPlatformSelector.getProjectTypeName());
                updateDescriptionText();
            } catch (ConfigDatabaseException e) {
                return;
            }

            // Listeners are notified with the selector's current operation; with no operation,
            // targetHasChanged returns without rebuilding the editor.
            targetHasChanged(platform, mPlatformSelector.getDebugOperation());
            //This line has been added so that the defaultAction will be set appropriately for the selected platform/type/action combination
            //Without this, the defaultAction was only getting set if you changed the debug action.
            platform.setProjectType(mPlatformSelector.getProjectTypeName());
            // Selecting a platform always marks the configuration dirty once the project type has
            // been applied.
            makeDirty(true);
            return;
        }
    }

    /**
     * Splits the fully qualified name on " - " into vendor and platform. "V - P" gives V and P, "V
     * - P - X" still gives V and P, and a name with no separator gives "Unknown" for both.
     */
    private void updateDetailsText()
    {
        //I don't know if the database will tell me both vendor and platform so lets fake it.
        PlatformWrapper p = mPlatformSelector.getPlatform();
        if (p != null)
        {
            String name = p.getFullyQualifiedName();
            String[] platform = name.split(" - ");
            // The template receives vendor, platform, project type name and operation name, in
            // that order, as arguments 0 to 3.
            String newDetails = MessageFormat.format(
                    M_DEBUG_OPERATION_LABEL,
                    platform.length >= 2 ? platform[0] : "Unknown", //vendor
                            platform.length >= 2 ? platform[1] : "Unknown", //Platform
                                    mPlatformSelector.getProjectTypeName(), //Selected project type.
                                    mPlatformSelector.getDebugOperation() != null ? mPlatformSelector.getDebugOperation().getName(): "unknown");
            platformSelectorLabel.setText(newDetails);
        }
    }


    /**
     * Does nothing when op is null. Otherwise each listener is called in the order it was added,
     * and then the editor is rebuilt with no save file name.
     */
    private void targetHasChanged(PlatformWrapper platform, DebugOperation op)
    {
        if (op == null)
        {
            return;
        }

        for (Iterator<ITargetChangeListener> iterator = mTargetChangeListeners.iterator(); iterator.hasNext();)
        {
            ITargetChangeListener listener = iterator.next();
            listener.targetHasChanged(platform, op);
        }
        setupConfigEditorControl(null);
    }

    /**
     * The argument must not be null. It is sized at once, and if it has a scroll listener, that
     * listener is also attached to the selector for SWT.Activate events.
     */
    public void setConfigurationPanel(ConnectionPanel aConfigPanel)
    {
        mConfigurationPanel = aConfigPanel;
        mConfigurationPanel.fitControls();
        Listener scrollListener = mConfigurationPanel.getScrollListener();
        if (scrollListener != null)
        {
            ((Composite)mPlatformSelector).addListener(SWT.Activate, scrollListener);
        }
    }

    public void performApply(ILaunchConfigurationWorkingCopy config) {
        // The options file name is written even when no operation is selected; every other
        // attribute below is written only when its source value exists, so older values stay
        // otherwise.
        config.setAttribute("dtsl_options_file", configEditorControl.getSaveFileNiceName());
        DebugOperation currentOp = mPlatformSelector.getDebugOperation();

        if (currentOp == null) {
            return;
        }

        if (mPlatformSelector.getPlatformName() != null) {
            config.setAttribute("config_db_platform_name", mPlatformSelector.getPlatformName());
        }

        if (mPlatformSelector.getPlatform() != null) {
            config.setAttribute("config_db_taxonomy_id", mPlatformSelector.getPlatform().getTaxonomyId());
        }

        IProjectType.ProjectTypeID typeId = mPlatformSelector.getProjectTypeID();
        if (typeId != null) {
            config.setAttribute("config_db_project_type", mPlatformSelector.getProjectTypeName());
            config.setAttribute("config_db_project_type_id", typeId.name());
            // The linuxOS flag is true only for the GDB_SERVER project type and false for any
            // other non-null type.
            if (typeId.equals(IProjectType.ProjectTypeID.GDB_SERVER))
            	config.setAttribute("linuxOS", true); else
                config.setAttribute("linuxOS", false);
        }

        if (currentOp.getTypeID() != null) {
            // The operation's type id is stored next to its name, and initializeFrom restores the
            // selection from the name.
            config.setAttribute("FILES.SELECTED_DEBUG_OPEATION", currentOp.getTypeID().toString());
            config.setAttribute("config_db_activity_name", currentOp.getName());
        }


    }

    /**
     * Restores the selector from stored attributes and then rebuilds the editor and the
     * description, even when nothing could be restored.
     */
    public void initializeFrom(ILaunchConfiguration config) throws CoreException {
        //initialize the given selector
        String taxonomyId  =  config.getAttribute("config_db_taxonomy_id", (String)null);
        String platform    = null;
    	
        // A stored taxonomy id takes priority. The name is rebuilt as "vendor display name -
        // platform name", the same " - " form that updateDetailsText splits.
        if ((taxonomyId != null) && (taxonomyId.length() > 0)) {
            Taxonomy<?> actualPlatform = TaxonomyURLManager.fetchObject(configDb, taxonomyId);
            if (actualPlatform != null) {
                String vendorDisp = configDb.getManufactureDisplayName(actualPlatform.getVendor());
                platform = vendorDisp + " - " + actualPlatform.getName();
            }
        }
        
        // Falls back to the stored platform name when there is no taxonomy id or it no longer
        // resolves.
        if (platform == null)
            platform = config.getAttribute("config_db_platform_name", (String)null);


        String projType =  config.getAttribute("config_db_project_type", (String)null);
        String activity =  config.getAttribute("config_db_activity_name", (String)null); 
        
        // defer to the IPlatformSelector object to resolve the stored selection
        if (platform != null && projType != null) {
            try {
                mPlatformSelector.setSelection(platform, projType, activity);
            } catch (ConfigDatabaseException ex) {
                mPlatformSelector.setUnknownPlatform();
            }
        }

        setupConfigEditorControl(dtslConfigFile(config));
        updateDescriptionText();
    }

    private static String dtslConfigFile(ILaunchConfiguration config)
            throws CoreException
    {
        // Defaults to an empty string, not null, when the attribute is absent.
        return config.getAttribute("dtsl_options_file", "");
    }

    public void widgetDefaultSelected(SelectionEvent event) {
        // A default selection, such as pressing Enter, is handled like a normal selection and
        // marks the tab dirty.
        widgetSelected(event);
    }

    public void widgetSelected(SelectionEvent event) {
        makeDirty(true);
    }

    @Override
    public void modifyText(ModifyEvent e) {
        makeDirty(true);
    }

    public String getPlatformName() {
        return mPlatformSelector.getPlatformName();
    }

    /**
     * @return current selected platform.
     */
    public PlatformWrapper getPlatform() {
        PlatformWrapper platform = null;
        try {
            // Each call looks the platform up again by its current name; on a database error the
            // exception is logged and null is returned, so callers must accept null.
            platform = configDb.getPlatform(getPlatformName());
        } catch (ConfigDatabaseException exception) {
            LauncherPlugin.log(exception);
        }
        return platform;
    }

    public String getProjectType() {
        return mPlatformSelector.getProjectTypeName();
    }

    /**
     * Reports an error only when the selector has no platforms; with a toolkit present, the plain
     * message is formatted into the toolkit message. The config argument is not read.
     */
    public String isValidNonStatic(ILaunchConfiguration config) {
        if (mPlatformSelector.isEmpty()) {
            if (this.configDb.hasToolkit())
                return MessageFormat.format(TargetPanel.M_NO_PLATFORMS_WITH_TOOLKIT, TargetPanel.M_NO_PLATFORMS);
            return TargetPanel.M_NO_PLATFORMS;
        }
        return null;
    }

    /**
     * @param config - current configuration being checked. 
     * @return null if valid, error message if invalid
     * @note - this is a static function because it may be called before the Tab is created
     */
    public static String isValid(ILaunchConfiguration config)
    {
        // check the platform, project_type and action keys in succession for null-ness
        // if we encounter a null, return the appropriate error message
        //
        String tmp = null;

        // The checks run in order (platform, then project type, then operation), so only the first
        // missing or empty attribute is reported.
        try { tmp = config.getAttribute("config_db_platform_name", (String)null); } catch (CoreException x) {}
        if ( (tmp == null)  || (tmp.isEmpty()) ) {
            return M_ERR_NO_PLATFORM;
        }

        try { tmp = config.getAttribute("config_db_project_type", (String)null); } catch (CoreException x) {}
        if ( (tmp == null) || (tmp.isEmpty()) ) {
            return M_ERR_NO_PROJECT_TYPE;
        }

        try { tmp = config.getAttribute("config_db_activity_name", (String)null); } catch (CoreException x) {}
        if ( (tmp == null) || (tmp.isEmpty()) ) {
            return M_ERR_NO_DEBUG_OP;
        }
        // otherwise, all of the keys returned non-null values, which is insufficient for a
        // completely valid launch configuration but certainly sufficient for the 'perspective'
        // associated with this particular page of the launch dialog.
        //
        return null;
    }

    /**
     * These static strings are not assigned anywhere else in this class; the static initializer
     * hands the class to LocalizedMessages.initialize.
     */
    private static String   M_TARGET_GROUP_LABEL;
    private static String   M_TARGET_GROUP_LABEL_TOOLTIP;

    private static String   M_DEBUG_OPERATION_LABEL;
    private static String   M_PLATFORM_TOOLTIP;

    static 
    {
        LocalizedMessages.initialize(TargetPanel.class);
    }

    @Override
    public void projectTypeSelected(String projectTypeName, IProjectType.ProjectTypeID projectTypeID)
    {
        // Any failure to apply the project type is only logged as information, and the description
        // is refreshed either way.
        PlatformWrapper p = mPlatformSelector.getPlatform();
        try
        {
            p.setProjectType(projectTypeName);
        } catch (ConfigDatabaseException exception)
        {
            LauncherPlugin.info(exception.getLocalizedMessage());
        }
        updateDescriptionText();

    }

    public DebugOperation getSelectedOp() {
        return mPlatformSelector.getDebugOperation();
    }

    private String getDescriptionText()
    {
        // Returns "" when no operation is selected, so the label is cleared. A null description
        // from the operation skips the resize in updateDescriptionText, but the details label is
        // still updated.
        DebugOperation op = mPlatformSelector.getDebugOperation();
        if (op == null) {
            return "";
        }
        return op.getDescription();
    }

    private void updateDescriptionText()
    {
        // Sets the description text, measures it at the scroller's current client width, and fits
        // the height hint to the text up to the three-line cap. The layout itself is left to the
        // configuration panel's fitControls.
        String textDescription = getDescriptionText();
        if (textDescription != null)
        {
            //Work out what the size should be
            GridData gd = (GridData) mDescriptionScroller.getLayoutData();
            Rectangle r = mDescriptionScroller.getClientArea();

            mDescriptionLabel.setText(textDescription);
            Point labelSize = mDescriptionLabel.computeSize(r.width,SWT.DEFAULT);

            int maxHeight = mPixelsPerLabelLine * M_DESCRIPTION_TEXT_DEPTH;
            int selectedDepth = maxHeight; //Assume we want as much space as we can have to display the text.
            if (labelSize.y <= maxHeight)
            {
                // No we don't.  We want just enough space to display that we need.
                selectedDepth = labelSize.y;
            }

            //resize the control
            gd.heightHint = selectedDepth;
            // The minimum height drops to one line here, from the three lines set in the
            // constructor, so a short description no longer reserves empty space.
            gd.minimumHeight = mPixelsPerLabelLine;
            mDescriptionLabel.setSize(labelSize);
            if (mConfigurationPanel != null)
            {
                mConfigurationPanel.fitControls();
            }
        }
        updateDetailsText();
    }


    /**
     * ignoreResize is set for the duration of the update and then restored to its earlier value.
     * The operation passed to listeners is read from the selector again, not taken from the
     * arguments.
     */
    @Override
    public void debugOpSelected(String debugOpName, DebugOperation selectedOp) {
        boolean oldResize = ignoreResize;
        ignoreResize = true;
        updateDescriptionText();
        targetHasChanged(getPlatform(), getSelectedOp());
        ignoreResize = oldResize;
    }

    /**
     * Saving needs all three parts of the selection: platform name, project type name and
     * operation.
     */
    boolean canSave()
    {
        if (mPlatformSelector.getPlatformName() != null &&
                mPlatformSelector.getProjectTypeName() != null &&
                mPlatformSelector.getDebugOperation() != null)
        {
            return true;
        }

        return false;
    }

    private static String   M_ERR_NO_PLATFORM;
    private static String   M_ERR_NO_DEBUG_OP;
    private static String   M_DTSL_EDITOR_TITLE;
    /**
     * These package-visible strings are shared with other classes in this package; the private
     * ones above are used only here.
     */
    static String 			M_ERR_NO_PROJECT_TYPE;
    static String 			M_TREE_IS_EMPTY;
    static String   M_PLATFORM_ID_TOOLTIP;
    private static String   M_NO_PLATFORMS_WITH_TOOLKIT;
    private static String   M_NO_PLATFORMS;
    static String   M_FILTER_WATERMARK;

    /**
     * Listeners are notified in the order they were added, and a listener added twice is notified
     * twice.
     */
    private Collection<ITargetChangeListener> mTargetChangeListeners = new Vector<ITargetChangeListener>();
    private boolean ignoreResize = true;
    private Group platformGroup;
    private ConfigEditorControl configEditorControl;
    private Label platformSelectorLabel;

    public void addTargetChangeListener(ITargetChangeListener tcl)
    {
       mTargetChangeListeners.add(tcl);
    }

    /**
     * The height taken by the fixed widgets below the platform selector, plus a margin.
     */
    private int getFixedHeight()
    {
        // The sum of the current widget sizes, so it is accurate only after a layout. For example,
        // 2 + 30 + 45 + 70 gives 147 px.
        int fixedY = mDescriptionSeparator.getSize().y +
                configEditorControl.getSize().y +
                mDescriptionScroller.getSize().y +
                70; //just add some margin to the widgets
        return fixedY;
    }
    
    /**
     * Sets the height of the group and the panel, then gives the selector what is left after the
     * fixed widgets. With a fixed height of 147, a desired height of 400 leaves 253 px for the
     * selector. Because the panel's height was just set to desiredHeight, a request under 150 px
     * is treated as 150, giving 3 px. The selector is resized and the configuration panel packed
     * only when the space is positive, but the panel is always laid out again.
     */
    public void resizeToHeight(int desiredHeight) {
        //The size that is dependent.
        setHeight(platformGroup, desiredHeight);
        setHeight(this, desiredHeight);
        int fixedY = getFixedHeight();

        int requiredY = desiredHeight - fixedY;
        int height = getBounds().height;
        if (height < 150)
            requiredY = 150 - fixedY;
        if (requiredY > 0) {
            mPlatformSelector.resize(requiredY);
            mConfigurationPanel.pack();
        }
        mConfigurationPanel.layout(true,true);
    }
    
    /**
     * Changes only the height and keeps the control's current width.
     */
    public static void setHeight(Control control, int height) {
        Point size = control.getSize();
        size.y = height;
        control.setSize(size);
    }
}
