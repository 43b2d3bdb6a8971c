/* Stand-in for Eclipse RSE (not served), whose one host is this machine: the terminals of this machine, each
 * a local shell in a pseudo-terminal (util-linux "script"), which echoes what is typed and ends lines with CR LF. */
package org.eclipse.rse.subsystems.terminals.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.subsystems.SubSystem;
import org.eclipse.rse.services.clientserver.messages.SystemMessage;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.services.terminals.ITerminalShell;

public class TerminalServiceSubSystem extends SubSystem
{
    public TerminalServiceSubSystem(IHost host, String absoluteName)
    {
        super(host, absoluteName);
    }

    public ITerminalServiceSubSystemConfiguration getParentRemoteTerminalSubSystemConfiguration()
    {
        // This stub ignores the host, ptyType and encoding: each terminal is a local sh under
        // script, started in the given directory or else the user's home, with the given
        // environment entries added and any command typed in as a line. RSE itself gives a
        // terminal service for the host that is passed in.
        return host -> (ptyType, encoding, environment, initialWorkingDirectory, commandToRun, monitor) ->
        {
            // An interactive shell prints its prompts; stderr is merged into stdout, as in a terminal.
            ProcessBuilder builder = new ProcessBuilder("script", "-qfec", "/bin/sh -i", "/dev/null")
                .redirectErrorStream(true);
            boolean home = initialWorkingDirectory == null || initialWorkingDirectory.isEmpty();
            builder.directory(new File(home ? System.getProperty("user.home") : initialWorkingDirectory));
            for (String entry : environment == null ? new String[0] : environment)
            {
                int eq = entry.indexOf('=');
                if (eq > 0)
                {
                    builder.environment().put(entry.substring(0, eq), entry.substring(eq + 1));
                }
            }
            try
            {
                Process process = builder.start();
                if (commandToRun != null && !commandToRun.isEmpty())
                {
                    process.getOutputStream().write((commandToRun + "\n").getBytes(Charset.defaultCharset()));
                    process.getOutputStream().flush();
                }
                monitor.done();
                return new LocalShell(process);
            }
            catch (IOException e)
            {
                throw new SystemMessageException(new SystemMessage(e.getLocalizedMessage()));
            }
        };
    }

    private static class LocalShell implements ITerminalShell
    {
        private final Process mProcess;

        LocalShell(Process process)
        {
            mProcess = process;
        }

        @Override
        public InputStream getInputStream()
        {
            return mProcess.getInputStream();
        }

        @Override
        public InputStream getErrorStream()
        {
            return null;
        }

        @Override
        public OutputStream getOutputStream()
        {
            return mProcess.getOutputStream();
        }

        /**
         * The terminal keeps its size.
         */
        @Override
        public void setTerminalSize(int newWidth, int newHeight)
        {
        }

        @Override
        public void exit()
        {
            try
            {
                mProcess.getOutputStream().close();
            }
            catch (IOException e)
            {
                // Already closed.
            }
            mProcess.destroy();
        }

        @Override
        public boolean waitFor(long timeout) throws InterruptedException
        {
            return mProcess.waitFor(timeout, TimeUnit.MILLISECONDS);
        }
    }
}
