/*
 * Assembles the ConnectionProperties for a debug launch from an Eclipse launch configuration,
 * per-session parameters and a ConfigDBHelper. Nothing is computed until parseProperties runs; it
 * decides stop-on-connect, picks a configuration file, sets semihosting and config-database
 * entries, then takes either the bare-metal or the GDB branch, and adds the OS abstraction, name
 * and SFR directories last. Later steps can overwrite the CONFIGURATION property and mDeviceID
 * written by earlier ones, so the last writer wins. The getters return null until parseProperties
 * has been called.
 */
package com.belbelio.debugger.control;

import com.belbelio.debug.core.engine.settings.OnOffAutoSetting.OnOffAuto;
import com.belbelio.debug.core.interfaces.connection.ConnectionProperties;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.properties.PropertyException;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.ARMConnectionProperties;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IOperatingSystemAbstraction;
import com.belbelio.debug.targetaccess.device.DTSLConnection;
import com.belbelio.debug.targetaccess.device.IRootConnection;
import com.belbelio.debug.targetaccess.gdbserver.GDBServerHelper;
import com.belbelio.debugger.control.target.ConfigDBHelper;
import com.belbelio.debugger.control.target.LaunchConfigReader;
import com.belbelio.debugger.launcher.DebugLaunchConstants;
import com.belbelio.debugger.launcher2.DebugLaunch2Constants;
import com.belbelio.debugger.launcher2.LaunchHelper;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.SaveLocation;
import com.belbelio.debugger.launcher2.debugresources.Resource;
import com.belbelio.debugger.launcher2.debugresources.ResourceLaunchConfigHelper;
import com.belbelio.debugger.launcher2.debugresources.ResourceType;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;
import com.belbelio.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public final class ConnectionPropertiesBuilder
{
	/**
	 * Launch configuration every attribute is read from, except where stop-on-connect unwraps it
	 * first.
	 */
	private ILaunchConfiguration mConfig;
	/**
	 * Set only as the last step of parseProperties, so it stays null if parsing throws.
	 */
	private ConnectionProperties mProperties;
	/**
	 * One-based device ID as text, written by several steps of parseProperties in turn.
	 */
	private String mDeviceID;
	/**
	 * Replaced each time setupSemihostingPipes runs, even when semihosting is OFF.
	 */
	private SemihostingPipes mSemihostingPipes;
	/**
	 * Values keyed like launch attributes; they win over the launch configuration for GDB
	 * connection keys and the debug hardware address.
	 */
	private Map<String, String> mSessionParameters;
	private ConfigDBHelper mCDBHelper;

	/**
	 * Only stores the references; call parseProperties before using any getter.
	 */
	public ConnectionPropertiesBuilder(ILaunchConfiguration config,
			Map<String, String> sessionParameters, ConfigDBHelper cdbHelper) {

		mConfig = config;
		mSessionParameters = sessionParameters;
		mCDBHelper = cdbHelper;
	}

	public ConnectionProperties getConnectionProperties()
	{
		return mProperties;
	}

	public SemihostingPipes getSemihostingPipes()
	{
		return mSemihostingPipes;
	}

	/**
	 * Stays null if no step sets it, for example a bare-metal launch with no "platform" or "rvc"
	 * attribute whose config-database file does not exist.
	 */
	public String getDeviceID()
	{
		return mDeviceID;
	}

	/**
	 * Resource keys are grouped under "FILES." plus the selected debug operation. This read passes
	 * false as the loader's last flag, while setTCFDownloadDirectories passes true and a
	 * variable-resolving wrapper.
	 */
	private static List<Resource> convertLaunchConfigToResourceList(ILaunchConfiguration config) throws CoreException {
		String resourcePrefix = "FILES."
			+ config.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String)null);
		return ResourceLaunchConfigHelper.loadResourcesFromConfig(resourcePrefix, config, false);
	}
	
	/**
	 * Only host-side application downloads and other host files count, and only when their value
	 * is non-empty; every other resource type is false.
	 */
	private static boolean isUploadFileResource(Resource r) {
		switch (r.getType()) {
		case APP_ON_HOST_TO_DOWNLOAD:
		case OTHER_FILES_ON_HOST:
			return !r.getValue().isEmpty();
		default:
			return false;
		}
	}
	
	/**
	 * Returns on the first uploadable resource; an empty resource list gives false.
	 */
	private static boolean wantsToUploadFiles(ILaunchConfiguration config) throws CoreException {
		for (Resource r : convertLaunchConfigToResourceList(config)) {
			if (isUploadFileResource(r)) {
				return true;
			}
		}
		return false;
	}

	private boolean shouldWeStopOnConnect() throws CoreException {
		// Check if it is "connect only" mode
		ILaunchConfiguration config = mConfig;
		// Loops so that nested variable-resolving wrappers are all removed and the attributes come
		// from the underlying configuration.
		while(config instanceof VariableResolvingLaunchConfiguration) {
			config = ((VariableResolvingLaunchConfiguration)config).getWrappedLaunchConfiguration();
		}
		boolean connectOnly = config.getAttribute("connectOnly", false);

		// A bare-metal "connect only" launch that uploads no files does not stop on connect
		if (LaunchConfigReader.isBareMetalProject(config) && connectOnly
				&& !wantsToUploadFiles(config)) {
			// All three conditions are needed: a bare-metal connect-only launch that still
			// downloads an application does stop on connect.
			return false;
		}
		return true;
	}

	/**
	 * Tri-state: if the attribute is missing the result is AUTO; if it is present, its boolean
	 * value selects ON or OFF.
	 */
	private OnOffAuto getSemiHostingEnablement(ILaunchConfiguration config) throws CoreException {
		OnOffAuto sh;
		if (config.hasAttribute(DebugLaunchConstants.KEY_ENABLE_SEMI_HOSTING)) {
			boolean shOn = config.getAttribute(DebugLaunchConstants.KEY_ENABLE_SEMI_HOSTING, false);
			if (shOn) {
				sh = OnOffAuto.ON;
			} else {
				sh = OnOffAuto.OFF;
			}
		} else {
			sh = OnOffAuto.AUTO;
		}
		return sh;
	}

	private void setupSemiHosting(ConnectionProperties properties) throws DebugException, CoreException {
		OnOffAuto sh = getSemiHostingEnablement(mConfig);

		switch (sh) {
		case ON:
			properties.setProperty(ARMConnectionProperties.ENABLE_SEMI_HOSTING, Boolean.valueOf(true));
			break;

		case OFF:
			properties.setProperty(ARMConnectionProperties.ENABLE_SEMI_HOSTING, Boolean.valueOf(false));
			break;

		// AUTO writes no ENABLE_SEMI_HOSTING property at all.
		default:
			break;
		}

		// Semihosting properties and pipes are set for every enablement, OFF included.
		setupSemihostingProperties(properties);
		setupSemihostingPipes(properties);
	}

	/**
	 * Fills a fresh property set step by step and publishes it only at the end; any exception
	 * leaves the previous mProperties and may leave mDeviceID and mSemihostingPipes partly
	 * updated.
	 */
	public void parseProperties()
			throws DebugException, PropertyException, CoreException, IOException {
		ConnectionProperties properties = new ConnectionProperties();
		properties.setProperty(ConnectionProperties.STOP_ON_CONNECT, Boolean.valueOf(shouldWeStopOnConnect()));

		String ipPlatformFile = mConfig.getAttribute("platform", (String) null);
		if (ipPlatformFile != null) {
			File file = new File(ipPlatformFile);
			properties.setProperty(ConnectionProperties.CONFIGURATION, file.getPath());

			// The index is made one-based, e.g. index 0 becomes device ID "1".
			int deviceIndex = ConnectionSupport.getDeviceIndex(file);
			mDeviceID = Integer.toString(deviceIndex + 1);
		}

		// Default unspecified device to first core
		String rvcFile = mConfig.getAttribute("rvc", (String) null);
		// Checked after "platform", so when both attributes exist the rvc path and the "core"
		// attribute win; a missing core defaults to 0, giving "1".
		if (rvcFile != null) {
			File rvc = new File(rvcFile);
			properties.setProperty(ConnectionProperties.CONFIGURATION, rvc.getPath());

			int dev = mConfig.getAttribute("core", 0);
			mDeviceID = Integer.toString(dev + 1);
		}

		setupSemiHosting(properties);
		storeConfigDBKeys(properties);

		// Set config DB RDDI library and search path so that it can be passed
		// forward
		File searchPath = mCDBHelper.getRddiLibSearchPath();
		if (searchPath != null) {
			// Stored as an absolute File, not as a path string.
			properties.setProperty(ConnectionProperties.RDDI_SEARCH_PATH, searchPath.getAbsoluteFile());
		}

		String rddiLib = mCDBHelper.getRddiLib();
		if (rddiLib != null) {
			properties.setProperty(ConnectionProperties.RDDI_LIBRARY, rddiLib);
		}

		// Both branches can replace the CONFIGURATION and device ID set above; the GDB branch
		// always does.
		if (mCDBHelper.isBareMetal()) {
			parseBareMetalProperties(properties);
		} else {
			parseGDBProperties(properties);
		}

		IOperatingSystemAbstraction os = OSAbstractionFactory.createOSAbstraction(mCDBHelper);
		// The OS property is left unset when the factory returns null.
		if (os != null) {
			properties.setProperty(ConnectionProperties.OPERATING_SYSTEM, os);
		}

		// Runs after the other properties are set because the partly built property set is passed
		// in to derive the name.
		String platform_name = DebugLaunchConstants.getPlatformName(mConfig, properties);
		properties.setProperty(ConnectionProperties.NAME, platform_name);

		setTCFDownloadDirectories(properties);

		mProperties = properties;
	}

	/**
	 * Fills a target map from the platform database attributes and a connection map keyed by RVC
	 * names, leaves the third map empty, and has GDBServerHelper write a configuration file that
	 * then becomes CONFIGURATION with device ID "1".
	 */
	private void parseGDBProperties(ConnectionProperties properties)
			throws CoreException, IOException, PropertyException {
		Map<String, String> target = new HashMap<String, String>();
		Map<String, String> connection = new HashMap<String, String>();
		Map<String, String> other = new HashMap<String, String>();
		// get all platform db attributes
		for (String plat_key : DebugLaunch2Constants.ALL_PLATFORM_DB_ATTRIBUTES) {
			// Missing attributes are stored as empty strings, so every platform key is present in
			// the map.
			target.put(plat_key, mConfig.getAttribute(plat_key, ""));
		}

		// get rvc generation attributes
		boolean bUseSerialKeys = mCDBHelper.isSerial() && !mCDBHelper.isModel();
		boolean bIsUndoDb = mCDBHelper.isUndoDb();

		String[] keys = bUseSerialKeys ? DebugLaunchConstants.ALL_GDB_SERIAL_ATTRIBUTES
				: DebugLaunchConstants.ALL_GDB_PROTOCOL_ATTRIBUTES;

		// get all GDB connection keys
		for (String key : keys) {
			// The launch attribute name is translated to the key name used in the generated file.
			String rvcKey = mCDBHelper.findRVCKey(key);

			// session parameters take precedence over the launch configuration
			// values in the generated .rvc file
			if (mSessionParameters.containsKey(key)) {
				connection.put(rvcKey, mSessionParameters.get(key));
			} else {
				connection.put(rvcKey, mConfig.getAttribute(key, ""));
			}
		}

		String disable_ex_mode_key = "TCP_DISABLE_EXTENDED_MODE";
		String kill_on_exit_key = "TCP_KILL_ON_EXIT";
		// Serial transports read the serial variants of both settings so they match the chosen key
		// set.
		if (bUseSerialKeys) {
			disable_ex_mode_key = "SERIAL_DISABLE_EXTENDED_MODE";
			kill_on_exit_key = "SERIAL_KILL_ON_EXIT";
		}

		// Defaults to true
		boolean disable_extended_mode = true;
		String cdb_keys = mConfig.getAttribute("config_db_connection_keys", (String) null);
		// Disabling extended mode is turned off only when the key name appears in
		// config_db_connection_keys and the attribute is set to anything other than "true"
		// ignoring case, since Boolean.valueOf returns false for such text; a missing attribute
		// keeps the default of true.
		if (cdb_keys != null) {
			if (cdb_keys.contains(disable_ex_mode_key)) {
				String val = mConfig.getAttribute(disable_ex_mode_key, (String) null);
				if ((val != null) && (Boolean.valueOf(val).equals(Boolean.valueOf(false)))) {
					disable_extended_mode = false;
				}
			}
		}

		boolean disable_acks = mCDBHelper.getDisableAcks();
		boolean gdb_native_step = mCDBHelper.getNativeStep();

		// Always close gdbserver on exit unless connecting to an existing
		// server, in which case the launch configuration decides
		boolean kill_on_exit = true;
		if (mCDBHelper.isConnectToExistingGDBServer()) {
			// A missing attribute keeps the default of true.
			kill_on_exit = mConfig.getAttribute(kill_on_exit_key, true);
		}
		// get list of symbol files from ConfigDB
		Iterable<String> symbols = mCDBHelper.getSymbols();
		File rvc = null;
		// The UndoDb generator takes the same arguments; only the file it produces differs.
		if (!bIsUndoDb) {
			// generate .rvc file for GDBServer
			rvc = GDBServerHelper.generateGDBServerFile(target, connection, other, disable_extended_mode, kill_on_exit,
					symbols, disable_acks, gdb_native_step);
		} else {
			// generate .rvc file for UDB
			rvc = GDBServerHelper.generateUndoDbFile(target, connection, other, disable_extended_mode, kill_on_exit,
					symbols, disable_acks, gdb_native_step);
		}
		// store the config file and map to device 1
		properties.setProperty(ConnectionProperties.CONFIGURATION, rvc.getPath());
		// Overwrites any device ID derived from the "platform" or "rvc" attributes.
		mDeviceID = "1";
	}

	/**
	 * Errors are logged, not thrown, so a failure leaves SFR_SEARCH_DIRS unset while
	 * parseProperties continues.
	 */
	private void setTCFDownloadDirectories(ConnectionProperties properties) {
		try {
			//add SFR search directories:
			List<File> dirsToLoadTCFsFrom = new ArrayList<File>();
			String resourcePrefix = "FILES." //$NON-NLS-1$
					+ mConfig.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String)null);

			List<Resource> debugResources = ResourceLaunchConfigHelper.loadResourcesFromConfig(
					resourcePrefix, new VariableResolvingLaunchConfiguration(mConfig), true);
			for(Resource resource : debugResources) {
				// Only SFR search directory resources with a non-empty value are kept; if none
				// match, an empty list is still stored.
				if (resource.getType() == ResourceType.SFR_SEARCH_DIRS && resource.getValue() != null && !resource.getValue().isEmpty()) {
					dirsToLoadTCFsFrom.add(new File(resource.getValue()));
				}
			}
			properties.setProperty(ConnectionProperties.SFR_SEARCH_DIRS, dirsToLoadTCFsFrom);
		} catch (CoreException e) {
			DebuggerPlugin.log(e);
		} catch (PropertyException e) {
			DebuggerPlugin.log(e);
		}
	}

	/**
	 * Platform and project type default to empty strings, while execution environment and activity
	 * default to null. The XML path comes from the launcher preference store, and the database,
	 * platform and activity objects come from the helper.
	 */
	private void storeConfigDBKeys(ConnectionProperties properties) throws CoreException, PropertyException {
		// add platform, debug activity and Config Database information
		String platform_key = mConfig.getAttribute("config_db_platform_name", "");
		properties.setProperty(ConnectionProperties.CDB_PLATFORM_KEY, platform_key);
		properties.setProperty(ConnectionProperties.CDB_PROJECT_TYPE_KEY, mConfig
				.getAttribute("config_db_project_type", ""));
		properties.setProperty(ConnectionProperties.CDB_EXECUTION_ENV_KEY, mConfig
				.getAttribute("config_db_connection_type", (String) null));
		properties.setProperty(ConnectionProperties.CDB_DEBUG_ACTIVITY_KEY, mConfig
				.getAttribute("config_db_activity_name", (String) null));
		String debug_db_xml = LauncherPlugin.getInstance().getPreferenceStore()
				.getString("enabled_config_db_path");
		properties.setProperty(ConnectionProperties.CDB_XML_FILE, debug_db_xml);
		properties.setProperty(ConnectionProperties.CDB_COMPILED_FILE,
				LaunchHelper.getCompiledDBPath().getAbsolutePath());
		properties.setProperty(IRootConnection.CDB_DEBUG_DATABASE_OBJECT, mCDBHelper.getDatabase());
		properties.setProperty(IRootConnection.CDB_DEBUG_PLATFORM_OBJECT, mCDBHelper.getPlatform());
		properties.setProperty(IRootConnection.CDB_DEBUG_ACTIVITY_OBJECT, mCDBHelper.getDebugActivity());
	}

	private void parseBareMetalProperties(ConnectionProperties properties) throws CoreException, PropertyException, DebugException, IOException {
		File rvcFile = null;

		// get configuration file information from Config Database
		String ipPlatformFile = mCDBHelper.getConfigurationFile();
		if (ipPlatformFile != null) {
			// The file name from the config database is resolved to an absolute path and used only
			// if that file exists; otherwise the CONFIGURATION and device ID set earlier are kept.
			rvcFile = new File(mCDBHelper.getAbsoluteFile(ipPlatformFile));
			if (!rvcFile.exists()) {
				rvcFile = null;
			}
		}

		if (rvcFile != null) {
			properties.setProperty(ConnectionProperties.CONFIGURATION, rvcFile.getPath());

			mDeviceID = mCDBHelper.getDeviceID();
			// Missing ID gives "1"; an all-digit ID is shifted, e.g. "0" becomes "1" and "3"
			// becomes "4"; any other text is kept unchanged.
			if (mDeviceID == null) {
				mDeviceID = "1";
			} else if (mDeviceID.matches("\\d+")) {
				// convert the zero-based index to a one-based device ID
				mDeviceID = Integer.toString(Integer.parseInt(mDeviceID) + 1);
			}
		}

		// get the debug hardware address
		String rviAddress = null;
		// A session value is used whenever the key is present, even if that value is null.
		if (mSessionParameters.containsKey("rvi_address")) {
			rviAddress = mSessionParameters.get("rvi_address");
		} else {
			// for models, only use the stored address if an RDDI type is set
			String rddi_type = mConfig.getAttribute("rddi_type", (String) null);
			// Non-model targets always use the stored address; models use it only when an RDDI
			// type attribute exists.
			if ((rddi_type != null) || (!mCDBHelper.isModel())) {
				rviAddress = mConfig.getAttribute("rvi_address", (String) null);
			}
		}

		if (rviAddress != null) {
			rviAddress = DebugLaunch2Constants.sanitizeDebugHardwareAddress(rviAddress);
			properties.setProperty(ConnectionProperties.ADDRESS, rviAddress);
		}

		// Get DTSL specific data if present.
		String dtsl_config_script = mCDBHelper.getDTSLConfigurationScript();
		if (dtsl_config_script != null) {
			// Resolved to an absolute path, which is also the form later passed to
			// getDTSLConfigurationFile.
			dtsl_config_script = mCDBHelper.getAbsoluteFile(dtsl_config_script);
			properties.setProperty(DTSLConnection.DTSL_CONFIGURATION_SCRIPT, dtsl_config_script);
		}

		String dtsl_config_name = mCDBHelper.getDTSLConfiguration();
		if (dtsl_config_name != null) {
			properties.setProperty(DTSLConnection.DTSL_CONFIGURATION, dtsl_config_name);
		}

		String dtsl_config_args = mCDBHelper.getDTSLConfigurationArgs();
		if (dtsl_config_args != null) {
			// Splits on commas and trims whitespace around them, e.g. "a , b,c" gives [a, b, c];
			// whitespace before the first or after the last argument is kept.
			String[] arg_parts = dtsl_config_args.split("\\s*,\\s*"); //$NON-NLS-1$
			properties.setProperty(DTSLConnection.DTSL_CONFIGURATION_ARGS, Arrays.asList(arg_parts));
		}

		// Get the stored configuration options file
		String dtsl_config_options_path = null;
		// An options file can only be located when both the script and the configuration name are
		// known.
		if (dtsl_config_script != null && dtsl_config_name != null) {
			dtsl_config_options_path = getDTSLConfigurationFile(dtsl_config_script, dtsl_config_name);
			if (dtsl_config_options_path != null) {
				properties.setProperty(DTSLConnection.DTSL_CONFIGURATION_OPTIONS_FILE, dtsl_config_options_path);
			}
		}
	}

	/**
	 * Returns null when the options file name attribute is empty or when neither the user file nor
	 * a pre-canned default exists. If only the default exists, it is copied to the user path, so
	 * this call can write to disk.
	 */
	String getDTSLConfigurationFile(String dtsl_config_script, String dtsl_config_name)
			throws CoreException, IOException {

		String dtsl_config_options_file_nice_name = mConfig.getAttribute("dtsl_options_file",
				"");
		if (!dtsl_config_options_file_nice_name.isEmpty()) {
			File dtsl_config_options_dir = SaveLocation.getDirectory(
					mCDBHelper.getFullyQualifiedPlatformName(), dtsl_config_script, dtsl_config_name);
			String dtsl_config_options_file_path = SaveLocation.saveFilePath(
					dtsl_config_options_dir, dtsl_config_options_file_nice_name);
			// check if specified configuration exists
			File dtsl_config_options_file = new File(dtsl_config_options_file_path);
			if (dtsl_config_options_file.exists()) {
				// Returned as built from the save location, whereas the copied file is returned as
				// an absolute path.
				return dtsl_config_options_file_path;
			}
			// If config options file does not exist, check if a default one
			// exists
			File default_dtsl_config_options_file = mCDBHelper
					.getPreCannedDTSLConfigurationFile(dtsl_config_options_file_nice_name);
			if (default_dtsl_config_options_file.exists()) {
				// If default exists, then create it at the user chosen path
				Files.copy(default_dtsl_config_options_file, dtsl_config_options_file);
				return dtsl_config_options_file.getAbsolutePath();
			}
		}
		return null;
	}

	private void setupSemihostingPipes(ConnectionProperties properties)
			throws DebugException, PropertyException {
		// The input pipe's input stream becomes STDIN, and the output and error pipes' output
		// streams become STDOUT and STDERR.
		mSemihostingPipes = new SemihostingPipes("Semihosting");
		InputStream semiHostingIn = mSemihostingPipes.getInputPipe().getInputStream();
		OutputStream semiHostingOut = mSemihostingPipes.getOutputPipe().getOutputStream();
		OutputStream semiHostingErr = mSemihostingPipes.getErrorPipe().getOutputStream();
		properties.setProperty(ARMConnectionProperties.STDIN, semiHostingIn);
		properties.setProperty(ARMConnectionProperties.STDOUT, semiHostingOut);
		properties.setProperty(ARMConnectionProperties.STDERR, semiHostingErr);
	}

	private void setupSemihostingProperties(ConnectionProperties properties)
			throws DebugException, PropertyException, CoreException {
		String sTop = mConfig.getAttribute(DebugLaunchConstants.KEY_HEAP_LIMIT, (String) null);
		// TOP_OF_MEMORY is set only when the heap limit attribute exists, and it is parsed without
		// locale formatting.
		if (sTop != null) {
			properties.setProperty(ARMConnectionProperties.TOP_OF_MEMORY,
					Long.valueOf(NumberUtils.getNonLocalizedLong(sTop, 507904L)));
		}

		properties.setProperty(ARMConnectionProperties.SEMIHOSTING_ARGS,
				mConfig.getAttribute(DebugLaunchConstants.KEY_SEMIHOSTING_ARGS, ""));

		// An explicit workingDirectory wins; otherwise the workspace root location is used, unless
		// the use-default flag is false, in which case HOST_WORKING_DIR is used and that attribute
		// falls back to the workspace root.
		String wd = mConfig.getAttribute("workingDirectory", (String) null);
		if (wd == null) {
			boolean useDefault = mConfig.getAttribute("HOST_WORKING_DIR_USE_DEFAULT", true);
			wd = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
			if (!useDefault) {
				wd = mConfig.getAttribute("HOST_WORKING_DIR", wd);
			}
		}
		if (wd != null)
			properties.setProperty(ARMConnectionProperties.SEMIHOSTING_FILEBASE, wd);
	}
}
