package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.api.UXValue;

/**
 * A command which can be used to evaluate a debugger expression.
 */
public class EvaluateExpression extends AbstractDebugCommand<UXValue> {

    //
    //  Private data.
    //
    private String                  mExpression;
    private boolean                 mAllowSideEffects;
    private IExecutionContext       mContext;


    /**
     * Constructor.
     * 
     * @param context Context in which to execute the expression.
     * @param expression The expression to evaluate.
     * @param allowSideEffects If {@code true}, side-effects are allowed.
     */
    public EvaluateExpression(IExecutionContext context, String expression, boolean allowSideEffects)
    {
        super(true);
        mContext = context;
        mExpression = expression;
        mAllowSideEffects = allowSideEffects;
        // Only the expression text is recorded as an argument. The context and the side-effect
        // flag are left out.
        setName("evaluate");
        setArgs(expression);
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected UXValue execute() throws DebugException
    {
        IDebugService service = getService();
        // The trailing false is what sets this apart from EvaluateAddressExpression, which wraps
        // the same evaluation result with true.
        return new UXValue(mContext, service.getValueService(), 
                           service.evaluateExpression(mExpression, mAllowSideEffects), false);
    }
}
