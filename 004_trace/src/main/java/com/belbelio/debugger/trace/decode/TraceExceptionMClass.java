package com.belbelio.debugger.trace.decode;

// M class exceptions
public enum TraceExceptionMClass implements ITraceException
{
	// No exception executing
	NO_EXCEPTION,

	 // Interrupt
	IRQ1,

	// Interrupt
	IRQ2,

	// Interrupt
	IRQ3,

	 // Interrupt
	IRQ4,

	// Interrupt
	IRQ5,

	// Interrupt
	IRQ6,

	// Interrupt
	IRQ7,

	// Interrupt
	IRQ0,

	// UsageFault. Gnerated due to undefined instruction, invalid PC load
	// by EXC_RETURN, illegal unaligned access, divide by zero and so on
	USAGE_FAULT,

	// Non maskable interrupt
	NMI,

	// SVCall
	SVC,

	// Debug monitor 
	DEBUG_MONITOR,

	// MemManage
	MEM_MANAGE,

	// PendSV
	PEND_SV,

	// SysTick
	SYS_TICK,

	// Reserved
	RESERVED_10,

	// Processor Reset
	PROCESSOR_RESET,

	// Reserved
	RESERVED_12,

	// Hard fault
	HARD_FAULT,

	// Reserved
	RESERVED_14,
	
	// Bus fault. Generated due to instruciton or vector fetch error, data error, lazy stacking
	// error or imprecise data error
	BUS_FAULT,
	
	// Reserved
	RESERVED_16,

	// Reserved
	RESERVED_17,

	// Interrupt
	IRQ8,

	// Interrupt
	IRQ9,

	// Interrupt
	IRQ10;
	
	// returns the title of this exception
	@Override
    public String getTitle()
	{
		return name();
	}

	// returns the number of this exception
	@Override
    public int getNumber()
	{
		// The number is the ordinal, so the constants must stay in exception-number order;
		// inserting one shifts every later number.
		return ordinal();
	}
	
	/**
	 * One slot per number 27 to 511; this and the index below assume exactly 27 constants (0 to
	 * 26).
	 */
	private static ITraceException sIRQCache[] = new ITraceException[511+1-27];
	
	/**
	 * Returns null outside 0 to 511; instances above 26 are made once and reused.
	 */
	public static ITraceException get(final int exceptionNumber)
	{
		// if out of range then
		if ((exceptionNumber < 0) || (exceptionNumber > 511))
			return null;
		
		// else it's valid, so find it in array
		TraceExceptionMClass values[] = TraceExceptionMClass.values();
		if (exceptionNumber < values.length)
			return values[exceptionNumber];
		
		// check cache
		int index = exceptionNumber - 27;
		ITraceException irq = sIRQCache[index];
		if (irq == null)
		{
			irq = new ITraceException()
			{
				@Override
				public String getTitle()
				{
					// Numbers past the constants continue the IRQ sequence: 27 gives "IRQ11",
					// after IRQ10 at 26.
					return "IRQ" + (exceptionNumber-16);
				}
				
				@Override
				public int getNumber()
				{
					return exceptionNumber;
				}
			};
		
			sIRQCache[index] = irq;
		}
		return irq;
	}
}
