/*
 * Starts a simulation model and then a GDB server for a debug launch, using the launch
 * configuration and a config-database helper. The constructor turns the database's launch script
 * into a two-element command, a command followed by one argument string, and copies the "setup"
 * attribute list. doTargetSetup runs startTarget, which splits and resolves the launch arguments,
 * starts the model, saves its address and port into the configuration and rewrites the first
 * -ta/-tp setup entry. It then runs startGDBServer, which appends more entries to that same setup
 * list before spawning the server process over the application pipes. A static VFS directory is
 * shared across instances to notice a reused model that was started with a different VFS
 * directory.
 */
package com.belbelio.debugger.control.target;

import com.belbelio.debug.configdatabase.interfaces.IParameter;
import com.belbelio.debug.configdatabase.interfaces.IScript;
import com.belbelio.debug.configdatabase.internal.remote.ConfigDBPathHelper;
import com.belbelio.debugger.control.LaunchException;
import com.belbelio.debugger.launcher.CancelledException;
import com.belbelio.debugger.launcher2.debugresources.Resource;
import com.belbelio.debugger.launcher2.debugresources.ResourceLaunchConfigHelper;
import com.belbelio.debugger.launcher2.debugresources.ResourceType;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class RTSMGDBTargetController extends GDBTargetController  
{
	/**
	 * Set when a reused model was started with a different VFS local directory; getFailureMessage
	 * then returns the VFS-specific message.
	 */
	private boolean mVfsPotentiallyBad;
	/**
	 * Static, so it is shared by every instance in the JVM. It holds the VFS local directory of
	 * the last model this class actually started, not one it reused.
	 */
	private static String mActiveVfsDir;
    
    /**
     * Null when the database has no launch script; otherwise element 0 is the absolute command and
     * element 1 is the full argument string.
     */
    private final List<String> mLaunchCmd;
    /**
     * Element 0 is the GDB server command and element 1 a space-separated argument string, as
     * configureGdbConnection reads them. startTarget and startGDBServer both change this list in
     * place.
     */
    private final List<String> mSetupString;
    /**
     * True when the setup command or launch command still has to be resolved through the helper;
     * both start methods then resolve element 0 before use.
     */
    private final boolean mUsingAbstractPaths;

    private final boolean mStartGDBServer;
    
    public RTSMGDBTargetController(ILaunchConfiguration config, ConfigDBHelper cdbHelper, boolean startServer) 
    		throws CoreException, TargetControllerException 
    {
    	super(config, cdbHelper);
    	
        IScript launchScript = mCDBHelper.getLaunchScript();
        
        if (launchScript != null)
        {
        	mLaunchCmd = buildLaunchCmd(launchScript);
        }
        else
        {
        	mLaunchCmd = null;
        }

        // A missing "setup" attribute stops construction. The list must also hold at least one
        // element, because element 0 is read just below.
        List<String> setupString = mConfig.getAttribute("setup", (List<String>)null);
        if (setupString == null)
        {
            throw new TargetControllerException(RTSMGDBTargetController_LS.SETUP_SCRIPT_MISSING);
        }
        mSetupString = new ArrayList<String>(setupString);
        mUsingAbstractPaths = ConfigDBPathHelper.needsResolving(mSetupString.get(0)) ||
                              (mLaunchCmd != null && ConfigDBPathHelper.needsResolving(mLaunchCmd.get(0)));
        
        
        mVfsPotentiallyBad = false;
        mStartGDBServer = startServer;
    }

    /**
     * Builds a two-element command: the absolute command, then one string made of the quoted
     * install-base flag and the script arguments with each "$key" placeholder filled in. For
     * example, with arguments "-p $PORT -f $CFG", PORT "5000" stays unquoted because it parses as
     * an int, while CFG "a.cfg" becomes "\"a.cfg\"".
     */
    List<String> buildLaunchCmd(IScript script) throws TargetControllerException, CoreException
    {
        List<String> launchScript = new ArrayList<String>();
        
        String abstractCommandName = script.getAbstractPath();
		launchScript.add(mCDBHelper.getAbsoluteCommand(abstractCommandName));

		String tmp = '\"' + getInstallBase() + "\" " + script.getArguments();
		
        Map<String, IParameter<?>> paramMap = mCDBHelper.getParameterMap();
        for (Map.Entry<String, IParameter<?>> entry : paramMap.entrySet()){
        	String attrVal = null;
        	if (entry.getValue().getVisibility() == true){
        		// Visible parameters take their value from the launch configuration.
        		// quoteReplacement keeps any "$" or "\" in that value literal in the replaceAll
        		// below.
        		attrVal = Matcher.quoteReplacement(mConfig.getAttribute(entry.getKey(), ""));
        	}else{
        		// Hidden parameters use their defaults; string-typed defaults are turned into
        		// absolute file paths by the helper first.
        		if (entry.getValue().getParameterType() == IParameter.ParameterType.STRING || entry.getValue().getParameterType() == IParameter.ParameterType.STRING_CHOICE)
        			attrVal = Matcher.quoteReplacement(mCDBHelper.getAbsoluteFile((String)(entry.getValue().getDefaultValue())));
        		else
        			attrVal = Matcher.quoteReplacement(String.valueOf(entry.getValue().getDefaultValue()));
        	}
        	try
        	{
        		// If attrVal is a number, don't add quote to the string.
        		Integer.parseInt(attrVal);
        		tmp = tmp.replaceAll("\\$" + entry.getKey(), attrVal);
        	}
        	catch (NumberFormatException e)
        	{
        		tmp = tmp.replaceAll("\\$" + entry.getKey(), '\"' + attrVal + '\"');
        	}
        }
        
        launchScript.add(tmp);
        
        return launchScript;
    }
    
    
    private String getInstallBase() throws CoreException {
        IStringVariableManager vm = VariablesPlugin.getDefault().getStringVariableManager();
        
        String str = "-install_base=${eclipse_home}/../..";   
        str = vm.performStringSubstitution(str);         
    	
    	return str;
	}

	@Override
    void doTargetSetup(ChildProcessNotifier childNotifier, IProgressMonitor monitor) throws CancelledException, LaunchException, CoreException,
            InterruptedException, TargetControllerException, IOException {

        if (getSetupScript() != null) {
            // Setup script overrides everything.
            return;
        }

        // Progress is split 80/20. setWorkRemaining(20) keeps the server's share correct even when
        // no model is launched.
        SubMonitor mon = SubMonitor.convert(monitor, 100);
        try {
            if(mLaunchCmd != null && !mLaunchCmd.isEmpty()){
                startTarget(mon.newChild(80));
            }
            mon.setWorkRemaining(20);
            if(mStartGDBServer){
                startGDBServer(mon.newChild(20), childNotifier);
            }
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
    }
	
	/**
	 * Element 0 is kept as it is. Every later element is split on unquoted spaces and stripped of
	 * quotes, and any piece starting with "-linux_image" is dropped before the model is launched.
	 */
	void startTarget(IProgressMonitor monitor) throws TargetControllerException, CoreException, 
											InterruptedException, IOException, LaunchException, CancelledException 
	{		
		ArrayList<String> modifiedArgs = new ArrayList<String>();
		int count = 0;
		//modify launch arguments to the model
		for(String cmdArg:mLaunchCmd) {
			if(count > 0) {
				//If the argument is a list of files - split into multiple arguments
				List<String> splitArgs = splitCommandArgs(cmdArg);
				//If there is only one argument - just that stripped of quotes will be added
				for(String splitArg : splitArgs) {
					// Arguments starting with '-linux_image' are excluded
					if (!splitArg.startsWith("-linux_image") )
						modifiedArgs.add(stripQuotes(splitArg));
				}
			}
			else 
			{
				//first argument is the command
				modifiedArgs.add(cmdArg);
			}
			count++;
		}
		
		// Resolves the command and the value of each "name=value" argument to absolute paths, but
		// only when they differ from what was given.
		if(mUsingAbstractPaths) {
			String abstractCmd = modifiedArgs.get(0);
			String absoluteCmd = mCDBHelper.getAbsoluteCommand(abstractCmd);
			if(!abstractCmd.equals(absoluteCmd)){
				modifiedArgs.remove(0);
				modifiedArgs.add(0, absoluteCmd);
			}
			for(int i=1;i<modifiedArgs.size();++i) {
				// Only arguments with exactly one "=" are resolved. "-f=a.cfg" splits into two
				// parts, while "-x" or "-f=a=b" is left unchanged.
				String[] argAndVal = modifiedArgs.get(i).split("=");
				if(argAndVal.length == 2) {
					String absoluteFile = mCDBHelper.getAbsoluteFile(argAndVal[1]);
					if(!argAndVal[1].equals(absoluteFile)) {
						int index = modifiedArgs.indexOf(modifiedArgs.get(i));
						modifiedArgs.remove(index);
						modifiedArgs.add(index, argAndVal[0] + "=" + absoluteFile);
					}
				}
			}			
		}
		
		ModelInfo modelInfo = launchRTSMModel(modifiedArgs, monitor);
		String modelPort = modelInfo.getSerialPort();
		String modelAddress = modelInfo.getAddress();
		// The model's address and port are read before the check, but they are used only after the
		// model has been confirmed valid.
		if(!modelInfo.isValid()) {
			throw new TargetControllerException(RTSMGDBTargetController_LS.MODEL_NOT_LAUNCHED);
		}
		
		// The model's address and port are saved into the launch configuration itself through a
		// working copy.
		ILaunchConfigurationWorkingCopy savableConfig = mConfig.getWorkingCopy();
		savableConfig.setAttribute("gdb_address", modelAddress);
		savableConfig.setAttribute("gdb_port", modelPort);
		savableConfig.doSave();
		 
		if(mSetupString != null) {
			//give the GDB server setup the model's connection address and port
			
			Iterator<String> iterator = mSetupString.iterator();
			while(iterator.hasNext()){
				String original = iterator.next();
				String arg = original;
				int index = mSetupString.indexOf(original);
				// Only the first entry that contains "-ta" or "-tp" is rewritten. It is removed
				// and appended at the end of the list, and the method returns straight away.
				if((arg.contains("-ta") || arg.contains("-tp")) && index != -1) {
					arg = modifySetupString(arg,  modelInfo.getAddress(), modelInfo.getManagementPort());
					mSetupString.remove(original);
					mSetupString.add(arg);
					return;
				}
			}
		}
	}
	
	
	private static String modifySetupString(String setupString, String ipAddress, String ipPort) {
		String modifiedSetupString = setupString;
		String targetAddress = "-ta";
		String targetPort = "-tp";
		int taMarker = setupString.indexOf(targetAddress);
		if (taMarker != -1)
		{
			taMarker += targetAddress.length();
			int end = setupString.indexOf(" ",taMarker);
			modifiedSetupString = setupString.substring(0, taMarker+1) + ipAddress + setupString.substring(end);
		}
		int tpMarker = modifiedSetupString.indexOf(targetPort);
		if (tpMarker != -1)
		{
			tpMarker += targetPort.length();
			int end = modifiedSetupString.indexOf(" ",tpMarker);
			modifiedSetupString = modifiedSetupString.substring(0, tpMarker+1) + ipPort + modifiedSetupString.substring(end);
		}		
		return modifiedSetupString;
	}

	
	/**
	 * Launch a model
	 * 
	 * @param launchCmd launch command and args list
	 * @param monitor	Progress monitor for model startup
	 * 
	 * @return the information about the launched model
	 * 
	 * @throws InterruptedException if the thread is interrupted
	 * @throws TargetControllerException if the model launcher fails
	 */
	private ModelInfo launchRTSMModel(List<?> launchCmd, IProgressMonitor monitor) throws InterruptedException, TargetControllerException, IOException,
             LaunchException, CancelledException
	{
		// The launcher receives this file through "-keep_alive"; the file is deleted when the JVM
		// exits.
		File stayAliveFile = File.createTempFile("modellauncher", "stayalive");
		stayAliveFile.deleteOnExit();
		
		monitor.beginTask(RTSMGDBTargetController_LS.MODEL_LAUNCH_JOB_TITLE, 2400);

		monitor.subTask(RTSMGDBTargetController_LS.MODEL_LAUNCH_JOB_TITLE);
		
		ModelInfo modelInfo = new ModelInfo();
		
		try 
		{
			List<String> tmpCmds = (List<String>)launchCmd;
			List<String> expandedCmds = new LinkedList<String>();

			for (String s: tmpCmds)
			{
				// Null and empty arguments are dropped; each remaining argument goes through
				// expandDS5Tag before it is used.
				if(s != null && !s.isEmpty()){
					String expandedArg = expandDS5Tag(s);
					expandedCmds.add(expandedArg);
				}
			}
			
            // Add the keep_alive argument pointing at the stay-alive file
			expandedCmds.add("-keep_alive=" + stayAliveFile.getCanonicalPath());
			
			String vfsDirCandidate = null;
			try {
				// With VFS enabled, the local and remote directories are passed to the model. A
				// CoreException while reading them is only logged, and the launch goes on without
				// these arguments.
				if(mConfig.getAttribute("VFS_ENABLED", false))
				{
					vfsDirCandidate = mConfig.getAttribute("VFS_LOCAL_DIR", (String)null);
					
					expandedCmds.add("-local_dir=" + vfsDirCandidate);
					expandedCmds.add("-remote_dir=" + mConfig.getAttribute("VFS_REMOTE_MOUNT", (String)null));
				}
			}
			catch (CoreException e){
			    String launchFullDetails = MessageFormat.format(RTSMGDBTargetController_LS.MODEL_LAUNCHER_FAILURE, e.getMessage());
			    DebuggerPlugin.log(launchFullDetails, (Throwable)e);
			}
			
			ModelLauncher ml = new ModelLauncher();
			ml.startModel(monitor, expandedCmds, stayAliveFile, modelInfo);
						
			// The model was reused but started earlier with a different VFS directory, so the
			// change is logged and the VFS failure message is armed.
			if(modelInfo.getReused() && mActiveVfsDir != null && vfsDirCandidate != null && !mActiveVfsDir.equals(vfsDirCandidate)){
			    // Different VFS
			    final String vfsChange = MessageFormat.format(RTSMGDBTargetController_LS.MODEL_VFS_CHANGE, mActiveVfsDir, vfsDirCandidate);
			    DebuggerPlugin.log(vfsChange, (Throwable)null);
			    mVfsPotentiallyBad = true;
			}
			
			// If we launched the model, tag it with the VFS selection that it used.
			if(!modelInfo.getReused()){
				// Only a model this class started records its VFS directory; a reused model leaves
				// the shared value as it was.
				mActiveVfsDir = vfsDirCandidate;
			}
			setAlternativeHost(modelInfo.getAddress());

			return modelInfo;
		} 
		catch (IOException e) {
            String launchFullDetails = MessageFormat.format(RTSMGDBTargetController_LS.MODEL_LAUNCHER_FAILURE, e.getMessage());
            DebuggerPlugin.log(launchFullDetails, (Throwable)e);
			throw new TargetControllerException(RTSMGDBTargetController_LS.MODEL_LAUNCHER_APP_FAILURE, launchCmd.get(0).toString());
		} finally {
			monitor.done();
		}
	}

    /**
     * Order matters: pipes first, then "-dc" and "-wd", then the arguments file, then the download
     * list, and finally the command resolution. Errors while reading the debug command, working
     * directory or downloads are logged and skipped. An error while writing the arguments file
     * stops the launch.
     */
    void startGDBServer(IProgressMonitor monitor, ChildProcessNotifier childNotifier) throws TargetControllerException, InterruptedException, IOException
    {
        // Create pipes to use for control
        createApplicationPipes();
        
        try
        {
            String dbgCmd = getDebugCommand();
            if (dbgCmd != null)
            {
                mSetupString.add("-dc=" + dbgCmd);
            }        
            String wd = getWorkingDir();
            if (wd != null)
            {
                mSetupString.add("-wd=" + wd);
            }        
        }
        catch(Exception exception)
        {
            DebuggerPlugin.log("Could not find the application resident on the host in the launch configuration.", exception);
        }
        
        addArgsAndEnv(mSetupString);
        
        // Add files to download
        try
        {
            mSetupString.addAll(getFilesToDownload()); 
        }
        catch(Exception exception)
        {
            DebuggerPlugin.log("Could not find the application resident on the host in the launch configuration.", exception);
        }
        
        // Only element 0, the server command, is resolved here; the entries added above stay as
        // they are.
        if(mUsingAbstractPaths){
            String abstractCmd = mSetupString.get(0);
            String absoluteCmd = mCDBHelper.getAbsoluteCommand(abstractCmd);
            if(!abstractCmd.equals(absoluteCmd)){
                mSetupString.remove(0);
                mSetupString.add(0, absoluteCmd);
            }
        }
            
        /*
         * Launch command - run with pipes so we can see it's output and errors
         */
        configureGdbConnection(mSetupString, monitor, childNotifier);

    }
    
    /**
     * Returns an empty list unless the selected operation is "DOWNLOAD_DEBUG". Otherwise the first
     * target download directory comes first as "-u=dir", followed by the value of each app or
     * other host file resource, in resource order.
     */
    private ArrayList<String> getFilesToDownload() throws CoreException
    {
        String execType = mConfig.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String)null);
        boolean downloadAndDebugApp = "DOWNLOAD_DEBUG".equals(execType);
        
        String resourcePrefix = "FILES." + mConfig.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String)null);
        List<Resource> resources = ResourceLaunchConfigHelper.loadResourcesFromConfig(resourcePrefix, mConfig);
        
        ArrayList<String> appsToDownload = new ArrayList<String>();
        
        if(!downloadAndDebugApp)
        {
            return appsToDownload;
        }
        
        try
        {
            for(Resource resource : resources)
            {
                if(resource.getType() == ResourceType.TARGET_DOWNLOAD_DIR)
                {
                    String targetDownloadDir = "-u=" + resource.getValue();
                    appsToDownload.add(targetDownloadDir);
                    
                    // Only the first download directory resource is used.
                    break;
                }
            }

            for(Resource resource : resources)
            {
                if(resource.getType() == ResourceType.APP_ON_HOST_TO_DOWNLOAD || resource.getType() == ResourceType.OTHER_FILES_ON_HOST)
                {
                    appsToDownload.add(resource.getValue());
                }
            }
        }
        catch(Exception exception)
        {
            DebuggerPlugin.log("An error occurred while listing files to download to the target.", exception);
        }
        
        return appsToDownload;
    }
	
	
	/**
	 * Writes a temporary file with one line KEY="value" per environment variable, followed by one
	 * "$ARG <arg>" line per parsed argument. The file's path is then added as "-args=<path>". No
	 * file or flag is added when there are no variables and the argument string is empty.
	 */
	private void addArgsAndEnv(List<String> setupString) throws TargetControllerException {
        
	    try {
	        String args = getArguments();
	        final Map<String, String> vars = getEnvironment();

	        if (vars != null || !args.isEmpty())
	        {
	            File argsFile = File.createTempFile("args", ".txt");

	            argsFile.deleteOnExit();

	            PrintStream out = null;
	            try
	            {
	                out = new PrintStream(argsFile);
	                if (vars != null)
	                {
	                	for (Map.Entry<String, String> e: vars.entrySet())
	                	{
	                		out.println(e.getKey() + "=\"" + e.getValue() + '\"');
	                	}
	                }

	                if (!args.isEmpty())
	                {
	                	String[] parsedArgs = parseArguments(args);
	                	for (String arg : parsedArgs)
	                	{
	                		out.println("$ARG " + arg);
	                	}
	                }
	            }
	            finally
	            {
	                // Closing the stream flushes the lines to disk before the path is passed to
	                // the server.
	                if (out != null)
	                {
	                    out.close();
	                }
	            }
	            
	            setupString.add("-args=" + argsFile.getAbsolutePath());
	        }
        }
        catch (IOException exception) {
            throw new TargetControllerException(MessageFormat.format(RTSMGDBTargetController_LS.UNABLE_TO_SETUP_ENV, exception.getMessage()));
        }
        catch (CoreException exception) {
            throw new TargetControllerException(MessageFormat.format(RTSMGDBTargetController_LS.UNABLE_TO_SETUP_ENV, exception.getMessage()));
        } 
    }
    
	/**
	 * A null string gives an empty array; otherwise the splitting is left to ArgumentParser.
	 */
	private static String[] parseArguments(String args)
	{
		if (args == null)
		{
			return new String[0];
		}

		ArgumentParser parser = new ArgumentParser(args);
		String[] res = parser.parseArguments();
		return res;
	}

	/**
	 * Tracks whether splitCommandArgs is between double quotes, where spaces do not split.
	 */
	private enum QuotedState { IN_QUOTE, NOT_IN_QUOTE };

    /**
     * Element 0 becomes the command, element 1 is split into separate arguments, and each later
     * element is passed as one argument. The list must have at least two elements.
     */
    private void configureGdbConnection(List<?> setupString, IProgressMonitor monitor, ChildProcessNotifier childNotifier) throws TargetControllerException, InterruptedException, IOException 
    {
        List<String> args = new ArrayList<String>();
        
        args.add((String) setupString.get(0));
        args.addAll(splitCommandArgs((String) setupString.get(1)));
        
        if (setupString.size() > 2)
        {
            for (Object o : setupString.subList(2, setupString.size()))
            {
                args.add((String) o);
            }
        }

        // These pipes come from createApplicationPipes, so startGDBServer must create them before
        // this call.
        OutputStream out = mApplicationPipes.getOutputPipe().getOutputStream();
        OutputStream err = mApplicationPipes.getErrorPipe().getOutputStream();
        InputStream in = mApplicationPipes.getInputPipe().getInputStream();
        
        ITargetControlProcess gdbProcess = new RTSMGDBServerProcess(args, monitor, out, err, in, childNotifier);
        
        runTargetControlProcess(gdbProcess);
    }
    
    /**
     * For the input -a "x y" -b, the first unquoted space yields "-a". The quote marks toggle the
     * state so the inner space is ignored, and the next space yields "x y" with the quotes
     * stripped; the last character adds "-b". Two adjacent unquoted spaces give an empty element,
     * and an empty string gives an empty list.
     */
    private List<String> splitCommandArgs(String argString)
    {
        List<String> argList = new ArrayList<String>();
        int valueDelimiter = 0;
        QuotedState quotedState = QuotedState.NOT_IN_QUOTE;
        for(int i = 0; i < argString.length(); i = i + 1){
            switch(argString.charAt(i)){
            case ' ':{
                if(quotedState == QuotedState.NOT_IN_QUOTE){
                    argList.add(stripQuotes(argString.substring(valueDelimiter, i)));
                    valueDelimiter = i+1;
                }
                break;
            }
            case '\"':{
                switch(quotedState){
                case IN_QUOTE:{
                    quotedState = QuotedState.NOT_IN_QUOTE;
                    break;
                }
                case NOT_IN_QUOTE :{
                    quotedState = QuotedState.IN_QUOTE;
                    break;
                }
                }
                break;
            }
            }
            // At the last character, whatever follows the last split is added, unless a trailing
            // space has just moved valueDelimiter past the end.
            if(i == argString.length()-1 && valueDelimiter <= i){
                argList.add(stripQuotes(argString.substring(valueDelimiter)));
            }
        }
        return argList;
    }
    
    /**
     * Removes every double quote, including ones inside the text, so "a\"b\"" becomes "ab"; a
     * string without quotes is returned unchanged.
     */
    String stripQuotes(String mayContainQuotes){
        if(mayContainQuotes.indexOf('\"') == -1){
            return mayContainQuotes;
        }
        StringBuilder sb = new StringBuilder();
        for(int j = 0; j < mayContainQuotes.length(); j++){
            if(mayContainQuotes.charAt(j) != '\"'){
                sb.append(mayContainQuotes.charAt(j));
            }
        }
        return sb.toString();
    }
    
    /**
     * A VFS change detected in launchRTSMModel replaces the inherited failure message with the
     * VFS-specific one.
     */
    @Override
    String getFailureMessage()
    {
    	if(mVfsPotentiallyBad)
    	{
    		return RTSMGDBTargetController_LS.FAILED_TO_EXECUTE_VFS;
    	}
    	return super.getFailureMessage();
    }
    
}
