/*
 * Runs one Python script asynchronously. run checks the file and starts a daemon thread on
 * execute, and waitUntilCompletes joins that thread and turns the outcome into a return value or
 * an exception. execute gives the script a fresh PySystemState with its own argv, path and working
 * directory. It collects the output in mOut and mErr and leaves any failure text in mError for the
 * waiting thread. run must come first; without it, the wait returns an empty string at once.
 */
package com.belbelio.debugger.launcher2.scriptcontrol;

import com.belbelio.debugger.launcher2.LocalizedMessages;
import com.belbelio.jython.JythonInterpreterFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.MessageFormat;

import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

/**
 * Runs one of the configuration database's Python scripts under Jython on a thread of its own,
 * with the given arguments in sys.argv, and collects what it prints.
 */
public class ScriptUser
{
    private static String M_SCRIPT_NOT_FOUND;
    private static String M_SCRIPT_FAILED;
    private static String M_SCRIPT_EXIT;

    static
    {
        // Fills the three M_ fields from the class's message resources before any ScriptUser is
        // built.
        LocalizedMessages.initialize(ScriptUser.class);
    }

    private final File mScript;
    private final String[] mArgs;
    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
    private final ByteArrayOutputStream mErr = new ByteArrayOutputStream();
    private Thread mThread;
    /**
     * Written by the script thread and read by the caller after the join; null means the script
     * succeeded.
     */
    private volatile String mError;

    /**
     * @param script the Python script
     * @param args its arguments, sys.argv[1:]
     */
    public ScriptUser(File script, String[] args)
    {
        mScript = script;
        // A null array is treated as no arguments.
        mArgs = args != null ? args : new String[0];
    }

    /**
     * Starts the script.
     *
     * @throws LauncherScriptException if the script is not a file
     */
    public void run() throws LauncherScriptException, InterruptedException
    {
        if (!mScript.isFile())
            throw new LauncherScriptException(MessageFormat.format(M_SCRIPT_NOT_FOUND, mScript.getAbsolutePath()));
        mThread = new Thread(this::execute, "Script " + mScript.getName());
        // A daemon thread does not keep the JVM alive if the script never ends.
        mThread.setDaemon(true);
        mThread.start();
    }

    /**
     * Waits for the script started by run to end.
     *
     * @return what the script wrote to its standard output
     * @throws LauncherScriptException if the script failed, with its error text
     */
    public String waitUntilCompletes() throws LauncherScriptException, InterruptedException
    {
        // join makes the worker's writes to mOut, mErr and mError visible here.
        if (mThread != null)
            mThread.join();
        if (mError != null)
            throw new LauncherScriptException(mError);
        return mOut.toString();
    }

    private void execute()
    {
        String path = mScript.getAbsolutePath();
        try
        {
            // Sets Jython up once, as the factory does for every script; this script then gets a
            // system state of its own, so that scripts running at the same time keep their argv
            // and output apart.
            JythonInterpreterFactory.getInterpreter();
            PySystemState state = new PySystemState();
            PyList argv = new PyList();
            argv.append(new PyString(path));
            for (String arg : mArgs)
                argv.append(new PyString(arg != null ? arg : ""));
            state.argv = argv;
            String dir = mScript.getAbsoluteFile().getParent();
            // The script's directory goes first on sys.path, so modules beside the script are
            // imported ahead of others. It also becomes the working directory for relative paths.
            state.path.insert(0, new PyString(dir));
            state.setCurrentWorkingDir(dir);
            PyException raised = null;
            // Closing the interpreter flushes what the script wrote, so its output is read after.
            try (PythonInterpreter interpreter = new PythonInterpreter(null, state))
            {
                interpreter.setOut(mOut);
                interpreter.setErr(mErr);
                interpreter.set("__file__", path);
                try
                {
                    interpreter.execfile(path);
                }
                catch (PyException e)
                {
                    raised = e;
                }
            }
            if (raised != null)
                mError = errorText(raised);
        }
        catch (RuntimeException | LinkageError e)
        {
            // Covers failures outside the script itself, such as setting Jython up or closing the
            // interpreter. A text already set from the script's own error is kept.
            if (mError == null)
                mError = MessageFormat.format(M_SCRIPT_FAILED, mScript.getName(), e.toString());
        }
    }

    /**
     * The error text of a script that raised e: what it wrote to standard error, else the text of
     * the exception; null for sys.exit() with no code or code 0.
     */
    private String errorText(PyException e)
    {
        // normalize fills e.value, which both the SystemExit code and the message text are read
        // from.
        e.normalize();
        String written = mErr.toString().trim();
        if (e.match(Py.SystemExit))
        {
            PyObject code = e.value.__findattr__("code");
            // sys.exit() and sys.exit(0) count as success. With nothing on standard error,
            // sys.exit(2) gives the M_SCRIPT_EXIT text with the script name and 2, while
            // sys.exit("bad input") gives that string.
            if (code == null || code == Py.None || code.equals(Py.Zero))
                return null;
            if (!written.isEmpty())
                return written;
            return code instanceof PyString ? code.toString() : MessageFormat.format(M_SCRIPT_EXIT, mScript.getName(), code);
        }
        if (!written.isEmpty())
            return written;
        // As a last resort, the str() of the exception value is used; if even that is empty,
        // M_SCRIPT_FAILED is formatted with the exception's own text.
        String text = e.value != null ? e.value.__str__().toString() : "";
        return text.isEmpty() ? MessageFormat.format(M_SCRIPT_FAILED, mScript.getName(), e.toString().trim()) : text;
    }
}
