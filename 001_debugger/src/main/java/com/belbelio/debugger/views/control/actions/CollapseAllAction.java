package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.control.ControlView;

/**
 * Action which collapses all elements in the control view.
 * 
 */
public class CollapseAllAction extends AbstractDebugAction {
    
    /** The debug view. */
    private ControlView mView;
    
    /**
     * Create the collapse all action.
     * 
     * @param view the debug view
     */
    public CollapseAllAction(ControlView view) {
        super(CollapseAllAction_LS.TITLE, DebuggerPlugin.getImageDescriptor("CollapseAll.gif")); //$NON-NLS-1$
        // Enabled in every connection and execution state, because run() only calls into the view.
        setEnablement(ALWAYS_ENABLED);
        mView = view;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run() {
        // The view given to the constructor is not checked, so a null view fails here rather than
        // at construction.
        mView.collapseAll();
    }

}
