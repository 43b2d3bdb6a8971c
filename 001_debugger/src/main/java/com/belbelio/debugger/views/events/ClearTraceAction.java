/*
 * A JFace action titled from ClearTraceAction_LS with the ClearConsole.png image; running it calls
 * the page's clearTrace.
 */
package com.belbelio.debugger.views.events;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.jface.action.Action;

/**
 * Deletes the current contents of the trace log
 */
public class ClearTraceAction extends Action
{
	private EventsPage mPage;
	
	public ClearTraceAction(EventsPage page)
	{
		super(ClearTraceAction_LS.TITLE, DebuggerPlugin.getImageDescriptor("ClearConsole.png"));
		mPage = page;
	}

    @Override
    public void run()
    {
        mPage.clearTrace();
    }
}
