package com.belbelio.debugger.control;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Container class for a connected PipedInputStream & PipedOutputStream
 */
public class Pipe
{
    /**
     * Standard piped streams expect the reader and writer on different threads. A single thread
     * writing more than the buffer size without reading will block.
     */
    protected final PipedInputStream mInputStream;
    protected final PipedOutputStream mOutputStream;

    /**
     * Get the processing InputStream of this pipe
     * 
     * @return the processing InputStream of this pipe
     */
    public InputStream getInputStream()
    {
        return mInputStream;
    }

    /**
     * Get the ready OutputStream of this pipe
     * 
     * @return the ready OutputStream of this pipe
     */
    public OutputStream getOutputStream()
    {
        return mOutputStream;
    }

    /**
     * Create a pipe, connecting an InputStream to an OutputStream of the supplied size
     *
     * @param size the size of the buffers involved within the piped streams, must be greater than zero
     */
    Pipe(int size)
    {
        // PipedInputStream rejects a size of zero or less with IllegalArgumentException.
        mInputStream = new PipedInputStream(size);

        PipedOutputStream out = null;
        try
        {
            // If connecting fails, the error is only logged and mOutputStream stays null, so
            // getOutputStream can return null.
            out = new PipedOutputStream(mInputStream);
        }
        catch (IOException e)
        {
            DebuggerPlugin.log(e);
        }
        mOutputStream = out;
    }
}
