/*
 * Runs a target-side script on its own thread and reports when the server the script starts is
 * ready. The script's output is forwarded unchanged while being scanned for the text Listening on.
 * Seeing that text moves the state to STARTED, which ends the controller's STARTING wait. The
 * notifier hears of the start before the script runs and of the finish afterwards, even if doRun
 * throws.
 */
package com.belbelio.debugger.control.target;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AndroidGdbServerProcess extends AbstractTargetControlProcess
{
    private final String[] progArgs;
    private final OutputStream mOut;
    private final OutputStream mErr;
    private final InputStream mIn;
    private final String mScriptPath;
    private final ChildProcessNotifier mGdbFinishedListener;
    
    public AndroidGdbServerProcess(String scriptPath, String[] scriptArgs, OutputStream outStream,
            OutputStream errStream, InputStream in, ChildProcessNotifier gdbFinishedListener)
    {
        mScriptPath = scriptPath;
        progArgs = scriptArgs;
        mOut = outStream;
        mErr = errStream;
        mIn = in;
        mGdbFinishedListener = gdbFinishedListener;
    }
    
    @Override
    public void run()
    {
        mGdbFinishedListener.setStarted();
        try {
            doRun();
        } finally {
            mGdbFinishedListener.setFinished();
        }
    }
    
    private void doRun()
    {
        setProcessState(ITargetControlProcess.State.STARTING);
        try {
            TargetControlScriptRunner.runScript(mScriptPath, progArgs, mIn, new OutputStream() {
                
                final private String LOOKED_FOR = "Listening on"; //$NON-NLS-1$
                
                // Counts how many leading characters of LOOKED_FOR the latest bytes have matched;
                // a mismatching byte resets it to zero. For output Listening on port 5039, the
                // twelfth byte, the final n, brings it to 12 and sets done.
                private int matched;
                private boolean done;

                @Override
                public void write(int b) throws IOException
                {
                    mOut.write(b);
                    if (!done) {
                        if ((byte) b == LOOKED_FOR.charAt(matched)) {
                            if (++matched == LOOKED_FOR.length()) {
                                // trailer found
                                done = true;
                                setProcessState(ITargetControlProcess.State.STARTED);
                            }
                        } else { 
                            // repeat test against beginning of string
                            matched = 0;
                        }
                    }
                }
                
            }, mErr);
            // Reached when the script returns. If the trigger text never appeared, the state goes
            // straight from STARTING to STOPPED, and the controller's wait ends without an error.
            setProcessState(ITargetControlProcess.State.STOPPED);
        } catch (TargetControlScriptException e) {
            handleFailure(e.getLocalizedMessage(), e);
            setProcessState(ITargetControlProcess.State.FAILED);
        }
    }
}
