package com.belbelio.debugger.views.targetConsole;

import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.views.common.AbstractConsolePage;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.eclipse.toolkit.utility.AnalyticsCollector;

/**
 * This tab provides the control and display interface for the Pipes.
 */
public class TargetConsolePage extends AbstractConsolePage
{
    /**
     * Initializes the view
     *
     * @param controlContext management context this view is associated with
     * @param pagedView panel owning this tab item
     */
    public TargetConsolePage(UXContext controlContext, DebuggerPagedView pagedView)
    {
        super(controlContext, pagedView);

        // Counts one creation for each page instance, so a view that holds several pages adds
        // several counts.
        AnalyticsCollector.addToCount("debugger", "create_view_target_console", 1L); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.views.common.AbstractConsolePage#getViewIdentifier()
     */
    @Override
    protected String getViewIdentifier()
    {
        return TargetConsoleView.ID;
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.views.common.AbstractConsolePage#registerControllerPipes()
     */
    @Override
    protected void registerControllerPipes()
    {
        // The listener is added before the current pipes are connected, so a pipe change between
        // the two calls is still reported to this page.
        mController.addTargetPipesListener(this);
        connectSemihostingPipes(mController.getTargetPipes());
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.views.common.AbstractConsolePage#unregisterControllerPipes()
     */
    @Override
    protected void unregisterControllerPipes()
    {
        // Only the listener is removed here; pipes connected in registerControllerPipes are not
        // disconnected by this method.
        mController.removeTargetPipesListener(this);
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.views.common.AbstractConsolePage#getNotEnabledMessage()
     */
    @Override
    protected String getNotEnabledMessage()
    {
        return TargetConsolePage_LS.NO_TARGET_CONSOLE;
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.views.common.AbstractConsolePage#getThreadBasename()
     */
    @Override
    protected String getThreadBasename()
    {
        // The NON-NLS marker keeps this internal thread name out of translation.
        return "UX Target Output Reader"; //$NON-NLS-1$
    }
}
