/*
 * Shows the debug target's screen as a debugger page. createPage builds a ScreenPanel that fills
 * the parent and wraps it in a TimedRefresh. It then creates the actions, puts the timed-refresh
 * action on the toolbar, and puts the parameters, refresh and freeze actions in the view menu. The
 * actions are built from the panel and the TimedRefresh, so createActions must run after both
 * exist. dispose releases the timed refresh and its action.
 */
package com.belbelio.debugger.views.screen;

import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.util.TimedRefresh;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.common.FreezeAction;
import com.belbelio.debugger.views.common.RefreshAction;
import com.belbelio.debugger.views.common.TimedRefreshAction;
import com.belbelio.eclipse.toolkit.utility.AnalyticsCollector;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;

public class ScreenPage extends DebuggerPage
{
	private ScreenPanel					mPanel;
	private RefreshAction				mRefreshAction;
	private FreezeAction				mFreezeAction;
	private SetScreenParametersAction	mSetScreenParametersAction;
	private TimedRefresh				mTimedRefresh;
	private TimedRefreshAction			mTimedRefreshAction;

	public ScreenPage(UXContext context, DebuggerPagedView view)
	{
		super(context, view);
	}

	@Override
	public void dispose()
	{
		super.dispose();
		// mTimedRefresh is set only in createPage, so this check skips the release when the page
		// is disposed before its UI was built. Clearing the field makes a second dispose do
		// nothing.
		if (mTimedRefresh != null) {
			mTimedRefresh.dispose();
			mTimedRefreshAction.dispose();
			mTimedRefresh = null;
		}
	}

	@Override
	public void createPage(Composite parent)
	{
		/* Create Window UI */
		mPanel = new ScreenPanel(parent, getAnchor().getController(), this);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mPanel);

		mTimedRefresh = new TimedRefresh(mPanel);

		createActions();
		createToolBar();
		createMenuBar();
		// Sets the refresh action's first enabled state, now that every action exists.
		updateActionEnablement();
		AnalyticsCollector.addToCount("debugger", "create_view_screen", 1);
	}

	private void createActions()
	{
		mRefreshAction = new RefreshAction(mPanel,
				ScreenPage_LS.SCREEN_REFRESH_TOOLTIP);
		mFreezeAction = new FreezeAction(mPanel);
		mSetScreenParametersAction = new SetScreenParametersAction(mPanel);
		mTimedRefreshAction = new TimedRefreshAction(mTimedRefresh);
	}

	private void createToolBar()
	{
		IToolBarManager menu = this.getSite().getActionBars()
				.getToolBarManager();
		menu.add(mTimedRefreshAction);
		menu.update(true);
	}

	protected void createMenuBar()
	{
		final IMenuManager menu = this.getSite().getActionBars()
				.getMenuManager();
		menu.add(mSetScreenParametersAction);
		menu.add(new Separator());
		menu.add(mRefreshAction);
		menu.add(mFreezeAction);
		menu.update(true);
	}

	@Override
	public void updateActionEnablement()
	{
		// The refresh action exists only after createActions, so a call that arrives earlier does
		// nothing.
		if (mRefreshAction != null) {
			mRefreshAction.updateEnablement();
		}
	}
}
