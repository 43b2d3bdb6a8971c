/*
 * Builds the register page and owns its register panel and actions. createPage makes a
 * RegisterPanel that fills the parent, then builds the refresh and freeze actions, adds the
 * panel's search button to the toolbar and the two actions to the view menu, and finally syncs
 * enablement. The panel is shared with the actions and menus, and dispose releases it. Because the
 * setup steps are chained, the actions must exist before the menu bar is filled.
 */
package com.belbelio.debugger.views.register;

import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.common.FreezeAction;
import com.belbelio.debugger.views.common.RefreshAction;
import com.belbelio.eclipse.toolkit.utility.AnalyticsCollector;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;

/**
 * Module: This page contains a registers view panel.
 */
public class RegisterPage extends DebuggerPage
{

		/**
		 * The panel is null until createPage runs and again after dispose, which is why
		 * updateActionEnablement checks it for null.
		 */
		private RegisterPanel	mPanel;
		private RefreshAction	mRefreshAction;
		private FreezeAction	mFreezeAction;

        /**
         * Constructor
         * @param anchorIn identifies who owns this page 
         */
		public RegisterPage(UXContext anchorIn, DebuggerPagedView viewIn)
		{
			super(anchorIn,viewIn);
		}

		@Override
		public void dispose()
		{
			super.dispose();
			// dispose uses mPanel without a null check, so createPage must have run first.
			mPanel.dispose();
			mPanel = null;
		}

        /**
         * @see DebuggerPage#createPage
         */
		@Override
		public void createPage(Composite parent)
		{
			mPanel = new RegisterPanel(parent, this);
			GridDataFactory.fillDefaults()
				.grab(true,true)
				.applyTo(mPanel);
			
            // createActions needs mPanel to exist and must run before createMenuBar, which adds
            // mRefreshAction and mFreezeAction to the menu; otherwise null actions would be added.
            createActions();
            createToolbar();
			createMenuBar();

            // This runs last so that both the refresh action and the panel's search button,
            // created in createToolbar, already exist when enablement is applied.
            updateActionEnablement();
            
		    // analytics
		    AnalyticsCollector.addToCount("debugger", 
		    		"create_view_registers", 1L);
		}

        /**
         * Create the actions associated with this page
         */
        protected void createActions()
        {
        	mRefreshAction = new RefreshAction(mPanel, 
        			RegisterPage_LS.REGISTER_REFRESH_TOOLTIP);
        	
        	mFreezeAction = new FreezeAction(mPanel);
        }
        
        /**
         * Create the toolbar buttons for this page
         */
        private void createToolbar()
        {
            IToolBarManager menu = getSite().getActionBars().getToolBarManager();

            menu.add(mPanel.createSearchButton());
        	
            // Passing true forces the toolbar to rebuild so the newly added search button shows at
            // once.
            menu.update(true);
        }
        
        protected void createMenuBar()
        {
        	IMenuManager menu = getSite().getActionBars().getMenuManager();
        	
        	menu.add(mRefreshAction);
    		menu.add(mFreezeAction);
    		
    		menu.update(true);
        }
		
        @Override
        public void updateActionEnablement()
        {
    		// The null guards matter because RegisterPanel.setFrozen calls back into this method,
    		// which can happen before createActions has run.
    		if (mRefreshAction != null) mRefreshAction.updateEnablement();
    		if (mPanel != null) mPanel.updateEnablement();
        }
        
		public RegisterPanel getPanel()
		{
			return mPanel;
		}
}
