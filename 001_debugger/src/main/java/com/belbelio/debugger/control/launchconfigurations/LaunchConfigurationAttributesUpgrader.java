/*
 * Base class for upgraders that rewrite attributes of a launch configuration. isApplicable accepts
 * a configuration only if its "ds5_launch_configuration_version" is not older than sourceVersion()
 * and every registered pattern matches its attribute. apply writes each modifier's new value into
 * a working copy and removes attributes whose new value is null. It then copies the DTSL options
 * file from the config database into the workspace if the workspace has none. Subclasses register
 * modifiers and match patterns, usually in their constructors, before isApplicable or apply runs.
 */
package com.belbelio.debugger.control.launchconfigurations;

import com.belbelio.debugger.control.target.ConfigDBHelper;
import com.belbelio.debugger.control.target.TargetControllerException;
import com.belbelio.debugger.launcher2.SaveLocation;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.io.Files;
import com.belbelio.util.Tuple;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.osgi.framework.Version;

/**
 * A base class for launch configuration attributes upgraders
 * 
 * 
 */
@SuppressWarnings("deprecation")
public abstract class
        LaunchConfigurationAttributesUpgrader
    implements
        ILaunchConfigurationUpgrader
{
    /**
     * Stored inverted so that the default false means database checks are on; the getter and
     * setter convert between the two senses.
     */
    private boolean skipDBCheck = false;
    protected boolean getDatabaseChecksEnabled()
    {
    	return !skipDBCheck;
    }
    
    void setDatabaseChecksEnabled(boolean enabled)
    {
    	skipDBCheck = !enabled;
    }
    
    /**
     * Maps attribute name to (original value, new value); apply reads only the second element.
     * Keys are unique, so registering the same attribute twice keeps only the last modifier.
     */
    protected Map<String, Tuple<String, String>> newLaunchAttributes = new HashMap<String, Tuple<String, String>>();
    /**
     * Every pattern here must match the whole value of its attribute for isApplicable to return
     * true; a second pattern for the same name replaces the first.
     */
    protected Map<String, Pattern> matchAttributes = new HashMap<String, Pattern>();
    /**
     * When true, addAttributeModifier also requires each non-null original value to match exactly.
     */
    private boolean matchOnAttributeUpgraders;

    public LaunchConfigurationAttributesUpgrader(boolean strictMatching)
    {
    	matchOnAttributeUpgraders = strictMatching;
    }
    
    public LaunchConfigurationAttributesUpgrader()
    {
    	// Non-strict by default, so original values given to addAttributeModifier are stored but
    	// never checked.
    	this(false); 
    }

    public void apply(ILaunchConfiguration candidate)
    {
        // The candidate itself if it is already a working copy; null if one cannot be created, in
        // which case nothing is changed and no DTSL file is copied.
        ILaunchConfigurationWorkingCopy wc = 
            getWorkingCopy(candidate);

        if (wc != null)
        {
            for(Map.Entry<String, Tuple<String, String>> attEntry : newLaunchAttributes.entrySet())
            {
            	String attributeName = attEntry.getKey();
                // The original value in the tuple plays no part here; it matters only through
                // strict matching.
                String newVal =  attEntry.getValue().tb;
                boolean hasAttribute = false;
                try
                {
                	hasAttribute = wc.hasAttribute(attributeName);
                }
                catch(CoreException e)
                {
                	// treated as if the attribute is absent
                }
            	// A null new value deletes the attribute when present and is a no-op when absent;
            	// for example ("ETB", null) on "dtsl_tracesource" removes that attribute.
            	if (newVal == null && hasAttribute)
            	{
            		wc.removeAttribute(attributeName);
            	}
            	else if (newVal != null)
            	{
	                wc.setAttribute(attributeName, newVal);
            	}
            }
            // Runs only after the attribute loop, and only when a working copy was obtained.
            checkForNewDTSLOptionsFile(candidate);
        }
    }

    public void checkForNewDTSLOptionsFile(ILaunchConfiguration candidate)
    {
        // Copies the DTSL options file from the config database into the workspace
        // when the workspace does not have one yet
        try {
            // Copies only when the database has the file (or database checks are off) and the
            // workspace has none, so an existing workspace file is never overwritten here.
            if (checkForDTSLScriptInDB(candidate) && !checkForDTSLScriptInWorkspace(candidate))
            {
                copyDTSLScriptFromDBIntoWorkspace(candidate);
            }
        } catch (CoreException exception) {
            DebuggerPlugin.log(DtslOptionUpgrader_LS.UPGRADE_FAILED, exception);
        }
    }
    
    /**
     * With no match patterns registered this returns true, leaving only the version check.
     */
    private boolean hasRequiredMatches(ILaunchConfiguration config)
    {
        for(Map.Entry<String, Pattern> matchEntry : matchAttributes.entrySet())
        {
            if (!configItemIsEqual(config, matchEntry.getKey(), matchEntry.getValue()))
            {
                return false;
            }
        }
        return true;
    }

    public boolean isApplicable(ILaunchConfiguration config)
    {
        if (configVersionIsApplicable(config) && hasRequiredMatches(config))
        {
            return true;
        }
        return false;
    }

    ILaunchConfigurationWorkingCopy getWorkingCopy(ILaunchConfiguration candidate)
    {
        ILaunchConfigurationWorkingCopy wc = null;

        if (candidate.isWorkingCopy()) {
            wc = (ILaunchConfigurationWorkingCopy)candidate;
        }
        else {
            try {
                wc = candidate.getWorkingCopy();
            }
            catch (CoreException e) {
            }
        }
        return wc;
    }

    private boolean configVersionIsApplicable(ILaunchConfiguration config)
    {
        try
        {
            // A missing version attribute reads as "0", that is 0.0.0.
            Version lcVer = new Version(config.getAttribute("ds5_launch_configuration_version", "0"));
            // Older configurations are rejected; equal or newer pass. With sourceVersion 0.0.0, no
            // version compares lower, so every readable configuration passes.
            if (lcVer.compareTo(sourceVersion()) < 0) { // floor comparison
                return false;
            }
            return true;
        }
        catch (CoreException e)
        {
            // An unreadable attribute makes the upgrader not applicable.
            return false;
        }
    }

    /*
     * add attribute name and the version of this value that is expected to match.
     * Upgrade will occur only if this (and the version number requirements) match.
     */
    void addAttributeToMatchAgainst(String attributeName, String value)
    {
    	addAttributeToMatchAgainst(attributeName, value, false);
    }

    void addAttributeToMatchAgainst(String attributeName, String value, boolean regexp)
    {
        if (regexp)
        {
        	matchAttributes.put(attributeName, Pattern.compile(value));
        }
        else
        {
        	// Quoting makes the value match literally, so "a.b" does not match "axb".
        	matchAttributes.put(attributeName, Pattern.compile(Pattern.quote(value)));
        }
    }

    /*
     * Defines the new attribute to replace the old one.
     * With strict matching, a non-null original value is also added to the "matchAttributes".
     */
    void addAttributeModifier(String attributeName, String originalValue, String newValue)
    {
    	newLaunchAttributes.put(attributeName, Tuple.<String,String>getInstance(originalValue, newValue));
    	// Under strict matching the original value becomes a literal match, so the upgrade applies
    	// only to configurations still holding that value.
    	if (matchOnAttributeUpgraders && originalValue != null)
    	{
    		addAttributeToMatchAgainst(attributeName, originalValue);
    	}
    }

    void addAttributeModifier(String attributeName, String newValue)
    {
    	addAttributeModifier(attributeName, null, newValue);
    }
    
    boolean configItemIsEqual(ILaunchConfiguration config, String attributeName, Pattern pattern)
    {
        try
        {
            // An absent attribute is read as "Not Available", so a pattern can only match absence
            // if it matches that text.
            String att = config.getAttribute(attributeName, "Not Available");
            // matches() requires the whole value to match, not a substring.
            return pattern.matcher(att).matches();
        }
        catch (CoreException e)
        {
            return false;
        }
    }
    
    protected void backupDtslOptions(File original)
    {
        // Backup path is the original's absolute path with BACKUP_MARKER appended; an older backup
        // is deleted first, and if that fails the copy is skipped and the failure logged.
        File backup = new File(original.getAbsolutePath() + DtslOptionUpgrader_LS.BACKUP_MARKER);
        boolean okToBackup=true;
        try {
            if (backup.exists())
            {
                 okToBackup = backup.delete();
            }
            if (okToBackup)
            {
                Files.copy(original, backup);
            }
            else
            {
                DebuggerPlugin.log(MessageFormat.format(DtslOptionUpgrader_LS.BACKUP_FAILED, original.getAbsolutePath(), backup.getAbsolutePath()));
            }
        }
        catch (IOException exception)
        {
            DebuggerPlugin.log(MessageFormat.format(DtslOptionUpgrader_LS.BACKUP_FAILED, original.getAbsolutePath(), backup.getAbsolutePath()), exception);
        }
    }
    
    
    protected boolean checkForDTSLScriptInDB(ILaunchConfiguration config)
    {
        // With checks disabled this reports true without looking, so the caller goes on to the
        // copy step, which still checks that the file exists.
        if (getDatabaseChecksEnabled()) {
        	File dbDtslScript = getDTSLScriptInDB(config);
        	if (dbDtslScript  == null || !dbDtslScript.exists())
        	{
        		return false;
        	}
        	return true;
        }
    	return true;
    }
    
    protected File getDTSLScriptInDB(ILaunchConfiguration config)
    {
        File dbDtslScript = null;
        try {
            ConfigDBHelper cdb = new ConfigDBHelper(config);
            // No options file named means there is nothing to look up; a TargetControllerException
            // also yields null, silently.
            String optionsFile = config.getAttribute("dtsl_options_file", (String)null);
            if (optionsFile == null)
            {
                return null;
            }
            dbDtslScript = cdb.getPreCannedDTSLConfigurationFile(optionsFile);
        }
        catch (TargetControllerException e) 
        {
            return null;
        } catch (CoreException exception) {
            DebuggerPlugin.log(DtslOptionUpgrader_LS.UPGRADE_FAILED, exception);
            return null;
        }
        return dbDtslScript; 
    }
    
    
    protected boolean checkForDTSLScriptInWorkspace(ILaunchConfiguration config) throws CoreException
    {
    	File workspaceDtslFile = getDTSLScriptInWorkspace(config);
    	if(workspaceDtslFile  == null || !workspaceDtslFile.exists())
    	{
    		return false;
    	}
    	return true;
    }
    
    /**
     * The workspace path comes from the platform name, DTSL script, DTSL config and options file
     * name; if any is missing the result is null and callers skip copying.
     */
    protected File getDTSLScriptInWorkspace(ILaunchConfiguration config) throws CoreException
    {
        ConfigDBHelper cdb;
        try {
            cdb = new ConfigDBHelper(config);
        } catch (TargetControllerException exception) {
            DebuggerPlugin.log(DtslOptionUpgrader_LS.UPGRADE_FAILED,exception);
            return null;
        }
        String platformName = cdb.getFullyQualifiedPlatformName();
        String dtslScript = config.getAttribute("dtsl_config_script", (String)null);
        String dtslConfig = config.getAttribute("dtsl_config", (String)null);
        String dtslConfigOptionsFileNiceName = config.getAttribute("dtsl_options_file", (String)null);
        if (platformName == null ||
                dtslScript == null ||
                dtslConfig == null ||
                dtslConfigOptionsFileNiceName == null)
        {
            return null;
        }
        File dtslConfigOptionsDir = SaveLocation.getDirectory(platformName, dtslScript, dtslConfig);
        String dtslConfigOptionsFilePath = SaveLocation.saveFilePath(dtslConfigOptionsDir, dtslConfigOptionsFileNiceName);
        return new File(dtslConfigOptionsFilePath); 
    }
    
    /**
     * Same derivation as getDTSLScriptInWorkspace, but with a caller-chosen platform name, so a
     * file under another platform's directory can be located.
     */
    protected File getDTSLScriptInPlatformWorkspace(String platformName, ILaunchConfiguration config) throws CoreException
    {
        String dtslScript = config.getAttribute("dtsl_config_script", (String)null);
        String dtslConfig = config.getAttribute("dtsl_config", (String)null);
        String dtslConfigOptionsFileNiceName = config.getAttribute("dtsl_options_file", (String)null);
        if (platformName == null ||
                dtslScript == null ||
                dtslConfig == null ||
                dtslConfigOptionsFileNiceName == null)
        {
            return null;
        }
        File dtslConfigOptionsDir = SaveLocation.getDirectory(platformName, dtslScript, dtslConfig);
        String dtslConfigOptionsFilePath = SaveLocation.saveFilePath(dtslConfigOptionsDir, dtslConfigOptionsFileNiceName);
        return new File(dtslConfigOptionsFilePath); 
    }
    
    protected void copyDTSLScriptToNewWorkspace(File dtsl_script, ILaunchConfiguration config)
    {
    	try
    	{
	        File wsFile = getDTSLScriptInWorkspace(config);
	        // Copies only when the source exists and the target does not, so it never overwrites.
	        if (dtsl_script == null || wsFile == null || !dtsl_script.exists() || wsFile.exists())
	        {
	            return;
	        }
	        Files.copy(dtsl_script,wsFile);
    	}
    	catch (CoreException exception) {
            DebuggerPlugin.log(DtslOptionUpgrader_LS.UPGRADE_FAILED, exception);
    	}
    	catch (IOException exception) {
            DebuggerPlugin.log(DtslOptionUpgrader_LS.UPGRADE_FAILED, exception);
    	}
    }
    
    protected void copyDTSLScriptFromDBIntoWorkspace(ILaunchConfiguration config)
    {
        try {
            File wsFile = getDTSLScriptInWorkspace(config);
            File dbFile = getDTSLScriptInDB(config);
            // The target's existence is not tested here; checkForNewDTSLOptionsFile tests it
            // before calling.
            if (wsFile == null || dbFile == null || !dbFile.exists()) {
                return;
            }
            Files.copy(dbFile,wsFile);
        } catch (CoreException exception) {
            DebuggerPlugin.log(DtslOptionUpgrader_LS.UPGRADE_FAILED, exception);
        }
        catch (IOException exception) {
            DebuggerPlugin.log(DtslOptionUpgrader_LS.UPGRADE_FAILED, exception);
        }
    }
}
