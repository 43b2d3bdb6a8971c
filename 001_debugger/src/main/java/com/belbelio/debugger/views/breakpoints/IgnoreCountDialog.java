/*
 * Shows a modal dialog that asks for one non-negative whole number, shown as a hit count, and
 * reports whether the user accepted it. open builds the shell, sizes and places it, then runs its
 * own event loop until buttonClicked disposes the shell. The result is SWT.YES for OK, SWT.CANCEL
 * for Cancel, or SWT.NONE if the shell is closed another way. The parsed value is then read with
 * getIgnoreCount. The key listener lets only digits and control keys into the field.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;
import com.belbelio.eclipse.toolkit.widget.TripleClick;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class IgnoreCountDialog extends Dialog implements SelectionListener, KeyListener {

	/**
	 * The text "2147483647" has 10 characters, so the limit is 9. Any run of typed digits, up to
	 * 999999999, therefore fits in an int.
	 */
	private static final int TEXT_LIMIT = String.valueOf(Integer.MAX_VALUE).length() - 1;
	private static final int MINIMUM_DIALOG_WIDTH = 300;

	private boolean mSingleSelection;
	/**
	 * Stays SWT.NONE when the window is closed from its title bar, because only buttonClicked
	 * changes it.
	 */
	private int mResult = SWT.NONE;
	private int mIgnoreCount;
	private Text mIgnoreCountText;
	private Button mOkButton, mCancelButton;
	private Shell mShell;
	private Image mImage = null;

	

	public IgnoreCountDialog(Shell parent, int style, Image image, int ignoreCount, boolean singleSelection) {
		super(parent, style);
		mSingleSelection = singleSelection;
		mIgnoreCount = ignoreCount;
		mImage = image;
	}


	public int open() {

		mShell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		mShell.setText(IgnoreCountDialog_LS.SET_HIT_COUNT_TITLE);
		mShell.setImage(mImage);
		
		GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.numColumns = 2;
		mShell.setLayout(layout);

		Label label = new Label(mShell, SWT.LEFT);
		label.setText((mSingleSelection) ? IgnoreCountDialog_LS.NEW_HIT_COUNT : IgnoreCountDialog_LS.NEW_HIT_COUNTS);
		GridDataFactory.swtDefaults().applyTo(label);

		// blank spacer
		createSpacer(mShell, 2, 1);

		mIgnoreCountText = TripleClick.createText(mShell, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		mIgnoreCountText.setTextLimit(TEXT_LIMIT);
		// Only a positive count is shown, so a count of 0 opens with an empty field.
		if (mIgnoreCount > 0) {
			mIgnoreCountText.setText(String.valueOf(mIgnoreCount));
		}
		mIgnoreCountText.setFocus();

		// blank spacer
		createSpacer(mShell, 2, 1);

		// Buttons
		Composite wrapper = new Composite(mShell, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(true).applyTo(wrapper);
		// End alignment with grab pushes the button pair to the lower right of its cell as the
		// resizable shell grows.
		GridDataFactory.fillDefaults().align(SWT.END, SWT.END).span(1, 1).grab(true, true).applyTo(wrapper);
		
		mOkButton = createPushButton(wrapper, IgnoreCountDialog_LS.HIT_COUNT_OK, 1);
		mCancelButton = createPushButton(wrapper, IgnoreCountDialog_LS.HIT_COUNT_CANCEL, 1);

		mOkButton.addSelectionListener(this);
		mCancelButton.addSelectionListener(this);
		mIgnoreCountText.addKeyListener(this);

		// Align buttons widths
		int width = mOkButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		int cancelWidth = mCancelButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;

		// Both buttons get one shared width hint. For example, OK at 60 px and Cancel at 80 px
		// gives 80 + 32 = 112 px for both. When Cancel is not wider, the OK width is used
		// unchanged.
		if (cancelWidth > width) {
			width = cancelWidth + 32;	
		}
		GridDataFactory.swtDefaults().hint(width, SWT.DEFAULT).applyTo(mOkButton);
		GridDataFactory.swtDefaults().hint(width, SWT.DEFAULT).applyTo(mCancelButton);
				
		// Align label widths
		int labelWidth = label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		int textWidth = mIgnoreCountText.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;

		// A field narrower than the label is widened to the label width plus 32 px.
		if (textWidth < labelWidth) {
			textWidth = labelWidth + 32;	
		}
		GridDataFactory.swtDefaults().hint(textWidth, SWT.DEFAULT).applyTo(mIgnoreCountText);
		
		// Ensure a minimum width
		mShell.pack();
		Point size = mShell.getSize();
		// pack gives the preferred size first, and only the width is raised, to 300 px.
		if (size.x < MINIMUM_DIALOG_WIDTH) {
			mShell.setSize(MINIMUM_DIALOG_WIDTH, size.y);
		}
		
		// Centre horizontally over the parent shell, one third of the free space above, kept on screen
		Rectangle appBounds = mShell.getParent().getShell().getBounds();
		size = mShell.getSize();
		Rectangle displayBounds = mShell.getDisplay().getClientArea();
		// For example, a parent at x = 100 and 1000 px wide with a 300 px dialog gives 100 + 500 -
		// 150 = 450. A parent 800 px tall with a 150 px dialog puts y at 650 / 3 = 216 px below
		// the parent's top.
		int x = appBounds.width / 2 - size.x / 2 + appBounds.x;
		int y = (appBounds.height - size.y) / 3 + appBounds.y;
		
		if (x + size.x > displayBounds.width + displayBounds.x) {
			x = displayBounds.width + displayBounds.x - size.x;
		}
		if (y + size.y > displayBounds.height + displayBounds.y) {
			y = displayBounds.height + displayBounds.y - size.y;
		}
		// The left and top clamps run after the right and bottom ones. A dialog larger than the
		// display therefore keeps its top-left corner on screen.
		if (x < displayBounds.x) {
			x = displayBounds.x;
		}
		if (y < displayBounds.y) {
			y = displayBounds.y;
		}
		mShell.setLocation(x, y);
		
		mShell.open();
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed, either by buttonClicked or by the window
		// manager.
		while (!mShell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		return mResult;
	}


	/**
	 * Helper method to add blank spacers.
	 * @param parent The parent composite.
	 * @param height The vertical size of the spacer.
	 * @param span The horizontal span.
	 */
	private void createSpacer(Composite parent, int height, int span) {

		// blank spacer
		Composite spacer = new Composite(parent, SWT.NONE);
		GridDataFactory.swtDefaults().span(span, 1).minSize(1, height).hint(1, height).applyTo(spacer);
	}


	/**
	 * Helper method to create a push button.
	 * @param parent The parent composite.
	 * @param string The button label.
	 * @param span The horizontal span.
	 */
	private Button createPushButton(Composite parent, String string, int span) {

		Button button = new Button(parent, SWT.PUSH);
		button.setText(string);
		GridDataFactory.swtDefaults().span(span, 1).applyTo(button);

		return button;
	}


	/**
	 * Holds the parsed field value only after OK. Otherwise it returns the count given to the
	 * constructor. A negative value is stored back as 0.
	 */
	public int getIgnoreCount() {

		if (mIgnoreCount < 0) {
			mIgnoreCount = 0;
		}
		return mIgnoreCount;
	}


	// SelectionListener implementation
	public void widgetDefaultSelected(SelectionEvent evt) {

		buttonClicked(evt.widget);
	}


	public void widgetSelected(SelectionEvent evt) {

		buttonClicked(evt.widget);
	}


	/**
	 * Matches by identity, so events from any other widget are ignored. Both paths close and then
	 * dispose the shell, which ends the loop in open.
	 */
	private void buttonClicked(Widget widget) {

		if (widget == mOkButton) {
			mResult = SWT.YES;
			// The trimmed text is parsed by NumberUtils, with 0 as the second argument.
			mIgnoreCount = NumberUtils.getLocalizedInteger(mIgnoreCountText.getText().trim(), 0);
			mShell.close();
			mShell.dispose();

		} else if (widget == mCancelButton) {
			mResult = SWT.CANCEL;
			mShell.close();
			mShell.dispose();
		}
	}


	// KeyListener implementation
	public void keyPressed(KeyEvent e) {
		
		// Enter in the field commits the value exactly like the OK button.
		if (e.character == '\r') {
			buttonClicked(mOkButton);

		} else if (Character.isDigit(e.character)) {
			e.doit = true;

		} else if (Character.isISOControl(e.character)) {
			e.doit = true;

		} else {
			// Blocks every other character, including '-' and grouping separators, so no sign or
			// punctuation can be typed.
			e.doit = false;
		}
	}

	public void keyReleased(KeyEvent e) {}

}
