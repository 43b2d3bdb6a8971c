package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.api.UXValue;

/**
 * A command to evaluate an address-valued expression.
 */
public class EvaluateAddressExpression extends AbstractDebugCommand<UXValue> {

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
     * @param expression The address-value expression to evaluate.
     * @param allowSideEffects If {@code true}, side-effects are allowed.
     */
    public EvaluateAddressExpression(IExecutionContext context, String expression, boolean allowSideEffects)
    {
        super(true);
        mContext = context;
        mExpression = expression;
        mAllowSideEffects = allowSideEffects;
        // The name and the raw expression text are recorded as arguments. The context and the
        // side-effect flag are not.
        setName("evaluate address");
        setArgs(expression);
    }


    /* (non-Javadoc)
     * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
     */
    @Override
    protected UXValue execute() throws DebugException
    {
        IDebugService service = getService();
        // The trailing true is the only difference from EvaluateExpression, which passes false for
        // the same evaluation. Keep the two classes matching in every other respect.
        return new UXValue(mContext, service.getValueService(), 
                           service.evaluateExpression(mExpression, mAllowSideEffects), true);
    }
}
