/*
 * Shows one watchpoint's properties in a modal, resizable dialog and applies the two editable
 * ones, the watchpoint type and the VMID, when OK is pressed. createDialogArea sets up the shell
 * and a two-column grid, then initializeFields fills it with label/value rows, adding the address
 * and expression rows only when the watchpoint has them. okPressed reads back mTypeCombo and
 * mVMIDValue, which initializeFields must have created first. A type change goes through the
 * BreakpointController for mController, while the VMID is set directly on the UXWatchpoint.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.service.breakpoints.Watchpoint;
import com.belbelio.debug.service.breakpoints.WatchpointType;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.plugin.DebuggerHelp;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Divider;
import com.belbelio.eclipse.toolkit.widget.TripleClick;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class WatchpointPropertiesDialog extends TrayDialog {
	// Constants --------------------------------------------------------------
	/// The minimum width the dialog can be sized to.
	private static final int MINIMUM_DIALOG_WIDTH = 250;

	/// The minimum height the dialog can be sized to.
	private static final int MINIMUM_DIALOG_HEIGHT = 250;

	/// The preferred width for the dialog.
	private static final int PREFERRED_DIALOG_WIDTH = 600;

	/// The preferred height for the dialog.
	private static final int PREFERRED_DIALOG_HEIGHT = 610;

	/// An empty string.
	private static final String EMPTY_STRING = "";

	/// The maximum number of characters in the VMID input field.
	private static final int TEXT_LIMIT = String.valueOf(Integer.MAX_VALUE).length() - 1;

	// ---------------------------------------------------------------------------
	// Class Instance Variables
	// ---------------------------------------------------------------------------
	// The icon label.
	Label mIcon = null;

	// The watchpoint that the dialog shows.
	UXWatchpoint mWatchpoint;

	// The controller to get the watchpoint from and apply changes to.
	private ConnectionController mController;

	// The combo to select the type.
	private static Combo mTypeCombo;
	
	// The field for the virtual machine id value.
	Text mVMIDValue;

	// ---------------------------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------------------------
	public WatchpointPropertiesDialog(final Shell parent, final UXWatchpoint watchpoint, ConnectionController controller) {
		// Blocking on open makes open() return only after the dialog closes, so the caller can act
		// on the result right away.
		super(parent);

		mController = controller;

		mWatchpoint = watchpoint;

		setBlockOnOpen(true);
		setDialogHelpAvailable(true);
	}

	// ---------------------------------------------------------------------------
	// Initialization
	// ---------------------------------------------------------------------------
	private void initializeFields(final Composite master) {
		// Fields common to all watchpoints.
		final Label descriptionLabel = new Label(master, SWT.LEFT);
		// Widgets are created in the order they should appear, because the two-column grid fills
		// cells in creation order: each label lands in the left column and its value in the right.
		// Text is filled in later, which doesn't change the layout.
		final Text descriptionValue = TripleClick.createText(master, SWT.LEFT);
		descriptionValue.setBackground(Colors.getSystemWidgetBackground());
		descriptionValue.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		descriptionValue.setEditable(false);

		// Fields only to be shown if the watchpoint supports them.
		Label addressLabel = null;
		Text addressValue = null;
		Label expressionLabel = null;
		Text expressionValue = null;
		// Address and expression rows exist only when the watchpoint returns a non-null value, so
		// a watchpoint may show both, one or neither.
		if (mWatchpoint.getAddress() != null) {
			addressLabel = new Label(master, SWT.LEFT);
			addressValue = TripleClick.createText(master, SWT.LEFT);
			addressValue.setBackground(Colors.getSystemWidgetBackground());
			addressValue.setEditable(false);
		}
		 
		if (mWatchpoint.getExpression() != null) {
			expressionLabel = new Label(master, SWT.LEFT);
			expressionValue = TripleClick.createText(master, SWT.LEFT);
			expressionValue.setBackground(Colors.getSystemWidgetBackground());
			expressionValue.setEditable(false);
		}

		// Fields shared amongst all watchpoints.
		final Label typeLabel = new Label(master, SWT.LEFT);
		mTypeCombo = new Combo(master, SWT.LEFT);

		final Label stateLabel = new Label(master, SWT.LEFT);
		final Text stateValue = TripleClick.createText(master, SWT.LEFT);
		stateValue.setBackground(Colors.getSystemWidgetBackground());
		stateValue.setEditable(false);

		final Label isEnabledLabel = new Label(master, SWT.LEFT);
		final Text isEnabledValue = TripleClick.createText(master, SWT.LEFT);
		isEnabledValue.setBackground(Colors.getSystemWidgetBackground());
		isEnabledValue.setEditable(false);

		// Set up the field common to all watchpoints.
		descriptionLabel.setText(WatchpointPropertiesDialog_LS.DESCRIPTION_LABEL);
		descriptionLabel.setToolTipText(WatchpointPropertiesDialog_LS.DESCRIPTION_TOOLTIP);

		descriptionValue.setText(mWatchpoint.print());
		descriptionValue.setToolTipText(WatchpointPropertiesDialog_LS.DESCRIPTION_TOOLTIP);

		// Set up the fields only to be shown if the watchpoint supports them.
		if (addressLabel != null) {
			addressLabel.setText(WatchpointPropertiesDialog_LS.ADDRESS_LABEL);
			addressLabel.setToolTipText(WatchpointPropertiesDialog_LS.ADDRESS_TOOLTIP);
		}

		if (expressionLabel != null) {
			expressionLabel.setText(WatchpointPropertiesDialog_LS.EXPRESSION_LABEL);
			expressionLabel.setToolTipText(WatchpointPropertiesDialog_LS.EXPRESSION_TOOLTIP);
		}

		if (addressValue != null) {
			final IAddress address = mWatchpoint.getAddress();
			// The address is read again here; if it is now null, the row shows the unknown text
			// instead of failing.
			addressValue.setText(address == null ? WatchpointPropertiesDialog_LS.UNKNOWN_TEXT : address.toString());
			addressValue.setToolTipText(WatchpointPropertiesDialog_LS.ADDRESS_TOOLTIP);
		}
		if (expressionValue != null) {
			final String expression = mWatchpoint.getExpression();
			expressionValue.setText(expression);
			expressionValue.setToolTipText(WatchpointPropertiesDialog_LS.EXPRESSION_TOOLTIP);
		}

		// Set up the fields shared amongst all watchpoints.
		typeLabel.setText(WatchpointPropertiesDialog_LS.TYPE_LABEL);
		typeLabel.setToolTipText(WatchpointPropertiesDialog_LS.TYPE_TOOLTIP);

		// Items are added in values() order, so a combo index equals the enum ordinal. The select
		// call below and the valueOf lookup in okPressed depend on this.
		for (WatchpointType type : WatchpointType.values()) {
			mTypeCombo.add(type.name());
		}

		mTypeCombo.select(mWatchpoint.getWatchpointType().ordinal());
		mTypeCombo.setToolTipText(WatchpointPropertiesDialog_LS.TYPE_TOOLTIP);

		stateLabel.setText(WatchpointPropertiesDialog_LS.STATE_LABEL);
		stateLabel.setToolTipText(WatchpointPropertiesDialog_LS.STATE_TOOLTIP);

		final Throwable throwable = mWatchpoint.getWatchpointError();
		String state;

		if (throwable == null) {
			state = WatchpointPropertiesDialog_LS.VALID_LABEL;
		} else {
			// A throwable with no localized message falls back to toString, so the row never shows
			// null. The red foreground marks the watchpoint as being in error.
			state = throwable.getLocalizedMessage() != null ? throwable.getLocalizedMessage() : throwable.toString();
			stateValue.setForeground(Colors.getSystemRed());
		}
		stateValue.setText(state);
		stateValue.setToolTipText(WatchpointPropertiesDialog_LS.STATE_TOOLTIP);

		isEnabledValue.setText(String.valueOf(mWatchpoint.isEnabled()));
		isEnabledValue.setToolTipText(WatchpointPropertiesDialog_LS.IS_ENABLED_TOOLTIP);
		isEnabledLabel.setText(WatchpointPropertiesDialog_LS.IS_ENABLED_LABEL);
		isEnabledLabel.setToolTipText(WatchpointPropertiesDialog_LS.IS_ENABLED_TOOLTIP);

		// VMID support related fields

		// Add a spacer between runtime and engine-specific fields
		createSpacer(master, 2, 1);
		addDivider(master);
		createSpacer(master, 2, 2);
		final Label hasVMIDLabel = new Label(master, SWT.LEFT);
		hasVMIDLabel.setText(WatchpointPropertiesDialog_LS.HAS_VMID_LABEL);
		hasVMIDLabel.setToolTipText(WatchpointPropertiesDialog_LS.HAS_VMID_TOOLTIP);

		final Watchpoint engineWatchpoint = mWatchpoint.getEngineWatchpoint();
		final Text hasVMIDValue = TripleClick.createText(master, SWT.LEFT);
		hasVMIDValue.setBackground(Colors.getSystemWidgetBackground());
		hasVMIDValue.setEditable(false);
		// With no engine watchpoint this shows the unknown text, yet enableVMIDField still leaves
		// the VMID field editable.
		hasVMIDValue.setText(getVirtualizationText(engineWatchpoint));
		hasVMIDValue.setToolTipText(WatchpointPropertiesDialog_LS.HAS_VMID_TOOLTIP);

		final Label vmidLabel = new Label(master, SWT.LEFT);
		vmidLabel.setText(WatchpointPropertiesDialog_LS.VMID_LABEL);
		vmidLabel.setToolTipText(WatchpointPropertiesDialog_LS.VMID_TOOLTIP);

		// Only input non-negative integers.
		mVMIDValue = TripleClick.createText(master, SWT.RIGHT | SWT.BORDER | SWT.SINGLE);
		mVMIDValue.setTextLimit(TEXT_LIMIT);
		// A null VMID shows as an empty field. okPressed turns an empty field back into null.
		mVMIDValue.setText(mWatchpoint.getVMID() == null ? EMPTY_STRING : String.valueOf(mWatchpoint.getVMID()));
		mVMIDValue.setEnabled(enableVMIDField(engineWatchpoint));
		mVMIDValue.setToolTipText(WatchpointPropertiesDialog_LS.VMID_TOOLTIP);
		mVMIDValue.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getSource() == mVMIDValue) {
					if (e.character == SWT.CR) {
						e.doit = true;
					} else if (Character.isDigit(e.character)) {
						e.doit = true;
					} else if (Character.isISOControl(e.character)) {
						e.doit = true;
					} else {
						e.doit = false;
					}
				}
			}
		});
		// A 60-pixel width hint keeps the field narrow instead of stretching it across the column.
		GridDataFactory.swtDefaults().hint(60, SWT.DEFAULT).applyTo(mVMIDValue);
		createSpacer(master, 2, 2);
	}

	/**
	 * Create a spacer for the dialog.
	 * 
	 * @param parent The parent composite.
	 * @param height The height of the spacer.
	 * @param span   The span to allocate to the spacer.
	 */
	private void createSpacer(final Composite parent, int height, int span) {
		final Composite spacer = new Composite(parent, SWT.NONE);
		// Space comes from the height hint and minimum size, while span sets how many of the
		// grid's two columns the spacer takes.
		GridLayoutFactory.swtDefaults().margins(1, 5).numColumns(1).equalWidth(false).applyTo(spacer);
		GridDataFactory.swtDefaults().span(span, 1).minSize(1, height).hint(1, height).applyTo(spacer);
	}

	private void addDivider(final Composite master) {
		final Divider divider = new Divider(master, false);
		final GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Spanning both columns makes the divider a full-width row in the two-column grid.
		data.horizontalSpan = 2;
		divider.setLayoutData(data);
	}

	/**
	 * Returns one of three texts: unknown when there is no engine watchpoint, otherwise supported
	 * or unsupported according to the engine watchpoint's properties.
	 */
	private String getVirtualizationText(final Watchpoint bpt) {
		if (bpt == null) // no engine watchpoint is set
			return WatchpointPropertiesDialog_LS.UNKNOWN_TEXT;
		else if (bpt.getProperties().supportsVMID())
			return WatchpointPropertiesDialog_LS.SUPPORTED_TEXT;
		else
			return WatchpointPropertiesDialog_LS.UNSUPPORTED_TEXT;
	}

	/**
	 * The field stays editable when there is no engine watchpoint, so the user can still enter a
	 * VMID. It is disabled only when an engine watchpoint reports no VMID support.
	 */
	private boolean enableVMIDField(final Watchpoint bpt) {
		if (bpt == null) { // no engine watchpoint is set
			return true;
		}

		return bpt.getProperties().supportsVMID();
	}

	// ---------------------------------------------------------------------------
	// Dialog Components
	// ---------------------------------------------------------------------------

	/// Resizable the dialog.
	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Accommodate necessary sizing constraints on the initial size.
	 */
	@Override
	protected Point getInitialSize() {
		final Point size = super.getInitialSize();
		// Each dimension is capped separately, so a computed 800 x 400 becomes 600 x 400. The
		// shell's 250 x 250 minimum is set in createDialogArea.
		return new Point(Math.min(size.x, PREFERRED_DIALOG_WIDTH), Math.min(size.y, PREFERRED_DIALOG_HEIGHT));
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		// ------------------------------------------------------------------------
		// Initialize the dialog
		// ------------------------------------------------------------------------
		final Control control = super.createDialogArea(parent);
		// The help context id ties the dialog area to its help entry, which setDialogHelpAvailable
		// in the constructor makes reachable.
		DebuggerHelp.register(control, "com.belbelio.debugger.ux.watchpointProperties");

		final Shell shell = parent.getShell();
		shell.setText(WatchpointPropertiesDialog_LS.TITLE);
		shell.setImage(DebuggerPlugin.getImage("Breakpoints.png"));
		shell.setMinimumSize(MINIMUM_DIALOG_WIDTH, MINIMUM_DIALOG_HEIGHT);

		// ------------------------------------------------------------------------
		// Create the dialog contents
		// ------------------------------------------------------------------------
		final Composite master = new Composite((Composite) control, SWT.NONE);
		master.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		master.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());

		initializeFields(master);

		// Packing after the fields exist lets getInitialSize start from their preferred size
		// before it caps it.
		control.pack();

		return control;
	}

	@Override
	protected void okPressed() {
		final String text = mVMIDValue.getText().trim();
		final Integer vmid;
		try {
			vmid = text.isEmpty() ? null : Integer.valueOf(text);
		} catch (NumberFormatException e) {
			// Text that is not a valid integer is rejected, nothing is applied and the dialog
			// stays open.
			return;
		}
		// The selection index is -1 when no item is selected, and in that case the type is left
		// unchanged.
		final int index = mTypeCombo.getSelectionIndex();
		if (index >= 0) {
			final String name = mTypeCombo.getItem(index);
			final WatchpointType type = WatchpointType.valueOf(name);
			// The controller is called only when the chosen type differs from the current one, so
			// pressing OK without changing the type sends nothing.
			if ((type != null) && (type != mWatchpoint.getWatchpointType())) {
				BreakpointController.getController(mController).setWatchpointType(mWatchpoint, type);
			}
		}
		// The VMID is parsed before the type is handled, so invalid VMID text returns before any
		// change is applied.
		mWatchpoint.setVMID(vmid);

		super.okPressed();
	}
}
