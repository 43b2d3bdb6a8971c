/*
 * Paged view that hosts SemihostingConsolePage instances, passes the shared no-connection text to
 * its parent, and enables setOpenOnClosedConnection.
 */
package com.belbelio.debugger.views.semihostingConsole;

import com.belbelio.debugger.control.ConnectionManager_LS;
import com.belbelio.debugger.views.common.DebuggerPagedView;

/**
 * UX for semihosting.
 *
 */
public class SemihostingConsoleView extends DebuggerPagedView {

    /**
     * Also the ID that the semihosting listener passes to showView.
     */
    public static final String ID = "debugger.view.SemihostingConsoleView"; //$NON-NLS-1$

    public SemihostingConsoleView() {
        super(ConnectionManager_LS.NO_DEBUGGER_CONNECTED, SemihostingConsolePage.class,
              "com.belbelio.debugger.ux.semihosting");
        setOpenOnClosedConnection(true);
    }

    @Override
    protected String getViewId() {
        return ID;
    }
    
    @Override
    protected String getViewName() {
        return SemihostingConsoleView_LS.NAME;
    }

}
