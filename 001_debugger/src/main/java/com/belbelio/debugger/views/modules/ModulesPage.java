/*
 * Builds the modules page of a paged debugger view. It places a ModulesPanel that fills its
 * parent, puts a refresh button for that panel on the page's toolbar, and records a view-creation
 * count.
 */
package com.belbelio.debugger.views.modules;

import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.common.RefreshAction;
import com.belbelio.eclipse.toolkit.utility.AnalyticsCollector;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.IPageSite;

public class ModulesPage extends DebuggerPage {
	private RefreshAction mRefreshAction;

	public ModulesPage(UXContext context, DebuggerPagedView view) {
		super(context, view);
	}

	@Override
	public void createPage(Composite parent) {
		ModulesPanel panel = new ModulesPanel(parent, this);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(panel);

		IPageSite site = getSite();
		IActionBars actionBars = site.getActionBars();

		IToolBarManager toolBarManager = actionBars.getToolBarManager();
		// The action is kept in a field that is set only once createPage has run.
		mRefreshAction = new RefreshAction(panel, ModulesPage_LS.MODULES_REFRESH_TOOLTIP);
		toolBarManager.add(mRefreshAction);
		// Forces the toolbar and the site's action bars to update so the newly added button
		// appears.
		toolBarManager.update(true);
		actionBars.updateActionBars();

		AnalyticsCollector.addToCount("debugger", "create_view_modules", 1); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void updateActionEnablement() {

	}
}
