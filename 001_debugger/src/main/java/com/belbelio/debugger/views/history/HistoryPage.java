/*
 * Shows one connection's stdin history in a HistoryList and lets the user copy, select all, clear,
 * export or save commands as a script, or run selected lines again in the debug console. The
 * constructor fetches the shared DebugCommandHistory and registers for theme changes. createPage
 * builds the list, fills it with lines already recorded, then subscribes for new ones before
 * building actions, toolbar, global handlers and context menu. Selection changes and menu opening
 * call updateActionEnablement. It enables copy, save and execute only while rows are selected, and
 * Select All only while some row is unselected. dispose removes both registrations.
 */
package com.belbelio.debugger.views.history;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.ClipboardUtils;
import com.belbelio.debugger.util.DebuggerColors;
import com.belbelio.debugger.util.DebuggerFonts;
import com.belbelio.debugger.util.GlobalActions;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.debugConsole.ClearConsoleAction;
import com.belbelio.debugger.views.debugConsole.DebugConsolePage;
import com.belbelio.debugger.views.debugConsole.DebugConsolePage_LS;
import com.belbelio.debugger.views.debugConsole.DebugConsoleView;
import com.belbelio.debugger.views.scripts.ScriptLink;
import com.belbelio.debugger.views.scripts.ScriptsView;
import com.belbelio.eclipse.toolkit.utility.AnalyticsCollector;
import com.belbelio.eclipse.toolkit.widget.ThemeResponder;
import com.belbelio.eclipse.toolkit.widget.ThemeTracker;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.IPage;

/**
 * Mechanism to list and re-use commands sent to stdin
 */

public class HistoryPage extends DebuggerPage implements DebugCommandHistory.IHistoryListener, ThemeResponder, ClearConsoleAction.IClearable, ISelectionChangedListener {
	private ConnectionController mController;
	private DebugCommandHistory mHistory;
	/**
	 * Created in createPage.
	 */
	HistoryList mList;

	IAction mCopyAction;
	private IAction mExportScriptAction;
	private IAction mClearConsoleAction;
	private IAction mScrollLockAction;

	IAction mSelectAllAction;
	private Action mSaveScriptAction;

	private Action mExecuteSelectedLinesAction;

	public HistoryPage(UXContext ux, final DebuggerPagedView page) {
		super(ux, page);

		mController = ux.getController();
		// The instance is shared per controller, so every page for the same connection sees the
		// same recorded lines.
		mHistory = DebugCommandHistory.getHistory(mController);
		ThemeTracker.getInstance().register(this);
	}

	public void createPage(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridData gridData = GridDataFactory.fillDefaults().grab(true, true).create();
		comp.setLayoutData(gridData);
		comp.setLayout(new FillLayout());
	    mList = new HistoryList(comp);
	    mList.addSelectionListener(this); // see selectionChanged method of this class

		// Copies lines recorded before this page existed. Recording and this widget code both run
		// on the UI thread, so no line can arrive between the copy and the listener registration
		// below.
		for (final String string : mHistory.getList()) {
			mList.add(string);
		}

		mHistory.addHistoryListener(this);
		
		updatePreferences();
		// Actions must exist before the toolbar, focus handlers and context menu, which all
		// reference the action fields.
		createActions();
		createToolBar();
		hookGlobalActions();
		createContextMenu();
		
		AnalyticsCollector.addToCount("debugger", "create_view_history", 1);
	}

	@Override
	public void dispose() {
		super.dispose();

		ThemeTracker.getInstance().unregister(this);
		mHistory.removeHistoryListener(this);
	}

	void fillContextMenu(IMenuManager menuMgr) {
		menuMgr.add(mCopyAction);
		menuMgr.add(new Separator());
		menuMgr.add(mSelectAllAction);
		menuMgr.add(new Separator());
		menuMgr.add(mSaveScriptAction);
		menuMgr.add(mExecuteSelectedLinesAction);
	}

	private void createContextMenu() {
		MenuManager menuMgr = new MenuManager();
		// The menu is emptied each time it opens, so fillContextMenu rebuilds it after enablement
		// has been recomputed.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				updateActionEnablement();
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(mList.getControl());
		mList.setMenu(menu);
		// Registering with the site lets other contributions target this menu id, with mList
		// supplying the selection.
		getSite().registerContextMenu("debugger.view.HistoryView.contextMenu", menuMgr, mList);
	}

	private void hookGlobalActions() {
		// The Copy and Select All global handlers are bound only while the list has focus and are
		// cleared when it loses focus.
		mList.getControl().addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				IActionBars actionBars = getSite().getActionBars();
				actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), null);
				actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), null);

				actionBars.updateActionBars();
			}
			public void focusGained(FocusEvent e) {
				IActionBars actionBars = getSite().getActionBars();
				actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), mCopyAction);
				actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), mSelectAllAction);

				actionBars.updateActionBars();
			}
		});
	}

	private void createToolBar() {
		IActionBars actionBars = getSite().getActionBars();
		IToolBarManager toolBarManager = actionBars.getToolBarManager();

		toolBarManager.add(new Separator("Console Controls"));

		toolBarManager.add(mExportScriptAction);
		toolBarManager.add(mClearConsoleAction);
		toolBarManager.add(mScrollLockAction);
	}

	private void createActions() {
		mExportScriptAction = new ExportScriptAction();
		mClearConsoleAction = new ClearConsoleAction(this);
		mScrollLockAction = new ScrollLockAction();

		// Disabled unless something is selected (see updateActionEnablement).
		mSaveScriptAction = new Action(DebugConsolePage_LS.SAVE_SELECTION_AS_SCRIPT) {
			public void run() {
				String text = mList.getSelectionText();
				saveAsScript(getSite().getShell(), text);
			}
		};

		mExecuteSelectedLinesAction = new Action(
				DebugConsolePage_LS.EXECUTE_SELECTED_LINES) {
			public void run() {
				String text = mList.getSelectionText();

				// Opens or reveals the debug console without activating it. The text is passed on
				// only if its current page is a DebugConsolePage; otherwise nothing runs. A
				// PartInitException is only printed.
				try {
					IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("debugger.view.DebugConsoleView", null, IWorkbenchPage.VIEW_VISIBLE);
					if (view instanceof DebugConsoleView) {
						DebugConsoleView dcv = (DebugConsoleView)view;
						IPage page = dcv.getCurrentPage();
						if (page instanceof DebugConsolePage) {
							DebugConsolePage dcp = (DebugConsolePage)page;
							dcp.executeLines(text);
						}
					}
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}
		};

		mCopyAction = GlobalActions.createAction(GlobalActions.TYPE.COPY, new Runnable() {
			public void run() {
				ClipboardUtils.setClipboard(mList.getSelectionText());
			}
		});
		mSelectAllAction = GlobalActions.createAction(GlobalActions.TYPE.SELECT_ALL, new Runnable() {
			public void run() {
				mList.selectAll();
				updateActionEnablement();
			}
		});

		// Sets the initial enablement from the selection in the newly filled list.
		updateActionEnablement();
	}

	private void updatePreferences() {
		final Color background = DebuggerColors.getConsoleBackground();
		final Color foreground = DebuggerColors.getConsoleInput();
		final Font font = DebuggerFonts.getConsole();

		mList.setBackground(background);
		mList.setForeground(foreground);
		mList.setFont(font);

		// The redraw is skipped when the page control is absent or already disposed.
		final Control control = getControl();
		if (control != null && !control.isDisposed()) {
			control.redraw();
		}
	}

	public void setFocus() {
		mList.setFocus();
	}

	// From Interface IHistoryListener

	public void appendCommand(String cmd) {
		// Called once for each stdin line that DebugCommandHistory records.
		mList.add(cmd);
	}
	
	public void themeChanged(){
		updatePreferences();
	}

	// From Interface IClearable

	public void clear() {
		// Clears only this page's rows. The shared history keeps its lines, so a page created
		// later for the same connection shows them again.
		mList.clear();
	}

	// From Interface ISelectionChangedListener

	public void selectionChanged(SelectionChangedEvent event) {
		updateActionEnablement();
	}

	// IAction Enablement

	public void updateActionEnablement() {
		// Copy, save and execute need at least one selected row.
		boolean enabledState = mList.getSelectionIndices().length != 0;
		mCopyAction.setEnabled(enabledState);
		mSaveScriptAction.setEnabled(enabledState);
		mExecuteSelectedLinesAction.setEnabled(enabledState);

		// Select All is enabled when nothing is selected or at least one row is unselected, and
		// disabled when the control is disposed. Example with 3 items: selection {0,2} has a
		// different length, so it is enabled; selection {0,1,2} finds every index, so it stays
		// disabled.
		enabledState = false;
		if (!mList.getControl().isDisposed()) {
			if (mList.getSelection().isEmpty()) {
				enabledState = true; // Empty - nothing selected
			} else {
				int[] selectionIndices = mList.getSelectionIndices();
				int numberOfItems = mList.mStorage.size();
				// Equal lengths are not taken as proof on their own; each index from 0 to n-1 is
				// looked up in the selection.
				if (selectionIndices.length == numberOfItems) {
					// Check each item index is covered by the selection
					for (int i=0;i<numberOfItems;i++) {
						boolean foundIt = false;
						for (final int j : selectionIndices) {
							if (i == j) {
								foundIt = true;
								break;
							}
						}
						if (!foundIt) { // Unselected item found so enable
							enabledState = true;
							break;
						}
					}
				} else { // Not all items selected so enable
					enabledState = true;
				}
			}
		}
		mSelectAllAction.setEnabled(enabledState);
	}

	// Inner class definition of Actions

	private final class ScrollLockAction extends Action {
		ScrollLockAction() {
			// Check-box style, so isChecked gives the toggle state that is passed to
			// setScrollLock.
			super("", IAction.AS_CHECK_BOX);
		}

		public void run() {
			mList.setScrollLock(isChecked());
		}

		public ImageDescriptor getImageDescriptor() {
			return DebuggerPlugin.getImageDescriptor("ScrollLock.png");
		}

		public String getToolTipText() {
			return HistoryPage_LS.SCROLL_LOCK_TOOL_TIP;
		}	
	}

	private final class ExportScriptAction extends Action {
		ExportScriptAction() {
		}

		/**
		 * updateActionEnablement never touches this action, so it stays enabled; with no selection
		 * the whole list is exported.
		 */
		public void run() {
			String text = mList.getSelectionText();
			// If no selection then send everything
			if (text == null || text.length() == 0) {
				text = mList.getAllText();
			}
			saveAsScript(getSite().getShell(), text);
		}

		public ImageDescriptor getImageDescriptor() {
			return DebuggerPlugin.getImageDescriptor("ExportScript.png");
		}

		public String getToolTipText() {
			return HistoryPage_LS.EXPORT_SCRIPT_TOOL_TIP;
		}
	}

	/**
	 * Does nothing for null or empty text. The saved file goes into ScriptsView favorites only if
	 * saveNewScript returned a file and the user answers Yes.
	 */
	public static void saveAsScript(Shell shell, String text) {
		if (text != null && text.length() > 0) {
			File file = ScriptLink.saveNewScript(text, shell);
			if (file != null && shouldAddToFavorites(shell)) {
				ScriptsView.addScript(file, true, true);
			}
		}
	}

	private static boolean shouldAddToFavorites(Shell shell) {
		final MessageBox messageBox = new MessageBox(shell, SWT.YES | SWT.NO);
		messageBox.setText(HistoryPage_LS.SAVE_TO_FAVORITES_TITLE);
		messageBox.setMessage(HistoryPage_LS.SAVE_TO_FAVORITES_MESSAGE);
		// Any result other than SWT.YES counts as No.
		int ret = messageBox.open();
		if (ret == SWT.YES) {
			return true;
		}

		return false;
	}
}
