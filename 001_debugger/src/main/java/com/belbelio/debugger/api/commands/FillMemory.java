package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * A command to fill a memory range with a value.
 */
public class FillMemory extends AbstractDebugCommand<NullObject> {

    //
    //  Private data.
    //
    private IExecutionContext   mExecContext;
    private IAddress            mStartAddress;
    private IAddress            mEndAddress;
    /**
     * Size of each fill element, as distinct from the length of the range between the start and
     * end addresses.
     */
    private int                 mSize;
    private String              mExpression;


    /**
     * Constructor.
     * 
     * @param execContext The execution context for the fill operation.
     * @param startAddress The address at which the fill begins.
     * @param endAddress The address at which the fill ends.
     * @param size The size of the data to fill with.
     * @param expression The expression that evaluates to the data to fill with.
     */
    public FillMemory(IExecutionContext execContext, IAddress startAddress, 
                      IAddress endAddress, int size, String expression)
    {
        super(true);
        mExecContext = execContext;
        mStartAddress = startAddress;
        mEndAddress = endAddress;
        mSize = size;
        mExpression = expression;
        setName("memory fill");
        // Unlike most commands here, all five fields are recorded as arguments, including the
        // execution context.
        setArgs(mExecContext, mStartAddress, mEndAddress, mSize, mExpression);
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected NullObject execute() throws DebugException
    {
        // The bounds, size and expression are handed over as given. This class never checks that
        // start precedes end or that size is positive.
        getService().fillMemory(mExecContext, mStartAddress, mEndAddress, mSize, mExpression);
        return NullObject.INSTANCE;
    }
}
