package com.belbelio.debugger.control;

import com.belbelio.debugger.api.IDebugCommand;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * A FutureTask that runs a debug command for a connection and is labelled with a sequence number.
 */
public class CommandTask<T> extends FutureTask<T>{
	
	private IDebugCommand<T> mCommand;
	private StackTraceElement [] mStackTrace;
	private ConnectionController mController;
	
	private static volatile int nextSequenceNumber = 0;
	/**
	 * Numbers follow creation order and appear only in toString.
	 */
	private int mSequenceNumber = nextSequenceNumber++;
	

	public CommandTask (ConnectionController controller, IDebugCommand<T> command){
		// The command is the Callable that FutureTask runs.
		super(command);
		mController = controller;
		mCommand = command;
	}
	public IDebugCommand<T> getCommand(){
		return mCommand;
	}
	public ConnectionController getController(){
		return mController;
	}
	public void run(){
		super.run();
	}
	
	/**
	 * Records the stack trace of the caller. This is expensive, so it is
	 * only meant for debugging queue issues.
	 */
	public void fillInStackTrace(){
		Exception e = new RuntimeException();
		e.fillInStackTrace();
		mStackTrace = e.getStackTrace();
	}
	
	public StackTraceElement[] getStackTrace(){
		return mStackTrace;
	}
		
	/**
	 * Cancels the task without interrupting a running command, and then
	 * tells the command that it has been cancelled.
	 */
	public void cancel() {
		super.cancel(false); //never interrupts the running command
		// The command is told it was cancelled even when the task had already completed.
		mCommand.cancelled();
	}

	public T get() throws InterruptedException, ExecutionException{
		if (mController != null) {
			try {
				// The thread check runs before blocking; a failure is logged and rethrown as
				// ExecutionException.
				mController.checkThread();
			} catch (Exception e) {
				DebuggerPlugin.log(e);
				throw new ExecutionException(e);
			}
		}
		
		try {
			return super.get();
		} catch(CancellationException e) { 
			// Cancellation is reported as an ExecutionException naming the command, so callers
			// handle a single exception type.
			String msg = "Command was not executed because it was cancelled: " + mCommand.getName();
			throw new ExecutionException(msg, e);
		}
	}
	
	@Override
	public String toString(){
		return "[" + mSequenceNumber +"] " + mCommand;
	}
}
