/*
 * Checked exception for failures while parsing channel lists; its four constructors only forward
 * the message and cause to Exception.
 */
package com.belbelio.debugger.views.events;

/**
 * Represents channels parse errors
 */
public class ChannelParseException extends Exception
{

	public ChannelParseException(String message)
	{
		super(message);
	}

	public ChannelParseException()
	{
		super();
	}

	public ChannelParseException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ChannelParseException(Throwable cause)
	{
		super(cause);
	}

}
