package com.belbelio.debugger.views.common;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.GlobalActions_LS;

import org.eclipse.jface.action.Action;

/** An action to handle refreshing the page aka the Refreshable.*/
public class RefreshAction extends Action
{
    private String mTooltip;
    private IRefresher mRefresher;

    public RefreshAction(IRefresher refreshable, String tooltip)
    {
        super(GlobalActions_LS.REFRESH, DebuggerPlugin.getImageDescriptor("Refresh.gif")); //$NON-NLS-1$
        mRefresher = refreshable;
        mTooltip = tooltip;

        setToolTipText(mTooltip);
    }

    @Override
    public void run()
    {
        // Caches are cleared first so the refresh does not reuse stale engine data.
        mRefresher.clearEngineCaches();
        mRefresher.doARefresh();
    }

    /**
     * Updates this action enablement based on whether the associated refreshable
     * component can be refreshed
     */
    public void updateEnablement()
    {
        // Enablement changes only when this is called; callers must call it after state changes.
        setEnabled(mRefresher.canRefresh());
    }
}
