/*
 * Shows the debugger's value of the expression under the mouse pointer as editor hover text.
 * getHoverInfo widens the hovered offset in both directions over the characters isIdentifierPart
 * accepts, then runs an Evaluate command through the default context's controller and waits for it
 * to finish. Evaluate has the debug service evaluate that text and formats the result for the
 * context's execution context. An empty hover region, a missing controller or any exception gives
 * no hover.
 */
package com.belbelio.debugger.source;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.variables.IValueService;
import com.belbelio.debug.service.variables.Value;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXContextManager;

import org.eclipse.cdt.ui.text.c.hover.ICEditorTextHover;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.IEditorPart;

/**
 * Text hover which uses debugger service to get the value of variables
 *
 */
@SuppressWarnings("restriction")
public class VariableValueTextHover implements ICEditorTextHover
{
    private static class Evaluate extends AbstractDebugCommand<String> {
        private String mExpression;

        private UXContext mContext;

        public Evaluate(UXContext context, String expression)
        {
            super(false);
            mExpression = expression;
            mContext = context;
        }

        /**
         * Runs through the controller's command queue: evaluates the expression, then converts the
         * returned Value to display text for the execution context captured when the command was
         * built.
         */
        @Override
        protected String execute() throws DebugException, NoConnection
        {
            IDebugService service = getService();

            // Ask the debugger to evaluate the expression
            Value value = service.evaluateExpression(mExpression, false);
            IValueService valueService = service.getValueService();
            return valueService.getValue(mContext.getExecutionContext(), value);
        }
    }

    @Override
    public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion)
    {
        if (hoverRegion.getLength() > 0) {
            int offset = hoverRegion.getOffset();
            try {
                IDocument doc = textViewer.getDocument();

                while (offset > 0 && isIdentifierPart(doc.getChar(offset))) {
                    offset--;
                }
                // The backward scan stops on the first character outside the expression, so
                // stepping forward one lands on its start. For "y = p->x" hovered on 'x', the scan
                // passes x, >, -, p, stops on the space, and text collection starts at 'p', giving
                // "p->x".
                offset++;

                StringBuilder buffer = new StringBuilder();
                int max = doc.getLength();
                char ch;
                // Collects forward until a non-expression character or the document end.
                while (offset < max && isIdentifierPart(ch = doc.getChar(offset++)) ) {
                    buffer.append(ch);
                }

                UXContext context = UXContextManager.getInstance().getDefaultContext();

                ConnectionController controller = context.getController();
                if (controller == null) {
                    return null;
                }

                // The get() call blocks the hover until the debugger returns the value.
                return controller.commands(false, false).execute(new Evaluate(context, buffer.toString())).get();
            }
            catch (Exception ex) {
            }
        }
        return null;
    }

    private boolean isIdentifierPart(char ch)
    {
        // Besides letters, digits and '_', this accepts '.', '-', '>', '[' and ']', so member
        // access, pointer arrows and subscripts such as a.b, p->x or arr[2] are captured whole.
        switch (ch) {
        case '.':
        case '-':
        case '>':
        case '[':
        case ']':
        case '_':
            return true;
        default:
            return Character.isLetterOrDigit(ch);
        }
    }

    @Override
    public IRegion getHoverRegion(ITextViewer textViewer, int offset)
    {
        return null;
    }

    @Override
    public void setEditor(IEditorPart editor)
    {
        // do nothing
    }

}
