/*
 * Paged view for function listings built from FunctionsPage pages; its static entry point locates
 * a usable functions view and asks the panel of its current page to select the functions
 * containing the given addresses.
 */
package com.belbelio.debugger.views.symbols.functions;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.util.DebuggerUtils;
import com.belbelio.debugger.views.common.DebuggerPagedView;

import java.util.Collection;

public class FunctionsView extends DebuggerPagedView
{
    public static final String ID = "debugger.view.symbols.FunctionsView";

    public FunctionsView()
    {
        super(FunctionsView_LS.DEFAULT_MSG, FunctionsPage.class, "com.belbelio.debugger.ux.functions");
    }

    @Override
    protected String getViewId()
    {
        return ID;
    }

    @Override
    protected String getViewName()
    {
        return FunctionsView_LS.NAME;
    }

    public static void showFunctionValues(Collection<IAddress> addresses, UXContext context)
    {
        DebuggerPagedView view = DebuggerUtils.findAvailableView(FunctionsView.ID, true, 1, context, null);
        if(view instanceof FunctionsView){
            ((FunctionsView)view).getOutlinePanel().selectFunctionsByAddress(addresses);
        }
    }
    
    private FunctionsPanel getOutlinePanel(){
        // Assumes the current page is a FunctionsPage, the page class passed to the superclass
        // constructor.
        return ((FunctionsPage)this.getCurrentPage()).getPanel();
    }
}
