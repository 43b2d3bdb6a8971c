/*
 * Eclipse workbench view for inspecting memory, built on the paged-view base with MemoryPage as
 * its page type. Other views use the static openMemoryView variants as entry points. Each one asks
 * DebuggerUtils for an available view with this ID, passing the unfrozen filter and VIEW_ACTIVATE,
 * and hands an expression, symbol or memory range to the MemoryPanel of that view's current page.
 * Freezing is delegated to the same panel, so it follows whichever page is current.
 */
package com.belbelio.debugger.views.memory;

import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.util.DebuggerUtils;
import com.belbelio.debugger.util.IMemoryRange;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.common.Freezable;
import com.belbelio.debugger.views.common.outline.NodeTransferObject;
import com.belbelio.debugger.views.symbols.functions.SymbolTransfer;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.IPage;

/**
 * This class controls all GUI and functionality relative to the memory view
 */
public class MemoryView extends DebuggerPagedView implements Freezable
{

    /**
     * Returned by getViewId and used by every openMemoryView variant to look up the view.
     */
    public static final String ID = "debugger.view.MemoryView"; //$NON-NLS-1$

    public MemoryView()
    {
        // Passes the localized default message and MemoryPage as the page class to
        // DebuggerPagedView.
        super(MemoryView_LS.DEFAULT_MSG,
              MemoryPage.class,
              "com.belbelio.debugger.ux.memory") ; //$NON-NLS-1$
    }

    @Override
    protected String getViewId()
    {
        return ID ;
    }

    @Override
    protected String getViewName()
    {
        return MemoryView_LS.NAME ;
    }

    /**
     * This variant is meant to load drag & drop and context objects
     */
    public static void openMemoryView(NodeTransferObject object,
                                      boolean dereference,
                                      UXContext context)
    {
        // If the result is not a MemoryView, or its current page is not a MemoryPage, the drop is
        // ignored without notice.
        DebuggerPagedView view = DebuggerUtils.findAvailableView(ID, true, IWorkbenchPage.VIEW_ACTIVATE, context, DebuggerUtils.UNFROZEN_FILTER) ;

        if ( view instanceof MemoryView )
        {
            MemoryView memoryView = (MemoryView)view ;
            if ( memoryView.hasMemoryPanel() )
            {
                MemoryPanel memoryPanel = memoryView.getMemoryPanel() ;
                // The element count carried by the transfer object is passed along with the
                // expression.
                memoryPanel.setExpression(object.getExpression(), dereference, object.getElementCount()) ;
            }
        }
    }

    public static void openMemoryView( SymbolTransfer symbol, UXContext context )
    {
        DebuggerPagedView view = DebuggerUtils.findAvailableView(ID, true, IWorkbenchPage.VIEW_ACTIVATE, context, DebuggerUtils.UNFROZEN_FILTER) ;

        if ( view instanceof MemoryView )
        {
            MemoryView memoryView = (MemoryView)view ;
            if (memoryView.hasMemoryPanel())
            {
                MemoryPanel panel = memoryView.getMemoryPanel() ;
                // The symbol is passed to the panel as it is; the panel decides what memory to
                // show for it.
                panel.dropSymbol( symbol ) ;
            }
        }
    }

    public static void openMemoryView(IMemoryRange block, UXContext context)
    {
        DebuggerPagedView view = DebuggerUtils.findAvailableView(ID, true, IWorkbenchPage.VIEW_ACTIVATE, context, DebuggerUtils.UNFROZEN_FILTER) ;

        if ( view instanceof MemoryView )
        {
            MemoryView memoryView = (MemoryView)view ;
            if ( memoryView.hasMemoryPanel() )
            {
                MemoryPanel memoryPanel = memoryView.getMemoryPanel() ;
                memoryPanel.dropMemoryBlock(block) ;
            }
        }
    }

    /**
     * This variant is meant to load a simple expression
     */
    public static void openMemoryView(String expression,
                                      boolean dereference,
                                      UXContext context)
    {
        DebuggerPagedView view = DebuggerUtils.findAvailableView(ID, true, IWorkbenchPage.VIEW_ACTIVATE, context, DebuggerUtils.UNFROZEN_FILTER) ;

        if ( view instanceof MemoryView )
        {
            MemoryView memoryView = (MemoryView)view ;
            if ( memoryView.hasMemoryPanel() )
            {
                MemoryPanel memoryPanel = memoryView.getMemoryPanel() ;
                // A plain expression carries no element count, so 0 is passed.
                memoryPanel.setExpression(expression, dereference, 0L) ;
            }
        }
    }

    /**
     * @return the memory panel associated with the current page or
     *         null if none exists yet
     */
    private MemoryPanel getMemoryPanel()
    {
        // Stays null when the current page is not a MemoryPage.
        MemoryPanel memoryPanel = null ;

        IPage page = getCurrentPage() ;
        if ( page instanceof MemoryPage )
        {
            memoryPanel = ( (MemoryPage)page ).getMemoryPanel() ;
        }
        return memoryPanel ;
    }

    private boolean hasMemoryPanel()
    {
        // Callers check this before calling getMemoryPanel, so they never act on a page of another
        // type.
        return ( getCurrentPage() instanceof MemoryPage ) ;
    }

    //-----------------------------------------------------------------------------
    // Freezable implementation
    //-----------------------------------------------------------------------------

    @Override
    public boolean isFrozen()
    {
        // When no memory page is current, the view reports itself as not frozen.
        if ( hasMemoryPanel() )
        {
            return getMemoryPanel().isFrozen() ;
        }
        return false ;
    }

    @Override
    public void setFrozen(boolean frozen)
    {
        if ( hasMemoryPanel() )
        {
            // Without a memory page the request is dropped, so isFrozen keeps returning false.
            getMemoryPanel().setFrozen(frozen) ;
        }
    }
}
