/* Stand-in for the maker's shell library (not served): a thread copying an input stream to an output stream. */
package com.belbelio.shell;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamPipe extends Thread
{
    private final OutputStream mOut;
    private final InputStream mIn;
    private volatile boolean mDone;

    public StreamPipe(String name, OutputStream out, InputStream in)
    {
        super("StreamPipe " + name);
        setDaemon(true);
        mOut = out;
        mIn = in;
    }

    @Override
    public void run()
    {
        byte[] buffer = new byte[4096];
        try
        {
            // After setDone, what is already available is still copied; then the pipe stops.
            while (!mDone || mIn.available() > 0)
            {
                int count = mIn.read(buffer);
                if (count < 0)
                {
                    break;
                }
                mOut.write(buffer, 0, count);
                mOut.flush();
            }
        }
        catch (IOException e)
        {
            // A closed stream ends the pipe.
        }
    }

    /**
     * Asks the pipe to stop once the data available now is copied.
     */
    public void setDone()
    {
        mDone = true;
    }
}
