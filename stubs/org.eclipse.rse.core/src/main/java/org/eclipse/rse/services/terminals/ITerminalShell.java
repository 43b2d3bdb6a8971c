/* Stand-in for Eclipse RSE (not served), whose one host is this machine: a shell in a terminal of the host. */
package org.eclipse.rse.services.terminals;

import java.io.InputStream;
import java.io.OutputStream;

public interface ITerminalShell
{
    /**
     * What the shell writes; with stderr merged in, as a terminal shows it.
     */
    InputStream getInputStream();

    /**
     * Null: a terminal has no separate error stream.
     */
    InputStream getErrorStream();

    OutputStream getOutputStream();

    void setTerminalSize(int newWidth, int newHeight);

    void exit();

    boolean waitFor(long timeout) throws InterruptedException;
}
