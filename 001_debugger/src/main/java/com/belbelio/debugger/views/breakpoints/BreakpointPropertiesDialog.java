/*
 * Builds the breakpoint properties dialog and writes its edits back into the breakpoint. The
 * constructor resolves the breakpoint from either a location or the breakpoint itself.
 * createDialogArea then lays out a two-column grid, which initializeFields fills with read-only
 * rows followed by editable fields. okPressed copies those fields back into the breakpoint. The
 * widget fields exist only after createDialogArea has run, so okPressed depends on that order.
 * Whether anything can be edited is decided once, from the breakpoint's read-only flag, and
 * accepted edits end with the connection's breakpoint state being saved and its listeners told.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.plugin.DebuggerHelp;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Divider;
import com.belbelio.eclipse.toolkit.widget.TripleClick;

import gnu.trove.TLongArrayList;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Modal dialog showing one breakpoint's properties. Opened on a location, it shows the location's
 * breakpoint with the location's address. The condition, ignore count, action script, whether to
 * continue and report, the stop threads and the VMID can be changed; they are stored in the
 * breakpoint when OK is pressed, and the caller sends them to the target. A read-only breakpoint
 * shows its properties without letting them change.
 */
public class BreakpointPropertiesDialog extends TrayDialog {
	// Constants --------------------------------------------------------------
	/// The minimum width the dialog can be sized to.
	private static final int MINIMUM_DIALOG_WIDTH = 250;

	/// The minimum height the dialog can be sized to.
	private static final int MINIMUM_DIALOG_HEIGHT = 250;

	/// The preferred width for the dialog.
	private static final int PREFERRED_DIALOG_WIDTH = 650;

	/// The preferred height for the dialog.
	private static final int PREFERRED_DIALOG_HEIGHT = 750;

	/// An empty string.
	private static final String EMPTY_STRING = "";

	/// The maximum number of characters in the number fields, so their values fit an int.
	private static final int TEXT_LIMIT = String.valueOf(Integer.MAX_VALUE).length() - 1;

	// ---------------------------------------------------------------------------
	// Class Instance Variables
	// ---------------------------------------------------------------------------
	// The breakpoint that the dialog shows.
	private final UXBreakpoint mBreakpoint;

	// The location the dialog was opened on, or null when opened on the breakpoint.
	private final UXLocation mLocation;

	// The controller the breakpoint belongs to.
	private final ConnectionController mController;

	/**
	 * Created by initializeFields and createThreadFields and read back only in okPressed; they
	 * stay null until the dialog area has been built.
	 */
	private Text mConditionValue;
	private Text mIgnoreCountValue;
	private Text mActionValue;
	private Button mContinueButton;
	private Button mVerboseButton;
	private Button mThreadButton;
	private Table mThreadTable;
	private Text mVMIDValue;

	// ---------------------------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------------------------
	public BreakpointPropertiesDialog(final Shell parent, final UXPointObject point, ConnectionController controller) {
		super(parent);

		mController = controller;
		// A location supplies its owning breakpoint; any other point is taken to be the breakpoint
		// itself, leaving mLocation null so the description and address rows come from the
		// breakpoint.
		mLocation = (point instanceof UXLocation) ? (UXLocation) point : null;
		mBreakpoint = (mLocation != null) ? mLocation.getUXBreakpoint() : (UXBreakpoint) point;

		// open() then waits until the dialog closes, so the caller can read the updated breakpoint
		// and the return code straight after it.
		setBlockOnOpen(true);
		setDialogHelpAvailable(true);
	}

	// ---------------------------------------------------------------------------
	// Initialization
	// ---------------------------------------------------------------------------
	private void initializeFields(final Composite master) {
		// A read-only breakpoint still gets every field, only non-editable or disabled, so one
		// layout serves both cases.
		final boolean editable = !mBreakpoint.isReadOnly();

		addValue(master, BreakpointPropertiesDialog_LS.DESCRIPTION_LABEL, BreakpointPropertiesDialog_LS.DESCRIPTION_TOOLTIP,
				mLocation != null ? mLocation.print() : mBreakpoint.print());

		// The host and compile locations get a row only when the breakpoint knows them; no empty
		// rows are added.
		final File hostFile = mBreakpoint.getHostFile();
		if (hostFile != null) {
			addValue(master, BreakpointPropertiesDialog_LS.HOST_LOCATION_LABEL, BreakpointPropertiesDialog_LS.HOST_LOCATION_TOOLTIP,
					hostFile.getPath());
		}
		final String debugFile = mBreakpoint.getDebugFile();
		if (debugFile != null) {
			addValue(master, BreakpointPropertiesDialog_LS.COMPILE_LOCATION_LABEL, BreakpointPropertiesDialog_LS.COMPILE_LOCATION_TOOLTIP,
					debugFile);
		}

		// One address for a location or a single-location breakpoint, otherwise all of them.
		if (mLocation != null || mBreakpoint.isSingleLocation()) {
			final IAddress address = (mLocation != null) ? mLocation.getAddress() : mBreakpoint.getAddress();
			addValue(master, BreakpointPropertiesDialog_LS.ADDRESS_LABEL, BreakpointPropertiesDialog_LS.ADDRESS_TOOLTIP,
					address == null ? BreakpointPropertiesDialog_LS.NO_CURRENT_ADDRESS : address.toString());
		} else {
			// Joins every location's address with ", "; for two locations where the second has no
			// address, the text is the first address, then ", ", then the no-current-address text.
			final StringBuilder addresses = new StringBuilder();
			for (UXLocation location : mBreakpoint.listLocations()) {
				if (addresses.length() > 0) {
					addresses.append(", "); //$NON-NLS-1$
				}
				final IAddress address = location.getAddress();
				addresses.append(address == null ? BreakpointPropertiesDialog_LS.NO_CURRENT_ADDRESS : address.toString());
			}
			addValue(master, BreakpointPropertiesDialog_LS.ADDRESSES_LABEL, BreakpointPropertiesDialog_LS.ADDRESS_TOOLTIP,
					addresses.toString());
		}

		addValue(master, BreakpointPropertiesDialog_LS.TYPE_LABEL, BreakpointPropertiesDialog_LS.TYPE_TOOLTIP,
				mBreakpoint.getTypeInstructionSetAndKindAsString());

		// The returned field is kept so that a breakpoint with an error can have its state shown
		// in red.
		final Text stateValue = addValue(master, BreakpointPropertiesDialog_LS.STATE_LABEL, BreakpointPropertiesDialog_LS.STATE_TOOLTIP,
				mBreakpoint.getState());
		if (mBreakpoint.getBreakpointError() != null) {
			stateValue.setForeground(Colors.getSystemRed());
		}

		// Only START and STOP add a row; any other capture setting adds nothing.
		switch (mBreakpoint.getStreamlineCapture()) {
		case START:
			addValue(master, BreakpointPropertiesDialog_LS.STREAMLINE_CAPTURE_TYPE, null, BreakpointPropertiesDialog_LS.STREAMLINE_CAPTURE_START);
			break;
		case STOP:
			addValue(master, BreakpointPropertiesDialog_LS.STREAMLINE_CAPTURE_TYPE, null, BreakpointPropertiesDialog_LS.STREAMLINE_CAPTURE_STOP);
			break;
		default:
			break;
		}

		// Spacer, divider, spacer separate the read-only rows from the editable ones, and the
		// divider takes a full row of its own.
		createSpacer(master, 2, 1);
		addDivider(master);
		createSpacer(master, 2, 2);

		// Editable fields.
		addLabel(master, BreakpointPropertiesDialog_LS.CONDITION_LABEL, BreakpointPropertiesDialog_LS.CONDITION_TOOLTIP);
		mConditionValue = TripleClick.createText(master, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		// A null condition shows as an empty field, which okPressed turns back into null.
		mConditionValue.setText(mBreakpoint.getCondition() == null ? EMPTY_STRING : mBreakpoint.getCondition());
		mConditionValue.setToolTipText(BreakpointPropertiesDialog_LS.CONDITION_TOOLTIP);
		mConditionValue.setEditable(editable);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(mConditionValue);

		addLabel(master, BreakpointPropertiesDialog_LS.IGNORE_COUNT_LABEL, BreakpointPropertiesDialog_LS.IGNORE_COUNT_TOOLTIP);
		// Shows the starting ignore count; okPressed reads an empty field back as 0.
		mIgnoreCountValue = createNumberField(master, String.valueOf(mBreakpoint.getIgnoreCountStart()));
		mIgnoreCountValue.setToolTipText(BreakpointPropertiesDialog_LS.IGNORE_COUNT_TOOLTIP);
		mIgnoreCountValue.setEditable(editable);

		addLabel(master, BreakpointPropertiesDialog_LS.ACTION_LABEL, BreakpointPropertiesDialog_LS.ACTION_TOOLTIP);
		// A three-column composite puts the path field and both browse buttons in the value
		// column, with the path taking the spare width.
		final Composite actionComposite = new Composite(master, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(actionComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(actionComposite);
		mActionValue = TripleClick.createText(actionComposite, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		final File actionFile = mBreakpoint.getActionFile();
		mActionValue.setText(actionFile == null ? EMPTY_STRING : actionFile.getPath());
		mActionValue.setToolTipText(BreakpointPropertiesDialog_LS.ACTION_TOOLTIP);
		mActionValue.setEditable(editable);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(mActionValue);
		final Button workspaceButton = new Button(actionComposite, SWT.PUSH);
		workspaceButton.setText(BreakpointPropertiesDialog_LS.WORKSPACE);
		workspaceButton.setToolTipText(BreakpointPropertiesDialog_LS.WORKSPACE_TOOLTIP);
		// Both browse buttons are disabled for a read-only breakpoint, since all they do is write
		// into the path field.
		workspaceButton.setEnabled(editable);
		workspaceButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				browseWorkspace();
			}
		});
		final Button fileSystemButton = new Button(actionComposite, SWT.PUSH);
		fileSystemButton.setText(BreakpointPropertiesDialog_LS.FILESYSTEM);
		fileSystemButton.setToolTipText(BreakpointPropertiesDialog_LS.FILESYSTEM_TOOLTIP);
		fileSystemButton.setEnabled(editable);
		fileSystemButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				browseFileSystem();
			}
		});

		mContinueButton = createCheckBox(master, BreakpointPropertiesDialog_LS.CONTINUE_LABEL,
				BreakpointPropertiesDialog_LS.CONTINUE_TOOLTIP, mBreakpoint.getContinueAfterBreak(), editable);
		mVerboseButton = createCheckBox(master, BreakpointPropertiesDialog_LS.VERBOSE_LABEL,
				BreakpointPropertiesDialog_LS.VERBOSE_TOOLTIP, mBreakpoint.isVerbose(), editable);

		createThreadFields(master, editable);

		// VMID support related fields
		createSpacer(master, 2, 1);
		addDivider(master);
		createSpacer(master, 2, 2);
		// The engine breakpoint is null before one is set; both the support row and the VMID field
		// handle that case.
		final Breakpoint engineBreakpoint = mBreakpoint.getEngineBreakpoint();
		addValue(master, BreakpointPropertiesDialog_LS.HAS_VMID_LABEL, BreakpointPropertiesDialog_LS.HAS_VMID_TOOLTIP,
				getVirtualizationText(engineBreakpoint));

		addLabel(master, BreakpointPropertiesDialog_LS.VMID_LABEL, BreakpointPropertiesDialog_LS.VMID_TOOLTIP);
		// A null VMID shows as an empty field, and okPressed maps an empty field back to null.
		mVMIDValue = createNumberField(master, mBreakpoint.getVMID() == null ? EMPTY_STRING : String.valueOf(mBreakpoint.getVMID()));
		mVMIDValue.setToolTipText(BreakpointPropertiesDialog_LS.VMID_TOOLTIP);
		// Editable when there is no engine breakpoint yet, or when it supports VMIDs.
		mVMIDValue.setEnabled(editable && (engineBreakpoint == null || engineBreakpoint.getProperties().supportsVMID()));
		createSpacer(master, 2, 2);
	}

	/**
	 * The stop threads: when the check box is ticked, the breakpoint stops only the threads ticked
	 * in the table. The table lists the connection's threads and any stop thread it does not know.
	 */
	private void createThreadFields(final Composite master, final boolean editable) {
		mThreadButton = createCheckBox(master, BreakpointPropertiesDialog_LS.THREAD_LABEL,
				BreakpointPropertiesDialog_LS.THREAD_TOOLTIP, mBreakpoint.areThreadsEnabled(), editable);

		// An empty label fills the left column so the table sits in the value column.
		new Label(master, SWT.NONE);
		mThreadTable = new Table(master, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
		mThreadTable.setToolTipText(BreakpointPropertiesDialog_LS.THREAD_TOOLTIP);
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 80).applyTo(mThreadTable);

		// Rows come first from the connection's threads, then from stop IDs the connection did not
		// list; with connection threads 1 and 2 and stop IDs 2 and 7, the rows are thread 1
		// unticked, thread 2 ticked and "7" ticked.
		final TLongArrayList stopIds = mBreakpoint.getStopThreadIDs();
		final TLongArrayList listed = new TLongArrayList();
		// With no controller only the stop IDs are listed.
		if (mController != null) {
			for (UXThread thread : mController.getThreadModel().listThreads(false)) {
				final TableItem item = new TableItem(mThreadTable, SWT.NONE);
				item.setText(thread.getText());
				// Each row keeps its thread ID as a Long, which okPressed casts back when
				// collecting the ticked rows.
				item.setData(Long.valueOf(thread.getIdentifier()));
				item.setChecked(stopIds.contains(thread.getIdentifier()));
				listed.add(thread.getIdentifier());
			}
		}
		for (int i = 0; i < stopIds.size(); i++) {
			if (!listed.contains(stopIds.get(i))) {
				final TableItem item = new TableItem(mThreadTable, SWT.NONE);
				item.setText(String.valueOf(stopIds.get(i)));
				item.setData(Long.valueOf(stopIds.get(i)));
				item.setChecked(true);
			}
		}
		// The table follows the check box; the listener needs no editable test because the check
		// box itself is disabled for a read-only breakpoint.
		mThreadTable.setEnabled(editable && mThreadButton.getSelection());
		mThreadButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				mThreadTable.setEnabled(mThreadButton.getSelection());
			}
		});

		// Threads are known only while connected.
		if (mThreadTable.getItemCount() == 0) {
			new Label(master, SWT.NONE);
			final Label warning = new Label(master, SWT.LEFT | SWT.WRAP);
			warning.setText(BreakpointPropertiesDialog_LS.THREAD_WARNING_LABEL);
			warning.setToolTipText(BreakpointPropertiesDialog_LS.THREAD_WARNING_TOOLTIP);
			warning.setForeground(Colors.getSystemGray());
			GridDataFactory.fillDefaults().grab(true, false).applyTo(warning);
		}
	}

	/**
	 * Each label fills the left column of the two-column grid, so exactly one value control must
	 * follow it to keep the rows aligned.
	 */
	private Label addLabel(final Composite master, final String text, final String tooltip) {
		final Label label = new Label(master, SWT.LEFT);
		label.setText(text);
		label.setToolTipText(tooltip);
		return label;
	}

	/**
	 * Adds a label and a read-only value beside it.
	 */
	private Text addValue(final Composite master, final String label, final String tooltip, final String value) {
		// Read-only values take the widget background colour instead of the field colour; a null
		// value shows as empty.
		addLabel(master, label, tooltip);
		final Text text = TripleClick.createText(master, SWT.LEFT);
		text.setBackground(Colors.getSystemWidgetBackground());
		text.setEditable(false);
		text.setText(value == null ? EMPTY_STRING : value);
		text.setToolTipText(tooltip);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(text);
		return text;
	}

	private Button createCheckBox(final Composite master, final String text, final String tooltip, final boolean checked,
			final boolean editable) {
		// An empty label occupies the left column so the check box lines up with the values.
		new Label(master, SWT.NONE);
		final Button button = new Button(master, SWT.CHECK);
		button.setText(text);
		button.setToolTipText(tooltip);
		button.setSelection(checked);
		button.setEnabled(editable);
		return button;
	}

	/**
	 * A field that takes only digits, so that its value is a non-negative int.
	 */
	private Text createNumberField(final Composite master, final String value) {
		final Text text = TripleClick.createText(master, SWT.RIGHT | SWT.BORDER | SWT.SINGLE);
		// Integer.MAX_VALUE has ten digits, so the limit is nine: at most 999999999, a value
		// okPressed can parse as an int without overflow.
		text.setTextLimit(TEXT_LIMIT);
		text.setText(value);
		// Rejects any insertion, typed or pasted, that holds a non-digit; deletions carry empty
		// text and so always pass.
		text.addVerifyListener(event -> {
			for (char c : event.text.toCharArray()) {
				if (!Character.isDigit(c)) {
					event.doit = false;
					return;
				}
			}
		});
		// A width hint of 60 keeps the field narrow instead of filling the column.
		GridDataFactory.swtDefaults().hint(60, SWT.DEFAULT).applyTo(text);
		return text;
	}

	private void browseWorkspace() {
		// Shows the workspace tree with a single selection; only a file is taken and its OS path
		// written into the action field, while a folder, a project or cancelling leaves the field
		// unchanged.
		final ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(), new WorkbenchLabelProvider(),
				new BaseWorkbenchContentProvider());
		dialog.setTitle(BreakpointPropertiesDialog_LS.BROWSE_WORKSPACE_TITLE);
		dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		dialog.setAllowMultiple(false);
		if (dialog.open() == Window.OK && dialog.getFirstResult() instanceof IFile) {
			final IFile file = (IFile) dialog.getFirstResult();
			// A resource with no local file-system location is skipped.
			if (file.getLocation() != null) {
				mActionValue.setText(file.getLocation().toOSString());
			}
		}
	}

	private void browseFileSystem() {
		final FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setText(BreakpointPropertiesDialog_LS.BROWSE_FILESYSTEM_TITLE);
		// The current path, when there is one, preselects the file in the native dialog; a null
		// result means the dialog was cancelled.
		final String current = mActionValue.getText().trim();
		if (!current.isEmpty()) {
			dialog.setFileName(current);
		}
		final String selected = dialog.open();
		if (selected != null) {
			mActionValue.setText(selected);
		}
	}

	/**
	 * Create a spacer for the dialog.
	 *
	 * @param parent The parent composite.
	 * @param height The height of the spacer.
	 * @param span   The span to allocate to the spacer.
	 */
	private void createSpacer(final Composite parent, int height, int span) {
		// An empty composite whose height hint and minimum size fix its height; initializeFields
		// uses a height of 2 over one or two columns.
		final Composite spacer = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().margins(1, 5).numColumns(1).equalWidth(false).applyTo(spacer);
		GridDataFactory.swtDefaults().span(span, 1).minSize(1, height).hint(1, height).applyTo(spacer);
	}

	private void addDivider(final Composite master) {
		// Spanning both columns makes the divider take a full row.
		final Divider divider = new Divider(master, false);
		final GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalSpan = 2;
		divider.setLayoutData(data);
	}

	/**
	 * Returns unknown when there is no engine breakpoint, otherwise whether its properties report
	 * VMID support.
	 */
	private String getVirtualizationText(final Breakpoint bpt) {
		if (bpt == null) // no engine breakpoint is set
			return BreakpointPropertiesDialog_LS.UNKNOWN_TEXT;
		else if (bpt.getProperties().supportsVMID())
			return BreakpointPropertiesDialog_LS.SUPPORTED_TEXT;
		else
			return BreakpointPropertiesDialog_LS.UNSUPPORTED_TEXT;
	}

	// ---------------------------------------------------------------------------
	// Dialog Components
	// ---------------------------------------------------------------------------

	@Override
	protected boolean isResizable() {
		// Resizing is bounded below by the minimum size set on the shell in createDialogArea.
		return true;
	}

	@Override
	protected Point getInitialSize() {
		// Caps the computed size at the preferred size on each axis; a computed 800 by 500 becomes
		// 650 by 500, and smaller sizes are kept.
		final Point size = super.getInitialSize();
		return new Point(Math.min(size.x, PREFERRED_DIALOG_WIDTH), Math.min(size.y, PREFERRED_DIALOG_HEIGHT));
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Control control = super.createDialogArea(parent);
		DebuggerHelp.register(control, "com.belbelio.debugger.ux.breakpointProperties");

		final Shell shell = parent.getShell();
		// The title tells a read-only breakpoint from an editable one.
		shell.setText(mBreakpoint.isReadOnly() ? BreakpointPropertiesDialog_LS.READ_ONLY_BREAKPOINT_TITLE : BreakpointPropertiesDialog_LS.TITLE);
		shell.setImage(DebuggerPlugin.getImage("Breakpoints.png"));
		shell.setMinimumSize(MINIMUM_DIALOG_WIDTH, MINIMUM_DIALOG_HEIGHT);

		// All fields go into one master composite inside the area the superclass returns.
		final Composite master = new Composite((Composite) control, SWT.NONE);
		master.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		// Two columns: a label on the left, its value on the right.
		master.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());

		initializeFields(master);

		// Sizes the area to the fields just added.
		control.pack();

		return control;
	}

	@Override
	protected void okPressed() {
		// A read-only breakpoint closes with OK without reading any field, so nothing is written
		// back.
		if (mBreakpoint.isReadOnly()) {
			super.okPressed();
			return;
		}

		// A named action script must exist; the dialog stays open otherwise.
		final String action = mActionValue.getText().trim();
		// An empty path clears the action script. isFile is false both for a missing path and for
		// a directory, and either keeps the dialog open with an error. The check runs before any
		// setter, so a rejected OK leaves the breakpoint unchanged.
		final File actionFile = action.isEmpty() ? null : new File(action);
		if (actionFile != null && !actionFile.isFile()) {
			MessageDialog.openError(getShell(), BreakpointPropertiesDialog_LS.TITLE,
					MessageFormat.format(BreakpointPropertiesDialog_LS.SCRIPT_FILE_NOT_FOUND, action));
			return;
		}

		final String condition = mConditionValue.getText().trim();
		// A blank condition is stored as null.
		mBreakpoint.setCondition(condition.isEmpty() ? null : condition);
		final String ignoreCount = mIgnoreCountValue.getText().trim();
		// An empty field means 0; otherwise the digits are parsed as an int.
		mBreakpoint.setIgnoreCountStart(ignoreCount.isEmpty() ? 0 : Integer.parseInt(ignoreCount));
		mBreakpoint.setActionFile(actionFile);
		mBreakpoint.setContinueAfterBreak(mContinueButton.getSelection());
		mBreakpoint.setVerbose(mVerboseButton.getSelection());

		// Ticked rows are collected even when the thread check box is off, so the chosen IDs are
		// kept and apply again once it is ticked.
		final TLongArrayList threads = new TLongArrayList();
		for (TableItem item : mThreadTable.getItems()) {
			if (item.getChecked()) {
				threads.add(((Long) item.getData()).longValue());
			}
		}
		mBreakpoint.setThreadsEnabled(mThreadButton.getSelection());
		mBreakpoint.setStopThreadIDs(threads);

		final String vmid = mVMIDValue.getText().trim();
		// An empty VMID field clears the VMID.
		mBreakpoint.setVMID(vmid.isEmpty() ? null : Integer.valueOf(vmid));

		// Keeps the edits with the connection even when they are not sent to the target now.
		if (mController != null) {
			// The state is saved before the listeners are told of the change.
			ConnectionManager.getInstance().getBreakpointModel().saveState(mController);
			ConnectionManager.getInstance().getBreakpointModel().fireBreakpointChangeEvent(mController);
		}

		// Only now does the dialog close with the OK return code.
		super.okPressed();
	}
}
