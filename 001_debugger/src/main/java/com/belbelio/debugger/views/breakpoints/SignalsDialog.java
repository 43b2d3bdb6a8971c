/*
 * Lets the user choose, for each debugger signal, whether it stops execution and whether it is
 * printed. The constructor wraps each Signal in a MySignal. createDialogArea then builds a table
 * whose cells are widgets placed by TableEditor: a first header row with select-all checkboxes,
 * then one row per signal. refreshTable derives the header checkboxes from the row checkboxes, and
 * it needs those widgets to exist. On OK, each signal whose checkboxes differ from its Signal
 * values is sent through the controller's commands, and the breakpoint model then saves the signal
 * state.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debug.service.Signal;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.plugin.DebuggerHelp;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.DebuggerFonts;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Fonts;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class SignalsDialog extends TitleAreaDialog {

    /**
     * Holds the signal values the dialog started from. okPressed compares the row checkboxes
     * against them.
     */
    private List<Signal> mEngineSignals;
    private ConnectionController mController;
    /**
     * One entry per engine signal, in the same order, wrapping the same Signal objects.
     */
    List<MySignal> mSignals;

    private static Font CONSOLE_FONT = DebuggerFonts.getConsole();
    private static Font NORMAL_FONT = Fonts.getNormal();

    /**
     * Pairs a Signal with its two row checkboxes. Both buttons stay null until createDialogArea
     * has run.
     */
    static class MySignal {
	public Signal mSignal;
	public Button stopButton, printButton;

	public MySignal(Signal s) {
	    mSignal = s;
	}
    }

    public SignalsDialog(ConnectionController controller, List<Signal> signals) {
	super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

	mController = controller;
	mEngineSignals = signals;

	// Makes open wait until the dialog closes.
	setBlockOnOpen(true);
	setDialogHelpAvailable(true);

	mSignals = new ArrayList<>();
	for (Signal s : mEngineSignals) {
	    mSignals.add(new MySignal(s));
	}
    }

    @Override
    protected boolean isResizable() {
	return true;
    }

    @Override
    protected Point getInitialSize() {
	// Uses the shell's preferred size as the starting size. It relies on the pack at the end of
	// createDialogArea.
	return super.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

	Composite control = (Composite) super.createDialogArea(parent);
	DebuggerHelp.register(control, "com.belbelio.debugger.ux.signalsDialog");

	Shell shell = getShell();
	shell.setImage(DebuggerPlugin.getImage("Debugger.png"));
	shell.setText(SignalsDialog_LS.TITLE);

	setTitle(SignalsDialog_LS.TITLE2);
	setMessage(SignalsDialog_LS.MESSAGE, IMessageProvider.NONE);

	Composite tableComposite = new Composite(control, SWT.NONE);
	TableColumnLayout tableColumnLayout = new TableColumnLayout();
	tableComposite.setLayout(tableColumnLayout);
	// Grab and fill let the table area follow the dialog when it is resized.
	tableComposite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL
		| GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));

	// No cell text is set. Every visible cell is a Label or Button placed by a TableEditor.
	mTable = new Table(tableComposite, SWT.MULTI | SWT.BORDER);
	mTable.setLinesVisible(false);
	mTable.setHeaderVisible(true);

	// The name column is as wide as the widest signal id in the console font or the select-all
	// label in the standout font, plus 3 px. It is fixed and not resizable, and the column data
	// adds trim.
	int pixels = findNameColumnWidth() + 3;
	TableColumn column = new TableColumn(mTable, SWT.NONE);
	column.setText(SignalsDialog_LS.SIGNAL);
	column.setWidth(pixels);
	column.setToolTipText(SignalsDialog_LS.NAME_COLUMN_TOOLTIP);
	column.setResizable(false);
	tableColumnLayout.setColumnData(column, new ColumnPixelData(pixels, false, true));

	column = new TableColumn(mTable, SWT.NONE);
	column.setText(SignalsDialog_LS.STOP);
	// The Stop and Print columns are fixed at 40 px to hold one checkbox each.
	column.setWidth(40);
	column.setAlignment(SWT.CENTER);
	column.setResizable(false);
	column.setToolTipText(SignalsDialog_LS.STOP_COLUMN_TOOLTIP);
	tableColumnLayout.setColumnData(column, new ColumnPixelData(40, false, true));

	column = new TableColumn(mTable, SWT.NONE);
	column.setText(SignalsDialog_LS.PRINT);
	column.setWidth(40);
	column.setAlignment(SWT.CENTER);
	column.setResizable(false);
	column.setToolTipText(SignalsDialog_LS.PRINT_COLUMN_TOOLTIP);
	tableColumnLayout.setColumnData(column, new ColumnPixelData(40, false, true));

	pixels = findDescriptionColumnWidth() + 3;
	column = new TableColumn(mTable, SWT.NONE);
	column.setText(SignalsDialog_LS.DESCRIPTION);
	column.setWidth(pixels);
	column.setToolTipText(SignalsDialog_LS.DESCRIPTION_COLUMN_TOOLTIP);
	column.setResizable(false);
	tableColumnLayout.setColumnData(column, new ColumnPixelData(pixels, false, true));

	// The first item is the header row. Its widget-background colour sets it apart from the white
	// signal rows.
	TableItem item = new TableItem(mTable, SWT.NONE);
	item.setBackground(Colors.getSystemWidgetBackground());
	TableEditor tableEditor = new TableEditor(mTable);
	Label central = new Label(mTable, SWT.NONE);
	central.setText(SignalsDialog_LS.SELECT_ALL);
	central.setFont(Fonts.getNormalStandout());
	tableEditor.grabHorizontal = true;
	tableEditor.setEditor(central, item, 0);

	tableEditor = new TableEditor(mTable);
	stopAllButton = new Button(mTable, SWT.CHECK);
	stopAllButton.setBackground(Colors.getSystemWidgetBackground());
	// Copies the header state to every row, then refreshTable recomputes the header. A gray mixed
	// state therefore clears once all rows match.
	stopAllButton.addSelectionListener(new SelectionListener() {

	    @Override
	    public void widgetSelected(SelectionEvent e) {
		for (MySignal s : mSignals) {
		    s.stopButton.setSelection(stopAllButton.getSelection());
		}
		refreshTable();
	    }

	    @Override
	    public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	    }
	});

	tableEditor.grabHorizontal = true;
	tableEditor.horizontalAlignment = SWT.CENTER;
	tableEditor.setEditor(stopAllButton, item, 1);

	tableEditor = new TableEditor(mTable);
	printAllButton = new Button(mTable, SWT.CHECK);
	printAllButton.setBackground(Colors.getSystemWidgetBackground());
	printAllButton.addSelectionListener(new SelectionListener() {

	    @Override
	    public void widgetSelected(SelectionEvent e) {
		for (MySignal s : mSignals) {
		    s.printButton.setSelection(printAllButton.getSelection());
		}
		refreshTable();
	    }

	    @Override
	    public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	    }
	});

	tableEditor.grabHorizontal = true;
	tableEditor.setEditor(printAllButton, item, 2);

	tableEditor = new TableEditor(mTable);
	central = new Label(mTable, SWT.NONE);
	central.setText(SignalsDialog_LS.SELECT_DESELECT_ALL);
	central.setBackground(Colors.getSystemWidgetBackground());
	central.setFont(NORMAL_FONT);
	tableEditor.grabHorizontal = true;
	tableEditor.setEditor(central, item, 3);

	// Rows follow the mSignals order, and each checkbox starts from the signal's getStop and
	// getPrint values.
	for (MySignal s : mSignals) {

	    item = new TableItem(mTable, SWT.NONE);
	    tableEditor = new TableEditor(mTable);
	    central = new Label(mTable, SWT.NONE);
	    central.setText(s.mSignal.getId());
	    central.setFont(CONSOLE_FONT);
	    central.setBackground(Colors.getSystemWhite());
	    tableEditor.grabHorizontal = true;
	    tableEditor.setEditor(central, item, 0);

	    tableEditor = new TableEditor(mTable);
	    s.stopButton = new Button(mTable, SWT.CHECK);
	    s.stopButton.setSelection(s.mSignal.getStop());
	    s.stopButton.setBackground(Colors.getSystemWhite());
	    s.stopButton.addSelectionListener(new SelectionListener() {

		@Override
		public void widgetSelected(SelectionEvent e) {
		    // A row change only updates the header checkboxes. Nothing is sent until OK.
		    refreshTable();
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		    refreshTable();
		}
	    });
	    tableEditor.grabHorizontal = true;
	    tableEditor.setEditor(s.stopButton, item, 1);

	    tableEditor = new TableEditor(mTable);
	    s.printButton = new Button(mTable, SWT.CHECK);
	    s.printButton.setSelection(s.mSignal.getPrint());
	    s.printButton.setBackground(Colors.getSystemWhite());
	    s.printButton.addSelectionListener(new SelectionListener() {

		@Override
		public void widgetSelected(SelectionEvent e) {
		    refreshTable();
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		    refreshTable();
		}
	    });
	    tableEditor.grabHorizontal = true;
	    tableEditor.setEditor(s.printButton, item, 2);

	    tableEditor = new TableEditor(mTable);
	    central = new Label(mTable, SWT.NONE);
	    central.setText(s.mSignal.getDescription());
	    central.setBackground(Colors.getSystemWhite());
	    central.setFont(NORMAL_FONT);
	    tableEditor.grabHorizontal = true;
	    tableEditor.setEditor(central, item, 3);
	}

	// Sets the header checkboxes to match the initial row values.
	refreshTable();

	// Packing here gives getInitialSize a content-based preferred size.
	control.pack();
	return control;
    }

    // Column size calculations
    private int findPixels(Font font, String text) {
	// Sums the widths that TextMeasurer returns for the text in the given font.
	int pixels = 0;
	for (int i : TextMeasurer.getWidths(font, text)) {
	    pixels += i;
	}
	return pixels;
    }

    /**
     * Takes the widest description, or the header label if that is wider. With no signals, only
     * the header label counts.
     */
    private int findDescriptionColumnWidth() {
	int width = 0, p;
	for (MySignal s : mSignals) {
	    p = findPixels(NORMAL_FONT, s.mSignal.getDescription());
	    if (p > width) {
		width = p;
	    }
	}
	p = findPixels(NORMAL_FONT, SignalsDialog_LS.SELECT_DESELECT_ALL);
	if (p > width) {
	    width = p;
	}
	return width;
    }

    private int findNameColumnWidth() {
	int width = 0, p;
	for (MySignal s : mSignals) {
	    p = findPixels(CONSOLE_FONT, s.mSignal.getId());
	    if (p > width) {
		width = p;
	    }
	}
	// Measured in the same standout font the header label uses.
	p = findPixels(Fonts.getNormalStandout(), SignalsDialog_LS.SELECT_ALL);
	if (p > width) {
	    width = p;
	}
	return width;
    }

    /**
     * The header checkboxes, created in createDialogArea.
     */
    Button stopAllButton, printAllButton;
    private Table mTable;

    /**
     * Tracks whether any row is checked and whether any row is unchecked. For example, stop rows
     * of true, false, true set both flags, so the header is checked and grayed. All true gives
     * checked and not grayed. All false, or no signals at all, gives unchecked.
     */
    void refreshTable() {

	boolean stopSelected = false, noStopSelected = false;
	boolean printSelected = false, noPrintSelected = false;

	for (MySignal s : mSignals) {
	    if (s.stopButton.getSelection()) {
		stopSelected = true;
	    } else {
		noStopSelected = true;
	    }
	    if (s.printButton.getSelection()) {
		printSelected = true;
	    } else {
		noPrintSelected = true;
	    }
	}
	if (stopSelected) {
	    stopAllButton.setSelection(true);
	    if (noStopSelected) {
		stopAllButton.setGrayed(true);
	    } else {
		stopAllButton.setGrayed(false);
	    }
	} else {
	    stopAllButton.setSelection(false);
	    stopAllButton.setGrayed(false);
	}
	if (printSelected) {
	    printAllButton.setSelection(true);
	    if (noPrintSelected) {
		printAllButton.setGrayed(true);
	    } else {
		printAllButton.setGrayed(false);
	    }
	} else {
	    printAllButton.setSelection(false);
	}
    }

    @Override
    protected void okPressed() {

	Commands commands = mController.commands();

	// save changes if any
	for (MySignal s : mSignals) {
	    // Signals are matched by id. handleSignal is called only when the stop or print checkbox
	    // differs from the engine value. The dialog does not write the new values into the Signal
	    // objects itself.
	    for (Signal e : mEngineSignals) {
		if (e.getId().equals(s.mSignal.getId())) {
		    if (e.getStop() != s.stopButton.getSelection() || e.getPrint() != s.printButton.getSelection()) {
			commands.handleSignal(s.mSignal.getId(), s.stopButton.getSelection(), s.printButton
				.getSelection());
			break;
		    }
		}
	    }
	}

	// save signal state
	ConnectionManager.getInstance().getBreakpointModel().saveSignalState(mController);

	// Runs after commands are sent and the signal state is saved. super.okPressed sets the OK
	// return code and closes the dialog.
	super.okPressed();
    }
}
