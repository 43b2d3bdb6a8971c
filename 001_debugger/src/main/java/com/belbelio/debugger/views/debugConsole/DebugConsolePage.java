/*
 * Builds a debugger console page with an output buffer that shows engine text and an input command
 * line whose commands are sent to the connection controller. createPage has to run first. It
 * builds both widgets and registers the page for engine text, controller state and script changes.
 * It then creates the actions, toolbar, context menu, focus-driven global actions and
 * drag-and-drop, and dispose removes those listeners again. Engine lines arrive through logLine
 * into the output buffer, and typed or selected commands leave through commandIssued. Action
 * enablement is recomputed from the output selection and the connection state whenever either
 * changes.
 */
package com.belbelio.debugger.views.debugConsole;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.IControllerStateChangeListener;
import com.belbelio.debugger.control.IEngineTextListener;
import com.belbelio.debugger.control.STD;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.layouts.FrameLayout;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.AbstractDropTarget;
import com.belbelio.debugger.util.ClipboardUtils;
import com.belbelio.debugger.util.GlobalActions;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.history.HistoryPage;
import com.belbelio.debugger.views.scripts.IScriptsChangedListener;
import com.belbelio.debugger.views.scripts.ScriptLink;
import com.belbelio.eclipse.toolkit.utility.AnalyticsCollector;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ResourceTransfer;

/**
 * The console page shows the list of issued debug commands and their
 * responses.
 */

public class DebugConsolePage extends DebuggerPage implements
        IDebugCommandListener, IEngineTextListener,
        IControllerStateChangeListener, IScriptsChangedListener
{
    // widgets
    LineBufferControl mConsoleOut;
    // backing data
    ConnectionController mController;
    /**
     * Input line; createPage registers this page as its command listener, so commands typed here
     * reach commandIssued.
     */
    DebugCommandLine    mConsoleIn;
    /**
     * Toolbar drop-down for scripts; its tooltip is kept in step with the recent-scripts list by
     * recentScriptChanged.
     */
    IAction mScriptDropDown;
    IAction mShowHistory;
    IAction mSaveScriptAction;
    IAction mExecuteSelectedLinesAction;
    // global actions
    IAction mCopyAction;
    /**
     * Copy, paste and select all become the workbench's global handlers only while mConsoleOut has
     * focus; see hookGlobalActions.
     */
    IAction mPasteAction;
    IAction mSelectAllAction;
    /**
     * Save, clear and scroll lock are all built around mConsoleOut and sit on the toolbar, not the
     * context menu.
     */
    IAction mSaveAsAction;
    IAction mClearAction;
    IAction mScrollLockAction;

    // -----------------------------------------------------------------------

    public DebugConsolePage(UXContext context, DebuggerPagedView parent)
    {
        super(context, parent);
        // The controller is cached here because createPage, dispose and the actions all use it to
        // register listeners and to read the connection state.
        mController = context.getController();
        this.setAutoOpen(true);
    }

    // -----------------------------------------------------------------------
    // SWT UI creation
    // -----------------------------------------------------------------------

    @Override
    public void createPage(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NONE);
        // The container fills and grabs both directions of the parent's grid cell, so the console
        // takes all the space the view gives it.
        GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
        container.setLayout(new FrameLayout());
        mConsoleOut = new LineBufferControl(container);
        mConsoleOut.setAutoHideScrollBars(true);
        mConsoleIn = new DebugCommandLine(container, mController);
        mConsoleIn.addDebugCommandListener(this);
        // The input line is docked at the bottom of the frame layout, below the output buffer.
        mConsoleIn.setLayoutData(FrameLayout.BOTTOM);
        mConsoleOut.setDebugConsoleInstance();
        // From here on engine output reaches logLine, and state changes reach
        // controllerStateChanged; dispose undoes each registration.
        mController.addEngineTextListener(this);
        mController.getState().addControllerStateChangeListener(this);
        ScriptLink.addScriptsChangedListener(this);
        // The input starts enabled only if a connection already exists; later connects and
        // disconnects toggle it through controllerStateChanged.
        mConsoleIn.setEnabled(mController.isConnected());
        // create commands
        makeActions();
        // tool bar
        createToolBar();
        // context menu
        createContextMenu();
        // Steal control of copy, paste, and select all from Eclipse when we
        // have UI focus.
        hookGlobalActions();
        // Drag-and-drop is set up last, after both widgets exist, because both drop targets
        // forward their data to mConsoleIn.
        setupDragAndDropSupport();
        // Report that we created a command console
        AnalyticsCollector.addToCount("debugger", "create_view_commands", 1);
    }

    @SuppressWarnings("deprecation")
    private void setupDragAndDropSupport()
    {
        // The order of this array matters: the output drop listener below picks the data type by
        // index, 0 for files, 1 for workspace resources and 2 for plain text.
        final Transfer[] transfers = new Transfer[]
        {
            FileTransfer.getInstance(), ResourceTransfer.getInstance(),
            TextTransfer.getInstance()
        };
        // text out drop support
        DropTarget dropTarget = new DropTarget(mConsoleOut, DND.DROP_COPY);
        dropTarget.setTransfer(transfers);
        // Drops on the output buffer are all forwarded to the input line, passing true as the
        // second argument, where the input's own target passes false.
        dropTarget.addDropListener(new AbstractDropTarget(transfers, DND.DROP_COPY)
        {
            @Override
            public void drop(DropTargetEvent event)
            {
                // file name pasting (recursive)
                if (transfers[0].isSupportedType(event.currentDataType))
                {
                    // File drops carry an array of path strings; a null array is ignored.
                    String[] files = (String[]) event.data;
                    if (files != null)
                        mConsoleIn.pasteFiles(files, true);
                } else if (transfers[1].isSupportedType(event.currentDataType))
                {
                    // Only IFile entries are kept, so folders and projects in a drop are skipped;
                    // if none remain, an empty array is still passed on.
                    IResource[] resources = (IResource[]) event.data;
                    ArrayList<String> files = new ArrayList<String>();
                    for (IResource resource : resources)
                    {
                        if (resource instanceof IFile)
                        {
                            IFile f = (IFile) resource;
                            // getFullPath gives the workspace-relative path, unlike the input
                            // target below, which pastes the file-system location.
                            files.add(f.getFullPath().toOSString());
                        }
                    }
                    mConsoleIn.pasteFiles(files.toArray(new String[files.size()]), true);
                } else if (transfers[2].isSupportedType(event.currentDataType))
                {
                    String text = (String)event.data;
                    // Null or empty text is dropped without touching the input line.
                    if (text != null && !text.isEmpty())
                        mConsoleIn.pasteText(text, true);
                }
            }

            @Override
            public void dragEnter(DropTargetEvent event)
            {
                super.dragEnter(event);

                // Mouse tracking in the output buffer is switched on for the length of a drag and
                // switched off again in dragLeave.
                mConsoleOut.enableMouseTracking();
            }

            @Override
            public void dragLeave(DropTargetEvent event)
            {
                super.dragLeave(event);

                mConsoleOut.disableMouseTracking();
            }
        });
        // text in drop support
        DropTarget inTarget = new DropTarget(mConsoleIn, DND.DROP_COPY);
        // Same three transfer types in the same order, in a fresh array; the listener checks each
        // type by its singleton rather than by index.
        inTarget.setTransfer(new Transfer[] {
                FileTransfer.getInstance(), ResourceTransfer.getInstance(),
                TextTransfer.getInstance() });
        inTarget.addDropListener(new AbstractDropTarget(transfers, DND.DROP_COPY)
        {
            @Override
            public void drop(DropTargetEvent event)
            {
                // file name pasting
                if (FileTransfer.getInstance().isSupportedType(
                        event.currentDataType))
                {
                    String[] files = (String[]) event.data;
                    if (files != null)
                        mConsoleIn.pasteFiles(files, false);
                } else if (ResourceTransfer.getInstance().isSupportedType(
                        event.currentDataType))
                {
                    IResource[] resources = (IResource[]) event.data;
                    ArrayList<String> files = new ArrayList<String>();
                    for (IResource resource : resources)
                    {
                        if (resource instanceof IFile)
                        {
                            IFile f = (IFile) resource;
                            // getLocation yields the file's absolute path on disk, whereas the
                            // output target uses the workspace path.
                            files.add(f.getLocation().toOSString());
                        }
                    }
                    mConsoleIn.pasteFiles(files.toArray(new String[files.size()]), false);
                } else if (TextTransfer.getInstance().isSupportedType(event.currentDataType))
                {
                    String text = (String)event.data;
                    if (text != null && !text.isEmpty())
                        mConsoleIn.pasteText(text, false);
                }
            }

            @Override
            public void dragOver(DropTargetEvent event)
            {
                super.dragOver(event);
                // select feedback with auto scrolling while dragging over the input
                event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
            }
        });
        // A second listener on the same target is given the input's text widget, in addition to
        // the paste listener above.
        inTarget.addDropListener(new SimpleTextDropTargetEffect(mConsoleIn.getTextWidget()));
    }

    /**
     * Global copy, paste and select all are tied to focus on the output buffer only. On focus
     * gained they point at this page's actions; on focus lost they are reset to null, so the
     * workbench handlers stop acting on this page while other controls have focus.
     * updateActionBars is needed after each change so the menus and key bindings pick it up; focus
     * on the input line installs nothing.
     */
    private void hookGlobalActions()
    {
        // when the LineBufferControl has focus, let it steal the menu actions!.
        mConsoleOut.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(FocusEvent e)
            {
                IActionBars actionBars = getSite().getActionBars();
                actionBars.setGlobalActionHandler(
                        ActionFactory.COPY.getId(), null);
                actionBars.setGlobalActionHandler(
                        ActionFactory.PASTE.getId(), null);
                actionBars.setGlobalActionHandler(
                        ActionFactory.SELECT_ALL.getId(), null);
                actionBars.updateActionBars();
            }

            @Override
            public void focusGained(FocusEvent e)
            {
                IActionBars actionBars = getSite().getActionBars();
                actionBars.setGlobalActionHandler(
                        ActionFactory.COPY.getId(), mCopyAction);
                actionBars.setGlobalActionHandler(
                        ActionFactory.PASTE.getId(), mPasteAction);
                actionBars.setGlobalActionHandler(
                        ActionFactory.SELECT_ALL.getId(), mSelectAllAction);
                actionBars.updateActionBars();
            }
        });
    }

    /*
     * Creates the page's actions.
     */
    private void makeActions()
    {
        // Script execute drop down
        mScriptDropDown = new ScriptDropDown();
        // Called right after the drop-down exists so its tooltip shows the current most recent
        // script from the start.
        recentScriptChanged();
        // Show history view
        mShowHistory = new ShowHistoryAction();
        // right click menu work flow actions
        mSaveScriptAction = new Action(
                DebugConsolePage_LS.SAVE_SELECTION_AS_SCRIPT) {
            public void run() {
                // get the currently selected text...
                ITextSelection selection = (ITextSelection) mConsoleOut
                        .getSelection();
                String selected = selection.getText();
                // pass it off to save as.
                HistoryPage.saveAsScript(getSite().getShell(), selected);
            }
        };
        // Executes each selected line of the console output as a command.
        mExecuteSelectedLinesAction = new Action(DebugConsolePage_LS.EXECUTE_SELECTED_LINES) {
            public void run()
            {
                ITextSelection selection = (ITextSelection) mConsoleOut
                        .getSelection();
                String text = selection.getText();
                // Each selected line is sent as its own console command; see executeLines.
                executeLines(text);
            }
        };
        // Copy puts the selected output text on the clipboard; the null check covers a call before
        // createPage has built the buffer.
        mCopyAction = GlobalActions.createAction(GlobalActions.TYPE.COPY,
                new Runnable() {
                    @Override
                    public void run() {
                        if (mConsoleOut != null) {
                            ClipboardUtils
                                    .setClipboard(((ITextSelection) mConsoleOut
                                            .getSelection()).getText());
                        }
                    }
                });
        mPasteAction = GlobalActions.createAction(GlobalActions.TYPE.PASTE,
                new Runnable() {
                    @Override
                    public void run() {
                        // Paste always targets the input line, even when triggered from the output
                        // buffer, and is skipped once the input is disposed.
                        if (mConsoleIn != null && !mConsoleIn.isDisposed())
                        {
                            mConsoleIn.pasteText(ClipboardUtils.getClipboardText(), true);
                        }
                    }
                });
        mSelectAllAction = GlobalActions.createAction(
                GlobalActions.TYPE.SELECT_ALL, new Runnable() {
                    @Override
                    public void run()
                    {
                        // Enablement is recomputed right after selecting everything, which turns
                        // Select All itself off.
                        mConsoleOut.selectAll();
                        updateActionEnablement();
                    }
                });
        mSaveAsAction = new SaveConsoleAction(mConsoleOut);
        mClearAction  = new ClearConsoleAction(mConsoleOut);
        mScrollLockAction = new ScrollLockAction(mConsoleOut);
        // Any change of output selection recomputes enablement of copy, save-as-script,
        // execute-lines and select all.
        mConsoleOut.addSelectionChangedListener(new ISelectionChangedListener()
        {
            @Override
            public void selectionChanged(SelectionChangedEvent event)
            {
                updateActionEnablement();
            }
        });
    }

    private void createToolBar()
    {
        IActionBars bars = getSite().getActionBars();
        IToolBarManager menu = bars.getToolBarManager();
        // The named separator starts a group that the five console actions are added to, in this
        // order.
        menu.add(new Separator("Console Controls"));
        menu.add(mSaveAsAction);
        menu.add(mClearAction);
        menu.add(mScrollLockAction);
        menu.add(mScriptDropDown);
        menu.add(mShowHistory);
    }

    /**
     * Called each time the context menu is about to show, so the items are rebuilt on every
     * opening.
     */
    void fillContextMenu(IMenuManager mgr)
    {
        mgr.add(mCopyAction);
        mgr.add(mPasteAction);
        mgr.add(new Separator());
        mgr.add(mSelectAllAction);
        mgr.add(new Separator());
        mgr.add(mSaveScriptAction);
        mgr.add(mExecuteSelectedLinesAction);
    }

    /*
     * Create the right click context menu.
     */
    private void createContextMenu()
    {
        // Create menu manager.
        MenuManager menuMgr = new MenuManager();
        // The manager empties the menu before each show; without this, every opening would append
        // a second copy of the items from fillContextMenu.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager mgr) {
                fillContextMenu(mgr);
            }
        });
        // Create menu.
        Menu menu = menuMgr.createContextMenu(mConsoleOut);
        // The menu is attached only to the output buffer; the input line keeps its own menu.
        mConsoleOut.setMenu(menu);
        // Register menu for extension.
        getSite().registerContextMenu("debugger.view.DebugConsoleView.contextMenu",
                menuMgr, mConsoleOut);

    }
    
    // -----------------------------------------------------------------------
    // DebugCommandListener
    // -----------------------------------------------------------------------

    @Override
    public void commandIssued(String command)
    {
        // Empty strings are skipped, so blank lines from executeLines send nothing.
        if (!command.isEmpty())
        {
            // The controller is fetched through the anchor at call time rather than from the
            // cached field.
            ConnectionController controller = getAnchor().getController();
            // With no controller or no connection the command is silently discarded.
            if (controller != null && controller.isConnected())
                controller.commands().consoleCommand(command);
        }
    }

    // -----------------------------------------------------------------------
    // IEngineTextListener
    // -----------------------------------------------------------------------

    @Override
    public void logLine(STD std, String line)
    {
        // The stream tag is passed with each line so the buffer can tell the engine's output
        // streams apart.
        mConsoleOut.addLine(line, std);
        warnOfContentChange();
    }

    // -----------------------------------------------------------------------
    // IControllerStateChangeListener
    // -----------------------------------------------------------------------

    @Override
    public void controllerStateChanged(ControllerState state)
    {
        // A state change after the page's control is disposed is ignored entirely.
        if (!getControl().isDisposed())
        {
            updateActionEnablement();
            // Enabling the input line is posted to the display's UI thread with asyncExec, so it
            // happens later, not within this callback.
            getControl().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    mConsoleIn.setEnabled(mController.isConnected());
                }
            });
        }
    }

    // -----------------------------------------------------------------------

    @Override
    public void setFocus()
    {
        // Intentionally does not take focus.
    }

    @Override
    public void dispose()
    {
        super.dispose();
        // Unregistering matters because the controller and ScriptLink would otherwise keep calling
        // this page after its widgets are gone.
        mController.getState().removeControllerStateChangeListener(this);
        ScriptLink.removeScriptsChangedListener(this);
        mController.removeEngineTextListener(this);
        mConsoleOut.dispose();
        mConsoleIn.dispose();
    }

    /**
     * Recomputes enablement of every action from two inputs: whether the output buffer has a
     * selection and whether the controller is connected. Select All is turned off only when the
     * selection already spans from the very start to the very end of the buffer.
     */
    @Override
    public void updateActionEnablement()
    {
        // toolbar/global actions
        if (mCopyAction == null)
            return;
        boolean haveSelection = !mConsoleOut.getSelection().isEmpty();
        mCopyAction.setEnabled(haveSelection);
        // context menu actions
        mSaveScriptAction.setEnabled(haveSelection);
        mExecuteSelectedLinesAction.setEnabled(haveSelection);
        // toolbar actions
        mPasteAction.setEnabled(mController.isConnected());
        mScriptDropDown.setEnabled(mController.isConnected());
        // select all
        boolean selectAll = false;
        // Example: with three lines and a last line of 3 characters, a selection from (0,0) to
        // (2,3) covers everything, so Select All stays off. Ending at (2,1) or starting at (1,0)
        // turns it on.
        if (!mConsoleOut.isDisposed())
        {
            // enable if nothing is selected
            if (mConsoleOut.getSelection().isEmpty())
                selectAll = true;
            else
            {
                // are we already selecting everything
                LineBufferControl.SelectionPoint selStart = mConsoleOut.mSelectionStart;
                LineBufferControl.SelectionPoint selEnd = mConsoleOut.mSelectionEnd;
                if (selStart.getLineIndex() == 0 && selStart.getCharIndex() == 0)
                {
                    // no, compare selection to the content.
                    if (selEnd.getLineIndex() < mConsoleOut.mLines.size() - 1 ||
                        selEnd.getCharIndex() < mConsoleOut.mLines.getLine(
                                mConsoleOut.mLines.size() - 1).mText.length())
                        selectAll = true;
                }
                else
                    selectAll = true;
            }
        }
        mSelectAllAction.setEnabled(selectAll);
    }

    /**
     * Splits on newline and trims each piece, which also removes a trailing carriage return from
     * Windows line endings. Example: "a\r\n\n b " gives "a", "" and "b", so only "a" and "b" are
     * sent, in that order. String.split drops trailing empty pieces, so a final newline adds
     * nothing.
     */
    public void executeLines(String text)
    {
        // Every line is passed on; commandIssued ignores empty ones.
        for (String command : text.split("\n"))
            commandIssued(command.trim());
    }

    /**
     * Opens the history view in the active workbench page; a failure to create the view is logged
     * and otherwise ignored.
     */
    private static final class ShowHistoryAction extends Action
    {
        ShowHistoryAction() {}

        @Override
        public void run()
        {
            IWorkbenchWindow window =
                PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IWorkbenchPage activePage = window.getActivePage();
            // show the history view
            try
            {
                activePage.showView("debugger.view.HistoryView");
            } catch (PartInitException exception)
            {
                DebuggerPlugin.log(exception);
            }
        }

        /**
         * Image and tooltip are supplied by overriding the getters instead of setting them in the
         * constructor.
         */
        @Override
        public ImageDescriptor getImageDescriptor()
        {
            return DebuggerPlugin.getImageDescriptor("Debugger.png");
        }

        @Override
        public String getToolTipText()
        {
            return DebugConsolePage_LS.SHOW_HISTORY_TOOL_TIP;
        }
    }

    // -----------------------------------------------------------------------
    // Run last script drop down.
    // -----------------------------------------------------------------------

    @Override
    public void recentScriptChanged()
    {
        // The tooltip is the first recent script's absolute path, followed by a space and its
        // parameters when those are non-null; with no recent scripts it stays empty.
        String tooltip = "";

        if (mScriptDropDown != null)
        {
            ArrayList<ScriptLink> saved = ScriptLink.getRecentScripts();
            if (!saved.isEmpty())
            {
                ScriptLink savedScript = saved.get(0);
                String params = savedScript.getParameters();

                tooltip = savedScript.getFile().getAbsolutePath() + (params == null ? "" : (" " + savedScript.getParameters()));
            }
        }

        mScriptDropDown.setToolTipText(tooltip);
    }

    /**
     * Toolbar drop-down: clicking the button runs the most recent script, or opens the run-script
     * dialog when there is none, and the arrow opens the menu built by getMenuCreator.
     */
    private final class ScriptDropDown extends Action
    {
        ScriptDropDown()
        {
            // The empty label and drop-down style make this an icon button with an attached menu
            // arrow.
            super("", IAction.AS_DROP_DOWN_MENU);
            
            // only allow clicking the button when connected.
            this.setEnabled(mController.isConnected());
        }

        @Override
        public ImageDescriptor getImageDescriptor()
        {
            return DebuggerPlugin.getImageDescriptor("Script.png");
        }

        @Override
        public ImageDescriptor getDisabledImageDescriptor()
        {
            return null;
        }

        @Override
        public void runWithEvent(Event event)
        {
            ArrayList<ScriptLink> saved = ScriptLink.getRecentScripts();
            if (!saved.isEmpty())
                ScriptLink.execute(mController, saved.get(0));
            else
                ScriptLink.runScriptDialog(getSite().getShell(), mController);
        }

        @Override
        public IMenuCreator getMenuCreator()
        {
            return new IMenuCreator()
            {
                // Returning null here means this creator supplies no menu as a cascading submenu,
                // only as the toolbar drop-down.
                public Menu getMenu(Menu parent)
                {
                    return null;
                }

                // A new menu is built on every request, so it reflects the current lists. Top to
                // bottom: recent scripts, a separator, favorite scripts from
                // ScriptLink.loadScripts, another separator, then run-script-file and
                // organize-favorites. An empty list shows a single disabled placeholder item
                // instead.
                public Menu getMenu(Control parent)
                {
                    Menu menu = new Menu(parent);

                    // recent scripts
                    ArrayList<ScriptLink> recentScripts = ScriptLink.getRecentScripts();

                    if (recentScripts.size() != 0)
                    {
                        for (final ScriptLink script : recentScripts)
                        {
                            MenuItem item = new MenuItem(menu, SWT.PUSH);
                            item.setText(script.getFile().getName());
                            item.addSelectionListener(new SelectionListener()
                            {
                                public void widgetSelected(SelectionEvent e)
                                {
                                    // Plain selection is routed to the default-selection handler,
                                    // so both run the same script.
                                    widgetDefaultSelected(e);
                                }

                                public void widgetDefaultSelected(SelectionEvent e)
                                {
                                    // Recent scripts run through the static ScriptLink.execute,
                                    // while favorites below call execute on the link itself.
                                    ScriptLink.execute(mController, script);
                                }
                            });
                        }
                    } else
                    {
                        MenuItem item = new MenuItem(menu, SWT.PUSH);
                        item.setText(DebugConsolePage_LS.NO_RECENT_SCRIPTS);
                        item.setEnabled(false);
                    }

                    // separator
                    new MenuItem(menu, SWT.SEPARATOR);

                    // favorite scripts
                    ArrayList<ScriptLink> loadScripts = ScriptLink.loadScripts();

                    if (loadScripts.size() != 0)
                    {
                        for (final ScriptLink s : loadScripts)
                        {
                            MenuItem item = new MenuItem(menu, SWT.PUSH);
                            item.setText(s.getFile().getName());
                            item.addSelectionListener(new SelectionListener()
                            {
                                public void widgetSelected(SelectionEvent e)
                                {
                                    s.execute(mController);
                                }

                                public void widgetDefaultSelected(SelectionEvent e)
                                {
                                    s.execute(mController);
                                }
                            });
                        }
                    } else
                    {
                        MenuItem none = new MenuItem(menu, SWT.PUSH);
                        none.setText(DebugConsolePage_LS.NO_FAVORITE_SCRIPTS);
                        none.setEnabled(false);
                    }

                    // separator
                    new MenuItem(menu, SWT.SEPARATOR);

                    // run script dialog
                    MenuItem run = new MenuItem(menu, SWT.PUSH);
                    run.setText(DebugConsolePage_LS.RUN_SCRIPT_FILE);
                    run.addSelectionListener(new SelectionListener()
                    {
                        public void widgetSelected(SelectionEvent e)
                        {
                            ScriptLink.runScriptDialog(getSite().getShell(), mController);
                        }

                        public void widgetDefaultSelected(SelectionEvent e)
                        {
                            ScriptLink.runScriptDialog(getSite().getShell(), mController);
                        }
                    });
                    
                    MenuItem organize = new MenuItem(menu, SWT.PUSH);
                    organize.setText(DebugConsolePage_LS.ORGANIZE_FAQVORITES);
                    organize.addSelectionListener(new SelectionListener()
                    {
                        // Organize opens the scripts view in the active page; a failure to create
                        // it is logged.
                        private void openScripts()
                        {
                            try
                            {
                                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("debugger.view.ScriptsView");
                            } catch (PartInitException exception)
                            {
                                DebuggerPlugin.log(exception);
                            }                           
                        }
                        
                        public void widgetSelected(SelectionEvent e)
                        {
                            openScripts();
                        }

                        public void widgetDefaultSelected(SelectionEvent e)
                        {
                            openScripts();
                        }
                    });

                    return menu;
                }

                public void dispose()
                {
                }
            };
        }
    }
}
