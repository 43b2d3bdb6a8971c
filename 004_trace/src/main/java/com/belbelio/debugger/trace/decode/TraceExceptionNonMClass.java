/*
 * Maps exception numbers to ITraceException values. The constants cover 0 to 15 by their ordinals.
 * For anything higher, up to 1023, get creates a numbered object on first request and caches it.
 */
package com.belbelio.debugger.trace.decode;

// Exceptions of the A and R class processors, numbered as the ETMv3 and PTM exception encodings
public enum TraceExceptionNonMClass implements ITraceException
{
	// No exception executing
	NO_EXCEPTION,

	// Halting debug mode entered
	DEBUG_HALT,

	// Secure monitor call
	SECURE_MONITOR_CALL,

	// Entry to hypervisor mode
	HYPERVISOR_ENTRY,

	// Asynchronous data abort
	ASYNC_DATA_ABORT,

	// Jazelle or ThumbEE check failure
	JAZELLE_THUMBEE_CHECK,

	// Reserved
	RESERVED_6,

	// Reserved
	RESERVED_7,

	// Processor reset
	PROCESSOR_RESET,

	// Undefined instruction
	UNDEFINED_INSTRUCTION,

	// Supervisor call
	SVC,

	// Prefetch abort or software breakpoint
	PREFETCH_ABORT,

	// Synchronous data abort or watchpoint
	DATA_ABORT,

	// Generic exception
	GENERIC,

	// Interrupt
	IRQ,

	// Fast interrupt
	FIQ;

	// returns the title of this exception
	@Override
	public String getTitle()
	{
		// The title is the constant's name, such as IRQ.
		return name();
	}

	// returns the number of this exception
	@Override
	public int getNumber()
	{
		// The number is the ordinal, so the constants must stay in exception-number order.
		return ordinal();
	}

	/**
	 * The decoders give up to 10 bits (ETMv4 exception packets); numbers past the constants have
	 * no defined meaning here and are made once each, titled by number.
	 */
	private static final int MAX_NUMBER = 1023;
	/**
	 * Indexed by exception number; only slots from 16 up are ever filled, each on the first
	 * request for that number.
	 */
	private static ITraceException sOtherCache[] = new ITraceException[MAX_NUMBER + 1];

	/**
	 * Returns null outside 0 to 1023.
	 */
	public static ITraceException get(final int exceptionNumber)
	{
		// For example, get(-1) and get(1024) both give null.
		if ((exceptionNumber < 0) || (exceptionNumber > MAX_NUMBER))
			return null;

		TraceExceptionNonMClass values[] = TraceExceptionNonMClass.values();
		// For example, get(14) returns IRQ, the fifteenth constant.
		if (exceptionNumber < values.length)
			return values[exceptionNumber];

		ITraceException other = sOtherCache[exceptionNumber];
		// For example, get(20) builds an object titled EXCEPTION_20 the first time and returns
		// that same object on every later call.
		if (other == null)
		{
			other = new ITraceException()
			{
				@Override
				public String getTitle()
				{
					return "EXCEPTION_" + exceptionNumber; //$NON-NLS-1$
				}

				@Override
				public int getNumber()
				{
					return exceptionNumber;
				}
			};
			sOtherCache[exceptionNumber] = other;
		}
		return other;
	}
}
