/*
 * Lets the user edit, as an ordered two-column table, the list of path pairs that the current
 * debug connection uses for path substitution. The left column holds an image path, which is
 * checked against the directories of the debug files the connection reports; the right column
 * holds a host path, which is checked as a local directory. The static openPathSubstitutionDialog
 * fetches the list from the connection and opens the dialog. The dialog edits its own list, kept
 * in table-row order. On OK it writes that list back to the controller, but only if it differs
 * pair by pair from the fetched list.
 */
package com.belbelio.debugger.views.control;

import com.belbelio.debug.service.ISourceFile;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.plugin.DebuggerHelp;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.SharedImages;
import com.belbelio.eclipse.toolkit.utility.io.FilePath;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.utility.text.VariableResolver;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.util.Tuple;
import com.belbelio.util.TupleList;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog for modifying the Path Substitution list.
 */
public class PathSubstitutionDialog extends TitleAreaDialog
{
	/**
	 * The console font
	 */
	public static final Font CONSOLE_FONT = Fonts.getNormal();
	/**
	 * Platform separator from the file.separator property, used so that displayed host paths use
	 * local separators.
	 */
	public static final String PATH_SEPARATOR = System.getProperty("file.separator");
	/**
	 * First character of PATH_SEPARATOR; normalizePath writes this in place of every slash or
	 * backslash.
	 */
	public static final char   PATH_SEPERATOR_CHAR = PATH_SEPARATOR.charAt(0);
	/**
	 * Placeholder recorded by getImagePaths for a debug file whose path has no parent directory.
	 */
	public static final String CWD = "%cwd%";
	/**
	 * The controller
	 */
	private ConnectionController mController;

	/**
	 * The current list of substitute path
	 */
	private TupleList<String, String> mSubstitutePath;

	/**
	 * The substitute path that was retrieved from the debug server
	 */
	private TupleList<String, String> mOriginalSubstitutePath;

	/**
	 * The paths table
	 */
	private Table mTable;

	/**
	 * Warning
	 */
	private Image mWarning = DebuggerPlugin.getImage("LittleWarning.gif");

	/**
	 * Error
	 */
	private Image mError = DebuggerPlugin.getImage("LittleRedEx.gif");

	/**
	 * Edit a record
	 */
	private Button mEditButton;

	/**
	 * Add another record
	 */
	private Button mAddButton;

	/**
	 * Move down
	 */
	private Button mDownButton;

	/**
	 * Move up
	 */
	private Button mUpButton;

	/**
	 * Duplicate
	 */
	private Button mDuplicateButton;

	/**
	 * Remove the selected record
	 */
	private Button mRemoveButton;

	/**
	 * Caches filled on first use by getImagePaths and getImageFiles; they stay null while a fetch
	 * has not succeeded, so a later call tries again.
	 */
	private String [] imagePaths;
	private String [] imageFiles;

	/**
	 * When non-null, createDialogArea opens the element editor prefilled with this image path and
	 * an empty host path.
	 */
	String mInitialImagePath;

	/**
	 * The pairs are added one by one into a new TupleList, so moving, adding or removing rows
	 * leaves the fetched list unchanged, and okPressed can compare against it.
	 */
	public PathSubstitutionDialog(ConnectionController controller, TupleList<String, String> substitutePath, String imagePath) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		imagePaths = null;
		imageFiles = null;
		mController = controller;
		mOriginalSubstitutePath = substitutePath;
		mSubstitutePath = new TupleList<String, String>();
		for(Tuple<String, String> t : mOriginalSubstitutePath){
			mSubstitutePath.add(t);
		}
		mInitialImagePath = imagePath;
		// With blocking on, open() returns only once the dialog has closed.
		setBlockOnOpen(true);
		setHelpAvailable(true);
		// Forces the org.eclipse.core.resources plug-in to initialize
		ResourcesPlugin.getPlugin();
	}

	@Override
	protected boolean isResizable()
	{
		return (true);
	}

	@Override
	protected Point getInitialSize()
	{
		Point retval;
		// Cap the initial dialog size
		retval = super.getInitialSize();
		// For example, a natural size of 900x500 is reduced to 750x450, while 600x300 is kept as
		// is.
		retval = new Point(Math.min(retval.x, 750), Math.min(retval.y, 450));
		return (retval);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {		
		
		Shell shell = this.getShell();
		//Dialog title
		shell.setImage(DebuggerPlugin.getImage("SubstitutePath.gif"));
		shell.setText(PathSubstitutionDialog_LS.PATH_SUBSTITUTION_TITLE);
		// The minimum width matches the width cap in getInitialSize, so the initial width is never
		// below the minimum.
		shell.setMinimumSize(750, 300);
		
		//Header and Description
		setTitle(PathSubstitutionDialog_LS.PATH_SUBSTITUTION_HEADER);
		setMessage(PathSubstitutionDialog_LS.PATH_SUBSTITUTION_DESCRIPTION, IMessageProvider.NONE);
		
		//Dialog Area
		Control retval = super.createDialogArea(parent);
		
		//Register with help system
		DebuggerHelp.register(retval, "com.belbelio.debugger.ux.SubstitutePathDialog");
		
		Composite master = new Composite((Composite)retval, SWT.NONE);
		master.setLayout(GridLayoutFactory.swtDefaults().equalWidth(true).create());
		master.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		Composite buttonComposite = new Composite(master, SWT.NONE);
		// Six columns lay the six buttons out in one row.
		buttonComposite.setLayout(GridLayoutFactory.swtDefaults().spacing(0, 0).numColumns(6).create());
		buttonComposite.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

		mUpButton = new Button(buttonComposite, SWT.PUSH);
		mUpButton.setImage(DebuggerPlugin.getImage("UpNav.gif"));
		mUpButton.setToolTipText(PathSubstitutionDialog_LS.PATH_SUBSTITUTION_BUTTON_UP_TOOLTIP);
		mUpButton.setLayoutData(GridDataFactory.swtDefaults().grab(false, true).align(SWT.FILL, SWT.FILL).create());
		mUpButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				move(-1);
			}
		});
		
		mDownButton = new Button(buttonComposite, SWT.PUSH);
		mDownButton.setImage(DebuggerPlugin.getImage("DownNav.gif"));
		mDownButton.setToolTipText(PathSubstitutionDialog_LS.PATH_SUBSTITUTION_BUTTON_DOWN_TOOLTIP);
		mDownButton.setLayoutData(GridDataFactory.swtDefaults().grab(false, true).align(SWT.FILL, SWT.FILL).create());
		mDownButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				move(1);
			}
		});

		mAddButton = new Button(buttonComposite, SWT.PUSH);
		mAddButton.setImage(DebuggerPlugin.getImage("Plus.gif"));
		mAddButton.setToolTipText(PathSubstitutionDialog_LS.PATH_SUBSTITUTION_BUTTON_ADD_TOOLTIP);
		mAddButton.setLayoutData(GridDataFactory.swtDefaults().grab(false, true).indent(5, 0).align(SWT.FILL, SWT.FILL).create());
		mAddButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				add(null);
			}
		});

		mRemoveButton = new Button(buttonComposite, SWT.PUSH);
		mRemoveButton.setImage(SharedImages.getImage("IMG_TOOL_DELETE"));
		mRemoveButton.setToolTipText(PathSubstitutionDialog_LS.PATH_SUBSTITUTION_BUTTON_REMOVE_TOOLTIP);
		mRemoveButton.setLayoutData(GridDataFactory.swtDefaults().grab(false, true).align(SWT.FILL, SWT.FILL).create());
		mRemoveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				remove();
			}
		});
		
		mEditButton = new Button(buttonComposite, SWT.PUSH);
		mEditButton.setImage(DebuggerPlugin.getImage("write_obj.gif"));
		mEditButton.setToolTipText(PathSubstitutionDialog_LS.PATH_SUBSTITUTION_BUTTON_EDIT_TOOLTIP);
		mEditButton.setLayoutData(GridDataFactory.swtDefaults().grab(false, true).indent(5, 0).align(SWT.FILL, SWT.FILL).create());
		mEditButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editSelection();
			}
		});
		
		mDuplicateButton = new Button(buttonComposite, SWT.PUSH);
		mDuplicateButton.setImage(DebuggerPlugin.getImage("Clone.gif"));
		mDuplicateButton.setToolTipText(PathSubstitutionDialog_LS.PATH_SUBSTITUTION_BUTTON_DUPLICATE_TOOLTIP);
		mDuplicateButton.setLayoutData(GridDataFactory.swtDefaults().grab(false, true).indent(5, 0).align(SWT.FILL, SWT.FILL).create());
		mDuplicateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				duplicate();
			}
		});
		
		Composite tableComposite = new Composite(master, SWT.NONE);
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableComposite.setLayout(tableColumnLayout);
		tableComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(600, 300).create());
		
		// Without SWT.MULTI the table allows at most one selected row, so the loops over
		// getSelection in duplicate and editSelection see at most one item.
		mTable = new Table(tableComposite, SWT.FULL_SELECTION | SWT.BORDER);
		mTable.setLinesVisible(true);
		mTable.setHeaderVisible(true);
		mTable.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				updateEnablement();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection, such as a double-click or Enter on a row, opens the editor
				// just as the edit button does.
				editSelection();
			}
		});

		TableColumn imagePathColumn = new TableColumn(mTable, SWT.NONE);
		imagePathColumn.setText(PathSubstitutionDialog_LS.PATH_SUBSTITUTION_LEFT_COLUMN);
		imagePathColumn.setToolTipText(PathSubstitutionDialog_LS.PATH_SUBSTITUTION_LEFT_COLUMN_TOOLTIP);
		imagePathColumn.setResizable(true);
		// Equal weights of 50 split the table width evenly between the two columns.
		tableColumnLayout.setColumnData(imagePathColumn, new ColumnWeightData(50, true));

		TableColumn hostPathColumn = new TableColumn(mTable, SWT.NONE);
		hostPathColumn.setText(PathSubstitutionDialog_LS.PATH_SUBSTITUTION_RIGHT_COLUMN);
		hostPathColumn.setResizable(false);
		hostPathColumn.setToolTipText(PathSubstitutionDialog_LS.PATH_SUBSTITUTION_RIGHT_COLUMN_TOOLTIP);
		tableColumnLayout.setColumnData(hostPathColumn, new ColumnWeightData(50, false));

		populateTable();

		// asyncExec defers the editor until the current event work ends, so createDialogArea can
		// return and the dialog can finish opening first. An empty list gets a blank editor so
		// that the user can start a first pair at once.
		if (mInitialImagePath != null) {
			shell.getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					add(new Tuple<String, String>(mInitialImagePath, ""));
				}
			});
		} else if (mSubstitutePath.isEmpty()) {
			shell.getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					add(new Tuple<String, String>("", ""));
				}
			});
		}
		return retval;
	}
	
	/**
	 * Rebuilds every row from mSubstitutePath, so the table index and the list index refer to the
	 * same pair. On an empty list, select(0) selects nothing and the buttons stay disabled.
	 */
	private void populateTable() {
		for(TableItem item: mTable.getItems()){
			item.dispose();
		}

		for (Tuple<String, String> tuple : mSubstitutePath) {
			insert(tuple, -1);
		}
		mTable.select(0);

		validateTupleList(mSubstitutePath);
		updateEnablement();
	}
	
	/**
	 * Every row-based button needs a selection. The second pass overrides up and down by position:
	 * with 3 rows and row 2 selected, up is enabled and down is not.
	 */
	void updateEnablement() {
		boolean enabled = mTable.getSelectionCount() >= 1;
		mEditButton.setEnabled(enabled);
		mDownButton.setEnabled(enabled);
		mUpButton.setEnabled(enabled);
		mRemoveButton.setEnabled(enabled);
		mDuplicateButton.setEnabled(enabled);

		int selection = mTable.getSelectionIndex();
		mUpButton.setEnabled(selection > 0);
		mDownButton.setEnabled(selection < mTable.getItemCount() - 1);
	}

	/**
	 * Move selected path by given direction
	 */
	void move(int direction) {
		// Removes the pair from both the list and the table, then puts it back in both at the same
		// shifted index, so the two stay in step. For example, moving row 1 down in 3 rows leaves
		// 2 rows, and the pair is reinserted at index 2.
		int index = mTable.getSelectionIndex();
		Tuple<String, String> tuple = mSubstitutePath.remove(index);
		mTable.remove(index);

		if (tuple != null)
		{
			int newIndex = index + direction;
			if (newIndex < 0)
			{
				newIndex = 0;
			}

			// After the removal the table has one row fewer, so an index equal to the item count
			// still means "append at the end".
			if (newIndex > mTable.getItemCount())
			{
				newIndex = mTable.getItemCount() - 1;
			}

			mSubstitutePath.add(newIndex, tuple);
			insert(tuple, newIndex);
			mTable.setSelection(newIndex);
			updateEnablement();
		}
	}

	/**
	 * Add the tuple to the table
	 */
	private void insert(Tuple<String, String> tuple, int index)
	{
		// A negative index appends the row; any other index places it before the row currently at
		// that index.
		TableItem item = null;

		if (index >= 0)
		{
			item = new TableItem(mTable, SWT.NONE, index);
		}
		else
		{
			item = new TableItem(mTable, SWT.NONE);
		}

		// The host path is shown with its variables turned back into names and its slashes
		// normalized, with one trailing separator. The stored tuple keeps the raw value.
		item.setText(new String[]{tuple.ta, normalizePath(VariableResolver.reverseResolve(tuple.tb),true)});
		// validate returns one image per column, and a null entry leaves that cell without an
		// icon.
		item.setImage(validate(tuple));
		item.setFont(CONSOLE_FONT);
		// The tuple is kept on the row because updateAndValidateTuples rebuilds mSubstitutePath
		// from this data in row order.
		item.setData(tuple);
	}

	/**
	 * Duplicate the tuple
	 */
	void duplicate()
	{
		// The copy is appended to the end of both the list and the table, then selected and opened
		// in the editor. If the editor is cancelled, the unchanged copy stays in the list.
		for (TableItem item : mTable.getSelection())
		{
			if (item.getData() instanceof Tuple)
			{
				@SuppressWarnings("unchecked")
				Tuple<String, String> original = (Tuple<String, String>)item.getData();
				Tuple<String, String> newTuple = new Tuple<String, String>(original.ta, original.tb);

				mSubstitutePath.add(newTuple);
				insert(newTuple, -1);
			}
		}

		mTable.select(mTable.getItemCount() - 1);
		editSelection();
	}

	/**
	 * Remove the selected pair
	 */
	void remove()
	{
		// Only the table row is disposed here; mSubstitutePath is then rebuilt from the remaining
		// rows.
		int index = mTable.getSelectionIndex();
		TableItem item = mTable.getItem(index);

		if (item != null)
		{
			item.dispose();
		}

		updateAndValidateTuples();

		// The row above the removed one is selected. Removing row 0 of 3 selects the new row 0,
		// and removing the only row selects nothing because the table is empty.
		int newIndex = index - 1;
		if (newIndex < 0)
		{
			newIndex = 0;
		}

		if (newIndex < mTable.getItemCount())
		{
			mTable.select(newIndex);
		}

		updateEnablement();
	}

	/**
	 * Add an element to the substitute path list
	 */
	void add(Tuple<String, String> substitutePathTuple)
	{
		// The new pair goes before the selected row, or at the end when nothing is selected. The
		// editor starts from the given tuple, or from nothing when add is called with null.
		int index = mTable.getSelectionIndex();
		if (index < 0)
		{
			index = mTable.getItemCount();
		}
		
		SubstitutePathElementEditor editor = new SubstitutePathElementEditor(this, substitutePathTuple);
		
		if (editor.open() == org.eclipse.jface.window.Window.OK)
		{
			Tuple<String, String> newSubstitutePath = editor.getSubstitutePathElement();
			// The pair is inserted into the list and the table at the same index, which keeps the
			// row order and the list order equal.
			mSubstitutePath.add(index, newSubstitutePath);

			insert(newSubstitutePath, index);
		}

		// This runs even after a cancel, and it then reselects the row that was selected before.
		mTable.select(index);
		updateEnablement();
	}

	/**
	 * Edit the selected pair
	 */
	void editSelection()
	{
		// Each confirmed edit replaces the row's data, text and icons in place; afterwards the
		// list is rebuilt from the rows.
		for (TableItem item : mTable.getSelection())
		{
			Tuple<String, String> tuple = (Tuple<String, String>) item.getData();

			SubstitutePathElementEditor editor = new SubstitutePathElementEditor(this, tuple);

			if (editor.open() == org.eclipse.jface.window.Window.OK)
			{
				tuple = editor.getSubstitutePathElement();

				item.setData(tuple);
				item.setText(new String[]{tuple.ta, normalizePath(VariableResolver.reverseResolve(tuple.tb), true)});
				item.setImage(validate(tuple));
			}
		}

		updateAndValidateTuples();
	}

	/**
	 * Take what is on in the table and update the in memory copy of the substitute
	 * path list and check that everything seems to be ok
	 */
	private void updateAndValidateTuples() {
		// Treats the table rows as the authority: the list is replaced by the row data in display
		// order. Rows whose data is not a Tuple are skipped.
		TupleList<String, String> newTupleList = new TupleList<String, String>();
		for (TableItem item : mTable.getItems()) {
			Object data = item.getData();
			if (data instanceof Tuple<?, ?>) {
				Tuple<String, String> tuple = (Tuple<String, String>)data;
				newTupleList.add(tuple);
			}
		}
		mSubstitutePath = newTupleList;

		validateTupleList(mSubstitutePath);
		updateEnablement();
	}

	/**
	 * Go through the given substitute path list and validate it. If there is an
	 * issue, show it as a message to the user.
	 */
	void validateTupleList(TupleList<String, String> substitutePath)
	{
		// Each pair with a problem overwrites the hint, so the message shows the last problem pair
		// in list order. Within one pair, image-path problems are checked before host-path
		// problems. With no problems, the normal description comes back.
		String hint = null;
		for (Tuple<String, String> tuple : substitutePath)
		{
			Image [] images = validate(tuple);

			// These identity checks work because validate returns the mWarning and mError fields
			// themselves.
			if (images[0] == mWarning) {
				hint = PathSubstitutionDialog_LS.IMAGE_PATH_NOT_FOUND;
			} else if (images[0] == mError) {
				hint = PathSubstitutionDialog_LS.IMAGE_PATH_MISSING;
			} else if (images[1] == mWarning) {
				hint = PathSubstitutionDialog_LS.HOST_PATH_NOT_FOUND;
			} else if (images[1] == mError) {
				hint = PathSubstitutionDialog_LS.HOST_PATH_NOT_FOUND;
			}
		}

		if (hint == null) {
			setMessage(PathSubstitutionDialog_LS.PATH_SUBSTITUTION_DESCRIPTION);
		} else {
			setMessage(hint, IMessageProvider.WARNING);
		}
	}

	/**
	 * Determines if root is fullPath or one of its parent directories
	 *
	 * @param fullPath The path that we are looking for
	 * @param root The root path that may/may not contain fullPath
	 * @return true if root equals fullPath or one of its parents, otherwise false
	 */
	public static boolean isRoot(String fullPath, String root) {
		// One trailing slash or backslash is dropped from each path, then fullPath is compared
		// with root and walked up its parents. For example, fullPath "/a/b/c" and root "/a/b"
		// fails on "/a/b/c" but then matches on its parent "/a/b". The comparison is exact, so it
		// is case-sensitive and separator-sensitive.
		boolean match = false;
		if (root.endsWith("/") || root.endsWith("\\")) { //$NON-NLS-2$
			root = root.substring(0, root.length() - 1);
		}

		if (fullPath.endsWith("/") || fullPath.endsWith("\\")) { //$NON-NLS-2$
			fullPath = fullPath.substring(0, fullPath.length() - 1);
		}

		// The walk stops once FilePath.getParent gives null or an empty string.
		while (fullPath != null && !fullPath.isEmpty()) {
			if (fullPath.equals(root)) {
				match = true;
				break;
			}

			fullPath = FilePath.getParent(fullPath, false);
		}
		return match;
	}

	/**
	 * Validates the given paths
	 * 
	 * @param tuple The paths to validate
	 */
	Image [] validate(Tuple<String, String> tuple)
	{
		// Returns one image per column, with null meaning no problem. An empty path gives mError.
		// A non-empty image path gives mWarning unless it is one of the debug-file directories or
		// a parent of one. A host path gives mWarning if it is not an existing local directory.
		Image [] retval = new Image[2];
		
		String imagePath = tuple.ta;
		if (imagePath != null) 
		{
			if (imagePath.isEmpty())
			{
				retval[0] = mError;
			} else {
				boolean match = false;
				// On its first call this waits for the connection to list its source files. If
				// that fetch fails, the result is null and every non-empty image path gets a
				// warning.
				String[] imagePaths = getImagePaths();
				for (String path: imagePaths == null ? new String[0] : imagePaths) {
					if (isRoot(path, imagePath)) {
						match = true;
						break;
					}
				}

				if (!match) {
					retval[0] = mWarning;
				}
			}
		}
		// Resolve variables such as %cwd% before checking the host path
		String hostPath = VariableResolver.resolve(tuple.tb);
		if (hostPath != null)
		{
			if (hostPath.isEmpty())
			{
				retval[1] = mError;
			}
			else if (!new File(hostPath).isDirectory())
			{
				retval[1] = mWarning;
			}
		}

		return(retval);
	}

	@Override
	protected void okPressed()
	{
		// The dialog is closed first. The controller then receives the edited list only when it
		// differs from the fetched one, and reordering counts as a difference.
		super.okPressed();
		
		if (!TupleListHelper.isEqual(mSubstitutePath, mOriginalSubstitutePath))
		{
			mController.getSubstitutePath().setSubstitutePath(mSubstitutePath);
		}
	}
	public String[] getImagePaths() {
		// The first successful call asks the connection for its source files and keeps the
		// distinct parent directories of their debug files. These come back in sorted order and
		// are cached for later calls.
		if (imagePaths == null) {
			try {

				List<ISourceFile> sourceFiles = mController.commands().listSourceFilesAndWait();

				Set<String> dirSet = new HashSet<>();
				for (ISourceFile sourceFile: sourceFiles) {
					String debugFile = sourceFile.getDebugFile();
					if (debugFile != null && !debugFile.isEmpty()) {
						String parent = FilePath.getParent(debugFile);
						if (parent != null && !parent.isEmpty()) {
							dirSet.add(parent);
						} else {
							// A debug file with no parent directory is recorded as CWD, so it only
							// matches an image path that contains that placeholder.
							dirSet.add(CWD); // No parent --> Current working directory
						}
					}
				}

				imagePaths =(new ArrayList<String>(dirSet)).toArray(new String[dirSet.size()]);
				Arrays.sort(imagePaths);

			} catch (InterruptedException e) {
				DebuggerPlugin.log(e);
			} catch (ExecutionException e) {
				DebuggerPlugin.log(e);
			}
		}
		return imagePaths;
	}

	public String[] getImageFiles() {
		// Works like getImagePaths, but keeps the distinct, sorted full debug-file paths instead
		// of their parents.
		if (imageFiles == null) {
			try {

				List<ISourceFile> sourceFiles = mController.commands().listSourceFilesAndWait();

				Set<String> fileSet = new HashSet<>();
				for (ISourceFile sourceFile: sourceFiles) {
					String debugFile = sourceFile.getDebugFile();
					if (debugFile != null && !debugFile.isEmpty()) {
						fileSet.add(debugFile);
					}
				}

				imageFiles =(new ArrayList<String>(fileSet)).toArray(new String[fileSet.size()]);
				Arrays.sort(imageFiles);

			} catch (InterruptedException e) {
				DebuggerPlugin.log(e);
			} catch (ExecutionException e) {
				DebuggerPlugin.log(e);
			}
		}
		return imageFiles;
	}

	/** Normalize all forward and backwards slashes
	 *
	 *
	 * @param path the path to normalize
	 * @param leadingSlash true to end the path with one separator, false to strip trailing separators
	 * @return String
	 */

	public static String normalizePath(String path, boolean leadingSlash) {
		// Swaps each slash or backslash for the platform separator, then either forces one
		// trailing separator or strips all trailing ones. With separator "\", "C:/src\lib//" first
		// becomes "C:\src\lib\\" and then "C:\src\lib\". The path must not be null.
		char [] chars = path.toCharArray();
		char chars2[] = new char[chars.length];
		int i = 0;
		for (char c : chars) {
			switch (c) {
				case '\\': chars2[i] = PATH_SEPERATOR_CHAR; break;
				case '/': chars2[i] = PATH_SEPERATOR_CHAR; break;
				default: chars2[i] = c; break;
			}
			i++;
		}
		String p1 = new String(chars2);

		// Despite its name, leadingSlash controls the trailing separator only.
		if (leadingSlash) {
			p1 = appendSeparator(p1, PATH_SEPARATOR);
		} else {
			p1 = removeSeperator(p1);
		}

		return p1;
	}
	 /**
	 * Remove the trailing / or \\
	 * @param dirname the name of the directory to remove a seperator from
	 * @return the same directory without the trailing seperator
	 */
    public static String removeSeperator(String dirname) {
        // Strips trailing separators of either kind but keeps at least one character, so "a//"
        // becomes "a" and "///" becomes "/".
        if (dirname != null) {
            while (dirname.length() > 1 && (dirname.endsWith("/") || dirname.endsWith("\\")))
                dirname = dirname.substring(0, dirname.length()-1);
        }

        return dirname;
    }
    /**
     * Ensure a single trailing separator on a non-blank path.
     * @param dirname pathname
     * @param pathSeperator correct seperator
     * @return the path with only 1 trailing correct path seperator, or the input unchanged if null or blank
     */
    public static String appendSeparator(String dirname, String pathSeperator) {
    	// A null or blank path is returned unchanged, so an empty host path still shows as empty.
    	// Otherwise, "a\\" with "\" becomes "a\".
    	if (dirname != null && pathSeperator != null&& !dirname.trim().isEmpty()){
            dirname = removeSeperator(dirname);
            dirname = dirname+pathSeperator;
        }
    	
        return dirname;
    }

	/**
	 * Utility class that helps with comparisons between TupleLists
	 */
	private static class TupleListHelper
	{
		/**
		 * Determine if these tuple lists are identical
		 */
		public static boolean isEqual(TupleList<String, String> left, TupleList<String, String> right)
		{
			// Compares the lists pair by pair in order, treating two nulls as equal at the list,
			// pair and string levels.
			if (left == null && right == null)
			{
				return true;
			}
			else if (left == null || right == null)
			{
				return false;
			}
			
			if (left.size() != right.size())
			{
				return false;
			}
			
			for (int i = 0; i < left.size(); i++)
			{
				boolean eq = isEqual(left.get(i), right.get(i));
				if (!eq)
				{
					return false;
				}				
			}
			
			return true;
		}
		
		public static boolean isEqual(Tuple<String, String> t1, Tuple<String, String> t2)
		{
			if (t1 == null && t2 == null)
			{
				return true;
			}
			else if (t1 == null || t2 == null)
			{
				return false;
			}
			
			boolean eq = isEqual(t1.ta, t2.ta);
			if (!eq)
			{
				return false;
			}
			
			eq = isEqual(t1.tb, t2.tb);
			if (!eq)
			{
				return false;
			}
			
			return true; 
		}
		
		public static boolean isEqual(String t1, String t2)
		{
			if (t1 == null && t2 == null)
			{
				return true;
			}
			else if (t1 == null || t2 == null)
			{
				return false;
			}
			
			return t1.equals(t2); 
		}
	}
	/**
	 * Open the substitute path dialog. A task is started to retrieve the
	 * substitute path information from the current connection.
	 */
	public static void openPathSubstitutionDialog(final String imagePath)
	{
		// With no current connection, an error dialog is shown and no task is started.
		final ConnectionController controller = ConnectionManager.getInstance().getCurrentConnection();
		if (controller == null)
		{
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				PathSubstitutionDialog_LS.NO_CONNECTION_TITLE, PathSubstitutionDialog_LS.NO_CONNECTION_MESSAGE);
			return;
		}

		UITask task = new UITask(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					// Waits for the connection to return its current substitute-path list before
					// any dialog is built.
					final TupleList<String, String> substitutePath = controller.commands().getSubstitutePathAndWait();

					// The dialog's widgets are built and opened through the UI thread. The call
					// blocks until that runnable ends, and because the dialog blocks on open, this
					// is after the dialog has closed.
					UITask.blockingCallOnUIThread(new Runnable() {
						@Override
						public void run()
						{
							PathSubstitutionDialog dialog = new PathSubstitutionDialog(controller, substitutePath, imagePath);
							dialog.open();
						}
					});
					
				}
				catch (InterruptedException exception)
				{
				}
				catch (ExecutionException exception)
				{
					// A failed fetch shows the message of the underlying cause. An interruption
					// shows nothing and opens no dialog.
					MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						PathSubstitutionDialog_LS.EXCEPTION_TITLE, MessageFormat.format(PathSubstitutionDialog_LS.EXCEPTION_MESSAGE, exception.getCause().getMessage()));
				}
			}
		}, PathSubstitutionDialog.class.getCanonicalName());
		task.execute();
	}
	


}
