/*
 * Sends resume to the current connection under the same enablement rules as the plain continue
 * action, and can also show an attraction popup on its toolbar button. initialize registers for
 * perspective and page events on the active workbench window. It then finds this action's toolbar
 * item by id and creates and opens an AttractionTimer carrying the CONTINUE_ATTRACTION text.
 * Controller state changes reopen the timer while connected and close it after a disconnect, but
 * only once it has been open longer than ATTRACTION_THRESHOLD. A connection switch or any
 * perspective or page event closes it, and dispose releases the timer and both listeners.
 */
package com.belbelio.debugger.views.control.actions;

import com.belbelio.debugger.control.AbstractDebugAction;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.common.CoolAttractionDialog;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Action which continues execution when running devices.
 */
public class ContinueActionWithAttraction extends AbstractDebugAction implements IWorkbenchWindowActionDelegate, IPerspectiveListener, IPageListener {

    private static final String CONTINUE_DEFINITION_ID = "com.belbelio.debugger.ux.commands.continue"; //$NON-NLS-1$

    /**
     * ATTRACTION_DELAY is handed to createAttractionTimer. ATTRACTION_THRESHOLD is milliseconds,
     * compared with the time since the last reopen in controllerStateChanged.
     */
    private static final int ATTRACTION_DELAY = 12000;
    private static final long ATTRACTION_THRESHOLD = 3000;


    /**
     * Assigned by init or initialize; dispose dereferences it, so one of them must run before
     * dispose.
     */
    IWorkbenchWindow mWindow;
    /**
     * Stays null unless initialize found an ActionContributionItem; every use checks for null, so
     * without it the attraction calls do nothing.
     */
    CoolAttractionDialog.AttractionTimer mAttractionTimer;

    public ContinueActionWithAttraction() {
        super(ContinueActionWithAttraction_LS.CONTINUE, DebuggerPlugin.getImageDescriptor("Start.gif")); //$NON-NLS-1$
        setEnablement(ControllerStatePermissions.PermissionState.CONSISTENT);
        setExecutionStateEnablement(ExecutionState.STOPPED);
        setEnabledDuringSemihosting(false);
        setDisabledWhenQueueNonEmpty(true);
        setActionDefinitionId(CONTINUE_DEFINITION_ID);
        // Using the command id as the action id is what lets initialize find this action's toolbar
        // item with menu.find.
        setId(CONTINUE_DEFINITION_ID);
    }

    /*
     * Resumes the current connection.
     */
    public void run() {
        try {
            getConnection().commands().resume();
        } catch (NoConnection exception) { 
            showNoConnectionError(ContinueActionWithAttraction_LS.CONTINUE);
        }
    }

    @Override
    public void init(IWorkbenchWindow window) {
    	// The delegate path only registers listeners and creates no timer, so no attraction popup
    	// appears when set up this way.
    	mWindow = window;
        mWindow.addPerspectiveListener(this);
        mWindow.addPageListener(this);
    }

    public void initialize(IToolBarManager menu) {
        mWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        mWindow.addPerspectiveListener(this);
        mWindow.addPageListener(this);
        
        if (menu != null) {
            // A null manager or an item of another type leaves mAttractionTimer null.
            IContributionItem item = menu.find(CONTINUE_DEFINITION_ID);
            if (item instanceof ActionContributionItem) {
                mAttractionTimer = CoolAttractionDialog.createAttractionTimer(
                        (ActionContributionItem) item,
                        ContinueActionWithAttraction_LS.CONTINUE_ATTRACTION,
                        ATTRACTION_DELAY);
                
                mAttractionTimer.open();
            }
        }
    }

    @Override
    public void run(IAction action) {
        run();
    }

    @Override
    public void dispose() {
        if (mAttractionTimer != null)
            mAttractionTimer.dispose();
        mWindow.removePerspectiveListener(this);
        mWindow.removePageListener(this);
        super.dispose();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    }

    /**
     * Time of the last reopen in controllerStateChanged; zero means it has not reopened since the
     * last close or connection switch.
     */
    private long mStartThrobTime = 0;

    @Override
    public void controllerStateChanged(ControllerState state) {
        super.controllerStateChanged(state);
        
        if (mAttractionTimer != null) {
            if (!state.isConnected()) {
                // Worked example: reopened at 10000 ms, a disconnect at 12000 ms gives 2000, not
                // over 3000, so the popup stays. A disconnect at 14000 ms closes it and clears the
                // time. Each connected state change restarts this window.
                if (mStartThrobTime > 0 && (System.currentTimeMillis() - mStartThrobTime) > ATTRACTION_THRESHOLD){
                    mStartThrobTime = 0;
                    mAttractionTimer.close();
                }
            } else {
            	mStartThrobTime = System.currentTimeMillis();
                mAttractionTimer.open();
            }
        }
    }

    /**
     * Unlike a disconnect, a connection switch closes the timer at once, without the threshold
     * check.
     */
    public void currentConnectionChanged(ConnectionController oldConnection, ConnectionController newConnection) {
        super.currentConnectionChanged(oldConnection, newConnection);
        mStartThrobTime = 0;

        if (mAttractionTimer != null)
            mAttractionTimer.close();
    }

    /**
     * This handler and the four below it close the timer, with no time check.
     */
    @Override
    public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspectiveDescriptor) {
    	if (mAttractionTimer != null) 
    		mAttractionTimer.close();
    }

    @Override
    public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspectiveDescriptor, String changeId) {
    	if (mAttractionTimer != null) 
    		mAttractionTimer.close();
    }

	@Override
	public void pageActivated(IWorkbenchPage page) {
    	if (mAttractionTimer != null)
    		mAttractionTimer.close();
	}

	@Override
	public void pageClosed(IWorkbenchPage page) {
    	if (mAttractionTimer != null)
    		mAttractionTimer.close();
	}

	@Override
	public void pageOpened(IWorkbenchPage page) {
    	if (mAttractionTimer != null)
    		mAttractionTimer.close();
	}
}
