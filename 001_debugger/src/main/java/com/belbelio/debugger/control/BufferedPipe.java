/*
 * Copies bytes from the Pipe's input stream into a fixed-size ring buffer on a thread that the
 * constructor starts. It serves them through one shared InputStream, whose read waits until data
 * arrives or dispose is called. mark saves the read position and reset rewinds to it, so bytes
 * already read can be read again while the writer has not overwritten them. Every buffer position
 * is guarded by mBuffer's monitor, which also carries the wait and notify between the writer and
 * readers.
 */
package com.belbelio.debugger.control;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The BufferedPipe copies the pipe's output into a ring buffer on a
 * background thread. Its input stream supports mark and reset:
 * 
 * <ol>
 * <li> BufferedPipe.BufferInputStream b; pipe.getInputStream is b
 * <li> b.mark() -> BufferedPipe.mark()
 * <li> b.reset( ) -> BufferedPipe.reset()
 * </ol>
 * The mark captures the current read position, and then the reset returns
 * to that position.
 */

public class BufferedPipe extends Pipe implements Runnable{
	

	private byte[] mBuffer;
	private int mBufferSize;
	private int mWriteLoc = 0;
	private int mReadLoc = 0;
	private int mResetLoc = 0;
	private static final AtomicInteger threadId = new AtomicInteger(1);

	/**
	 * Returns the next byte as 0 to 255, or -1 once stopped. It waits at most 2 s per round, so a
	 * dispose, which does not notify, is seen within about 2 s.
	 */
	int remove(){
		if (mStop){
			return  -1;
		}
		synchronized (mBuffer){
			while(true){
				if (bytesAvailable() != 0){
					byte retval = mBuffer[mReadLoc];
					mReadLoc = (mReadLoc+1) % mBufferSize;
					return retval & 0xFF;
				}
				try {
					mBuffer.wait(2000);
				} catch (InterruptedException e) {
				}
				if (mStop) return -1;
			}
		}
	}
	
	void reset(){
		synchronized(mBuffer){
			mReadLoc = mResetLoc;
			mBuffer.notifyAll();
		}
	}
	
	void mark(){
		synchronized(mBuffer){
			mResetLoc = mReadLoc;
			mBuffer.notifyAll();
		}
	}
	private void insert(byte b) {
		synchronized (mBuffer){
			mBuffer[mWriteLoc] = b;
			mWriteLoc = (mWriteLoc + 1) % mBufferSize;
			// When the writer catches up with the reader, the oldest unread byte is dropped, so at
			// most size-1 bytes are readable; a size of 4 holds 3.
			if (mWriteLoc == mReadLoc){
				mReadLoc = (mReadLoc + 1) % mBufferSize;
			}
			// Moves the mark forward as well, so a later reset never points at overwritten data.
			if (mWriteLoc == mResetLoc){
				mResetLoc = (mResetLoc + 1) % mBufferSize;
			}
			mBuffer.notifyAll();
		}
	}

	private void insert(byte [] bytes){
		synchronized(mBuffer){
			for (byte b : bytes){
				insert(b);
			}
		}
	}
	
	/**
	 * Instance data
	 */
	volatile boolean  mStop = false;
	
	private InputStream mOut = null;
	
	public BufferedPipe (int pipeSize, String pipeName)
	{
		super(1024);
		mBufferSize = pipeSize;
		mBuffer = new byte[mBufferSize];
		// The copying thread starts in the constructor and is named after pipeName plus a counter
		// shared by all pipes.
		new Thread(this, pipeName + " " + threadId.getAndIncrement()).start();
	}
	public InputStream getInputStream(){
		synchronized(mBuffer){
			if (mOut == null){
				mOut = new BufferInputStream();
			}
			return mOut;
		}
	}
	public class BufferInputStream extends InputStream{
		public int read() throws IOException {
			return remove();
		}
		public int available() throws IOException{
			if (mStop){
				throw new IOException ("Pipe Closed");
			}
			return bytesAvailable();
		}
		public boolean markSupported(){
			return true;
		}
		public synchronized void mark(int readlimit){
			BufferedPipe.this.mark();
		}
		public synchronized void reset() throws IOException{
			BufferedPipe.this.reset();
		}
		public void close() throws IOException{
			dispose();
		}
	} 
	public void dispose (){
		mStop = true;
	}

	
	/**
	 * Equal positions mean empty. Returns -1 once stopped.
	 */
	int bytesAvailable(){
		if (mStop){
			return -1;
		}

		int retval = 0;
		synchronized (mBuffer){
			if (mWriteLoc > mReadLoc){
				retval = (mWriteLoc - mReadLoc);
			} else if (mReadLoc > mWriteLoc){
				// Wrapped case: with size 8, read at 6 and write at 2, the result is 8 - 6 + 2 =
				// 4.
				retval = (mBufferSize - mReadLoc + mWriteLoc);
			}
		}
		return retval;
	}
	
	public void run() {	
		try {	
			int bytesRead;
			while (!mStop) {				
				// Polls available and sleeps 10 ms when nothing is waiting, instead of blocking in
				// read.
				bytesRead=mInputStream.available();			
				if (bytesRead > 0) {		
					byte[] b = new byte[bytesRead];
					mInputStream.read(b);				
					insert(b);				
				} else {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						// Ignore interrupted
					}
				}
			}
		} catch (IOException ioe) {
			DebuggerPlugin.log(ioe);
		}
	}
	
	public void flush () throws IOException{		
			synchronized(mBuffer) {
				try {
					// Waits while the source still reports unread bytes; wait releases the monitor
					// so that insert can run and notify.
					while ((!mStop) && mInputStream.available() > 0){
						mBuffer.wait(1000);
					}
				} catch (InterruptedException e) {
					return; 
				}
			}		
	}
	
}
