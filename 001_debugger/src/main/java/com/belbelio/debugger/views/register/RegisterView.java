package com.belbelio.debugger.views.register;

import com.belbelio.debug.service.registers.RegisterValue;
import com.belbelio.debug.service.variables.RegisterLocation;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.util.DebuggerUtils;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.common.Freezable;
import com.belbelio.debugger.views.common.outline.OutlinePanel;

import java.util.Set;

/**
 * Module:  This class provides a multi-page view for the management of 
 * one or more RegisterPage pages.
 */
public class RegisterView extends DebuggerPagedView implements Freezable
{
    /** Ux View ID */
    public static final String ID = "debugger.view.NewRegisterView";


    public RegisterView()
    {
        // The page class given here is the type this view creates for each page.
        super(RegisterView_LS.DEFAULT_MSG,
              RegisterPage.class, 
              "com.belbelio.debugger.ux.registers");
    }

    
    /**
     * Expose a register in the view.
     * <p>
     * @param registerLocations the register locations for the registers to show
     * @param anchor the anchor point to use for a new view
     */
    public static void showRegister(Set<RegisterLocation> registerLocations, UXContext anchor)
    {
        // find a page to show the request in
        DebuggerPagedView view = DebuggerUtils.findAvailableView(ID,true,1,anchor,null);

        // show the register
        if (view instanceof RegisterView) {
        	// This is reached only when a RegisterView was found. Otherwise the request is dropped
        	// without error.
        	RegisterView rv = (RegisterView)view;
        	RegisterPanel rp = (RegisterPanel)rv.getOutlinePanel();
            rp.selectRegisters(registerLocations);
        }
    }

    /**
     * Expose a register value in the view.
     * <p>
     * @param registerValues the set of register values used to identify registers to show
     * @param anchor the anchor point to use for a new view
     */
    public static void showRegisterValues(Set<RegisterValue> registerValues, UXContext anchor)
    {
        // find a page to show the request in
        DebuggerPagedView view = DebuggerUtils.findAvailableView(ID,true,1,anchor,null);

        // show the register
        if (view instanceof RegisterView) {
        	// The same lookup is used as in showRegister. Registers here are selected by long name
        	// rather than by location.
        	RegisterView rv = (RegisterView)view;
        	RegisterPanel rp = (RegisterPanel)rv.getOutlinePanel();
            rp.selectRegisterValues(registerValues);
        }
    }

    
	OutlinePanel getOutlinePanel()
	{
    	// This assumes the current page is a RegisterPage. The panel is null before createPage has
    	// run and after the page is disposed.
    	return ((RegisterPage) getCurrentPage()).getPanel();
	}
    
	
    /* (non-Javadoc)
     * @see com.belbelio.debugger.views.common.Freezable#isFrozen()
     */
    public boolean isFrozen() 
    {
    	// The frozen state lives in the current page's panel, so switching pages can change the
    	// result.
    	return getOutlinePanel().isFrozen();
    }


	
    /* (non-Javadoc)
     * @see com.belbelio.debugger.views.common.Freezable#setFrozen(boolean)
     */
    public void setFrozen(boolean freeze) 
    {
    	// The panel also pushes the new state to its tree and updates the page's actions.
    	getOutlinePanel().setFrozen(freeze);
    }

    @Override
    protected String getViewId()
    {
        return ID;
    }

    @Override
    protected String getViewName()
    {
        return RegisterView_LS.NAME;
    }
}
