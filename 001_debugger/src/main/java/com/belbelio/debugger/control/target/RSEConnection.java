package com.belbelio.debugger.control.target;

import com.belbelio.shell.StreamPipe;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.FilterWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.services.terminals.ITerminalService;
import org.eclipse.rse.services.terminals.ITerminalShell;
import org.eclipse.rse.subsystems.terminals.core.TerminalServiceSubSystem;

/**
 * Provides access to a remote shell through the RSE terminal service
 */
public class RSEConnection
{
    /**
     * Shell prompt installed on the remote side in connect. Every command-completion wait matches
     * this exact character sequence, and PromptFilter rewrites it to USER_PROMPT before it reaches
     * mOut.
     */
    private final static String PROMPT = "#@#DS5#@@eiKanIn3#";
    private final static String USER_PROMPT = "# ";

    /**
     * Both timeouts are in milliseconds.
     */
    final static int LOGIN_TIMEOUT = 5000;
    final static int REMOTE_TIMEOUT = 3000;
    
    @SuppressWarnings("javadoc")
    static class ReaderThread extends Thread
    {
        ReaderThread(InputStream stream, BlockingQueue<Character> output)
        {
            mStream = stream;
            mOutput = output;
        }
        
        @Override
        public void run()
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(mStream));
            
            try
            {
                while (true)
                {
                    int ch = in.read();
                    if (ch == -1) return;
                    
                    // put blocks once the queue is full, so this thread stalls until waitForOutput
                    // drains characters. It ends on end of stream, an I/O error or an interrupt.
                    mOutput.put(Character.valueOf((char)ch));
                }
            }
            catch (IOException ioe)
            {
            }
            catch (InterruptedException ie)
            {
            }
        }
        
        /** Stream to read from */
        private InputStream mStream;
        /** Buffer for characters */
        private BlockingQueue<Character> mOutput;
    }
    
    /**
     * Tracks how far one fixed sequence has been matched in a character stream.
     */
    @SuppressWarnings("javadoc")
    static class SeqMatcher
    {
        SeqMatcher(String s)
        {
            seq = s.toCharArray();
            nextChar = 0;
        }
        
        void push(char c)
        {
            // Once fully matched, further characters are ignored until reset.
            if (nextChar < seq.length)
            {
                // On a mismatch the match restarts, and the same character is retested as a
                // possible first character. For "ab", pushing 'a','a','b' goes 1, 1, 2 (matched).
                if (c != seq[nextChar]) nextChar = 0;
                if (c == seq[nextChar]) nextChar++;                
            }
        }
        
        int pending()
        {
            return nextChar;
        }
        
        boolean isMatched()
        {
            if (nextChar == seq.length) return true;            
            return false;
        }

        void reset()
        {
            nextChar = 0;
        }
        
        char[] seq;                
        int nextChar;        
    }
    
    /**
     * Replaces every occurrence of the prompt in the text passing through with the replacement. A
     * partial match is held in mPending across write calls, so a prompt split over two writes is
     * still replaced. Held characters are released only when a later character breaks the match.
     */
    @SuppressWarnings("javadoc")
    static class PromptFilter extends FilterWriter
    {
        public PromptFilter(Writer out, String prompt, String replacement)
        {
            super(out);
            
            mPrompt = prompt.toCharArray();
            mReplacementPrompt = replacement;
            mNextChar = 0;
            mPending = new StringBuilder(prompt.length());
        }
        
        private String processChars(char[] cbuf, int off, int len)
        {
            StringBuilder out = new StringBuilder(len);            
            for (int ii = off; ii < (off + len); ii++)
            {
                char c = cbuf[ii];

                // Holds because mNextChar is reset to 0 as soon as it reaches the prompt length.
                assert(mNextChar < mPrompt.length);

                if (c != mPrompt[mNextChar] && mNextChar > 0)
                {
                    // The held prefix was not the prompt after all, so it is emitted unchanged
                    // before the current character is retested from the start.
                    out.append(mPending.toString());
                    mPending.setLength(0);
                    mNextChar = 0;
                    
                }
                
                if (c == mPrompt[mNextChar])
                {
                    mPending.append(c);
                    mNextChar++;
                    if (mNextChar == mPrompt.length)
                    {
                        out.append(mReplacementPrompt);
                        mPending.setLength(0);
                        mNextChar = 0;
                    }                    
                }
                else
                {
                    out.append(c);
                }
            }
            return out.toString();
        }
            
        @Override
        public void write(int c) throws IOException
        {
            char[] cbuf = new char[1];
            cbuf[0] = (char)c;

            super.write(processChars(cbuf, 0, 1));
            
            // Flushed on every write so remote output appears as it arrives rather than when a
            // buffer fills.
            super.flush();
        }
        
        @Override
        public void write(String str, int off, int len) throws IOException
        {            
            String s = processChars(str.toCharArray(), off, len);
            super.write(s.toCharArray(), 0, s.length());
            
            super.flush();
        }
        
        @Override
        public void write(char[] cbuf, int off, int len) throws IOException
        {
            String s = processChars(cbuf, off, len);
            super.write(s.toCharArray(), 0, s.length());
            
            super.flush();
        }
        
        private char[] mPrompt;
        private String mReplacementPrompt;
        private int mNextChar;
        private StringBuilder mPending;
    }
    
    /**
     * Obtains the hostname associated with an RSE connection
     * @param connName The RSE connection name
     * @return The connection hostname
     * @throws TargetControllerException A connection with <code>connName</code> does not already
     * exist
     */
    public static String getHostName(String connName) throws TargetControllerException
    {
        ensureRSEInitialised();
    
        /* Locate the existing connection */
        String profileID = RSECorePlugin.getTheSystemProfileManager().getDefaultPrivateSystemProfile().getName();        
        // Only the ssh terminal subsystem of the connection in the default private profile is
        // found. For profile "P" and connection "board" the ID is "P.board:ssh.terminals".
        String subSytemID = profileID + "." + connName + ":ssh.terminals";
        ISubSystem ss = RSECorePlugin.getTheSystemRegistry().getSubSystem(subSytemID);

        if (ss == null) throw new TargetControllerException(RSEConnection_LS.RSE_UNKNOWN_CONNECTION,
                                                           subSytemID);
        
        return ss.getHost().getHostName();
    }

    /**
     * Obtains the hostname associated with this connection
     * @return The connection hostname
     * @throws TargetControllerException The connection does not already exist
     */
    public String getHostName() throws TargetControllerException
    {
        return getHostName(mID);
    }
        
    /**
     * Creates a new RSE connection
     * @param connName A name to identify the new connection
     * @param in Stream to connect to stdin of process on remote machine
     * @param out Stream to send output from process on remote machine
     * @param err Stream to send standard error output from process on remote machine
     */
    RSEConnection(String connName, InputStream in, OutputStream out, OutputStream err)
    {
        mID = connName;
        mIn = in;
        // With a null out, mOut stays null and output sent to mOut is discarded.
        if (out != null) mOut = new PromptFilter(new PrintWriter(out), PROMPT, USER_PROMPT);
        mErr = err;
    }
    
    /** Connect to RSE service and setup pipes */
    void connect(IProgressMonitor progressMonitor) throws TargetControllerException
    {
        // Only one terminal per instance. disconnect clears mTerm so connect can be called again.
        if (mTerm != null) throw new TargetControllerException(RSEConnection_LS.RSE_ALREADY_CONNECTED, mID);

        ensureRSEInitialised();
        
        // 20 units: 10 for the subsystem connect and 10 for launching the terminal.
        SubMonitor mon = SubMonitor.convert(progressMonitor, 20);

        /* Locate the existing connection */
        String profileID = RSECorePlugin.getTheSystemProfileManager().getDefaultPrivateSystemProfile().getName();        
        String subSytemID = profileID + "." + mID + ":ssh.terminals";
        ISubSystem ss = RSECorePlugin.getTheSystemRegistry().getSubSystem(subSytemID);

        if (ss == null) throw new TargetControllerException(RSEConnection_LS.RSE_UNKNOWN_CONNECTION,
                                                           subSytemID);
        
        /* Make sure we're connected */
        try
        {
            ss.connect(mon.newChild(10), false);
        }
        catch (OperationCanceledException oce)
        {
            throw new TargetControllerException(RSEConnection_LS.RSE_LOGIN_CANCELLED);
        }
        catch (Exception e)
        {
            // A failure is ignored if the subsystem reports itself connected anyway.
            if (!ss.isConnected()) throw new TargetControllerException(RSEConnection_LS.RSE_CONNECTION_FAILED, ss.getHostAliasName(), e.getLocalizedMessage());
        }

        /* Start a terminal service to talk to the remote machine */
        TerminalServiceSubSystem tss = (TerminalServiceSubSystem)ss;
        ITerminalService terminalService = tss.getParentRemoteTerminalSubSystemConfiguration().createTerminalService(ss.getHost());
        
        try
        {
            mTerm = terminalService.launchTerminal(null, null, null, "", "", mon.newChild(10));
        }
        catch (SystemMessageException sme)
        {
            throw new TargetControllerException(RSEConnection_LS.RSE_CONNECTION_FAILED, ss.getHostAliasName(), sme.getLocalizedMessage());
        }
        
        /* Ensure terminal size is huge so output is well formatted */
        mTerm.setTerminalSize(1000, 1000);

        /* Setup all pipes */
        mRemoteIn = new BufferedWriter(new OutputStreamWriter(mTerm.getOutputStream()));
        
        if (mIn != null)
        {
            // This pipe and mRemoteIn both write to the same terminal stream, so user input and
            // commands can interleave.
            mInPipe = new StreamPipe("stdin",
                                     mTerm.getOutputStream(),
                                     mIn);
            mInPipe.start();
        }
                
        mRemoteOut = new ArrayBlockingQueue<Character>(1024);
        mOutReader = new ReaderThread(mTerm.getInputStream(), mRemoteOut);
        mOutReader.start();
        
        InputStream remoteErr = mTerm.getErrorStream();
        if (remoteErr != null)
        {
            // The stderr pipe is created only if the terminal exposes a separate error stream.
            mErrPipe = new StreamPipe("stderr", mErr, remoteErr);
            mErrPipe.start();
        }
        /* Send kick request to establish we have a shell after login */
        int retries = 5;
        while (retries > 0)
        {
            retries--;
            try
            {
                startProcess("#");
                
                String[] prompts = new String[1];
                prompts[0] = "#";
                if (-1 != waitForOutput(prompts, null, 100))
                {
                    retries = 0;
                }
            }
            catch (Exception e)
            {
            }
        }
        
        /* Ensure a different prompt on remote machine to detect end of output */
        try
        {
            // The empty quotes after the first character mean the echoed command line does not
            // contain PROMPT as one run. Only the prompt the shell prints afterwards can match,
            // because the shell joins the parts back into PROMPT.
            String cmd = "PS1=" + PROMPT.charAt(0) + "''" + PROMPT.substring(1);
            executeCommandQuiet(cmd, LOGIN_TIMEOUT);
            // A bare newline waits for one more prompt. This confirms the new prompt works and
            // passes it through mOut, where it shows as USER_PROMPT.
            executeCommand("", REMOTE_TIMEOUT);
        }
        catch (TargetControllerException e)
        {
            throw new TargetControllerException(RSEConnection_LS.SHELL_SETUP_FAILED, e.getLocalizedMessage());
        }
        
        progressMonitor.done();
    }

    /**
     * Creates a new file ops object to use with this connection
     * @return The file ops object
     */
    RSEFileOps createFileOps() throws TargetControllerException
    {
        return new RSEFileOps(this, mID);
    }
    
    /** Disconnects from RSE service */
    void disconnect()
    {
        try
        {
            if (mTerm != null)
            {
                mTerm.exit();
                // Waits at most 2 seconds for the shell to exit. mTerm is cleared in finally
                // either way.
                mTerm.waitFor(2000);
            }
        }
        catch (InterruptedException uhoh)
        {
        }        
        finally
        {
            mTerm = null;
        }

        try
        {
            if (mRemoteIn != null) mRemoteIn.close();
        }
        catch (IOException ioe)
        {
        }        
        if (mInPipe != null)
        {
            try
            {
                mInPipe.setDone();
                // The pipes get 100 ms each to stop and are then abandoned.
                mInPipe.join(100);
            }
            catch (InterruptedException uhoh)
            {
            }
        }
        if (mOutReader != null)
        {
            try
            {
                mOutReader.interrupt();
                // Waits without limit, so the reader must end through end of stream or by being
                // interrupted while blocked in put.
                mOutReader.join();
            }
            catch (InterruptedException uhoh)
            {
            }
        }
        if (mErrPipe != null)
        {
            try
            {
                mErrPipe.setDone();
                mErrPipe.join(100);
            }
            catch (InterruptedException uhoh)
            {
            }
        }
    }
 
    /**
     * Waits for one of a list of strings to appear in the output stream, 
     * possibly echoing all characters until it shows up
     * @param ss List of sequences to search for
     * @param out Object to receive text from the output stream or null if 
     * text is to be silently discarded
     * @param timeout Time to wait for string to appear in the output stream in milliseconds
     * @return The index in <code>ss</code> of the string that was found,
     * -1 if timed out
     * @throws IOException An error occurred copying the output stream data
     */
    int waitForOutput(String[] ss, Writer out, int timeout) throws IOException
    {
        /* Construct matching objects */
        SeqMatcher[] ms = new SeqMatcher[ss.length];
        for (int i = 0; i < ms.length; i++)
        {
            ms[i] = new SeqMatcher(ss[i]);
        }

        // A timeout of -1 means no limit. Any other value of 0 or less returns -1 without reading.
        // An interrupt also returns -1, just like a timeout.
        long finalTime = System.currentTimeMillis() + timeout;
        long currentTime;
        int result = -1;
        long toWait = timeout;
        /* A timeout of -1 waits without limit */
        while (result == -1 && (timeout == -1 || toWait > 0))
        {
            char next;
            try
            {
                /* Take next character, waiting if necessary */
                if (timeout != -1)
                {
                    Character nextc = mRemoteOut.poll(toWait, TimeUnit.MILLISECONDS);
                    if (nextc == null) break;
                    next = nextc.charValue();
                }
                else
                {
                    // Characters consumed here are gone from the queue; those after the match stay
                    // for the next wait. Matchers are fresh on each call, so a partial match is
                    // not carried over between calls.
                    next = mRemoteOut.take().charValue();
                }
            }
            catch (InterruptedException e)
            {
                break;
            }
                    
            /* Write to debug console if enabled */
            if (out != null) out.write(next);
            
            /* Check for match of string */
            for (int i = 0; i < ms.length; i++)
            {
                ms[i].push(next);
                if (ms[i].isMatched()) 
                {
                    result = i;
                    break;
                }
            }
                    
            currentTime = System.currentTimeMillis();
            toWait = finalTime - currentTime;
        }
        
        return result;
    }
    
    /**
     * Waits for one of a list of strings to appear in the output stream
     * @param ss List of sequences to search for
     * @param timeout Time to wait for string to appear in the output stream in milliseconds
     * @return The index in <code>ss</code> of the string that was found, 
     * -1 if timed out
     * @throws IOException An error occurred copying the output stream data
     */
    int waitForOutput(String[] ss, int timeout) throws IOException
    {
        return waitForOutput(ss, mOut, timeout);
    }
    
    /**
     * Waits until a string shows up in the output stream, 
     * possibly echoing all characters until it shows up
     * @param s String to search for
     * @param out Object to receive text from the output stream or null if 
     * text is to be silently discarded
     * @param timeout Time to wait for string to appear in the output stream in milliseconds
     * @return True if string <code>s</code> is found, false if timed out
     * @throws IOException An error occurred copying the output stream data
     */
    boolean waitForOutput(String s, Writer out, int timeout) throws IOException
    {
        String[] ss = new String[1];
        ss[0] = s;
        
        if (-1 != waitForOutput(ss, out, timeout)) return true;
        return false;
    }
    
    /**
     * Waits until a string shows up in the output stream
     * @param s String to search for
     * @param timeout Time to wait for string to appear in the output stream in milliseconds
     * @return True if string <code>s</code> is found, false if timed out
     * @throws IOException An error occurred copying the output stream data
     */
    boolean waitForOutput(String s, int timeout) throws IOException
    {
        return waitForOutput(s, mOut, timeout);
    }
    
    /**
     * Waits until the RSE server prompt shows up in the output stream, 
     * possibly echoing all characters until it shows up
     * @param out Object to receive text from the output stream or null if 
     * text is to be silently discarded
     * @param timeout Time to wait for prompt to appear in the output stream in milliseconds
     * @return True if the prompt is found, false if timed out
     * @throws IOException An error occurred copying the output stream data
     */
    boolean waitForPrompt(Writer out, int timeout) throws IOException
    {
        return waitForOutput(makePrompt(), out, timeout);
    }
    
    /** 
     * Return expected command prompt for user input stream
     * @return Expected prompt
     */
    private String makePrompt()
    {
        return PROMPT;
    }
    
    /**
     *  Waits until the RSE server prompt shows up in the output stream
     * @param timeout Time to wait for prompt to appear in the output stream in milliseconds
     * @return True if the prompt is found, false if timed out
     * @throws IOException An error occurred copying the output stream data
     */
    boolean waitForPrompt(int timeout) throws IOException
    {
        return waitForPrompt(mOut, timeout);
    }
    
    /**
     * Waits for one of a list of strings to appear in the output stream or for the command prompt to show up,
     * possibly echoing all characters until it shows up
     * @param ss List of sequences to search for
     * @param timeout Time to wait for string to appear in the output stream in milliseconds
     * @return The index in <code>ss</code> of the string that was found, 
     * -1 if timed out
     * @throws IOException An error occurred copying the output stream data
     */
    int waitForOutputOrPrompt(String[] ss, int timeout) throws IOException
    {
        /* Add prompt to sequences */
        List<String> ssop = new ArrayList<String>();
        ssop.addAll(Arrays.asList(ss));
        // The prompt goes last, so a result equal to ss.length means the prompt appeared.
        ssop.add(makePrompt());
        
        return waitForOutput(ssop.toArray(new String[0]), mOut, timeout);
    }
    
    /**
     * Use a remote shell to start a process on a remote system
     * @param cmd The process to execute
     * @throws TargetControllerException Problems sending the command
     */
    void startProcess(String cmd) throws TargetControllerException
    {
        /* Append a newline if not already present */
        if (!cmd.endsWith("\n")) cmd = cmd + "\n";

        try 
        {
            mRemoteIn.write(cmd);
            mRemoteIn.flush();
        }
        catch (IOException e)
        {
            throw new TargetControllerException(RSEConnection_LS.RSE_COMMAND_FAILED, cmd, e.getLocalizedMessage());
        }
    }
    
    /**
     * Execute a command on a remote system via SSH (or equivalent)
     * @param cmd Command to execute
     * @param out Object to receive text from the output stream or null if 
     * text is to be silently discarded
     * @param timeout Time to wait for command to execute in milliseconds
     * @throws TargetControllerException The command did not complete
     */
    private void doExecuteCommand(String cmd, Writer out, int timeout) throws TargetControllerException
    {
        /* Execute the command */
        startProcess(cmd);
        
        /* Wait for completion */
        try
        {
            // The text seen before the prompt includes the shell's echo of the command.
            if (!waitForPrompt(out, timeout)) throw new TargetControllerException(RSEConnection_LS.RSE_COMMAND_TIMED_OUT, cmd);
        }
        catch (IOException e2)
        {
            throw new TargetControllerException(RSEConnection_LS.RSE_COMMAND_FAILED, cmd, e2.getLocalizedMessage());
        }
    }
    
    /**
     * Execute a command on the remote system via SSH (or equivalent)
     * @param cmd Command to execute
     * @param timeout Time to wait for command to execute in milliseconds
     * @throws TargetControllerException The command did not complete 
     */
    void executeCommand(String cmd, int timeout) throws TargetControllerException
    {
        doExecuteCommand(cmd, mOut, timeout);
    }
    
    /**
     * Execute a command on the remote system via SSH (or equivalent) and discard all output
     * @param cmd Command to execute
     * @param timeout Time to wait for command to execute in milliseconds
     * @throws TargetControllerException The command did not complete 
     */
    void executeCommandQuiet(String cmd, int timeout) throws TargetControllerException
    {
        doExecuteCommand(cmd, null, timeout);
    }
    
    /**
     * Execute a command on the remote system via SSH (or equivalent) and discard all output
     * @param cmd Command to execute
     * @throws TargetControllerException The command did not complete 
     */
    void executeCommandQuiet(String cmd) throws TargetControllerException
    {
        executeCommandQuiet(cmd, REMOTE_TIMEOUT);
    }
    
    /**
     * Execute a command on the remote system via SSH (or equivalent) and get the output
     * @param cmd Command to execute
     * @param timeout Time to wait for command to execute in milliseconds
     * @return The text produced during command execution
     * @throws TargetControllerException The command did not complete 
     */
    String executeCommandToString(String cmd, int timeout) throws TargetControllerException
    {
        // The prompt arrives here unfiltered, as PROMPT rather than USER_PROMPT.
        CharArrayWriter str = new CharArrayWriter();
        doExecuteCommand(cmd, str, timeout);
        
        /* Extract data without control characters */
        String out = str.toString();
        int nlPos = out.indexOf("\n");
        // For output "ls\r\nfoo\r\nbar\r\n" followed by PROMPT, the result is "foo\r\nbar". For
        // "ls\r\n" followed by PROMPT, nlPos is 3 and trailPos is 2, so the result is "".
        int trailPos = out.lastIndexOf("\r\n" + makePrompt());
        if (trailPos <= nlPos) return "";
        
        return out.substring(nlPos + 1, trailPos);
    }
    
    /**
     * Execute a command on the remote system via SSH (or equivalent) and get the output
     * @param cmd Command to execute
     * @return The text produced during command execution
     * @throws TargetControllerException The command did not complete
     */
    String executeCommandToString(String cmd) throws TargetControllerException
    {
        return executeCommandToString(cmd, REMOTE_TIMEOUT);
    }
    
    /**
     * Get the return value of the last command executed
     * @return The result code, or -1 if it could not be parsed
     * @throws TargetControllerException The command did not complete
     */
    int getLastResult() throws TargetControllerException
    {
        // $? refers to the command run just before, so this must be called straight after the
        // command whose status is wanted.
        String res = executeCommandToString("echo res=$?", REMOTE_TIMEOUT);
        // For "res=2", indexOf gives 0, eq is 3, and the substring from 4 is "2". Any non-numeric
        // text there gives -1.
        int eq = res.indexOf("res=") + 3;
        res = res.substring(eq + 1);
        try
        {
            return Integer.parseInt(res);
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }
    
    /**
     * Change directory on remote system
     * @param path The absolute path of the directory to change to
     * @param out Object to receive text from the output stream or null if 
     * text is to be silently discarded
     * @throws TargetControllerException Command to change directory failed 
     */
    private void doChdir(String path, Writer out) throws TargetControllerException
    {
        String cmd = "cd " + shellQuote(path);
        doExecuteCommand(cmd, out, REMOTE_TIMEOUT);
        
        int res = getLastResult();
        if (res != 0) throw new TargetControllerException(RSEConnection_LS.RSE_CHDIR_FAILED, path, res);
    }
    
    /**
     * Change directory on remote system and send output of command to stream
     * @param path The absolute path of the directory to change to
     * @throws TargetControllerException Command to change directory failed 
     */
    void chdir(String path) throws TargetControllerException
    {
        doChdir(path, mOut);
    }
    
    /**
     * Change directory on remote system and discard output from command
     * @param path The absolute path of the directory to change to
     * @throws TargetControllerException Command to change directory failed 
     */
    void chdirQuiet(String path) throws TargetControllerException
    {
        doChdir(path, null);
    }
    
    /**
     * Change to the home directory on the remote system
     * @param out Object to receive text from the output stream or null
     * if text is to be silently discarded
     * @throws TargetControllerException Command to change directory failed 
     */
    void doChdirHome(Writer out) throws TargetControllerException
    {
        doExecuteCommand("cd", out, REMOTE_TIMEOUT);
        
        int res = getLastResult();
        if (res != 0) throw new TargetControllerException(RSEConnection_LS.RSE_CHDIR_HOME_FAILED, res);
    }
    
    /**
     * Change to the home directory on the remote system and send output to stream
     * @throws TargetControllerException Command to change directory failed 
     */
    void chdirHome() throws TargetControllerException
    {
        doChdirHome(mOut);
    }
    
    /**
     * Change to the home directory on the remote system and discard output
     * @throws TargetControllerException Command to change directory failed 
     */
    void chdirHomeQuiet() throws TargetControllerException
    {
        doChdirHome(null);
    }
    
    /**
     * Set an environment variable on the remote system
     * @param var The name of the variable to set
     * @param val The value to set it to
     * @throws TargetControllerException Error setting the variable
     */
    void setenv(String var, String val) throws TargetControllerException
    {
        /* Sanitise arguments */
        if (!var.matches("[a-zA-Z_][0-9a-zA-Z_]*")) throw new TargetControllerException(RSEConnection_LS.INVALID_ENVIRONMENT_VARIABLE_NAME);
        
        /* Quote command arguments */
        executeCommand("export " + var + "=" + shellQuote(val), REMOTE_TIMEOUT);
    }

    /**
     * Quote a string so the remote shell treats it as a single literal word
     * @param s The string to quote
     * @return The quoted string
     */
    private static String shellQuote(String s)
    {
        // Each single quote closes the quoted text, adds an escaped quote and reopens it. For
        // example, it's becomes 'it'\''s'.
        return "'" + s.replace("'", "'\\''") + "'";
    }
    
    /**
     * Ensure the RSE core plugin is initialised
     * @throws TargetControllerException RSE core plugin is not initialised
     */
    private static void ensureRSEInitialised() throws TargetControllerException
    {
        /* Ensure the RSE plugin is initialized */
        try 
        { 
           RSECorePlugin.getDefault();
           RSECorePlugin.waitForInitCompletion();
        }
        catch (InterruptedException e) 
        { 
           throw new TargetControllerException(RSEConnection_LS.RSE_INITIALISATION_FAILED);
        }
        if (RSECorePlugin.getDefault() == null) throw new TargetControllerException(RSEConnection_LS.RSE_INITIALISATION_FAILED);

        /* Ensure RSE has restored all previous state, wait if necessary */
        for (int i = 0; i < 10; i++)
        {
           if (RSECorePlugin.getThePersistenceManager().isRestoreComplete()) break;
    
           try 
           {
              Thread.sleep(100);
           } 
           catch (InterruptedException e)
           {
              break;
           }
        }
    }
        
    /** Identifier for the connection */
    private String mID;
    /** Stream to connect to stdin of process on remote machine */
    InputStream mIn;
    /** Stream to send output from process on remote machine */
    Writer mOut;
    /** Stream to send standard error output from process on remote machine */
    OutputStream mErr;
    
    /** Terminal used to talk to RSE machine */
    private ITerminalShell mTerm;
    /** Pipe between mIn and terminal */
    StreamPipe mInPipe;
    /** Writer to send to remote process's stdin */
    BufferedWriter mRemoteIn;
    /** Queue of characters read from mTerm's output stream */
    BlockingQueue<Character> mRemoteOut;
    /** Thread to read from mTerm's output stream */
    Thread mOutReader;
    /** Pipe between err stream and terminal */
    StreamPipe mErrPipe;
        
}
