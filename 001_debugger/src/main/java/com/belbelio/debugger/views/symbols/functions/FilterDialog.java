/*
 * Shows the debugged program's images and their compilation units as a checkbox tree, with a
 * regular-expression field above it, and turns the user's choices into a FunctionFilter for the
 * functions panel. openFilterDialog loads a FilterModel off the calling thread through
 * LoadFilterJob. It then reports a failed or empty load, or builds and opens the dialog on the UI
 * thread under a progress task. The model holds the shared state. The constructor seeds its check
 * states from the panel's current filter, check events, the expression field and the select and
 * deselect buttons change it, and the viewer reads it back through this class as check-state
 * provider. On OK, getFilter walks the model and hands the result to the panel.
 */
package com.belbelio.debugger.views.symbols.functions;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.plugin.DebuggerHelp;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.symbols.functions.FilterModel.ModelCompilationUnit;
import com.belbelio.debugger.views.symbols.functions.FilterModel.ModelImage;
import com.belbelio.debugger.views.symbols.functions.FilterModel.ModelItem;
import com.belbelio.eclipse.toolkit.utility.task.ProgressTask;
import com.belbelio.eclipse.toolkit.utility.task.Task;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class FilterDialog extends CheckedTreeSelectionDialog implements ICheckStateListener, ISelectionStatusValidator,
        ICheckStateProvider
{
    /**
     * Minimum time, in milliseconds, that a refresh progress dialog stays up; for example, if an
     * update takes 120 ms, refresh sleeps the remaining 380 ms.
     */
    protected static final long MIN_PROGRESS_TIME = 500;

    /**
     * Supplies the starting filter and expression, and receives the new filter in okPressed.
     */
    private FunctionsPanel mPanel;

    /**
     * Created in createExpressionPanel, so it is null until the dialog area is built; validate and
     * the modify listener both read it.
     */
    Text mExpressionText;

    /**
     * Input of the tree and owner of all check states and the expression; the dialog changes it in
     * place rather than keeping its own copy.
     */
    FilterModel mFilterModel;

    /**
     * Returns without showing anything when the panel's page has no anchor context, because there
     * is then no controller to load the model from.
     */
    public static void openFilterDialog(FunctionsPanel functionsPanel)
    {
        // Captured on the calling thread before the work moves elsewhere; the workbench returns no
        // active window to threads other than the UI thread.
        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        final UXContext context = functionsPanel.getPage().getAnchor();
        if (context == null)
        {
            return;
        }

        final ConnectionController controller = context.getController();
        // Loading talks to the engine, so it runs away from the caller; the dialog itself is
        // created later, through a UI-thread progress task.
        Task.callOnAnotherThread(new Runnable()
        {
            @Override
            public void run()
            {
                LoadFilterJob job = new LoadFilterJob(controller);
                ProgressTask.runWithProgressInAnotherThread(true, true, job);

                FilterModel model = job.getModel();
                // A null model covers a load that failed or was interrupted (the job logs it), as
                // well as a missing controller or one without permission to read program state.
                if (model == null)
                {
                    DebuggerPlugin.showError(FilterDialog_LS.MODEL_ERROR_TITLE, FilterDialog_LS.MODEL_ERROR_MESSAGE,
                            null, false);
                    return;
                }
                // An empty model gets an information message instead of a dialog with an empty
                // tree.
                if (model.isEmpty())
                {
                    DebuggerPlugin.showInfo(FilterDialog_LS.MODEL_EMPTY_TITLE, FilterDialog_LS.MODEL_EMPTY_MESSAGE,
                            false);
                    return;
                }

                // The dialog is built and opened on the UI thread. Because open does not block,
                // the indeterminate progress ends as soon as the dialog is showing.
                ProgressTask.runWithProgressInUIThread(false, false, new IRunnableWithProgress()
                {
                    @Override
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                    {
                        monitor.beginTask(FilterDialog_LS.INITIALIZING_FILTER, IProgressMonitor.UNKNOWN);
                        try
                        {
                            FilterDialog dialog = new FilterDialog(shell, functionsPanel, model);
                            dialog.open();
                        }
                        finally
                        {
                            // Ends the progress even if construction or open throws.
                            monitor.done();
                        }
                    }
                });
            }
        });
    }

    /**
     * Prepares the model, the initial selections and the expanded nodes before any widget exists.
     * Nothing is shown until open is called.
     */
    FilterDialog(Shell parent, FunctionsPanel panel, FilterModel model)
    {
        super(parent, new FilterLabelProvider(), new FilterContentProvider());
        mPanel = panel;
        setTitle(FilterDialog_LS.TITLE);
        setMessage(FilterDialog_LS.MESSAGE);
        setImage(DebuggerPlugin.getImage("Filter.gif")); //$NON-NLS-1$
        setValidator(this);
        // Non-blocking open means results reach the panel through okPressed, not through open's
        // return code.
        setBlockOnOpen(false);

        mFilterModel = model;
        // Must run before the loop below, which reads isChecked on each image.
        mFilterModel.updateSelections(panel.getFilter());
        List<ModelItem> initialSelections = new ArrayList<>();
        ArrayList<ModelItem> expandedElements = new ArrayList<>();
        ModelImage[] images = mFilterModel.listImages();
        // Only checked images become initial selections. For example, with two images both are
        // expanded, together with any chain of single children below them; with three or more
        // images, none are expanded.
        for (ModelItem image : images)
        {
            if (image.isChecked())
            {
                initialSelections.add(image);
            }

            // expand images if less than 3
            if (images.length < 3)
            {
                expand(image, expandedElements);
            }
        }

        setExpandedElements(expandedElements.toArray());
        setInitialElementSelections(initialSelections);
        setInput(mFilterModel);
    }

    /**
     * Adds the item, then keeps descending only while a node has exactly one child. For example,
     * image A with one unit B that holds two functions expands A and B but not the functions.
     */
    private void expand(ModelItem item, List<ModelItem> expansions)
    {
        expansions.add(item);

        // expand automatically single child nodes
        if (item.hasChildren())
        {
            ModelItem[] children = item.listChildren();
            // A null child array, or one with two or more children, ends the chain at this level.
            if (children != null && children.length == 1)
            {
                for (ModelItem child : children)
                {
                    expansions.add(child);
                    // and recurse to expand next level
                    expand(child, expansions);
                }
            }
        }
    }

    /**
     * getFilter reads only the model, not the widgets, so it still works after super has closed
     * the dialog.
     */
    @Override
    protected void okPressed()
    {
        super.okPressed();
        mPanel.setFilter(getFilter());
    }

    /**
     * Roots are the model's images and children come from each ModelItem; any other element yields
     * null, or false for hasChildren.
     */
    static class FilterContentProvider implements ITreeContentProvider
    {
        @Override
        public void dispose()
        {
            // Not required
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
            // Not required
        }

        @Override
        public Object[] getElements(Object inputElement)
        {
            // Only a FilterModel input produces root elements; setInput in the constructor
            // supplies one.
            if (inputElement instanceof FilterModel)
            {
                return ((FilterModel)inputElement).listImages();
            }
            return null;
        }

        @Override
        public Object[] getChildren(Object parentElement)
        {
            if (parentElement instanceof ModelItem)
            {
                return ((ModelItem)parentElement).listChildren();
            }
            return null;
        }

        @Override
        public Object getParent(Object element)
        {
            if (element instanceof ModelItem)
            {
                return ((ModelItem)element).getParent();
            }
            return null;
        }

        @Override
        public boolean hasChildren(Object element)
        {
            if (element instanceof ModelItem)
            {
                return ((ModelItem)element).hasChildren();
            }
            return false;
        }
    }

    /**
     * Label Provider for this Tree Viewer
     */
    static class FilterLabelProvider extends BaseLabelProvider implements ILabelProvider
    {
        @Override
        public String getText(Object element)
        {
            if (element instanceof ModelItem)
            {
                return ((ModelItem)element).getText();
            }
            return null;
        }

        @Override
        public Image getImage(Object element)
        {
            if (element instanceof ModelItem)
            {
                return ((ModelItem)element).getImage();
            }
            return null;
        }
    }

    /**
     * Wraps the base tree area in a one-column composite so the expression field sits above the
     * tree; the wrapper is returned instead of the base control.
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite wrapper = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(wrapper);
        GridLayoutFactory.fillDefaults().applyTo(wrapper);

        // Creating the field before calling super places it first in the column; it also ensures
        // mExpressionText exists before validation can run.
        createExpressionPanel(wrapper);

        // create the tree
        Control main = super.createDialogArea(wrapper);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(main);

        // Attaches the dialog's help context to the shell.
        DebuggerHelp.register(getShell(), "com.belbelio.debugger.ux.functionFilterDialog"); //$NON-NLS-1$

        return wrapper;
    }

    private Control createExpressionPanel(Composite parent)
    {
        Composite expressionPanel = new Composite(parent, SWT.NONE);
        GridDataFactory.swtDefaults().indent(6, 6).align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(expressionPanel);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(expressionPanel);

        Label label = new Label(expressionPanel, SWT.NONE);
        label.setToolTipText(FilterDialog_LS.EXPRESSION_TOOLTIP);
        label.setText(FilterDialog_LS.EXPRESSION_LABEL);
        GridDataFactory.swtDefaults().applyTo(label);

        mExpressionText = new Text(expressionPanel, SWT.BORDER);
        // The starting text comes from the panel's filter. It is set before the modify listener is
        // attached, so it does not write into the model or trigger validation at this point.
        String expression = mPanel.getFilter().getExpression();
        if (expression != null)
        {
            mExpressionText.setText(expression);
        }
        mExpressionText.setToolTipText(FilterDialog_LS.EXPRESSION_TOOLTIP);
        mExpressionText.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent event)
            {
                // Text is trimmed, and blank input is stored as a null expression, so whitespace
                // alone sets no expression in the model.
                String exp = mExpressionText.getText().trim();
                if (exp.isEmpty())
                {
                    mFilterModel.setExpression(null);
                }
                else
                {
                    mFilterModel.setExpression(exp);
                }
                // Status is recomputed on every keystroke, so an invalid pattern disables OK right
                // away.
                updateOKStatus();
            }
        });
        mExpressionText.addFocusListener(new FocusListener()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                // Not required
            }

            @Override
            public void focusGained(FocusEvent e)
            {
                // Selecting all the text on focus lets new typing replace the old expression.
                mExpressionText.selectAll();
            }
        });
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(mExpressionText);

        return expressionPanel;
    }

    /**
     * Registers this dialog as both the check listener and the check-state provider, so every
     * check box reflects the model rather than the viewer's own state.
     */
    @Override
    protected CheckboxTreeViewer createTreeViewer(Composite parent)
    {
        CheckboxTreeViewer viewer = super.createTreeViewer(parent);
        viewer.addCheckStateListener(this);
        viewer.setCheckStateProvider(this);

        return viewer;
    }

    /**
     * For each checked image, it records only that image's unchecked units; each unchecked image
     * is recorded whole and its units are not listed. For example, A checked with u1 checked and
     * u2 unchecked, plus B unchecked, gives addCompilationUnit("A","u2") and addImage("B").
     */
    private FunctionFilter getFilter()
    {
        FunctionFilter filter = new FunctionFilter(false);
        filter.setExpression(mFilterModel.getExpression());
        for (ModelImage image : mFilterModel.listImages())
        {
            if (image.isChecked())
            {
                for (ModelCompilationUnit unit : mFilterModel.listCompilationUnits(image))
                {
                    if (!unit.isChecked())
                    {
                        filter.addCompilationUnit(image.getName(), unit.getName());
                    }
                }
            }
            else
            {
                filter.addImage(image.getName());
            }

        }
        return filter;
    }

    @Override
    public void checkStateChanged(CheckStateChangedEvent event)
    {
        Object element = event.getElement();
        CheckboxTreeViewer treeViewer = super.getTreeViewer();
        // Ignores events that arrive after the tree widget is gone.
        if (treeViewer == null || treeViewer.getControl().isDisposed())
        {
            return;
        }

        if (element instanceof ModelItem)
        {
            ModelItem item = (ModelItem)element;
            // setChecked returns the items whose state it changed, and only those are redrawn.
            refresh(item.setChecked(event.getChecked()));
        }
    }

    /**
     * The selection passed in is the base dialog's checked elements. No selection is an error.
     * Empty text is OK. A pattern that fails to compile is an error carrying the parser's
     * description. Anything else is OK with expression.
     */
    @Override
    public IStatus validate(Object[] selection)
    {
        if (selection == null || selection.length == 0)
        {
            return new Status(IStatus.ERROR, "com.belbelio.debugger.ux", //$NON-NLS-1$
                    FilterDialog_LS.EMPTY_FILTER);
        }
        String expression = mExpressionText.getText();
        if (expression.isEmpty())
        {
            return new Status(IStatus.OK, "com.belbelio.debugger.ux", //$NON-NLS-1$
                    FilterDialog_LS.FILTER_OK);
        }
        try
        {
            // The pattern is compiled only to check its syntax, and the result is discarded.
            Pattern.compile(expression);
        }
        catch (PatternSyntaxException exception)
        {
            return new Status(IStatus.ERROR, "com.belbelio.debugger.ux", //$NON-NLS-1$
                MessageFormat.format(FilterDialog_LS.INVALID_EXPRESSION, exception.getDescription()));
        }
        return new Status(IStatus.OK, "com.belbelio.debugger.ux", //$NON-NLS-1$
            FilterDialog_LS.FILTER_OK_WITH_EXPRESSION);
    }

    /**
     * Replaces the base buttons with handlers that go through the model. numColumns starts at 0
     * because JFace's createButton adds one column for each button it creates.
     */
    @Override
    protected Composite createSelectionButtons(Composite composite)
    {
        Composite buttonComposite = new Composite(composite, SWT.RIGHT);
        GridLayout layout = new GridLayout();
        layout.numColumns = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        buttonComposite.setLayout(layout);
        buttonComposite.setFont(composite.getFont());
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL);
        data.grabExcessHorizontalSpace = true;
        buttonComposite.setLayoutData(data);

        Button selectButton = createButton(buttonComposite, IDialogConstants.SELECT_ALL_ID,
                FilterDialog_LS.SELECT_ALL, false);
        SelectionListener listener = new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Checks are changed in the model, not on the viewer directly, so the model stays
                // the source of the check states.
                selectAll();
            }
        };
        selectButton.addSelectionListener(listener);

        Button deselectButton = createButton(buttonComposite, IDialogConstants.DESELECT_ALL_ID,
                FilterDialog_LS.DESELECT_ALL, false);
        listener = new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                deselectAll();
            }
        };
        deselectButton.addSelectionListener(listener);

        return buttonComposite;
    }

    /**
     * A set merges items reported by more than one image, so each changed item is refreshed once.
     */
    void selectAll()
    {
        Set<ModelItem> stateChanges = new HashSet<>();
        for (ModelImage image : mFilterModel.listImages())
        {
            stateChanges.addAll(image.setChecked(true));
        }

        refresh(stateChanges);
    }

    void deselectAll()
    {
        Set<ModelItem> stateChanges = new HashSet<>();
        for (ModelImage image : mFilterModel.listImages())
        {
            stateChanges.addAll(image.setChecked(false));
        }

        refresh(stateChanges);
    }

    /**
     * Chooses the redraw strategy by how many items changed. For example, 30 changes update in
     * place; 150 update item by item under a progress dialog shown for at least 500 ms; 250
     * refresh the whole tree under progress. An empty or null collection returns before the OK
     * status is recomputed.
     */
    private void refresh(Collection<ModelItem> stateChanges)
    {
        if (stateChanges == null || stateChanges.isEmpty())
        {
            return;
        }

        final CheckboxTreeViewer viewer = super.getTreeViewer();

        final int changes = stateChanges.size();
        if (changes < 40)
        {
            // A null property list makes the viewer redraw each listed item in full.
            viewer.update(stateChanges.toArray(), null);
        }
        else if (changes < 200)
        {
            ProgressTask.runWithProgressInUIThread(true, false, new IRunnableWithProgress()
            {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {
                    monitor.beginTask(MessageFormat.format(FilterDialog_LS.REFRESHING, changes), IProgressMonitor.UNKNOWN);
                    try
                    {
                        long start = System.currentTimeMillis();
                        viewer.update(stateChanges.toArray(), null);
                        long delta = System.currentTimeMillis() - start;
                        if (delta < MIN_PROGRESS_TIME)
                        {
                            Thread.sleep(MIN_PROGRESS_TIME - delta);
                        }
                    }
                    finally
                    {
                        monitor.done();
                    }
                }
            });
        }
        else
        {
            ProgressTask.runWithProgressInUIThread(true, false, new IRunnableWithProgress()
            {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {
                    monitor.beginTask(MessageFormat.format(FilterDialog_LS.REFRESHING, changes), IProgressMonitor.UNKNOWN);
                    try
                    {
                        long start = System.currentTimeMillis();
                        // At 200 changes or more, the whole tree is refreshed with labels instead
                        // of item by item.
                        viewer.refresh(true);
                        long delta = System.currentTimeMillis() - start;
                        if (delta < MIN_PROGRESS_TIME)
                        {
                            Thread.sleep(MIN_PROGRESS_TIME - delta);
                        }
                    }
                    finally
                    {
                        monitor.done();
                    }
                }
            });
        }
        // Check changes can empty or fill the selection, so validation runs again.
        super.updateOKStatus();
    }

    /**
     * Runs the model load on a worker thread. The result is written and read under this object's
     * lock because getModel is called from a different thread; it stays null when loading fails or
     * is interrupted.
     */
    public static class LoadFilterJob implements IRunnableWithProgress
    {
        ConnectionController mController = null;
        FilterModel mModel = null;

        public LoadFilterJob(ConnectionController controller)
        {
            mController = controller;
        }

        public synchronized FilterModel getModel()
        {
            return mModel;
        }

        @Override
        public void run(IProgressMonitor monitor)
        {
            try
            {
                // May return null when there is no controller or it cannot access program state.
                FilterModel model = FilterLoader.createFilterModelFromEngine(mController, monitor);
                synchronized (this)
                {
                    mModel = model;
                }
            }
            catch (InterruptedException exception)
            {
                DebuggerPlugin.log(exception);
            }
            catch (ExecutionException exception)
            {
                DebuggerPlugin.log(exception);
            }
        }
    }

    /**
     * The viewer asks this for each item it renders; the answer comes straight from the model.
     */
    @Override
    public boolean isChecked(Object element)
    {
        if (element instanceof ModelItem)
        {
            return ((ModelItem)element).isChecked();
        }
        return false;
    }

    @Override
    public boolean isGrayed(Object element)
    {
        // The grayed look is taken from the model, like the checked state.
        if (element instanceof ModelItem)
        {
            return ((ModelItem)element).isGrayed();
        }
        return false;
    }
}
