package com.belbelio.debugger.views.disassembly;

import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXContextManager;
import com.belbelio.debugger.util.DebuggerUtils;
import com.belbelio.debugger.util.IMemoryRange;
import com.belbelio.debugger.util.IViewFilter;
import com.belbelio.debugger.views.common.AddressTracker;
import com.belbelio.debugger.views.common.AddressTracker_LS;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.common.Freezable;

import org.eclipse.ui.part.IPage;

/**
 * View for displaying disassembly.
 * 
 */
public class DisassemblyView extends DebuggerPagedView implements Freezable
{

    /**
     * Used both to look up an open view and as this view's reported id.
     */
    public static final String   ID                    = "debugger.view.DisassemblyView"; //$NON-NLS-1$
    
    public static final IViewFilter LOCATION_TRACKING_FILTER = new DisassemblyLocationTrackingFilter();

    public DisassemblyView()
    {   
        super(DisassemblyView_LS.DEFAULT_MSG, DisassemblyPage.class, "com.belbelio.debugger.ux.disassembly"); //$NON-NLS-1$
    }

    /**
     * Shows the disassembly view with location tracking in the default context.
     */
    public static void showDisassemblyView()
    {
        // A null expression becomes location tracking below, and the null size is passed on to the
        // tracker unchanged.
        showDisassemblyView(null, null, UXContextManager.getInstance().getDefaultContext());
    }

    @Override
    protected String getViewId() 
    {
        return ID;
    }    
    
    @Override
    protected String getViewName() 
    {
        return DisassemblyView_LS.NAME;
    }
    
    
    /**
     * Updates the disassembly view location tracking expression.
     * 
     * @param expression disassembly location tracking expression
     * @param size expression providing the size
     * 
     */
    public static void showDisassemblyView(String expression, String size, UXContext uxContext)
    {
        // A null or empty expression means "follow the current location".
        if (expression == null || expression.isEmpty())
        {
            expression = AddressTracker_LS.LOCATION_TRACKING;
        }
        
        // If no view is found, or its page is not a disassembly page, the request is dropped
        // without any notice.
        DebuggerPagedView view = DebuggerUtils.findAvailableView(ID, true, 2, 
                uxContext, LOCATION_TRACKING_FILTER);
        if (view != null)
        {
            IPage page = view.getCurrentPage();
            if (page instanceof DisassemblyPage)
            {
                DisassemblyPage disassemblyPage = (DisassemblyPage) page;
                AddressTracker tracker = disassemblyPage.getTracker();
                tracker.updateExpression(expression, size);
            }
        }
    }
    
    /**
     * Shows the disassembly view and evaluates a provided disassembly expression.
     * 
     * @param expression disassembly expression
     */
    public static void showDisassemblyView(String expression, boolean full, UXContext uxContext)
    {
        // Unlike the overload above, this one also requires the found view to be a
        // DisassemblyView.
        DebuggerPagedView view = DebuggerUtils.findAvailableView(ID, true, 2, 
                uxContext, LOCATION_TRACKING_FILTER);
        
        if (view instanceof DisassemblyView)
        {
            DisassemblyView disassemblyView = (DisassemblyView)view;
            IPage page = disassemblyView.getCurrentPage();
            if (page instanceof DisassemblyPage)
            {
                DisassemblyPage disassemblyPage = (DisassemblyPage)page;
                disassemblyPage.evaluateExpression(expression, full);
            }
        } 
    }
    
    /**
     * Shows the disassembly view for a given memory range. If the memory range
     * parameter is null, then it will just redo the disassembly call for
     * the given page.
     * 
     * @param memoryRange memory range to display
     */
    public static void showDisassemblyView(IMemoryRange memoryRange, UXContext uxContext)
    {
        DebuggerPagedView view = DebuggerUtils.findAvailableView(ID, true, 2, 
                uxContext, LOCATION_TRACKING_FILTER);
        
        if (view instanceof DisassemblyView)
        {
            DisassemblyView disassemblyView = (DisassemblyView)view;
            IPage page = disassemblyView.getCurrentPage();
            if (page instanceof DisassemblyPage)
            {
                DisassemblyPage disassemblyPage = (DisassemblyPage)page;
                
                // A null range re-applies the tracker's current address and range expressions,
                // which makes the page evaluate them again.
                if (memoryRange == null)
                {
                    AddressTracker tracker = disassemblyPage.getTracker();
                    // getCurrentItem() is used without a null check, so the tracker must already
                    // hold an item.
                    tracker.updateExpression(tracker.getCurrentItem().getAddressExpression(), tracker.getCurrentItem().getRangeExpression());
                }
                else
                {
                    disassemblyPage.getPanel().dropMemoryBlock(memoryRange);
                }
            }
        } 
    }
    
    /**
	*   The following methods are used to support the {@link Freezable} interface
	*/

    DisassemblyPanel getDisassemblyPanel()
    {
        // Returns null when the current page is not a disassembly page, for example when no page
        // exists yet.
        IPage currentPage = getCurrentPage();
        if (currentPage instanceof DisassemblyPage)
        {
            return ((DisassemblyPage)currentPage).getPanel();
        }
        return null;
    }


   /**
    * Implements {@link Freezable#isFrozen()}.
    * @return <code>true</code> if the view is frozen
    */

    @Override
    public boolean isFrozen()
    {
        DisassemblyPanel panel = getDisassemblyPanel();
        if (panel != null)
        {
            return panel.isFrozen();
        }
        // With no disassembly panel, the view reports itself as not frozen.
        return false;
    }


   /**
    * Implements {@link Freezable#setFrozen(boolean)}.
    * @param frozen set to <code>true</code> to freeze the view
    */

    @Override
    public void setFrozen(boolean frozen)
    {
        DisassemblyPanel panel = getDisassemblyPanel();
        if (panel != null)
        {
            // Without a panel the request is ignored, so a later isFrozen() still returns false.
            panel.setFrozen(frozen);
        }
    }

} // end DisassemblyView class
