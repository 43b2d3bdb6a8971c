/*
 * Turns items dropped onto a control into expressions that an AddressTracker shows as memory. C
 * elements, memory ranges, symbols, outline nodes, values, outline rows and plain text each map to
 * an expression and an optional size expression. Most handlers pass the result straight to the
 * tracker. Outline nodes go through setExpression, which may evaluate the text in the tracker's
 * execution context to choose between the text and its address-of form and to build a sizeof
 * expression.
 */
package com.belbelio.debugger.views.common;

import com.belbelio.debug.service.types.CPointerType;
import com.belbelio.debugger.api.UXValue;
import com.belbelio.debugger.model.ValueTransfer;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.IMemoryRange;
import com.belbelio.debugger.views.common.outline.NodeTransferObject;
import com.belbelio.debugger.views.common.outline.VTNodeRow;
import com.belbelio.debugger.views.symbols.functions.SymbolTransfer;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.swt.widgets.Control;

/** Generic type definition of a drop for memory  */
public class MemoryDropper extends AddressTrackerDropper
{

	public MemoryDropper(AddressTracker tracker, Control control)
	{
		super(tracker, control);
	}

	@Override
	protected boolean dropElement(ICElement element)
	{
		// Uses only the element's name with no size, and goes through evaluateExpression rather
		// than updateExpression.
		getTracker().evaluateExpression(element.getElementName(), null, false);
		return true;
	}

	@Override
	protected boolean dropMemoryBlock(IMemoryRange range)
	{
        // An empty range is only logged; true is still returned, so the drop counts as handled.
        if (range.isEmpty())
        {
            DebuggerPlugin.log("Unable to drop item without an address");
        }
        else
        {
            long size = range.getSize();
            // A positive size is passed as decimal text, so 16 becomes "16"; a size of zero or
            // less leaves the size null.
            getTracker().evaluateExpression(range.getAddress().toString(), size > 0 ? Long.toString(size) : null, false);
        }
	    return true;
	}

	@Override
	protected boolean dropSymbolTransfer(SymbolTransfer transfer)
	{
        long size = transfer.getSize();

        // Functions are tracked by their expression and modules by their address; any other kind
        // is ignored but still reported as handled.
        switch (transfer.getType())
        {
        case FUNCTION:
            getTracker().updateExpression(transfer.getExpression(), size > 0 ? Long.toString(size) : null);
            break;
        case MODULE:
            getTracker().updateExpression(transfer.getAddress().toString(), size > 0 ? Long.toString(size) : null);
            break;
        default:
            break;
        }

	    return true;
	}

	@Override
	protected boolean dropNodeTransferObjects(NodeTransferObject[] nodes)
	{
        if (nodes != null && nodes.length > 0)
        {
             // Only the first dropped node is used; the rest are ignored.
             NodeTransferObject nto = nodes[0];
            if(nto.isExpression())
            {
                setExpression(nto.getExpression(), true, nto.getElementCount());
            }
            else
            {
                DebuggerPlugin.log("Unable to set drop object because is does not represent an address");
            }
        }

	    return true;
	}

	@Override
	protected boolean dropValueTransfer(ValueTransfer transfer)
	{
        getTracker().updateExpression(transfer.getValue().getLongName(), null);
        
	    return true;
	}

    @Override
    protected boolean dropNodeRow(VTNodeRow node)
    {
        if( node.hasExpressionTransfer() )
        {
            getTracker().updateExpression(node.getNodeTransfer().getExpression(), null);
            return true;
        }
        
        // Returning false reports that the row was not consumed because it carries no expression
        // transfer.
        return false;
    }

    @Override
    protected boolean dropText(String text)
    {
        getTracker().updateExpression(text, null);
        return true;
    }

    private void setExpression(String text, boolean expand, long elementCount)
    {
        // Without permission to evaluate expressions, the text is tracked as given with no size.
        if (getTracker().getController().getPermissions().canEvaluateExpressions())
        {
            UXValue value = evaluate(text);
            String expressionSizeof = null;

            // For an unexpanded pointer value the size covers the pointed-to data: text p with
            // elementCount 4 gives sizeof *(p) * 4, and a count of 1 or less gives sizeof *(p).
            if (!expand && (value != null) && (value.getType()) instanceof CPointerType) 
            {
                if (elementCount > 1)
                {
                    expressionSizeof = String.format("sizeof *(%s) * %d", text, elementCount);
                }
                else
                {
                    expressionSizeof = String.format("sizeof *(%s)", text);
                }
            }
            else if (expand)
            {
                expressionSizeof = String.format("sizeof(%s)", text);
            }
            final String expressionAndress = String.format("&(%s)", text);

            if (expand)
            {
                // Probes whether &(text) evaluates; if it does, that address form is tracked,
                // otherwise the raw text is used with the same size.
                UXValue adressOfValue = evaluate(expressionAndress);

                if (adressOfValue != null)
                {
                    getTracker().updateExpression(expressionAndress, expressionSizeof);
                }
                else
                {
                    // the address-of expression could not be evaluated, use the text as is
                    getTracker().updateExpression(text, expressionSizeof);
                }
            }
            else
            {
                // When not expanding, text that evaluates is tracked as is; otherwise its
                // address-of form is tracked instead.
                if (value != null)
                {
                    getTracker().updateExpression(text, expressionSizeof);
                }
                else
                {
                    getTracker().updateExpression(expressionAndress, expressionSizeof);
                }
            }
        }
        else
        {
            getTracker().updateExpression(text, null);
        }
    }

    /** Evaluates the expression, returning null if evaluation fails */
    private UXValue evaluate(String address)
    {
        UXValue value = null;

        // Any exception, including a failed evaluation, leaves the result null, which callers
        // treat as not evaluable.
        try
        {
            value = getTracker().getController().commands(false, false)
                                            .evaluateExpressionAndWait(getTracker().getContext().getExecutionContext(), address, false);
        }
        catch (Exception ignored)
        {

        }
        return value;
    }
}
