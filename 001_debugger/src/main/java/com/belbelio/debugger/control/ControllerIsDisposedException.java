package com.belbelio.debugger.control;

/**
 * This exception is thrown when an operation is performed on an already disposed
 * {@link ConnectionController} instance.
 */
public class ControllerIsDisposedException extends Exception {
	/**
	 * The message is fixed; it does not say which operation was attempted.
	 */
	public ControllerIsDisposedException() {
		super("Illegal operation performed on an already disposed connection");
	}
}
