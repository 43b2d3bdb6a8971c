/*
 * Checked exception that keeps a short message apart from the detail text or cause, and turns it
 * into an error IStatus for the launcher plugin.
 */
package com.belbelio.debugger.control;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LaunchException extends Exception {

	private String mMessage;
	
	/**
	 * Here the detail string becomes the exception message, and msg is only exposed through
	 * getStatus.
	 */
	public LaunchException(String msg, String info) {
		super(info);
		mMessage = msg;
	}
	
	public LaunchException(String msg, Throwable info) {
		super(msg, info);
		mMessage = msg;
	}
	
	public IStatus getStatus() {
		return new Status(IStatus.ERROR, "com.belbelio.debugger.launcher2", mMessage, this);
	}
}
