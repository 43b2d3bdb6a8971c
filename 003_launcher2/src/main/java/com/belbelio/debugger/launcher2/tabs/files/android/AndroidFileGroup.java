package com.belbelio.debugger.launcher2.tabs.files.android;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.interfaces.IActivity;
import com.belbelio.debug.configdatabase.interfaces.IScript;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.LocalizedMessages;
import com.belbelio.debugger.launcher2.databasewrapper.ConfigurationDatabaseWrapper;
import com.belbelio.debugger.launcher2.databasewrapper.DebugOperation;
import com.belbelio.debugger.launcher2.databasewrapper.PlatformWrapper;
import com.belbelio.debugger.launcher2.tabs.connection.ConfigDBSetupException;
import com.belbelio.debugger.launcher2.tabs.connection.android.AndroidConnectionGroup;
import com.belbelio.debugger.launcher2.tabs.files.FilesTab;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * The Android File Group is used to select the details for the Android
 * application such as .apk file, the application dir, the activity and
 * process to attach to. The file group provides a set of controls to allow
 * the user to select the Activity and Process to attach to.
 * In addition to this, the set of panels are only made visible if the Platform
 * name selected by the user is an Android one.
 */
public class AndroidFileGroup
{
    private Group panel;
    /**
     * Kept as a field because excludeCheck toggles its exclude flag after construction.
     */
    private GridData gridLayoutData = new GridData();
    private AndroidPackageController controller;

    /**
     * NLS Messages
     */
    static String M_ANDROID_FGROUP_NAME;
    static String M_ANDROID_APPLICATION_DIR_LABEL;
    static String M_ANDROID_APK_FILE_LABEL;
    static String M_ANDROID_PROCESS_LABEL;
    static String M_ANDROID_ACTIVITY_LABEL;
    static String M_ANDROID_APPLICATION_DIR_TOOLTIP;
    static String M_ANDROID_APK_FILE_TOOLTIP;
    static String M_ANDROID_PROCESS_TOOLTIP;
    static String M_ANDROID_ACTIVITY_TOOLTIP;
    static String M_APK_FILE_ERROR;
    static String M_APP_DIR_ERROR;
    static String M_NO_FILE_ERROR;
    static String M_NO_DIR_ERROR;
    static String M_NO_ACTIVITY_ERROR;
    static String M_NO_PROCESS_ERROR;
    static String M_SCRIPT_ERROR;
    static String M_ALL_FILES;
    static String M_APK_FILES;


    static {
        // Fills the M_ strings before any view constructor reads them for labels and tooltips.
        LocalizedMessages.initialize(AndroidFileGroup.class);
    }

    public AndroidFileGroup(Composite mainPanel, FilesTab fileTab)
    {
        gridLayoutData.horizontalSpan = 2;
        gridLayoutData.grabExcessHorizontalSpace = true;
        gridLayoutData.grabExcessVerticalSpace = false;
        gridLayoutData.horizontalAlignment = GridData.FILL;
        gridLayoutData.verticalAlignment = GridData.FILL;

        panel = new Group(mainPanel, SWT.NONE);
        panel.setLayoutData(gridLayoutData);
        final GridLayout gridLayout = new GridLayout();
        // Two columns because each view adds a label followed by a field panel on each row.
        gridLayout.numColumns = 2;
        panel.setLayout(gridLayout);

        panel.setText(M_ANDROID_FGROUP_NAME);

        // Construction order sets the on-screen order: application rows, then process, then
        // activity.
        controller = new AndroidPackageController(	new AndroidApplicationView(panel),
                                            		new AndroidProcessView(panel),
                                            		new AndroidActivityView(panel), fileTab);
    }
    /**
     * Remove from the the Layout the panels that are not required. This removes
     * additional information from the GUI which can be confusing by the user.
     */
    private void excludeCheck(ILaunchConfiguration config) throws CoreException
    {
        final boolean enabled = isAndroid(config);

        //
        // Set the controller state dependent on the operation being performed
        // Attach to existing android application does not require a selectable activity
        if (enabled) {
            // Attaching to an existing application needs no activity choice, so the combo is made
            // selectable only for other operations.
            final boolean selectableActivity = !isAndroidExisting(config);
            controller.activityState(selectableActivity);
        }
        // Hide the panel if NOT Android
        // removing it from GUI if it isn't required
        panel.setVisible(enabled);
        panel.setEnabled(enabled);
        // Without exclude a hidden group would still take up space. The change takes effect on the
        // next layout(), not immediately.
        gridLayoutData.exclude = !enabled;

        // enable or disable the notifications
        controller.enableNotification(enabled);
    }

    /**
     * Ask the configuration database if the platform defined is an Android one.
     * Return true if it is, else false
     * @param config
     * @return true if Android else false
     * @throws CoreException
     */
    public static boolean isAndroid(ILaunchConfiguration config) throws CoreException
    {
        // Returns false when the configuration database fails, and the exception is printed rather
        // than thrown. A CoreException from getAttribute still propagates.
        boolean android = false;
        try {
            final String platformName = config.getAttribute("config_db_platform_name", (String)null);

            final ConfigurationDatabaseWrapper cdb = ConfigurationDatabaseWrapper.getInstance();
            final PlatformWrapper platformWrapper = cdb.getPlatform(platformName);

            android = AndroidConnectionGroup.platformIsAndroid(platformWrapper);
        } catch (ConfigDatabaseException exception) {
            exception.printStackTrace();
        } catch (ConfigDBSetupException exception) {
            exception.printStackTrace();
        }
        return android;
    }

    /**
     * Determine if the configuration is for the ATTACH to existing application.
     */
    public static boolean isAndroidExisting(ILaunchConfiguration config) throws CoreException
    {
        final String activityType = config.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String)null);
        // The constant is compared on the left so that a missing attribute gives false rather than
        // throwing.
        return IActivity.TypeID.DEBUG_EXISTING_ANDROID.toString().equals(activityType);
    }

    /**
     * Obtain from the config database the query script of the selected debug operation.
     * @param config
     * @return IScript, or null if not available
     * @throws CoreException
     */
    private IScript getQueryScript(ILaunchConfiguration config) throws CoreException
    {
        try {
            // obtain the configuration properties
            final ConfigurationDatabaseWrapper cdb = ConfigurationDatabaseWrapper.getInstance();
            final String platformName = config.getAttribute("config_db_platform_name", (String)null);
            final String projectName = config.getAttribute("config_db_project_type", (String)null);
            final String debugOperationName = config.getAttribute("config_db_activity_name", (String)null);
            // The key is spelled as stored and must match wherever this attribute is written. Both
            // this and the activity name are passed to the lookup.
            final String debugOpName = config.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String)null);

            final PlatformWrapper platform = cdb.getPlatform(platformName);
            if (platform == null) {
                // no platform, so no need to continue.
                return null;
            }

            // Set before getDebugOperation so that the lookup sees this configuration's project
            // type.
            platform.setProjectType(projectName);

            final DebugOperation debugOp = platform.getDebugOperation(debugOperationName, debugOpName);

            // return the query script
            return debugOp.getQueryScript();
        } catch (ConfigDatabaseException exception) {
            // Database errors are logged, and the method returns null just as it does when there
            // is no platform.
            LauncherPlugin.log(exception);
        } catch (ConfigDBSetupException exception) {
            LauncherPlugin.log(exception);
        }
        return null;
    }


   /*
    * Retrieve data from the configuration and sets the UI elements.
    * This method is used for the setup of the panel
    * data for the apply/restore buttons
    */
    public void initializeFrom(ILaunchConfiguration config) throws CoreException
    {
        // make the widget invisible if required.
        excludeCheck(config);

        // temporary disable scripted operations
        final String filePanelOpId = config.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String)null);
        // Script queries are off while the script and fields are loaded, and turned back on only
        // after the ABIs are set.
        controller.enableScriptQueries(false, filePanelOpId);
        controller.setScript(getQueryScript(config));

        // obtain the text relating to the Android config data
        final String appDir = config.getAttribute("ANDROID_APP_DIR", (String)null);
        final String apkFile = config.getAttribute("ANDROID_APPLICATION", (String)null);
        final String activity = config.getAttribute("ANDROID_ACTIVITY_NAME", (String)null);
        final String process = config.getAttribute("ANDROID_PROCESS_NAME", (String)null);

        // and place into the UI
        controller.setDetails(appDir, apkFile, process, activity);

        // obtain the ABI properties
        final String primary = config.getAttribute("ANDROID_PREFERRED_ABI", (String)null);
        final String secondary = config.getAttribute("ANDROID_SECONDARY_ABI", (String)null);
        controller.setABIs(primary, secondary);

        // re-enabled scripted operations.
        controller.enableScriptQueries(true, filePanelOpId);
    }

    /*
     * Put the data entered in the GUI into the configuration
     */
    public void performApply(ILaunchConfigurationWorkingCopy configuration)
    {
        // Stores the controller's values, so whatever the controller returns is what the launch
        // sees.
        configuration.setAttribute("ANDROID_APP_DIR", controller.getAppDirectory());
        configuration.setAttribute("ANDROID_APPLICATION", controller.getApkName());
        configuration.setAttribute("ANDROID_ACTIVITY_NAME", controller.getActvityName());
        configuration.setAttribute("ANDROID_PROCESS_NAME", controller.getProcessName());
    }

    /*
     * Set the working copy to the default values
     */
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
    {
        // Empty strings are used rather than null, for both the widgets and the stored attributes.
        controller.setDetails("", "", "", "");
        configuration.setAttribute("ANDROID_APP_DIR", "");
        configuration.setAttribute("ANDROID_APPLICATION", "");
        configuration.setAttribute("ANDROID_ACTIVITY_NAME", "");
        configuration.setAttribute("ANDROID_PROCESS_NAME", "");
    }

    /**
     * Validate the selection of the user. validate the apk, dir, activity and
     * process panels.
     * Returns true if valid, else false
     * @param config
     * @return boolean
     */
    public boolean isValid(ILaunchConfiguration config) throws CoreException
    {
        // if it isn't android platform then ignore the check
        if (isAndroid(config) == false) {
            // Non-Android configurations pass without any field being checked, since the group is
            // hidden for them.
            return true;
        }

        // Checks run in order and stop at the first failure. Apart from the package query they
        // read the saved attributes, not the widgets.
        boolean result = controller.packageQuerySuccessful();

        // verify that the android application directory is valid
        if (result == true) {
            final String appDir = config.getAttribute("ANDROID_APP_DIR", (String)null);
            result = controller.validateAppDir(appDir);
        }

        // verify that the apk file is valid
        if (result == true) {
            final String appName = config.getAttribute("ANDROID_APPLICATION", (String)null);
            result = controller.validateApkFile(appName);
        }

        // verify that the process is appropriate
        if (result == true) {
            final String process = config.getAttribute("ANDROID_PROCESS_NAME", (String)null);
            result = controller.validateProcess(process);
        }

        // verify that the activity is correctly defined
        if (result == true) {
            final String activity = config.getAttribute("ANDROID_ACTIVITY_NAME", (String)null);
            result = controller.validateActviity(activity);
        }

        return result;
    }

    /**
     * Perform a layout if required.
     */
    public void layout()
    {
        // Call this after initializeFrom so that a changed exclude flag actually hides or restores
        // the group's space.
        panel.getParent().layout();
    }

    /**
     * Return the error message if available
     */
    public String getError()
    {
        return controller.getErrorMessage();
    }
}
