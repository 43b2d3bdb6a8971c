/*
 * Puts a breakpoint on the breakpoint annotation layer. Its position is the breakpoint's offset in
 * an editor, computed once and cached, and paint draws the breakpoint's image at the given bounds.
 * dispose clears the breakpoint and the cached position, so later calls return null or draw
 * nothing.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debugger.util.WrappedAnnotation;

import java.io.File;

import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.IEditorPart;

public class BreakpointAnnotation extends WrappedAnnotation {
	
	private volatile Position mPosition;
	private UXBreakpoint mBreakpoint;
	
	public BreakpointAnnotation(File file, UXBreakpoint breakpoint) {
		super(file, breakpoint, WrappedAnnotation.BREAKPOINT_LAYER);
		
		mBreakpoint = breakpoint;
	}
	
	@Override
	public Position getPosition(IEditorPart editor) {
		// Cached after the first successful lookup, so later editors reuse that offset; a null
		// offset is retried on the next call. The Position starts at range.x.
		if (mPosition == null && mBreakpoint != null) {
			Point range = mBreakpoint.findOffset(editor);
			if (range != null)
				mPosition = new Position(range.x);
		}
		
		return mPosition;
	}

	@Override
	public String toString() {
		if (mBreakpoint == null)
			return "disposed: " + System.identityHashCode(this);
		
		return mBreakpoint.print() + "(" + (mBreakpoint.isEnabled() ? "ENABLED" : "DISABLED") + "): " + System.identityHashCode(this);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		
		mBreakpoint = null;
		mPosition = null;
		
	}

	public void paint(GC gc, Canvas canvas, Rectangle bounds) {
		// After dispose the breakpoint is null and nothing is drawn.
		if (mBreakpoint != null)
			gc.drawImage(mBreakpoint.getImage(), bounds.x, bounds.y);
		
	}

}
