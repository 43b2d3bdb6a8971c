package com.belbelio.debugger.control.target;

import com.belbelio.shell.StreamPipe;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The GDBServer process handler for RTSM <br>
 * Starts the GDBLauncher process and reads its standard out and standard error.
 * <br> Any non-empty line on standard error is treated as a launch failure.
 * <br> Lines on standard out are reported as progress until <code>SUCCESS</code> is read,
 * after which the process streams are piped to this instance's streams until
 * the process ends.
 * <br> A temporary keep-alive file is passed to GDBLauncher; deleting it on cancel
 * lets the process end, otherwise the process is cancelled.
 */
final class RTSMGDBServerProcess extends AbstractTargetControlProcess {
	
	/** Standard output print stream */
    private PrintStream mOut;
    /** Standard err print stream */
    private PrintStream mErr;
    /** Input source stream */
    private InputStream mIn;
    /** Arguments passed in for the GDBLauncher process */
    private List<String> progArgs;

    private ByteArrayOutputStream mErrLog;
	
	/** Monitor to be used by this instance */
    private  IProgressMonitor monitor;
    
    private ChildProcessNotifier mGdbFinishedListener;
    
    /**
	 * Instantiates an instance of {@link RTSMGDBServerProcess}
	 * @param args the arguments to start GDBLauncher process
	 * @param gdbLaunchMonitor Monitor for the instance
	 * @param outStream Standard out or equivalent
	 * @param errStream Standard err or equivalent
	 * @param inStream Standard in or equivalent
	 * @param childNotifier to notify the end of GDBLauncher and thereby gdbserver 
	 */
    public RTSMGDBServerProcess(List<String> args, IProgressMonitor gdbLaunchMonitor
    		, OutputStream outStream, OutputStream errStream, InputStream inStream
    		, ChildProcessNotifier childNotifier)
    {
    	monitor    = gdbLaunchMonitor;
    	progArgs   = args;
    	mOut       = new PrintStream(outStream);
    	mErr       = new PrintStream(errStream);
    	mIn        = inStream;
        mErrLog    = new ByteArrayOutputStream();
        mGdbFinishedListener = childNotifier;
    }

    @Override
    public void run()
    {
        setProcessState(ITargetControlProcess.State.STARTING);

        mOut.println(RTSMGDBServerProcess_LS.GDB_SESSION_PREPARE);
        BufferedReader stdBr = null;
        BufferedReader errBr = null;
        
        // Closing these in the finally block also closes mOut and mErr and the streams given to
        // the constructor, since FilterOutputStream.close closes the stream it wraps.
        final FilterEmptyLineOutputStream filteredStdOut = new FilterEmptyLineOutputStream(mOut);
        final FilterEmptyLineOutputStream filteredStdErr = new FilterEmptyLineOutputStream(mErr);

        monitor.beginTask(RTSMGDBServerProcess_LS.GDB_SESSION_PREPARE,100);
        try
        {
            mGdbFinishedListener.setStarted();
        	
            // this file will be used for keeping gdbserver alive
            final File stayAliveFile     = File.createTempFile("t_g_e", "stayalive");
            stayAliveFile.deleteOnExit();
        	// Appends to the caller's list, which must therefore be modifiable.
        	progArgs.add("-keep_alive=" + stayAliveFile.getCanonicalPath());
            final Process proc = new ProcessBuilder(progArgs).start();
            final InputStream  errIs = proc.getErrorStream();
            final InputStream  stdIs = proc.getInputStream();
            final OutputStream stdOs = proc.getOutputStream();

            String errLine = null;
            String stdLine = null;

            InputStreamReader isr;
            isr = new InputStreamReader(errIs);
            errBr = new BufferedReader(isr);
            isr = new InputStreamReader(stdIs);
            stdBr = new BufferedReader(isr);
            final ProcManager pm;

            pm = new ProcManager(proc);
            pm.start();

            // ready() is checked before each readLine so one idle stream does not block reading
            // the other; the loop spins until either stream yields a line, the launch is
            // cancelled, or the process has ended with nothing left to read.
            while (errLine == null && stdLine == null && !monitor.isCanceled())
            {
                if (stdBr.ready()) stdLine = stdBr.readLine();
                if (errBr.ready()) {
                    errLine = errBr.readLine();
                    // Any non-empty line on standard error is fatal; an empty one only ends the
                    // wait.
                    if (errLine != null && !errLine.isEmpty()) throw new TargetControllerException(RTSMGDBServerProcess_LS.GDB_LAUNCHER_FAILURE, errLine);
                }
                if (pm.isDone() && !stdBr.ready() && !errBr.ready()) break;
            }
            checkForCancel(pm, stayAliveFile);

            StreamPipe outPipe;
            StreamPipe errPipe;
            StreamPipe inPipe;
            
            outPipe = errPipe = inPipe = null;
            boolean succeed = false;

            // Lines before SUCCESS are shown as progress; the loop also ends when the process
            // finishes without sending it.
            while (!succeed && !pm.isDone())
            {
                if (errLine != null && !errLine.isEmpty()) throw new TargetControllerException(RTSMGDBServerProcess_LS.GDB_LAUNCHER_FAILURE, errLine);
                if (stdLine != null && !stdLine.isEmpty())
                {
                    // Must match the whole line exactly, case included.
                    if (stdLine.equals("SUCCESS"))
                    {
                        succeed = true;
                        break;
                    }
                    else
                    {
                        // print the output from the java process as it is, no need to filter
                        monitor.subTask(stdLine);
                        mOut.println(stdLine);
                        stdLine = null;
                    }
                }
                checkForCancel(pm, stayAliveFile);
                if (stdBr.ready()) stdLine = stdBr.readLine();
                if (errBr.ready()) errLine = errBr.readLine();

            }

            // Reaching SUCCESS with the process already finished is treated as a failure below.
            if (succeed && !pm.isDone())
            {
                this.mOut.println(RTSMGDBServerProcess_LS.GDB_SESSION_START);
                monitor.subTask(RTSMGDBServerProcess_LS.GDB_SESSION_START );

                // start the output pipes
                outPipe = new StreamPipe("tge - stdout", filteredStdOut, stdIs);
                outPipe.start();
                errPipe = new StreamPipe("tge - stderr", filteredStdErr, errIs);
                errPipe.start();

                // also the input pipe
                inPipe = new StreamPipe("tge - stdin", stdOs, mIn);
                inPipe.start();

                setProcessState(ITargetControlProcess.State.STARTED);

                // The process is joined first, then each output pipe before its stream is closed
                // so remaining output is drained; the input pipe reads mIn, not the process, so it
                // is interrupted before being joined.
                pm.join();
                outPipe.join();
                stdIs.close();
                errPipe.join();
                errIs.close();
                inPipe.interrupt();
                inPipe.join();
                stdOs.close();
                mErrLog.flush();
                setProcessState(ITargetControlProcess.State.STOPPED);
            }
            else
            {
                // The last unconsumed output line is reported if there is one, otherwise a generic
                // launch error.
                if (stdLine != null && !stdLine.isEmpty())
                    // In case some unexpected output from GDBLauncher, compounding with GDB Target Enabler
                    // error just to say these are the only outputs.
                    throw new TargetControllerException(RTSMGDBServerProcess_LS.LOG_GDB_ENABLER, stdLine);
                else
                    // In case unexpected error, just assume it's a launch failure.
                    throw new TargetControllerException(RTSMGDBServerProcess_LS.LOG_GDB_ENABLER, RTSMGDBServerProcess_LS.GDB_SERVER_APP_LAUNCH_ERROR);
            }
        } catch (IOException e)
        {
            handleFailure(e.getLocalizedMessage(), e);
            setProcessState(ITargetControlProcess.State.FAILED);
        } catch (TargetControllerException e)
        {
            handleFailure(e.getLocalizedMessage(), e);
            setProcessState(ITargetControlProcess.State.FAILED);
		} catch (InterruptedException e) {
		} finally {
		    mGdbFinishedListener.setFinished();

			monitor.done();
			// monitor is null after run returns, so an instance can only be run once.
			monitor = null;

			try {
				if (stdBr!=null) stdBr.close();
				if (errBr!=null) errBr.close();

                filteredStdErr.close();
                filteredStdOut.close();
			} catch (IOException e) {
				handleFailure(" " +e.getMessage(), e);
			}
		}
    }
    
    /**
     * If the keep-alive file is deleted, GDBLauncher is left to end on its own and join waits for
     * it with no time limit; if deletion fails the process is cancelled instead. Either way the
     * launch fails as cancelled.
     */
    private void checkForCancel(ProcManager pm, File stayAliveFile) throws InterruptedException, TargetControllerException
    {
        if (monitor.isCanceled())
        {
            if(stayAliveFile.delete()){
            	pm.join();
            }else{
            	pm.cancel();
            }
            throw new TargetControllerException(RTSMGDBServerProcess_LS.GDB_LAUNCH_CANCELLED);
        }
    }

    /**
     * Only zero-length array writes are dropped; a write holding just a newline, and single-byte
     * writes, still pass through.
     */
    private static class FilterEmptyLineOutputStream extends FilterOutputStream {
        @Override
        public void write(byte[] b, int off, int len) throws IOException
        {
            if (len > 0)
            {
                // Empty writes are dropped.
                super.write(b, off, len);
            }
        }

        @Override
        public void write(byte[] b) throws IOException
        {
            if (b.length > 0)
            {
                super.write(b);
            }
        }

        public FilterEmptyLineOutputStream(OutputStream outputStream)
        {
            super(outputStream);
        }
    }
}
