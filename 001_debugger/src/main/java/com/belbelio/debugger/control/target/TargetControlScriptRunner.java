package com.belbelio.debugger.control.target;

import com.belbelio.jython.JythonInterpreterFactory;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.python.core.Py;
import org.python.core.PyBaseException;
import org.python.core.PyException;
import org.python.core.PyFile;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.core.PySyntaxError;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

/**
 * Provides a mechanism to execute Target Control Python scripts.
 * 
 * <p>
 * Executing a Python script performs the following steps:
 * <ul>
 * <li> Obtains a {@link PythonInterpreter}
 * <li> Adds the script directory to the python path
 * <li> Stores the API instance as an attribute of the {@code sys} module, to _emulate_ a java singleton, accessible from Python. 
 * <li> Executes the script passed as a parameter via the {@code PythonInterpreter.execfile()} method. 
 * <li> Manages Exceptions that occurred during execution, translating them to general Target Control Script Exceptions
 * </ul>    
 */
public class TargetControlScriptRunner {

    private PythonInterpreter interpreter;
    
    private static void checkFileAvailable(File script, String scriptPath) throws TargetControlScriptException {
        if (!script.isFile())
            throw new TargetControlScriptException(
                    MessageFormat.format(TargetControlScriptRunner_LS.NOT_VALID_FILE, scriptPath));
        if (!script.canRead())
            throw new TargetControlScriptException(
                    MessageFormat.format(TargetControlScriptRunner_LS.NOT_READABLE_FILE, scriptPath));
    }
    
    /**
     * Executes the script pointed in the {@code scriptPath} parameter.
     * 
     * <p>
     * Initialises python, and provides hooks that allows for redirection of the input, output and error streams.
     * 
     * @param scriptPath a path to a Target Control Python script that should be executed.
     * @param args optional arguments passed to the python script (they will be shown in the {@code sys.argv} array). 
     * @param in the input stream (or {@code null} if {@code sys.stdin} can be used)
     * @param out the output stream (or {@code null} if {@code sys.stdout} can be used)
     * @param err the error stream (or {@code null} if {@code sys.stderr} can be used)
     * @throws TargetControlScriptException if the script file could not be read (or if there was a python error).
     */
    public static void runScript( String scriptPath, String args[], InputStream in, OutputStream out, OutputStream err ) throws TargetControlScriptException {
        // Each call creates a new runner and interpreter.
        TargetControlScriptRunner runner = new TargetControlScriptRunner();
        runner.execScript(scriptPath, args, in, out, err);
    }
 
    /**
     * Returns an interface implementation of the Target Control scripts API.
     * 
     * <p>
     * A singleton instance is stored in the system module as {@code __targetControlScriptAPI__}.
     * 
     * @return an instance of an interface implementation of the Target Control scripts API.
     */
    public static ITargetControlScriptAPI getAPIInstance() {
    	// Reads the attribute from the system state current for this thread, not necessarily this
    	// runner's interpreter.
    	PySystemState ss = Py.getSystemState();
		PyObject o = ss.__findattr__("__targetControlScriptAPI__");

		ITargetControlScriptAPI ret = null;
		
        // With no API stored, a dummy is created and stored, so later calls on the same state get
        // that same dummy.
        if( o==null ) {
            ret = new DummyTargetControlScriptAPI();
            storeAPIInstance(ss, ret);
        } else 
            ret = Py.tojava(o, ITargetControlScriptAPI.class);
        
    	return ret;
	}
 
    private static void storeAPIInstance(PySystemState ss, ITargetControlScriptAPI ret) {
		PyObject o = Py.java2py(ret);
        ss.__setattr__("__targetControlScriptAPI__", o);
	}

    
	/**
     * Constructor of the Target Control Scripts execution manager. 
     *  
     * <p>
     * Initializes the underlying interpreter.
     *   
     * @throws TargetControlScriptException in case of a python error during the interpreter initialisation. 
     */
	public TargetControlScriptRunner()  throws TargetControlScriptException {
        try {   
	            this.interpreter = JythonInterpreterFactory.getInterpreter();
        }
        catch (PyException e) {
            // For a Python exception, its message becomes the message; any other value gets the
            // generic Jython error text.
            PyObject instance = e.value;
            if (instance instanceof PyBaseException)
            {
                PyBaseException pbex = (PyBaseException) instance;
                
                throw new TargetControlScriptException( pbex.getMessage().toString(), e );
            }
            else throw new TargetControlScriptException( TargetControlScriptRunner_LS.JYTHON_ERROR, e);
        }
        catch (Exception e) {
            throw new TargetControlScriptException( TargetControlScriptRunner_LS.JYTHON_ERROR, e);
        }
    }

	public void addSearchDirs( List<File> searchDirs ) throws TargetControlScriptException
	{
	    try
	    {
	        // getCanonicalPath can throw; that error and any other are reported as a Jython error.
	        for( File d: searchDirs )
	            interpreter.getSystemState().path.append(new PyString(d.getCanonicalPath()));
	    }
	    catch (Exception e) { throw new TargetControlScriptException( TargetControlScriptRunner_LS.JYTHON_ERROR, e); }
	}
	
	/**
	 * Sets the streams that will be used by the underlying python interpreter to handle streams.
	 *   
	 * @param in input stream
	 * @param out output stream
	 * @param err err stream
	 */
	public void setStreams( InputStream in, OutputStream out, OutputStream err )
	{
		// A null stream leaves the interpreter's current stream in place. Input is wrapped as a
		// binary file with buffer size 0.
		if( in != null ) interpreter.setIn(new PyFile(in, "stdin", "rb", 0, true));
		if( out != null ) interpreter.setOut(out);
		if( err != null ) interpreter.setErr(err);
	}
	
	/**
	 * Executes the script pointed in the {@code scriptPath} parameter.
	 * 
	 * <p>
	 * Adds the directory that contains the script to the python path, sets the {@code __file__} variable
	 * to the script's path (accessible via {@code interpreter.get("__file__")}, adds arguments to {@code sys.argv}.
	 * <p>
	 * Assumes that the I/O streams have been already configured.
	 *  
	 * @param scriptPath the path to the Target Control Python script
	 * @param args optional arguments passed to the python script (they will be shown in the {@code sys.argv} array).
	 * @throws TargetControlScriptException if the script file could not be read (or if there was a python error).
	 */
	public void execScript(String scriptPath, String args[]) throws TargetControlScriptException
	{
		File script = new File(scriptPath);
        checkFileAvailable(script, scriptPath);

        try
        {
            // Add the directory that the script is in to the path
            File scriptDir = script.getParentFile();
            // Appended at the end, so directories added earlier with addSearchDirs are searched
            // first. Each call appends again.
            if (scriptDir != null) interpreter.getSystemState().path.append(new PyString(scriptDir.getCanonicalPath()));
            
            // Set the CWD
            if (scriptDir != null) interpreter.getSystemState().setCurrentWorkingDir(scriptDir.getCanonicalPath());

            if (args!=null)
            {
            	// sys.argv[0] is the path exactly as given. For "a/b.py" with {"-v"}, argv becomes
            	// ["a/b.py", "-v"]. With null args, sys.argv is left unchanged.
            	PyList argv = new PyList(Arrays.asList(args));
            	argv.insert(0, new PyString(scriptPath));
            	interpreter.getSystemState().argv = argv;
            }
            
            interpreter.set("__file__", script.getCanonicalPath());

            interpreter.execfile(script.getAbsolutePath());
        }
        catch (PySyntaxError e)
        {
            // This catch must precede the PyException one because PySyntaxError is a PyException
            // subclass.
            throw new TargetControlScriptException(MessageFormat.format(TargetControlScriptRunner_LS.SYNTAX_ERROR, scriptPath), e);
        }
        catch (PyException e) {
            PyObject instance = e.value;
            if (instance instanceof PyBaseException) 
            {
                PyBaseException pbex = (PyBaseException) instance;
                
                // Messages use only the file name, not the full path.
                throw new TargetControlScriptException(MessageFormat.format(TargetControlScriptRunner_LS.SCRIPT_FAILED_ERR, script.getName(), pbex.getMessage().toString()), e);
            }
            else throw new TargetControlScriptException(MessageFormat.format(TargetControlScriptRunner_LS.SCRIPT_FAILED, script.getName()), e);
        }
        catch (Exception e) {
            throw new TargetControlScriptException(MessageFormat.format(TargetControlScriptRunner_LS.SCRIPT_FAILED, script.getName()), e);
        }
	}

	/**
	 * Executes the script pointed in the {@code scriptPath} parameter.
	 * 
	 * <p>
	 * Initialises python, and provides hooks that allows for redirection of the input, output and error streams.
	 * 
	 * @param scriptPath a path to the Target Control Python script
	 * @param args optional arguments passed to the python script (they will be shown in the {@code sys.argv} array).
	 * @param in input stream for the script
	 * @param out output stream for the script
     * @param err error stream for the script
	 * @throws TargetControlScriptException if the script file could not be read (or if there was a python error).
	 */
   public void execScript(String scriptPath, String args[], InputStream in, OutputStream out, OutputStream err) throws TargetControlScriptException {
        
        setStreams(in,out,err);
        execScript(scriptPath, args);
    }

   /**
    * Set the singleton instance of the Target Control scripts API in the
    * {@code sys} module.
    * 
    * <p>
    * The interface implementation will be accessible in the python scripts
    * under the sys.__targetControlScriptAPI__ attribute.
    * 
    * @param api api object to be set as the Target Control API.
    */
   public void setAPIInstance(ITargetControlScriptAPI api) {
       // Stores the API in the current thread's system state; runShutdownHook switches to the
       // interpreter's state before reading it.
       storeAPIInstance(Py.getSystemState(), api);
   }

   /**
    * Runs the shutdown hook, if any has been registered with Target Control 
    * API.
    */
   public void runShutdownHook() throws TargetControlScriptException
   {
       // Makes this interpreter's state current so the lookup reads the API stored for it. If none
       // was stored, a dummy is created and its hook is queried.
       Py.setSystemState(interpreter.getSystemState());
       ITargetControlScriptAPI api = getAPIInstance();
       if (api != null)
       {
           PyObject p = api.getShutdownHook();
           if (p != null)
           {
            try {
                                p.__call__();
                                }
            catch (PyException e) {
                PyObject instance = e.value;
                // The message includes the string form of the Python exception value.
                throw new TargetControlScriptException(MessageFormat.format(TargetControlScriptRunner_LS.SHUTDOWN_FAILED, instance.toString()), e);
            }
            catch (Exception e) {
                throw new TargetControlScriptException(MessageFormat.format(TargetControlScriptRunner_LS.SHUTDOWN_FAILED, e.getMessage()), e);
            }
           }
       }
       
   }
   
   public void dispose()
   {
        // Call after runShutdownHook, which still needs the interpreter's system state.
        interpreter.cleanup();
   }
   
}
