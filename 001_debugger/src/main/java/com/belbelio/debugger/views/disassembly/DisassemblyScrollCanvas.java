/*
 * Draws a scrollable disassembly listing for a panel and turns mouse, keyboard, drag and
 * context-menu input into selection, scrolling and debugger commands. Each paint reads the records
 * from the panel's Disassembly. It maps the vertical scroll selection to line indexes through the
 * fixed line height, then draws four pixel-sized columns (ruler, address, opcode, disassembly)
 * with a 7-pixel gap after each, then dividers and a hover description overlay. Selection lives in
 * a DisassemblySelectionModel: it receives the raw mouse and focus events and is read back by
 * painting, copy, drag and the context menu. The menu is rebuilt on each right-click for the
 * record under the cursor and sends commands through the panel's controller, one of them off the
 * UI thread. updatePreferences must set the line height before any line math, and setTracker must
 * run before paste because it creates the dropper.
 */
package com.belbelio.debugger.views.disassembly;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.service.disassembly.IDisassembledInstruction;
import com.belbelio.debug.service.registers.RegisterValue;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.source.ShowInSource;
import com.belbelio.debugger.source.ShowInSource_LS;
import com.belbelio.debugger.util.ClipboardUtils;
import com.belbelio.debugger.util.DebugDropper;
import com.belbelio.debugger.util.DebuggerColors;
import com.belbelio.debugger.util.GlobalActions;
import com.belbelio.debugger.util.IMemoryRange;
import com.belbelio.debugger.views.breakpoints.BreakpointController;
import com.belbelio.debugger.views.common.AddressTracker;
import com.belbelio.debugger.views.common.BreakpointMenuManager;
import com.belbelio.debugger.views.common.DisassemblyDropper;
import com.belbelio.debugger.views.register.RegisterView;
import com.belbelio.debugger.views.symbols.functions.FunctionsView;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.utility.text.DisassemblyRenderer;
import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.BusyHelper;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.CompositeUtils;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.OriginGraphics;
import com.belbelio.eclipse.toolkit.widget.SafeRedraw;
import com.belbelio.eclipse.toolkit.widget.ScrollCanvas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * The scrollCanvas for the disassembly panel. All the information to be drawn, such as instruction, opcodes and disassembly, is calculated
 * in the owning panel. This canvas only focuses on the drawing part and handling user interactions.
 */
public class DisassemblyScrollCanvas extends ScrollCanvas implements KeyListener, DragSourceListener
{
	/**
	 * Result of the last computeSize, returned unchanged while the changed flag is false, whatever
	 * hints are passed.
	 */
	private Point							mCachedSize			= null;
	private DisassemblyHeaderCanvas			mHeader;
	int										mCharWidth;
	int										mLineHeight;
	/**
	 * Number of lines in one page of the vertical scroll bar, recomputed at every paint; it stays
	 * 0 until the first paint.
	 */
	int										mPageIncrement		= 0;
	/**
	 * When set, painting uses the frozen background colors and paste does nothing.
	 */
	boolean									mFrozen;
	DisassemblyPanel						mPanel;
	/**
	 * If the mouse hovers over a record with a description, the description is displayed on an overlay.
	 */
	String									mOverlayMsg;
	/**
	 * Used to track mouse movements to determine if we need to redraw the canvas.
	 */
	int										mOverY;
	/**
	 * The y coordinate used to draw the description overlay.
	 */
	int										mOverlayY;
	/**
	 * Column size holding the 4 columns (0: red line, 1: address, 2: opcode, 3: disassembly)
	 */
	public int[]							mColumnSizes		= new int[4];
	/**
	 * The color used to draw a vertical line, indentifying a disassembly line.
	 */
	private Color							mVerticalLineColor;
	/**
	 * Background for source-address lines, derived from the instruction highlight color in
	 * updatePreferences.
	 */
	Color									mSourceColor;
	/**
	 * Created only in setupDragAndDropSupport, so setTracker must be called before doPaste can use
	 * it.
	 */
	DebugDropper							mDropper;

	/** The flag used to determine whether the selection was done by the user (mouse). It is reset when the lines are drawn. */
	volatile boolean						mUserSelection		= false;
	/**
	 * Record under the cursor when the context menu was filled; the menu actions read it, and the
	 * register action can replace its details.
	 */
	DisassemblyRecord						mContextMenuItem;
	/**
	 * These menu item fields are reassigned each time the context menu is filled and refer only to
	 * the most recent menu.
	 */
	MenuItem								mCopyItem;
	MenuItem								mPasteItem;
	MenuItem								mSelectAllItem;
	MenuItem								mRunToDisassemblyLineItem;
	MenuItem								mSetPcToInstructionAction;
	MenuItem								mShowSourceAction;
	MenuItem								mShowInRegisterViewAction;
	MenuItem								mShowInFunctionViewAction;
	/**
	 * Runnable that syncs the page busy state; the canvas keeps it and does not run it.
	 */
	Runnable								mUpdateEnablement;
	/**
	 * Owns which line indexes are selected; painting, copy, drag and the menu all read selection
	 * from it.
	 */
	DisassemblySelectionModel				mSelectionModel;

	/** Flag determining if the DisassemblyScrollCanvas is a dragSource. */
	private boolean							mIsDragging			= false;

	/**
	 * The canvas registers itself as the listener for every event type; handleEvent below
	 * dispatches them after the superclass has handled them.
	 */
	public DisassemblyScrollCanvas(DisassemblyPanel panel)
	{
		super(panel);
		mPanel = panel;
		mSelectionModel = new DisassemblySelectionModel(this, mPanel);
		// Must run before any scrolling or painting, because mLineHeight starts at 0 and
		// toLineFromVSBSelection divides by it.
		updatePreferences();

		addKeyListener(this);
		disableMouseTracking();
		addListener(SWT.FocusIn, this);
		addListener(SWT.FocusOut, this);
		addListener(SWT.MouseDown, this);
		addListener(SWT.MouseUp, this);
		addListener(SWT.MouseDoubleClick, this);
		addListener(SWT.MouseMove, this);
		addListener(SWT.MouseEnter, this);
		addListener(SWT.MouseExit, this);
		addListener(SWT.MouseHover, this);
		addListener(SWT.Selection, this);
		addListener(SWT.MouseWheel, this);

		// Global copy, paste and select-all handlers are installed only while the canvas has
		// focus; see hookGlobalActionHandlers.
		mUpdateEnablement = new UpdateEnablement();
		hookGlobalActionHandlers();
	}

	/**
	 * The flag is read and cleared by the next drawInstructionLines, which then rebuilds the
	 * selection from the source-address lines it draws.
	 */
	public void setUserSelection(final boolean user)
	{
		mUserSelection = user;
	}

	/**
	 * Only stores the flag; the new background shows after the next redraw.
	 */
	public void setFrozen(final boolean frozen)
	{
		mFrozen = frozen;
	}

	/**
	 * Value from the last paint, in lines, not pixels.
	 */
	public int getPageIncrement()
	{
		return mPageIncrement;
	}

	public boolean isFrozen()
	{
		return mFrozen;
	}

	public int getLineHeight()
	{
		return mLineHeight;
	}

	/**
	 * Updates the fonts and colors from the current preferences.
	 */
	public void updatePreferences()
	{
		Font font = Fonts.getSource();
		// The width of "M" is used as the width of one character; the address and disassembly
		// columns are sized as character counts times this value.
		mCharWidth = TextMeasurer.getExtent(font, "M").x; //$NON-NLS-1$
		// Measuring "My" gives a height that covers both tall letters and descenders, so every row
		// uses the same height.
		mLineHeight = TextMeasurer.getExtent(font, "My").y; //$NON-NLS-1$
		// Sets the scroll bars to move one character horizontally or one line vertically per arrow
		// click.
		adjustScrollIncrements(mCharWidth, mLineHeight);
		RGB rgb = DebuggerColors.getInstructionHighlight().getRGB();
		// Both colors are derived from the instruction highlight: a darker one for the ruler line
		// drawn by each record and a lighter one for source lines.
		mVerticalLineColor = Colors.COLORS.create(Colors.darker(rgb, 25));
		mSourceColor = Colors.COLORS.create(Colors.lighter(rgb, 70));
	}

	public DisassemblyHeaderCanvas getHeader()
	{
		return mHeader;
	}

	/**
	 * Links the header back to this canvas before it is redrawn, so it can read column sizes from
	 * its owner.
	 */
	public void setHeader(final DisassemblyHeaderCanvas header)
	{
		mHeader = header;
		if (header != null)
		{
			header.setOwner(this);
			redrawHeader();
		}
	}

	/**
	 * Update this header canvas on the UI thread. Safe to call from a non UI thread
	 */
	void redrawHeader()
	{
		if (mHeader != null)
		{
			// SafeRedraw runs the redraw on the UI thread, which lets redrawHeader be called from
			// any thread.
			SafeRedraw.exec(mHeader);
		}
	}

	@Override
	protected void paintCanvas(final OriginGraphics gc)
	{
		// Converts the scroll bar page increment from pixels to lines; for example, 320 pixels
		// with 16-pixel lines gives 20.
		mPageIncrement = toLineFromVSBSelection(getVerticalBar().getPageIncrement());
		/* Setting the background color */
		gc.setBackground(mFrozen ? Colors.getFrozenBackground() : Colors.getSystemWhite());
		// Clears only the damaged clip area, using the frozen color while frozen.
		gc.fillRectangle(gc.getClipping());
		// The order matters: the ruler and lines go first, the dividers are drawn over line
		// backgrounds, and the overlay is drawn last so nothing covers it.
		drawLeftColumn(gc);
		drawInstructionLines(gc);
		drawDividers(gc);
		drawOverlay(gc);
		// The header is repainted with every canvas paint so its columns follow the canvas.
		redrawHeader();
	}

	/**
	 * Given the Y, returns the index of the line.
	 * 
	 * @param y
	 * @return -1 if no line was found at the specified index.
	 */
	int getLineIndexAt(int y)
	{
		// The caller passes a virtual y; removing the scroll origin turns it back into an offset
		// from the top of the viewport.
		y = y - toVirtual(new Point(0, 0)).y;
		// Viewport pixels become a row number; negative offsets clamp to row 0 in
		// toLineFromVSBSelection.
		y = toLineFromVSBSelection(y);
		// Now find the vertical scroll bar selection
		if (y < 0) return -1;
		int selection = toLineFromVSBSelection(getVerticalBar().getSelection());
		y += selection;
		Disassembly disassembly = mPanel.getDisassembly();
		// Rows below the last record return -1, so clicks in empty space hit no record.
		if (y >= disassembly.size()) return -1;
		return y;
	}

	/**
	 * Returns a line index given an offset from the scollbar selection
	 * 
	 * @param selection
	 * @return
	 */
	int toLineFromVSBSelection(int selection)
	{
		int retval = selection;
		retval /= mLineHeight;
		if (retval > 0) return retval;
		return 0;
	}

	/**
	 * Returns a vertical scrollbar selection correctly scaled for a specific line index.
	 * 
	 * @param line
	 * @return
	 */
	int toVSBSelectionFromLine(int line)
	{
		return line * mLineHeight;
	}

	int getBestSize(String header, String content)
	{
		return getBestSize(header, TextMeasurer.getExtent(Fonts.getSource(), content).x);
	}

	int getBestSize(String header, int contentWidth)
	{
		// A column is as wide as the larger of its header text (normal font) and its content
		// width, so the header label never gets clipped.
		return Math.max(TextMeasurer.getExtent(Fonts.getNormal(), header).x, contentWidth);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		// The cached size is reused without recomputing the column widths, so callers must pass
		// changed=true after the records change.
		if (mCachedSize != null && changed == false)
		{
			return mCachedSize;
		}

		// Starts with a 4-pixel border on each side.
		int width = 2 * 4; // for the border margin
		DisassemblyRecord[] records = mPanel.getDisassembly().getRecords();
		int recordCount = records.length;

		// The ruler column has a fixed width of 14 pixels; the other three follow their content.
		mColumnSizes[0] = 14;
		// The address column fits the longest address among the records (including the panel's
		// address), counted in characters times mCharWidth.
		mColumnSizes[1] = getBestSize(DisassemblyHeaderCanvas_LS.ADDRESS, DisassemblyPanel.getMaxAddressLength(records, mPanel.mAddress)
				* mCharWidth);
		// The opcode column is sized for the text NumberUtils.formatHex gives for -1 with a width
		// of 8, so any opcode up to that length fits.
		mColumnSizes[2] = getBestSize(DisassemblyHeaderCanvas_LS.OPCODE, NumberUtils.formatHex(-1, 8, false));
		mColumnSizes[3] = getBestSize(DisassemblyHeaderCanvas_LS.DISASSEMBLY, DisassemblyPanel.getMaxDisassemblyLength(records) * mCharWidth);

		// Each column wider than 0 adds its width plus a 7-pixel gap; for example, columns 14, 80,
		// 70 and 200 give 8 + 21 + 87 + 77 + 207 = 400.
		for (int columnSize : mColumnSizes)
		{
			if (columnSize > 0) width += columnSize + 7;
		}

		int x = wHint;
		int y = hHint;
		if (wHint == SWT.DEFAULT) x = width;
		if (hHint == SWT.DEFAULT)
		{
			// One extra line of height beyond the record count; for example, 100 records at 16
			// pixels give 1616.
			y = toVSBSelectionFromLine(recordCount + 1);
		}

		mCachedSize = new Point(x, y);
		return mCachedSize;
	}

	/**
	 * Will draw the instruction lines onto the provided GC. This instruction will draw the red line indentifying the instruction selection,
	 * instruction address, opcode and the disassembled elements.
	 * 
	 * @param gc
	 */
	private void drawInstructionLines(OriginGraphics gc)
	{
		// Works in virtual coordinates so the first line follows from the scrolled y.
		Rectangle bounds = getClientArea();
		toVirtual(bounds);
		DisassemblyRecord[] records = mPanel.getDisassembly().getRecords();
		int firstLine = Math.max(toLineFromVSBSelection(bounds.y), 0);
		// The line count is limited both by the viewport height and by the records left after
		// firstLine, so the loop never indexes past the array.
		int lines = Math.min(toLineFromVSBSelection(bounds.height), records.length - firstLine);
		boolean isFocus = CompositeUtils.isFocus(this);
		int y = bounds.y;
		int x;

		mOverlayMsg = null;
		DisassemblyRecord record;

		// The flag is read and cleared in one step, so each user selection request is handled by
		// exactly one paint.
		boolean handleUserSelection = mUserSelection;
		mUserSelection = false;
		if (handleUserSelection)
		{
			mSelectionModel.clear();
		}

		// x restarts at 2 on each row, and each column advances x by its width plus 7, matching
		// the positions used in drawDividers.
		for (int i = 0; i < lines; i++)
		{
			x = 2;
			int col = 0;
			int line = firstLine + i;
			record = records[line];
			gc.setFont(Fonts.getSource());

			// When rebuilding, only source-address lines drawn in this paint join the selection;
			// lines that are not visible are not considered.
			if (handleUserSelection && record.isSourceAddress())
			{
				mSelectionModel.addSelection(Integer.valueOf(line), record);
			}

			// Background priority: selection wins, then label gradient, then program counter, then
			// source address; the last two are only highlighted while the target is stopped.
			boolean isSelected = mSelectionModel.isSelected(Integer.valueOf(line));

			// Row backgrounds start after the ruler column and its gap, so the ruler's own drawing
			// is never covered.
			int rulerOffset = mColumnSizes[0] + 7;
			if (isSelected)
			{
				gc.setBackground(Colors.getSystemSelection(isFocus));
				gc.fillRectangle(rulerOffset, y, gc.getOriginX() + bounds.width - rulerOffset, mLineHeight);
			}
			else if (record.isLabel())
			{
				// Labels get a gradient across the row; while frozen both ends use the frozen
				// color, so the gradient becomes flat.
				gc.setBackground(mFrozen ? Colors.getFrozenBackground() : Colors.getSystemWhite());
				gc.setForeground(mFrozen ? Colors.getFrozenBackground() : Colors.COLORS.createLighter(Colors.getSystemBlue(), 85));
				gc.fillGradientRectangle(rulerOffset, y, gc.getOriginX() + bounds.width - rulerOffset, mLineHeight, true);
			}
			else if (record.isProgramCounter() && !mPanel.isRunning())
			{
				gc.setBackground(DebuggerColors.getInstructionHighlight());
				gc.fillRectangle(rulerOffset, y, gc.getOriginX() + bounds.width - rulerOffset, mLineHeight);
			}
			else if (record.isSourceAddress() && !mPanel.isRunning())
			{
				gc.setBackground(mSourceColor);
				gc.fillRectangle(rulerOffset, y, gc.getOriginX() + bounds.width - rulerOffset, mLineHeight);
			}
			// Selected text uses the selected text color only when the canvas has focus.
			Color textColor = Colors.getSystemText(isFocus && isSelected);
			gc.setForeground(textColor);
			// Draw the threads executing the instruction
			record.drawInfo(mVerticalLineColor, gc, new Rectangle(x - 2, y, mColumnSizes[col] + 7 - 2, mLineHeight), mPanel.isRunning());
			// Resets the background after the ruler cell, because drawInfo may have changed it.
			gc.setBackground(mFrozen ? Colors.getSystemWidgetBackground() : Colors.getSystemWhite());
			x += mColumnSizes[col++] + 7;

			// Address
			IAddress address = record.getAddress();
			// For instructions, the address comes from the disassembled details rather than from
			// the record.
			if (record.hasDetails())
			{
				address = record.getDetails().getDisassembledInstructionAddress();
			}

			// An address is drawn only when the label and details flags differ: a label with no
			// details, or an instruction with details; records with both or neither get no
			// address.
			if (address != null && (record.isLabel() != record.hasDetails()))
			{
				if (isSelected)
				{
					gc.setForeground(Colors.getSystemWhite());
				}
				else if (record.isInline())
				{
					gc.setForeground(Colors.getSystemDarkGreen());
				}
				else
				{
					gc.setForeground(Colors.getSystemBlack());
				}
				gc.drawString(address.toString(), x, y, true);
			}
			x += mColumnSizes[col++] + 7;

			// Opcode
			if ((!record.isLabel()) && record.hasDetails())
			{
				// Opcodes are drawn only for instructions, and null or empty opcode text leaves
				// the column blank.
				String opcode = record.getDetails().getOpcode();

				if (opcode != null && !opcode.isEmpty())
				{
					if (isSelected)
					{
						gc.setForeground(Colors.getSystemWhite());
					}
					else
					{
						gc.setForeground(mFrozen ? Colors.getSystemDarkGray() : Colors.getSystemGray());
					}
					gc.drawString(opcode, x, y, true);
				}
			}
			x += mColumnSizes[col++] + 7;

			// Labels are drawn in the disassembly column; inlined labels get a gray suffix placed
			// right after the label's measured width.
			if (record.isLabel())
			{
				if (isSelected)
				{
					gc.setForeground(Colors.getSystemWhite());
				}
				else
				{
					gc.setForeground(Colors.getSystemBlue());
				}
				gc.drawString(record.getLabel(), x, y, true);
				if (record.isInline())
				{
					Point extent = TextMeasurer.getExtent(gc.getFont(), record.getLabel());
					if (!isSelected)
					{
						gc.setForeground(Colors.getSystemDarkGray());
					}
					gc.drawString(" [inlined]", x + extent.x, y, true); //$NON-NLS-1$
				}
			}
			else if (record.hasDetails())
			{
				// disassemble
				DisassemblyRenderer.draw(gc, Fonts.getSource(), x, y, record.getDetails().getDisassembly(), isSelected, isFocus);
			}

			// The hovered row with a description sets the overlay text and its y; since
			// mOverlayMsg was reset before the loop, moving off such rows hides the overlay.
			if (record.hasDescription())
			{
				if (mOverY >= y && mOverY < (y + mLineHeight))
				{
					mOverlayMsg = record.getDescription();
					mOverlayY = y;
				}
			}
			// Advances past the last column; x is not used again for this row.
			x += mColumnSizes[col++] + 7;

			y += mLineHeight;
		}
	}

	/**
	 * Draws the overlay if {@link #mOverlayMsg} is not null.
	 * 
	 * @param gc
	 */
	private void drawOverlay(OriginGraphics gc)
	{
		// Set only by drawInstructionLines during the same paint, so the overlay shows only while
		// a described row is hovered.
		if (mOverlayMsg != null)
		{
			// A message made only of newline characters splits into an empty array, which draws
			// nothing.
			String[] lines = mOverlayMsg.split("\n"); //$NON-NLS-1$
			if (lines.length == 0)
			{
				return;
			}

			// The overlay starts 10 pixels right of the cursor and 30 pixels below the hovered
			// row's top, so it does not cover the row.
			Point cursor = toControl(Display.getCurrent().getCursorLocation());
			int x = toVirtual(cursor).x + 10;
			int y = mOverlayY + 30;

			gc.setFont(Fonts.getNormal());
			Point descSize = new Point(0, 0);
			Point lineSize = null;

			// The box is as wide as the widest line and as tall as the sum of the line heights,
			// plus 8 and 4 pixels of padding.
			for (String line : lines)
			{
				lineSize = gc.stringExtent(line);
				descSize.x = Math.max(descSize.x, lineSize.x);

				descSize.y += lineSize.y;
			}

			Rectangle rect = new Rectangle(x, y, descSize.x + 8, descSize.y + 4);
			// Moves the box back inside the visible clip area when it would run off the right or
			// bottom edge.
			rect = adjustRectangle(rect, gc.getClipping());
			gc.setBackground(Colors.getSystemInfoBackground());
			gc.fillRectangle(rect);
			gc.setForeground(Colors.getSystemInfoForeground());
			gc.drawWithinRectangle(rect);

			// Every line advances by the height of the last measured line, not by its own height.
			int yy = rect.y + 2;
			assert lineSize != null;
			for (String line : lines)
			{
				gc.drawString(line, rect.x + 4, yy, true);
				yy += lineSize.y;
			}

			// reset the font to the source font
			gc.setFont(Fonts.getSource());
		}
	}

	/**
	 * Moves the rectangle so that it stays within the clipping area.
	 */
	private Rectangle adjustRectangle(Rectangle rect, Rectangle clipping)
	{
		// A box that is already fully inside the clip area is returned unchanged.
		if (clipping.contains(rect.x, rect.y) && clipping.contains(rect.x + rect.width, rect.y + rect.height))
		{
			return rect;
		}
		// Shifts left so the right edge meets the clip edge, but never past the left edge; for
		// example, clip x 0 width 500 and a box at x 450 width 100 moves to x 400.
		if (rect.x + rect.width > clipping.x + clipping.width)
		{
			rect.x = clipping.x + clipping.width - rect.width;
			if (rect.x < clipping.x)
			{
				rect.x = clipping.x;
			}
		}
		if (rect.y + rect.height > clipping.y + clipping.height)
		{
			// Overflow at the bottom flips the box upward by an extra 30 pixels, so it sits above
			// the hovered row instead of over it.
			rect.y = clipping.y + clipping.height - rect.height - 30;
			if (rect.y < clipping.y)
			{
				rect.y = clipping.y;
			}
		}
		return rect;
	}

	/**
	 * Draws the rectangle that displays the Red line selection column.
	 * 
	 * @param gc
	 */
	private void drawLeftColumn(OriginGraphics gc)
	{
		// Fills the ruler column and its gap with the widget background, down the whole visible
		// area.
		Rectangle bounds = toVirtual(getClientArea());
		gc.setBackground(Colors.getSystemWidgetBackground());
		gc.fillRectangle(0, bounds.y, mColumnSizes[0] + 7, (bounds.y + bounds.height));
	}

	/**
	 * Draws the dividers between the opcode, address and source section.
	 * 
	 * @param gc
	 */
	private void drawDividers(OriginGraphics gc)
	{
		Rectangle bounds = toVirtual(getClientArea());
		// Starts at the same x of 2 as the row drawing and walks the first three columns; each
		// divider goes in the middle of a 7-pixel gap (x plus 3).
		int x = 2;
		int halfGap = 3;
		for (int i = 0; i < 4 - 1; i++)
		{
			if (mColumnSizes[i] > 0)
			{
				x += mColumnSizes[i];
				gc.setForeground(Colors.getSystemDivider());
				// This line starts and ends at the same point; the full-height divider is the next
				// drawLine.
				gc.drawLine((x + halfGap), bounds.y, (x + halfGap), bounds.y);
				gc.setForeground(Colors.getOutlineDivider());
				gc.drawLine((x + halfGap), bounds.y, (x + halfGap), (bounds.y + bounds.height));
				x += 7;
			}
		}
	}

	public void adjustScrollIncrements(int charWidth, int lineHeight)
	{
		// Called with the measured character and line size, so each arrow click scrolls by one
		// character or one line.
		getHorizontalBar().setIncrement(charWidth);
		getVerticalBar().setIncrement(lineHeight);
		adjustScrollBars();
	}

	/**
	 * Ensure the line is centered on screen. If it's closed the top or the bottom it will appear on the top or at the bottom for easier
	 * reading.
	 * 
	 * @param index
	 */
	public void refocus(int index)
	{
		ScrollBar slider = getVerticalBar();
		// Puts the line one third of a page below the top; for example, a 20-line page and index
		// 50 give a top line of 50 - 6 = 44. Indexes below a third of a page clamp to 0.
		final int pos = Math.max(index - (toLineFromVSBSelection(slider.getPageIncrement()) / 3), 0);
		// The scroll bar is only moved when the top line changes; the view is redrawn either way.
		if (pos != toLineFromVSBSelection(slider.getSelection()))
		{
			slider.setSelection(toVSBSelectionFromLine(pos));
			redraw();
			adjustScrollBars();
		}

		redrawHeader();
		redraw();
	}

	/**
	 * Ensure the previous or the current focused line is reselected on the screen. Generally used when a refresh or a update block is
	 * completed to restore the view to what a user can remeber.
	 */
	public void refocus()
	{
		// Scroll bars are adjusted first so the scroll range matches the current record count
		// before a selection is set.
		adjustScrollBars();
		int pos = 0;
		Disassembly disassembly = mPanel.getDisassembly();
		// Returns to the line the user was looking at before; only when there is none (a negative
		// index) does it fall back to the current record.
		int oldPos = disassembly.getIndexOfPreviousRecord();

		if (oldPos >= 0)
		{
			pos = oldPos;
		}
		else
		{
			pos = disassembly.getIndexOfCurrentRecord();
		}

		refocus(pos);
	}

	/**
	 * Ensure the lines identified by the lineIndex is visible on screen.
	 * 
	 * @param lineIndex
	 */
	public void showLine(int lineIndex)
	{
		// Indexes outside the records are ignored without scrolling.
		int max = mPanel.getDisassembly().size();
		if (lineIndex >= 0 && lineIndex < max)
		{
			Rectangle bounds = getClientArea();
			int firstLine = toLineFromVSBSelection(getVerticalBar().getSelection());
			int lastLine = (bounds.height / mLineHeight) + firstLine - 1;
			int pageSize = lastLine - firstLine;

			if (lineIndex < firstLine)
			{
				/* The line is above the visible area */
				getVerticalBar().setSelection(toVSBSelectionFromLine(lineIndex));
				redraw();
				adjustScrollBars();
			}
			else if (lineIndex > lastLine)
			{
				/* The line is below the visible area */
				getVerticalBar().setSelection(Math.max((lineIndex * mLineHeight) - (pageSize * mLineHeight), 0));
				redraw();
				adjustScrollBars();
			}

			redraw();
		}
	}

	/**
	 * Determines whether the DisassemblyScrollCanvas is a dragSource.
	 * 
	 * @return true if a drag operation started from this canvas is in progress, false otherwise.
	 */
	public boolean isDragSource()
	{
		return mIsDragging;
	}

	/**
	 * Called when a drag operation has started.
	 * 
	 * @param event
	 *            - the SWT event for this drag.
	 */
	public void dragStart(DragSourceEvent event)
	{
		// The selection model decides if a drag may start; its answer both allows the SWT drag and
		// sets the dragging flag.
		mIsDragging = event.doit = mSelectionModel.canDragStart();
		if (!event.doit)
		{
			return;
		}

		DisassemblyRecord[] records = getSelectedRecords();
		// The memory ranges of the selection are placed in the local transfer now, so dragSetData
		// can hand them out.
		LocalSelectionTransfer.getTransfer().setSelection(getSelectionForClipboard(records));
		// Stores the low 16 bits of the event time as the selection set time.
		LocalSelectionTransfer.getTransfer().setSelectionSetTime(event.time & 0xFFFF);

		/* Tell the DisassemblySelectionModel that the dragging has begun. */
		mSelectionModel.dragStart();
	}

	/**
	 * Used in data transfer operations by drag sources to get the data to be transferred.
	 * 
	 * @param event
	 *            - the SWT event for this drag.
	 */
	public void dragSetData(DragSourceEvent event)
	{
		// The local selection is offered first, then plain text; any other type, or an empty
		// selection, ends with doit false.
		event.doit = true;

		DisassemblyRecord[] records = getSelectedRecords();
		if (records.length > 0)
		{
			// Returns the selection stored in dragStart, not a fresh one.
			if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType))
			{
				event.data = LocalSelectionTransfer.getTransfer().getSelection();
				return;
			}

			if (TextTransfer.getInstance().isSupportedType(event.dataType))
			{
				String text = getTextForRecords(records);
				if (!text.isEmpty())
				{
					event.data = text;
					return;
				}
			}
		}

		event.doit = false;
	}

	/**
	 * Called when a cancelled or succesful move has occurred.
	 * 
	 * @param event
	 *            - the SWT event for this drag.
	 */
	public void dragFinished(DragSourceEvent event)
	{
		// Clears the shared local transfer and resets the hover row, so no overlay stays tied to
		// the old mouse position.
		LocalSelectionTransfer.getTransfer().setSelection(null);
		mSelectionModel.dragFinished();
		mOverY = 0;
		mIsDragging = false;
	}

	/**
	 * Setup drag and drop
	 * 
	 * @param tracker
	 */
	void setupDragAndDropSupport(final AddressTracker tracker)
	{
		/* Setup drag and drop. */
		Transfer[] types = new Transfer[] { LocalSelectionTransfer.getTransfer(), TextTransfer.getInstance() };
		// The canvas offers copy and link drops with both a local selection and a text form;
		// dragStart, dragSetData and dragFinished above are its listener methods.
		DragSource source = new DragSource(this, DND.DROP_COPY | DND.DROP_LINK);
		source.setTransfer(types);
		source.addDragListener(this);
		// The dropper for paste and drop into this canvas is created here, so doPaste can only
		// work after this runs.
		mDropper = new DisassemblyDropper(tracker, this);
	}

	/**
	 * Shows the context menu at the given display location and waits until it is closed.
	 */
	private void popupMenu(Point pt)
	{
		// The menu belongs to the workbench window's shell, and a nested event loop keeps this
		// method running until the menu is hidden or disposed.
		Display display = PlatformUI.getWorkbench().getDisplay();
		Menu contextMenu = new Menu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.POP_UP);

		fillContextMenu(contextMenu);
		contextMenu.setLocation(pt.x, pt.y);
		contextMenu.setVisible(true);

		while (!contextMenu.isDisposed() && contextMenu.isVisible())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		// The menu is disposed after each use; fillContextMenu builds a new one on every
		// right-click.
		contextMenu.dispose();
	}

	void fillContextMenu(Menu menu)
	{
		// The target is the record under the cursor, which may differ from the selected records.
		Point relativePoint = toControl(Display.getCurrent().getCursorLocation());
		mContextMenuItem = getRecordForMousePosition(relativePoint);
		// The selection count is read after MouseDown passed the event to the selection model, so
		// a right-click already counts toward it.
		int selections = mSelectionModel.size();

		// Records without instruction details get no menu items at all.
		if (mContextMenuItem != null && mContextMenuItem.hasDetails())
		{
			final IDisassembledInstruction instruction = mContextMenuItem.getDetails();
			final IAddress address = instruction.getDisassembledInstructionAddress();
			// Copy and paste run the same code as the global action handlers.
			mCopyItem = GlobalActions.createMenuItem(GlobalActions.TYPE.COPY, menu, SWT.CASCADE, new Runnable()
			{
				@Override
				public void run()
				{
					doCopy();
				}
			});

			mPasteItem = GlobalActions.createMenuItem(GlobalActions.TYPE.PASTE, menu, SWT.CASCADE, new Runnable()
			{
				@Override
				public void run()
				{
					doPaste();
				}
			});

			// Paste is disabled while frozen; doPaste also checks the flag.
			if (isFrozen())
			{
				mPasteItem.setEnabled(false);
			}

			GlobalActions.createSeparator(menu);
			mSelectAllItem = GlobalActions.createMenuItem(GlobalActions.TYPE.SELECT_ALL, menu, SWT.CASCADE, new Runnable()
			{
				@Override
				public void run()
				{
					doSelectAll();
				}
			});

			// The run, set-PC, source, register, function and breakpoint items appear only when
			// exactly one record is selected.
			if (selections == 1)
			{
				new MenuItem(menu, SWT.SEPARATOR);
				mRunToDisassemblyLineItem = new MenuItem(menu, SWT.CASCADE);
				// Actions that change the current thread depend on the controller's permissions
				// and on the instruction having an address.
				mRunToDisassemblyLineItem.setEnabled(selections == 1 && address != null
						&& mPanel.getController().getPermissions().canUpdateCurrentThread());
				mRunToDisassemblyLineItem.setText(DisassemblyScrollCanvas_LS.RUN_TO_DISASSEMBLY_LINE);
				mRunToDisassemblyLineItem.addSelectionListener(new SelectionListener()
				{
					@Override
					public void widgetDefaultSelected(SelectionEvent event)
					{
						widgetSelected(event);
					}

					@Override
					public void widgetSelected(SelectionEvent event)
					{
						// The address is the one captured when the menu was filled; errors from
						// the blocking resume are logged, not shown.
						if (mContextMenuItem != null && mContextMenuItem.hasDetails() && address != null)
						{
							try
							{
								mPanel.getController().commands().resumeToHereAndWait(address);
							}
							catch (Exception exception)
							{
								DebuggerPlugin.log(exception);
							}
						}
					}
				});

				mSetPcToInstructionAction = new MenuItem(menu, SWT.CASCADE);
				mSetPcToInstructionAction.setEnabled(selections == 1 && address != null
						&& mPanel.getController().getPermissions().canUpdateCurrentThread());
				mSetPcToInstructionAction.setText(DisassemblyScrollCanvas_LS.SET_PROGRAM_COUNTER);
				mSetPcToInstructionAction.addSelectionListener(new SelectionListener()
				{
					@Override
					public void widgetDefaultSelected(SelectionEvent event)
					{
						widgetSelected(event);
					}

					@Override
					public void widgetSelected(SelectionEvent event)
					{
						if (mContextMenuItem != null && mContextMenuItem.hasDetails() && mPanel.getController() != null && address != null)
						{
							// Sends the address as text to the set-PC command.
							mPanel.getController().commands().setPCCommand(address.toString());
						}
					}
				});

				mShowSourceAction = new MenuItem(menu, SWT.CASCADE);
				mShowSourceAction.setEnabled(selections == 1 && address != null
						&& mPanel.getController().getPermissions().canUpdateCurrentThread());
				mShowSourceAction.setText(ShowInSource_LS.SHOW_SOURCE);
				mShowSourceAction.addSelectionListener(new SelectionListener()
				{
					@Override
					public void widgetDefaultSelected(SelectionEvent event)
					{
						widgetSelected(event);
					}

					@Override
					public void widgetSelected(SelectionEvent event)
					{
						if (mContextMenuItem != null && mContextMenuItem.hasDetails())
						{
							// Show Source uses the record's own address, not the instruction
							// address used by the other actions.
							IAddress itemAddress = mContextMenuItem.getAddress();
							ConnectionController controller = ConnectionManager.getInstance().getCurrentConnection();
							if (controller != null)
							{
								ShowInSource.showInSource(controller, itemAddress);
							}
						}
					}
				});

				mShowInRegisterViewAction = new MenuItem(menu, SWT.CASCADE);
				mShowInRegisterViewAction.setEnabled(selections == 1 && address != null
						&& mPanel.getController().getPermissions().canAccessRegisters());
				mShowInRegisterViewAction.setText(DisassemblyScrollCanvas_LS.SHOW_IN_REGISTER_VIEW);
				mShowInRegisterViewAction.addSelectionListener(new SelectionListener()
				{
					@Override
					public void widgetDefaultSelected(SelectionEvent event)
					{
						widgetSelected(event);
					}

					@Override
					public void widgetSelected(SelectionEvent event)
					{
						// Shows registers from the current details when the instruction names any;
						// otherwise the instruction is disassembled again to get fresh details.
						if (mContextMenuItem != null)
						{
							if (mContextMenuItem.hasDetails())
							{
								if (showRegisterValues(mContextMenuItem.getDetails()))
								{
									return;
								}
							}

							final IAddress addr = mContextMenuItem.getAddress();
							if (addr != null)
							{
								// Disassembling waits for the target, so it runs off the UI
								// thread; showRegisterValues later moves the view update back to
								// the UI thread.
								Task.callOnAnotherThread(new Runnable()
								{
									@Override
									public void run()
									{
										try
										{
											// Disassembles exactly one instruction at the record's
											// address with the panel's current instruction set and
											// byte order.
											Disassembly disassembly = mPanel.getController()
													.commands(false, false)
													.disassembleAndWait(mPanel.getPage().getExecutionContext(), addr,
															1, 0, mPanel.mInstructionSet, mPanel.mSelectedByteOrder,
															0, true, true);
											// The new disassembly is linked to the controller
											// before its records are read.
											disassembly.initialize(mPanel.getController());
											DisassemblyRecord[] records = disassembly.getRecords();
											if (records != null && records.length > 0)
											{
												DisassemblyRecord record = records[0];
												if (record != null)
												{
													IDisassembledInstruction details = record.getDetails();
													// Fresh details replace the context record's details
													// before they are used; an error is shown when there
													// are no details or they name no registers.
													if (details != null)
													{
														/*
														 * Update context menu data
														 */
														mContextMenuItem.setDetails(details);
													}
													if (details != null && showRegisterValues(details))
													{
														return;
													}
													DebuggerPlugin.showError(DisassemblyScrollCanvas_LS.REGISTER_VIEW_ERROR,
															DisassemblyScrollCanvas_LS.NO_REGISTERS,
															null, false);
												}
											}
										}
										catch (InterruptedException e)
										{
											/*
											 * ignore
											 */
										}
										catch (ExecutionException exception)
										{
											DebuggerPlugin.log(exception);
										}
									}
								});
							}
						}
					}

					/**
					 * Display register values.
					 * 
					 * @param inst
					 * @return true if the instruction uses registers and they are being shown.
					 */
					boolean showRegisterValues(IDisassembledInstruction inst)
					{
						// Returns false for null input or an instruction that uses no registers,
						// so the caller can fall back to another lookup.
						if (inst == null)
						{
							return false;
						}

						final Set<RegisterValue> registers = inst.getRegistersUsedByInstruction();
						if (registers != null && !registers.isEmpty())
						{
							/* Inspection must happen in a UI thread */
							UITask.callOnUIThread(new Runnable()
							{
								@Override
								public void run()
								{
									// Runs on the UI thread with the page's anchor, because the
									// register view can only be changed there.
									RegisterView.showRegisterValues(registers, mPanel.getPage().getAnchor());
								}
							});
							return true;
						}
						return false;
					}
				});

				mShowInFunctionViewAction = new MenuItem(menu, SWT.CASCADE);
				mShowInFunctionViewAction.setEnabled(selections > 0 && mPanel.getController().getPermissions().canAccessProgramState());
				mShowInFunctionViewAction.setText(DisassemblyScrollCanvas_LS.SHOW_IN_FUNCTION_VIEW);
				mShowInFunctionViewAction.addSelectionListener(new SelectionListener()
				{
					@Override
					public void widgetDefaultSelected(SelectionEvent event)
					{
						widgetSelected(event);
					}

					@Override
					public void widgetSelected(SelectionEvent event)
					{
						// A set removes duplicate addresses before they are passed to the
						// functions view.
						HashSet<IAddress> addresses = new HashSet<>();
						for (DisassemblyRecord record : getSelectedRecords())
						{
							addresses.add(record.getAddress());
						}
						FunctionsView.showFunctionValues(addresses, mPanel.getPage().getAnchor());
					}
				});
				GlobalActions.createSeparator(menu);
				// The shared breakpoint menu manager is pointed at this instruction's address and
				// size before it adds its items.
				BreakpointMenuManager manager = mPanel.getBreakpointMenuManager();
				manager.setAddress(address);
				manager.setRange(instruction.getInstructionSize());
				manager.fillContextMenu(menu);
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent event)
	{
		// Events already consumed are ignored; the event is then marked consumed, and only
		// unhandled keys set doit back to true.
		if (event.doit == false) return;
		event.doit = false;

		Rectangle bounds = getClientArea();
		// newPos is the line to make visible; these keys scroll the view and do not change the
		// selection.
		int newPos = 0, firstLine = toLineFromVSBSelection(getVerticalBar().getSelection());
		int lastLine = (bounds.height / mLineHeight) + firstLine - 1;
		int pageSize = lastLine - firstLine;
		DisassemblyRecord[] records = mPanel.getDisassembly().getRecords();
		// max is the last valid record index, or -1 when there are no records, which makes every
		// target fail the final bounds check.
		int max = records.length - 1;

		switch (event.keyCode)
		{
			case SWT.ARROW_UP:
				// Ctrl+Up jumps to the nearest selected line above the visible area; when there is
				// none the key is consumed and nothing scrolls.
				if ((event.stateMask & SWT.CTRL) != 0)
				{
					newPos = -1;
					for (int i = (firstLine - 1); i >= 0; i--)
					{
						if (mSelectionModel.isSelected(Integer.valueOf(i)))
						{
							newPos = i;
							break;
						}
					}
					if (newPos < 0)
					{
						return;
					}
				}
				else
				{
					// Plain Up targets the line just above the top, so showLine scrolls up by one
					// line; at the very top it becomes -1 and is dropped by the bounds check.
					newPos = firstLine;
					if (newPos == -1)
					{
						newPos = max;
					}
					else
					{
						newPos--;
					}
				}
				break;
			case SWT.ARROW_DOWN:
				if ((event.stateMask & SWT.CTRL) != 0)
				{
					// Ctrl+Down jumps to the first selected line below the visible area; newPos
					// stays 0 when none is found, which returns early.
					for (int i = (lastLine + 1); i <= max; i++)
					{
						if (mSelectionModel.isSelected(Integer.valueOf(i)))
						{
							newPos = i;
							break;
						}
					}
					if (newPos <= 0)
					{
						return;
					}
				}
				else
				{
					// Plain Down targets the line just past the last visible one, scrolling down
					// by one line.
					newPos = lastLine;
					if (newPos == -1)
					{
						newPos = 0;
					}
					else
					{
						newPos++;
					}
				}
				break;
			case SWT.PAGE_UP:
				newPos = firstLine;
				newPos -= pageSize;
				if (newPos < 0)
				{
					newPos = 0;
				}
				break;
			case SWT.PAGE_DOWN:
				// Page Down targets one page past the last visible line, clamped to the last
				// record, and showLine makes that the bottom line.
				newPos = lastLine;
				newPos += pageSize;
				if (newPos > max)
				{
					newPos = max;
				}
				break;
			case SWT.HOME:
				newPos = 0;
				break;
			case SWT.END:
				newPos = max;
				break;
			case 'f':
				// Only exactly Ctrl+F opens the page search; any other modifier with 'f' falls
				// through to the default case.
				if (event.stateMask == SWT.CTRL)
				{
					mPanel.getPage().search();
					return;
				}
			// Keys not handled here are given back by setting doit to true.
			default:
				event.doit = true;
				return;

		}
		/* Checking the result so that it abids by the correct bounds */
		if (newPos < 0 || newPos > max) return;
		// showLine only scrolls when the target is off screen, so the redraw here covers the case
		// where it is already visible.
		redraw();
		showLine(newPos);
	}

	@Override
	public void keyReleased(KeyEvent event)
	{
		// Do nothing
	}

	@Override
	public void handleEvent(Event event)
	{
		// The superclass handles its scrolling first; the cases below add selection, menu,
		// breakpoint and hover handling.
		super.handleEvent(event);
		switch (event.type)
		{
			case SWT.MouseDown:
				// Focus is taken first and the selection model updated before a right-click menu
				// opens, so the menu sees the new selection.
				setFocus();
				mSelectionModel.handleEvent(event);
				if (event.button == 3)
				{
					// display the menu
					Point pt = new Point(event.x, event.y);
					pt = toDisplay(pt);
					popupMenu(pt);
				}
				break;
			case SWT.MouseDoubleClick:
				// Double-click toggles a breakpoint at the instruction under the cursor, covering
				// its full instruction size; labels and records without details are ignored.
				Point relativePoint = toControl(Display.getCurrent().getCursorLocation());
				DisassemblyRecord record = getRecordForMousePosition(relativePoint);
				if (record != null && record.hasDetails())
				{
					IDisassembledInstruction details = record.getDetails();
					IAddress address = details.getDisassembledInstructionAddress();
					if (address != null)
					{
						BreakpointController.getController(mPanel.getController()).toggleBreakpoint(mPanel.mInstructionSet, address,
								details.getInstructionSize(), false);
					}
				}
				break;
			case SWT.MouseUp:
				mSelectionModel.handleEvent(event);
				break;
			case SWT.MouseMove:
				mSelectionModel.handleEvent(event);
				break;
			case SWT.FocusIn:
				mSelectionModel.handleEvent(event);
				break;
			case SWT.FocusOut:
				mSelectionModel.handleEvent(event);
				break;
			// Only enter and hover events update the hover row, so the description overlay appears
			// when the mouse rests on a row, not on every move.
			case SWT.MouseEnter:
				trackMouse(event);
				break;
			case SWT.MouseHover:
				trackMouse(event);
				break;
			case SWT.MouseExit:
				// Leaving the canvas clears the hover row and redraws, which hides the overlay.
				if (mOverY != 0)
				{
					mOverY = 0;
					redraw();
				}
				break;
			// Scroll bar movement repaints the header so it stays aligned with the canvas.
			case SWT.Selection:
				redrawHeader();
				break;
			case SWT.MouseWheel:
				// A Shift+wheel inside the control's bounds also repaints the header.
				if ((event.stateMask & SWT.SHIFT) == SWT.SHIFT)
				{
					Point size = getSize();
					if ((event.x >= 0) && (event.x < size.x) && (event.y >= 0) && (event.y < size.y))
					{
						redrawHeader();
					}
				}
				break;
		}

	}

	/**
	 * Redraws the canvas when the tracked mouse position changes.
	 */
	void trackMouse(Event event)
	{
		// Stores the hover position as a virtual y, matching the row y values used in
		// drawInstructionLines, and only redraws when it changes.
		int old = mOverY;

		mOverY = toVirtual(new Point(event.x, event.y)).y;
		if (mOverY != old)
		{
			redraw();
		}
	}

	/**
	 * Performs a select all event by marking all the records as selected.
	 */
	public void doSelectAll()
	{
		// Uses the same selection model that painting reads, so the change shows on the next
		// paint.
		mSelectionModel.selectAll();
	}

	DisassemblyRecord getRecordForMousePosition(Point point)
	{
		// Converts the control point to virtual coordinates before getLineIndexAt takes the scroll
		// origin back off.
		Point virtualPoint = toVirtual(point);

		int index = getLineIndexAt(virtualPoint.y);

		if (index >= 0)
		{
			Disassembly disassembly = mPanel.getDisassembly();
			if (disassembly != null && disassembly.size() > index)
			{
				DisassemblyRecord record = disassembly.getRecords()[index];
				return record;
			}
		}
		return null;
	}

	public void doPaste()
	{
		// Pasting is ignored while the view is frozen.
		if (!isFrozen()) mDropper.paste();
	}

	public void doCopy()
	{
		// Puts the selection on the clipboard in two forms: memory ranges for structured consumers
		// and text for everything else.
		DisassemblyRecord[] selectedRecords = getSelectedRecords();
		if (selectedRecords.length > 0)
		{
			ClipboardUtils.setClipboard(getSelectionForClipboard(selectedRecords), getTextForRecords(selectedRecords));
		}
	}

	private IStructuredSelection getSelectionForClipboard(DisassemblyRecord[] selectedRecords)
	{
		// One memory range per record, in the order the selection model returns the records.
		ArrayList<IMemoryRange> ranges = new ArrayList<>();
		for (DisassemblyRecord record : selectedRecords)
		{
			ranges.add(record.getMemoryRange());
		}

		return new StructuredSelection(ranges);
	}

	/**
	 * Return a list of the selected records.
	 * 
	 * @return sub-set of the items in the table.
	 */
	DisassemblyRecord[] getSelectedRecords()
	{
		return mSelectionModel.getSelectedRecords();
	}

	public void clearSelectedRecords()
	{
		mSelectionModel.clear();
	}

	public void setSelectedRecords(TreeMap<Integer, DisassemblyRecord> newSelectedRecords)
	{
		mSelectionModel.setSelectedRecords(newSelectedRecords);
	}

	/**
	 * @return the given records converted to Strings and concatenated, one per line, or null if there are no records.
	 */
	public String getTextForRecords(DisassemblyRecord[] records)
	{
		// Returns null for a null or empty array; every record is followed by the platform line
		// separator, including the last.
		if (records == null || records.length == 0) return null;

		StringBuilder sb = new StringBuilder();
		String nl = System.getProperty("line.separator"); //$NON-NLS-1$
		for (DisassemblyRecord record : records)
		{
			sb.append(record.toString()).append(nl);
		}

		return sb.toString();
	}

	private void hookGlobalActionHandlers()
	{
		// The workbench copy, paste and select-all commands point at this canvas only while it has
		// focus; on focus loss the handlers are removed and the action bars refreshed.
		addFocusListener(new FocusListener()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				IActionBars actionBars = mPanel.getPage().getSite().getActionBars();
				actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), null);
				actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), null);
				actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), null);
				actionBars.updateActionBars();
			}

			@Override
			public void focusGained(FocusEvent e)
			{
				IActionBars actionBars = mPanel.getPage().getSite().getActionBars();
				// A new handler is created on each focus gain, each calling the same method as the
				// matching context menu item.
				actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), new Action()
				{
					@Override
					public void run()
					{
						doCopy();
					}
				});
				actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), new Action()
				{
					@Override
					public void run()
					{
						doPaste();
					}
				});
				actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), new Action()
				{
					@Override
					public void run()
					{
						doSelectAll();
					}
				});
				actionBars.updateActionBars();
			}
		});
	}

	/**
	 * Leaves the page alone while it is busy; otherwise the page becomes normal when it can
	 * refresh and disabled when it cannot.
	 */
	class UpdateEnablement implements Runnable
	{
		@Override
		public void run()
		{
			if (mPanel.getPage().getBusyState() != BusyHelper.BusyState.BUSY)
			{
				mPanel.getPage().setBusyState(mPanel.getPage().canRefresh() ? BusyHelper.BusyState.NORMAL : BusyHelper.BusyState.DISABLED);
			}
		}
	}

	/**
	 * Sets up drag and drop for this canvas, including the dropper that paste needs.
	 */
	public void setTracker(AddressTracker tracker)
	{
		setupDragAndDropSupport(tracker);
	}
}
