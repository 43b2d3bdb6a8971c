package com.belbelio.debugger.views.scripts;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.WorkspaceUtils;
import com.belbelio.eclipse.toolkit.utility.text.VariableResolver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;

/**
 * A helper class for accessing scripts easily, including methods for storing and retrieving scripts to 
 * persistent storage (preferences).
 */
public class ScriptLink
{
	private static final String EMPTY_STRING = "";
	
	private static final String FILE_KEY      = "file";
    static final String MEMENTO_TYPE = "SCRIPT";

    private static final String LAST_SCRIPT_PATH_KEY = "com.belbelio.debugger.views.scripts.ScriptLink.LastUsedPath";
    private static final String NEW_LINE = "\n";

    /** The list of objects who are interested in recent scripts list changes */
    private static Set<IScriptsChangedListener> sListeners = new HashSet<IScriptsChangedListener>();

    /** The scripts file name **/
    final File mFile;

    /** The scripts parameters **/
    String mParameters = null;

    /** If the script should be ran with full verbosity**/
    boolean mIsVerbose = false;

    static final String COM_ARM_DEBUGGER_UX_SCRIPTS_FAVORITES = "com.belbelio.debugger.ux.scripts.favorites";

    static final String COM_ARM_DEBUGGER_UX_SCRIPTS_RECENT = "com.belbelio.debugger.ux.scripts.recent";

    static final String COM_ARM_DEBUGGER_UX_SCRIPTS_FAVORITES_NEW = COM_ARM_DEBUGGER_UX_SCRIPTS_FAVORITES + ".new";

    static final String COM_ARM_DEBUGGER_UX_SCRIPTS_RECENT_NEW = COM_ARM_DEBUGGER_UX_SCRIPTS_RECENT + ".new";

    static final String SCRIPT_FILE_TAG = "script.file.tag=";

    static final String SCRIPT_PARAMETERS_TAG = "script.parameters.tag=";

    static final String SCRIPT_VERBOSE_TAG = "script.verbose.tag=";

    /**
     * get the file that this script object represents
     */
    public File getFile()
    {
    	return mFile;
    }
    
    /**
     * if the script should be run with full verbosity or not
     */
    public boolean isVerbose()
    {
    	return mIsVerbose;
    }
    
    /**
     * set if the script should run with full verbosity or not
     */
    public void setVerbose(boolean script)
    {
    	mIsVerbose = script;
    }

    /** the parameters to run the script with, or null if there are none **/
    public String getParameters()
    {
        return mParameters;
    }
    
    /** set the parameters to run the script with; blank parameters are stored as null **/
    public void setParameters(String parameters)
    {
        // Parameters are stored trimmed, and empty or all-whitespace input becomes null. execute
        // treats null as running without arguments, and newStorageFormat omits it. E.g. "  -v  "
        // becomes "-v", and "   " becomes null.
        if (parameters!=null) 
        {
            parameters = parameters.trim();
            if (parameters.isEmpty())
            {
                parameters = null;
            }
        }
        mParameters = parameters;
    }
    
    private static final String[] EXTENSIONS = { "*.ds", "*.py", "*.gdb", "*.cmm", "*.txt" };
    private static final String[] NAMES = { "Debugger script (*.ds)", "Jython script (*.py)", "GDB script (*.gdb)",
            "PRACTICE script (*.cmm)", "Text file (*.txt)" };

    public static final String[] IMPORT_NAMES = { "All Files (*.*)", "Scripts (*.ds, *.py, *.gdb, *.cmm)", "Text (*.txt)" };
    public static final String[] IMPORT_EXTENSIONS = { "*", "*.ds;*.py;*.gdb;*.cmm", "*.txt" };

    /**
     * Create a ScriptLink object that represents the given file
     * 
     * @param file
     */
    public ScriptLink(File file)
    {
        mFile = file;
    }

    /**
     * Create a ScriptLink object that represents the given IMemento
     * 
     * @param memento
     */
    public ScriptLink(IMemento memento)
    {
        String file = memento.getString(FILE_KEY);
        // Only the path is kept in a memento, so parameters and verbosity are neither saved nor
        // restored through it.
        mFile = new File(file);
    }

    /**
     * Save the state of this object to the given IMemento
     * 
     * @param memento
     *            the memento to store the state in
     */
    public void saveState(IMemento memento)
    {
        IMemento filelink = memento.createChild(MEMENTO_TYPE);
        // The absolute path is stored so that restoring does not depend on the current working
        // directory.
        filelink.putString(FILE_KEY, mFile.getAbsolutePath());
    }

    /**
     * Create and save a debugger script to disk, and return the File where it was saved
     * 
     * @param scriptContents
     *            The contents to write to the script file
     */
    public static File saveNewScript(String scriptContents, Shell shell)
    {

        IPreferenceStore prefs = DebuggerPlugin.getPreferences();
        String lastUsedLocation;
        // When the "scriptbool" preference is set, the configured scripts folder is the starting
        // point instead of the last used path.
        if (prefs.getBoolean("com.belbelio.debugger.plugin.scriptbool")) {
        	lastUsedLocation = prefs.getString("com.belbelio.debugger.plugin.scripts");
        } else {
        	lastUsedLocation = prefs.getString(LAST_SCRIPT_PATH_KEY);
        }

        FileDialog dlg = new FileDialog(shell, SWT.SAVE);
        dlg.setFilterExtensions(EXTENSIONS);
        dlg.setOverwrite(true);
        // An empty stored path is passed as null, so the dialog starts in its own default folder.
        dlg.setFilterPath(lastUsedLocation.equals(EMPTY_STRING)?null:lastUsedLocation);
        dlg.setFilterNames(NAMES);
        String lastAccessedPath = dlg.open();

        if (lastAccessedPath != null)
        {
            File saveFile = new File(lastAccessedPath);
            // The full chosen file path, not just its folder, is remembered as the last location.
            prefs.setValue(LAST_SCRIPT_PATH_KEY, lastAccessedPath);

            try
            {
                FileWriter fileWriter = new FileWriter(saveFile);
                fileWriter.write(scriptContents);
                fileWriter.close();
                try
                {
                    WorkspaceUtils.refreshProject(saveFile);
                }
                catch (CoreException e)
                {
                    DebuggerPlugin.log(e);
                }
                // A failed workspace refresh is only logged, since the file was already written
                // and is still returned. A null result means the dialog was cancelled or the write
                // failed.
                return saveFile;
            }
            catch (IOException e)
            {
                DebuggerPlugin.log(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Given an ArrayList of scripts, save them into the preferences
     * 
     * @param favoriteScripts
     *            the list of scripts that should be saved to persistent storage
     */
    public static void saveScripts(ArrayList<ScriptLink> favoriteScripts)
    {
        StringBuilder sBuilder = newStorageFormat(favoriteScripts);

        // Replaces the whole stored favorites list with the given one.
        DebuggerPlugin.getPreferences().setValue(COM_ARM_DEBUGGER_UX_SCRIPTS_FAVORITES_NEW, sBuilder.toString());
    }

    /**
     * load the list of favorites from persistent storage
     * 
     */
    public static ArrayList<ScriptLink> loadScriptsNew()
    {
        return splitSavedPreferences(COM_ARM_DEBUGGER_UX_SCRIPTS_FAVORITES_NEW);
    }

    /**
     * Splits the individual lines of the stored preference into a ArrayList
     * 
     * @param preference
     *            the preference to retrieve from
     * @return an ArrayList of ScriptLink objects that have been saved to the preferences store
     */
    private static ArrayList<ScriptLink> splitSavedPreferences(String preference)
    {
        ArrayList<ScriptLink> scripts = new ArrayList<ScriptLink>();
        String favorites = DebuggerPlugin.getPreferences().getString(preference);
        // An empty preference splits into a single empty string, which matches no tag, so an unset
        // key loads as an empty list.
        String[] split = favorites.split(NEW_LINE);
        for (String tag : split)
        {
            if (tag.startsWith(SCRIPT_FILE_TAG))
            {
            	ScriptLink script = new ScriptLink(new File (tag.substring(SCRIPT_FILE_TAG.length())));
            	scripts.add(script);
            }
            else if (tag.startsWith(SCRIPT_PARAMETERS_TAG))
            {
            	// Parameter and verbose lines belong to the nearest file line above them, so the
            	// order written by newStorageFormat (file, optional parameters, verbose) must be
            	// kept.
            	scripts.get(scripts.size()-1).setParameters(
            			tag.substring(SCRIPT_PARAMETERS_TAG.length()));
            }
            else if (tag.startsWith(SCRIPT_VERBOSE_TAG))
            {
            	scripts.get(scripts.size()-1).setVerbose(Boolean.parseBoolean(
            			tag.substring(SCRIPT_VERBOSE_TAG.length())));
            }
        }
        return scripts;
    }

    /**
     * load the list of favorites from persistent storage
     * 
     */
    public static ArrayList<ScriptLink> loadScripts()
    {
        ArrayList<ScriptLink> scripts = new ArrayList<ScriptLink>();
        IPreferenceStore store = DebuggerPlugin.getPreferences();
        String favorites = store.getString(COM_ARM_DEBUGGER_UX_SCRIPTS_FAVORITES);
        String[] split = favorites.split(NEW_LINE);
        for (String file : split)
        {
            if (!file.isEmpty())
            {
                scripts.add(new ScriptLink(new File(file)));
            }
        }
        
        //checks if there is old favorites and then converts them into the new format
        if (!scripts.isEmpty())
        {
            // Old favorites were one path per line under the old key. They are converted once, and
            // the old key is reset so later loads skip this step. saveScripts replaces the whole
            // new-format value, so favorites already under the new key are replaced by the
            // migrated list.
            store.setToDefault(COM_ARM_DEBUGGER_UX_SCRIPTS_FAVORITES);
            saveScripts(scripts);
        }

        return loadScriptsNew();
    }

    /**
     * execute this script, and record it as a recently used script.
     */
    public void execute(ConnectionController environment)
    {
        // Scripts run only while connected; otherwise the call does nothing.
        if (environment.isConnected())
        {
            execute(environment, this);
        }
    }

    /**
     * check if the file is contained in the given list of files
     * 
     * @param scripts
     *            a list of files to check for
     * @param file
     *            the file to try to find
     */
    public static boolean contains(ArrayList<ScriptLink> scripts, File file)
    {
        for (ScriptLink script : scripts)
        {
            // File.equals compares the absolute paths as strings, so different spellings of one
            // file do not match.
            if (script.getFile().getAbsoluteFile().equals(file.getAbsoluteFile()))
                return true;
        }
        return false;
    }

    /**
     * execute the given script
     * 
     * 
     * @param environment
     *            the local controller for use on executing the script
     * @param script
     *            the script to execute
     */
    public static void execute(ConnectionController environment, ScriptLink script)
    {
        // A null controller does nothing. Unlike the instance execute, the connection state is not
        // checked here.
        if (environment != null)
        {
        	String params = script.getParameters();
        	if ( params== null)
        	{
        		// Without parameters the script runs with no argument string and no variable
        		// resolution.
        		environment.commands().runScript(script.getFile().getAbsoluteFile(), script.isVerbose());
        		recordRecent(script);
        	}
        	else
        	{
        		String arguments = null;
            	try 
            	{
            		// DebugException is a subclass of CoreException, so it is caught first. It
            		// leaves the script unrun and unrecorded with no message, while any other
            		// CoreException shows a warning. The script is recorded as recent only after
            		// runScript returns normally.
            		arguments = VariableResolver.resolve(params.trim(), true);
            		environment.commands().runScript(script.getFile().getAbsoluteFile(),
            				arguments, script.isVerbose());
            		recordRecent(script);
            	}
            	catch (DebugException e)
            	{
            		// Ignored: the script is not run.
            	}
            	catch (CoreException ex)
            	{
            		MessageDialog.openWarning(new Shell(),ScriptLink_LS.UNABLE_TO_PROCESS_ARGUMENTS, ex.getLocalizedMessage());
            	}
        	}
        	
        }

    }

    /**
     * Record that this script has been accessed recently in persistent storage
     * 
     * @param script
     */
    private static void recordRecent(ScriptLink script)
    {
        ArrayList<ScriptLink> recentScripts = getRecentScripts();

        // Remove any existing entries for this script so that it moves to the top of the list
        if (!recentScripts.isEmpty() && !recentScripts.remove(script))
        {
        	ArrayList<ScriptLink> tempScripts = (ArrayList<ScriptLink>) recentScripts.clone();
            for (ScriptLink aScript : tempScripts)
            {
                if (script.getFile().equals(aScript.getFile()))
                {
                    recentScripts.remove(aScript);
                }
            }
        }

        // add the new script to the top of the list
        recentScripts.add(0, script);

        // The list is limited to five entries
        while (recentScripts.size() > 5)
        {
            // Only the newest five are kept. E.g. five stored entries plus the new one make six,
            // and index 5, the oldest, is dropped.
            recentScripts.remove(5);
        }

        // The whole recent list is rewritten under the new key each time, including each entry's
        // parameters and verbosity.
        StringBuilder sBuilder = newStorageFormat(recentScripts);

        DebuggerPlugin.getPreferences().setValue(COM_ARM_DEBUGGER_UX_SCRIPTS_RECENT_NEW, sBuilder.toString());
        
        // Let any interested listeners know that the list has changed.
        fireScriptsChangedEvent();
    }

    /**
     * Serialize the given scripts into the tagged, line based storage format
     * 
     * @param recentScripts
     *            the scripts to serialize
     * @return the serialized scripts
     */
    private static StringBuilder newStorageFormat(ArrayList<ScriptLink> recentScripts)
    {
        StringBuilder sBuilder = new StringBuilder();
        for (ScriptLink aScript : recentScripts)
        {
        	
        	sBuilder.append(SCRIPT_FILE_TAG);
        	sBuilder.append(aScript.getFile().getAbsolutePath());
        	sBuilder.append(NEW_LINE);
        	
        	String params = aScript.getParameters();
        	// The parameters line is written only when parameters exist, while the verbose line is
        	// always written, so every entry takes two or three lines. E.g.
        	// "script.file.tag=/a/b.py", "script.parameters.tag=-v", "script.verbose.tag=true".
        	if (params!=null)
        	{
        		sBuilder.append(SCRIPT_PARAMETERS_TAG);
        		sBuilder.append(aScript.getParameters());
        		sBuilder.append(NEW_LINE);
        	}
        	
        	sBuilder.append(SCRIPT_VERBOSE_TAG);
        	sBuilder.append(aScript.isVerbose());
        	sBuilder.append(NEW_LINE);
        }
        return sBuilder;
    }

    /**
     * Returns the name of the recent script for usage in generating the Run Recent Script menu item.
     * 
     * @return the display formatted name of the most recent script, or the generic run script label if there are no
     *         recent scripts stored.
     */
    public static String getRecentScriptName()
    {
        ArrayList<ScriptLink> recent = getRecentScripts();
        if (!recent.isEmpty())
        {
            File aFile = recent.get(0).getFile();
            // "{0}" is replaced by plain text substitution with the file name only, without its
            // folder.
            return ScriptLink_LS.RUN_SCRIPT.replace("{0}", aFile.getName());
        }
        else
        {
            return ScriptLink_LS.RUN_SCRIPT_FILE;
        }
    }

    /**
     * Opens a dialog that asks the user for the location of the script that they want to run and then executes the given
     * script
     * 
     * @param window
     *            the window in which to display the dialog.
     * @param environment
     *            the connection controller
     */
    public static void runScriptDialog(Shell window, ConnectionController environment)
    {
        IPreferenceStore prefs = DebuggerPlugin.getPreferences();
        String lastUsedLocation;
        if (prefs.getBoolean("com.belbelio.debugger.plugin.scriptbool"))
        {
        	lastUsedLocation = prefs.getString("com.belbelio.debugger.plugin.scripts");
        }
        else
        {
        	lastUsedLocation = prefs.getString(LAST_SCRIPT_PATH_KEY);
        }

        FileDialog dlg = new FileDialog(window, SWT.OPEN);
        dlg.setFilterPath(lastUsedLocation.equals(EMPTY_STRING)?null:lastUsedLocation);
        dlg.setFilterExtensions(EXTENSIONS);
        dlg.setFilterNames(NAMES);
        String lastAccessedLocation = dlg.open();

        if (lastAccessedLocation != null)
        {
            prefs.setValue(LAST_SCRIPT_PATH_KEY, lastAccessedLocation);
            ArrayList<ScriptLink> scripts = loadScripts();
            // Reusing the stored favorite keeps its saved parameters and verbosity. A file that is
            // not a favorite runs with no parameters and without verbosity.
            ScriptLink aScript = getScriptFile(scripts, new File(lastAccessedLocation));
            execute(environment, aScript);
        }
    }

    /**
     * Returns the ScriptLink object that corresponds to the File. If it doesn't exist yet, it will create one.
     * 
     * @param scripts
     *            the list of all scripts that exist
     * @param scriptFile
     *            the file that corresponds to the script that is needed
     * @return the ScriptLink object from the list that corresponds to the File, or a new one if none matches
     */
    public static ScriptLink getScriptFile(ArrayList<ScriptLink> scripts, File scriptFile)
    {
        for (ScriptLink script : scripts)
        {
            // Matching is by absolute path string, so two spellings of the same file, e.g. one
            // through "..", count as different.
            if (script.getFile().getAbsolutePath().equals(scriptFile.getAbsolutePath()))
            {
                return script;
            }
        }
        ScriptLink newScript = new ScriptLink(scriptFile);
        return newScript;
    }

    /**
     * Get the list of recent scripts
     * 
     * @return an ArrayList of scripts
     */
    public static ArrayList<ScriptLink> getRecentScripts()
    {
        ArrayList<ScriptLink> scripts = new ArrayList<ScriptLink>();
        IPreferenceStore store = DebuggerPlugin.getPreferences();
        String recent = store.getString(COM_ARM_DEBUGGER_UX_SCRIPTS_RECENT);
        String[] files = recent.split(NEW_LINE);
        for (String file : files)
        {
            if (!file.isEmpty())
            {
                scripts.add(new ScriptLink(new File(file)));
            }
        }

        // Same one-time migration as loadScripts for the recent list. Resetting the old key stops
        // the conversion repeating, and the new-format value is overwritten by the converted
        // entries.
        if (!scripts.isEmpty())
        {
            //reset the preferences to its default format
            store.setToDefault(COM_ARM_DEBUGGER_UX_SCRIPTS_RECENT);

            convertRecentToNewFormat(scripts);
        }

        return getRecentScriptsNew();
    }

    /**
     * Store the given recent scripts in the new storage format
     * 
     * @param scripts
     *            the recent scripts from the old storage place
     */
    public static void convertRecentToNewFormat(ArrayList<ScriptLink> scripts)
    {
        StringBuilder sBuilder = newStorageFormat(scripts);

        DebuggerPlugin.getPreferences().setValue(COM_ARM_DEBUGGER_UX_SCRIPTS_RECENT_NEW, sBuilder.toString());
    }

    public static ArrayList<ScriptLink> getRecentScriptsNew()
    {
        return splitSavedPreferences(COM_ARM_DEBUGGER_UX_SCRIPTS_RECENT_NEW);
    }

    /**
     * Convert a collection of ScriptLinks into File objects.
     */
    public static File[] toFiles(Collection<ScriptLink> links)
    {
        File[] retval = new File[links.size()];
        int i=0;
        for (ScriptLink script : links)
        {
            // The array order follows the collection's iteration order.
            retval[i++]=script.mFile;
        }
        return retval;
    }

    /**
     * Notify all listeners that the recent scripts list has changed.
     */
    public static void fireScriptsChangedEvent()
    {
        // Listeners are called in HashSet order, and the lock is held for the whole notification.
        synchronized (sListeners)
        {
            for (IScriptsChangedListener listener : sListeners)
            {
                listener.recentScriptChanged();
            }
        }
    }

    /**
     * Register a listener to the recent scripts list. Listeners will be notified whenever a script is added, removed, or
     * reordered
     * 
     * @param listener
     *            new changes to the list.
     */
    public static void addScriptsChangedListener(IScriptsChangedListener listener)
    {
        synchronized (sListeners)
        {
            sListeners.add(listener);
        }
    }

    /**
     * Unregister a listener from the recent scripts list. The listeners will no longer be notified of any new changes to the
     * list.
     */
    public static void removeScriptsChangedListener(IScriptsChangedListener listener)
    {
        synchronized (sListeners)
        {
            sListeners.remove(listener);
        }
    }

}
