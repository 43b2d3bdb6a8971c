package com.belbelio.debugger.views.trace;

import com.belbelio.debugger.control.ControllerIsDisposedException;
import com.belbelio.debugger.trace.TraceRange;
import com.belbelio.debugger.trace.TraceRangeModel;
import com.belbelio.debugger.trace.TraceRangeModelListener;
import com.belbelio.debugger.trace.TraceStatus;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.TripleClick;

import java.util.Iterator;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

//
// A panel that shows a list of trace ranges, with controls to modify and
// create them.
//
public class TraceRangesPanel extends Composite
{


	//
	// The page that contains this panel.
	//
	private final TracePage  mTracePage;

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	
	//
	// The table that contains the list of trace ranges.
	//
	private final Table  mTable;
	
	//
	// The model that this panel is using.
	//
	private final TraceRangeModel  mModel;
	
	//
	// Text field that shows the current starting expression of the
	// range that is being viewed.
	//
	private Text  mStartText;

	//
	// Text field that shows the current ending expression of the
	// range that is being viewed.
	//
	private Text  mEndText;

	//
	// The range whose properties are being displayed.
	//

	private TraceRange mSelectedRange;
	
	//
	// This label provides status feedback about the currently
	// inspected trace range. It changes to show things like
	// "unsaved modifications".
	//
	private Label  mStatusLabel;

	//
	// Buttons for the user to save and revert changes to the
	// trace range.
	//
	private Button  mSaveButton;
	private Button  mRevertButton;
	
	//
	// Buttons to create a new trace range or to delete the
	// existing ones.
	//
	private Button mDeleteButton;
	private Button mNewButton;
	
	//
	// Fonts used for displaying entries in the list, normal and bold.
	//
	private Font mBoldFont;
	private Font mFont;
		
	//
	// Creates a panel that shows a list of trace ranges, with
	// editable details about those ranges.
	//
	public TraceRangesPanel(Composite parent, TracePage page) throws ControllerIsDisposedException
	{
		// Double buffering reduces flicker while the table is repeatedly rebuilt.
		super(parent, SWT.DOUBLE_BUFFERED);
		
		mTracePage = page;
		
		GridLayoutFactory.swtDefaults()
			.margins(0, 0)
			.applyTo(this);
		
		GridDataFactory.fillDefaults()
			.grab(true, true)
			.applyTo(this);
		
		setBackground(Colors.getSystemWidgetBackground());
		
		//
		// Control panel is in an overall scrolled panel.
		//
		mComp2 = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		GridLayoutFactory.swtDefaults().applyTo(mComp2);
		
		GridDataFactory.fillDefaults()
			.grab(true, true)
			.applyTo(mComp2);
		
		mComp2.setExpandHorizontal(true);
	
		
		mComp1 = new Composite(mComp2, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(mComp1);
		GridDataFactory.fillDefaults()
			.grab(true, true)
			.applyTo(mComp1);
		
	

		mTable = makeTable();
		makeTableButtons();
		makePropertiesGroup();
		
		// The content is set after its children exist so the scrolled composite wraps the finished
		// panel.
		mComp2.setContent(mComp1);

		//
		// Compute the largest preferred button size.
		//

		Point  maxButtonSize;
		Point  tempSize;
		int    tempX;
		int    maxX;
		int    tempY;
		int    maxY;
		
		// Four buttons are compared and the largest width and height are kept independently. For
		// example, sizes 60x25 and 75x23 give 75x25.
		maxButtonSize = mSaveButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		
		maxX = maxButtonSize.x;
		maxY = maxButtonSize.y;
		
		tempSize = mRevertButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		
		tempX = tempSize.x;
		tempY = tempSize.y;
		
		if (tempX > maxX)
		{
			maxX = tempX;
		}
		if (tempY > maxY)
		{
			maxY = tempY;
		}
		
		tempSize = mDeleteButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		
		tempX = tempSize.x;
		tempY = tempSize.y;
		
		if (tempX > maxX)
		{
			maxX = tempX;
		}
		if (tempY > maxY)
		{
			maxY = tempY;
		}
		
		tempSize = mNewButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		
		tempX = tempSize.x;
		tempY = tempSize.y;
		
		if (tempX > maxX)
		{
			maxX = tempX;
		}
		if (tempY > maxY)
		{
			maxY = tempY;
		}
		
		maxButtonSize = new Point(maxX, maxY);
		
		//
		// Make all the buttons the largest preferred button size.
		//

		GridDataFactory.swtDefaults()
			.hint(maxButtonSize)
			.minSize(maxButtonSize)
			.applyTo(mSaveButton);
		
		GridDataFactory.swtDefaults()
			.hint(maxButtonSize)
			.minSize(maxButtonSize)
			.applyTo(mRevertButton);
		
		GridDataFactory.swtDefaults()
			.hint(maxButtonSize)
			.minSize(maxButtonSize)
			.applyTo(mDeleteButton);
		
		GridDataFactory.swtDefaults()
			.hint(maxButtonSize)
			.minSize(maxButtonSize)
			.applyTo(mNewButton);
		
		//
		// Listen to range information.
		//
		mModel = TraceRangeModel.getModel(mTracePage.getController());
		
		mModel.addTraceRangeModelListener(new TraceRangeModelListener()
		{

			@Override
			public void TraceModelChanged(final TraceRangeModel model, final TraceRange modifiedRange,
										  final TraceRangeModelListener.ChangeType changeType)
			{
				
				// Model events can arrive on a non-UI thread, so the update is passed to the UI
				// thread before any widget is touched.
				UITask.callOnUIThread(new Runnable()
				{
					
					public void run()
					{
						updateRange(model, modifiedRange, changeType);
					}
					
				});
			}

		});
		
		// Nothing is selected yet, so there is no selection to preserve.
		updateRanges(false);
	}

	//
	// Creates the table widget that contains the trace ranges.
	//
	private Table makeTable()
	{	
		//
		// Create the table.
		//
		
		Table table;
		
		table = new Table(mComp1, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI | SWT.CHECK);
		GridLayoutFactory.swtDefaults().applyTo(table);
		
		GridDataFactory.fillDefaults()
			.grab(true, true)
			.applyTo(table);

		//
		// Listen to checkbox changes and selection changes.
		//
		
		table.addSelectionListener(new SelectionListener()
		{

			public void widgetSelected(SelectionEvent theEvent)
			{
				// A CHECK detail means the checkbox was toggled, not the row selection. The
				// enabled state is written straight to the range.
				if (theEvent.detail == SWT.CHECK)
				{
					TableItem tableItem = (TableItem) theEvent.item;
					if (tableItem != null)
					{
						final boolean sel = tableItem.getChecked();
						final TraceRange traceRange = (TraceRange) tableItem.getData();
						traceRange.setEnabled(sel);
					}
				}
				else
				{
					tableSelectionChanged();
				}
			}

			public void widgetDefaultSelected(SelectionEvent theEvent)
			{
				// A default selection, such as double-click or Enter, moves focus to the start
				// expression ready for editing.
				mStartText.forceFocus();
				mStartText.selectAll();
			}

		});
		
		//
		// Listen for Delete and Backspace, to handle deleting selected ranges.
		//
		
		table.addKeyListener(new KeyAdapter()
		{

			public void keyPressed(KeyEvent theEvent)
			{
				switch (theEvent.keyCode)
				{
				case SWT.BS:
				case SWT.DEL:
					deleteSelectedRanges();
					// Clearing doit stops the table from also handling the key itself.
					theEvent.doit = false;
					break;
					
				default:
					super.keyPressed(theEvent);
					break;
				}
			}

		});
		
		
		table.setToolTipText(TraceRangesPanel_LS.TRACE_RANGES_TABLE_TOOLTIP);
		table.addMouseTrackListener(
				new MouseTrackListener(){

					@Override
					public void mouseHover(MouseEvent event) {
							
						// The table tooltip is swapped for the hovered row's status. Outside any
						// row it reverts to the general tooltip.
						TableItem item = table.getItem(new Point(event.x, event.y));
						if(item != null)
						{
							TraceRange  traceRange = (TraceRange) item.getData();
						
							String statusString = traceRange.getStatusString();
							table.setToolTipText(statusString);
						}
						else
						{
							table.setToolTipText(TraceRangesPanel_LS.TRACE_RANGES_TABLE_TOOLTIP);
						}
							
					}

					@Override
					public void mouseExit(MouseEvent event) 
					{
					}

					@Override
					public void mouseEnter(MouseEvent event) 
					{
					}				
					
				}
				);
		
		return table;
	}

	//
	// Creates the on-screen controls for adding and deleting trace ranges.
	//
	private void makeTableButtons()
	{
		Composite  buttonBox;
		final Composite  comp1;
		
		//
		// Put them in a button box.
		//
		
		comp1 = mComp1;
		
		buttonBox = new Composite(comp1, SWT.NONE);
		GridLayoutFactory.swtDefaults()
			.numColumns(2)
			.applyTo(buttonBox);
		
		GridDataFactory.fillDefaults().applyTo(buttonBox);
	
		mNewButton = makeButton(buttonBox, TraceRangesPanel_LS.NEW);
		mNewButton.addSelectionListener(new SelectionAdapter()
		{
			
			public void widgetSelected(SelectionEvent theEvent)
			{
				newRange();
			}

		});
		mNewButton.setToolTipText(TraceRangesPanel_LS.NEW_TRACE_RANGE_TOOLTIP);
		
		mDeleteButton = makeButton(buttonBox, TraceRangesPanel_LS.DELETE);
		mDeleteButton.addSelectionListener(new SelectionAdapter()
		{
			
			public void widgetSelected(SelectionEvent theEvent)
			{
				deleteSelectedRanges();
			}

		});
		mDeleteButton.setEnabled(false);
		mDeleteButton.setToolTipText(TraceRangesPanel_LS.DELETE_TRACE_RANGES_TOOLTIP);
	}

	//
	// Creates the group that contains all the properties of the
	// selected trace range.
	//
	private void makePropertiesGroup()
	{
		//
		// Create the group.
		//
		
		Group  propertiesGroup;
		
		propertiesGroup = new Group(mComp1, SWT.SHADOW_ETCHED_IN);
		propertiesGroup.setText(TraceRangesPanel_LS.PROPERTIES);
		
		GridLayoutFactory.swtDefaults()
			.numColumns(2)
			.applyTo(propertiesGroup);
		
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.applyTo(propertiesGroup);
		
		//
		// Add the start text field.
		//
		
		new Label(propertiesGroup, SWT.LEFT).setText(TraceRangesPanel_LS.START);
		mStartText = TripleClick.createText(propertiesGroup, SWT.BORDER | SWT.LEFT);

		GridDataFactory.fillDefaults()
			.grab(true, false)
			.applyTo(mStartText);
		
		mStartText.addModifyListener(new ModifyListener()
		{

			public void modifyText(ModifyEvent theEvent)
			{
				propertyChanged();
			}

		});
		
		// Disabled until a single range is selected.
		mStartText.setEnabled(false);
		
		//
		// Enter/return key should save changes. Escape should revert them.
		//
		
		final KeyListener  keyListener;
		
		// One listener is shared by both fields. Enter saves and Escape reverts, each replacing
		// the key's default handling.
		keyListener = new KeyAdapter()
		{

			public void keyPressed(KeyEvent theEvent)
			{
				switch (theEvent.keyCode)
				{
				case SWT.CR:
					save();
					theEvent.doit = false;
					break;
					
				case SWT.ESC:
					revert();
					theEvent.doit = false;
					break;
					
				default:
					super.keyPressed(theEvent);
					break;
				}
			}

		};
		
		mStartText.addKeyListener(keyListener);
		mStartText.setToolTipText(TraceRangesPanel_LS.TRACE_RANGE_START_EXPRESSION_TOOLTIP);
		
		//
		// The end text field.
		//
		
		new Label(propertiesGroup, SWT.LEFT).setText(TraceRangesPanel_LS.END);
		mEndText = TripleClick.createText(propertiesGroup, SWT.BORDER | SWT.LEFT);
		
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.applyTo(mEndText);
		
		mEndText.addModifyListener(new ModifyListener()
		{

			public void modifyText(ModifyEvent theEvent)
			{
				propertyChanged();
			}

		});
		
		mEndText.setEnabled(false);
		mEndText.addKeyListener(keyListener);
		mEndText.setToolTipText(TraceRangesPanel_LS.TRACE_RANGE_END_EXPRESSION_TOOLTIP);
		
		//
		// The status label.
		//

		new Label(propertiesGroup, SWT.LEFT).setText(TraceRangesPanel_LS.STATUS);
		mStatusLabel = new Label(propertiesGroup, SWT.LEFT);
		
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.applyTo(mStatusLabel);
		
		mStatusLabel.setToolTipText(TraceRangesPanel_LS.TRACE_RANGE_STATUS_TOOLTIP);
		
		//
		// Save and Revert buttons.
		//
		
		mSaveButton = makeButton(propertiesGroup, TraceRangesPanel_LS.SAVE);
		mSaveButton.addSelectionListener(new SelectionAdapter()
		{

			public void widgetSelected(SelectionEvent theEvent)
			{
				save();
			}


		});
		mSaveButton.setEnabled(false);
		mSaveButton.setToolTipText(TraceRangesPanel_LS.TRACE_RANGE_SAVE_BUTTON_TOOLTIP);
		
		mRevertButton = makeButton(propertiesGroup, TraceRangesPanel_LS.REVERT);
		mRevertButton.addSelectionListener(new SelectionAdapter()
		{

			public void widgetSelected(SelectionEvent theEvent)
			{
				revert();
			}

		});
		mRevertButton.setEnabled(false);
		mRevertButton.setToolTipText(TraceRangesPanel_LS.TRACE_RANGE_REVERT_BUTTON_TOOLTIP);
	}

	//
	// Saves the expressions of the record that is being inspected.
	//
	private void save()
	{
		String startEx;
		String endEx;
		
		if (mSelectedRange == null)
		{
			return;
		}
		
		startEx = mStartText.getText();
		endEx   = mEndText.getText();
		
		// Both expressions are written together from the current field text, even if only one was
		// edited.
		mSelectedRange.setExpressions(startEx, endEx);
	}

	//
	// Reverts the text fields to the expressions of the record that is
	// being inspected.
	//
	private void revert()
	{
		String startExpr;
		String endExpr;

		if (mSelectedRange == null)
		{
			return;
		}

		startExpr = mSelectedRange.getStartExpression();
		endExpr   = mSelectedRange.getEndExpression();
		
		// Setting the text fires the modify listeners, which recompute the status and disable Save
		// and Revert.
		mStartText.setText(startExpr);
		mEndText.setText(endExpr);
	}

	//
	// Called when either the starting or ending field has changed.
	//
	private void propertyChanged()
	{
		boolean modified;
		String  ex1;
		String  ex2;
		
		modified = false;
		
		if (mSelectedRange != null)
		{
			ex1 = mStartText.getText();
			ex2 = mSelectedRange.getStartExpression();
			if (!ex1.equals(ex2))
			{
				modified = true;
			}
			
			ex1 = mEndText.getText();
			ex2 = mSelectedRange.getEndExpression();
			if (!ex1.equals(ex2))
			{
				modified = true;
			}
			
			if (modified)
			{
				mStatusLabel.setText(TraceRangesPanel_LS.UNSAVED_MODIFICATIONS);
			}
			else
			{
				mStatusLabel.setText(mSelectedRange.getStatusString());
			}
		}
		else
		{
			// With no range shown, the status is blank and both buttons end up disabled.
			mStatusLabel.setText(EMPTY_STRING);
		}

		// Save and Revert are enabled only while a field differs from the range's stored
		// expression.
		mSaveButton.setEnabled(modified);
		mRevertButton.setEnabled(modified);
	}

	//
	// What to do when the user selects a different item in the table.
	//
	private void tableSelectionChanged()
	{
		int  selLen;
		
		selLen = mTable.getSelectionCount();
		// Delete works on any number of selected rows, so it is enabled whenever at least one is
		// selected.
		mDeleteButton.setEnabled(selLen != 0);
		
		// Properties are editable only for a single selected row. With no selection or several,
		// the fields are cleared and disabled.
		if (selLen == 1) // single row selection
		{
			TraceRange  traceRange;
			TableItem[] selection;
			
			selection = mTable.getSelection();
			traceRange = (TraceRange) selection[0].getData();
			changePropertyRecord(traceRange);
		}
		else
		{
			changePropertyRecord(null);
		}
	}

	//
	// Changes the trace range that is being viewed/modifiable. Any unsaved changes
	// to the old range are lost.
	//
	private void changePropertyRecord(TraceRange newRange)
	{
		// Comparison is by identity. Reselecting the range already shown returns early and leaves
		// any unsaved edits in the text fields.
		if (mSelectedRange == newRange)
		{
			return;
		}
		
		mSelectedRange = newRange;
		updateProperties();
	}

	//
	// Updates the properties so they match the range that is being viewed.
	//
	private void updateProperties()
	{
		TraceRange  selectedRange;
		
		selectedRange = mSelectedRange;
		mStartText.setEnabled(selectedRange != null);
		mEndText.setEnabled(selectedRange != null);
		
		if (selectedRange == null)
		{
			modifyText(mStartText, EMPTY_STRING);
			modifyText(mEndText, EMPTY_STRING);
		}
		else
		{
			modifyText(mStartText, selectedRange.getStartExpression());
			modifyText(mEndText, selectedRange.getEndExpression());
		}

		// The fields were just reloaded from the range, so this normally restores the range's own
		// status and disables Save and Revert.
		propertyChanged();
	}

	//
	// Changes the text in the text box if it doesn't match the new text.
	//
	private void modifyText(Text textBox, String text)
	{
		String oldText;
		
		oldText = textBox.getText();
		
		// setText fires the modify listener, which calls propertyChanged. Skipping identical text
		// avoids that redundant event.
		if (oldText.equals(text))
		{
			return;
		}
		
		textBox.setText(text);
	}

	//
	// Updates the entire set of ranges in the table.
	//
	private void updateRanges(boolean tryToPreserveSelection)
	{
		Iterator<?>     ranges;
		int[]           selectedIndexes;
		TableItem       tableItem;
		
		// Indices are captured before removeAll and restored by position, not by range. After a
		// deletion they may land on whichever rows now hold those positions. SWT ignores indices
		// that are out of range.
		selectedIndexes = mTable.getSelectionIndices();
		mTable.removeAll();
		
		// Iterates a copy of the model's ranges, so rows follow the model's order at this moment.
		ranges = mModel.copyRanges().iterator();
		while (ranges.hasNext())
		{
			TraceRange traceRange = (TraceRange) ranges.next();
			tableItem = new TableItem(mTable, SWT.NONE);
			tableItem.setData(traceRange);
			updateItem(traceRange, tableItem);
		}
		
		if (tryToPreserveSelection)
		{
			mTable.select(selectedIndexes);
		}
		
		// The scrolled composite does not size its content itself. Height comes only from this
		// call, because only horizontal expansion is enabled.
		mComp1.setSize(mComp1.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
	}

	//
	// Updates the specified record so it shows the values of the specified range.
	//
	private void updateItem(TraceRange traceRange, TableItem tableItem)
	{
		Color           fontColor;
		boolean         bold;
		boolean         isChecked;
		
		
		isChecked = traceRange.isEnabled();
		tableItem.setChecked(isChecked);
		tableItem.setImage(traceRange.getImage());
		tableItem.setText(traceRange.getText());
		
		fontColor = Colors.getSystemGray();
		bold      = false;
		
		switch (traceRange.getStatus())
		{
		case CONNECTED:
			if (isChecked)
			{
				// A null foreground means the default colour. Only connected, enabled rows use it;
				// every other status except error and warning stays gray.
				fontColor = null;
			}
			break;
			
		case ERROR:
			bold      = true;
			fontColor = Colors.getSystemRed();
			break;
			
		case WARNING:
			bold      = true;
			fontColor = Colors.COLORS.create(0xc1bc12);
			break;
			
		default:
			break;
		}
		
		if (bold)
		{
			setBold(tableItem);
		}
		else
		{
			setNormal(tableItem);
		}

		tableItem.setForeground(fontColor);
	}

	//
	// Changes the font associated with the specified item to be bold.
	//
	private void setBold(TableItem tableItem)
	{
		makeFonts(tableItem);
		tableItem.setFont(mBoldFont);
	}

	//
	// Changes the specified table item's font so that it is no longer bold.
	//
	private void setNormal(TableItem tableItem)
	{
		makeFonts(tableItem);
		tableItem.setFont(mFont);
	}

	//
	// Creates the fonts required when table entries are bold.
	//
	private void makeFonts(TableItem tableItem)
	{
		// Fonts are created once, from the first item styled. mFont is the item's own font and is
		// not disposed here. Only the bold font is created by this panel, so only it is disposed
		// with the panel.
		if (mBoldFont == null)
		{
			Device     device;
			FontData   fontData;
			
			mFont = tableItem.getFont();
			// Only the first FontData entry is used to derive the bold font.
			fontData = mFont.getFontData()[0];
			fontData.setStyle(SWT.BOLD);
			
			device = mFont.getDevice();
			mBoldFont = new Font(device, fontData);
			
			// Registered once, because the guard above runs this block only while mBoldFont is
			// null.
			addDisposeListener(new DisposeListener()
			{

				public void widgetDisposed(DisposeEvent theEvent)
				{
					mBoldFont.dispose();
				}

			});
		}
	}

	//
	// Creates a push button with the specified label.
	//
	private Button makeButton(Composite buttonBox, String text)
	{
		Button  button;
		
		button = new Button(buttonBox, SWT.PUSH);
		button.setText(text);

		GridDataFactory.swtDefaults().applyTo(button);
		
		return button;
	}

	//
	// Selects the table item of the specified trace range.
	//
	private void select(TraceRange fileNode)
	{
		// Matches by identity, and every matching item becomes the selection.
		for (TableItem item : mTable.getItems())
		{
			if (item.getData() == fileNode)
			{
				mTable.setSelection(item);
			}
		}
		
		return;
	}

	//
	// Finds the table item whose data matches the specified trace range.
	//
	private TableItem find(TraceRange rootNode)
	{
		for (TableItem item : mTable.getItems())
		{
			if (item.getData() == rootNode)
			{
				return item;
			}
		}
		
		return null;
	}

	//
	// Invoked after the New button is pushed. This adds a new record and
	// then highlights it. If there's already a new record there, then the
	// user is taken to that record, without any new records getting added.
	//
	private void newRange()
	{
		// Only one NEW range may exist at a time. Pressing New again just reselects it.
		for (TableItem item : mTable.getItems())
		{
			TraceRange traceRange;
			
			traceRange = (TraceRange) item.getData();
			if (traceRange.getStatus() == TraceStatus.NEW)
			{
				select(traceRange);
				// Table.setSelection sends no selection event, so the delete button and properties
				// must be refreshed explicitly.
				tableSelectionChanged();
				mStartText.setFocus();
				return;
			}
		}
		
		TraceRange traceRange;
		
		traceRange = mModel.newRange();
		// The table is rebuilt before select so the item for the new range exists to be matched.
		updateRanges(false);
		select(traceRange);
		tableSelectionChanged();

		mStartText.setFocus();
	}

	//
	// Invoked when the Delete button is pushed. This works on multiple records.
	//
	private void deleteSelectedRanges()
	{
		for (TableItem item : mTable.getSelection())
		{
			TraceRange traceRange;
			
			traceRange = (TraceRange) item.getData();
			mModel.delete(traceRange);
		}

		// Deleting changes which rows exist, so the table is rebuilt and the selection-driven
		// state is recomputed.
		updateRanges(true);
		tableSelectionChanged();
	}

	//
	// Handles model changes to trace ranges. This just refreshes the
	// associated table entry, and possibly updates the properties
	// if they are also concerned.
	//
	private void updateRange(final TraceRangeModel model, final TraceRange modifiedRange,
							 final TraceRangeModelListener.ChangeType changeType)
	{		
		// The queued update can run after the panel has been disposed, and its widgets must not be
		// used then.
		if (isDisposed())
		{
			return;
		}

		switch (changeType)
		{
		case RANGE_ADDED:
			{
				TableItem item;
				
				// The row may already exist, for example when newRange rebuilt the table before
				// this event ran. Looking it up first avoids a duplicate row.
				item = find(modifiedRange);
				if (item == null)
				{
					item = new TableItem(mTable, SWT.NONE);
					item.setData(modifiedRange);
				}
				
				updateItem(modifiedRange, item);
			
				if (mSelectedRange == modifiedRange)
				{
					updateProperties();
				}
				
				break;
			}
		
		case RANGE_DELETED:
		{
			int  tableIndex;
			
			// findIndex returns -1 when the range has no row, and then nothing is removed.
			tableIndex = findIndex(modifiedRange);
			if (tableIndex >= 0)
			{
				mTable.remove(tableIndex);
			}
			
			// A deleted range can no longer be edited, so the properties are cleared.
			if (mSelectedRange == modifiedRange)
			{
				changePropertyRecord(null);
			}
			
			break;
		}
		
		case RANGE_MODIFIED:
		{
			TableItem item;
			
			item = find(modifiedRange);
			if (item != null)
			{
				updateItem(modifiedRange, item);
			}
			
			if (mSelectedRange == modifiedRange)
			{
				updateProperties();
			}
			
			break;
		}
		}
	}

	//
	// Finds the table index of a trace range.
	//
	private int findIndex(TraceRange target)
	{
		for (int i = 0; i < mTable.getItemCount(); i++)
		{
			TableItem  item;
			
			item = mTable.getItem(i);
			
			if (item.getData() == target)
			{
				return i;
			}
		}
		
		return -1;
	}

	//
	// This panel actually has three composites, layered within each other. The
	// outermost wraps the tools you see to which scrollbars
	// are then added. That scrollable composite has the third layer within it,
	// and it contains the table and buttons.
	//
	
	private ScrolledComposite mComp2;
	private Composite mComp1;

}
