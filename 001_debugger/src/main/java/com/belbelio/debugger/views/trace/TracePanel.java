package com.belbelio.debugger.views.trace;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.dtsl.IARMCoreTraceSource;
import com.belbelio.debug.dtsl.ITraceSyncEvent;
import com.belbelio.debug.service.ISourceLocation;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.source.SourceStatementWrapper;
import com.belbelio.debugger.source.SourceStepper;
import com.belbelio.debugger.trace.IndexPresentationType;
import com.belbelio.debugger.trace.TraceEngineListener;
import com.belbelio.debugger.trace.TraceResults;
import com.belbelio.debugger.trace.decode.InstructionRecord;
import com.belbelio.debugger.trace.decode.InstructionSet;
import com.belbelio.debugger.trace.decode.TraceFunction;
import com.belbelio.debugger.trace.decode.TraceFunctionRecord;
import com.belbelio.debugger.trace.decode.TraceInstructionRecord;
import com.belbelio.debugger.trace.decode.TraceMessageRecord;
import com.belbelio.debugger.trace.decode.TraceRecord;
import com.belbelio.debugger.trace.decode.TraceRecordTimestamp;
import com.belbelio.debugger.trace.decode.TraceRecordTrigger;
import com.belbelio.debugger.trace.decode.UXUnknownAddress;
import com.belbelio.debugger.util.ClipboardUtils;
import com.belbelio.debugger.util.DebuggerUtils;
import com.belbelio.debugger.util.GlobalActions;
import com.belbelio.debugger.views.breakpoints.BreakpointController;
import com.belbelio.debugger.views.breakpoints.IBreakpointChangeListener;
import com.belbelio.debugger.views.breakpoints.UXPointObject;
import com.belbelio.debugger.views.breakpoints.UXTracepoint;
import com.belbelio.debugger.views.disassembly.DisassemblyView;
import com.belbelio.eclipse.cdt.asmlib.AsmlibPlugin;
import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.utility.text.DisassemblyRenderer;
import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.AutoScrollArea;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.CompositeUtils;
import com.belbelio.eclipse.toolkit.widget.ConsolidatedUIExec;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.LineScrollCanvas;
import com.belbelio.eclipse.toolkit.widget.OriginGraphics;
import com.belbelio.eclipse.toolkit.widget.SafeRedraw;
import com.belbelio.eclipse.toolkit.widget.ThemeResponder;
import com.belbelio.eclipse.toolkit.widget.ThemeTracker;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Panel for displaying trace
 */
public class TracePanel extends LineScrollCanvas implements AutoScrollArea, TraceEngineListener, Runnable,
		KeyListener, FocusListener, MouseListener, MouseMoveListener, MouseTrackListener, DisposeListener,
		ThemeResponder, IPropertyChangeListener, IBreakpointChangeListener, ITraceTimestampObserver
{
	@Override
	public String getTitle() {
		return mPage.getView().getTitle();
	}

// OVERVIEW	-----------------------------------------------------------------------------------------------------------

	//  +-------------------------------------------+------------------+---------------------------------+
	//  |             Header of Index Column        |Header of Address |Header of Code Column            |
	//  +-------------------------------------------+------------------+---------------------------------+
	//  |                          Separator                                                            |
	//  +-------------------------------------------+------------------+---------------------------------+
	//  |Top left margin of 2 pixels |Index Column Data |Address |Code                                     |
	//  |                            | optional         |optional|String always greater than one or two   |
	//  |                            | text always      |        |characters due to opcode or basic blocks |
	//  |                            | available        |        |---------------------------------------- |
	//  |                            |------------------                                                   |
	//  |                            |------------------                                                   |
	//  |                            |------------------                                                   |
	//  |                                                                                                  |
	//  |                                                                                                  |
	//  +--------------------------------------------------------------------------------------------------+

	public static final String VISIBLE_COLUMNS_KEY = "TRACE_COLUMNS"; //$NON-NLS-1$
	public static final String SHOW_FUNCTIONS_KEY = "SHOW_FUNCTIONS"; //$NON-NLS-1$

	// Margins surrounding contents
	private static final int MARGIN = 2;
	public static final int GAP = MARGIN + 5;

	// The navigation panel associated with this panel
	private TraceNavPanel mNavPanel;

	// Dimensions
	private int mCharWidth;          // The width of a normal character
	int mLineHeight;          // The height of a line
	int mHeaderLineHeight;          // The height of a line in the header

	/**
	 * Column definitions
	 */
	enum ColumnType
	{
		BREAKPOINT()
		{
			@Override
			String getTitle() {
				return TracePanel_LS.BREAKPOINT_TITLE;
			}

			@Override
			public boolean showTitleInHeader() {
				return false;
			}

			@Override
			public int computeSize(TracePanel tracePanel) {
				// A fixed width that fits the centred point image. The sample data is not used.
				return 16; // fixed width
			}

			@Override
			String getSampleData(TracePanel tracePanel) {
				return null; // this is ignored for this column but we need to supply something
			}

			@Override
			public void drawRecord(OriginGraphics gc, TraceRecord record, int x, int y, int width,  TracePanel tracePanel,
					boolean isSelected, boolean isFocus) {
				// Points are only looked up for instruction records that have an address.
				if (!record.isInstruction())
					return;

				IAddress address = record.getAddress();
				if (address == null)
					return;

				ConnectionController controller = tracePanel.getController();
				BreakpointController breakpointController = BreakpointController.getController(controller);

				Collection<UXPointObject> points = breakpointController.findByAddress(address);
				// When several points share the address, the one first in tracepoint sort order is
				// drawn.
				UXPointObject point = UXPointObject.getFirst(points, UXPointObject.Type.TRACEPOINT_SORT_ORDER);
				if (point != null) {
					Image image = point.getImage();

					Rectangle imageBounds = image.getBounds();
					// The image is centred in both the column width and the line height.
					gc.drawImage(image, x + (width - imageBounds.width) / 2, y + (tracePanel.mLineHeight - imageBounds.height) / 2);
				}
			}
		},
		/**
		 * Index of trace record
		 */
		INDEX()
		{
			@Override
			String getTitle() {
				return TracePanel_LS.INDEX_TITLE;
			}

			@Override
			String getSampleData(TracePanel tracePanel) {
				return tracePanel.getLongestIndexString();
			}

			@Override
			public void drawRecord(OriginGraphics gc, TraceRecord record, int x, int y, int width,  TracePanel tracePanel,
					boolean isSelected, boolean isFocus) {
				// Each mode only numbers its own record kind. Message and other records leave this
				// column blank.
				if (tracePanel.mShowFunctions ? record.isFunction() : record.isInstruction()) {
					String index = tracePanel.getIndex(record);
					drawStringAlignedRight(gc, index, x, y, width);
				}
			}

			@Override
			public Color getColumnForgroundColor() {
				return Colors.getSystemGray();
			}
		},
		/**
		 * Address of trace record
		 */
		ADDRESS()
		{
			@Override
			String getTitle() {
				return TracePanel_LS.ADDRESS_TITLE;
			}

			@Override
			String getSampleData(TracePanel tracePanel) {
				return tracePanel.getSampleAddressString();
			}

			@Override
			public void drawRecord(OriginGraphics gc, TraceRecord record, int x, int y, int width,  TracePanel tracePanel,
					boolean isSelected, boolean isFocus) {
				if (tracePanel.mShowFunctions ? record.isFunction() : record.isInstruction()) {
					IAddress address = record.getAddress();
					if (address != null) {
						gc.drawString(address.toString(), x, y, true);
					}
				}
			}
		},
		/**
		 * Instruction set of trace record
		 */
		INSTRUCTION_SET()
		{
			@Override
			String getTitle() {
				return TracePanel_LS.INSTRUCTION_SET_TITLE;
			}

			@Override
			String getSampleData(TracePanel tracePanel) {
				// This is only used to size the column.
				return "THUMB";  // $NON-NLS-1$
			}

			@Override
			public void drawRecord(OriginGraphics gc, TraceRecord record, int x, int y, int width,  TracePanel tracePanel,
					boolean isSelected, boolean isFocus) {
				if (!record.isInstruction()) {
					return;
				}

				TraceInstructionRecord instructionRecord = record.getTraceInstructionRecord();
				InstructionRecord instruction = instructionRecord.getInstruction();
				InstructionSet instructionSet = instruction.getInstructionSet();
				gc.drawString(instructionSet.name(), x, y, true);
			}

			@Override
			public Color getColumnForgroundColor() {
				return Colors.getSystemGray();
			}

			@Override
			public boolean visibleByDefault() {
				return false;
			}
		},
		/**
		 * Opcode of trace record
		 */
		OPCODE()
		{
			@Override
			String getTitle() {
				return TracePanel_LS.OPCODE_TITLE;
			}

			@Override
			String getSampleData(TracePanel tracePanel) {
				return "0xFFFFFFFF"; // $NON-NLS-1$
			}

			@Override
			public void drawRecord(OriginGraphics gc, TraceRecord record, int x, int y,
					int width, TracePanel tracePanel, boolean isSelected, boolean isFocus) {
				if (record.isInstruction())
					gc.drawString(record.getTraceInstructionRecord().getInstruction().getOpcode().toString(), x, y, true);
			}

			@Override
			public Color getColumnForgroundColor() {
				return Colors.getSystemGray();
			}
		},
		/**
		 * Cycle count of instruction
		 */
		CYCLES
		{
			@Override
			String getTitle() {
				return TracePanel_LS.CYCLES_TITLE;
			}

			@Override
			String getSampleData(TracePanel tracePanel) {
				return NumberUtils.format(tracePanel.getMaxCycles());
			}

			@Override
			public void drawRecord(OriginGraphics gc, TraceRecord record, int x, int y, int width,  TracePanel tracePanel,
					boolean isSelected, boolean isFocus) {
				// No cycle counts are drawn unless the trace source is cycle accurate.
				if (!tracePanel.isCycleAccurate())
					return;

				if (tracePanel.mShowFunctions ? record.isFunction() : record.isInstruction()) {
					String index;
					if (tracePanel.mShowFunctions) {
						index = NumberUtils.format(record.getTraceFunctionRecord().getCycles());
					}
					else {
						index = NumberUtils.format(record.getTraceInstructionRecord().getCycles());
					}
					drawStringAlignedRight(gc, index, x, y, width);
				}
			}
		},
		/**
		 * Special column for drawing status icons such as markers, branches and message types
		 */
		INFO()
		{
			@Override
			String getTitle() {
				return TracePanel_LS.INFO_TITLE;
			}

			@Override
			public boolean showTitleInHeader() {
				return false;
			}

			@Override
			public int computeSize(TracePanel tracePanel) {
				return 16; // fixed width
			}

			@Override
			String getSampleData(TracePanel tracePanel) {
				return null; // this is ignored for this column but we need to supply something
			}

			@Override
			public void drawRecord(OriginGraphics gc, TraceRecord record, int x, int y, int width,  TracePanel tracePanel,
					boolean isSelected, boolean isFocus) {

				Image img  = null;

				boolean isInstruction = record.isInstruction();
				TraceInstructionRecord instructionRecord = record.getTraceInstructionRecord();
				TraceMessageRecord traceMessageRecord = record instanceof TraceMessageRecord ? (TraceMessageRecord) record : null;

				// Only one icon fits. Markers take priority over failed and cancelled states,
				// which take priority over branches.
				if (isInstruction) {
					if (instructionRecord.hasErrorMarker()) {
						img = DebuggerPlugin.getImage("TraceError.png"); //$NON-NLS-1$
					}
					else if (instructionRecord.hasWarningMarker()) {
						img = DebuggerPlugin.getImage("TraceWarning.png"); //$NON-NLS-1$
					}
					else if (instructionRecord.hasInfoMarker()) {
						img = DebuggerPlugin.getImage("TraceInfo.png"); //$NON-NLS-1$
					}
					else if (instructionRecord.isFailed()) {
						img = ToolkitPlugin.getImage("SmallNot.png"); //$NON-NLS-1$
					}
					else if (instructionRecord.isCanceled()) {
						img = DebuggerPlugin.getImage("TraceCancel.png"); //$NON-NLS-1$
					}
					else if (instructionRecord.isBranch()) {
						// Branch types other than 1, 2 and 3 get no icon.
						switch (instructionRecord.getBranchType())
						{
						case 1:
							img = DebuggerPlugin.getImage("BranchForwardInternal.png"); //$NON-NLS-1$
							break;
						case 2:
							img = DebuggerPlugin.getImage("BranchBackwardInternal.png"); //$NON-NLS-1$
							break;
						case 3:
							img = DebuggerPlugin.getImage("BranchToFunction.png"); //$NON-NLS-1$
							break;
						}
					}
				}
				else if (traceMessageRecord != null) {
					img = tracePanel.getImage(traceMessageRecord);
				}

				// Draw the image, if any
				if (img != null) {
					Rectangle imgBounds = img.getBounds();
					gc.drawImage(img, x + (width - imgBounds.width) / 2, y + (tracePanel.mLineHeight - imgBounds.height) / 2);
				}
			}
		},
		/**
		 * Contents of instruction
		 */
		DETAIL()
		{
			@Override
			String getTitle() {
				return TracePanel_LS.DETAIL_TITLE;
			}

			@Override
			String getSampleData(TracePanel tracePanel) {
				return tracePanel.getTrace().getMaxText();
			}

			@Override
			public void drawRecord(OriginGraphics gc, TraceRecord record, int x, int y, int width, TracePanel tracePanel,
					boolean isSelected, boolean isFocus) {
				// Message records use their message type's text colour when one is defined.
				// Otherwise they keep the current foreground.
				boolean isMessageRecord = record instanceof TraceMessageRecord;

				if (isMessageRecord) {
					TraceMessageRecord traceMessageRecord = (TraceMessageRecord) record;
					Color textColor = tracePanel.getTextColor(traceMessageRecord);

					if (textColor != null) {
						gc.setForeground(textColor);
					}

					gc.drawString(record.getText(), x, y, true);
				}
				else if (record.isInstruction()) {
					// Selection and focus are passed on so the renderer can keep selected text
					// readable.
					DisassemblyRenderer.draw(gc, Fonts.getSource(), x, y, record.getText(), isSelected, isFocus);
				}
				else if (record.isFunction()) {
					TraceFunctionRecord traceFunctionRecord = record.getTraceFunctionRecord();

					if (tracePanel.mShowFunctions) {
						gc.drawString(record.getText(), x, y, true);

					}
					else {
						if (!isSelected) {
							// color the function headers
							gc.setForeground(Colors.getSystemBlue());
						}

						String disassembly = record.getText();
						gc.drawString(disassembly, x, y, true);

						// The annotation starts where the measured function text ends.
						if (traceFunctionRecord.getFunction().isInlined()) {
							Point extent = TextMeasurer.getExtent(gc.getFont(), disassembly);

							// draw annotation in a different colour
							if (!isSelected) {
								gc.setForeground(Colors.getSystemDarkGray());
							}

							gc.drawString(" [inlined]", x + extent.x, y, true);		// $NON-NLS-1$
						}
					}
				}
			}
		},
		/**
		 * Estimated time from start of trace
		 */
		TIMESTAMP_ESTIMATE
		{
			@Override
			String getTitle() {
				return TracePanel_LS.TIMESTAMP_ESTIMATE_TITLE;
			}

			@Override
			public boolean visibleByDefault() {
				return false;
			}

			@Override
			String getSampleData(TracePanel tracePanel) {
				// The column is sized for the largest absolute timestamp in the trace.
				return tracePanel.getTimestamps().formatRawTimestamp(tracePanel.getTrace().getLargestAbsoluteTimestamp(), false);
			}

			@Override
			public void drawRecord(OriginGraphics gc, TraceRecord record, int x, int y, int width, TracePanel tracePanel,
					boolean isSelected, boolean isFocus) {
				TraceResults results = tracePanel.getTrace();
				if (!results.hasTimestamps()) {
					return;
				}

				if (record instanceof TraceRecordTimestamp) {
					TraceRecordTimestamp timestampRecord = (TraceRecordTimestamp)record;

					drawStringAlignedRight(gc, tracePanel.getTimestamps().formatRawTimestamp(timestampRecord.getTimestamp(), false), x, y, width);
				} else if (record instanceof TraceFunctionRecord) {
					// Function records show the timestamp of their instruction record. Without
					// one, the cell stays blank.
					TraceFunctionRecord functionRecord = (TraceFunctionRecord) record;
					TraceInstructionRecord instructionRecord = functionRecord.getInstructionRecord();

					if (instructionRecord != null) {
						long timestamp = results.getEstimatedTimestamp(instructionRecord);

						// A timestamp of 0 means none is known, so the cell is left blank.
						if (timestamp != 0) {
							drawStringAlignedRight(gc, tracePanel.getTimestamps().formatRawTimestamp(timestamp, false), x, y, width);
						}
					}
				} else {
					long timestamp = results.getEstimatedTimestamp(record);

					if (timestamp != 0) {
						drawStringAlignedRight(gc, tracePanel.getTimestamps().formatRawTimestamp(timestamp, false), x, y, width);
					}
				}
			}
		},
		/**
		 * Latest time from start of trace
		 */
		TIMESTAMP_LAST
		{
			@Override
			String getTitle() {
				return TracePanel_LS.TIMESTAMP_LAST_TITLE;
			}

			@Override
			public boolean visibleByDefault() {
				return false;
			}

			@Override
			String getSampleData(TracePanel tracePanel) {
				return tracePanel.getTimestamps().formatRawTimestamp(tracePanel.getTrace().getLargestAbsoluteTimestamp(), false);
			}

			@Override
			public void drawRecord(OriginGraphics gc, TraceRecord record, int x, int y, int width, TracePanel tracePanel,
					boolean isSelected, boolean isFocus) {
				TraceResults results = tracePanel.getTrace();
				if (!results.hasTimestamps()) {
					return;
				}

				if (record instanceof TraceRecordTimestamp) {
					TraceRecordTimestamp timestampRecord = (TraceRecordTimestamp)record;

					drawStringAlignedRight(gc, tracePanel.getTimestamps().formatRawTimestamp(timestampRecord.getTimestamp(), false), x, y, width);
				} else if (record instanceof TraceFunctionRecord) {
					TraceFunctionRecord functionRecord = (TraceFunctionRecord) record;
					TraceInstructionRecord instructionRecord = functionRecord.getInstructionRecord();

					if (instructionRecord != null) {
						long timestamp = results.getLastTimestamp(instructionRecord);

						if (timestamp != 0) {
							drawStringAlignedRight(gc, tracePanel.getTimestamps().formatRawTimestamp(timestamp, false), x, y, width);
						}
					}
				} else {
					long timestamp = results.getLastTimestamp(record);

					if (timestamp != 0) {
						drawStringAlignedRight(gc, tracePanel.getTimestamps().formatRawTimestamp(timestamp, false), x, y, width);
					}
				}
			}
		},
		/**
		 * Estimated time from start of trace, in seconds
		 */
		TIMESTAMP_SECONDS_ESTIMATE
		{
			@Override
			String getTitle() {
				return TracePanel_LS.TIMESTAMP_SECONDS_ESTIMATE_TITLE;
			}

			@Override
			public boolean visibleByDefault() {
				return false;
			}

			@Override
			String getSampleData(TracePanel tracePanel) {
				return tracePanel.getTimestamps().formatRawTimestamp(tracePanel.getTrace().getLargestAbsoluteTimestamp(), true);
			}

			@Override
			public void drawRecord(OriginGraphics gc, TraceRecord record, int x, int y, int width, TracePanel tracePanel,
					boolean isSelected, boolean isFocus) {
				TraceResults results = tracePanel.getTrace();
				if (!results.hasTimestamps()) {
					return;
				}

				if (record instanceof TraceRecordTimestamp) {
					TraceRecordTimestamp timestampRecord = (TraceRecordTimestamp)record;

					drawStringAlignedRight(gc, tracePanel.getTimestamps().formatRawTimestamp(timestampRecord.getTimestamp(), true), x, y, width);
				} else if (record instanceof TraceFunctionRecord) {
					TraceFunctionRecord functionRecord = (TraceFunctionRecord) record;
					TraceInstructionRecord instructionRecord = functionRecord.getInstructionRecord();

					if (instructionRecord != null) {
						long timestamp = results.getEstimatedTimestamp(instructionRecord);

						if (timestamp != 0) {
							drawStringAlignedRight(gc, tracePanel.getTimestamps().formatRawTimestamp(timestamp, true), x, y, width);
						}
					}
				} else {
					long timestamp = results.getEstimatedTimestamp(record);

					if (timestamp != 0) {
						drawStringAlignedRight(gc, tracePanel.getTimestamps().formatRawTimestamp(timestamp, true), x, y, width);
					}
				}
			}
		},
		/**
		 * Latest time from start of trace, in seconds
		 */
		TIMESTAMP_SECONDS_LAST
		{
			@Override
			String getTitle() {
				return TracePanel_LS.TIMESTAMP_SECONDS_LAST_TITLE;
			}

			@Override
			public boolean visibleByDefault() {
				return false;
			}

			@Override
			String getSampleData(TracePanel tracePanel) {
				return tracePanel.getTimestamps().formatRawTimestamp(tracePanel.getTrace().getLargestAbsoluteTimestamp(), true);
			}

			@Override
			public void drawRecord(OriginGraphics gc, TraceRecord record, int x, int y, int width, TracePanel tracePanel,
					boolean isSelected, boolean isFocus) {
				TraceResults results = tracePanel.getTrace();
				if (!results.hasTimestamps()) {
					return;
				}

				if (record instanceof TraceRecordTimestamp) {
					TraceRecordTimestamp timestampRecord = (TraceRecordTimestamp)record;

					drawStringAlignedRight(gc, tracePanel.getTimestamps().formatRawTimestamp(timestampRecord.getTimestamp(), true), x, y, width);
				} else if (record instanceof TraceFunctionRecord) {
					TraceFunctionRecord functionRecord = (TraceFunctionRecord) record;
					TraceInstructionRecord instructionRecord = functionRecord.getInstructionRecord();

					if (instructionRecord != null) {
						long timestamp = results.getLastTimestamp(instructionRecord);

						if (timestamp != 0) {
							drawStringAlignedRight(gc, tracePanel.getTimestamps().formatRawTimestamp(timestamp, true), x, y, width);
						}
					}
				} else {
					long timestamp = results.getLastTimestamp(record);

					if (timestamp != 0) {
						drawStringAlignedRight(gc, tracePanel.getTimestamps().formatRawTimestamp(timestamp, true), x, y, width);
					}
				}
			}
		},
		/**
		 * Cumulative cycle count from record zero
		 */
		CUMULATIVE_CYCLES()
		{
			@Override
			String getTitle() {
				return TracePanel_LS.CUMULATIVE_CYCLES_TITLE;
			}

			@Override
			public boolean visibleByDefault() {
				return false;
			}

			@Override
			String getSampleData(TracePanel tracePanel) {
				// This is sized for the widest possible long, 19 digits.
				return Long.toString(Long.MAX_VALUE);  // $NON-NLS-1$
			}

			@Override
			public void drawRecord(OriginGraphics gc, TraceRecord record, int x, int y, int width, TracePanel tracePanel,
					boolean isSelected, boolean isFocus) {
				if (tracePanel == null) {
					return;
				}

				TraceResults results = tracePanel.getTrace();
				if (results == null || results.mTraceSource == null) {
					return;
				}

				if (results.mTraceSource.isCycleAccurate()) {
					// The running count excludes the record's own cycles, so an instruction adds
					// its cycles to show the total after it executes.
					long cycles = record.getRunningCycleCount();

					if (record instanceof TraceInstructionRecord) {
						cycles += ((TraceInstructionRecord)record).getCycles();
					}

					drawStringAlignedRight(gc, Long.toString(cycles), x, y, width);
				}
			}
		},
		;

		/**
		 * @return The column title
		 */
		abstract String getTitle();

		/**
		 * Compute the required width for the column.
		 * @return The column width
		 */
		public int computeSize(TracePanel tracePanel) {
			// By default a column is as wide as the larger of its title and its sample data.
			String title = showTitleInHeader() ? getTitle() : ""; //$NON-NLS-1$
			return tracePanel.getBestSize(title, getSampleData(tracePanel));
		}

		/**
		 * Get the string used to compute column width
		 * @return The sample column content
		 */
		abstract String getSampleData(TracePanel tracePanel);

		/**
		 * Draw a trace record
		 * @param gc The graphics
		 * @param record The record to draw
		 * @param x The X coordinate
		 * @param y The Y coordinate
		 * @param width The width of the draw area
		 * @param tracePanel The trace panel
		 */
		public abstract void drawRecord(OriginGraphics gc, TraceRecord record, int x, int y, int width, TracePanel tracePanel,
				boolean isSelected, boolean isFocus);

		/**
		 * @return The column foreground color
		 */
		public Color getColumnForgroundColor() {
			// Null keeps the text colour set by the caller.
			return null;
		}

		/**
		 * @return <code>true</code> if we show the column title in the header
		 */
		public boolean showTitleInHeader() {
			return true;
		}

		/**
		 * Is the column visible by default?
		 * @return <code>true</code> if the column should be visible by default
		 */
		public boolean visibleByDefault() {
			return true;
		}
	}

	// Colors for specified message colors
	enum MessageColors {
		ERROR() {
			@Override
			String getImageName() {
				return "TraceError.png";	// $NON-NLS-1$
			}

			@Override
			Color getBackgroundColor() {
				return Colors.COLORS.createLighter(Colors.getSystemRed(), 85);
			}
		},
		INFO() {
			@Override
			String getImageName() {
				return "TraceInfo.png";	// $NON-NLS-1$
			}

			@Override
			Color getBackgroundColor() {
				return Colors.COLORS.createLighter(Colors.getSystemCyan(), 85);
			}

			@Override
			Color getTextColor() {
				return Colors.getSystemDarkGray();
			}
		},
		CONTEXT_ID() {
			@Override
			String getImageName() {
				return "ContextID.png";		// $NON-NLS-1$
			}

			@Override
			Color getBackgroundColor() {
				return Colors.COLORS.createLighter(Colors.getSystemGreen(), 85);
			}
		},
		TIMESTAMP() {
			@Override
			String getImageName() {
				return "Clock.png";			// $NON-NLS-1$
			}

			@Override
			Color getBackgroundColor() {
				return Colors.COLORS.create(new RGB(210, 230, 255));
			}
		},
		TRIGGER() {
			@Override
			String getImageName() {
				return "TraceTriggerPoint.png";	// $NON-NLS-1$
			}

			@Override
			Color getBackgroundColor() {
				return Colors.COLORS.create(0xfdd596);
			}
		},
		VMID() {
			@Override
			String getImageName() {
				return "VMID.png";			// $NON-NLS-1$
			}

			@Override
			Color getBackgroundColor() {
				return Colors.COLORS.create(new RGB(243, 217, 255));
			}
		},
		WARNING() {
			@Override
			String getImageName() {
				return "TraceWarning.png";	// $NON-NLS-1$
			}

			@Override
			Color getBackgroundColor() {
				return Colors.COLORS.createLighter(Colors.getSystemYellow(), 85);
			}
		},
		EXCEPTION() {
			@Override
			String getImageName() {
				return "TraceException.png";	// $NON-NLS-1$
			}

			@Override
			Color getBackgroundColor() {
				return Colors.COLORS.create(new RGB(217, 214, 255));
			}
		},
		DATA_TRACE() {
			@Override
			String getImageName() {
				return "TraceDataTrace.png";	// $NON-NLS-1$
			}

			@Override
			Color getBackgroundColor() {
				return Colors.COLORS.create(new RGB(245, 250, 245));
			}
		},
		REGRESSIVE_TIMESTAMP() {
			@Override
			String getImageName() {
				return "Clock.png";					// $NON-NLS-1$
			}

			@Override
			Color getBackgroundColor() {
				return Colors.COLORS.createLighter(Colors.getSystemRed(), 85);
			}
		},
		;

		abstract String getImageName();
		abstract Color getBackgroundColor();
		Color getTextColor() {
			return null;	// default
		}

		static MessageColors getMessageColors(TraceMessageRecord traceMessageRecord) {
			switch (traceMessageRecord.getMessageType())
			{
			case ERROR:					return ERROR;
			case INFO:					return INFO;
			case CONTEXT_ID:			return CONTEXT_ID;
			case TIMESTAMP:				return TIMESTAMP;
			case REGRESSIVE_TIMESTAMP:	return REGRESSIVE_TIMESTAMP;
			case TRIGGER:				return TRIGGER;
			case VMID:					return VMID;
			case WARNING:				return WARNING;
			case EXCEPTION:				return EXCEPTION;
			case DATA_TRACE:			return DATA_TRACE;
			}

			return null;
		}
	}

	// Mouse sensitive drawing data
	int mSelectedLineIndex = -1;

	/**
	 * These record the viewer, offset and length of the last source range this panel selected, so
	 * it can be cleared later.
	 */
	int mOldRange = -1;
	int mOldOffset = -1;
	private ISourceViewer mOldViewer = null; // Last Viewer selected

	private int mOverY;
	private int mOverlayY;
	private String mOverlayMsg;

	private boolean mInClick;
	private boolean mInMenu;

	// Mark occurrences
	boolean mShowFunctions;
	private boolean mMarkOccurrences;
	private MarkerAction mMarkerAction;

	// Search actions
	private SearchAction mSearchNextAction;
	private SearchAction mSearchPreviousAction;

	/**
	 * This lock guards mForceScroll.
	 */
	private Object mLock = new Object();
	private IndexPresentationType mIndexPresentationType = IndexPresentationType.END;

	// References
	TracePage mPage;

	HashSet<IAddress> mStartPoints = new HashSet<IAddress>();
	HashSet<IAddress> mStopPoints = new HashSet<IAddress>();

	/**
	 * Columns are drawn left to right in ColumnType declaration order.
	 */
	ColumnInstance[] mColumns;

	private boolean mForceScroll = false;

	/**
	 * Column definitions
	 */
	static class ColumnInstance
	{
		private int mWidth;
		private final ColumnType mType;
		private final TracePanel mTracePanel;
		private boolean mVisible;

		/**
		 * Constructor
		 * @param type The column type
		 * @param tracePanel The trace panel
		 */
		ColumnInstance(ColumnType type, TracePanel tracePanel)
		{
			// instantiateColumns replaces this default visibility with the stored setting.
			mType = type;
			mTracePanel = tracePanel;
			mVisible = type.visibleByDefault();
		}

		/**
		 * @return The column type
		 */
		public ColumnType getType() {
			return mType;
		}

		/**
		 * Compute the column width
		 * @return The column width
		 */
		public int computeSize()
		{
			// This caches the width that drawing later reads through getWidth. computeSize on the
			// panel is what refreshes every column's cached width.
			setWidth(mType.computeSize(mTracePanel));

			return getWidth();
		}

		/**
		 * Draw the column header
		 * @param gc The graphic context
		 * @param x The X position
		 * @param y The Y position
		 * @return The X position after drawing the column record
		 */
		public int drawHeader(OriginGraphics gc, int x, int y) {
			int outX = x;

			// A column with no width adds neither itself nor a GAP.
			if (getWidth() > 0) {
				if (mType.showTitleInHeader()) {
					String title = getTitle();
					// Note: we use true for third parameter so this works for themes with background gradients
					gc.drawString(title, outX + (getWidth()-gc.stringExtent(title).x)/2, y, true);
				}
				outX += getWidth() + GAP;
			}

			return outX;
		}

		/**
		 * Draw the column record
		 * @param gc The graphic context
		 * @param record The record to draw
		 * @param x The X position
		 * @param y The Y position
		 * @return The X position after drawing the column record
		 */
		public int drawRecord(OriginGraphics gc, TraceRecord record, int x, int y, boolean isSelected, boolean isFocus) {
			int outX = x;

			if (getWidth() > 0) {
				if (!isSelected) {
					Color columnForgroundColor = mType.getColumnForgroundColor();

					if (columnForgroundColor != null) {
						gc.setForeground(columnForgroundColor);
					}
				}

				// Column colours are only applied to unselected lines, so selected text keeps the
				// selection colour.
				mType.drawRecord(gc, record, x, y, getWidth(), mTracePanel, isSelected, isFocus);
				outX += getWidth() + GAP;
			}

			return outX;
		}

		/**
		 * @return The title associated with the {@link ColumnType}
		 */
		public String getTitle() {
			return mType.getTitle();
		}

		/**
		 * Is the column visible?
		 * @return Whether the column is visible
		 */
		public boolean isVisible() {
			return mVisible;
		}

		/**
		 * Change the visibility of the column
		 * @param visible <code>true</code> to display the column
		 */
		public void setVisible(boolean visible) {
			mVisible = visible;
		}

		/**
		 * Set the default visibility for the column
		 */
		public void resetVisible() {
			setVisible(mType.visibleByDefault());
		}

		/**
		 * @return The actual column width (0 if invisible)
		 */
		int getWidth() {
			// A zero width makes drawHeader, drawRecord and drawDividers skip the column entirely,
			// including its GAP. Hidden, unavailable and disabled columns therefore take no space.
			if (!isVisible()) {
				return 0;
			}

			if (!available()) {
				return 0;
			}

			if (!enabled()) {
				return 0;
			}

			return mWidth;
		}

		/**
		 * Set the column width
		 * @param width The column width
		 */
		void setWidth(int width) {
			mWidth = width;
		}

		/**
		 * Is the column enabled?
		 * @return <code>true</code> if the column is valid for the current trace
		 */
		public boolean enabled() {
			// Cycle columns need a cycle accurate trace source and timestamp columns need
			// timestamping. With no trace source both checks return false.
			switch (mType) {
			case CYCLES:
			case CUMULATIVE_CYCLES:
				return mTracePanel.hasCycleAccurate();
			case TIMESTAMP_ESTIMATE:
			case TIMESTAMP_LAST:
			case TIMESTAMP_SECONDS_ESTIMATE:
			case TIMESTAMP_SECONDS_LAST:
				return mTracePanel.hasTimestamping();
			default:
				break;
			}

			return true;
		}

		/**
		 * Is the column available given the current trace panel state?
		 * @return <code>true</code> if the column is available
		 */
		public boolean available() {
			// Instruction set and opcode only exist for instruction records, so these columns are
			// dropped in function mode.
			if (mType == ColumnType.INSTRUCTION_SET && mTracePanel.mShowFunctions)
				return false;
			if (mType == ColumnType.OPCODE && mTracePanel.mShowFunctions)
				return false;

			return true;
		}
	}

	/**
	 * @return An array of column instances
	 * @param columnTypes
	 */
	private ColumnInstance[] instantiateColumns(ColumnType[] columnTypes) {
		ArrayList<String> defaultVisibleColumns = new ArrayList<String>();

		for (ColumnType columnType : columnTypes) {
			if (columnType.visibleByDefault()) {
				defaultVisibleColumns.add(columnType.name());
			}
		}

		// Visibility is stored as a list of enum constant names. Renaming a constant makes a saved
		// column count as hidden. When nothing is saved, the visibleByDefault columns are used.
		List<String> visibleColumns = mPage.getAttribute(VISIBLE_COLUMNS_KEY, defaultVisibleColumns);
		ColumnInstance[] out = new ColumnInstance[columnTypes.length];
		int i = 0;
		for (ColumnType t : columnTypes) {
			ColumnInstance columnInstance = new ColumnInstance(t, this);
			out[i++] = columnInstance;
			// This replaces the default visibility set in the ColumnInstance constructor. A column
			// is visible only if its name is in the stored list.
			boolean contains = visibleColumns.contains(t.name());
			columnInstance.setVisible(contains);
		}

		return out;
	}

	/**
	 * Has the current trace got cycle accurate information?
	 * @return <code>true</code> if the current trace has got cycle accurate timing information
	 */
	protected boolean hasCycleAccurate() {
		IARMCoreTraceSource mTraceSource = getTrace().mTraceSource;

		if (mTraceSource == null) {
			return false;
		}

		return mTraceSource.hasCycleAccurate();
	}

	/**
	 * Has the current trace got timestamping information?
	 * @return <code>true</code> if the current trace has got time information
	 */
	protected boolean hasTimestamping() {
		IARMCoreTraceSource mTraceSource = getTrace().mTraceSource;

		if (mTraceSource == null) {
			return false;
		}

		return mTraceSource.hasTimestamping();
	}

	/**
	 * Save the visible columns to the page attributes
	 */
	protected void saveColumns() {
		ArrayList<String> visibleColumns = new ArrayList<String>();

		// The stored flag is saved even for columns that are currently disabled or unavailable, so
		// they come back when the trace or mode allows them.
		for (ColumnInstance columnInstance : mColumns) {
			if (columnInstance.isVisible()) {
				visibleColumns.add(columnInstance.getType().name());
			}
		}

		mPage.setAttribute(VISIBLE_COLUMNS_KEY, visibleColumns);
	}

	/**
	 * Returns the background color for the specified message record
	 * @param traceMessageRecord The trace message record
	 * @return The background color
	 */
	private Color getBackgroundColor(TraceMessageRecord traceMessageRecord) {
		return MessageColors.getMessageColors(traceMessageRecord).getBackgroundColor();
	}

	/**
	 * Returns the text color for the specified message record
	 * @param traceMessageRecord The trace message record
	 * @return The text color (or <code>null</code> for use default)
	 */
	protected Color getTextColor(TraceMessageRecord traceMessageRecord) {
		return MessageColors.getMessageColors(traceMessageRecord).getTextColor();
	}

	/**
	 * Returns the image for the specified message record
	 * @param traceMessageRecord The trace message record
	 * @return The image
	 */
	protected Image getImage(TraceMessageRecord traceMessageRecord) {
		return DebuggerPlugin.getImage(MessageColors.getMessageColors(traceMessageRecord).getImageName());
	}

	/**
	 * Constructor.
	 * @param parent The parent {@link Composite}
	 * @param page The {@link TracePage} which owns this panel
	 */
	public TracePanel(Composite parent, TracePage page) {
		super(parent);

		// enable dynamic resizing of the scroll bars
		setAutoHideScrollBars(true);

		// The page must be set first. The column settings, the show-functions flag and the index
		// presentation type are all read from it.
		mPage = page;
		// The saved mode is restored before the columns are built, because column availability
		// depends on it.
		mShowFunctions = mPage.getAttribute(SHOW_FUNCTIONS_KEY, false);
		mIndexPresentationType = mPage.getAttribute("INDEX_PRESENTATION_TYPE", IndexPresentationType.END); //$NON-NLS-1$

		// configure
		setBackground(Colors.getSystemWhite());

		// listen to these events
		addDisposeListener(this);
		addMouseListener(this);
		addMouseMoveListener(this);
		addMouseTrackListener(this);
		addFocusListener(this);
		addKeyListener(this);
		ThemeTracker.getInstance().register(this);
		AsmlibPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);

		// Instantiate columns
		mColumns = instantiateColumns(ColumnType.values());

		// define the dimensions
		updateSizes(true);

		// These listeners are removed again in widgetDisposed.
		ConnectionManager manager = ConnectionManager.getInstance();
		manager.getBreakpointModel().addBreakpointChangeListener(this);
		manager.getWatchpointModel().addWatchpointChangeListener(this);
		manager.getTracepointModel().addBreakpointChangeListener(this);

		getController().getTraceTimestamps().registerTraceTimestampObserver(this);
	}

	/**
	 * Get the index for the specified trace record
	 * @param record The trace record
	 * @return The text representing the trace record index
	 */
	protected String getIndex(TraceRecord record) {
		// Records without an index show an empty string. Indices are shown as logical indices of
		// the trace.
		if (record.hasIndex()) {
			int index = record.getIndex();
			return NumberUtils.format(getTrace().getLogicalIndex(index));
		}

		return ""; // $NON-NLS-1$
	}

	/**
	 * @return The {@link ConnectionController} associated with this panel
	 */
	public ConnectionController getController() {
		return mPage.getAnchor().getController();
	}

	/**
	 * @return The longest string which can represent an instruction index
	 */
	protected String getLongestIndexString() {
		TraceResults trace = getTrace();
		ArrayList<TraceRecord> records = trace.getFilteredRecords();
		int firstIndex = 0;
		int lastIndex = 0;

		if (mShowFunctions) {
			ArrayList<TraceRecord> functions = trace.getFunctions();
			TraceFunctionRecord functionRecord;
			functionRecord = TraceRecord.getFirstFunctionRecord(functions, false, true);
			if (functionRecord != null) {
				firstIndex = functionRecord.getInstructionRecord().getIndex();
			}
			functionRecord = TraceRecord.getLastFunctionRecord(functions, true);
			if (functionRecord != null) {
				lastIndex = functionRecord.getInstructionRecord().getIndex();
			}
		}
		else {
			TraceInstructionRecord instructionRecord;
			instructionRecord = TraceRecord.getFirstInstructionRecord(records, false, true);
			if (instructionRecord != null) {
				firstIndex = instructionRecord.getIndex();
			}
			instructionRecord = TraceRecord.getLastInstructionRecord(records);
			if (instructionRecord != null) {
				lastIndex = instructionRecord.getIndex();
			}
		}

		String s1 = NumberUtils.format(trace.getLogicalIndex(firstIndex));
		String s2 = NumberUtils.format(trace.getLogicalIndex(lastIndex));

		// Only the first and last index are compared, by formatted length. An empty list formats
		// index 0 for both.
		return s1.length() > s2.length() ? s1 : s2;
	}

	/**
	 * @return An address string representative of those in the panel
	 */
	String getSampleAddressString() {
		TraceResults trace = getTrace();
		ArrayList<TraceRecord> records = trace.getFilteredRecords();
		// This fallback width is used when no instruction record is present.
		String sampleAddress = "0xFFFFFFFF"; //$NON-NLS-1$
		TraceInstructionRecord instructionRecord = TraceRecord.getFirstInstructionRecord(records, true, false);

		if (instructionRecord != null) {
			sampleAddress = instructionRecord.getAddress().toString();
		}

		return sampleAddress;
	}

	/**
	 * @return <code>true</code> if the trace has cycle timing information
	 */
	protected boolean isCycleAccurate() {
		IARMCoreTraceSource mTraceSource = getTrace().mTraceSource;

		if (mTraceSource == null) {
			return false;
		}

		return mTraceSource.isCycleAccurate();
	}

	/**
	 * @return The maximum cycle count of the displayed records
	 */
	protected int getMaxCycles() {
		TraceResults trace = getTrace();
		// The cycle column width follows the list currently shown.
		return mShowFunctions ? trace.getMaxFunctionCycles() : trace.getMaxCycles();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Each column contributes its width plus GAP (2 + 5 = 7). Zero-width columns add nothing.
		int width = 8;

		TraceResults trace = getTrace();
		// Calling computeSize on every column in the loop below also refreshes the widths used for
		// drawing.
		int recordCount = mShowFunctions ? trace.getFunctions().size() : trace.getFilteredRecords().size();

		for (ColumnInstance column : mColumns) {
			int columnWidth = column.computeSize();

			if (columnWidth > 0) {
				width += columnWidth + GAP;
			}
		}

		// The height returned is a record count, not pixels. It is the number of lines in the
		// current list (functions or filtered records) used for vertical scrolling.
		return new Point(width, recordCount);
	}

	/**
	 * Calculate the best size given the header and content
	 * @param header The header
	 * @param content The content
	 * @return The column is this much wide
	 */
	int getBestSize(String header, String content) {
		// Null sample data is sized as empty, so the width comes from the title alone.
		if (content == null) {
			content = ""; // $NON-NLS-1$
		}

		return getBestSize(header, TextMeasurer.getExtent(Fonts.getSource(), content).x);
	}

	/**
	 * Calculate the best size give the header and content
	 * @param header The header
	 * @param contentWidth The required with for the content
	 * @return The column is this much wide
	 */
	private int getBestSize(String header, int contentWidth) {
		// Titles are measured in the normal font and data in the source font, matching how each is
		// drawn.
		return Math.max(TextMeasurer.getExtent(Fonts.getNormal(), header).x, contentWidth);
	}

	@Override
	protected Point getPageSize() {
		// The page height is measured in whole lines below the header. For example, (400 - 2 - 16)
		// / 16 = 23 lines for a 400 pixel area with 16 pixel header and text lines.
		Rectangle bounds = getClientArea();
		// We need to subtract off the header size and margin
		return new Point(bounds.width, (bounds.height - MARGIN - mHeaderLineHeight) / mLineHeight);
	}

	@Override
	protected void paintCanvas(OriginGraphics gc)
	{
		// Clear the background
		if (mPage.isFrozen()) {
			// Frozen pages clear to the frozen colour and then restore the panel background for
			// later drawing.
			gc.setBackground(Colors.getFrozenBackground());
			gc.fillRectangle(gc.getClipping());
			gc.setBackground(getBackground());
		}
		else {
			gc.fillRectangle(gc.getClipping());
		}

		if (mShowFunctions) {
			drawFunctionLines(gc);
		}
		else {
			drawInstructionLines(gc);
		}

		// The header is drawn after the lines so it covers any line scrolled beneath it. Dividers
		// come next so they cross the header, and the overlay is drawn last so it sits on top of
		// everything.
		drawHeader(gc);
		drawDividers(gc);
		drawOverlay(gc);
	}

	static void drawStringAlignedRight(OriginGraphics gc, String text, int x, int y, int width) {
		// Text wider than the column starts left of x rather than being clipped.
		if (text != null) {
			// Note: we use true for third parameter so this works for themes with background gradients
			gc.drawString(text, x + width - gc.stringExtent(text).x, y, true);
		}
	}

	/**
	 * Display the function lines visible in the panel
	 * @param gc The Graphics context to draw in.
	 */
	private void drawFunctionLines(OriginGraphics gc) {
		Rectangle bounds = getClientArea();
		int headerHeight = mHeaderLineHeight + MARGIN;

		TraceResults trace = getTrace();
		ArrayList<TraceRecord> records = trace.getFunctions();
		int firstLine = getVerticalSlider().getSelection();
		int size = records.size();
		// The extra line covers a partly visible line at the bottom. For example, (400 - 18) / 16
		// + 1 = 24 lines from firstLine, capped at the list size.
		int lastLine =  Math.min((bounds.height - headerHeight) / mLineHeight + 1 + firstLine, size);

		// Bounds and y are converted to virtual coordinates so that fills and text follow the
		// scrolled origin.
		toVirtual(bounds);

		boolean isFocus = CompositeUtils.isFocus(this);
		int y = toVirtual(new Point(0, headerHeight)).y;

		// The overlay is recomputed on every paint. Function mode never sets it, so no description
		// popup appears there.
		mOverlayMsg = null;

		TraceFunction highlightedFunction = null;

		// mSelectedLineIndex indexes the functions list in function mode. The selected record's
		// function is the one marked when mark occurrences is on.
		if (mSelectedLineIndex != -1) {
			highlightedFunction = records.get(mSelectedLineIndex).getFunction();
		}

		for (int line = firstLine; line < lastLine; ++line, y += mLineHeight)
		{
			if (line >= size)
				break;
			TraceRecord record = records.get(line);

			boolean isFunction = record.isFunction();
			boolean isMessageRecord = record instanceof TraceMessageRecord;
			TraceMessageRecord traceMessageRecord = isMessageRecord ? (TraceMessageRecord) record : null;

			// Draw the selection
			int x = MARGIN;
			gc.setFont(Fonts.getSource());

			boolean isSelected = mSelectedLineIndex == line;

			if (isSelected) {
				gc.setBackground(Colors.getSystemSelection(isFocus));
			}
			else if (mMarkOccurrences && (isFunction && highlightedFunction == record.getFunction())) {
				gc.setBackground(Colors.getSystemYellow());
			}
			else if (traceMessageRecord != null) {
				gc.setBackground(getBackgroundColor(traceMessageRecord));
			}
			else if (line / 5 % 2 ==1) {
				// Alternating bands of five lines: lines 5 to 9 and 15 to 19 are shaded, while 0
				// to 4 and 10 to 14 use the plain background.
				gc.setBackground(mPage.isFrozen() ? Colors.COLORS.createDarker(Colors.getFrozenBackground(), 5) : Colors.COLORS.createLighter(Colors.getSystemGray(), 85));
			}
			else {
				gc.setBackground(mPage.isFrozen() ? Colors.getFrozenBackground() : Colors.getSystemWhite());
			}

			gc.fillRectangle(bounds.x, y, bounds.width, mLineHeight);

			// Set the proper color for the text
			Color textColor = Colors.getSystemText(isFocus && isSelected);

			// Draw all of the columns
			for (ColumnInstance columnInstance : mColumns) {
				// The foreground is reset before every column because a column may change it, for
				// example the grey columns or coloured function text.
				gc.setForeground(textColor);
				x = columnInstance.drawRecord(gc, record, x, y, isSelected, isFocus);
			}

			if (isSelected) {
				// The selection colour must not leak into the background used later for the header
				// or the next paint.
				gc.setBackground(getBackground());
			}
		}
	}

	/**
	 * Display the instruction lines visible in the panel
	 * @param gc The Graphics context to draw in.
	 */
	private void drawInstructionLines(OriginGraphics gc) {
		Rectangle bounds = getClientArea();
		int headerHeight = mHeaderLineHeight + MARGIN;

		TraceResults trace = getTrace();
		ArrayList<TraceRecord> records = trace.getFilteredRecords();
		int firstLine = getVerticalSlider().getSelection();
		int size = records.size();
		int lastLine =  Math.min((bounds.height - headerHeight) / mLineHeight + 1 + firstLine, size);

		toVirtual(bounds);

		boolean isFocus = CompositeUtils.isFocus(this);
		int y = toVirtual(new Point(0, headerHeight)).y;

		mOverlayMsg = null;

		for (int line = firstLine; line < lastLine; ++line, y += mLineHeight) {
			if (line >= size)
				break;
			TraceRecord record = records.get(line);

			boolean isMessageRecord = record instanceof TraceMessageRecord;
			TraceMessageRecord traceMessageRecord = isMessageRecord ? (TraceMessageRecord) record : null;

			boolean isFunction = record.isFunction();

			// Draw the selection
			int x = MARGIN;
			gc.setFont(Fonts.getSource());

			boolean isSelected = mSelectedLineIndex == line;

			// Selected and message lines are filled here. Selection takes precedence over message
			// colours.
			if (isSelected) {
				gc.setBackground(Colors.getSystemSelection(isFocus));
				gc.fillRectangle(bounds.x, y, bounds.width, mLineHeight);
			}
			else if (traceMessageRecord != null) {
				gc.setBackground(getBackgroundColor(traceMessageRecord));
				gc.fillRectangle(bounds.x, y, bounds.width, mLineHeight);
			}
			else {
				// Plain lines are not filled here. paintCanvas has already cleared the clip area,
				// and this background only serves as the end colour of the gradient below.
				gc.setBackground(Colors.getSystemWhite());
			}

			// Highlight lines with warnings and errors
			if (isFunction) {
				// The gradient runs vertically from this light foreground colour to the current
				// background. Function headers take precedence over marker highlighting.
				gc.setForeground(Colors.COLORS.createLighter(Colors.getSystemBlue(), 85));
				gc.fillGradientRectangle(bounds.x, y, bounds.width, mLineHeight, true);
			}
			else if (record.hasErrorWarningInfoMarker()) {
				gc.setForeground(Colors.COLORS.createLighter(Colors.getSystemRed(), 85));
				gc.fillGradientRectangle(bounds.x, y, bounds.width, mLineHeight, true);
			}

			// Set the proper color for the text
			Color textColor = Colors.getSystemText(isFocus && isSelected);

			// Draw all of the columns
			gc.setForeground(textColor);
			for (ColumnInstance columnInstance : mColumns) {
				gc.setForeground(textColor);
				x = columnInstance.drawRecord(gc, record, x, y, isSelected, isFocus);
			}

			// Set up the overlay
			if (record.hasDescription() && (mOverY >= y && mOverY < y + mLineHeight)) {
				// mOverY is in virtual coordinates, the same as y. The line under the mouse
				// supplies the description drawn later by drawOverlay.
				mOverlayMsg = record.getDescription();
				mOverlayY = y;
			}

			if (isSelected) {
				gc.setBackground(getBackground());
			}
		}
	}

	/**
	 * Display the overview
	 * @param gc The Graphics context to draw in.
	 */
	private void drawOverlay(OriginGraphics gc) {
		if (mOverlayMsg != null) {
			// Adding the virtual origin keeps the popup at the left of the visible area when the
			// view is scrolled horizontally.
			int x = 2 + toVirtual(new Point(0, 0)).x;

			gc.setFont(Fonts.getSmall());
			Point descSize = gc.textExtent(mOverlayMsg);
			gc.setBackground(Colors.getSystemInfoBackground());
			// The box pads the text by 4 pixels on each side horizontally and 2 vertically.
			gc.fillRectangle(x, mOverlayY, descSize.x + 8, descSize.y + 4);
			gc.setForeground(Colors.getSystemInfoForeground());
			gc.drawWithinRectangle(x, mOverlayY, descSize.x + 8, descSize.y + 4);
			gc.drawText(mOverlayMsg, x + 4, mOverlayY + 2, true);
			gc.setFont(Fonts.getSource());
		}
	}

	/**
	 * Display the header
	 * @param gc The Graphics context to draw in.
	 */
	private void drawHeader(OriginGraphics gc) {
		// The header is drawn at the top of the visible area in virtual coordinates, so it stays
		// fixed while scrolling vertically.
		Rectangle bounds = toVirtual(getClientArea());
		int headerHeight = mHeaderLineHeight + MARGIN;
		int x = bounds.x;
		int y = bounds.y;
		int width = bounds.width;

		gc.setBackground(Colors.getSystemWidgetBackground());
		gc.fillRectangle(x, y, width, headerHeight);

		gc.setForeground(Colors.getSystemDivider());
		gc.drawLine(x, y, x+width, y);
		y = bounds.y+headerHeight-1;
		gc.drawLine(x, y, x+width, y);

		// Column titles start at MARGIN in virtual space, as record columns do, so headers scroll
		// horizontally with their data.
		x = MARGIN;
		y = bounds.y;

		gc.setFont(Fonts.getNormal());
		gc.setForeground(Colors.getSystemBlack());

		// Draw all of the columns
		for (ColumnInstance column : mColumns) {
			x = column.drawHeader(gc, x, y);
		}
	}

	/**
	 * @param point The point to test
	 * @return <code>true</code> if the specified point is in the header
	 */
	private boolean isPointInHeader(Point point) {
		Rectangle bounds = getClientArea();
		int headerHeight = mHeaderLineHeight + MARGIN;

		// This uses widget coordinates, not virtual ones, because it is given a raw mouse event
		// point.
		bounds.height = headerHeight;
		return bounds.contains(point);
	}

	/**
	 * Display the column dividers
	 * @param gc The Graphics context to draw in.
	 */
	private void drawDividers(OriginGraphics gc) {
		Rectangle bounds = toVirtual(getClientArea());
		int headerHeight = mHeaderLineHeight + MARGIN;
		int x = MARGIN;
		// Dividers sit in the middle of each GAP: 7 / 2 = 3 pixels past the column's right edge.
		int halfGap = GAP / 2;

		for (ColumnInstance column : mColumns) {
			if (column.getWidth() > 0) {
				x += column.getWidth();
				gc.setForeground(Colors.getSystemDivider());
				// The header and body parts of a divider use different colours.
				gc.drawLine(x+halfGap, bounds.y, x+halfGap, bounds.y+headerHeight);
				gc.setForeground(Colors.getOutlineDivider());
				gc.drawLine(x+halfGap, bounds.y+headerHeight, x+halfGap, bounds.y+bounds.height);

				x += GAP;
			}
		}
	}

	@Override
	public void widgetDisposed(DisposeEvent event) {
		// This undoes the listener registrations made in the constructor.
		AsmlibPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);

		ConnectionManager manager = ConnectionManager.getInstance();
		manager.getBreakpointModel().removeBreakpointChangeListener(this);
		manager.getWatchpointModel().removeWatchpointChangeListener(this);
		manager.getTracepointModel().removeBreakpointChangeListener(this);

		getController().getTraceTimestamps().deregisterTraceTimestampObserver(this);
	}

	@Override
	public void themeChanged() {
		// Theme changes do not force a scroll to the trace start or end.
		if (!isDisposed()) {
			updateSizes(false);
		}
	}

	/**
	 * Update the sizes
	 * @param forceScroll
	 */
	private void updateSizes(boolean forceScroll) {
		// Fonts are re-measured immediately. Scrolling and redraw are deferred through
		// ConsolidatedUIExec, which runs this panel's run() and then refocus().
		updateSizesNoRefocus();

		synchronized (mLock) {
			// The flag is read and cleared by refocus under the same lock, because the request and
			// the deferred run may be on different paths.
			mForceScroll = forceScroll;
		}

		ConsolidatedUIExec.exec(this, null, this, false);
	}

	/**
	 * Update but without refocusing
	 */
	private void updateSizesNoRefocus() {
		Font font = Fonts.getSource();
		// "M" gives the horizontal scroll step. "My" covers both the ascender and the descender
		// for the line height.
		mCharWidth = TextMeasurer.getExtent(font, "M").x; //$NON-NLS-1$
		mLineHeight = TextMeasurer.getExtent(font, "My").y; //$NON-NLS-1$
		mHeaderLineHeight = TextMeasurer.getExtent(Fonts.getNormal(), "My").y; //$NON-NLS-1$
	}

	@Override
	public void run() {
		// Deferred refocus requests can arrive after disposal.
		if (!isDisposed()) {
			refocus();
		}
	}

	/**
	 * Force a resize of the panel
	 */
	private void refocus() {
		getHorizontalSlider().setIncrement(mCharWidth);

		// Adjust the slider positions
		adjustSliders();

		Slider slider = getVerticalSlider();
		int max = slider.getMaximum();
		int pos = 0;

		synchronized (mLock) {
			// A frozen page or an ordinary refresh keeps the current scroll position, clamped to
			// the new maximum. A forced refresh jumps to the start or the end depending on the
			// decoding direction.
			if (mPage.isFrozen() || !mForceScroll) {
				pos = Math.min(slider.getSelection(), max);
			}
			else {
				pos = (getTrace().getIndexPresentationType().isDecodingForwards())	? 0 : max;
			}
			// The flag only applies once, to the first refocus after it is set.
			mForceScroll = false;
		}

		// The sliders are adjusted a second time only when the position actually changed.
		if (pos != slider.getSelection()) {
			slider.setSelection(pos);
			wasScrolled();
			adjustSliders();
		}

		redraw();

		adjustSearchActions();
	}

	/**
	 * @return The {@link TraceResults} associated with this panel.
	 */
	synchronized TraceResults getTrace() {
		// This lock on the panel is separate from mLock, which only guards mForceScroll.
		return mPage.getTraceResults();
	}

	@Override
	public void mouseMove(MouseEvent event) {
		trackMouse(event);
	}

	/**
	 * Track the mouse for showing popup windows and dragging the line selection
	 * @param event The mouse details.
	 */
	private void trackMouse(MouseEvent event) {
		// Track the mouse moving over
		int old = mOverY;

		// The hover position is kept in virtual coordinates so it can be compared with line
		// positions during painting. A repaint is requested only when it changes.
		mOverY = toVirtual(new Point(event.x, event.y)).y;
		if (mOverY != old) {
			redraw();
		}

		// Track the mouse dragging for selecting lines
		if (mInClick && !mInMenu) {
			// Dragging extends the selection only while a button is held and no context menu loop
			// is running.
			adjustSelection(event.y, true);
		}
	}

	@Override
	public void mouseEnter(MouseEvent event) {
		trackMouse(event);
	}

	@Override
	public void mouseExit(MouseEvent event) {
		// This resets the hover position and repaints so the description overlay is recomputed.
		if (mOverY != 0) {
			mOverY = 0;
			redraw();
		}
	}

	@Override
	public void mouseHover(MouseEvent event) {
		trackMouse(event);
	}

	@Override
	public void mouseDoubleClick(MouseEvent event) {
	}

	@Override
	public void mouseDown(MouseEvent event) {
		// Set the focus to the panel
		setFocus();

		// mInMenu blocks selection changes from mouse events dispatched inside the menu's nested
		// event loop.
		mInClick = true;
		if (!mInMenu) {
			// Track the selection
			adjustSelection(event.y, true);

			// Display the context menu if requested
			if (event.button == 3)
			{
				Display display = PlatformUI.getWorkbench().getDisplay();
				Point point = new Point(event.x, event.y);
				boolean inHeader = isPointInHeader(point);
				// The menu location has to be in display coordinates. The header test uses the
				// widget point.
				Point pt = display.map(this, null, point);

				popupMenu(pt, inHeader);

				// popupMenu returns only after the menu closes, so the click state is cleared
				// here. The matching mouseUp may have gone to the menu.
				mInClick = false;
			}
		}
	}

	/**
	 * Popup the table context menu
	 * @param pt The point to show the menu, in display coordinates.
	 * @param inHeader <code>true</code> if the menu was requested in the header
	 */
	private void popupMenu(Point pt, boolean inHeader) {
		// This runs a nested event loop until the menu is hidden or disposed, then disposes it.
		mInMenu = true;
		Display display = PlatformUI.getWorkbench().getDisplay();
		// The menu is parented to the workbench window shell, not to this panel.
		Menu contextMenu = new Menu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.POP_UP);

		fillContextMenu(contextMenu, inHeader);

		// dispatch events until the menu has been disposed of
		contextMenu.setLocation(pt.x, pt.y);
		contextMenu.setVisible(true);

		while (!contextMenu.isDisposed() && contextMenu.isVisible()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		contextMenu.dispose();

		mInMenu = false;
	}

	/**
	 * Adjust the selection to the new line
	 * @param panelY The line in the panel
	 * @param syncNavPanel Sync the navigation panel?
	 */
	private void adjustSelection(int panelY, boolean syncNavPanel) {
		// Source selection, search actions and the navigation panel are only updated when the
		// selected line actually changes.
		int old = mSelectedLineIndex;

		// Compute the new selection
		mSelectedLineIndex = getLineIndexAt(toVirtual(new Point(0, panelY)).y);

		if (mSelectedLineIndex != old)
		{

			redraw();
			selectSourceLocation();
			adjustSearchActions();

			if (syncNavPanel) {
				syncNavPanel();
			}
		}
	}

	/**
	 * Sync the navigation panel
	 */
	private void syncNavPanel() {
		if (mSelectedLineIndex >= 0 && mNavPanel != null) {
			TraceResults trace = getTrace();

			long index = 0;

			if (mShowFunctions) {
				int fR = mSelectedLineIndex;

				// In function mode the bucket comes from the instruction that starts the closest
				// function record.
				TraceFunctionRecord fr = TraceRecord.getClosestFunctionRecord(trace.getFunctions(), fR);
				if (fr != null) {
					index = fr.getInstructionRecord().getIndex();
				}
			}
			else {
				TraceRecord traceRecord = trace.getFilteredRecords().get(mSelectedLineIndex);
				TraceInstructionRecord traceInstructionRecord = traceRecord.getTraceInstructionRecord();
				if (traceInstructionRecord != null) {
					index = traceInstructionRecord.getIndex();
				}
			}

			// Instruction index to bucket number. For example, index 2500 with a bucket size of
			// 1000 selects bucket 2. A record without an instruction selects bucket 0.
			index /= mNavPanel.getBucketSize().getSize();

			mNavPanel.selectBucket((int)index);
		}
	}

	/**
	 * Set the navigation panel associated with this panel
	 * @param navPanel The navigation panel (may be <code>null</code>)
	 */
	void setNavPanel(TraceNavPanel navPanel) {
		mNavPanel = navPanel;
	}

	@Override
	public void mouseUp(MouseEvent event) {
		mInClick = false;
		if (!mInMenu) {
			// Track the selection
			adjustSelection(event.y, true);
		}
	}

	/**
	 * @param virtualY The line in the virtual space
	 * @return The index of the line at the virtual <code>virtualY</code>.  <code>-1</code> if not a valid line.
	 */
	private int getLineIndexAt(int virtualY) {
		int top = toVirtual(new Point(0, mHeaderLineHeight + MARGIN)).y;
		// This is a line offset from the top visible line. The slider selection is added below to
		// turn it into an index into the current list.
		int line = (virtualY - top) / mLineHeight;
		if (line < 0) {
			return -1;
		}

		line = getVerticalSlider().getSelection() + line;
		TraceResults trace = getTrace();

		if (mShowFunctions) {
			ArrayList<TraceRecord> functions = trace.getFunctions();
			if (line >= functions.size()) {
				return -1;
			}

			// Only function records (function mode) or instruction records (instruction mode) can
			// be selected. Any other line gives -1, which clears the selection.
			if (!functions.get(line).isFunction()) {
				return -1;
			}
		}
		else {
			ArrayList<TraceRecord> records = trace.getFilteredRecords();
			if (line >= records.size()) {
				return -1;
			}

			if (!records.get(line).isInstruction()) {
				return -1;
			}
		}

		return line;
	}

	@Override
	public void focusGained(FocusEvent event) {
		if (mSelectedLineIndex != -1) {
			redraw();
		}
	}

	@Override
	public void focusLost(FocusEvent event) {
		if (mSelectedLineIndex != -1) {
			redraw();
		}
	}

	@Override
	public void keyPressed(KeyEvent event) {
		// Returning with doit cleared marks the key as consumed. The default branches set it back
		// to true, which is how a key is recognised below as "not a navigation key".
		if (event.doit) {
			event.doit = false;
			int newPos = mSelectedLineIndex;

			// Process all of the navigation keys
			Rectangle bounds = getClientArea();
			int firstLine = getVerticalSlider().getSelection();
			// The last fully visible line. For example, with a 400 pixel client area, an 18 pixel
			// header band and 16 pixel lines: (400 - 18) / 16 + first - 1 = first + 22.
			int lastLine = (bounds.height - (mHeaderLineHeight + MARGIN)) / mLineHeight + firstLine - 1;
			// This is one less than the number of full lines, so paging keeps one line of overlap.
			// In the example above it is 22.
			int pageSize = lastLine - firstLine;
			int max;
			TraceResults trace = getTrace();

			if (mShowFunctions) {
				ArrayList<TraceRecord> functions = trace.getFunctions();
				// An empty list gives -1 here, so the final range check rejects every move.
				max = functions.size() - 1;

				switch (event.keyCode) {
				case SWT.ARROW_UP:
					// With no selection, up starts from the last line and down from the first. In
					// function mode these moves do not skip non-function records, and going past
					// either end is rejected by the final range check.
					if (newPos == -1) {
						newPos = max;
					}
					else {
						--newPos;
					}
					break;

				case SWT.ARROW_DOWN:
					if (newPos == -1) {
						newPos = 0;
					}
					else {
						++newPos;
					}
					break;

				case SWT.PAGE_UP:
					newPos -= pageSize;
					if (newPos < 0) {
						newPos = 0;
					}
					break;

				case SWT.PAGE_DOWN:
					newPos += pageSize;
					if (newPos > max) {
						newPos = max;
					}
					break;

				case SWT.HOME:
					newPos = 0;
					break;

				case SWT.END:
					newPos = max;
					break;

				default:
					event.doit = true;
					break;
				}
			}
			else {
				ArrayList<TraceRecord> records = trace.getFilteredRecords();
				max = records.size() - 1;

				switch (event.keyCode) {
				case SWT.ARROW_UP:
					if (newPos == -1) {
						newPos = max;
					}
					else {
						--newPos;
					}
					// In instruction mode only instruction records can be selected. Each move
					// keeps stepping in its own direction past other records. If none is found,
					// the position falls outside 0..max and the selection stays as it was.
					while (newPos >= 0 && !records.get(newPos).isInstruction()) {
						--newPos;
					}
					break;

				case SWT.ARROW_DOWN:
					if (newPos == -1) {
						newPos = 0;
					}
					else {
						++newPos;
					}
					while (newPos <= max && !records.get(newPos).isInstruction()) {
						++newPos;
					}
					break;

				case SWT.PAGE_UP:
					newPos -= pageSize;
					if (newPos < 0) {
						newPos = 0;
					}
					// PAGE_UP first clamps to 0 and then scans forward. PAGE_DOWN clamps to max
					// and scans backward. The new line therefore always lies within the list.
					while (newPos <= max && !records.get(newPos).isInstruction()) {
						++newPos;
					}
					break;

				case SWT.PAGE_DOWN:
					newPos += pageSize;
					if (newPos > max) {
						newPos = max;
					}
					while (newPos >= 0 && !records.get(newPos).isInstruction()) {
						--newPos;
					}
					break;

				case SWT.HOME:
					newPos = 0;
					while (newPos <= max && !records.get(newPos).isInstruction()) {
						++newPos;
					}
					break;

				case SWT.END:
					newPos = max;
					while (newPos >= 0 && !records.get(newPos).isInstruction()) {
						--newPos;
					}
					break;

				default:
					event.doit = true;
					break;
				}
			}

			if (event.doit) {	// This was not a navigation key
				// Both characters of each key pair are accepted, so zoom works whether or not
				// Shift is held.
				if ((event.stateMask & SWT.CTRL) == SWT.CTRL) {
					switch (event.character) {
					case '=':
					case '+':
						event.doit = false;
						if (mNavPanel != null) {
							mNavPanel.zoom(true);
						}
						break;

					case '-':
					case '_':
						event.doit = false;
						if (mNavPanel != null) {
							mNavPanel.zoom(false);
						}
						break;

					default:
						event.doit = true;
						break;
					}
				}
			}
			else if (newPos >= 0 && newPos <= max && newPos != mSelectedLineIndex) {
				// Update the display
				mSelectedLineIndex = newPos;
				// Selection made from the keyboard also scrolls the line into view, unlike
				// selection made with the mouse.
				redraw();
				showLine(newPos);
				selectSourceLocation();
				adjustSearchActions();
				syncNavPanel();
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent event) {
	}

	/**
	 * Highlight the source line associated with the selected instruction line
	 */
	private void selectSourceLocation() {
		if (mSelectedLineIndex != -1) {
			TraceResults trace = getTrace();
			ISourceLocation sourceLocation;

			if (mShowFunctions) {
				sourceLocation = trace.getFunctions().get(mSelectedLineIndex).getSourceLocation();
			}
			else {
				sourceLocation = trace.getFilteredRecords().get(mSelectedLineIndex).getSourceLocation();
			}

			// Remove the old highlighted selection
			if (mOldViewer != null) {
				// Get the current selection
				Point selection = mOldViewer.getSelectedRange();

				// If it matches the current selection, clear it
				if (selection.x == mOldOffset && selection.y == mOldRange) {
					// The previous highlight is cleared only if the editor still shows exactly the
					// range this panel set, so a selection the user made there is left alone.
					mOldViewer.setSelectedRange(mOldViewer.getSelectedRange().x, 0);
					mOldViewer = null;
				}
			}

			if (sourceLocation != null)
			{
				// Select the new lines
				File file = SourceStatementWrapper.findFile(sourceLocation);
				if (file != null)
				{
					IEditorPart part = SourceStepper.openFile(file);

					ISourceViewer viewer = DebuggerUtils.getViewerFromEditorPart(part);
					if (viewer != null)
					{
						try
						{
							IDocument doc = viewer.getDocument();
							// Source locations are 1-based and IDocument is 0-based. For example,
							// line 10, column 5 becomes document line 9 at offset lineOffset(9) +
							// 4.
							int line = sourceLocation.getLineNumber() - 1;
							int column = sourceLocation.getColumnNumber() - 1;
							int offset = doc.getLineOffset(line) + column;
							// The selection runs from the column to the end of the line. IDocument
							// line lengths include the line delimiter.
							int size = doc.getLineLength(line) - column;

							// go to the line indicated
							viewer.setSelectedRange(offset, size);
							viewer.revealRange(offset, size);

							mOldViewer = viewer;
							mOldOffset = offset;
							mOldRange = size;
						}
						catch (BadLocationException exception) {
							DebuggerPlugin.log(exception);	// internal error
						}
					}
				}
			}
		}
	}

	/**
	 * @return The current function filtering
	 */
	public boolean showFunctions() {
		return mShowFunctions;
	}

	/**
	 * Show or hide functions
	 * @param showFunctions
	 */
	public void setShowFunctions(boolean showFunctions) {
		if (mShowFunctions != showFunctions) {
			mShowFunctions = showFunctions;
			// The mode is persisted per page along with the column settings.
			mPage.setAttribute(SHOW_FUNCTIONS_KEY, mShowFunctions);

			int select = -1;

			if (mSelectedLineIndex != -1) {
				TraceResults trace = getTrace();

				if (mShowFunctions) {
					// When switching to functions, the selected instruction maps to the function
					// line containing it. Without an instruction record the selection is cleared.
					TraceInstructionRecord instructionRecord = trace.getFilteredRecords().get(mSelectedLineIndex).getTraceInstructionRecord();
					if (instructionRecord != null) {
						select = findFunctionLineForInstructionIndex(instructionRecord.getIndex());
					}
				}
				else {
					TraceFunctionRecord functionRecord = trace.getFunctions().get(mSelectedLineIndex).getTraceFunctionRecord();
					if (functionRecord != null) {
						select = functionRecord.getFirstInstructionIndex();
					}
				}
			}

			mSelectedLineIndex = select;
			adjustActions();
			// A forced update scrolls to the trace start or end. The selected line is then brought
			// into view by a later UI task.
			updateSizes(true);

			if (select >= 0) {
				final int jumpTo = select;

				// The jump is queued on the UI thread so it happens after the current call
				// returns.
				getDisplay().asyncExec(new Runnable() {
					public void run() {
						showLine(jumpTo);
					};
				});
			}
		}
	}

	/**
	 * Adjust actions
	 */
	void adjustActions() {
		adjustMarkerAction();
		adjustSearchActions();
	}

	/**
	 * @param instructionIndex The instruction index
	 * @return The index of the line in the function view given the instruction index
	 */
	private int findFunctionLineForInstructionIndex(int instructionIndex) {
		TraceResults trace = getTrace();
		ArrayList<TraceRecord> functions = trace.getFunctions();
		int select = -1;

		for (TraceRecord r : functions) {
			if (r.isFunction()) {
				TraceFunctionRecord traceFunctionRecord = r.getTraceFunctionRecord();

				// This returns the line before the first function that starts after the
				// instruction. Example: functions on lines 0, 1 and 2 start at indices 0, 50 and
				// 120, so index 80 gives line 1.
				if (traceFunctionRecord.getInstructionRecord().getIndex() > instructionIndex) {
					return select;
				}
			}
			++select;
		}

		// If no function starts after the index, the last line is returned. An empty list gives
		// -1.
		return select;
	}

	/**
	 * Select the specified instruction, if available
	 * @param instructionIndex The instructionIndex
	 */
	public void selectInstructionIndex(int instructionIndex) {
		TraceResults trace = getTrace();
		int line = -1;

		if (!showFunctions()) {
			ArrayList<TraceRecord> records = trace.getFilteredRecords();

			// This is a linear search through the filtered records. If no instruction matches, the
			// result is -1, which clears the selection.
			for (int i = 0; i < records.size(); ++i) {
				TraceRecord record = records.get(i);
				if (record.isInstruction() && record.getTraceInstructionRecord().getIndex() == instructionIndex) {
					line = i;
					break;
				}
			}
		}
		else {
			line = findFunctionLineForInstructionIndex(instructionIndex);
		}

		// showLine ignores -1, so a failed lookup only clears the selection.
		if (line != mSelectedLineIndex) {
			mSelectedLineIndex = line;
			redraw();
			showLine(line);
			selectSourceLocation();
			adjustSearchActions();
		}
	}

	/**
	 * Scroll, if necessary, so that <code>lineIndex</code> is visible
	 * @param lineIndex
	 */
	public void showLine(int lineIndex) {
		TraceResults trace = getTrace();
		int max = showFunctions() ? trace.getFunctions().size() : trace.getFilteredRecords().size();

		// Indices outside the current list are ignored.
		if (lineIndex >= 0  && lineIndex < max) {
			Rectangle bounds = getClientArea();
			int firstLine = getVerticalSlider().getSelection();
			int lastLine = (bounds.height - (mHeaderLineHeight + MARGIN)) / mLineHeight + firstLine - 1;
			int pageSize = lastLine - firstLine;

			// A line above the view becomes the top line. A line below it becomes the bottom line:
			// for example, with a page of 22, line 100 makes 78 the first line.
			if (lineIndex < firstLine) {
				getVerticalSlider().setSelection(lineIndex);
				wasScrolled();
				adjustSliders();
			}
			else if (lineIndex > lastLine) {
				getVerticalSlider().setSelection(Math.max(lineIndex - pageSize, 0));
				wasScrolled();
				adjustSliders();
			}

			redraw();
		}
	}

	/**
	 * @return <code>true</code> to mark occurrences
	 */
	public boolean markOccurrences() {
		return mMarkOccurrences;
	}

	/**
	 * Set whether occurrences of the selected record should be marked
	 * @param mark <code>true</code> to mark occurrences
	 */
	public void setMarkOccurrences(boolean mark) {
		if (mMarkOccurrences != mark) {
			mMarkOccurrences = mark;
			// SafeRedraw is used because this setter may be called when a plain redraw is not
			// safe.
			SafeRedraw.exec(this);
		}
	}

	/**
	 * @param action The action used to mark occurrences
	 */
	public void setMarkerAction(MarkerAction action) {
		mMarkerAction = action;
		adjustMarkerAction();
	}

	/**
	 * Adjust the marker actions
	 */
	private void adjustMarkerAction() {
		if (mMarkerAction != null) {
			// Marking occurrences only applies to the function list while the trace tab is
			// showing.
			mMarkerAction.setEnabled(mShowFunctions && mPage.isOnTraceTab());
		}
	}

	/**
	 * Select the next (if <code>next</code>) or previous occurrence of the selected line index
	 * @param next <code>true</code> to search forwards
	 */
	public void search(boolean next) {
		// This assumes a selection exists. The search actions are only enabled while
		// mSelectedLineIndex is not -1.
		TraceResults trace = getTrace();
		if (mShowFunctions) {
			ArrayList<TraceRecord> functions = trace.getFunctions();
			TraceRecord record = functions.get(mSelectedLineIndex);

			if (record.isFunction()) {
				TraceFunctionRecord fr = record.getTraceFunctionRecord();
				TraceFunction function = fr.getFunction();

				if (next) {
					int size = functions.size();

					for (int i = mSelectedLineIndex + 1; i < size; ++i) {
						// Functions are matched by identity, not by name or address.
						if (functions.get(i).getFunction() == function) {
							mSelectedLineIndex = i;
							showLine(i);
							syncNavPanel();
							return;
						}
					}
				}
				else {
					for (int i = mSelectedLineIndex - 1; i >= 0; --i) {
						if (functions.get(i).getFunction() == function) {
							mSelectedLineIndex = i;
							showLine(i);
							syncNavPanel();
							return;
						}
					}
				}
			}

			searchNotFound();
		}
		else {
			// Get the address of the selected instruction
			ArrayList<TraceRecord> records = trace.getFilteredRecords();
			IAddress address = records.get(mSelectedLineIndex).getAddress();

			if (next) {
				int size = records.size();

				for (int i = mSelectedLineIndex + 1; i < size; ++i) {
					TraceRecord record = records.get(i);
					// Only instruction records with an equal address count as occurrences.
					if (record.isInstruction() && record.getAddress().equals(address)) {
						mSelectedLineIndex = i;
						showLine(i);
						syncNavPanel();
						return;
					}
				}
			}
			else {
				for (int i = mSelectedLineIndex - 1; i >= 0; --i) {
					TraceRecord record = records.get(i);
					if (record.isInstruction() && record.getAddress().equals(address)) {
						mSelectedLineIndex = i;
						showLine(i);
						syncNavPanel();
						return;
					}
				}
			}

			searchNotFound();
		}
	}

	/**
	 * Tell the user that the search failed to find anything
	 */
	private void searchNotFound() {
		// Not finding a match is signalled only by a beep.
		Display.getCurrent().beep();
	}

	/**
	 * @param next This action searches for the next occurrence
	 * @param previous This action searches for the previous occurrence
	 */
	public void setSearchActions(SearchAction next, SearchAction previous) {
		mSearchNextAction = next;
		mSearchPreviousAction = previous;

		adjustSearchActions();
	}

	/**
	 * Adjust the search actions
	 */
	private void adjustSearchActions() {
		if (mSearchNextAction != null) {
			// Both searches need a selected line and the trace tab to be showing.
			mSearchNextAction.setEnabled(mSelectedLineIndex != -1 && mPage.isOnTraceTab());
		}

		if (mSearchPreviousAction != null) {
			mSearchPreviousAction.setEnabled(mSelectedLineIndex != -1 && mPage.isOnTraceTab());
		}
	}

	/**
	 * @return The current {@link IndexPresentationType}
	 */
	public IndexPresentationType getIndexPresentationType() {
		return mIndexPresentationType;
	}

	/**
	 * Sets the new {@link IndexPresentationType}
	 * @param indexPresentationType The new {@link IndexPresentationType} (may be <code>null</code>)
	 */
	public void setIndexPresentationType(IndexPresentationType indexPresentationType) {
		if (mIndexPresentationType != indexPresentationType) {
			// A null type is stored as END, so the field is never null.
			if (indexPresentationType == null) {
				mIndexPresentationType = IndexPresentationType.END; // defaults to END
			}
			else {
				mIndexPresentationType = indexPresentationType;
			}

			mPage.setAttribute("INDEX_PRESENTATION_TYPE", mIndexPresentationType); //$NON-NLS-1$
			updateSizesNoRefocus();
			// This calls refocus directly, without updateSizes, so a pending forced scroll is
			// neither set nor cancelled here.
			refocus();
		}
	}

	@Override
	public void traceUpdating() {
		// ignore
	}

	@Override
	public void traceUpdated() {
		// Trace engine notifications may arrive off the UI thread, so the panel work is moved onto
		// it.
		UITask.callOnUIThread(new Runnable() {
			public void run() {
				traceUpdatedOnUIThread();
			}});
	}

	@Override
	public void traceDisconnected() {
		UITask.callOnUIThread(new Runnable() {
			public void run() {
				traceUpdatedOnUIThread();
			}});
	}

	/**
	 * Trace has been updated.
	 */
	void traceUpdatedOnUIThread() {
		// Line indices referred to the old record list, so the selection is dropped before
		// refocusing.
		mSelectedLineIndex = -1;

		if (!isDisposed())
		refocus();
	}

	@Override
	public Rectangle getAutoScrollArea() {
		Rectangle bounds = getClientArea();
		// The auto-scroll area excludes the header line, so dragging in the header does not
		// scroll.
		bounds.y += mHeaderLineHeight;
		bounds.height -= mHeaderLineHeight;
		return bounds;
	}

	@Override
	public boolean isAutoScrollMouseDown(int x, int y) {
		return getAutoScrollArea().contains(x, y);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Any change in this preference store is treated like a theme change, and the fonts are
		// re-measured.
		themeChanged();
	}

	/**
	 * Copy selected records to clipboard
	 */
	public void copy() {
		// With no selection there is nothing to copy.
		if (mSelectedLineIndex < 0) {
			return;
		}

		TraceResults trace = getTrace();
		TraceRecord record = null;

		if (mShowFunctions) {
			record = trace.getFunctions().get(mSelectedLineIndex);
		}
		else {
			record = trace.getFilteredRecords().get(mSelectedLineIndex);
		}

		if (record != null) {
			ClipboardUtils.setClipboard(new StructuredSelection(record), record.copyText());
		}
	}

	/**
	 * Fill the context menu
	 * @param menu The {@link Menu} to fill
	 * @param inHeader  <code>true</code> if the menu was requested in the header
	 */
	void fillContextMenu(Menu menu, boolean inHeader) {
		if (inHeader) {
			fillHeaderContextMenu(menu);
			return;
		}

		TraceRecord record = null;

		TraceResults trace = getTrace();

		if (trace != null) {
			ArrayList<TraceRecord> records = mShowFunctions ? trace.getFunctions() : trace.getFilteredRecords();

			// The index is range checked because the selection may refer to the other list, or to
			// one that has since been replaced.
			if (mSelectedLineIndex >= 0 && mSelectedLineIndex < records.size()) {
				record = records.get(mSelectedLineIndex);
			}
		}

		// copy selected records to clipboard
		GlobalActions.createMenuItem(GlobalActions.TYPE.COPY, menu, SWT.CASCADE, record == null ? null : new Runnable() {
			public void run() {
				copy();
			}
		});

		if (record instanceof TraceInstructionRecord) {
			IAddress address = ((TraceInstructionRecord) record).getAddress();
			// Unknown addresses cannot be shown in disassembly or carry tracepoints, so these
			// items are omitted for them.
			if (address != null && !(address instanceof UXUnknownAddress)) {
				GlobalActions.createSeparator(menu);
				MenuItem item = new MenuItem(menu, SWT.CASCADE);
				// Each of these items is disabled when the controller does not allow updating the
				// current thread.
				item.setEnabled(mPage.getAnchor().getController().getPermissions().canUpdateCurrentThread());
				item.setText(TracePanel_LS.SHOW_IN_DISASSEMBLY);
				item.addSelectionListener(new SelectionListener() {
					@Override
					public void widgetDefaultSelected(SelectionEvent event) {
						widgetSelected(event);
					}

					@Override
					public void widgetSelected(SelectionEvent event) {
						DisassemblyView.showDisassemblyView(address.toString(), false, mPage.getAnchor().getConnectionContext());
				}});

				for (UXPointObject.Type type : UXTracepoint.TYPES) {
					createTracePointMenuItem(menu, address, type);
				}
			}
		}
		else if (record instanceof TraceFunctionRecord) {
			IAddress address = ((TraceFunctionRecord) record).getAddress();
			if (address != null && !(address instanceof UXUnknownAddress)) {
				GlobalActions.createSeparator(menu);
				MenuItem item = new MenuItem(menu, SWT.CASCADE);
				item.setEnabled(mPage.getAnchor().getController().getPermissions().canUpdateCurrentThread());
				item.setText(TracePanel_LS.SHOW_IN_DISASSEMBLY);
				item.addSelectionListener(new SelectionListener() {
					@Override
					public void widgetDefaultSelected(SelectionEvent event) {
						widgetSelected(event);
					}

					@Override
					public void widgetSelected(SelectionEvent event) {
						DisassemblyView.showDisassemblyView(address.toString(), false, mPage.getAnchor().getConnectionContext());
				}});

				for (UXPointObject.Type type : UXTracepoint.TYPES) {
					createTracePointMenuItem(menu, address, type);
				}
			}
		}

		if (record != null) {
			// An estimated timestamp of 0 means none is known, and both timestamp actions are then
			// disabled.
			long timestamp = getTrace().getEstimatedTimestamp(record);

			GlobalActions.createSeparator(menu);

			// Timestamps Sub-menu
			MenuItem item = new MenuItem(menu, SWT.CASCADE);
			item.setText(TracePanel_LS.TIMESTAMP_MENU);

			Menu parent = new Menu(menu);
			item.setMenu(parent);

			// Sync to Timestamp
			item = new MenuItem(parent, SWT.CASCADE);
			item.setEnabled(timestamp != 0);
			item.setText(TracePanel_LS.SYNC_TIMESTAMPS);
			item.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent event) {
					widgetSelected(event);
				}

				@Override
				public void widgetSelected(SelectionEvent event) {
					syncTimestamp(timestamp);
			}});

			GlobalActions.createSeparator(parent);

			// Set Timestamp Origin
			item = new MenuItem(parent, SWT.CASCADE);
			item.setEnabled(timestamp != 0);
			item.setText(TracePanel_LS.SET_TIMESTAMP_ORIGIN);
			item.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent event) {
					widgetSelected(event);
				}

				@Override
				public void widgetSelected(SelectionEvent event) {
					setTimestampOrigin(timestamp);
			}});

			// Clear Timestamp Origin
			item = new MenuItem(parent, SWT.CASCADE);
			// Clearing is offered only while an origin other than 0 is set. Setting the origin to
			// 0 is how it is cleared.
			item.setEnabled(getTimestamps().getTraceTimestampOrigin() != 0);
			item.setText(TracePanel_LS.CLEAR_TIMESTAMP_ORIGIN);
			item.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent event) {
					widgetSelected(event);
				}

				@Override
				public void widgetSelected(SelectionEvent event) {
					setTimestampOrigin(0);
			}});
		}
	}

	/**
	 * Trace source event to synchronize devices
	 */
	public static class TraceSyncEvent implements ITraceSyncEvent {
		private long mTimestamp;

		/**
		 * Constructor
		 * @param timestamp The nominal time for synchronization
		 */
		public TraceSyncEvent(long timestamp) {
			// This carries only the nominal synchronization time.
			mTimestamp = timestamp;
		}

		@Override
		public long timestamp() {
			return mTimestamp;
		}
	}

	/**
	 * Sync the timestamp
	 * @param timestamp
	 */
	void syncTimestamp(long timestamp) {
		getController().getTraceTimestamps().syncTimestamp(timestamp);
	}

	/**
	 * set timestamp origin
	 * @param timestamp
	 */
	void setTimestampOrigin(long timestamp) {
		getController().getTraceTimestamps().setTraceTimestampOrigin(timestamp);
	}

	/**
	 * Fill the header context menu
	 * @param menu The parent {@link Menu} item.
	 */
	private void fillHeaderContextMenu(Menu menu) {
		boolean enableShowAll = false;
		boolean enableReset = false;

		for (final ColumnInstance columnInstance : mColumns) {
			// Unavailable columns are not listed at all.
			if (!columnInstance.available())
				continue;

			final boolean visible = columnInstance.isVisible();

			// Show item to hide the column
			MenuItem item = new MenuItem(menu, SWT.CHECK);
			item.setEnabled(true);
			item.setText(columnInstance.getTitle());

			boolean enabled = columnInstance.enabled();

			// A column that is disabled for this trace is shown unchecked and greyed, whatever its
			// stored flag says.
			if (!visible && enabled) {
				enableShowAll = true;
			}
			// Reset is offered when any listed column differs from its default.
			if (visible != columnInstance.getType().visibleByDefault()) {
				enableReset = true;
			}

			item.setSelection(visible && enabled);
			item.setEnabled(enabled);
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The flag captured when the menu was built is inverted. The menu is rebuilt
					// each time it opens.
					columnInstance.setVisible(!visible);
					saveColumns();
					redraw();
				}
			});
		}

		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem item = new MenuItem(menu, SWT.NONE);
		item.setEnabled(enableShowAll);
		item.setText(TracePanel_LS.SHOW_ALL_COLUMNS);
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This marks every column visible, including ones currently unavailable or
				// disabled, which still take no space.
				for (ColumnInstance columnInstance : mColumns) {
					columnInstance.setVisible(true);
				}
				saveColumns();
				redraw();
			}
		});

		item = new MenuItem(menu, SWT.NONE);
		item.setEnabled(enableReset);
		item.setText(TracePanel_LS.RESET_COLUMNS);
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (ColumnInstance columnInstance : mColumns) {
					columnInstance.resetVisible();
				}
				saveColumns();
				redraw();
			}
		});
	}

	/**
	 * Create a menu item related to trace points
	 * @param menu
	 * @param address
	 * @param type
	 */
	private void createTracePointMenuItem(Menu menu, final IAddress address, final UXPointObject.Type type) {
		MenuItem item = new MenuItem(menu, SWT.CASCADE);
		item.setEnabled(mPage.getAnchor().getController().getPermissions().canUpdateCurrentThread());
		item.setText(UXTracepoint.getTracepointMenuTitle(type));
		item.setImage(UXTracepoint.getTracepointImage(type));
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This toggles the point of the given type at the address.
				BreakpointController.getController(getController()).toggleTracePoint(address, type);
		}});
	}

	/**
	 * Export the trace data to a report
	 */
	public void exportReport() {
		ExportDialog dialog = new ExportDialog(this, mPage.getAnchor(), getTrace());
		dialog.open();
	}

	@Override
	public void breakpointModelChanged(ConnectionController controller) {
		// A breakpoint change only needs a repaint of the breakpoint column. It does not force a
		// scroll.
		updateSizes(false);
	}

	/**
	 * Find the trigger packet and make it selected
	 * @param allowDialog <code>true</code> to allow helper dialogs
	 */
	public void findTriggerPacket(boolean allowDialog) {
		TraceResults trace = getTrace();
		ArrayList<TraceRecord> records = trace.getFilteredRecords();

		for (int i = 0; i < records.size(); ++i) {
			TraceRecord record = records.get(i);
			// The first trigger record in the filtered list is selected.
			if (record instanceof TraceRecordTrigger) {
				mSelectedLineIndex = i;
				showLine(i);
				syncNavPanel();
				return;
			}
		}

		if (allowDialog) {
			FindTriggerDialog message = new FindTriggerDialog(mPage);

			// Return values other than 2 and 3 do nothing.
			switch (message.open())
			{
			case 2:		mPage.scanForTriggerPacket(true);	break;
			case 3:		mPage.scanForTriggerPacket(false);	break;
			}
		}
	}

	@Override
	public void findTimestampRecord(long timestamp, IProgressMonitor monitor) {
		TraceResults trace = getTrace();

		// No trace source loaded?
		if (trace.mTraceSource == null) {
			// With no trace source there is nothing to search, but the monitor is still started
			// and finished so the caller sees it complete.
			monitor.beginTask("", IProgressMonitor.UNKNOWN); // $NON-NLS-1$
			monitor.done();
			return;
		}

		// A timestamp inside the loaded records is found locally. Otherwise the page searches by
		// timestamp.
		boolean exists = trace.hasTimestamp(timestamp);

		// Does not exist, search using timestamps (slow)
		if (!exists) {
			mPage.binarySearchForTimestamp(timestamp, monitor);
		}
		else {
			findLocalTimestampRecord(timestamp, monitor);
		}
	}

	/**
	 * Find a timestamp record
	 * @param timestamp
	 */
	public void findLocalTimestampRecord(long timestamp, IProgressMonitor monitor) {
		try {
			TraceResults trace = getTrace();
			ArrayList<TraceRecord> records = trace.getFilteredRecords();

			// Ten units are kept for the final step. For example, 500 records give a total of 510.
			monitor.beginTask(MessageFormat.format(TracePanel_LS.TIMESTAMP_SEARCH_PROGRESS, getTitle()), records.size() + 10);

			for (int i = 0; i < records.size(); ++i) {
				TraceRecord record = records.get(i);

				if (record.hasIndex()) {
					long estimate = trace.getEstimatedTimestamp(record);

					// The first indexed record whose estimate reaches the target is selected.
					if (estimate >= timestamp) {
						selectInstructionIndex(record.getIndex());
						return;
					}
				}

				monitor.worked(1);
			}

			if (records.size() > 0) {
				// If we got to the end without finding it, take the last record with an index
				Integer index = getLastIndex(records);

				if (index != null) {
					selectInstructionIndex(index);
				}
			}

			monitor.worked(10);
		}
		finally {
			// The monitor is finished on every path, including the early return.
			monitor.done();
		}
	}

	/**
	 * @param records The list of trace records
	 * @return The last index in the list.
	 */
	private Integer getLastIndex(ArrayList<TraceRecord> records) {
		// This returns null when no record carries an index.
		for (int i = records.size() - 1; i >= 0; --i) {
			TraceRecord record = records.get(i);

			if (record.hasIndex()) {
				return record.getIndex();
			}
		}

		return null;
	}

	/**
	 * @return <code>true</code> if the panel has been frozen
	 */
	public boolean isFrozen() {
		return mPage.isFrozen();
	}

	@Override
	public void setTraceTimestampOrigin(long traceTimestampOrigin) {
		// A frozen page ignores origin changes.
		if (isFrozen())
			return;

		UITask.callOnUIThread(new Runnable() {
			public void run() {
				mPage.getTracePropertiesPanel().updateProperties();
			}}
		);

		redraw();
	}

	/**
	 * @return The {@link TraceTimestamps} object associated with this panel
	 */
	protected TraceTimestamps getTimestamps() {
		return mPage.getController().getTraceTimestamps();
	}

	@Override
	public boolean canFindTimestampRecord() {
		// Frozen pages do not take part in timestamp searches.
		return !isFrozen();
	}
}
