/*
 * Runs as a thread that copies bytes from one stream to another in chunks of at most 100 bytes.
 * Before each chunk is written and flushed, it goes to every registered listener as a String.
 * Copying ends at end of stream, after setDone, or silently on an IOException. ShellCopy creates
 * one of these per process stream and adds listeners before calling start.
 */
package com.belbelio.debugger.control.target;

import com.belbelio.shell.IProcStreamListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class StreamPipeCopy extends Thread
{
	/**
	 * Shared across all instances so each thread name gets a distinct number.
	 */
	private static AtomicInteger threadId = new AtomicInteger(1);
    private final OutputStream os;
    private final InputStream in;

    private final byte[] buffer = new byte[100];

    private volatile boolean done = false;
    private List<IProcStreamListener> listeners;
    
    /**
	 * @param os
	 *            OutputStream to redirect the piped data.
	 * @param in
	 *            InputStream to redirect the piped data
	 */
	public StreamPipeCopy(String name, OutputStream os, InputStream in) {
		super("StreamPipe " + name + " thread " + threadId.getAndIncrement());
		this.listeners = new ArrayList<IProcStreamListener>();
		this.os = os;
		this.in = in;
	}

    @Override
    public void run() {
        try {
            int count = -1;
            while (!done) {
                // The read blocks, so a setDone call takes effect only after the current read
                // returns.
                count = in.read(buffer, 0, buffer.length);
                if (count < 0) {
                    done = true;
                }

                // A zero-byte read is skipped, and the loop polls again.
                if (!done && count > 0) {
                	if ( listeners != null)
                	{
                		for (IProcStreamListener listener : listeners)
                			listener.inputReceived(new String(buffer, 0, count));
                	}

                    os.write(buffer, 0, count);
                    os.flush();
                }
                Thread.yield();
            }
        } catch (IOException e) {           
            //ignore broken pipes.
        }
    }

    /**
     * ShellCopy calls this on the stdin pipe after the process exits, then joins it.
     */
    public void setDone() {
        this.done = true;
    }
    
    public void addStreamListener(IProcStreamListener listener) {
        listeners.add(listener);
    }
}
