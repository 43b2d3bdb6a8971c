/*
 * Toggles a breakpoint given by an address, a source location, or a function with a compilation
 * unit, each in a software or hardware form. Each constructor fills the fields for one of these
 * forms, plus the instruction set and the hardware flag. Execute first clears a DATA instruction
 * set to null. It then chooses the service call by the hardware flag, and within that by address,
 * then location, then the function form.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.abstraction.IInstructionSet;
import com.belbelio.debug.core.interfaces.target.abstraction.InstructionSets;
import com.belbelio.debug.service.ISourceLocation;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debugger.api.AbstractDebugCommand;

/**
 * Toggles a software or hardware breakpoint.
 */
public class ToggleBreakpoint extends AbstractDebugCommand<Breakpoint> {
    /**
     * Set by every constructor, but the hardware address and location calls never receive it.
     */
    private IInstructionSet mInstructionSet;
    /**
     * Chooses both the command name and which family of service calls execute uses.
     */
    private boolean mHardware = false;
    private IAddress mAddress;
    private ISourceLocation mLocation;
    /**
     * This field and the next are set only by the function constructor. When address and location
     * are both null, execute uses them as they are.
     */
    private String mFunction;
    private String mCompilationUnit;

    public ToggleBreakpoint(IInstructionSet instructionSet, IAddress address, boolean hardware) {
        super(true);
        mHardware = hardware;
        mInstructionSet = instructionSet;
        mAddress = address;
        if (hardware) {
            setName("toggleHardwareBreakpoint");
        } else {
            setName("toggleBreakpoint");
        }
        setArgs(instructionSet, address);
    }

    public ToggleBreakpoint(IInstructionSet instructionSet, ISourceLocation location,
            boolean hardware) {
        super(true);
        mHardware = hardware;
        mInstructionSet = instructionSet;
        mLocation = location;
        if (hardware) {
            setName("toggleHardwareBreakpoint");
        } else {
            setName("toggleBreakpoint");
        }
        setArgs(instructionSet,
                location.getFileName().getDebugFile() + ": " + location.getLineNumber());
    }

    public ToggleBreakpoint(IInstructionSet instructionSet, String function,
            String compilationUnit, boolean hardware) {
        super(true);
        mHardware = hardware;
        mInstructionSet = instructionSet;
        mFunction = function;
        mCompilationUnit = compilationUnit;
        if (hardware) {
            setName("toggleHardwareBreakpoint");
        } else {
            setName("toggleBreakpoint");
        }
        setArgs(instructionSet, mFunction, mCompilationUnit);
    }

    @Override
    protected Breakpoint execute() throws DebugException {
        // The equals call is made on DATA, so a null instruction set simply fails the test. The
        // field itself is overwritten, so any later execute sees null rather than DATA.
        if (InstructionSets.DATA.equals(mInstructionSet)) {
            mInstructionSet = null;
        }

        Breakpoint breakpoint = null;
        // Address wins over location, and location over the function form. The order matters only
        // if more than one is set, which the constructors here never do.
        if (mHardware) {
            if (mAddress != null) {
                breakpoint = this.getService().getBreakpointService().toggleHardwareBreakpoint(mAddress);
            } else if (mLocation != null) {
                breakpoint = this.getService().getBreakpointService().toggleHardwareBreakpoint(mLocation);
            } else {
                // Among the hardware calls, only the function form takes the instruction set.
                breakpoint = this.getService().getBreakpointService().toggleHardwareBreakpoint(mInstructionSet, mFunction,
                        mCompilationUnit);
            }
        } else {
            if (mAddress != null) {
                breakpoint = this.getService().getBreakpointService().toggleBreakpoint(mInstructionSet, mAddress);
            } else if (mLocation != null) {
                breakpoint = this.getService().getBreakpointService().toggleBreakpoint(mInstructionSet, mLocation);
            } else {
                breakpoint = this.getService().getBreakpointService().toggleBreakpoint(mInstructionSet, mFunction,
                        mCompilationUnit);
            }
        }
        return breakpoint;
    }

}
