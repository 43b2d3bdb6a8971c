package com.belbelio.debugger.control.target;

import java.text.MessageFormat;

/**
 * Target control exception class.
 */
public class TargetControllerException extends Exception
{

	/**
	 * Constructs exception.
	 *
	 * @param message the message of the exception
	 */
	TargetControllerException(String message)
	{
		// The text is used exactly as given, with no MessageFormat processing.
		super(message);
	}

	/**
	 * Constructs exception.
	 *
	 * @param message the message of the exception
	 * @param args formatting arguments
	 *
	 * @see java.text.MessageFormat
	 */
	public TargetControllerException(String message, Object... args)
	{
		// The message is a MessageFormat pattern, so literal single quotes and braces must be
		// escaped. A malformed pattern throws IllegalArgumentException.
		super(MessageFormat.format(message, args));
	}

	/**
	 * Constructs exception.
	 *
	 * @param message the message of the exception
	 * @param cause the cause of the exception
	 */
	public TargetControllerException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
