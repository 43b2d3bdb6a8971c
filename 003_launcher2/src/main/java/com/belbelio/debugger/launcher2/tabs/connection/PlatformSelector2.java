/*
 * Builds a panel where the user picks a target platform from a taxonomy tree, then a project type
 * and a debug operation for it, and reports the chosen operation to one listener. Selection
 * cascades downward: taxonomySelected stores the platform and feeds it to the project-type combo.
 * That combo's listener calls selectedProjectType, which sets the type on the platform and fills
 * the operation combo. The operation combo's listener records the operation and notifies the
 * listener. Each stage pre-selects the database's default, so choosing a platform alone can end in
 * a reported operation, and the selectedPlatform and selectedOperation fields hold the current
 * choice for the getters.
 */
package com.belbelio.debugger.launcher2.tabs.connection;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.interfaces.IPlatform;
import com.belbelio.debug.configdatabase.interfaces.IProjectType;
import com.belbelio.debug.configdatabase.internal.remote.taxonomy.Taxonomy;
import com.belbelio.debug.configdatabase.internal.remote.taxonomy.TaxonomyURLManager;
import com.belbelio.debugger.launcher2.IDebugOpSelectionListener;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.databasewrapper.ConfigurationDatabaseWrapper;
import com.belbelio.debugger.launcher2.databasewrapper.DebugOperation;
import com.belbelio.debugger.launcher2.databasewrapper.PlatformWrapper;
import com.belbelio.debugger.launcher2.taxonomy.selector.ITaxonomySelectionListener;
import com.belbelio.debugger.launcher2.taxonomy.selector.TaxonomySelector;
import com.belbelio.debugger.launcher2.taxonomy.selector.filters.PlatformFilter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Registers itself with the tree as its selection listener, so tree selections arrive in
 * taxonomySelected.
 */
public class PlatformSelector2 extends Composite implements ITaxonomySelectionListener,IPlatformSelector
{

    private TaxonomySelector selector;
    private Label txtTarget;
    /**
     * Platform of the current choice, read by the getters; it stays null only if no platform has
     * been selected, in which case getPlatformName falls back to the database default.
     */
    private PlatformWrapper selectedPlatform;
    private Label lblProjectType;
    private Label lblOperation;
    private Label txtVendor;

	private ComboViewer cboProjectTypeViewer;
	private ComboViewer cboOperationViewer;
	/**
	 * Operation last chosen in the operation combo, or null when that combo is emptied or no
	 * default operation matched.
	 */
	private DebugOperation selectedOperation;
	/**
	 * Single listener slot: a second registration replaces the first.
	 */
	private IDebugOpSelectionListener mDebugOpListener;
    private ConfigurationDatabaseWrapper configDB;
    private Composite details;

    public PlatformSelector2(Composite parent, int style, ConfigurationDatabaseWrapper configDB)
    {
        super(parent, style);
        this.configDB = configDB;

		setLayout(new GridLayout());

		selector = new TaxonomySelector(this, SWT.NONE, new PlatformFilter(configDB));
        GridData gd = new GridData(GridData.FILL_BOTH);
        // The fixed 150-pixel height hint gives the tree a definite size, while the details box
        // below takes no extra vertical space.
        gd.heightHint = 150;
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.verticalIndent = 0;
        gd.horizontalIndent = 0;
        selector.setLayoutData(gd);
        selector.addSelectionListener(this);

		details = new Composite(this, SWT.BORDER);
        GridData gd_1 = new GridData(GridData.FILL_BOTH);
        gd_1.grabExcessHorizontalSpace = true;
        gd_1.grabExcessVerticalSpace = false;
        gd_1.verticalIndent = 0;
        gd_1.horizontalIndent = 0;
        details.setLayoutData(gd_1);
        // Four columns: the first two rows are label, value, label, value, and each combo spans
        // the last three columns after its label.
        details.setLayout(new GridLayout(4, false));

		Label lblTarget = new Label(details, SWT.NONE);
		lblTarget.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTarget.setText(PlatformSelectorMessages.M_TARGET);

		txtTarget = new Label(details, SWT.NONE);
		txtTarget.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblVendor = new Label(details, SWT.NONE);
		lblVendor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblVendor.setText(PlatformSelectorMessages.M_VENDOR);

		txtVendor = new Label(details, SWT.NONE);
		txtVendor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		lblProjectType = new Label(details, SWT.NONE);
		lblProjectType.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblProjectType.setText(PlatformSelectorMessages.M_PROJECT_TYPE);

		Combo cboProjectType = new Combo(details, SWT.NONE);
		cboProjectType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		cboProjectTypeViewer = createProjectTypeViewer(cboProjectType);

		lblOperation = new Label(details, SWT.NONE);
		lblOperation.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblOperation.setText(PlatformSelectorMessages.M_OPERATION);

		Combo cboOperation = new Combo(details, SWT.NONE);
		cboOperation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		cboOperationViewer = createOperationViewer(cboOperation);

		// Must run after every widget exists, since it selects the default platform through the
		// tree and, on failure, falls back to the tree's own default selection.
		setUnknownPlatform();
    }

	private ComboViewer createOperationViewer(Combo combo)
    {

		ComboViewer viewer = new ComboViewer(combo);
		viewer.setContentProvider(new IStructuredContentProvider()
        {

			@Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
            {

            }

			@Override
            public void dispose()
            {

            }

			@Override
            public Object[] getElements(Object inputElement)
            {
				// A null input, set at creation and whenever the project type is cleared, yields
				// no rows and so empties the combo.
				if (inputElement != null)
                {
                    // The input must be the list built in selectedProjectType; any other type
                    // fails this cast.
                    List<DebugOperation> debugOps = (List<DebugOperation>) inputElement;
					return debugOps.toArray(new Object[debugOps.size()]);
                }
                return new Object[0];
            }
        });

		viewer.setLabelProvider(new ILabelProvider()
        {

			@Override
            public void addListener(ILabelProviderListener listener)
            {

            }

			@Override
            public void dispose()
            {

            }

			@Override
            public boolean isLabelProperty(Object element, String property)
            {
                return false;
            }

			@Override
            public void removeListener(ILabelProviderListener listener)
            {

            }

			@Override
            public Image getImage(Object element)
            {
                return null;
            }

			@Override
            public String getText(Object element)
            {
				DebugOperation op = (DebugOperation) element;
				return op.getName();
			}
		});

		viewer.addSelectionChangedListener(new ISelectionChangedListener()
        {

			@Override
            public void selectionChanged(SelectionChangedEvent event)
            {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// An empty selection gives a null first element, which clears selectedOperation
				// without notifying the listener.
				selectedDebugOperation((DebugOperation) selection.getFirstElement());
			}
		});

		// Starts empty; rows appear only once selectedProjectType supplies a list.
		viewer.setInput(null);
		return viewer;
	}

	private ComboViewer createProjectTypeViewer(Combo combo)
    {
        ComboViewer viewer = new ComboViewer(combo);
        viewer.setContentProvider(new IStructuredContentProvider()
        {

			@Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
            {

            }

			@Override
            public void dispose()
            {

            }

			@Override
            public Object[] getElements(Object inputElement)
            {
                if (inputElement != null)
                {
                    List<String> result = new ArrayList<String>();
                    // The input is the selected platform, and its project type names become the
                    // rows.
                    PlatformWrapper platform = (PlatformWrapper) inputElement;
                    try
                    {
						for (String type : platform.getProjectTypes())
                        {
                            result.add(type);
                        }
                    }
                    catch (ConfigDatabaseException e)
                    {
                        // On a database error the names gathered so far are still returned, so the
                        // combo may show a partial or empty list.
                        LauncherPlugin.log(e);
                    }

                    return result.toArray(new Object[result.size()]);
                }
                return new Object[0];
            }
        });

        viewer.setLabelProvider(new ILabelProvider()
        {

			@Override
            public void addListener(ILabelProviderListener listener)
            {

            }

			@Override
            public void dispose()
            {

            }

			@Override
            public boolean isLabelProperty(Object element, String property)
            {
                return false;
            }

			@Override
            public void removeListener(ILabelProviderListener listener)
            {

            }

			@Override
            public Image getImage(Object element)
            {
                return null;
            }

			@Override
            public String getText(Object element)
            {
                // Rows are plain strings, so toString gives the name itself.
                return element.toString();
            }
        });

        viewer.addSelectionChangedListener(new ISelectionChangedListener()
        {

			@Override
            public void selectionChanged(SelectionChangedEvent event)
            {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                // An empty selection passes null, which empties the operation combo as well.
                selectedProjectType((String) selection.getFirstElement());
            }
        });

        viewer.setInput(null);
        return viewer;
    }


	@Override
	public void addDebugOpSelectionListener(IDebugOpSelectionListener debugOpListener)
    {
        this.mDebugOpListener = debugOpListener;

    }

	/**
	 * Notifies only when both a listener and an operation exist, passing the operation's name
	 * alongside it.
	 */
	private void fireDebugOpSelected()
    {
		DebugOperation debugOp = getDebugOperation();
        if (mDebugOpListener != null && debugOp != null)
        {
            mDebugOpListener.debugOpSelected(debugOp.getName(), debugOp);
        }
	}

	@Override
	public String getProjectTypeName()
	{
		// Null when no platform is selected or the database reports no project type for it.
		String projectType = null;
		if (selectedPlatform != null)
		{
            try
            {
                projectType = selectedPlatform.getProjectTypeName();
            }
            catch (ConfigDatabaseException e)
            {
                // no project type available
            }

		}
		return projectType;
	}

	@Override
	public DebugOperation getDebugOperation()
	{
		return selectedOperation;
	}

	@Override
	public String getPlatformName()
	{
		// Unlike getPlatform, this does not return null for lack of a selection: it falls back to
		// the database's default platform name.
		String platformName = null;
		if (selectedPlatform != null)
		{
			platformName = selectedPlatform.getFullyQualifiedName();
		}
		else
		{
			platformName = configDB.getDefaultPlatformName();
		}
		return platformName;
	}

	@Override
	public PlatformWrapper getPlatform()
	{
		return selectedPlatform;
	}

	@Override
	public IProjectType.ProjectTypeID getProjectTypeID()
	{
		// Null both when nothing is selected and when the database lookup fails.
		if (selectedPlatform == null)
			return null;
        try
        {
            return selectedPlatform.getProjectTypeID();
        }
        catch (ConfigDatabaseException e)
        {
            return null;
        }
	}

	@Override
    public void setSelection(String platformConfig, String projType, String activity) throws ConfigDatabaseException
    {
        // Replays a saved choice in cascade order: platform through the tree, then project type,
        // then operation by name. The operation lookup finds something only if selecting the
        // project type has already refilled the operation combo.
        IPlatform p = configDB.getPlatform(platformConfig);
        selector.selectTaxonomy(p.getTaxonomyId());
        cboProjectTypeViewer.setSelection(new StructuredSelection(projType));
        DebugOperation match = null;
        Object ops = cboOperationViewer.getInput();
        if (ops != null)
        {
            // There is no break, so with duplicate names the last match wins.
            for (DebugOperation op : (List<DebugOperation>) ops)
            {
                if (op.getName().equals(activity))
                {
                    match = op;
                }
            }
        }
        // An unknown activity leaves the operation combo as the project-type cascade left it.
        if (match != null)
        {
            cboOperationViewer.setSelection(new StructuredSelection(match));
        }
    }

    private void selectPlatform(IPlatform platform)
    {
        selector.selectTaxonomy(platform.getTaxonomyId());
        // The cast requires the database to hand back PlatformWrapper instances.
        selectedPlatform = (PlatformWrapper) platform;

    }

    @Override
    public void setUnknownPlatform()
    {
        try
        {
            IPlatform platform = configDB.getPlatform(configDB.getDefaultPlatformName());
            selectPlatform(platform);
        }
        catch (ConfigDatabaseException exception)
        {
            LauncherPlugin.log(exception);
            selector.defaultSeletion();
        }

    }

    @Override
    public boolean isEmpty()
    {
        return false;
    }

    @Override
    public void resize(int height)
    {
        // The tree is set to 30 pixels before the whole panel takes the given height; layout(true,
        // true) then recomputes every descendant, discarding cached sizes.
        setHeight(selector, 30);
        setHeight(this, height);
        layout(true, true);
    }

    public static void setHeight(Control control, int height)
    {
        // Keeps the current width and replaces only the height: a 400x200 control given 30 becomes
        // 400x30.
        Point size = control.getSize();
        size.y = height;
        control.setSize(size);
    }

    @Override
    public void taxonomySelected(String id)
    {
        if (id != null)
        {
            // Resolves the id to its taxonomy node, whose data must be a PlatformWrapper.
            Taxonomy<?> selectedTaxonomy = TaxonomyURLManager.fetchObject(configDB, id);
            txtTarget.setText(selectedTaxonomy.getName());
            txtVendor.setText(selectedTaxonomy.getVendor());
            selectedPlatform = (PlatformWrapper) selectedTaxonomy.getData();
            // Setting the input refills the project-type rows from this platform before the
            // default is chosen.
            cboProjectTypeViewer.setInput(selectedPlatform);
            try
            {
                // Selecting the default project type fires the combo listener, which fills the
                // operation combo in turn.
                cboProjectTypeViewer.setSelection(new StructuredSelection(selectedPlatform.getDefaultProject()));
            }
            catch (ConfigDatabaseException exception)
            {
                LauncherPlugin.log(exception);
            }

        }
        else
            noTaxonomySelected();
    }

    private void noTaxonomySelected()
    {
        // Clearing cascades: emptying the project types also empties the operations and nulls the
        // chosen operation, with no listener call.
        txtTarget.setText(PlatformSelectorMessages.M_NO_TARGET);
        txtVendor.setText("");
        cboProjectTypeViewer.setInput(null);
        selectedProjectType(null);
    }

	private void selectedProjectType(String projectTypeName)
    {
		if (projectTypeName != null)
		{
            try
            {
                // The platform is taken from the combo's input rather than the field;
                // taxonomySelected sets both together.
                PlatformWrapper selectedPlatform = (PlatformWrapper) cboProjectTypeViewer.getInput();
                // Set before the operation queries below so that they run with this type in place.
                selectedPlatform.setProjectType(projectTypeName);

				List<DebugOperation> debugOps = new ArrayList<DebugOperation>();
				String defaultOpName = selectedPlatform.getDefaultDebugOperation();
				DebugOperation defaultOp = null;
				for (String operationName : selectedPlatform.getDebugOperations())
				{
					DebugOperation op = selectedPlatform.getDebugOperation(operationName, null);
					// Example: with operations A, B, C and default B, the list is [A, B, C] and B
					// is pre-selected; with no match the selection is empty and no operation is
					// reported.
					if (op.getName().equals(defaultOpName))
                    {
                        defaultOp = op;
                    }
                    debugOps.add(op);
				}
				cboOperationViewer.setInput(debugOps);
				// Replacing the input first drops the old rows; the selection change then records
				// the operation and notifies the listener.
				cboOperationViewer.setSelection(defaultOp != null ? new StructuredSelection(defaultOp) : StructuredSelection.EMPTY);
            }
            catch (ConfigDatabaseException exception)
            {
                // On either error the operation combo keeps its previous rows and selection.
                LauncherPlugin.log(exception);
			}
            catch (CoreException exception)
            {
                LauncherPlugin.log(exception);
            }

		}
		else
		{
			// A null input empties the combo, and the call below clears the recorded operation
			// directly.
			cboOperationViewer.setInput(null);
			selectedDebugOperation(null);

		}

	}

	private void selectedDebugOperation(DebugOperation operation)
    {
		// Recorded before firing because fireDebugOpSelected reads it back through
		// getDebugOperation.
		selectedOperation = operation;
		fireDebugOpSelected();
	}

}
