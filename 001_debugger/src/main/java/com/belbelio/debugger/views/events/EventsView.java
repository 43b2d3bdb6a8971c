/*
 * Defines the debugger's paged events view, whose pages are EventsPage instances, and static
 * helpers that open it. showEventsView finds or opens an unfrozen instance in a UX context and
 * activates it. autoActivate opens the view only for ITM or STM encoded trace sources. When the
 * current page shows a different source, it gives that page a fresh Configuration that selects the
 * new source with everything added.
 */
package com.belbelio.debugger.views.events;

import com.belbelio.debug.dtsl.ITraceSource;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXContextManager;
import com.belbelio.debugger.util.DebuggerUtils;
import com.belbelio.debugger.views.common.DebuggerPagedView;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.IPage;

public class EventsView extends DebuggerPagedView {

	public final static String EVENTS_PROPERTY = "EventsConfiguration";

    public static final String ID = "debugger.view.EventsView";

    public EventsView() {
        super(EventsView_LS.DEFAULT_MSG, EventsPage.class, "com.belbelio.debugger.ux.events");
    }
    
    /**
     * Makes the {@link EventsView} visible.
     */
    public static void showEventsView() {
    	showEventsView(UXContextManager.getInstance().getDefaultContext());
    }

    @Override
    protected String getViewId() {
        return ID;
    }

    @Override
    protected String getViewName() {
        return EventsView_LS.NAME;
    }

	public static void showEventsView(UXContext context) {
        DebuggerUtils.findAvailableView(ID, true, IWorkbenchPage.VIEW_ACTIVATE, context, DebuggerUtils.UNFROZEN_FILTER);
	}

	@Override
	protected String[] getPerViewAttributeKeys() {
		// The page configuration is kept per view under this single attribute key.
		return new String[] { EVENTS_PROPERTY };
	}
	
	public static boolean isEventCaptureType(ITraceSource traceSource)
	{
		// A null source is not a capture type, so autoActivate then returns null without opening
		// anything.
		if (traceSource == null) {
			return false;
		}

		boolean isCaptureType = false;

		switch (traceSource.getEncodingName())
		{
		case ITM:
		case STM:
			isCaptureType = true;
			break;
		}
		return isCaptureType;
	}
	
	public static IViewPart autoActivate(ConnectionController controller, ITraceSource trace) throws PartInitException {
		// Open the events view and set it to use the currently selected trace buffer if it is a supported type.
		if (isEventCaptureType(trace)) {
			// The result may be null or another view type and is returned as is; only an
			// EventsView whose current page is an EventsPage gets its configuration replaced.
			IViewPart view = autoActivate(ID);
			if (view instanceof EventsView) {
				EventsView eventsView = (EventsView) view;
				IPage fPage = eventsView.getCurrentPage();
				if (fPage instanceof EventsPage) {
					EventsPage eventsPage = (EventsPage) fPage;
					Configuration configuration = eventsPage.getConfiguration();
					// Names are compared, so a page already showing this source keeps its current
					// configuration.
					if (trace.getName().equals(configuration.getSelectedTraceSource()) == false) {
						configuration = new Configuration(controller.getEventController());
						configuration.setSelectedTraceSource(trace.getName(), trace.getEncodingName());
						configuration.addAll(true);
						eventsPage.setConfiguration(configuration);
					}
				}
			}
			return view;
		} 
		return null;
	}
}
