/*
 * Console page that carries semihosting traffic between the debugged application and the user. A
 * single static listener, registered globally once through initSemihostingEventListener, reacts to
 * a read-from-console request. It opens the semihosting view on the UI thread and switches that
 * view's current page into input mode. Each page hooks into the controller's application pipes on
 * registration and removes its pipes listener on unregistration.
 */
package com.belbelio.debugger.views.semihostingConsole;

import com.belbelio.debug.core.interfaces.semihosting.SemihostingReadFromConsoleEvent;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.ISemihostingReadFromConsoleEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.common.AbstractConsolePage;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.eclipse.toolkit.utility.AnalyticsCollector;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Console page within the {@link SemihostingConsoleView}. A global listener
 * opens the view and waits for input when the target reads from the console.
 *
 */
public class SemihostingConsolePage extends AbstractConsolePage  {

	/**
	 * Global listener in which only read-from-console events lead to any action; plain update
	 * events are ignored.
	 */
	public static final class SemihostingEventListener
	        implements ISemihostingReadFromConsoleEventListener
	{
		@Override
        public void observeEvent(ConnectionController controller, UpdateEvent event) {
		    // Ignore
        }

        @Override
        public void observeEvent(ConnectionController controller,
                                 SemihostingReadFromConsoleEvent event)
	    {
	        // Workbench and widget work is queued to the display thread with asyncExec, since SWT
	        // allows UI access only there. The listener returns without waiting.
	        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
	            
	            @Override
	            public void run() {
	                try {
	                    IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	                    IWorkbenchPage page = activeWorkbenchWindow.getActivePage();

	                    // showView opens the view if needed and activates it. The instanceof check
	                    // skips the input step when some other part comes back.
	                    IViewPart foundview = page.showView(SemihostingConsoleView.ID);
	                    if (foundview instanceof SemihostingConsoleView) {
	                        SemihostingConsoleView props = (SemihostingConsoleView)foundview;
	                        SemihostingConsolePage userPage = (SemihostingConsolePage) props.getCurrentPage();
	                        userPage.startSemihostingInput();
	                    }
	                } catch (PartInitException ex) {
	                    // A failure to open the view is only logged, and the read request then
	                    // gets no input mode.
	                    DebuggerPlugin.log(ex);
	                }
	            }
	        });

	    }

        @Override
        public IDebuggerEventListener.Priority getPriority()
        {
            return IDebuggerEventListener.Priority.NORMAL;
        }
    }

	/**
	 * Shared by all pages and null until initSemihostingEventListener first runs.
	 */
	private static SemihostingEventListener sListener;

	public SemihostingConsolePage(UXContext uxContext, DebuggerPagedView view)
	{
	    super(uxContext, view);
	    AnalyticsCollector.addToCount("debugger", "create_view_app_console", 1L);
	}

    /**
     * Being synchronized around the null check, concurrent callers register exactly one global
     * listener, and later calls do nothing.
     */
    public synchronized static void initSemihostingEventListener()
    {
        if (sListener == null) {
            sListener = new SemihostingEventListener();
            ConnectionManager.getInstance().addGlobalDebuggerEventListener(sListener);
        }
    }

	/**
	 * Put the UX into semihosting input mode.
	 */
	protected void startSemihostingInput()
	{
        // Start waiting for input on the console
        mLineBufferControl.setWaitingForInput(true);
        // Focus follows the waiting flag so that the user's typing lands in the console line
        // buffer.
        mLineBufferControl.forceFocus();
	}

   @Override
    protected String getViewIdentifier()
    {
        return SemihostingConsoleView.ID;
    }

    @Override
    protected void registerControllerPipes()
    {
        mController.addApplicationPipesListener(this);
        // Registers for pipe changes and also connects the pipes the controller already has.
        connectSemihostingPipes(mController.getApplicationPipes());
    }

    @Override
    protected void unregisterControllerPipes()
    {
        // Stop listening for semihosting messages from the application
        mController.removeApplicationPipesListener(this);
    }

    @Override
    protected String getThreadBasename()
    {
        return "UX Semihosting Stream Reader";
    }

    @Override
    protected String getNotEnabledMessage()
    {
        // Shown when semihosting is not enabled; it falls back to the warning text if the key is
        // missing.
        return SemihostingConsolePage_LS.NO_SEMIHOSTING;
    }
}
