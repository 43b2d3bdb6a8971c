/*
 * Keeps a table of favorite script files in step with the list stored by ScriptLink. Every change,
 * from this view's actions or from the static addScript, is saved through ScriptLink and announced
 * with fireScriptsChangedEvent. Open views hear it through recentScriptChanged and reload on the
 * UI thread, keeping their selection. Toolbar and context-menu actions work on the current
 * selection, and their enablement is recomputed on every selection change. The view registers as a
 * listener when its control is built and unregisters on dispose.
 */
package com.belbelio.debugger.views.scripts;

import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.plugin.DebuggerImages;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.wizards.NewScriptWizard;
import com.belbelio.eclipse.toolkit.utility.task.UITask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ViewPart;

/**
 * The favorite scripts (see {@link ScriptLink}): create, import, edit, run, set parameters and
 * remove them. Double-clicking a script runs it on the current connection.
 */
public class ScriptsView extends ViewPart implements IScriptsChangedListener
{
    /**
     * Part id passed to showView to open or find this view.
     */
    public static final String ID = "debugger.view.ScriptsView"; //$NON-NLS-1$

    private TableViewer mViewer;
    /**
     * The favorites currently shown. Import, delete and the parameters dialog change this list and
     * then save it whole.
     */
    private ArrayList<ScriptLink> mScripts = new ArrayList<ScriptLink>();

    private Action mNewAction;
    private Action mImportAction;
    private Action mEditAction;
    private Action mExecuteAction;
    private Action mParametersAction;
    private Action mDeleteAction;

    /**
     * Adds a script to the favorites, or to the recently used scripts, and tells the open views.
     * May be called from any thread.
     *
     * @param file the script
     * @param favorite true to add it to the favorites shown in this view, false to record it as
     *            the most recently used script only
     * @param show true to open this view and select the script
     */
    public static void addScript(final File file, boolean favorite, final boolean show)
    {
        if (favorite)
        {
            // Reads the stored favorites afresh instead of any open view's list, so this works
            // with no view open.
            ArrayList<ScriptLink> scripts = ScriptLink.loadScripts();
            // Adding a file that is already a favorite saves nothing, but the change event is
            // still fired.
            if (!ScriptLink.contains(scripts, file))
            {
                scripts.add(new ScriptLink(file));
                ScriptLink.saveScripts(scripts);
            }
        }
        else
        {
            // Most recent first, each file once, five at most, as ScriptLink keeps them.
            ArrayList<ScriptLink> recent = ScriptLink.getRecentScripts();
            ScriptLink script = ScriptLink.getScriptFile(recent, file);
            // If the file was not yet listed, remove does nothing and the list can grow to six.
            // The loop below then drops the entry at index 5.
            recent.remove(script);
            recent.add(0, script);
            while (recent.size() > 5)
            {
                recent.remove(5);
            }
            ScriptLink.convertRecentToNewFormat(recent);
        }
        // Fired on both paths, so open views reload their favorites after any call.
        ScriptLink.fireScriptsChangedEvent();

        if (show && PlatformUI.isWorkbenchRunning())
        {
            // Window and view access must happen on the UI thread, while this method may run on
            // any thread.
            UITask.callOnUIThread(new Runnable()
            {
                @Override
                public void run()
                {
                    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    // Without an active window and page, the script is stored but not shown.
                    if (window == null || window.getActivePage() == null)
                    {
                        return;
                    }
                    try
                    {
                        // VIEW_VISIBLE makes the view visible without activating it, so focus
                        // stays where it was.
                        IViewPart view = window.getActivePage().showView(ID, null, IWorkbenchPage.VIEW_VISIBLE);
                        // The instanceof check also covers a null result.
                        if (view instanceof ScriptsView)
                        {
                            ((ScriptsView) view).select(file);
                        }
                    }
                    catch (PartInitException e)
                    {
                        DebuggerPlugin.log(e);
                    }
                }
            });
        }
    }

    @Override
    public void createPartControl(Composite parent)
    {
        parent.setLayout(new FillLayout());
        mViewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        mViewer.getTable().setHeaderVisible(true);
        mViewer.setContentProvider(ArrayContentProvider.getInstance());
        // Needed so that getToolTipText below shows the script's full path.
        ColumnViewerToolTipSupport.enableFor(mViewer);

        TableViewerColumn column = new TableViewerColumn(mViewer, SWT.LEFT);
        column.getColumn().setText(ScriptsView_LS.THE_SCRIPTS);
        column.getColumn().setWidth(400);
        column.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                ScriptLink script = (ScriptLink) element;
                String parameters = script.getParameters();
                // A script named run.py with parameters -v 2 shows as run.py -v 2; without
                // parameters only the name shows.
                return script.getFile().getName() + (parameters == null ? "" : " " + parameters); //$NON-NLS-1$ //$NON-NLS-2$
            }

            @Override
            public String getToolTipText(Object element)
            {
                return ((ScriptLink) element).getFile().getAbsolutePath();
            }

            @Override
            public Image getImage(Object element)
            {
                return DebuggerPlugin.getImage(DebuggerImages.SCRIPT_FILE);
            }
        });

        createActions();
        // The toolbar holds all six actions. The context menu leaves out new and import, which
        // need no selection.
        IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
        toolBar.add(mNewAction);
        toolBar.add(mImportAction);
        toolBar.add(mEditAction);
        toolBar.add(mExecuteAction);
        toolBar.add(mParametersAction);
        toolBar.add(mDeleteAction);

        MenuManager menu = new MenuManager();
        menu.add(mExecuteAction);
        menu.add(mEditAction);
        menu.add(mParametersAction);
        menu.add(mDeleteAction);
        mViewer.getTable().setMenu(menu.createContextMenu(mViewer.getTable()));

        mViewer.addSelectionChangedListener(event -> updateActionEnablement());
        // A double-click runs every selected script, not only the clicked row.
        mViewer.addDoubleClickListener(event -> execute());

        // Registered before the first reload, so no change announced from this point on is missed.
        ScriptLink.addScriptsChangedListener(this);
        reload();
    }

    private Action createAction(String tooltip, String image, final Runnable runnable)
    {
        // Wraps a runnable in a JFace action whose text and tooltip are the same localized string.
        Action action = new Action(tooltip, DebuggerPlugin.getImageDescriptor(image))
        {
            @Override
            public void run()
            {
                runnable.run();
            }
        };
        action.setToolTipText(tooltip);
        return action;
    }

    private void createActions()
    {
        mNewAction = createAction(ScriptsView_LS.NEW_SCRIPT_TOOLTIP, DebuggerImages.NEW, this::newScript);
        mImportAction = createAction(ScriptsView_LS.IMPORT_SCRIPT_TOOLTIP, DebuggerImages.IMPORT, this::importScripts);
        mEditAction = createAction(ScriptsView_LS.EDIT_SCRIPT_TOOLTIP, DebuggerImages.SCRIPT, this::edit);
        mExecuteAction = createAction(ScriptsView_LS.EXECUTE_SCRIPT_TOOLTIP, DebuggerImages.RUN_SCRIPT, this::execute);
        mExecuteAction.setDisabledImageDescriptor(DebuggerPlugin.getImageDescriptor(DebuggerImages.RUN_SCRIPT_DISABLED));
        mParametersAction = createAction(ScriptsView_LS.JYTHON_SCRIPT_PARAMETERS_TOOLTIP, DebuggerImages.PARAMS, this::editParameters);
        mDeleteAction = createAction(ScriptsView_LS.DELETE_SCRIPT_TOOLTIP, DebuggerImages.REMOVE, this::delete);
        mDeleteAction.setDisabledImageDescriptor(DebuggerPlugin.getImageDescriptor(DebuggerImages.REMOVE_DISABLED));
    }

    private List<ScriptLink> getSelectedScripts()
    {
        // Returns an empty list when nothing is selected. Every element is a ScriptLink because
        // the input is the mScripts list.
        List<ScriptLink> selected = new ArrayList<ScriptLink>();
        for (Object element : mViewer.getStructuredSelection().toList())
        {
            selected.add((ScriptLink) element);
        }
        return selected;
    }

    private void updateActionEnablement()
    {
        List<ScriptLink> selected = getSelectedScripts();
        mEditAction.setEnabled(!selected.isEmpty());
        mExecuteAction.setEnabled(!selected.isEmpty());
        mDeleteAction.setEnabled(!selected.isEmpty());
        // Parameters are passed to Jython scripts only.
        boolean jython = !selected.isEmpty();
        for (ScriptLink script : selected)
        {
            jython &= script.getFile().getName().toLowerCase().endsWith(".py"); //$NON-NLS-1$
        }
        mParametersAction.setEnabled(jython);
    }

    /**
     * Reads the favorites again, keeping the selection. Call on the UI thread.
     */
    private void reload()
    {
        // Change events can arrive before the part control exists or after it is disposed, and
        // then there is nothing to refresh.
        if (mViewer == null || mViewer.getControl().isDisposed())
        {
            return;
        }
        // The selection is remembered by File, so it can be matched against whatever objects
        // loadScripts returns.
        List<File> selected = new ArrayList<File>();
        for (ScriptLink script : getSelectedScripts())
        {
            selected.add(script.getFile());
        }
        mScripts = ScriptLink.loadScripts();
        mViewer.setInput(mScripts);
        List<ScriptLink> reselect = new ArrayList<ScriptLink>();
        for (ScriptLink script : mScripts)
        {
            if (selected.contains(script.getFile()))
            {
                reselect.add(script);
            }
        }
        // Files that are no longer favorites simply drop out of the selection.
        mViewer.setSelection(new StructuredSelection(reselect));
        updateActionEnablement();
    }

    void select(File file)
    {
        for (ScriptLink script : mScripts)
        {
            // Both sides are made absolute, so a relative and an absolute form of the same path
            // match. Only the first match is selected and revealed. A file not among the favorites
            // leaves the selection as it is.
            if (script.getFile().getAbsoluteFile().equals(file.getAbsoluteFile()))
            {
                mViewer.setSelection(new StructuredSelection(script), true);
                return;
            }
        }
    }

    @Override
    public void recentScriptChanged()
    {
        // addScript may fire the event from any thread, so the reload is moved to the UI thread.
        UITask.callOnUIThread(this::reload);
    }

    private void newScript()
    {
        NewScriptWizard wizard = new NewScriptWizard();
        wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
        new WizardDialog(getSite().getShell(), wizard).open();
    }

    private void importScripts()
    {
        FileDialog dialog = new FileDialog(getSite().getShell(), SWT.OPEN | SWT.MULTI);
        dialog.setFilterNames(ScriptLink.IMPORT_NAMES);
        dialog.setFilterExtensions(ScriptLink.IMPORT_EXTENSIONS);
        // A null result means the dialog was cancelled, and nothing is saved.
        if (dialog.open() == null)
        {
            return;
        }
        for (String name : dialog.getFileNames())
        {
            // getFileNames gives bare names, so each one is joined to the directory the dialog
            // ended in.
            File file = new File(dialog.getFilterPath(), name);
            if (!ScriptLink.contains(mScripts, file))
            {
                mScripts.add(new ScriptLink(file));
            }
        }
        ScriptLink.saveScripts(mScripts);
        // The event also makes this view reload, which shows the imported scripts.
        ScriptLink.fireScriptsChangedEvent();
    }

    private void edit()
    {
        IWorkbenchPage page = getSite().getPage();
        for (ScriptLink script : getSelectedScripts())
        {
            try
            {
                // Opens the file through the local file-system store, so scripts outside the
                // workspace can be edited. A failure is logged and the other scripts still open.
                IDE.openEditorOnFileStore(page, EFS.getLocalFileSystem().getStore(script.getFile().toURI()));
            }
            catch (PartInitException e)
            {
                DebuggerPlugin.log(e);
            }
        }
    }

    private void execute()
    {
        for (ScriptLink script : getSelectedScripts())
        {
            // Each selected script is handed to ScriptLink.execute in selection order, with the
            // connection that is current at that moment.
            ScriptLink.execute(ConnectionManager.getInstance().getCurrentConnection(), script);
        }
    }

    private void editParameters()
    {
        // Copied into an ArrayList because the dialog takes that type.
        ArrayList<ScriptLink> selected = new ArrayList<ScriptLink>(getSelectedScripts());
        if (!selected.isEmpty() && new JythonScriptParametersDialog(getSite().getShell(), selected).open() == IDialogConstants.OK_ID)
        {
            // The dialog changed the scripts in mScripts itself.
            ScriptLink.saveScripts(mScripts);
            ScriptLink.fireScriptsChangedEvent();
        }
    }

    private void delete()
    {
        List<ScriptLink> selected = getSelectedScripts();
        if (selected.isEmpty())
        {
            return;
        }
        // Button 1, Cancel, is the default, and the delete-from-disk toggle starts unchecked. The
        // prompt wording switches between one script and several.
        MessageDialogWithToggle dialog = new MessageDialogWithToggle(getSite().getShell(),
                ScriptsView_LS.REMOVE_FROM_FAVORITES_TITLE, null, ScriptsView_LS.REMOVE_FROM_FAVORITES_MESSAGE,
                MessageDialog.QUESTION, new String[] { ScriptsView_LS.DELETE_TEXT, ScriptsView_LS.CANCEL_TEXT }, 1,
                selected.size() == 1 ? ScriptsView_LS.DELETE_FROM_DISK_PROMPT : ScriptsView_LS.MULTI_DELETE_FROM_DISK_PROMPT,
                false);
        // The first button's label is not a standard one, so it reports the first internal id.
        if (dialog.open() != IDialogConstants.INTERNAL_ID)
        {
            return;
        }
        for (ScriptLink script : selected)
        {
            mScripts.remove(script);
            // Each script leaves the favorites even when deleting its file fails; the failure is
            // only logged.
            if (dialog.getToggleState() && !script.getFile().delete())
            {
                DebuggerPlugin.log("Unable to delete " + script.getFile()); //$NON-NLS-1$
            }
        }
        ScriptLink.saveScripts(mScripts);
        ScriptLink.fireScriptsChangedEvent();
    }

    @Override
    public void setFocus()
    {
        mViewer.getControl().setFocus();
    }

    @Override
    public void dispose()
    {
        // Unregistering stops ScriptLink from calling back into this disposed view.
        ScriptLink.removeScriptsChangedListener(this);
        super.dispose();
    }
}
