package com.belbelio.debugger.views.control;

import com.belbelio.debugger.plugin.DebuggerHelp;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.SharedImages;
import com.belbelio.eclipse.toolkit.utility.io.FilePath;
import com.belbelio.eclipse.toolkit.utility.text.TextDrawing;
import com.belbelio.eclipse.toolkit.utility.text.VariableResolver;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.TripleClick;
import com.belbelio.util.Tuple;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * Substitute path element editor dialog
 */
public class SubstitutePathElementEditor extends TitleAreaDialog
{
	/**
	 * Preference key for the last host directory chosen in the filesystem browser. The value is
	 * stored in its reverse-resolved (variable) form.
	 */
	private static final String LAST_SUBSTITUTE_PATH_KEY = "com.belbelio.debugger.views.control.SubstitutePathElementEditor.LastUsedPath";

	/**
	 * Embedded file tree node
	 */
	private static class TreeNode implements Comparable<TreeNode> {
		/** Item's directory */
		public TreeNode mParent;
		
		/** Absolute path to item */
		public String mPath;
		
		/** Child items */
		public List<TreeNode> mChildren;

		/** The files that match this node */
		private java.util.TreeSet<String> mFiles = new java.util.TreeSet<String>();
		
		/**
		 * Create a new tree node
		 * @param parent - may be null
		 * @param path to this item
		 * @param children - any child items
		 * @throws NullPointerException if path is null
		 */
		public TreeNode(TreeNode parent, String path, TreeNode... children) {
			// A path is required because ordering, duplicate merging and findNode all read mPath
			// without a null check.
			if (path == null) {
				throw new NullPointerException();
			}
			
			mParent = parent;
			mPath = path;

			// Add children
			mChildren = new java.util.ArrayList<TreeNode>();
			// Children are kept in the given order, unsorted, and their mParent is not set here;
			// makeRoot relinks its single child straight after construction.
			int len = children.length;
			for (int ii = 0; ii < len; ii++) {
				TreeNode child = children[ii];
				mChildren.add(child);
			}
		}
		
		/**
		 * @return inspector status text
		 */
		public String getStatus() {
			return mPath;
		}
		
		/**
		 * @return inspector description text
		 */
		public String getDescription() {
			// Files come out sorted, one per line. For {"a.c", "b.c"} the result is "a.c\nb.c",
			// and a node with no files shows NO_FILES.
			StringBuilder sb = new StringBuilder();
			for (String file : mFiles) {
				sb.append(file).append("\n");
			}
			
			if (sb.length() > 0) {
				// Strip the trailing LF
				sb.setLength(sb.length() - 1);
			} else {
				sb.append(SubstitutePathElementEditor_LS.NO_FILES);
			}
			return sb.toString();
		}
		
		/**
		 * Expand leaf nodes in the given tree
		 * @param tree
		 * @param children
		 */
		public static void expandLeafNodes(TreeViewer tree, List<TreeNode> children) {
			for (TreeNode child : children) {
				expandLeafNode(tree, child);
			}
		}
		
		/**
		 * The walk goes down through directories that hold no files and branch into at most one
		 * file-holding child. It stops and reveals a node that holds files itself or that has
		 * several file-holding children.
		 */
		private static void expandLeafNode(TreeViewer tree, TreeNode child) {
			if (child.getFiles().isEmpty()) {
				int count = 0;
				for (TreeNode grandChild : child.mChildren) {
					if (!grandChild.getFiles().isEmpty()) {
						count++;
					}
				}
				// Only direct children holding files are counted. A count of 0 or 1 recurses into
				// every child, not just the one with files.
				if (count > 1) {
					// Expand to here
					tree.expandToLevel(child, 0);
				} else {
					// Expand children
					expandLeafNodes(tree, child.mChildren);
				}
			} else {
				// Expand to here
				tree.expandToLevel(child, 0);
			}
		}
		
		/**
		 * @return a node that matches the given path or null
		 */
		public static TreeNode findNode(List<TreeNode> children, String path) {
			// This is a depth-first search that returns the first node whose path equals the text
			// with its trailing separator removed. A null or empty path or list gives null.
			if (path == null || path.isEmpty() || children == null || children.isEmpty()) { 
				return null;
			}
			path = PathSubstitutionDialog.removeSeperator(path);
			for (TreeNode child : children) { 
				if (child.mPath.equals(path)) { return child; }
				TreeNode result = findNode(child.mChildren, path);
				if (result != null) { return result; }
			}
			return null;
		}

		/**
		 * Add a child to this tree
		 * @param child
		 */
		public void addChild(TreeNode child) {
			// Merge child duplicates
			for (TreeNode existing : mChildren) {
				// A child whose path is already present is merged into the existing node,
				// recursively through addChild, rather than added twice.
				if (existing.mPath.equals(child.mPath) ) {
					// Merge the 2 trees
					mergeNodes(existing, child);
					return;
				}
			}
			
			child.mParent = this;
			mChildren.add(child);
			// Children stay ordered by path, so the browser lists directories in string order.
			Collections.sort(mChildren);
		}
		
		/**
		 * @return the leaf name
		 */
		public String getName() {
			return FilePath.getLeafName(mPath);
		}
		
		@Override
		public String toString() {
			return mPath;
		}

		@Override
		public int compareTo(TreeNode the) {
			// Paths are compared as plain strings, so the order is case-sensitive character order.
			return mPath.compareTo(the.mPath);
		}

		/**
		 * Process the list of file paths, which are converted into nested
		 * paths and merged.  Note that nesting is inverted, so that the
		 * root node becomes the root directory and it's parent the parent
		 * and so on.  So when the tree is viewed, the root node is the 
		 * root directory where the codes resides and everything else is 
		 * hierarchically below the root node.
		 * @param images
		 * @return list of root nodes
		 */
		public static List<TreeNode> makeRootNodes(String[] images) {
			// A null images array gives an empty list rather than null.
			java.util.ArrayList<TreeNode> roots = new java.util.ArrayList<TreeNode>();
			
			if (images != null) {
				for (String image: images) {
					// Create root node
					String path = FilePath.getParent(image);
					// Entries with no directory part are grouped under the "%cwd%" node.
					if (path == null || path.isEmpty()) {
						path = "%cwd%";
					}
					String file = FilePath.getLeafName(image);
					TreeNode root = makeRoot(path, file);
					// makeRoot returns null when the directory is empty after removing the
					// trailing separator, so such entries are dropped.
					if (root != null) {
						roots.add(root);
					}
				}
				
				// Now merge roots
				mergeNodes(roots);
				Collections.sort(roots);
			}
			return roots;
		}
		
		/**
		 * Convert a single path to a hierarchy of tree nodes
		 * @param path
		 * @param file
		 * @return the root node
		 */
		private static TreeNode makeRoot(String path, String file) {
			TreeNode root = null;
			path = PathSubstitutionDialog.removeSeperator(path);

			// The loop builds the chain from the leaf directory upwards, wrapping the previous
			// node as the only child each time. For "/src/lib" holding "x.c", it makes "/src/lib"
			// holding the file, then "/src" with that as its child, and so on while getParent
			// returns a non-empty path. The topmost node is returned.
			while (path != null && !path.isEmpty()) {
				if (root == null) {
					// Root leaf node
					root = new TreeNode(null, path);
					// Root leaf holds the file
					root.addFile(file);
				} else {
					// New parent node
					root = new TreeNode(null, path, root);
					// Link the child back to its new parent
					root.mChildren.get(0).mParent = root;
				}
				// Up a level
				path = FilePath.getParent(path, false); 
			}
			return root;
		}
		
		private void addFile(String file)
		{
			mFiles.add(file);
		}
		
		Collection<String> getFiles()
		{
			// This is a read-only view; addFile is the only way to add files.
			return java.util.Collections.unmodifiableSortedSet(mFiles);
		}

		/**
		 * Merge corresponding root nodes
		 * @param roots
		 */
		private static void mergeNodes(java.util.ArrayList<TreeNode> roots) {
			// A merge removes a node from the list, which cannot be done while iterating it. So
			// each merge records the loser, breaks out, removes it and rescans from the start
			// until a full pass finds no duplicate paths.
			TreeNode toRemove = null;
			for (;;) {
				if (toRemove != null) {
					roots.remove(toRemove);
					toRemove = null;
				}
				
				outer:
				for (TreeNode node1: roots) {
					for (TreeNode node2: roots) {
						// The identity check stops a node matching itself. Only a second, distinct
						// node with the same path is merged.
						if (node1 != node2 && node1.mPath.equals(node2.mPath)) {
							// Merge node2 into node1 
							mergeNodes(node1, node2);
							// Schedule node2 for removal
							toRemove = node2;
							break outer;
						}
					}
				}
				
				if (toRemove == null) break;
			}
		}

		/**
		 * @param node1
		 * @param node2
		 */
		private static void mergeNodes(TreeNode node1, TreeNode node2) {
			// Merge children
			for (TreeNode child: node2.mChildren) {
				// addChild merges nested duplicates too, so identical sub-directories from
				// different images collapse into one branch.
				node1.addChild(child);
			}
			Collections.sort(node1.mChildren);
			// Merge files
			for (String file: node2.getFiles()) {
				node1.addFile(file);
			}
		}
	}

	/** Image path */
	Text mImagePathText;
	/** Host path */
	Text mHostPathText;
	/** Image path icon */
	Label mImageIcon = null;
	/** Host path icon */
	Label mHostIcon = null;
	
	/** The dialog (parent) */
	PathSubstitutionDialog mDialog;

	/** Substitute path element selected */
	private Tuple<String,String> mSubstitutePathElement;
	
	/**
	 * The warning image is fetched once and shared by both path icons.
	 */
	private Image mWarning = DebuggerPlugin.getImage("LittleWarning.gif");
	
	/**
	 * Dialog constructor
	 * @param parent - parent dialog
	 * @param initial - initial substitute path element, may be null
	 */
	public SubstitutePathElementEditor(PathSubstitutionDialog parent, Tuple<String,String> initial) {
		super(parent.getShell());
		
		// A null initial element becomes ("", ""), so getSubstitutePathElement never returns null,
		// even after Cancel.
		mSubstitutePathElement = initial;
		if (mSubstitutePathElement == null) {
			// initialise just incase cancel is pressed
			mSubstitutePathElement = new Tuple<String, String>("", "");
		}
		mDialog = parent;
		
		// Blocking means open() returns only after the dialog closes, so the caller can read the
		// result straight away.
		setBlockOnOpen(true);
		setHelpAvailable(false);
	}

	/**
	 * Allow dialog to be resizable
	 */
	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Handle initial size
	 */
	@Override
	protected Point getInitialSize() {
		Point size = super.getInitialSize();
		// The width is capped at 800 pixels so long paths do not make the dialog very wide. The
		// height is left as computed.
		return new Point(Math.min(size.x, 800), size.y);
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		// Set up dialog shell
		Shell shell = getShell();
		shell.setImage(DebuggerPlugin.getImage("SubstitutePath.gif"));
		shell.setText(SubstitutePathElementEditor_LS.TITLE);
		setTitle(SubstitutePathElementEditor_LS.HEADER);
		setMessage(SubstitutePathElementEditor_LS.DESCRIPTION, IMessageProvider.NONE);
		
		Control control = super.createDialogArea(parent);
		DebuggerHelp.register(control, "com.belbelio.debugger.ux.SubstitutePathDialog");
		

		Composite master = new Composite((Composite) control, SWT.NONE);
		master.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, true).create());
		// The grid has four columns. The label rows are spacer plus a label spanning 3. The image
		// row is icon, text, select button and filler. The host row is icon, text, filesystem
		// button and workspace button.
		master.setLayout(GridLayoutFactory.swtDefaults().numColumns(4).create());

		// Add a very small  spacer with warning icon underneath it, on a separate line
		Label spacer = new Label(master, SWT.NONE);
		spacer.setLayoutData(GridDataFactory.swtDefaults()
				.align(SWT.END, SWT.BEGINNING)
				.grab(false, false)
				.hint(8, 8)
				.minSize(8, 8)
				.create());
				
		// Row:	  Label: to span 3 columns
		Label imagePathLabel = new Label(master, SWT.NONE);
		imagePathLabel.setText(SubstitutePathElementEditor_LS.IMAGE_PATH);
		imagePathLabel.setLayoutData(GridDataFactory.swtDefaults().span(3, 1).create());
		
		// Row:	  Image path icon		image path text...		select image path button...
		// Add a very small  spacer
		mImageIcon = new Label(master, SWT.NONE);
		mImageIcon.setLayoutData(GridDataFactory.swtDefaults()
				.align(SWT.END, SWT.BEGINNING)
				.grab(false, false)
				.hint(8, 8)
				.minSize(8, 8)
				.create());
		
		// Image path text
		mImagePathText = TripleClick.createText(master, SWT.BORDER);
		mImagePathText.setText((String) mSubstitutePathElement.ta);
		mImagePathText.setLayoutData(GridDataFactory.swtDefaults()
				.grab(true, false)
				.align(SWT.FILL, SWT.FILL)
				.create());
		mImagePathText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e)
			{
				// Validate the image path
				validate();
			}
		});

		// Select image button
		Button imagePathBrowseButton = new Button(master, SWT.PUSH);
		imagePathBrowseButton.setText(SubstitutePathElementEditor_LS.SELECT);
		imagePathBrowseButton
				.setToolTipText(SubstitutePathElementEditor_LS.SELECT_TOOLTIP);
		imagePathBrowseButton.setLayoutData(GridDataFactory.fillDefaults()
				.create());
		imagePathBrowseButton.addSelectionListener(new SelectionAdapter()
		{
			// Browse image paths using a dialog
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				// Get the source file paths of our usually non-existent images
				String[] images = mDialog.getImageFiles();
				// Create embedded nodes
				List<TreeNode> roots = TreeNode.makeRootNodes(images);
				// Create a tree dialog
				MyElementTreeSelectionDialog browser = new MyElementTreeSelectionDialog(getShell(),
						new LabelProvider()
						{
							public String getText(Object element)
							{
								return ((TreeNode) element).getName();
							}
							
							@Override
							public Image getImage(Object element)
							{
								if (element instanceof TreeNode) {
									TreeNode node = (TreeNode) element;
									if (!node.getFiles().isEmpty()) {
										// A folder that directly holds image source files gets a
										// distinct icon from a plain intermediate directory.
										return DebuggerPlugin.getImage("FileFolder.gif");
									}
									return SharedImages.getImage(ISharedImages.IMG_OBJ_FOLDER);
								}
								return null;
							}
						},
						new ITreeContentProvider()
						{
							@Override
							public Object[] getChildren(Object parentElement)
							{
								if (parentElement instanceof TreeNode) {
									TreeNode parent = (TreeNode) parentElement;
									return parent.mChildren.toArray();
								}
								return null;
							}

							@Override
							public Object getParent(Object element)
							{
								if (element instanceof TreeNode) {
									TreeNode node = (TreeNode) element;
									return node.mParent;
								}
								return null;
							}

							@Override
							public boolean hasChildren(Object element)
							{
								if (element instanceof TreeNode) {
									TreeNode node = (TreeNode) element;
									if (node.mChildren.size() > 0) {
										return true;
									}
								}
								return false;
							}

							@Override
							public Object[] getElements(Object inputElement)
							{
								if (inputElement instanceof List<?>) {
									List<?> list = (List<?>) inputElement;
									return list.toArray();
								}
								return null;
							}

							@Override
							public void dispose()
							{
							}

							@Override
							public void inputChanged(Viewer viewer, Object oldInput,
									Object newInput)
							{
							}

						});
				
				browser.setBlockOnOpen(true);
				browser.setTitle(SubstitutePathElementEditor_LS.SELECT_IMAGE_PATH_TITLE);
				browser.setMessage(SubstitutePathElementEditor_LS.SELECT_IMAGE_PATH_MESSAGE);
				browser.setInput(roots);
				browser.setHelpAvailable(false);
				browser.setAllowMultiple(false);
				browser.setDoubleClickSelects(true);

				// Whack up our initial selection, if we have one...
				TreeNode init = TreeNode.findNode(roots, mImagePathText.getText());
				if (init != null) {
					browser.setInitialSelection(init);
				}
				
				if (browser.open() == Window.OK) {
					Object result = browser.getFirstResult();
					if (result instanceof TreeNode) {
						mImagePathText.setText(((TreeNode) result).mPath);
						// enable ok 
						validate();
					}
				}
			}
		});
		
		// Fill the last column of the image path row
		spacer = new Label(master, SWT.NONE);
		// The image row has one button and the host row has two, so this filler completes the
		// image row's fourth cell.
		spacer.setLayoutData(GridDataFactory.swtDefaults().create());

		// Add a very small  spacer
		spacer = new Label(master, SWT.NONE);
		spacer.setLayoutData(GridDataFactory.swtDefaults()
				.align(SWT.END, SWT.BEGINNING)
				.grab(false, false)
				.hint(8, 8)
				.minSize(8, 8)
				.create());

		// Label: to span 3 columns
		Label hostPathLabel = new Label(master, SWT.NONE);
		hostPathLabel.setText(SubstitutePathElementEditor_LS.HOST_PATH);
		hostPathLabel.setLayoutData(GridDataFactory.swtDefaults().span(3, 1).create());
		
		// Add a very small  spacer
		mHostIcon = new Label(master, SWT.NONE);
		mHostIcon.setLayoutData(GridDataFactory.swtDefaults()
				.align(SWT.END, SWT.BEGINNING)
				.grab(false, false)
				.hint(8, 8)
				.minSize(8, 8)
				.create());
		
		// Host path text
		mHostPathText = TripleClick.createText(master, SWT.BORDER);
		// The field shows the host path with variables substituted back in. okPressed resolves
		// them again before storing.
		mHostPathText.setText(PathSubstitutionDialog.normalizePath(
				VariableResolver.reverseResolve((String) mSubstitutePathElement.tb), true));
		mHostPathText.setLayoutData(GridDataFactory.swtDefaults()
				.grab(true, false)
				.align(SWT.FILL, SWT.FILL)
				.create());
		
		mHostPathText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e)
			{
				// Validate the host path
				validate();
			}
		});

		// Host path filesystem button
		Button hostPathFilesystemButton = new Button(master, SWT.PUSH);
		hostPathFilesystemButton.setText(SubstitutePathElementEditor_LS.FILESYSTEM);
		hostPathFilesystemButton
				.setToolTipText(SubstitutePathElementEditor_LS.FILESYSTEM_TOOLTIP);
		hostPathFilesystemButton.setLayoutData(GridDataFactory.swtDefaults()
				.create());
		hostPathFilesystemButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent ev)
			{
				// Browse the filesystem
				DirectoryDialog browser = new DirectoryDialog(getShell(), SWT.OPEN);
				// Obtain the last used host path from preference store if possible
				String lastPath = DebuggerPlugin.getPreferences().getString(LAST_SUBSTITUTE_PATH_KEY);
				// An empty preference leaves the filter path unset instead of passing "".
				browser.setFilterPath(lastPath.equals("") ? null : lastPath);
				browser.setText(SubstitutePathElementEditor_LS.BROWSE_FILESYSTEM_TITLE);
				String msg = MessageFormat.format(SubstitutePathElementEditor_LS.BROWSE_FILESYSTEM_MESSAGE, mImagePathText.getText());
				// The prompt is cut to 600 pixels because it embeds the image path, which can be
				// arbitrarily long.
				String truncated = TextDrawing.truncateText(Fonts.getNormal(), msg, 600, SWT.LEFT);
				browser.setMessage(truncated);
				
				// Show any current host path
				String currentHostPath = VariableResolver.resolve(mHostPathText.getText().trim());
				// A non-blank current host path overrides the last-used directory as the starting
				// folder.
				if (currentHostPath != null && currentHostPath.trim().length() != 0) {
					browser.setFilterPath(currentHostPath);
				}
				
				String result = browser.open();
				// A null result means Cancel, which leaves the field and the preference unchanged.
				if (result != null) {
					String resolved = PathSubstitutionDialog.normalizePath(VariableResolver.reverseResolve(result), true);
					mHostPathText.setText(resolved);
					// save the last used host path
					DebuggerPlugin.getPreferences().setValue(LAST_SUBSTITUTE_PATH_KEY, resolved);
					validate();
				}
			}
		});

		// Host path workspace button
		Button hostPathWorkspaceButton = new Button(master, SWT.PUSH);
		hostPathWorkspaceButton.setText(SubstitutePathElementEditor_LS.WORKSPACE);
		hostPathWorkspaceButton
				.setToolTipText(SubstitutePathElementEditor_LS.WORKSPACE_TOOLTIP);
		hostPathWorkspaceButton.setLayoutData(GridDataFactory.swtDefaults()
				.create());
		hostPathWorkspaceButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent ev)
			{
				// Which container to be initially selected.
				IContainer initialRoot = null;
				
				String hostPath = VariableResolver.resolve(mHostPathText.getText().trim());
				IContainer[] hostResources = hostPath == null ? null : ResourcesPlugin.getWorkspace()
						.getRoot().findContainersForLocationURI(
								(new File(hostPath)).toURI());
				// Several workspace containers can map to one location. The first is preselected.
				if (hostResources != null && hostResources.length != 0) {
					// Select first match
					initialRoot = hostResources[0];
				}
				
				String msg = MessageFormat.format(SubstitutePathElementEditor_LS.BROWSE_WORKSPACE_MESSAGE, mImagePathText.getText());
				String truncated = TextDrawing.truncateText(Fonts.getNormal(), msg, 600, SWT.LEFT);
				ContainerSelectionDialog workspace = new ContainerSelectionDialog(getShell(), initialRoot, true, truncated);
				workspace.showClosedProjects(true);
				workspace.setTitle(SubstitutePathElementEditor_LS.BROWSE_WORKSPACE_TITLE);
				
				if (workspace.open() == Window.OK) {
					Object[] results = workspace.getResult();
					// Every result that resolves to a workspace member overwrites the field, so
					// the last one wins.
					for (Object result : results) {
						if (result instanceof IPath) {
							IPath ipath = (IPath) result;
							IResource res = ResourcesPlugin.getWorkspace()
									.getRoot().findMember(ipath);
							// findMember returns null for paths that no longer exist in the
							// workspace; those are skipped.
							if (res != null) {
								mHostPathText
									.setText(PathSubstitutionDialog.normalizePath(
											VariableResolver.reverseResolve(res.getLocation().toOSString()), true));
								// enable ok 
								validate();
							}
						}
					}
				}
			}
		});
		
		// trigger validate when everything's done
		shell.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run()
			{
				// This is deferred so it runs after the button bar exists. During createDialogArea
				// the OK button is still null and updateEnablement would return without acting.
				validate();
			}
		});
		
		// done!
		return control;
	}
	
	/**
	 * Updates ok button enablement, depending on the parameters. 
	 */
	void updateEnablement()
	{
		// If the ok button doesn't exist, we are probably not created yet and
		// it is too early to maneouver our way around...
		Button okButton = getButton(IDialogConstants.OK_ID);
		// Validation can run before the buttons exist or after the dialog is disposed, and both
		// cases must be ignored.
		if (okButton == null || getContents() == null || getContents().isDisposed()) {
			return;
		}
		
		// Only blank fields disable OK. The "not found" warnings from validate leave OK enabled.
		if (mHostPathText.getText().trim().isEmpty() || mImagePathText.getText().trim().isEmpty()) {
			// invalid
			okButton.setEnabled(false);
		} else {
			// enable ok button
			okButton.setEnabled(true);
		}
	}
	
	/**
	 * Validate the image and host paths
	 */
	void validate() {
		String msg = null;
		
		// Validate host path first
		String hostPath = VariableResolver.resolve(mHostPathText.getText().trim());
		// An empty host path shows no warning. updateEnablement disables OK for it instead.
		if (hostPath == null || hostPath.isEmpty()) {
			// Host path is empty
			mHostIcon.setToolTipText(null);
			mHostIcon.setImage(null);
		} else {
			// The existence check uses the path after variables are resolved, not the displayed
			// text.
			if (!new File(hostPath).isDirectory()) {
				mHostIcon.setImage(mWarning);
				mHostIcon.setToolTipText(SubstitutePathElementEditor_LS.HOST_PATH_NOT_FOUND);
				msg = SubstitutePathElementEditor_LS.HOST_PATH_NOT_FOUND;
				mHostIcon.redraw();
			} else {
				mHostIcon.setToolTipText(null);
				mHostIcon.setImage(null);
			}
		}
		
		// Validate image path second
		String imagePath = mImagePathText.getText().trim();
		if (imagePath == null || imagePath.isEmpty()) {
			// Image path is empty
			mImageIcon.setToolTipText(null);
			mImageIcon.setImage(null);
		} else {
			boolean validPath = false;
			String[] imagePaths = mDialog.getImagePaths();
			for (String path : imagePaths == null ? new String[0] : imagePaths) {
				// The entry is accepted if it is a root of at least one path the parent dialog
				// reports for the images.
				if (PathSubstitutionDialog.isRoot(path, imagePath)) {
					validPath = true;
					break;
				}
			}
			if (!validPath) {
				mImageIcon.setToolTipText(SubstitutePathElementEditor_LS.IMAGE_PATH_NOT_FOUND);				
				// The image check runs second, so when both paths fail only the image warning
				// appears in the title area.
				msg = SubstitutePathElementEditor_LS.IMAGE_PATH_NOT_FOUND;
				mImageIcon.setImage(mWarning);
			} else {
				mImageIcon.setImage(null);
				mImageIcon.setToolTipText(null);
			}
		}
		
		if (msg == null) {
			setMessage(SubstitutePathElementEditor_LS.DESCRIPTION);
		} else {
			setMessage(msg, IMessageProvider.WARNING);
		}
		mImageIcon.redraw();
		mHostIcon.redraw();
		
		// update enablement
		updateEnablement();
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed()
	{
		// The fields must be read before super.okPressed closes the dialog and disposes the Text
		// widgets. The host path is stored resolved and normalized, and the image path only
		// trimmed.
		mSubstitutePathElement = new Tuple<String,String>(
				mImagePathText.getText().trim(), 
				PathSubstitutionDialog.normalizePath(
						VariableResolver.resolve(mHostPathText.getText().trim()), true));
		super.okPressed();
	}
	
	/**
	 * @return the selected substitute path element
	 */
	public Tuple<String,String> getSubstitutePathElement()
	{
		return mSubstitutePathElement;
	}
	
	/**
	 * Element tree selection dialog that lists the files of the selected node
	 */
	private static final class MyElementTreeSelectionDialog extends
			ElementTreeSelectionDialog
	{

		private Text mText;

		/**
		 * Create a new dialog
		 * 
		 * @param parent
		 * @param labelProvider
		 * @param contentProvider
		 */
		public MyElementTreeSelectionDialog(Shell parent,
				ILabelProvider labelProvider,
				ITreeContentProvider contentProvider)
		{
			super(parent, labelProvider, contentProvider);
		}
		
		@Override
		protected org.eclipse.swt.widgets.Control createDialogArea(Composite parent)
		{
			Composite composite = (Composite) super.createDialogArea(parent);

			// This is added after the tree so it sits below it. It lists the files of the selected
			// node and is filled by updateStatus.
			mText = TripleClick.createText(composite, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.BORDER);
			GridData data = new GridData(GridData.FILL_BOTH);
			data.widthHint = convertWidthInCharsToPixels(60);
			data.heightHint = convertHeightInCharsToPixels(5);
			mText.setLayoutData(data);
			mText.setFont(parent.getFont());
			return composite;
		}
		
		/**
		 * Update status and file list based on selection
		 */
		public void updateStatus() {
			ISelection sel = getTreeViewer().getSelection();
			if (sel instanceof IStructuredSelection) {
				IStructuredSelection selection = (IStructuredSelection) sel;
				Object obj = selection.getFirstElement();
				if (obj instanceof TreeNode) {
					TreeNode node = ((TreeNode) obj);
					// The status line shows the node's full path, and the text box shows its
					// files.
					IStatus status = new Status(IStatus.OK, "com.belbelio.debugger.ux", node.getStatus(), null);
					updateStatus(status);
					mText.setText(node.getDescription());
				} else {
					updateStatus(Status.OK_STATUS);
					mText.setText(SubstitutePathElementEditor_LS.NO_FILES);
				}
			}
		}
		
		/**
		 * Create and initialise the dialog tree 
		 */
		@Override
		protected TreeViewer createTreeViewer(Composite parent) {
			TreeViewer tree = super.createTreeViewer(parent);
			tree.addSelectionChangedListener(new ISelectionChangedListener() {
				
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					updateStatus();
				}
			});

			// Auto expand where necessary
			@SuppressWarnings("unchecked")
			List<TreeNode> children = (List<TreeNode>) tree.getInput();
			// The superclass has already given the viewer the roots list passed to setInput, so
			// the input can be cast back here.
			TreeNode.expandLeafNodes(tree, children);

			// Expand the initial selection, if we have one
			for (Object initial: getInitialElementSelections()) {
				// Level 0 reveals the initial selection by expanding its ancestors without
				// expanding the node itself.
				tree.expandToLevel(initial, 0);
			}
			
			return tree;
		}
	}
}
