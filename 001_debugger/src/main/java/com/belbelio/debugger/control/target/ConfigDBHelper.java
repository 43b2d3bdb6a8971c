/*
 * Reads the platform, project type, execution environment, activity and debug operation keys from
 * a launch configuration, resolves them against a configuration database, and answers queries
 * about the chosen target. Both constructors run connect, which either sets mPlatform, mExecEnv
 * and mActivity or throws. Later getters rely on those being set. Parameter lookups go through a
 * lazily built map that merges execution environment parameters with activity parameters, and the
 * activity's value wins on a shared ID. Script paths, RDDI library details and file paths are
 * resolved from the activity or the platform.
 */
package com.belbelio.debugger.control.target;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.interfaces.IActivity;
import com.belbelio.debug.configdatabase.interfaces.IConfigDatabase;
import com.belbelio.debug.configdatabase.interfaces.IExecutionEnvironment;
import com.belbelio.debug.configdatabase.interfaces.IOSExtension;
import com.belbelio.debug.configdatabase.interfaces.IParameter;
import com.belbelio.debug.configdatabase.interfaces.IPlatform;
import com.belbelio.debug.configdatabase.interfaces.IProjectType;
import com.belbelio.debug.configdatabase.interfaces.IRDDIInfo;
import com.belbelio.debug.configdatabase.interfaces.IScript;
import com.belbelio.debug.configdatabase.internal.remote.ConfigDBPathHelper;
import com.belbelio.debug.targetaccess.gdbserver.ToolkitProvider;
import com.belbelio.debugger.launcher2.databasewrapper.ConfigurationDatabaseWrapper;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * the helper class for obtaining data from the configuration database. 
 *
 */
public class ConfigDBHelper 
{   
	/**
	 * This is supplied by the second constructor. Otherwise connect takes the wrapper's shared
	 * instance.
	 */
	private IConfigDatabase mCDB;
	private ILaunchConfiguration mConfig;
	private IPlatform mPlatform;
	private IExecutionEnvironment mExecEnv;
	private IActivity mActivity;
	/**
	 * Built on the first getParameterMap call and then reused for every later lookup.
	 */
	private Map<String, IParameter<?>> mParamMap;
	
    /**
     * the proper contructor for this class. It passes in the launch configuration. 
    * 
    * @param config a launch configuration
	 * @throws TargetControllerException 
     */
	public ConfigDBHelper(ILaunchConfiguration config) throws TargetControllerException
	{
		mConfig = config;
		// mCDB is still null here, so connect falls back to the wrapper database and installs a
		// toolkit provider on it.
		connect();
	}

	/**
	 * Constructor that uses the given configuration database. 
	 * @param config a launch configuration
	 * @param db the configuration database
	 */
	public
	ConfigDBHelper(ILaunchConfiguration config, IConfigDatabase db) throws TargetControllerException
	{
		// This must be assigned before connect so that connect uses this database instead of the
		// wrapper instance.
		mCDB = db;
		mConfig = config;
		connect();
	}

	public IConfigDatabase
	getDatabase()
	{
		return mCDB;
	}
	
	public IPlatform
	getPlatform()
	{
		return mPlatform;
	}

	/**
	 * convenience function 
	 */
	public String
	getPlatformName() 
	{
		return mPlatform.getName();
	}
	

	public String
	getFullyQualifiedPlatformName() 
	{
		return mPlatform.getFullyQualifiedName();
	}

    /*
     * Connect to the configuration database and obtain the debug activity and execution environment.
     */
	private void 
	connect() throws TargetControllerException
	{
		String platformName;
		String projectTypeName;
		String executionEnvironmentName;
		String activityName;
		String projectTypeId;
		String debugOperation;
		
		try 
		{
			// Each missing attribute reads as null. The check below turns any single missing key
			// into a TargetControllerException.
			platformName				= mConfig.getAttribute("config_db_platform_name", (String)null);
			projectTypeName				= mConfig.getAttribute("config_db_project_type", (String)null);
			executionEnvironmentName 	= mConfig.getAttribute("config_db_connection_type", (String)null);
			activityName 				= mConfig.getAttribute("config_db_activity_name", (String)null);
			projectTypeId 				= mConfig.getAttribute("config_db_project_type_id", (String)null);
			debugOperation 				= mConfig.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String)null);
		}
		catch (CoreException e)
		{
			// The CoreException text is formatted into the message. The missing-key case below
			// throws the same message without arguments.
			throw new TargetControllerException(MessageFormat.format(ConfigDBHelper_LS.UNABLE_TO_READ_CONFIG_KEYS, e.getMessage()));
		}

		if (platformName == null 
				|| projectTypeId == null 
				|| executionEnvironmentName == null
				|| debugOperation == null
				|| projectTypeName == null
				|| activityName == null )
		{
			throw new TargetControllerException(ConfigDBHelper_LS.UNABLE_TO_READ_CONFIG_KEYS);
		}
		
		try 
		{
			if (mCDB == null) {
				mCDB = ConfigurationDatabaseWrapper.getInstance();
				mCDB.setToolkitProvider(new ToolkitProvider());
			}

			mPlatform = mCDB.getPlatform(platformName);
			// The project type is set on the platform here, and isBareMetal, isGDBServer and
			// getProjectTypeOSAbstractionID later read it back from the platform.
			mPlatform.setProjectType(projectTypeName);
			mExecEnv = mPlatform.getExecutionEnvironment(executionEnvironmentName);
						
			// The first activity whose name equals the configured name wins.
			for (IActivity activity : mExecEnv.getActivities())
			{
				if (activity.getName().equals(activityName) == true)
				{
					mActivity = activity;
					break;
				}
			}
			
			if (mActivity == null)		
			{
				// As a fallback, debugOperation is parsed as an IActivity.TypeID constant name. An
				// unknown name makes valueOf throw IllegalArgumentException, which the catch below
				// reports as a connection failure.
				IActivity.TypeID activityType = IActivity.TypeID.valueOf(debugOperation);
				for (IActivity activity : mExecEnv.getActivities())
				{
					if (activity.getID() == activityType)
					{
						mActivity = activity;			
						break;
					}
				}
			}
		}
		catch ( Exception exception ) 
		{
			// Any failure in this block, including a lookup that throws, is wrapped with the
			// platform name and keeps the cause.
			throw new TargetControllerException(MessageFormat.format(ConfigDBHelper_LS.UNABLE_TO_CONNECT_TO_CDB, platformName), exception);
		}
		
		if (mActivity == null) 
		{
			// Reached when neither the name search nor the type search matched an activity.
			throw new TargetControllerException(ConfigDBHelper_LS.UNABLE_TO_FIND_DEBUG_ACTIVITY_IN_CDB);
		}		
	}

	/**
	 * is this configuration a model?
	 */
	public boolean
	isModel()
	{
	   if (mPlatform.getPlatformType() == IPlatform.TypeID.RTSM) {
	        return true;
	    }
	    return false;
	}
	
	public boolean
	isAndroid()
	{
	   if (mPlatform.getPlatformType() == IPlatform.TypeID.ANDROID) {
	        return true;
	    }
	    return false;
	}


	/**
	 * Return true if this is a target using bareMetal, 
	 */
	public boolean
	isBareMetal()
	{
		try {
			if (mPlatform.getProjectTypeID() == IProjectType.ProjectTypeID.BARE_METAL) {
				return true;
			}
			return false;
		} catch (ConfigDatabaseException exception) {
			// A database error while reading the project type counts as not bare metal and is not
			// propagated.
			return false;
		}
	}	
	
	/**
	 * Return true if this is a connection to a GDB Server, 
	 */
	public boolean
	isGDBServer()
	{
		try {
			if (mPlatform.getProjectTypeID() == IProjectType.ProjectTypeID.GDB_SERVER) {
				return true;
			}
			return false;
		} catch (ConfigDatabaseException exception) {
			return false;
		}
	}	
	
	public boolean
	isConnectToExistingGDBServer()
	{
		
		// Both conditions are needed: the project type must be GDB_SERVER and the selected
		// activity must have type CONNECT_TO_GDB_SERVER.
		if (this.isGDBServer() == true && this.mActivity.getID() == IActivity.TypeID.CONNECT_TO_GDB_SERVER) {
			return true;
		}
		return false;
	}	


	/**
	 * Is this configuration using a serial connection?
	 */
	public boolean
	isSerial()
	{
		// This is a case-insensitive substring test, so an environment named "USB-Serial" counts
		// as serial.
		return mExecEnv.getName().toLowerCase().contains("serial");
	}
	
	public IProjectType.OSAbstractionID
	getProjectTypeOSAbstractionID() 
	{
		try {
			return mPlatform.getProjectTypeOSAbstractionID();
		} catch (ConfigDatabaseException exception) {
			// Returns null when the database cannot supply the ID, so callers must handle null.
			return null;
		}
	}
	
	/**
	 *  retuns an OSExtension. Returns NULL if there is no extension for this project
	 */
	public IOSExtension
	getOSExtension()
	{
		try {
			String extensionId = mConfig.getAttribute("os_extension_id", (String)null);
			// A missing or empty attribute means there is no extension. Configuration read errors
			// and database errors also yield null.
			if (extensionId == null || extensionId.isEmpty() ==true) {
				return null;
			}
			return mCDB.getOSExtension(extensionId); 
		} catch (ConfigDatabaseException exception) {
			return null;
		} catch (CoreException exception) {
			return null;
		}
	}

	public String
	getAbsoluteFile(String abstractFile)
	{
		return ConfigDBPathHelper.getAbsoluteFile(mPlatform, abstractFile);
	}

	public File
	getPreCannedDTSLConfigurationFile(String configName) 
	{
		String cannedFile = "CDB:///" + configName + ".dtslprops";
		return new File(ConfigDBPathHelper.getAbsoluteFile(mPlatform, cannedFile));
	}
	
    public String
    getAbsoluteCommand(String abstractCmd) throws TargetControllerException 
    {
        return ConfigDBPathHelper.getAbsoluteCommand(mPlatform, abstractCmd);
    }
		
    /**
     * Maps a parameter ID to its RVC tag; returns the ID unchanged if no tag is found.
     */
    public String
    findRVCKey(String raw)
    {
        String result = raw;
        Iterable<IParameter<?>> params;
        try {
            // Searches every execution environment of the platform, not only the selected one.
            // Among STRING parameters whose ID equals raw, the last one visited supplies the tag.
            // A database error stops the search but keeps any tag already found.
            Iterable<String> execEnvs = mPlatform.getExecutionEnvironments();
            
            for (String environmentName : execEnvs) {
                IExecutionEnvironment env = mPlatform.getExecutionEnvironment(environmentName);
                params = env.getParameters();
                for (IParameter<?> param : params) {
                    if (param.getParameterType() == IParameter.ParameterType.STRING) {
                    	IParameter<?> sp = param;
                        if (raw.equals(sp.getID()) ) {
                            result = sp.getRvcTag() ;
                        } 
                    } 
                }
            }
        } catch (ConfigDatabaseException exception) {
        }
        // When no tag replaced the value, "gdb_port" maps to "port". For example, "gdb_port" with
        // no match returns "port", while "foo" with no match returns "foo".
        if (raw.equals(result) == true && raw.equals("gdb_port") == true) {
            result = "port";
        } 
        
        return result;
    }
    
    public File
    getRddiLibSearchPath()
    {
    	// Returns null when the activity has no RDDI info, when variable substitution yields an
    	// empty string, or when substitution throws a CoreException.
    	IRDDIInfo rddiInfo = mActivity.getRDDIInfo();
    	if(rddiInfo != null)
    	{
    		IStringVariableManager vm = VariablesPlugin.getDefault().getStringVariableManager();
    		try 
    		{
				// The Eclipse string variable manager expands ${...} variables in the configured
				// search path.
				String searchPathName = vm.performStringSubstitution(rddiInfo.getLibrarySearchPath());
				if (searchPathName == null || searchPathName.isEmpty() == true)
				{
					return null;
				}
				
				return new File (searchPathName);
			} 
    		catch (CoreException e) 
    		{
			}
    	}
    	
    	return null;
    }
    
    public String
    getRddiLib()
    {
    	// Uses the same substitution and null rules as getRddiLibSearchPath, but applies them to
    	// the library name.
    	IRDDIInfo rddiInfo = mActivity.getRDDIInfo();
    	if(rddiInfo != null)
    	{
    		IStringVariableManager vm = VariablesPlugin.getDefault().getStringVariableManager();
    		try 
    		{
				String libraryName = vm.performStringSubstitution(rddiInfo.getLibraryName());
				if (libraryName == null || libraryName.isEmpty() == true)
				{
					return null;
				}
				
				return libraryName;
			} 
    		catch (CoreException e) 
    		{
			}
    	}

    	return null;
    }
    
    
    // =================================================
    // HELPERS
    
    Map<String, IParameter<?>>
    getParameterMap()
    {
        if (mParamMap == null) {
            mParamMap = buildParamaterMap();
        }
        
        return mParamMap;
    }
    
    /*
     * Convenience method that gets a Map of all the parameters that are in the debug activity and the execution environment.
     */
    private Map<String, IParameter<?>>
    buildParamaterMap() 
    {
        // Execution environment parameters go in first, so activity parameters with the same ID
        // overwrite them. Either source may return null and is then skipped.
        Map<String, IParameter<?>> parameters = new HashMap<String, IParameter<?>>();
        
        Iterable<IParameter<?>> execEnvParameters = mExecEnv.getParameters();
        if (execEnvParameters != null) {
        	for (IParameter<?> param : mExecEnv.getParameters()) {
        		parameters.put(param.getID(), param);
        }   
        }
        
        Iterable<IParameter<?>> activityParameters = mActivity.getParameters();
        if (activityParameters != null) {
        	for (IParameter<?> param : mActivity.getParameters()) {
        		parameters.put(param.getID(), param); // activity parameters replace execution environment parameters with the same ID
        	}
        }
        
        return parameters;
    }
        
	public IScript getLaunchScript() {
		return mActivity.getLaunchScript();
	}
	
	public IScript getSetupScript() {
		return mActivity.getSetupScript();
	}
	

	public String getAndroidSetupScriptPath() {
		return this.mActivity.getAndroidSetupScript().getAbsolutePath();
	}

	public String getAndroidSetupScriptArgs() {
		return this.mActivity.getAndroidSetupScript().getArguments();
	}

	public String getAndroidConnectScriptPath() {
		return this.mActivity.getAndroidConnectScript().getAbsolutePath();
	}

	public String getAndroidConnectScriptArgs() {
		return this.mActivity.getAndroidConnectScript().getArguments();
	}

	public String getAndroidPullFileScriptPath() {
		return this.mActivity.getAndroidPullFileScript().getAbsolutePath();
	}

	public String getAndroidPullFileScriptArgs() {
		return this.mActivity.getAndroidPullFileScript().getArguments();
	}


	public String
    getConfigurationFile()
    {
    	 // A config_file parameter takes precedence over the execution environment's own
    	 // configuration file.
    	 String configFile = getStringValueOrNull("config_file");
    	 
    	 if (configFile == null)
    		 configFile = mExecEnv.getConfigFile();
    	 
    	 return configFile;
    }
    
    public String
    getDeviceID()
    {
        // The activity's core ID is preferred, and the device_id parameter is used only when it is
        // null.
        String id = mActivity.getCoreID();        
        if (id == null) {
            id = getStringValueOrNull("device_id");
        }

        return id;
    }
    
   
    public String
    getDTSLConfigurationScript()
    {
        return getStringValueOrNull("dtsl_config_script");
    }
    
    public String
    getDTSLConfiguration()
    {
    	return getStringValueOrNull("dtsl_config");
    }
    
    public String
    getDTSLConfigurationArgs()
    {
    	return getStringValueOrNull("dtsl_config_args");
    }
    
    public String
    getDTSLTraceCaptureOption()
    {
    	return getStringValueOrNull("dtsl_tracecapture_option");
    }
    
    public String
    getDTSLTraceCapture()
    {
    	return getStringValueOrNull("dtsl_tracesource");
    }    
    
    public String
    getEventViewerTraceSource()
    {
    	return getStringValueOrNull("eventviewer_tracesource");
    }    

    public Iterable<String>
    getSymbols()
    {
    	return mExecEnv.getSymbolList();
    }
    
    
    private String
    getStringValueOrNull(String key)
    {
    	String result = null;
    	
    	Map<String, IParameter<?>> paramMap = getParameterMap();
    	// The cast is unchecked, so callers must only pass keys whose parameters hold String
    	// values. The result is the parameter's default value, or null when the key is absent.
    	@SuppressWarnings("unchecked")
		IParameter<String> param =  (IParameter<String>)paramMap.get(key);
    	
    	if (param != null) {
    		result = param.getDefaultValue();
    	}
    	return result;
    }
    
    public IActivity
    getDebugActivity()
    {
    	return mActivity;
    }

	public boolean getDisableAcks() {
		
		// parseBoolean gives false for null or for anything other than a case-insensitive "true".
		return Boolean.parseBoolean(getStringValueOrNull("gdb_disable_acks"));
	}

	public boolean getNativeStep() {
		
		return Boolean.parseBoolean(getStringValueOrNull("gdb_native_step"));
	}

    public String getTargetInitializationScript()
    {
        return getStringValueOrNull("target_initialization_script");
    }

	public boolean isUndoDb()
	{
	    // Only the presence of an undodb parameter with a non-null default matters, not its value.
	    if (getStringValueOrNull("undodb") != null) {
	        return true;
	    }
	    return false;
	}
}
