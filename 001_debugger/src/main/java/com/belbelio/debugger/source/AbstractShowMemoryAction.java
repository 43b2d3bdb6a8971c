package com.belbelio.debugger.source;

import com.belbelio.debugger.views.memory.MemoryView;

import org.eclipse.jface.action.IAction;

/**
 * Abstract 'Show Memory' action delegate that shows the memory for the current 
 * object under selection.
 */
public class AbstractShowMemoryAction extends AbstractEditorAction
{
    /**
     * Flag passed on to the memory view; it holds the inverse of the
     * constructor's dereference argument.
     */
    protected boolean mDereference = false;
    
    /**
     * Default constructor.
     * 
     * @param dereference if true this action will de-reference the selection
     */
    public AbstractShowMemoryAction(final boolean dereference)
    {
        // do not enable this action on empty selection
        super(false);
        
        // So a dereference argument of true stores false, and false stores true.
        this.mDereference = !dereference;
     }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    @Override
    public void run(IAction action)
    {
        // obtain selection expression.
        String expression = getTextSelection();
        
        // With no usable selected text, nothing is opened.
        if (expression != null)
        {
            // pass expression to open memory view.
            MemoryView.openMemoryView(expression, mDereference, getCurrentContext());
        }
    }
}
