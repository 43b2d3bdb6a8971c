/*
 * Builds and runs the disassembly page of a paged debugger view: a control panel that owns an
 * address tracker sits above a disassembly panel, and the two are wired together through that
 * tracker before the actions, toolbar and view menu are built. Controller state changes arrive on
 * any thread and are pushed onto the SWT UI thread through asyncExec(this), which ends in
 * updateActionEnablement. The frozen flag lives in mFrozen and is copied to the panel and the
 * tracker. Instruction set actions are created lazily, so a later enablement update can add them
 * and rebuild the menu. createPage must run before setFrozen, refreshes or searches, since they
 * use objects it creates.
 */
package com.belbelio.debugger.views.disassembly;

import com.belbelio.debug.core.interfaces.target.abstraction.IInstructionSet;
import com.belbelio.debug.core.interfaces.target.abstraction.InstructionSets;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.IControllerStateChangeListener;
import com.belbelio.debugger.control.IWorkManager;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.common.AddressTracker;
import com.belbelio.debugger.views.common.ByteOrderMenu;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.common.Freezable;
import com.belbelio.debugger.views.common.FreezeAction;
import com.belbelio.debugger.views.common.IRefresher;
import com.belbelio.debugger.views.common.RefreshAction;
import com.belbelio.debugger.views.common.SearchAction;
import com.belbelio.debugger.views.common.SearchAction_LS;
import com.belbelio.eclipse.toolkit.utility.AnalyticsCollector;
import com.belbelio.eclipse.toolkit.widget.Divider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * The Disassembly {@link DebuggerPage}.
 */

public class DisassemblyPage extends DebuggerPage implements Runnable, Freezable, IControllerStateChangeListener, IRefresher
{
    /* (non-Javadoc)
     * @see com.belbelio.debugger.control.IControllerStateChangeListener#controllerStateChanged(com.belbelio.debugger.control.ControllerState)
     */
    @Override
    public void controllerStateChanged(ControllerState controllerState)
    {
        // Schedule refresh of enabled state of toolbar actions
        // Defer this to SWT UI thread for thread safety.
        Display.getDefault().asyncExec(this);
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
        // Runs on the SWT UI thread when queued by controllerStateChanged, so the widgets can be
        // touched here.
        updateActionEnablement();
    }

    
    /**
     * Passed to SearchAction as the key for its default search categories.
     */
    private static final String DEFAULT_SEARCH_CATEGORY_KEY = "DISASSEMBLY_SEARCH_CATEGORIES"; //$NON-NLS-1$

    /**
     * Constructor for DisassemblyPage 
     * 
     * @param anchor the owning {@link UXContext}
     * @param view the owning paged view
     */
    public DisassemblyPage(UXContext anchor, DebuggerPagedView view)
    {
        super(anchor, view);

        // The listener added here is removed in dispose; with no controller the page gets no
        // state-change updates at all.
        ConnectionController cntrl = getAnchor().getController();
        
        if (cntrl != null)
        {
        	cntrl.getState().addControllerStateChangeListener(this);
        }
        else
        {
        	DebuggerPlugin.log("Unable to initialize Disassembly View, no controller"); //$NON-NLS-1$ 
        	
        }
    }
    
    /**
     * The listener is removed first so no new updates are queued; mPanel is cleared last so later
     * setFrozen or updateActionEnablement calls skip the panel through their null checks.
     */
    @Override
    public void dispose()
    {
        // Remove from list of stated change listeners
    	ConnectionController cntrl = getAnchor().getController();

    	if (cntrl != null)
        {
        	cntrl.getState().removeControllerStateChangeListener(this);
        }

        mPanel.dispose();
        
        super.dispose();
        
        mPanel = null;
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.views.common.DebuggerPage#createPage(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createPage(Composite parent)
    {
        // First the control panel
        mDisassemblyControlPanel = new DisassemblyControlPanel(parent, getAnchor());
        // Hooks the control panel's global action handlers into the view site's action bars.
        mDisassemblyControlPanel.initializeGlobalActionHandler(getView().getViewSite().getActionBars());
        // The control panel and divider grab only horizontal space, while the disassembly panel
        // below grabs both directions and takes the remaining height.
        GridDataFactory.fillDefaults().grab(true, false).applyTo(mDisassemblyControlPanel);
        
        // Then the divider
        GridDataFactory.fillDefaults().grab(true, false).applyTo(new Divider(parent, false));
        
        // Then the disassembly panel
        mPanel = new DisassemblyPanel(parent, getAnchor().getController(), this);
        GridDataFactory.fillDefaults().grab(true,true).applyTo(mPanel);
        
        // The tracker is owned by the control panel; the disassembly panel is registered with it
        // and also given a reference to it, so both sides share the same tracker object.
        mTracker = mDisassemblyControlPanel.getAddressTracker();
        
        mTracker.addTracker(mPanel);
        
        mPanel.setTracker(mTracker);
        
        // Order matters: createActions needs mTracker and the panel set above, createMenuBar needs
        // the actions, and setFrozen(isFrozen()) copies the current flag into the newly built
        // panel and tracker.
        createActions();
        createInstructionSetActions();
        createToolBar();
        createMenuBar();
        updateActionEnablement();
        setFrozen(isFrozen());
        
      	// Adds one to the "create_view_disassembly" count in the "debugger" category each time a
      	// page is built.
      	AnalyticsCollector.addToCount("debugger", "create_view_disassembly", 1);         //$NON-NLS-1$ //$NON-NLS-2$   		        
    }

    /**
     * Creates the instruction set actions.
     * 
     * @return <code>true</code> if actions were created.
     */
    private boolean createInstructionSetActions()
    {
        // Returns false and leaves mInstructionSetActions null when there is no controller, no
        // program-state permission, or a null or empty list; updateActionEnablement treats that
        // null as "try again later".
        ConnectionController cntrl = getAnchor().getController();
        
        if ((cntrl == null) || !cntrl.getPermissions().canAccessProgramState())
        {
            return false;
        }
        
        List<IInstructionSet> instructionSets = cntrl.listSupportedInstructionSets();
        
        if ((instructionSets != null) && (!instructionSets.isEmpty()))
        {
            mInstructionSetActions = new ArrayList<InstructionSetAction>();
            //by default have data checked
            InstructionSetAction action = new InstructionSetAction(InstructionSets.DATA, this);
            action.setChecked(true);
            mInstructionSetActions.add(action);
            
            for (IInstructionSet instructionSet : instructionSets)
            {
                if (instructionSet != InstructionSets.DATA)
                {
                    action = new InstructionSetAction(instructionSet, this);
                    action.setChecked(false);
                    mInstructionSetActions.add(action);
                }
            }
            
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Creates various actions.
     */
    private void createActions() 
    {
        // The clear-history and search actions take mTracker, so this must run after createPage
        // has set the tracker.
        mRefreshAction = new RefreshAction(this, DisassemblyPage_LS.DISASSEMBLY_REFRESH_TOOLTIP);
        mFreezeAction = new FreezeAction(this);
        mByteOrderMenu = new ByteOrderMenu();
        mByteOrderMenu.setByteOrderProvider(getPanel());
        mClearHistoryAction = new ClearHistoryAction(DisassemblyPage_LS.CLEAR_HISTORY_ACTION, mTracker);
        mSearchAction = new SearchAction(mTracker, getAnchor().getController(), DisassemblyPage_LS.SEARCH_TITLE, DEFAULT_SEARCH_CATEGORY_KEY, SearchAction_LS.CATEGORY_SYMBOLS_FUNCTIONS);
    }

    /**
     * Create the toolbar.
     */
    private void createToolBar() 
    {
        // toolbar
        IToolBarManager menu = getSite().getActionBars().getToolBarManager();
        // Only the search action goes on the toolbar; every other action goes in the view menu.
        menu.add(mSearchAction);
        menu.update(true);

    }
    
    /**
     * Creates the menu bar
     */
    protected void createMenuBar()
    {
        IMenuManager menu = getSite().getActionBars().getMenuManager();
        // Clearing first lets this be called again without duplicating entries, which happens when
        // instruction set actions appear after the page was built.
        menu.removeAll();
        
        // The instruction set submenu is added only once the actions exist.
        if (mInstructionSetActions != null)
        {
            IMenuManager submenu = new MenuManager(DisassemblyPage_LS.INSTRUCTION_SET_ACTION);
            
            for (InstructionSetAction action : mInstructionSetActions)
            {
                submenu.add(action);
            }
            
            menu.add(submenu);
        }
        
        menu.add(mByteOrderMenu.createMenuManager());
        
        menu.add(new Separator());
        menu.add(mClearHistoryAction);
        
        menu.add(new Separator());
        
        menu.add(mRefreshAction);
        menu.add(mFreezeAction);
        menu.update(true);
    }
    
    /**
     * Runs the search action.
     */
    public void search()
    {
        mSearchAction.search();
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.views.common.DebuggerPage#setFocus()
     */
    @Override
    public void setFocus()
    {
        mPanel.setFocus();
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.views.common.Freezable#isFrozen()
     */
    @Override
    public boolean isFrozen()
    {
        return mFrozen;
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.views.common.Freezable#setFrozen(boolean)
     */
    @Override
    public void setFrozen(boolean frozen)
    {
        // The flag is stored even when the panel is missing or disposed; the tracker call needs
        // the control panel that createPage creates.
        mFrozen = frozen;
        
        if ((mPanel != null) && !mPanel.isDisposed())
        {
            mPanel.setFrozen(frozen);
        }
        
        mDisassemblyControlPanel.getAddressTracker().setFrozen(frozen);
        updateActionEnablement();
    }
    
    /* (non-Javadoc)
     * @see com.belbelio.debugger.views.common.IRefresher#canRefresh()
     */
    @Override
    public boolean canRefresh()
    {
        // Refresh is allowed only with a controller that grants memory access.
        ConnectionController cntrl = getAnchor().getController();

        if (cntrl != null)
        {
            return cntrl.getPermissions().canAccessMemory();
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.views.common.IRefresher#doARefresh()
     */
    @Override
    public void doARefresh()
    {
        // Forces an update with the null work manager.
        updateFromEngine(IWorkManager.NULL_MANAGER, true);
    }
    
    /**
     * Updates this page from the engine.
     *
     * @param workManager the work manager to use
     * @param removeDontRestore whether to force the update
     */
    public void updateFromEngine(IWorkManager workManager, boolean removeDontRestore)
    {
        // Uses the control panel's tracker, the same object createPage stored in mTracker.
        mDisassemblyControlPanel.getAddressTracker().updateFromEngine(workManager, removeDontRestore);
    }
    
    /**
     * Update action enablement state.
     */
    @Override
    public void updateActionEnablement()
    {
        // The panel's own enablement runnable is queued to the UI thread rather than run here.
        if (mPanel != null && (!mPanel.isDisposed()))
        {
            Display.getDefault().asyncExec(mPanel.mDisassemblyCanvas.mUpdateEnablement);
        }
        
        if (mInstructionSetActions != null)
        {
            for (InstructionSetAction action : mInstructionSetActions)
            {
                ConnectionController controller = getAnchor().getController();
                // An instruction set action is enabled only with a controller, the page not
                // frozen, and memory access granted.
                action.setEnabled( (controller!=null) && !mFrozen && controller.getPermissions().canAccessMemory());
            }
            
            // The refresh action and tracker are refreshed only in this branch, once instruction
            // set actions exist.
            if (mRefreshAction != null)
            {
                mRefreshAction.updateEnablement();
            }
            if (mTracker != null)
            {
            	mTracker.refresh();
            }
        }
        else
        {
            // Retries creating the instruction set actions, for example once permissions allow it;
            // on success the menu is rebuilt to show the submenu, and the new actions keep their
            // default enablement until the next call.
            if (createInstructionSetActions())
            {
                createMenuBar();
            }
        }
    }
    
    /**
     * Returns the address tracker
     * 
     * @return the tracker
     */
    public AddressTracker getTracker() { return mTracker; }
    

    /** the disassembly panel. */
    DisassemblyPanel mPanel;
    /** tracker */
    AddressTracker mTracker;
    /** frozen state */
    boolean mFrozen = false;
    /** freeze action */
    private IAction mFreezeAction;
    /** the refresh action */
    private RefreshAction mRefreshAction;
    /** the instruction set actions */
    private List<InstructionSetAction> mInstructionSetActions;
    /** byte order menu */
    private ByteOrderMenu mByteOrderMenu;
    /** clear history action. */
    private ClearHistoryAction mClearHistoryAction;
    /** the panel at the top of the view */
    private DisassemblyControlPanel mDisassemblyControlPanel;
    /** search action */
    private SearchAction mSearchAction;
    
    /**
     * Returns the panel.
     * 
     * @return the disassembly panel
     */
    public DisassemblyPanel getPanel()
    {
        return mPanel;
    }
    
    /**
     * Sets the instruction set.
     * 
     * @param instructionSet the instruction set to show
     */
    public void setInstructionSet(final IInstructionSet instructionSet)
    {
        //update the checked states of the set 
        for (InstructionSetAction action : mInstructionSetActions)
        {
            // Identity comparison: exactly the action whose set is the given instance ends up
            // checked. The loop needs the actions list to have been created.
            action.setChecked(action.getInstructionSet() == instructionSet);
        }
                
        //call set on the panel
        mPanel.setInstructionSet(instructionSet);
    }
    
    /**
     * Evaluate an expression to an address and view it.
     * 
     * @param expr the expression to evaluate
     * @param dereference whether to dereference the result
     */
    public void evaluateExpression(String expr, boolean dereference)
    {
        // Goes through the panel's tracker, passing null as the second argument.
        mPanel.getTracker().evaluateExpression(expr,null,dereference);
    }

    /**
     * Refreshes the byte order menu; the null check covers calls made before createPage has built
     * it.
     */
    public void updateByteOrderMenu()
    {
        if (mByteOrderMenu != null)
        {
            mByteOrderMenu.update();
        }
    }

	@Override
	public void clearEngineCaches()
    {
		// Asks the controller to clear its engine caches with false as the argument; this does
		// nothing when there is no controller.
		ConnectionController cntrl = getAnchor().getController();
		
		if (cntrl != null)
		{
			cntrl.handleClearEngineCaches(false);
		}
    }

}
