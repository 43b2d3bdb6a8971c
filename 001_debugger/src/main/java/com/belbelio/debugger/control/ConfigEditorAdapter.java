/*
 * Opens the DTSL options editor dialog for a connection controller's launch configuration, and all
 * of it happens in the constructor, so creating an instance shows the dialog. Options come from
 * the live connection's configuration when there is one. Otherwise they come from the script and
 * class named in the launch configuration. When options with default values are found, a
 * ConfigEditor runs. If the options file path it returns differs from the stored one, the launch
 * configuration is saved with the new path. In every other case NoOptionsException is thrown.
 */
package com.belbelio.debugger.control;

import com.belbelio.debug.configdatabase.internal.remote.ConfigDBPathHelper;
import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.IConnection;
import com.belbelio.debug.dtsl.configurations.IConfiguration;
import com.belbelio.debug.dtsl.configurations.options.Options;
import com.belbelio.debug.dtsl.impl.ConfigurationScriptManager;
import com.belbelio.debugger.control.target.ConfigDBHelper;
import com.belbelio.debugger.control.target.TargetControllerException;
import com.belbelio.debugger.launcher2.SaveLocation;
import com.belbelio.debugger.launcher2.configurationeditor.ConfigEditor;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Shell;

public class ConfigEditorAdapter
{
	/**
	 * Thrown when no usable options exist; it always carries the localized NO_DTSL_OPTIONS_FOUND
	 * message.
	 */
	public static class NoOptionsException extends DTSLException
	{
		public NoOptionsException()
		{
			super(ConfigEditorAdapter_LS.NO_DTSL_OPTIONS_FOUND);
		}		
	}
	
	/**
	 * Configuration of the live DTSL connection, or null without one; it is handed to the editor,
	 * and whether it is null sets the editor's last constructor argument.
	 */
	IConfiguration dtslConfig = null;

	public ConfigEditorAdapter(ConnectionController connectionController,
			                   Shell parent) 
           throws CoreException, DTSLException
	{
		Options options = null;

		// try and get a configuration
		IConnection connection = connectionController.mDTSLConnection;
		if (connection != null)
		{
			// get the configuration object that has already been created
			dtslConfig = connection.getConfiguration();
			if (dtslConfig != null)
				options = dtslConfig.getOptions();
		}
		
		// get details
		ILaunchConfiguration config = connectionController.getLaunchConfiguration();
		ConfigDBHelper configDBHelper;
		try
		{
			// A helper failure is rewrapped as DTSLException, so callers only have to handle
			// CoreException and DTSLException.
			configDBHelper = connectionController.getConfigDbHelper();
		}
		catch (TargetControllerException e)
		{
			throw new DTSLException(ConfigEditorAdapter_LS.NO_DTSL_OPTIONS_FOUND, e);
		}

		// Every attribute defaults to the empty string, so a missing attribute reads as "" and the
		// isEmpty checks below can treat it as unset.
		String dtsl_Script = config.getAttribute("dtsl_config_script", "");
		String dtslConfigClass = config.getAttribute("dtsl_config", "");
		String currentOptionsFile =	config.getAttribute("dtsl_options_file", "");
		// The save directory is derived from the platform name, script and class, and it is
		// computed even when the options come from the live connection.
		File save_dir = SaveLocation.getDirectory(configDBHelper.getFullyQualifiedPlatformName(),
				dtsl_Script, dtslConfigClass);
		// No connection active, try loading the options from the
		// script configured in the launch configuration
		if ((dtslConfig == null) && (options == null))
		{

			// Script failures become NoOptionsException. If the script or the class is empty,
			// options stays null, and the check below throws the same exception.
			try
			{
				// only load from a script when both script and class are configured
				if (!dtsl_Script.isEmpty() && !dtslConfigClass.isEmpty())
					options = getOptionsFromScript(connectionController.getConfigDbHelper(), dtsl_Script, dtslConfigClass);
			}
			catch (DTSLException e)
			{
				throw new NoOptionsException();
			} 
			catch (TargetControllerException e) {
				throw new DTSLException(ConfigEditorAdapter_LS.NO_DTSL_OPTIONS_FOUND, e);
			}
		}

		// If we failed to obtain options at this point, abort
		if ((options != null) && !options.getDefaultValues().isEmpty())
		{
			// True when the controller has at least one trace capture; it picks the subtitle shown
			// by the editor.
			boolean traces = !connectionController.getAllTraceCaptures().isEmpty();
			ConfigEditor configEditor = new ConfigEditor(parent, options, 
					save_dir, currentOptionsFile,
						traces ? ConfigEditorAdapter_LS.DTSL_CONFIGURATION_NULL_SUBTITLE 
								: ConfigEditorAdapter_LS.DTSL_CONFIGURATION_SUBTITLE,
							(dtslConfig == null));

			configEditor.registerConfiguration(dtslConfig);
			
			// Returns the chosen options file path, which is compared with equals, so a null
			// return would throw here.
			String optionsFile = configEditor.run();
			if (!optionsFile.equals(currentOptionsFile))
			{
				// The new path is written through a working copy and doSave so it persists;
				// nothing is saved when the path is unchanged.
				ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();
		        wc.setAttribute("dtsl_options_file", optionsFile);
		        wc.doSave();					
			}			
		}
		else
		{
			throw new NoOptionsException();
		}
	}

	/**
	 * A script path that needs resolving is made absolute against the platform's configuration
	 * database, and a resolved path with no file behind it gives NoOptionsException. Other paths
	 * go to ConfigurationScriptManager as given.
	 */
	private static Options getOptionsFromScript(ConfigDBHelper configDBHelper, String script, String configClass) throws DTSLException
	{
		if (ConfigDBPathHelper.needsResolving(script))
		{
			script = ConfigDBPathHelper.getAbsoluteFile(configDBHelper.getPlatform(), script);
			if (!(new File(script).exists()))
				throw new NoOptionsException();
		}

		return ConfigurationScriptManager.getConfigurationOptions(script, configClass);
	}

}
