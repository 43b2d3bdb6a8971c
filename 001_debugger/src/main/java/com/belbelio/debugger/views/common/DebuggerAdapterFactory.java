/*
 * Builds debugger view pages on demand for the Eclipse adapter mechanism. When a
 * DebuggerPagedView.DummyPart is adapted to one of the page classes, getAdapter creates a fresh
 * page of that class, bound to the part's UXContext and view. getAdapterList reports page classes
 * to the adapter framework. No page is cached, so every successful adaptation yields a new
 * instance, and that instance registers itself as a context listener through the DebuggerPage
 * constructor until it is disposed.
 */
package com.belbelio.debugger.views.common;

import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.views.breakpoints.BreakpointPage;
import com.belbelio.debugger.views.codeCoverage.CodeCoveragePage;
import com.belbelio.debugger.views.data.DataPage;
import com.belbelio.debugger.views.debugConsole.DebugConsolePage;
import com.belbelio.debugger.views.disassembly.DisassemblyPage;
import com.belbelio.debugger.views.events.EventsPage;
import com.belbelio.debugger.views.expressions.ExpressionsPage;
import com.belbelio.debugger.views.history.HistoryPage;
import com.belbelio.debugger.views.memory.MemoryPage;
import com.belbelio.debugger.views.modules.ModulesPage;
import com.belbelio.debugger.views.register.RegisterPage;
import com.belbelio.debugger.views.screen.ScreenPage;
import com.belbelio.debugger.views.semihostingConsole.SemihostingConsolePage;
import com.belbelio.debugger.views.symbols.functions.FunctionsPage;
import com.belbelio.debugger.views.target.TargetPage;
import com.belbelio.debugger.views.targetConsole.TargetConsolePage;
import com.belbelio.debugger.views.trace.TracePage;
import com.belbelio.debugger.views.variables.VariableTreePage;

import org.eclipse.core.runtime.IAdapterFactory;

public class DebuggerAdapterFactory implements IAdapterFactory
{
    /**
     * Returns null for anything that is not a DummyPart and for any adapter type not matched
     * below. Matching uses == on Class objects, so only the exact page class is recognised, not a
     * subclass or an interface it implements.
     */
    public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) 
    {
        DebuggerPage retval = null;
        if (adaptableObject instanceof DebuggerPagedView.DummyPart)
        {
            DebuggerPagedView.DummyPart part = (DebuggerPagedView.DummyPart)adaptableObject;
            // The context and view come from the part itself, so the new page is anchored to the
            // context the part carries.
            UXContext context = part.mContext;
            if (adapterType == DisassemblyPage.class)
            {
                // Each branch constructs a new page. The caller owns it and must dispose it so
                // that it is removed from the UXContextManager listener list.
                retval = new DisassemblyPage(context, part.getView()); 
            }
            else if (adapterType == VariableTreePage.class)
            {
                retval = new VariableTreePage(context, part.getView());                
            }
            else if (adapterType == RegisterPage.class)
            {
                retval = new RegisterPage(context, part.getView());                
            }
            else if (adapterType == ExpressionsPage.class)
            {
                retval = new ExpressionsPage(context, part.getView());                
            }
            else if (adapterType == MemoryPage.class)
            {
                retval = new MemoryPage(context, part.getView());                
            }
            else if (adapterType == ScreenPage.class)
            {
                retval = new ScreenPage(context, part.getView());                
            }
            else if (adapterType == DebugConsolePage.class)
            {
                retval = new DebugConsolePage(context, part.getView());                
            }
            else if (adapterType == SemihostingConsolePage.class)
            {
                retval = new SemihostingConsolePage(context, part.getView());                
            }
            else if (adapterType == TargetConsolePage.class)
            {
                retval = new TargetConsolePage(context, part.getView());                
            }
            else if (adapterType == HistoryPage.class)
            {
                retval = new HistoryPage(context, part.getView());                
            }
            else if (adapterType == BreakpointPage.class)
            {
                retval = new BreakpointPage(context, part.getView());                
            }
            else if (adapterType == TracePage.class)
            {
                retval = new TracePage(context, part.getView());                
            }
            else if (adapterType == TargetPage.class)
            {
                retval = new TargetPage(context, part.getView());                
            }
            else if (adapterType == ModulesPage.class)
            {
                retval = new ModulesPage(context, part.getView());                
            }
            else if (adapterType == FunctionsPage.class)
            {
                retval = new FunctionsPage(context, part.getView());                
            }
            else if (adapterType == EventsPage.class)
            {
                retval = new EventsPage(context, part.getView());                
            }
            else if (adapterType == DataPage.class)
            {
                retval = new DataPage(context, part.getView());                
            }
            else if (adapterType == CodeCoveragePage.class)
            {
                retval = new CodeCoveragePage(context, part.getView());
            }
        }
        // retval is still null when no branch matched, which tells the adapter framework that no
        // adapter of that type is available.
        return retval;
    }

    /**
     * Returns a new array on each call that names fourteen page classes. Their order has no effect
     * on getAdapter, which tests the requested type branch by branch.
     */
    @SuppressWarnings("rawtypes") 
    public Class[] getAdapterList()     
    { 
        return new Class[] 
        { 
            DisassemblyPage.class, 
            MemoryPage.class,
            ScreenPage.class,
            DebugConsolePage.class,
            SemihostingConsolePage.class,
            TargetConsolePage.class,
            HistoryPage.class,
            BreakpointPage.class,
            VariableTreePage.class,
            RegisterPage.class,
            ExpressionsPage.class,
            TracePage.class,
            EventsPage.class,
            DataPage.class,
        }; 
    }
}
