/*
 * Marks a tracepoint's line in an editor by drawing the tracepoint's image in the breakpoint
 * layer. The position is worked out on first request and cached. dispose drops the tracepoint and
 * the position, so later calls return null, print as disposed and draw nothing.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.WrappedAnnotation;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.IEditorPart;

public class TracepointAnnotation extends WrappedAnnotation {

	/**
	 * Volatile so that a position cached or cleared on one thread is seen on another.
	 */
	private volatile Position mPosition;
	private UXTracepoint mTracepoint;

	/**
	 * The tracepoint must have a file; it is the annotation's key.
	 */
	public TracepointAnnotation(UXTracepoint tracepoint) {
		super(tracepoint.getFile(), tracepoint, WrappedAnnotation.BREAKPOINT_LAYER);

		mTracepoint = tracepoint;
	}

	@Override
	public Position getPosition(IEditorPart editor) {
		// Resolved once and cached, as a zero-length position at the start of the line.
		if (mPosition == null && mTracepoint != null) {
			try {
				Point range = UXBreakpoint.getLineNumberOffset(mTracepoint.getLineNumber(), 0, editor);
				// A null range or a bad location leaves the position null, so the next call tries
				// again; only the offset in x is used.
				if (range != null)
					mPosition = new Position(range.x);
			} catch (BadLocationException e) {
				DebuggerPlugin.log(e);
			}
		}

		return mPosition;
	}

	@Override
	public String toString() {
		if (mTracepoint == null)
			return "disposed: " + System.identityHashCode(this);

		return mTracepoint.print() + ": " + System.identityHashCode(this);
	}

	@Override
	public void dispose() {
		super.dispose();

		mTracepoint = null;
		mPosition = null;
	}

	public void paint(GC gc, Canvas canvas, Rectangle bounds) {
		if (mTracepoint != null)
			gc.drawImage(mTracepoint.getImage(), bounds.x, bounds.y);
	}

}
