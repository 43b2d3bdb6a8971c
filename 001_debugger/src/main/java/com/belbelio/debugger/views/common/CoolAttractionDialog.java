/*
 * Shows a borderless, always-on-top popup shaped like a speech bubble. Its pointer aims at a spot
 * on a control or at the centre of a toolbar item. The popup closes when it is clicked or when the
 * parent control is disposed. The bubble's polygon is built from the measured message plus
 * padding, and that one polygon sets the shell's region and size, drives the painted outline and
 * fixes where the text goes. Moving or resizing the parent control or its shell recomputes
 * location and region. The bubble flips below the anchor when there is no room above it.
 * AttractionTimer defers opening by a delay on the UI thread and reuses or replaces the dialog on
 * each run.
 */
package com.belbelio.debugger.views.common;

import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Fonts;

import java.util.concurrent.TimeUnit;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * This is for displaying a short bit of information that closes if the user
 * does anything but wait 
 * 
 */
public class CoolAttractionDialog implements Listener, ControlListener, DisposeListener {

	/**
	 * Pointer geometry in pixels. The trunk is the narrow neck under the box, and the max values
	 * add the triangular head. They serve as the pointer's extent when the shell is positioned and
	 * when the pointer is kept inside the box's width.
	 */
	static final int POINTER_TRUNK_WIDTH = 9;
	static final int POINTER_TRUNK_HEIGHT = 5;
	static final int POINTER_MAX_WIDTH = 12 + POINTER_TRUNK_WIDTH; // 21
	static final int POINTER_MAX_HEIGHT = 11 + POINTER_TRUNK_HEIGHT; // 16

	private Shell mParentShell;
	/**
	 * Coordinate space of mParentPoint; for a toolbar item this is the item's toolbar.
	 */
	private Control mParentControl; //Control or toolbar Item
	/**
	 * Anchor the pointer aims at, in mParentControl's coordinates; it is converted to display
	 * coordinates on each use.
	 */
	private Point mParentPoint;

	private static final int DEFAULT_POINTER_OFFSET = 15;

	/**
	 * Gap between the anchor and the bubble body, applied above or below depending on inversion;
	 * set it before open() for it to affect the first layout.
	 */
	private int mPointerOffset = DEFAULT_POINTER_OFFSET;

	/**
	 * Padding added to the text extent: the full amount enlarges the box, and half of it offsets
	 * the text from the left and top.
	 */
	private Point mPad = new Point(15,15);
	String mMessage;

	Shell mShell;
	/**
	 * Set only when the user clicks the popup, so AttractionTimer can tell a dismissed dialog from
	 * one closed any other way.
	 */
	private boolean mDone;
	/**
	 * Non-null only for toolbar-anchored dialogs; its widget's bounds are re-read before each
	 * layout so the anchor follows the item.
	 */
	private ActionContributionItem mItem;

	public void setPointerOffset (int pixels) {
		mPointerOffset = pixels;
	}

	CoolAttractionDialog(Control parentControl, String message, Point loc) {
		mParentControl = parentControl;
		mParentShell =  mParentControl.getShell();
		mMessage = message;


		// A null location anchors to the middle of the control's bounds, e.g. bounds
		// (10,20,100,40) give (60,40).
		if (loc == null) {
			//Use the centre
			Rectangle bb = parentControl.getBounds();
			loc = new Point(bb.x + bb.width/2, bb.y + bb.height/2);
		}


		mParentPoint = loc;
	}



	CoolAttractionDialog(ActionContributionItem contributionItem, String message) {
		mItem = contributionItem;
		mMessage = message;
		// The item's toolbar supplies the coordinate space for the item's bounds and the shell the
		// popup belongs to.
		mParentControl = ((ToolItem) mItem.getWidget()).getParent();
		mParentShell =  mParentControl.getShell();

		// Seeds mParentPoint from the item now, so location checks work before open().
		updatePointForToolbarItem();
	}

	/**
	 * 
	 * @param contributionItem toolbar item we are attached to
	 * @param message the text to display
	 */
	public static CoolAttractionDialog createAttractionDialog (ActionContributionItem contributionItem, String message) {
		return new CoolAttractionDialog(contributionItem, message);
	}	

	/**
	 * Create timer controlling the dialog, useful for enforcing a delay.
	 * 
	 * @param contributionItem  toolbar item we are attached to
	 * @param message the text to display
	 * 
	 */
	public static AttractionTimer createAttractionTimer (ActionContributionItem contributionItem, String message, int loadDelay) {
		return new AttractionTimer(contributionItem, message, loadDelay);
	}

	public static CoolAttractionDialog createAttractionDialog (Control parentControl, String message, Point loc) {
		return new CoolAttractionDialog(parentControl, message, loc);
	}	

	public static AttractionTimer createAttractionTimer (Control parentControl, String message, Point loc, int loadDelay) {
		AttractionTimer at = new AttractionTimer(parentControl, message, loadDelay);
		at.setPoint(loc);
		return at;
	}

	public synchronized void open() {
		// Nothing is created when the anchor lies outside the display's client area.
		if (!isValidLocation()) return;
		// Re-reads the toolbar item's centre; the location is checked again below because this can
		// move the anchor.
		updatePointForToolbarItem();
		// Trimless, on-top child of the parent shell; its visible shape comes entirely from the
		// region set below.
		mShell               = new Shell(mParentShell, SWT.NO_TRIM | SWT.ON_TOP);
		mShell.addListener(SWT.Paint, this);
		mShell.addListener(SWT.MouseDown, this);
		mShell.addListener(SWT.Dispose, this);
		// Listening on both the parent control and its shell lets the bubble follow a move or
		// resize of either, and disposal of the control closes it.
		mParentControl.addControlListener(this);
		mParentShell.addControlListener(this);
		mParentControl.addDisposeListener(this);

		if (isValidLocation()) {
			// Workout Location.
			Point loc = getLocation();
			// The location must be set before createRegion, because the polygon is built from the
			// anchor converted into this shell's coordinates.
			mShell.setLocation(loc);

			//Set the size.
			Region region = createRegion();
			Rectangle bb = region.getBounds();
			mShell.setRegion(region);
			// The shell is sized to the region's bounding box.
			mShell.setSize(bb.width,bb.height);
		} else {
			// location is invalid - put somewhere safe that does not generate an exception.
			Point safeLocation = new Point(0, 0);
			// A zero-size shell at the origin stays open but shows nothing.
			mShell.setLocation(safeLocation);
			mShell.setSize(safeLocation);
		}

		mShell.open();
	}

	@Override
	public void controlMoved(ControlEvent e) {
		reposition();
	}

	@Override
	public void controlResized(ControlEvent e) {
		reposition();
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		close();
	}

	/**
	 * Passes the control's current shell, which differs from mParentShell if the control has moved
	 * to another shell.
	 */
	public void reposition () {
		reposition(mParentControl.getShell());
	}

	private void updatePointForToolbarItem () {
		if (mItem == null) {
			return;
		}

		ToolItem ti = (ToolItem) mItem.getWidget(); 
		// A missing or disposed item leaves the last known anchor in place.
		if (ti == null || ti.isDisposed()) {
			return;
		}

		Rectangle bb = ti.getBounds();  //This is in the toolbars client area
		// Centre of the item in toolbar client coordinates, e.g. bounds (48,2,24,22) give (60,13).
		mParentPoint = new Point(bb.x+bb.width/2, bb.y+bb.height/2);
	}

	private synchronized void reposition (Shell shell) {
		// Ignores events before open() or after the popup has closed.
		if (mShell == null || mShell.isDisposed()) {
			return;
		}

		updatePointForToolbarItem();

		// A different shell means the control was reparented, so the popup is rebuilt as a child
		// of the new shell rather than moved.
		if (shell != mParentShell) {
			close ();
			mParentShell = shell;
			open();
			return;
		}

		if (isValidLocation()) {
			// Set the Region
			// Workout Location.
			Region r = mShell.getRegion();
			if (r != null && ! r.isDisposed()) {
				r.dispose();
			}
			Point newLoc = getLocation();
			mShell.setLocation(newLoc);
			r = createRegion();

			//Set the size.
			Rectangle bb = r.getBounds();
			mShell.setRegion(r);
			mShell.setSize(bb.width,bb.height);

		} else {
			// location is invalid - put somewhere safe that does not generate an exception.
			Point safeLoc = new Point(0, 0);
			mShell.setLocation(safeLoc);
			mShell.setSize(safeLoc);

		}
		// Repaint so the buffer is rebuilt for the new shape.
		mShell.redraw();
	}

	public synchronized void close () {
		// Repeated calls return early once the shell is disposed.
		if (mShell == null || mShell.isDisposed()) {
			return;
		}

		if (mParentControl != null && ! mParentControl.isDisposed()) {
			mParentControl.removeControlListener(this);
		}
		
		if (mParentShell != null && ! mParentShell.isDisposed()) {
			mParentShell.removeControlListener(this);
		}
		mShell.removeListener(SWT.Paint, this);
		mShell.removeListener(SWT.MouseDown, this);
		mShell.removeListener(SWT.Dispose, this);
		// The region was allocated by createRegion and is released here before the shell closes.
		Region r = mShell.getRegion();
		if (r != null && !r.isDisposed()) {
			r.dispose();
		}
		mShell.close();
	}

	public Point getDisplayRelativePoint () {
		if (mParentControl == null || mParentPoint == null) {
			return new Point(0,0);
		}
		// Converts the anchor into display coordinates; without a control or anchor it yields
		// (0,0).
		return mParentControl.toDisplay(mParentPoint);
	}

	public Point getShellRelativePoint () {
		if (mShell == null || mShell.isDisposed()) {
			return new Point(0,0);
		}
		// Re-expresses the anchor relative to the popup shell; the polygon's pointer is aimed at
		// this point.
		return mShell.toControl(getDisplayRelativePoint());
	}

	public boolean isDone () {
		return mDone;
	}

	@Override
	public void handleEvent(Event event) {
		switch (event.type) {
		case SWT.Paint:
			draw(event);
			break;
		case SWT.MouseDown:
			// Any click on the popup dismisses it and marks it done.
			mDone = true;
			close();
			break;
		case SWT.Dispose:
			// When the shell is disposed by other means, the control listeners are detached so
			// later moves no longer reach the dead popup.
			if (mParentControl != null && ! mParentControl.isDisposed()) {
				mParentControl.removeControlListener(this);
				mParentShell.removeControlListener(this);
			}
			break;
		}
	}


	private Font getFont() {
		return Fonts.getNormal();
	}

	synchronized private void draw(Event event) {
		// Each paint builds a fresh offscreen image, copies it to the shell and disposes it.
		Image buffer = createBuffer();
		if (buffer != null) {
			event.gc.drawImage(buffer, 0, 0);
			buffer.dispose();
		}
	}

	private Image createBuffer() {
		if (mShell == null) {
			return null;
		}

		// Create the brush,  the rectange size and the pen
		Region r = createRegion();
		Rectangle bb = r.getBounds();
		Image buffer = new Image(mShell.getDisplay(), bb);
		GC gc = new GC(buffer);

		// Set Colours, fonts
		gc.setForeground(Colors.getSystemInfoForeground());
		gc.setBackground(Colors.getSystemInfoBackground());
		gc.setFont(getFont());

		Point loc = getShellRelativePoint();

		// Create polygon to figure out where the text should go.
		Point size = getTextExtent();
		// The polygon is rebuilt here only for its point array, which locates the text.
		int []pa = createPolygon(loc, size);
		gc.fillRectangle(bb);

		// Draw the outline: any pixel with a diagonal neighbour outside the region
		for(int i = bb.x; i < bb.x + bb.width; i++) {
			for(int j = bb.y; j < bb.y + bb.height; j++) {
				if (!r.contains(i - 1, j - 1) || !r.contains(i - 1, j + 1) 
						|| !r.contains(i + 1, j - 1) || !r.contains(i + 1, j + 1)) {
					gc.drawPoint(i, j);
				}
			}
		}
		r.dispose();

		// Draw Text
		Point pt = getInsertionPoint(pa);
		// The text is drawn transparently over the fill.
		gc.drawText(mMessage, pt.x, pt.y, true);
		gc.dispose();

		return buffer;
	}

	private Region createRegion () {
		Region r;
		Point size = getTextExtent();

		//Create a region shape (the pointer part
		r = new Region(mParentShell.getDisplay());
		// Each call allocates a Region that the caller must dispose.
		r.add(createPolygon(getShellRelativePoint(),size));
		return r;
	}


	private Point getInsertionPoint(int[] pa) {
		// pa[46] is the x of the 24th vertex, the box's left edge at 0, so with the default pad
		// the text starts at x 7. Normally pa[47], that vertex's y of 3, gives a text top of 3-2+7
		// = 8. When inverted, pa[45], the flipped y of the 23rd vertex, marks the box's top
		// instead: 19 gives 24.
		if (isInverted()) {
			return new Point(pa[46] + mPad.x/2, (pa[45]-2 + mPad.y/2));
		} 
		return new Point(pa[46] + mPad.x/2, (pa[47]-2 + mPad.y/2));
	}

	private int[] createPolygon(Point pos, Point size) {
		int x = pos.x; //Position we are going to create this from

		// Keeps the pointer x between 21 and size.x - 21 so the head stays within the box. For a
		// 200-wide box, 190 becomes 179. Because getLocation places the shell 21 left of the
		// anchor, x is normally 21 and stays unchanged.
		if (x <  POINTER_MAX_WIDTH) {
			x = POINTER_MAX_WIDTH;
		} else if (x + POINTER_MAX_WIDTH > size.x) {
			x = size.x - POINTER_MAX_WIDTH;
		}

		// The box body is the padded text extent plus one pixel; its height h is where the pointer
		// starts.
		Rectangle rr = new Rectangle(0, 0, size.x + 1, size.y + 1);

		final int BL = POINTER_TRUNK_WIDTH/2;
		final int BW = POINTER_TRUNK_WIDTH;

		// The trunk spans x1 - 1 to x2, that is x-5 to x+5, around the pointer x.
		int x1 = x - BL;
		int x2 = x1 + BW;

		// Vertices run clockwise from the top-left: across the top, down the right edge with
		// stepped corners, along the bottom into the trunk, down to the tip at h + 17, back up,
		// and up the left edge. Their order matters, because getInsertionPoint reads entries 45 to
		// 47.
		int[] pa = new int[] {
				rr.x + 3, rr.y,       			// top left corner
				rr.x + rr.width - 3, rr.y,			// top right corner
				rr.x + rr.width - 2, rr.y + 1,		// right edge
				rr.x + rr.width - 2, rr.y + 2,
				rr.x + rr.width - 1, rr.y + 2,
				rr.x + rr.width, rr.y + 3,
				rr.x + rr.width, rr.y + rr.height - 4,
				rr.x + rr.width - 1, rr.y + rr.height - 3,
				rr.x + rr.width - 2, rr.y + rr.height - 2,
				rr.x + rr.width - 2, rr.y + rr.height - 1,
				rr.x + rr.width - 3, rr.y + rr.height,	// Bottom right corner


				rr.x + x2, rr.y + rr.height,
				rr.x + x2, rr.y + rr.height + POINTER_TRUNK_HEIGHT + 1, // Bottom of pointer trunk

				rr.x + x + POINTER_MAX_WIDTH / 2, rr.y + rr.height + POINTER_TRUNK_HEIGHT + 1,
				rr.x + x, rr.y + rr.height + POINTER_MAX_HEIGHT + 1,		//Bottom of pointer 
				rr.x + x - POINTER_MAX_WIDTH / 2, rr.y + rr.height + POINTER_TRUNK_HEIGHT + 1,
				rr.x + x1 - 1, rr.y + rr.height + POINTER_TRUNK_HEIGHT + 1,	// Bottom of pointer trunk

				rr.x + x1 - 1, rr.y + rr.height,
				rr.x + 3, rr.y + rr.height,		// Bottom left corner							
				rr.x + 2, rr.y + rr.height - 1,	//Left edge
				rr.x + 2, rr.y + rr.height - 2,
				rr.x + 1, rr.y + rr.height - 2,
				rr.x, rr.y + rr.height - 3,
				rr.x, rr.y + 3,
				rr.x + 1, rr.y + 2,
				rr.x + 2, rr.y + 2,
				rr.x + 2, rr.y + 1,
		};

		// Mirrors every y about (maxY - 1) so the pointer comes out of the top. With maxY = h +
		// 17, the tip lands at -1 and the box spans 16 to h + 16.
		if (isInverted()) {
			//Now swap the Y axis else return
			//We need to go from top to bottom and start at 1
			int max = 0;
			for (int i = 1; i < pa.length; i += 2) {
				if (pa[i] > max) {
					max = pa[i];
				}
			}

			//Swap y  locations discounting 0 offset
			max--;
			for (int i = 1; i < pa.length; i+= 2) {
				pa[i] = max - pa[i];
			}
		}

		return pa;
	}

	private Point mTextExtent = null;

	private Point getTextExtent() {
		// Measured once per dialog and cached, with the padding added to both dimensions.
		if (mTextExtent == null) {
			Point size = TextMeasurer.getExtent(getFont(), mMessage);
			mTextExtent = new Point(size.x + mPad.x, size.y + mPad.y);
		}
		return mTextExtent;
	}

	private boolean isValidLocation() {
		// The anchor must fall inside the display's client area.
		return PlatformUI.getWorkbench().getDisplay().getClientArea().contains(getDisplayRelativePoint());
	}

	private boolean isInverted () {
		Point size = getTextExtent();
		Point pos = getDisplayRelativePoint();
		// Same test as getLocation: true when a bubble above the anchor would cross the display
		// top. For example, anchor y 40, extent height 30 and offset 15 give 40-16-30-15 = -21,
		// which is above a top of 0, so the bubble flips.
		int y = pos.y - POINTER_MAX_HEIGHT - size.y - mPointerOffset;

		Rectangle display =  PlatformUI.getWorkbench().getDisplay().getClientArea();
		if (y < display.y  ) {
			return true;
		}
		return false;
	}

	synchronized private Point getLocation() {

		Point size = getTextExtent();
		Point pos = getDisplayRelativePoint();
		// The shell starts 21 left of the anchor, so the pointer drawn at x 21 sits over it.
		int x = pos.x - POINTER_MAX_WIDTH;
		int y = pos.y - POINTER_MAX_HEIGHT - size.y - mPointerOffset;

		Rectangle display =  PlatformUI.getWorkbench().getDisplay().getClientArea();
		int right = display.x + display.width;

		if (y < display.y  ) {
			// With no room above, the shell goes below the anchor by the offset, matching
			// isInverted.
			y = pos.y + mPointerOffset;
		}

		// On right overflow: if the anchor itself is within 21 of the right edge, the box ends 21
		// past the anchor and the pointer clamps to its far end; otherwise the box is pushed flush
		// against the right edge.
		if (x + size.x > right) {
			if (pos.x + POINTER_MAX_WIDTH > right) {
				x = pos.x + POINTER_MAX_WIDTH - size.x;
			} else {
				x = display.x + display.width - size.x;
			}
		}
		Point newLoc = new Point(x, y);
		return newLoc;
	}

	public boolean isDisposed() {
		// False before open(), since no shell exists yet.
		if (mShell != null && mShell.isDisposed()) {
			return true;
		}
		return false;
	}

	/**
	 * This class will throw up the attraction dialog if it is opened explicitly. It has to because it 
	 * use a scheduled thread to wait for users to move the mouse.
	 * 
	 *
	 */
	public static class AttractionTimer implements Runnable {

		/**
		 * The timer holds either a toolbar item or a control with an optional point, and builds
		 * the dialog from whichever was given.
		 */
		CoolAttractionDialog mDialog;
		ActionContributionItem mContributionItem;
		String mTextMessage;
		private int mDelay;
		Control mControl;
		/**
		 * Anchor used when the dialog is built from mControl; null makes the dialog use the
		 * control's centre.
		 */
		Point mPoint;
		private UITask mTask;

		AttractionTimer (ActionContributionItem contributionItem, String message, int loadDelay) {
			mContributionItem = contributionItem;
			mTextMessage = message;
			mDelay = loadDelay;
		}

		AttractionTimer (Control control, String message, int loadDelay) {
			mControl = control;
			mTextMessage = message;
			mDelay = loadDelay;
		}	

		public void setPoint (Point pt) {
			mPoint = pt;
		}

		public Point getPoint () {
			return mPoint;
		}

		public void open() {
			// Schedules run() on the UI thread after mDelay milliseconds; close() needs the
			// returned task.
			mTask = UITask.scheduleOnUIThread(this, null, mDelay, TimeUnit.MILLISECONDS);
		}

		public void close() {
			// Cancels any pending run, then closes the dialog on the UI thread, since SWT widgets
			// may only be touched there.
			mTask.cancel();

			UITask.callOnUIThread(new Runnable() {
				@Override
				public void run() {
					if (mDialog != null) {
						mDialog.close();
						mDialog = null;
					}
				}
			});
		}

		@Override
		public void run() {
			openDialog();
		}


		void openDialog() {	
			// A dialog still showing from an earlier run is moved to the current anchor instead of
			// being recreated.
			if (mDialog != null && !mDialog.isDisposed()) {
				mDialog.reposition();
			} else if (mDialog != null && mDialog.isDone()) {
				close();
			}  else  if (mContributionItem != null) {
				mDialog = new CoolAttractionDialog(mContributionItem, mTextMessage);
				mDialog.open();
			} else if (mControl != null) {
				mDialog = new CoolAttractionDialog(mControl, mTextMessage, mPoint);
				mDialog.open();
			}
		}

		public void dispose () {
			close();
		}
	}
}
