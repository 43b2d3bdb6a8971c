package com.belbelio.debugger.api;

/**
 * Indicates a command was cancelled before execution.
 */
@SuppressWarnings("serial")
public class CommandCancelledException extends Exception
{
}
