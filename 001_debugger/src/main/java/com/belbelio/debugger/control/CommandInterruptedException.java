package com.belbelio.debugger.control;

/**
 * <p>
 * Exception which is thrown when a command is interrupted during 
 * completion of a task.
 *
 */
public class CommandInterruptedException extends Exception {

	/**
	 * A checked exception, so callers of interruptible commands must catch or declare it.
	 */
	public CommandInterruptedException() {
		super();
	}

	public CommandInterruptedException(String message) {
		super(message);
	}

	public CommandInterruptedException(Throwable cause) {
		super(cause);
	}

	public CommandInterruptedException(String message, Throwable cause) {
		super(message, cause);
	}

}
