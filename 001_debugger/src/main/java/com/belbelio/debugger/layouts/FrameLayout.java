/*
 * Arranges a composite's children in a frame chosen by each child's Integer layout data. Top and
 * bottom controls span the full client width, left and right controls fill the height left between
 * them, and middle controls stack down the remaining centre. computeSize fills three shared size
 * fields through computeSizes and combines them. layout sorts children into five lists and places
 * them from the edges inward, so each region gets only what the outer regions leave.
 */
package com.belbelio.debugger.layouts;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class FrameLayout extends Layout {

	/**
	 * Position codes stored as a child's layout data; any other Integer, or data that is not an
	 * Integer, puts the child in the middle.
	 */
	private static final int RIGHT_INT = 4;
	private static final int LEFT_INT = 3;
	private static final int BOTTOM_INT = 2;
	private static final int TOP_INT = 1;
	private static final int MIDDLE_INT = 0;

	public final static Integer MIDDLE = Integer.valueOf(MIDDLE_INT);
	public final static Integer TOP = Integer.valueOf(TOP_INT);
	public final static Integer BOTTOM = Integer.valueOf(BOTTOM_INT);
	public final static Integer LEFT = Integer.valueOf(LEFT_INT);
	public final static Integer RIGHT = Integer.valueOf(RIGHT_INT);

	private Point mTopSize;
	private Point mLeftSize;
	private Point mMiddleSize;
	
	public FrameLayout() {
	}

	/**
	 * Hints and flushCache are ignored; the top group sits above the left and middle groups placed
	 * side by side. Example: a 100x20 top child, a 30x50 left child and an 80x40 middle child give
	 * width max(100, 30+80)=110 and height max(50, 40)+20=70.
	 */
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		Control[] children = composite.getChildren();
		computeSizes(children);
		return new Point( 
			Math.max(mTopSize.x, mLeftSize.x + mMiddleSize.x), 
			Math.max(mLeftSize.y, mMiddleSize.y) + mTopSize.y
		);
	}

	private void computeSizes(Control[] children) {
		mTopSize = new Point( 0, 0 );
		mLeftSize = new Point( 0, 0 );
		mMiddleSize = new Point( 0, 0 );
		
		for (Control control : children) {
			Point size = control.computeSize(-1, -1);
				
			switch( getPosition(control) ) {
			case TOP_INT : 
			case BOTTOM_INT :
				// Bottom controls count with the top group: heights add up and the width is the
				// widest.
				mTopSize.y += size.y;
				mTopSize.x = Math.max(mTopSize.x, size.x);
				break;
				
			case LEFT_INT :
			case RIGHT_INT :
				// Right controls count with the left group: widths add up and the height is the
				// tallest.
				mLeftSize.x += size.x;
				mLeftSize.y = Math.max(mLeftSize.y, size.y);
				break;
				
			default :
				mMiddleSize.y += size.y;
				mMiddleSize.x = Math.max(mMiddleSize.x, size.x);
				break;
			}
		}
	}

	private int getPosition(Control control) {
		int position = MIDDLE_INT;
		Object layoutData = control.getLayoutData();
		if( layoutData instanceof Integer ) {
			position = ((Integer)layoutData).intValue();
		}
		return position;
	}

	protected void layout(Composite composite, boolean flushCache) {
		
		// division of the children
		ArrayList<Control> top = new ArrayList<Control>();
		ArrayList<Control> bottom = new ArrayList<Control>();
		ArrayList<Control> left = new ArrayList<Control>();
		ArrayList<Control> right = new ArrayList<Control>();
		ArrayList<Control> middle = new ArrayList<Control>();
		Control[] children = composite.getChildren();
		for (Control control : children) {
			switch( getPosition(control) ) {
			case TOP_INT : top.add(control); break;
			case BOTTOM_INT : bottom.add(control); break;
			case LEFT_INT : left.add(control); break;
			case RIGHT_INT : right.add(control); break;
			default :  middle.add(control); break;
			}
		}
		
		// layout each of the children
		Rectangle clientArea = composite.getClientArea ();
		
		int x = clientArea.x;
		int y = clientArea.y;
		int w = clientArea.width;
		int h = 0;

		// Top side controls occupy the full client width and their respective height
		for (int i = 0; i < top.size(); i++) {
			Control c = top.get(i);
			h = c.computeSize(-1, -1).y;
			c.setBounds(x, y, w, h);
			y += h;
		}
		
		// The upper corner of the middle of the client area
		int middleTop = y;
		
		// Walking the list backwards from the bottom edge keeps child order from top to bottom.
		y = clientArea.y + clientArea.height;
		for (int i = bottom.size()-1; i >= 0; i--) {
			Control c = bottom.get(i);
			h = c.computeSize(-1, -1).y;
			y -= h;
			c.setBounds(x, y, w, h);
		}
		
		// The bottom corner of the middle of the client area
		int middleBottom = y;
		
		// Check the extreme case
		middleBottom = Math.max( middleBottom, middleTop );

		// Middle left side
		x = clientArea.x;
		y = middleTop;
		// When top and bottom controls exceed the client height, the clamp above makes this zero
		// rather than negative.
		h = middleBottom - middleTop;
		
		for( int i = 0; i < left.size(); i++ ) {
			Control c = left.get(i);
			w = c.computeSize(-1, -1).x;
			c.setBounds(x, y, w, h);
			x += w;
		}
		
		// Middle right side
		int middleLeft = x;
		// Right controls are placed leftward in reverse order, keeping child order left to right;
		// the middle width is clamped the same way as the height.
		x = clientArea.x + clientArea.width;

		for( int i = right.size()-1; i >= 0; i-- ) {
			Control c = right.get(i);
			w = c.computeSize(-1, -1).x;
			x -= w;
			c.setBounds(x, y, w, h);
		}
		
		// The middle right corner of the client area
		int middleRight = x;
		
		// Check the extreme case
		middleRight = Math.max( middleRight, middleLeft );
		
		// Middle controls
		x = middleLeft;
		y = middleTop;
		w = middleRight - middleLeft;

		for( int i = 0; i < middle.size(); i++ ) {
			Control c = middle.get(i);
			// The last middle client occupies the whole height
			if( i == middle.size() - 1 ) {
				// The last middle control takes all remaining height down to middleBottom instead
				// of its preferred height.
				h = middleBottom - y;
			} else {
				h = c.computeSize(-1, -1).y;
			}
			c.setBounds(x, y, w, h);
			y += h;
		}		
	}
}
