package com.belbelio.debugger.widget;

import com.belbelio.eclipse.toolkit.utility.text.TextFilter;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.TripleClick;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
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
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog which displays a standard blocking modal dialog (with OK and Cancel buttons) with
 * additionally a checkbox displayed with its own message.
 *
 */
public class CheckboxDialog extends Dialog implements SelectionListener
{
	/**
	 * Minimum width
	 */
	private static final int MINIMUM_DIALOG_WIDTH = 100;
	
	/**
	 * Maximum width
	 */
	private static final int MAXIMUM_DIALOG_WIDTH = 600;

	/**
	 * Empty string
	 */
	private static final String EMPTY_STRING = "";

	/**
	 * Mother shell
	 */
	private Shell mShell;
	
	/**
	 * Informative message
	 */
	private String mMessage;

	/**
	 * Checkbox message
	 */
	private String mCheckboxMessage;

	/**
	 * Whether this checkbox is enabled or not.  Default is enabled.
	 */
	private boolean mCheckboxEnabled = true;

	/**
	 * Ok and Cancel buttons
	 */
	private String mOkButtonText, mCancelButtonText;  

	/**
	 * Built in controls (push buttons / check box)
	 */
	private Button mOkButton, mCancelButton, mCheckBox;  

	/**
	 * Result
	 */
	private int mResult;

	/**
	 * Tooltip for the checkbox itself
	 */
	private String mCheckBoxTooltipText;

	/**
	 * Image for the shell
	 */
	private Image mImage;

	/**
	 * Whether checked or not
	 */
	private boolean mChecked;
	
	/**
	 * Builtin OS icon SWT Id.
	 */
	private int mIconId = SWT.ICON_QUESTION;

	/**
	 * Constructor
	 * @param parent Parent shell
	 * @param style Shell style bits
	 * @param image Image for shell
	 * @param iconId SWT (error/information/ etc..)
	 */
	public CheckboxDialog(Shell parent, int style, Image image, int iconId)
	{
		super(parent, style);
		mImage = image;
		mChecked = false;
		// The result stays SWT.NONE unless OK or Cancel is pressed, so closing through the
		// window's close button makes open return SWT.NONE.
		mResult = SWT.NONE;
		// Every text starts as an empty string and each setter maps null to empty, because SWT
		// setText rejects null and open passes these straight to the widgets.
		mMessage = EMPTY_STRING;
		mCheckboxMessage = EMPTY_STRING;
		mOkButtonText = EMPTY_STRING;
		mCancelButtonText = EMPTY_STRING;
		mCheckBoxTooltipText = EMPTY_STRING;
		
		// Only the four standard SWT message icons are accepted. Any other id keeps the default
		// question icon, so getSWTImage always gets one of these.
		if( (iconId == SWT.ICON_QUESTION) || (iconId == SWT.ICON_INFORMATION) || (iconId == SWT.ICON_WARNING) || (iconId == SWT.ICON_ERROR) )
		{
			mIconId = iconId;
		}
	}

	/**
	 * Creates a push button
	 * @param parent Parent widget
	 * @param title Title
	 * @param span Number of columns to span over.
	 * @return The button created
	 */
	private Button createPushButton(Composite parent, String title, int span)
	{
		// Create
		Button button = new Button(parent, SWT.PUSH);		
		button.setText(title);
		GridDataFactory.swtDefaults().span(span, 1).applyTo(button);
		return button;
	}

	/**
	 * Creates an empty control of the specified height and span area
	 * @param parent Parent control
	 * @param height Height
	 * @param span Columns to span over
	 */
	private void createSpacer(Composite parent, int height, int span)
	{
		Composite spacer = new Composite(parent, SWT.NONE);
		// Setting both the minimum size and the hint to the height keeps the spacer that tall even
		// when the grid shrinks.
		GridDataFactory.swtDefaults().span(span, 1).minSize(1, height).hint(1, height).applyTo(spacer);
	}

	/**
	 * @return Checkbox message
	 */
	public String getCheckboxMessage() 
	{
		return mCheckboxMessage;
	}

	/**
	 * @return Informative message
	 */
	public String getMessage() 
	{
		return mMessage;
	}

	/**
	 * @return Whether the checkbox was checked
	 */
	public boolean  isCheckboxChecked()
	{
		return mChecked;
	}

	/**
	 * Shows the dialog
	 * @return SWT.YES or SWT.CANCEL result code, SWT.NONE if closed otherwise
	 */
	public int open() 
	{
		// Seriously not the default SWT behaviour to attach very important platform 
		// system menu (Alt-F4 etc..)
		mShell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.CLOSE);		
		mShell.setText(getText());
		mShell.setImage(mImage);

		GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.numColumns = 2;
		mShell.setLayout(layout);
	
		// First row is the native OS icon
		Label iconLabel = new Label(mShell, SWT.LEFT);
		iconLabel.setImage(getSWTImage(mIconId));
		GridDataFactory.swtDefaults().applyTo(iconLabel);
	
		Text messageText = TripleClick.createText(mShell, SWT.WRAP | SWT.READ_ONLY);
		messageText.setEditable(false);
		messageText.setBackground(Colors.getSystemWidgetBackground());
		messageText.setText(mMessage);
		
		// Size up the text: count the lines of the message
		int newLines = 1;
		for(int index = 0; ; newLines++)
		{
			index = mMessage.indexOf('\n', index + 1);
			
			if( index == -1 )
			{
				break;
			}

		}
		
		Point point = messageText.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		if( point.x > MAXIMUM_DIALOG_WIDTH )
		{
			// Estimates the wrapped height with integer division. For example, a 1500x40 px
			// message of 2 lines becomes (40/2)*(1500/600+2+1) = 20*5 = 100 px high and 600 px
			// wide.
			point.y = (point.y / newLines) * (((point.x / MAXIMUM_DIALOG_WIDTH) + newLines + 1));
			point.x = MAXIMUM_DIALOG_WIDTH;
		}
		
		// Apply the computed size to the message
		GridDataFactory.swtDefaults().hint(point.x, point.y).applyTo(messageText);

		// 1 row spaces
		createSpacer(mShell, 2, 1);
		// In the two-column grid, the first two spacers form an empty row and the third fills the
		// icon column, so the checkbox lines up under the message.
		createSpacer(mShell, 2, 1);
		createSpacer(mShell, 2, 1);

		// The checkbox with its message
		mCheckBox = new Button(mShell, SWT.CHECK);
		mCheckBox.setText(mCheckboxMessage);
		mCheckBox.setToolTipText(TextFilter.filterForToolTip(mCheckBoxTooltipText));
		mCheckBox.setEnabled(mCheckboxEnabled);

		// 1 row spaces
		createSpacer(mShell, 2, 1);

		// Buttons
		Composite wrapper = new Composite(mShell, SWT.NONE);
		
		// Grid layout requires is its own grid
		GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(true).applyTo(wrapper);
		// The buttons get their own two-column equal-width grid, nested in the shell's second
		// column and pushed to the bottom right.
		GridDataFactory.fillDefaults().align(SWT.END, SWT.END).span(1, 1).grab(true,  true).applyTo(wrapper);
		
		mOkButton = createPushButton(wrapper, mOkButtonText, 1);
		mCancelButton = createPushButton(wrapper, mCancelButtonText, 1);				
		
		// OK gets the initial keyboard focus.
		mOkButton.setFocus();
		// The dialog is the listener for all three controls, and buttonClicked tells them apart by
		// widget identity.
		mOkButton.addSelectionListener(this);
		mCancelButton.addSelectionListener(this);	
		mCheckBox.addSelectionListener(this);

		// Make both buttons the same width
		int maxWidth = mOkButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		int widthOfCancelButton = mCancelButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		// Both buttons take maxWidth. For example, OK at 60 and Cancel at 70 gives 102 each, while
		// OK at 70 and Cancel at 60 gives 70 each.
		if( widthOfCancelButton > maxWidth )
		{
			// Extra trim
			maxWidth = widthOfCancelButton + 32;
		}		
		
		// Pin so they are of the same width		
		GridDataFactory.swtDefaults().hint(maxWidth, SWT.DEFAULT).applyTo(mOkButton);
		GridDataFactory.swtDefaults().hint(maxWidth, SWT.DEFAULT).applyTo(mCancelButton);		
		
		mShell.pack();

		// Ensure that the default width is big enough
		Point size = mShell.getSize();
		// Widens only, keeping the packed height, so a very short message still gets at least a
		// 100 px wide dialog.
		if( size.x < MINIMUM_DIALOG_WIDTH )
		{
			mShell.setSize(MINIMUM_DIALOG_WIDTH, size.y);
		}

		Rectangle parentSize = mShell.getParent().getShell().getBounds();		
		size = mShell.getSize();
		Rectangle clientArea = mShell.getDisplay().getClientArea();
		// Centres horizontally on the parent shell and places the dialog one third of the way
		// down. For example, a parent at x=100 and width 800 with a 300 wide dialog gives 350. A
		// parent at y=50 and height 600 with a 150 high dialog gives 200.
		int locationX = ((parentSize.width / 2) - (size.x / 2)) + parentSize.x;
		int locationY = ((parentSize.height - size.y) / 3) + parentSize.y;

		// Ensure on screen (i.e is client area portrayed to user - physical screen may be larger!)
		if( (locationX + size.x) > (clientArea.width + clientArea.x) )
		{
			locationX = (clientArea.width + clientArea.x) - size.x;
		}
		if( (locationY + size.y) > (clientArea.height) )
		{
			locationY = clientArea.height - size.y;
		}
		
		// Ensure top - left visible
		if( locationX < clientArea.x )
		{
			locationX = clientArea.x;
		}
		if( locationY < clientArea.y )
		{
			locationY = clientArea.y;
		}

		// Open the dialog
		mShell.setLocation(locationX, locationY);
		mShell.open();

		// Event loop until shell finished
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed, either by buttonClicked or by the window
		// being closed.
		while (!mShell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		
		return mResult;
	}
	
	/**
	 * Sets the cancel button text
	 * @param cancelButtonText
	 */
	public void setCancelButtonText(String cancelButtonText)
	{
		if( null == cancelButtonText )
		{
			mCancelButtonText = "";
		}
		else
		{
			mCancelButtonText = cancelButtonText;
		}
	}

	/**
	 * Sets the checkbox text
	 * @param checkBoxMessage Text to give to the checkbox for user to see
	 */
	public void setCheckboxMessage(String checkBoxMessage)
	{
		if( null == checkBoxMessage )
		{
			mCheckboxMessage = "";
		}
		else
		{
			mCheckboxMessage = checkBoxMessage;
		}
	}

	/**
	 * Sets the checkbox tooltip text
	 * @param tooltipText Tool tip text
	 */
	public void setCheckboxToolTipText(String tooltipText)
	{
		if( null == tooltipText )
		{
			mCheckBoxTooltipText = "";
		}
		else
		{
			mCheckBoxTooltipText = tooltipText;
		}
	}

	/**
	 * Sets the main message text
	 * @param message Main message text
	 */
	public void setMessage(String message)
	{
		if( null == message )
		{
			mMessage = "";
		}
		else
		{
			mMessage = message;	
		}
	}

	/**
	 * Sets the ok button text
	 * @param okButtonText ok button text
	 */
	public void setOkButtonText(String okButtonText)
	{
		if( null == okButtonText )
		{
			mOkButtonText = "";
		}
		else
		{
			mOkButtonText = okButtonText;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent evt) 
	{
		buttonClicked(evt.widget);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent evt) 
	{
		buttonClicked(evt.widget);
	}

	/**
	 * Handles when a button is clicked - OK, Cancel or the checkbox
	 * @param widget Widget which was clicked
	 */
	private void buttonClicked(Widget widget) 
	{
		if( widget == mOkButton )
		{
			mResult = SWT.YES;
			// The result is stored before dispose, because disposing ends the event loop in open,
			// which then returns mResult.
			mShell.close();
			mShell.dispose();
		}
		else if( widget == mCancelButton )
		{
			mResult = SWT.CANCEL;
			mShell.close();
			mShell.dispose();
		}		
		else if( widget == mCheckBox )
		{
			// The state is copied on every toggle because the checkbox is disposed before open
			// returns. isCheckboxChecked reads this field instead.
			mChecked = mCheckBox.getSelection();
		}		
	}

	/**
	 * Sets whether this checkbox is enabled or not.  Default is enabled.
	 * @param enabled true if enabled
	 */
	public void setCheckboxEnabled(boolean enabled)
	{
		mCheckboxEnabled = enabled;
	}
	
	/**
	 * Gets a system image from the workbench display
	 * @param iconId SWT icon id
	 * @return Image
	 */
	private Image getSWTImage(int iconId)
	{
		// Needs a running workbench. System images belong to the display and must not be disposed
		// by the caller.
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		return display.getSystemImage(iconId);
	}
}
