package com.belbelio.debugger.launcher2.tabs.files.android;

import com.belbelio.debug.configdatabase.interfaces.IScript;
import com.belbelio.debugger.launcher2.IDirtyListener;
import com.belbelio.debugger.launcher2.LaunchHelper;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.debugresources.Resource;
import com.belbelio.debugger.launcher2.debugresources.ResourceType;
import com.belbelio.debugger.launcher2.scriptcontrol.LauncherScriptException;
import com.belbelio.debugger.launcher2.scriptcontrol.ScriptUser;
import com.belbelio.debugger.launcher2.tabs.files.FilesTab;
import com.belbelio.util.Tuple;

import java.io.File;
import java.io.FilenameFilter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;

/**
 * Controller that is responsible for alerting the user when data relating to the
 * four fields of the Files panel's Android section have (or have not) been found.
 */
public class AndroidPackageController 
{
	boolean mFailure = false; 
	private IScript mScript = null;
	protected boolean populated;
	private AndroidApplicationView mApplication = null;
	private AndroidActivityView mActivity;
	private AndroidProcessView mProcess;
	private String error = null;
	private IDirtyListener dirty;
	private String mAbi = null;
	private String mAbiBackup = null;
	private FilesTab resources;
	// whether a change of the application directory guesses the APK name and adds symbol files
	private boolean mNotificationEnabled = false; 
	// whether a change of the application directory is acted upon at all
	private boolean mEnableScriptQueries = false; 
	private String mFilePanelOpId = null;
	/**
	 * Written by the background query thread and read by packageQuerySuccessful on another thread.
	 * It starts true, so no failure is reported before any query has run.
	 */
	private volatile boolean mPackageResult = true;
	
	/**
	 * Builds the controller for the Android section of the Files tab and registers
	 * the listeners that mark the tab as dirty.
	 * 
	 * @param application - the application directory and APK view
	 * @param process - the Process view
	 * @param activity - the Activity view
	 * @param fileTab - the Tab Controller for the Files tab
	 */
	public AndroidPackageController(AndroidApplicationView application, AndroidProcessView process, AndroidActivityView activity, FilesTab fileTab) 
	{	
		dirty = fileTab;
		mApplication = application;
		mProcess = process;
		mActivity = activity;
		resources = fileTab;
		
		mApplication.setListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// While script queries are disabled, a directory edit does nothing at all, not
				// even mark the tab dirty.
				if (!mEnableScriptQueries) 
					return;
			
				try
				{
					// Guess the APK name and crawl directory if processing of 
					// artifacts/binary objects has been signalled by application directory
					// modification.
					if (mNotificationEnabled)
					{
						// The APK is guessed only when the field is empty, so an APK the user
						// typed is never replaced.
						if (mApplication.getApkTextRaw().isEmpty())
							mApplication.setApkText(guessApkName(new File(mApplication.getDirTextResolved()))); 
						
						// getFiles returns null when there is no obj/local folder or no matching
						// ABI folder, and findSymbolFiles then adds nothing.
						findSymbolFiles(getFiles(new File(mApplication.getDirTextResolved())));
					}
					
					runScript();
				}
				catch (Exception ex)
				{
					
				}
				// This line runs whether or not the steps above threw, because every exception is
				// caught.
				dirty.makeDirty(true); // manually signal a dirty
			}
		});

		mActivity.setListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				dirty.makeDirty(true);
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}
		});
		
		
		/* if the APK text is modified by the user mark as dirty so that it will be persisted */
		mApplication.setApkDirtyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				dirty.makeDirty(true);
			}
		});
	}
	
	/**
	 * Determines whether query was successful.
	 * 
	 * @return true if query was successful, false otherwise
	 */
	boolean isValid()
	{		
		return !mFailure;
	}

	/**
	 * Runs a package query script on the specified {@link IScript}.
	 */
	protected void runScript()
	{		
		// The Process and Activity fields are cleared before every query, so old results do not
		// stay when the query is skipped below.
		setQueryInfo("", new ArrayList<String>());
		if (mScript == null || mApplication == null)
			return;
		
		// Ensure that user has supplied a file or directory containing an 
		// application. If text field contains neither, return.
		File appDir = new File(mApplication.getDirTextResolved());
		// An unreadable directory ends the call without a query, and the fields stay cleared.
		if (!appDir.canRead()) 
		{
			mFailure = false;
			return;
		}	

		// Derive the package target from text field 
		File deviceScript = new File(mScript.getAbsolutePath());	
		String[] queryArg = makeQueryArgs(mScript.getArguments(), appDir);
	
		doAsyncPackageQuery(deviceScript, queryArg); 
	}
	
	/**
	 * Uses the given Device script an argument to search for Android processes,
	 * and then sets the view's Process and Activity fields with the resulting output.
	 * 
	 * @param deviceScript - the device script file
	 * @param queryArg - the arguments passed to the script
	 */
	private void doAsyncPackageQuery(final File deviceScript, final String[] queryArg)
	{	
		// Each call starts its own thread. If calls overlap, each one posts its results, and the
		// last to finish fills the fields.
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				ScriptUser queryPackage = new ScriptUser(deviceScript, queryArg);
				try 
				{
					queryPackage.run();
					final String scriptOutput = queryPackage.waitUntilCompletes();
					final Tuple<String, List<String>> results = extractQueryInfo(scriptOutput);
					
					// SWT widgets may only be touched on the UI thread, so the results are posted
					// there.
					Display.getDefault().asyncExec(new Runnable() {	
						@Override
						public void run() {
							setQueryInfo(results.ta, results.tb);
						}} );		
					// This is set as soon as the update is queued, before the fields actually
					// change.
					mPackageResult = true; // no error encountered
					error = null;
				} 
				catch (InterruptedException exception) 
				{
					// An interrupt leaves error and mPackageResult as they were.
					LauncherPlugin.log(exception);
				} 
				catch (LauncherScriptException exception) 
				{
					// This error text is what getErrorMessage returns, and packageQuerySuccessful
					// then reports false.
					error = MessageFormat.format(AndroidFileGroup.M_SCRIPT_ERROR, exception.getMessage().trim());
					mPackageResult = false;
				}		
			}
		} ).start();
	}
	
	/**
	 * Makes the arguments used to while running the Android package query script.
	 * 
	 * @param arguments - the script arguments
	 * @param appDir - the application directory
	 * 
	 * @return the {@code String} array used to run the script
	 */
	private String[] makeQueryArgs(String arguments, File appDir)
	{
		// Only the last token gets the directory. For example, "--query --dir" with /home/u/app
		// gives ["--query", "--dir=/home/u/app"]. Runs of spaces produce empty tokens.
		String[] args = arguments.split(" ");
		int i = args.length - 1;
		String lastArg = args[i];
		args[i] = lastArg + "=" + appDir.getAbsolutePath();
	
		return args;
	}

	/**
	 * Extracts Process and Activity information from the script output text.
	 * 
	 * @param scriptOutput - the script output text
	 * 
	 * @return the Process and Activity information, bundled in a {@code Tuple}, extracted from the given text
	 */
	private Tuple<String, List<String>> extractQueryInfo(final String scriptOutput)
	{
		String processName = "";
		List<String> activityNames = new LinkedList<String>();
		// This is set even when the output gives no process.
		populated = true;
		
		// The first line is the process and each later line is an activity. For example,
		// "com.x.app\nMain\nOther" gives process "com.x.app" and activities [Main, Other]. Output
		// with fewer than two lines gives an empty process and no activities.
		final String[] lines = scriptOutput.split("\r?\n");
		activityNames.clear();
		if (lines.length >= 2) 
		{
			processName = lines[0];
			for (int i = 1; i < lines.length; ++i)
				activityNames.add(lines[i]);
		}
			
		return new Tuple<String, List<String>>(processName, activityNames);	
	}
	
	/**
	 * Attempts to set the Process and Activity field views, marking the tab
	 * dirty if both were set.
	 * 
	 * @param processName - the new process
	 * @param activityNames - the new collection of activities
	 */
	protected void setQueryInfo(String processName, List<String> activityNames)
	{
		// Because of short-circuiting, activities are only set when the process view accepted its
		// name. The tab is marked dirty only if both were set.
		if (mProcess.setName(processName) && mActivity.setActivities(activityNames))
			dirty.makeDirty(true);
	}
	
	/**
	 * Sets the script to be used when the Process and Activity fields are populated.
	 * 
	 * @param queryScript - the new script
	 */
	public void setScript(IScript queryScript)
	{
		mScript = queryScript;
	}
	
	/**
	 * Returns the currently selected process name.
	 * 
	 * @return the process name
	 */
	public String getProcessName()
	{
		return (mProcess.getText());
	}
	
	/**
	 * Returns the currently selected activity name.
	 * 
	 * @return the activity name
	 */
	public String getActvityName()
	{
		return (mActivity.getText());
	}
	
	/**
	 * Returns the currently selected application directory text (or default). Symbolic names
	 * such as ${WORKSPACE_LOC} are not resolved.
	 * 
	 * @return the application directory text
	 */
	public String getAppDirectory()
	{
		return (mApplication.getDirTextRaw());
	}
	
	/**
	 * Returns the APK file or directory name used
	 * 
	 * @return the APK name used
	 */
	public String getApkName()
	{
		return (mApplication.getApkTextRaw());
	}

	/**
	 * Validates the given APK or APK directory.
	 * 
	 * @param apkName the APK or directory name to be validated
	 * 
	 * @return false if the APK file or directory is not accessible
	 */
	public boolean validateApkFile(String apkName)
	{
		// All validate methods share one error field, so getErrorMessage reflects whichever
		// validation ran last.
		boolean result = apkName != null;
		if (!result)
		{
			error = AndroidFileGroup.M_APK_FILE_ERROR;
		}
		else
		{
			try
			{
				result = new File(LaunchHelper.getStringWithSubsitutiedEclispeVars(apkName)).canRead();
				error = null;
			}
			catch (IllegalStateException e) { result = false; }
			if (!result)
				error = MessageFormat.format(AndroidFileGroup.M_NO_FILE_ERROR, apkName);
		}
		
		return result;
	}
	
	/**
	 * Validates the given artifact directory.
	 * 
	 * @param appdir the application directory
	 * 
	 * @return false if the application directory is not accessible
	 */
	public boolean validateAppDir(String appdir)
	{
		boolean result = appdir != null;
		if (!result)
		{
			error = AndroidFileGroup.M_APP_DIR_ERROR;
		}
		else
		{
			try
			{
				final String directory = LaunchHelper.getStringWithSubsitutiedEclispeVars(appdir);
				result = new File(directory).canRead();
				error = null;
			}
			catch (IllegalStateException exc) { result = false; }
			
			if (!result)
				error = MessageFormat.format(AndroidFileGroup.M_NO_DIR_ERROR, appdir);
		}
	
		return result;
	}
	
	/**
	 * Validates the given process name.
	 * 
	 * @param process the process to validate
	 * 
	 * @return false if the process name is null or empty
	 */
	public boolean validateProcess(String process)
	{
		boolean result = process != null && !process.isEmpty();
		if (!result)
		{
			error = AndroidFileGroup.M_NO_PROCESS_ERROR;
		}
		else
		{
			error = null;
		}

		return result;
	}
	
	/**
	 * Validates the given activity name.
	 * 
	 * @param activity the activity
	 * 
	 * @return false if the activity name is null or empty
	 */
	public boolean validateActviity(String activity)
	{
		boolean result = activity != null && !activity.isEmpty();
		if (!result)
		{
			error = AndroidFileGroup.M_NO_ACTIVITY_ERROR;
		}
		else
		{
			error = null;
		}	

		return result;
	}
	
	/**
	 * Returns an error message if and only if the status of this controller not successful
	 * 
	 * @return error message if an error has occurred, null otherwise
	 */
	public String getErrorMessage()
	{
		return error;
	}
	
	/**
	 * Sets field details implicitly
	 */
	public void setDetails(String appDir, String apkFile, String process, String activity)
	{
		List<String> activities = new ArrayList<String>();
		activities.add(activity);
		mActivity.setActivities(activities);
		mProcess.setName(process);
		mApplication.setDirText(appDir);
		mApplication.setApkText(apkFile);
	}
	
	/**
	 * Adds each of the given files to the Files panel as a symbols file.
	 * 
	 * @param files - the files to add
	 */
	private void findSymbolFiles(File[] files)
	{
		if (files == null) { return; }
		   	
		for (File file : files)
		{
			// Each file is added under the operation id given to enableScriptQueries.
			final Resource resource = new Resource(ResourceType.SYMBOLS_FILE, file.getAbsolutePath());				
			resources.addResource(resource, mFilePanelOpId);
		}
	}
	
	/**
	 * Searches the given project directory for prequalified CPU architectures
	 * 
	 * @param dir - the directory to search
	 */
	private File[] getFiles(final File dir)
	{
		// This builds <appDir>/obj/local. The ABI folder under it, for example
		// obj/local/armeabi-v7a, holds the libraries.
		final String abisDir = dir.getAbsolutePath() + File.separator + "obj" + File.separator + "local";
		final File abisDirectory = new File(abisDir);
		final String[] dirList = abisDirectory.list();
		if (dirList == null)
		{
			return null;
		}
		File abiDir = null;
		
		// determine whether directory of archtecture-specific libraries exist or not
		for (final String candidate : dirList)
		{
			// A match on the preferred ABI stops the search. The backup is used only when the
			// preferred ABI is never listed. A null ABI never matches.
			if (candidate.equals(mAbi))
			{
				abiDir = new File(abisDir + File.separator + candidate);
				break;
			}
			else if (candidate.equals(mAbiBackup))
			{
				abiDir = new File(abisDir + File.separator + candidate);
			}
		}

		if (abiDir == null) 
		{
			return null;
		}
		else
		{
			// library directory exists, so try to match libraries
			return abiDir.listFiles(new FilenameFilter()
			{
				@Override
				public boolean accept(File dir, String name)
				{
					// Every shared library is taken except libc.so.
					if (name.endsWith(".so") && !name.equals("libc.so"))
						return true;
					else
						return false;
				}
			});
		}
	}
	
	/**
	 * abi is preferred; abiAlt is used only when no folder for abi exists.
	 */
	public void setABIs(String abi, String abiAlt)
	{
		mAbi = abi;
		mAbiBackup = abiAlt;
	}
	
	/**
	 * Enables or disables APK name guessing and symbol file discovery when the
	 * application directory is modified.
	 * 
	 * @param enabled whether to enable or disable
	 */
	public void enableNotification(boolean enabled)
	{
		mNotificationEnabled = enabled;
	}
	
	/**
	 * Enables or disables the script querying.
	 * 
	 * @param enabled whether to enable of disable
	 */
	public void enableScriptQueries(boolean enabled, String filePanelOp)
	{
		// The id is kept for tagging the symbol files found on later directory edits.
		mEnableScriptQueries = enabled;
		mFilePanelOpId = filePanelOp;
	}
	
	/**
	 * Attempts to guess the APK by searching for one in the bin directory.
	 * 
	 * @param directory the user directory
	 * 
	 * @return path to the APK (or null if does not exist)
	 */
	private String guessApkName(File directory)
	{
   	    File binDir = new File(directory.getAbsolutePath() + File.separator + "bin");
	  
   	    File[] list = binDir.listFiles(new FilenameFilter()
	  	{
   	    	@Override
	  		public boolean accept(File dir, String name) 
	  		{
	  			// The suffix is matched without a dot and ignoring case, so a name like "foo.APK"
	  			// also matches.
	  			return (name.toLowerCase().endsWith("apk"));
	  		}
	  	});
	 
	   	// listFiles gives no ordering guarantee, so with several APKs any one may be chosen. The
	   	// result is null when bin is missing or holds no APK.
	   	return (list != null && list.length != 0)? list[0].getAbsolutePath() : null;
	}
	
	public boolean packageQuerySuccessful()
	{
		return mPackageResult;
	}

	public void activityState(boolean selectableActivity)
	{
		mActivity.enabled(selectableActivity);
	}
}
