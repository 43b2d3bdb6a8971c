package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.abstraction.IInstructionSet;
import com.belbelio.debug.core.interfaces.target.abstraction.InstructionSets;
import com.belbelio.debug.service.ISourceLocation;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debug.service.breakpoints.BreakpointProperties;
import com.belbelio.debugger.api.AbstractDebugCommand;

/**
 * Adds a breakpoint in the target by address, source location,
 * expression or breakpoint properties.
 * 
 * If the hardware flag is set, a hardware breakpoint is added; otherwise a
 * software breakpoint is added using the given instruction set.
 */
public class AddBreakpoint extends AbstractDebugCommand<Breakpoint>
{

	/**
	 * Only used by the address, location and expression constructors; a properties-based
	 * breakpoint takes its enabled state from the properties.
	 */
	private boolean mEnabled;

	/**
	 * Constructs an AddBreakpoint command.
	 * @param is the instruction set of an address to add the breakpoint at
	 * @param address the address to add the breakpoint at
	 * @param hardware whether the breakpoint is hardware
	 * @param enabled whether the breakpoint is enabled
	 */
	public AddBreakpoint(IInstructionSet is, IAddress address, boolean hardware, boolean enabled)
	{
		// All four constructors name the command "break", so history and logs show the same
		// command whichever target form is used.
		super(true);
		mEnabled = enabled;
		mHardware = hardware;
		mInstructionSet = is;
		mAddress = address;

		setName("break"); //$NON-NLS-1$
		setArgs(is, address, hardware);
	}

	/**
	 * Constructs an AddBreakpoint command.
	 * @param is the instruction set of a location to add the breakpoint at
	 * @param location the source location to add the breakpoint at
	 * @param hardware whether the breakpoint is hardware
	 * @param enabled whether the breakpoint is enabled
	 */
	public AddBreakpoint(IInstructionSet is, ISourceLocation location, boolean hardware,
			boolean enabled)
	{
		super(true);
		mHardware = hardware;
		mEnabled = enabled;
		mInstructionSet = is;
		mLocation = location;

		setName("break"); //$NON-NLS-1$
		// A location is recorded as "file:line", for example "main.c:42"; a null location is
		// recorded as null instead of throwing.
		setArgs(is, location == null ? null : (location.getFileName() + ":" + location.getLineNumber()), hardware);
	}

	/**
	 * Constructs an AddBreakpoint command.
	 * 
	 * @param is the instruction set of an expression
	 * @param expression to add a breakpoint with the given hardware flag
	 * @param hardware whether the breakpoint is hardware
	 * @param enabled whether the breakpoint is enabled
	 */
	public AddBreakpoint(IInstructionSet is, String expression, boolean hardware, boolean enabled)
	{
		super(true);
		mHardware = hardware;
		mEnabled = enabled;
		mInstructionSet = is;
		mExpression = expression;

		setName("break"); //$NON-NLS-1$
		setArgs(is, expression, hardware);
	}
	
	/**
	 * Constructs an AddBreakpoint command.
	 * 
	 * @param bps the breakpoint properties
	 */
	public AddBreakpoint(BreakpointProperties bps)
	{
		// No arguments are recorded here, so this form shows as a bare "break".
		super(true);
		mProperties = bps;
		setName("break"); //$NON-NLS-1$
	}

	/**
	 * Priority is properties first, then the hardware flag, then address before location before
	 * expression. Only the first non-null target is used.
	 */
	@Override
	protected Breakpoint execute() throws DebugException
	{
		// A data instruction set is not passed on to the breakpoint service
		if (InstructionSets.DATA.equals(mInstructionSet))
		{
			// Cleared before any branch, so every later call that takes an instruction set gets
			// null for data.
			mInstructionSet = null;
		}

		if (mProperties != null)
		{
			return getService().getBreakpointService().addBreakpoint(mProperties);
		}
		else
		if (mHardware)
		{
			// Hardware breakpoints never receive the instruction set.
			if (mAddress != null)
			{
				return getService().getBreakpointService().addHardwareBreakpoint(mAddress, mEnabled);
			}
			else
			if (mLocation != null)
			{
				return getService().getBreakpointService().addHardwareBreakpoint(mLocation, mEnabled);
			}
			else
			if (mExpression != null)
			{
				return getService().getBreakpointService().addHardwareBreakpoint(mExpression, mEnabled);
			}
		}
		else
		{
			if (mAddress != null)
			{
				return getService().getBreakpointService().addBreakpoint(mInstructionSet, mAddress, mEnabled);
			}
			else
			if (mLocation != null)
			{
				return getService().getBreakpointService().addBreakpoint(mInstructionSet, mLocation, mEnabled);
			}
			else
			if (mExpression != null)
			{
				return getService().getBreakpointService().addBreakpoint(mInstructionSet, mExpression, mEnabled);
			}
		}

		// Couldn't add a breakpoint because none of the arguments were populated
		return null;
	}


	private IAddress mAddress;
	private ISourceLocation mLocation;
	private String mExpression;
	private IInstructionSet mInstructionSet;
	private boolean mHardware = false;
	private BreakpointProperties mProperties;
}
