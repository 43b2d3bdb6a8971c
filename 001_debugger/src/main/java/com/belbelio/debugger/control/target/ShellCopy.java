package com.belbelio.debugger.control.target;

import com.belbelio.shell.IProcStreamListener;
import com.belbelio.shell.ShellException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

// Runs an external process, piping its streams and notifying registered
// stream listeners of the output.
public class ShellCopy
{
	
    private StreamPipeCopy outPipe, errPipe, inPipe;

    private List<String> args;

    private Process process;

    private List<IProcStreamListener> errListeners = new ArrayList<IProcStreamListener>();

    private List<IProcStreamListener> outListeners = new ArrayList<IProcStreamListener>();

    private OutputStream stdout;

    private OutputStream stderr;

    private File workingDirectory;

    private Map<String, String> envVars = new HashMap<String, String>();

    private Map<String, String> pathEnvVars = new HashMap<String, String>();

    /**
     * Prepare a shell for execution.
     *
     * @param cwd The working directory for the shell (null means the current working directory of the VM).
     * @param args The arguments to pass to the shell.
     */
    public ShellCopy(File cwd, List<String> args) throws ShellException {
        this.workingDirectory = cwd;
        this.args = args;
    }

    /**
     * Prepare a shell for execution.
     *
     * @param cwd The working directory for the shell (null means the current working directory of the VM).
     * @param args The arguments to pass to the shell.
     */
    public ShellCopy(File cwd, String ... args) throws ShellException {
        // Arrays.asList gives a fixed-size list view backed by the varargs array.
        this(cwd, Arrays.asList(args));
    }

    /**
     * Starts the shell and waits for it to finish.
     *
     * @param out The stream to receive the output.
     * @param err The stream to receive error information.
     * @param in The stream that will be written to the shell standard input
     * @return The exit code from the shell.
     * @throws ShellException If the shell fails to execute.
     */
    public int executeAndWait(OutputStream out, OutputStream err,
            InputStream in) throws ShellException {
        execute(out, err, in);
        return waitFor();
    }

    /**
     * Starts the shell and waits for it to finish.
     *
     * @param out The stream to receive the output.
     * @param err The stream to receive error information.
     * @param in The stream that will be written to the shell standard input
     * @param maxWaitTime The maximum time to wait for shell execution to finish.
     * @param units Units for waiting period.
     * @return The exit code from the shell.
     * @throws ShellException If the shell fails to execute.
     * @throws TimeoutException If the shell does not finish within the expected time.
     */
    public int executeAndWait(OutputStream out, OutputStream err,
            InputStream in, long maxWaitTime, TimeUnit units) throws ShellException, TimeoutException {
        execute(out, err, in);
        return waitFor(maxWaitTime, units);
    }

    /**
     * Starts the shell.
     *
     * @param out The stream to receive the output.
     * @param err The stream to receive error information.
     * @param in The stream that will be written to the shell standard input
     * @throws ShellException If the shell fails to execute.
     */
    public void execute(OutputStream out, OutputStream err, InputStream in)
            throws ShellException {
        ProcessBuilder processBuilder = new ProcessBuilder(args);
        processBuilder.directory(workingDirectory);
        updateEnvoriment(processBuilder);
		try
		{
			process = processBuilder.start();

			// A null stream captures the output in memory, which is the only case where getStdout
			// and getStderr work.
			if (out == null) {
				stdout = new ByteArrayOutputStream();
			} else {
				stdout = out;
			}
			if (err == null) {
				stderr = new ByteArrayOutputStream();
			} else {
				stderr = err;
			}
			outPipe = new StreamPipeCopy( "stdout",
					stdout, process.getInputStream());
			// Listeners are copied into the pipes only here, so they must be registered before
			// execute; any added later are not seen by a running pipe.
			if (outListeners != null) {
				for (IProcStreamListener listener : outListeners) {
					outPipe.addStreamListener(listener);
				}
			}
			outPipe.start();

			errPipe = null;
			errPipe = new StreamPipeCopy( "stderr",
					stderr, process.getErrorStream());
			if (errListeners != null) {
				for (IProcStreamListener listener : errListeners) {
					errPipe.addStreamListener(listener);
				}
			}
			errPipe.start();

			inPipe = null;
			// Without an input stream no stdin pipe runs, and the process stdin stays open for
			// write() until closeStreams.
			if (in != null) {
				inPipe = new StreamPipeCopy( "stdin",
						process.getOutputStream(), in);
				inPipe.start();
			}
		}
		catch (IOException e)
		{
			throw new ShellException("Unable to close shell stream", e);
		}
    }

   
    /**
     * Plain variables overwrite inherited values. Path variables are then appended with the
     * platform separator, so a name set by both methods gets the path value appended to the
     * addEnvVar value. For example, PATH=/usr/bin plus "/opt/x" gives "/usr/bin:/opt/x" on Unix.
     */
    private void updateEnvoriment(ProcessBuilder processBuilder) {
		Map<String, String> env = processBuilder.environment();
		for (Map.Entry<String, String> e: envVars.entrySet()) {
			env.put(e.getKey(), e.getValue());
		}
		
		for (Map.Entry<String, String> e: pathEnvVars.entrySet()) {
			String envPath = env.get(e.getKey());
			if ( envPath == null)
				envPath = e.getValue();
			else
				envPath += File.pathSeparatorChar+e.getValue();
			env.put(e.getKey(), envPath);
		}
	}

	/**
     * Waits for a previously executed shell to terminate.
     *
     * @return The exit code from the shell.
     * @throws ShellException If the shell does not complete successfully.
     */
    public int waitFor() throws ShellException {
        // wait for the process to exit
        
        try {
            // The process must exit first, so that the stdout and stderr pipes reach end of stream
            // and their joins can return.
            process.waitFor();
        } catch (InterruptedException e) {
            throw new ShellException("Shell process interrupted", e);

        }

        // wait for the pipes to flush
        try {
            if (inPipe != null) {
                // The stdin pipe checks its done flag only between reads, so this join returns
                // only after the current read of the caller's input ends.
                inPipe.setDone();
                inPipe.join();
                inPipe = null;
            }
            
            if (outPipe != null) {
                outPipe.join();
                outPipe = null;
            }
            if (errPipe != null) {
                errPipe.join();
                errPipe = null;
            }
        } catch (InterruptedException e) {
            throw new ShellException("Shell process interrupted", e);

        }
            
        // Streams are closed only after the pipes are joined, so no buffered output is lost.
        closeStreams();
        try {
            // The process has already exited, so this returns the exit code at once.
            int exitCode = process.waitFor();           

            return exitCode;
        } catch (InterruptedException e) {
            throw new ShellException("Shell process interrupted", e);
        }
    }


	/**
	 * Runs the blocking waitFor on a separate thread. On timeout the TimeoutException comes from
	 * get, and the process and that thread keep running. A ShellException from the wait is
	 * rethrown as is; any other failure is wrapped in a RuntimeException.
	 */
	public int waitFor(final long maxWaitTime, final TimeUnit unit)
			throws ShellException, TimeoutException
	{
		FutureTask<Integer> theTask = null;
		try
		{
			theTask = new FutureTask<Integer>(new Callable<Integer>()
			{
				@Override
				public Integer call() throws ShellException
				{
					return waitFor();
				}
			});
			new Thread(theTask).start();
			int exitValue = theTask.get(maxWaitTime, unit);
			return exitValue;
		}
		catch (InterruptedException e)
		{
			// DO NOTHING
		}
		catch (ExecutionException e)
		{
			if (e.getCause() instanceof ShellException)
			{
				throw (ShellException) e.getCause();
			}
			else
			{
				throw new RuntimeException(e.getMessage(), e);
			}
		}
		return 0;
	}

	private void closeStreams() throws ShellException {
        try {
            process.getErrorStream().close();
            process.getInputStream().close();
            process.getOutputStream().close();
        } catch (IOException e) {
            throw new ShellException("Unable to close shell stream", e);
        }
    }

    /**
     * Only the pipe threads are interrupted; the process itself is not destroyed.
     */
    public void terminate() {
        if (outPipe != null) {
            outPipe.interrupt();
        }
        if (errPipe != null) {
            errPipe.interrupt();
        }
    }

    public void terminateAndWait() throws ShellException {
        if (outPipe != null)
            outPipe.interrupt();
        if (errPipe != null)
            errPipe.interrupt();
        waitFor();
    }
    
    /**
     * True from the first execute onward, including after the process has exited.
     */
    public boolean isReady() {
        
        if (process != null)
            return true;
        else
            return false;
    }
    
    /**
     * Writes straight to the process stdin using the platform default charset. It needs a prior
     * execute.
     */
    public void write(String value) throws IOException {
        process.getOutputStream().write(value.getBytes());
        process.getOutputStream().flush();
    }

    /**
     * Starts the shell and waits for it to finish.
     *
     * @return The exit code from the shell.
     * @throws ShellException If the shell fails to execute.
     */
    public int executeAndWait() throws ShellException {
        return executeAndWait( null, null, null);
    }
    
    /**
     * Starts the shell and waits for it to finish.
     *
     * @param waitTime Period to wait for process to finish before timeout.
     * @param units Units for the waitTime. 
     * @return The exit code from the shell.
     * @throws ShellException If the shell fails to execute.
     * @throws TimeoutException If the shell does not finish within the expected time.
     */
    public int executeAndWait(long waitTime, TimeUnit units) throws ShellException, TimeoutException {
        return executeAndWait( null, null, null,waitTime, units);
    }

    /**
     * Starts the shell.
     *
     * @throws ShellException If the shell fails to execute.
     */
    public void execute() throws ShellException {
        execute( null, null, null);
    }

    /**
     * Get the standard output captured while the shell was running.
     *
     * @return The string written to standard output for the process.
     * @throws IllegalStateException If the standard output was captured with a
     *                               stream
     */
    public String getStdout() throws IllegalStateException {
        // Also throws before execute, when stdout is still null.
        if (stdout == null || !(stdout instanceof ByteArrayOutputStream))
            throw new IllegalStateException("a custom output stream was provided");
        return baosToString((ByteArrayOutputStream) stdout);
    }

    /**
     * Get the standard error output captured while the shell was running.
     *
     * @return The string written to standard error for the process.
     * @throws IllegalStateException If the standard error output was captured
     *                               with a stream
     */
    public String getStderr() throws IllegalStateException {
        if (stderr == null || !(stderr instanceof ByteArrayOutputStream))
            throw new IllegalStateException("a custom output stream was provided");
        return baosToString((ByteArrayOutputStream) stderr);
    }

    /**
     * Decodes with the platform default charset.
     */
    private String baosToString(ByteArrayOutputStream baos) {
        return baos.toString();
    }

    /**
     * @param listener Listener to register for the process's standard error
     * stream.
     */
    public void addErrorOutputListener(IProcStreamListener listener) {
        errListeners.add(listener);
    }

    /**
     * @param listener listener Listener to register for the process's standard
     *                 output stream.
     */
    public void addStandardOutputListener(IProcStreamListener listener) {
        outListeners.add(listener);
    }

    public void addEnvVar(String name, String value) {
        envVars.put(name, value);
    }
    
    /**
     * Only one value is kept per name; a later call replaces the earlier one.
     */
    public void appendPathEnvVar(String name, String value) {
        pathEnvVars.put(name, value);
    }

    public String toString()
    {
        StringBuilder out = new StringBuilder();
        out.append("Shell: ");
        if(args!=null) {
            for (String arg : args) {
                if (out.length() > 0) {
                    out.append(" ");
                }
                out.append(arg);
            }
        }

        return out.toString();
    }

}
