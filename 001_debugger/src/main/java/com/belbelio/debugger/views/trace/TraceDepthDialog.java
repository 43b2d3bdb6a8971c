/*
 * Shows a text dialog, prefilled with the page's current trace depth, that takes a new depth. The
 * dialog accepts only whole numbers inside the page's minimum to maximum range. When OK is
 * pressed, the dialog closes, stores the number on the page and makes the page decode the trace
 * again.
 */
package com.belbelio.debugger.views.trace;

import com.belbelio.debugger.control.IWorkManager;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;

/**
 * Asks for the trace depth of a page: how many instructions are decoded from the end of the
 * trace. On OK the page stores the depth and decodes again.
 */
public class TraceDepthDialog extends InputDialog
{
    private final TracePage mPage;

    public TraceDepthDialog(TracePage page)
    {
        super(page.getSite().getShell(), TraceDepthAction_LS.TITLE,
                MessageFormat.format(TraceDepthDialog_LS.MESSAGE, TracePage.MIN_TRACE_DEPTH, TracePage.MAX_TRACE_DEPTH),
                Integer.toString(page.getTraceDepth()), new IInputValidator()
                {
                    @Override
                    public String isValid(String text)
                    {
                        try
                        {
                            // Spaces around the number are trimmed, so " 500 " is accepted. Text
                            // that is not a whole number throws here and falls through to the
                            // error message.
                            int depth = Integer.parseInt(text.trim());
                            if (depth >= TracePage.MIN_TRACE_DEPTH && depth <= TracePage.MAX_TRACE_DEPTH)
                            {
                                return null;
                            }
                        }
                        catch (NumberFormatException e)
                        {
                            // reported below
                        }
                        // A non-null string marks the input as invalid, so JFace keeps OK
                        // disabled. This covers both text that is not a number and numbers outside
                        // the range, such as one above the maximum.
                        return MessageFormat.format(TraceDepthDialog_LS.INVALID, TracePage.MIN_TRACE_DEPTH, TracePage.MAX_TRACE_DEPTH);
                    }
                });
        mPage = page;
    }

    @Override
    protected void okPressed()
    {
        super.okPressed();
        // This parse cannot fail, because OK can only be pressed while the validator accepts the
        // text. The page stores the depth before it decodes again, so the new decode uses the new
        // depth.
        mPage.setTraceDepth(Integer.parseInt(getValue().trim()));
        // The null work manager is passed because the dialog has no progress reporting of its own.
        mPage.updateFromEngine(IWorkManager.NULL_MANAGER, true);
    }
}
