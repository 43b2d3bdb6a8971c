/*
 * Shows a message in a popup placed at a point the caller gives. The constructor stores the text
 * and the point. createDialogArea shows the text in a read-only, wrapping field.
 * getDefaultLocation returns the stored point in place of the computed default.
 */
package com.belbelio.debugger.views.common;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Popup showing a read-only message at a fixed location.
 */
public class AttractionDialog extends PopupDialog {

	private String mMessage;
	private Point mPoint;

	public AttractionDialog(Shell parent, String message, Point point) {
		// Null title and info texts leave the popup with no title or info line.
		super(parent, SWT.NONE, false, true, false, false, false, null, null);

		mMessage = message;
		mPoint = point;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		Text textWidget = new Text(dialogArea, SWT.READ_ONLY | SWT.WRAP);
		textWidget.setText(mMessage);
		textWidget.setLayoutData(GridDataFactory.fillDefaults().create());

		return dialogArea;
	}

	@Override
	protected Point getDefaultLocation(Point initialSize) {
		// The point is used as given; nothing here moves it to keep the popup on screen.
		return mPoint;
	}
}
