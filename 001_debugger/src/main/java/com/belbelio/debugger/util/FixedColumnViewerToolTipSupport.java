package com.belbelio.debugger.util;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.window.ToolTip;

/**
 * Column viewer tool tip support that does nothing on activation or
 * deactivation once the viewer's control has been disposed.
 */
public class FixedColumnViewerToolTipSupport extends ColumnViewerToolTipSupport
{
	/**
	 * Kept so that activate and deactivate can check whether the viewer's control has been
	 * disposed.
	 */
	private ColumnViewer mViewer;

	/**
	 * Uses NO_RECREATE with automatic activation. The new instance hooks itself onto the viewer,
	 * so it need not be stored.
	 */
	public static void enableFor(ColumnViewer viewer) {
		new FixedColumnViewerToolTipSupport(viewer, ToolTip.NO_RECREATE, false);
	}

  /**
   * Enables tool tip management for the given viewer.
   *
   * @param viewer the viewer the tool tip support is for
   *
   * @see ToolTip#NO_RECREATE
   * @see ToolTip#RECREATE
   */
	public static void enableFor(ColumnViewer viewer, int style)
  {
		new FixedColumnViewerToolTipSupport(viewer, style, false);
  }

	/**
	 * Creates a new tool tip support for the given viewer.
	 *
	 * @param viewer the viewer the tool tip support is for
	 * @param style the style which controls the behavior:
	 *        {@link ToolTip#NO_RECREATE} or {@link ToolTip#RECREATE}
	 * @param manualActivation if <code>true</code> the tool tip must be shown
	 *        programmatically by calling {@link #show(Point)}, otherwise the
	 *        tool tip is shown automatically if the mouse moves within the
	 *        viewer
	 */
  public FixedColumnViewerToolTipSupport(ColumnViewer viewer, int style, boolean manualActivation)
  {
  	super(viewer, style, manualActivation);
  	mViewer = viewer;
	}

	@Override
	public void activate()
	{
		// Calls arriving after the control is disposed, such as during teardown, would touch a
		// disposed widget and throw, so they are ignored.
		if (mViewer == null || !mViewer.getControl().isDisposed())
		{
			super.activate();
		}
	}

	@Override
	public void deactivate()
	{
		if (mViewer != null && !mViewer.getControl().isDisposed())
		{
			super.deactivate();
		}
	}
}
