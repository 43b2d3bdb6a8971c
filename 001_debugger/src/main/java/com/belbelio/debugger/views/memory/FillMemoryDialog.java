package com.belbelio.debugger.views.memory;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.api.UXValue;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.plugin.DebuggerHelp;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.common.AddressTracker;
import com.belbelio.debugger.views.common.StdFieldHandler;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.ValidatingText;

import java.text.MessageFormat;
import java.util.concurrent.ExecutionException;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that fills an inclusive address range with a repeated pattern. Every key release or focus
 * loss in a text field first updates whichever of end or range is disabled, then revalidates the
 * whole dialog.
 */
public class FillMemoryDialog extends TitleAreaDialog implements SelectionListener, KeyListener, FocusListener
{
    private static final String EMPTY_STRING = "";
    /**
     * Newline followed by a space. It ends each message fragment so that several errors stack on
     * separate lines in the title area.
     */
    private static final String NEW_LINE  = "\n ";
    private static final String COLON_SPACE  = ": ";

    /** The controlling memory view. */
    private MemoryPanel mOwner;

    /** The commands instance. */
    private Commands mCommands;

    /**
     * Applied as the shell minimum in createDialogArea, so resizing can never shrink the dialog
     * below this.
     */
    private static final int MINIMUM_DIALOG_WIDTH  = 600;
    private static final int MINIMUM_DIALOG_HEIGHT = 325;


    /** The address group. */
    private Button[] mAddressGroup;

    /** The start value text field. */
    private ValidatingText mStartValue;

    /** The end value text field. */
    private ValidatingText mEndValue;

    /** The range value text field. */
    private ValidatingText mRangeValue;

    /** The fill size combo. */
    Combo mSizeCombo;

    /** The current selection of the size combo. */
    int mComboIndex;

    /** The fill pattern text field. */
    private ValidatingText mPatternValue;

    /** Is the pattern string valid for use. */
    boolean mIsPatternValid = true;

    /** The engine context from the memory panel */
    UXContext mContext;

    /**
     * The execution context is captured once here, and all later evaluation uses it. open() blocks
     * until the dialog closes.
     */
    public FillMemoryDialog(MemoryPanel owner)
    {
        super(owner.getShell());

        mOwner = owner;

        mCommands = mOwner.mController.commands(false, false);

        mContext = mOwner.getContext();

        setBlockOnOpen(true);
        setDialogHelpAvailable(true);
    }

    private void initializeFields(Composite master)
    {
        Composite container = new Composite(master, SWT.NONE);

        container.setLayoutData
        (
            GridDataFactory.fillDefaults()
                           .align(SWT.FILL, SWT.FILL)
                           .grab(true, true)
                           .create()
        );

        container.setLayout
        (
            GridLayoutFactory.swtDefaults()
                             .margins(0, 5)  // don't set the horizontal margins
                             .create()
        );

        Group addressGroup = new Group(container, SWT.NONE);

        addressGroup.setLayoutData
        (
            GridDataFactory.fillDefaults()
                           .grab(true, false)
                           .create()
        );

        addressGroup.setLayout
        (
            GridLayoutFactory.swtDefaults()
                             .numColumns(2)
                             .create()
        );

        addressGroup.setText(FillMemoryDialog_LS.ADDRESS_TITLE);

        Group dataGroup = new Group(container, SWT.NONE);

        dataGroup.setLayoutData
        (
            GridDataFactory.fillDefaults()
                           .grab(true, true)
                           .create()
        );

        dataGroup.setLayout
        (
            GridLayoutFactory.swtDefaults()
                             .numColumns(2)
                             .create()
        );

        dataGroup.setText(FillMemoryDialog_LS.DATA_TITLE);


        Label startLabel = new Label(addressGroup, SWT.LEFT);

        startLabel.setText(FillMemoryDialog_LS.START_LABEL);
        startLabel.setToolTipText(FillMemoryDialog_LS.START_TOOLTIP);

        mStartValue = new ValidatingText(addressGroup, SWT.LEFT | SWT.BORDER);

        // Initial width fits 11 of the widest characters of the field's font.
        mStartValue.getTextWidget().setSize
        (
            TextMeasurer.getMaxCharacterWidth(mStartValue.getFont()) * 11,
            mStartValue.computeSize(SWT.DEFAULT, SWT.DEFAULT).y
        );

        mStartValue.getTextWidget().setToolTipText(FillMemoryDialog_LS.START_TOOLTIP);

        mStartValue.getTextWidget().addKeyListener(this);
        mStartValue.getTextWidget().addFocusListener(this);

        mStartValue.setLayoutData
        (
            GridDataFactory.fillDefaults()
                           .grab(true, false)
                           .create()
        );


        // Index 0 is the end-address radio and index 1 is the range radio. widgetSelected tells
        // them apart by identity.
        mAddressGroup = new Button[2];

        // The end of address button/field
        mAddressGroup[0] = new Button(addressGroup, SWT.RADIO);
        // End mode is the default, so the end field is editable and the range field is derived
        // from it.
        mAddressGroup[0].setSelection(true);
        mAddressGroup[0].setText(FillMemoryDialog_LS.END_LABEL);
        mAddressGroup[0].setToolTipText(FillMemoryDialog_LS.END_TOOLTIP);
        mAddressGroup[0].addSelectionListener(this);

        mEndValue = new ValidatingText(addressGroup, SWT.LEFT | SWT.BORDER);
        mEndValue.getTextWidget().setToolTipText(FillMemoryDialog_LS.END_TOOLTIP);

        mEndValue.getTextWidget().addKeyListener(this);
        mEndValue.getTextWidget().addFocusListener(this);

        mEndValue.setLayoutData
        (
            GridDataFactory.fillDefaults()
                           .grab(true, false)
                           .create()
        );


        // The range of bytes button/field
        mAddressGroup[1] = new Button(addressGroup, SWT.RADIO);
        mAddressGroup[1].setSelection(false);
        mAddressGroup[1].setText(FillMemoryDialog_LS.RANGE_LABEL);
        mAddressGroup[1].setToolTipText(FillMemoryDialog_LS.RANGE_TOOLTIP);

        mAddressGroup[1].addSelectionListener(this);

        mRangeValue = new ValidatingText(addressGroup, SWT.LEFT | SWT.BORDER);

        // Disabled to match radio 0. updateDisabledValue uses the end field's enabled state to
        // decide which field to recompute.
        mRangeValue.setEnabled(false);

        mRangeValue.getTextWidget().setToolTipText
        (
            FillMemoryDialog_LS.RANGE_TOOLTIP
        );

        mRangeValue.getTextWidget().addKeyListener(this);
        mRangeValue.getTextWidget().addFocusListener(this);

        mRangeValue.setLayoutData
        (
            GridDataFactory.fillDefaults()
                           .grab(true, false)
                           .create()
        );


        // The values for the fields
        AddressTracker tracker = mOwner.mAddressTracker;
        IAddress iAddress = tracker.getTrackingAddress();
        long range = tracker.getRange();

        if (iAddress != null)
        {
            // The end is inclusive: start 0x1000 with range 0x100 gives end 0x10FF.
            IAddress end = iAddress.addOffset(range - 1);

            mStartValue.setText(iAddress.toString());
            // fillMemory and validate read the parsed IAddress from getData, not the text. With no
            // tracking address, the data stays unset until validation succeeds.
            mStartValue.setData(iAddress);

            mEndValue.setText(end.toString());
            mEndValue.setData(end);

            // Appending an empty string writes the range as a decimal string.
            mRangeValue.setText(range + EMPTY_STRING);
        }
        else
        {
            mStartValue.setText(EMPTY_STRING);

            mEndValue.setText(EMPTY_STRING);

            mRangeValue.setText(EMPTY_STRING);
        }


        // Create the fill size combo box
        Label sizeLabel = new Label(dataGroup, SWT.LEFT);
        sizeLabel.setText(FillMemoryDialog_LS.SIZE_LABEL);
        sizeLabel.setToolTipText(FillMemoryDialog_LS.FILL_SIZE_TOOLTIP);

        mSizeCombo = new Combo(dataGroup, SWT.DROP_DOWN | SWT.READ_ONLY);

        // The pattern field takes focus later, so focus ends up there.
        mSizeCombo.setFocus();

        mSizeCombo.setToolTipText(FillMemoryDialog_LS.FILL_SIZE_TOOLTIP);

        mSizeCombo.addSelectionListener
        (
            new SelectionListener()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // The combo is read-only, so the index is always one of the four entries, 0 to
                    // 3.
                    mComboIndex = mSizeCombo.getSelectionIndex();
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent e)
                {
                    mComboIndex = mSizeCombo.getSelectionIndex();
                }
            }
        );

        // Setup the labels of the widgets.
        mSizeCombo.add("1 Byte");
        mSizeCombo.add("2 Bytes");
        mSizeCombo.add("4 Bytes");
        mSizeCombo.add("8 Bytes");

        // select() sends no selection event, so mComboIndex keeps its default of 0. If this
        // default changes, mComboIndex must be set to match.
        mSizeCombo.select(0); // Default to byte


        // Create the fill pattern field
        Label patternLabel = new Label(dataGroup, SWT.LEFT);
        patternLabel.setText(FillMemoryDialog_LS.PATTERN_LABEL);
        patternLabel.setToolTipText(FillMemoryDialog_LS.PATTERN_TOOLTIP);

        mPatternValue = new ValidatingText(dataGroup, SWT.LEFT | SWT.BORDER);

        Text text = mPatternValue.getTextWidget();

        text.setToolTipText(FillMemoryDialog_LS.PATTERN_TOOLTIP);
        text.addKeyListener(this);
        text.addFocusListener(this);

        // Focus goes last to the pattern field, and its "0" is selected so typing replaces it.
        text.setFocus();

        text.setText("0");
        text.selectAll();

        mPatternValue.setLayoutData
        (
            GridDataFactory.fillDefaults()
                           .grab(true, false)
                           .create()
        );


        // Make any title setup
        setTitle(FillMemoryDialog_LS.TITLE_MESSAGE);
    }

    /**
     * Whether the dialog can be resized.
     *
     * @return always <code>true</code>.
     */
    @Override
    protected boolean isResizable()
    {
        // Make sure the dialog can be resized
        return true;
    }

    /**
     * Create the dialog area.
     *
     * @param parent the parent {@link Composite} of the dialog's area (the
     *               dialog itself).
     * @return the dialog area control.
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        // Create the dialog area
        Control control = super.createDialogArea(parent);

        DebuggerHelp.register(control, "com.belbelio.debugger.ux.fillMemoryDialog");

        // Customize the shell as necessary
        Shell shell = parent.getShell();

        shell.setText(FillMemoryDialog_LS.TITLE);
        shell.setImage(DebuggerPlugin.getImage("Fill.gif"));

        shell.setMinimumSize(MINIMUM_DIALOG_WIDTH, MINIMUM_DIALOG_HEIGHT);

        Composite master = new Composite((Composite)control, SWT.NONE);

        master.setLayoutData
        (
            GridDataFactory.fillDefaults()
                           .grab(true, true)
                           .create()
        );

        master.setLayout
        (
            GridLayoutFactory.swtDefaults()
                             .numColumns(2)
                             .create()
        );


        // The fields go into a two-column composite inside the title-area dialog's client area.
        initializeFields(master);

        // Packs the area so the initial size fits the created fields.
        control.pack();

        return control;
    }

    /**
     * Creates and lays out the dialog buttons.
     *
     * @param parent the button bar's parent.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        super.createButtonsForButtonBar(parent);
        // Validation has to wait until the buttons exist, because setEnablement needs the OK
        // button. Before this, getButton returns null and enablement is skipped.
        validate();
    }

    /**
     * Interceptor for the cancel button.
     *
     * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
     */
    @Override
    protected void cancelPressed()
    {
        super.cancelPressed();
    }


    /**
     * Interceptor for the ok button.
     *
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed()
    {
        // Do the fill memory command before closing the dialog.
        fillMemory();
        super.okPressed();
    }


    /**
     * Fill the memory range with the pattern value of the specified size.
     */
    private void fillMemory()
    {
        // The fill goes through the current connection, not the owner's controller. With no
        // connection, nothing is filled, yet the dialog still closes.
        ConnectionController cont = ConnectionManager.getInstance().getCurrentConnection();

        if (cont != null)
        {
        // The width is 1 << index: 0→1, 1→2, 2→4, 3→8 bytes. The pattern is passed as trimmed
        // text, not the evaluated value stored in its data.
        cont.commands().fillMemory
        (
            mContext.getExecutionContext(),
            (IAddress)mStartValue.getData(),
            (IAddress)mEndValue.getData(),
            1 << mComboIndex,
            mPatternValue.getText().trim()
        );
    }
    }


    /**
     * Validate startValue, endValue, size, and data.
     */
    void validate()
    {
        // Collects every failure into one message. OK is enabled only if all checks pass.
        boolean enable = true;
        boolean warning = false;

        String message = EMPTY_STRING;
        String errorText;

        boolean valid;

        // Validate the start value
        errorText = validateValuesAsAddress(mStartValue);
        // Identity check. The helpers return the EMPTY_STRING constant itself to signal success,
        // so any other empty string would count as an error.
        boolean startValid = (errorText == EMPTY_STRING);
        mStartValue.setValid(startValid);

        if (!startValid)
        {
            message += FillMemoryDialog_LS.START_LABEL + COLON_SPACE + errorText;
            enable = false;
        }

        // Validate the end value
        errorText = validateValuesAsAddress(mEndValue);
        boolean endValid = (errorText == EMPTY_STRING);
        mEndValue.setValid(endValid);

        if (!endValid)
        {
            message += FillMemoryDialog_LS.END_LABEL + COLON_SPACE + errorText;
            enable = false;
        }

        // The space and ordering checks dereference getData, so they run only when both addresses
        // parsed.
        if (startValid && endValid)
        {
            // Validate if the start address and end are from the same space
            if (((IAddress)mStartValue.getData()).getAddressSpace() !=
                ((IAddress)mEndValue.getData()).getAddressSpace())
            {
                message += MessageFormat.format
                           (
                               FillMemoryDialog_LS.DIFFERENT_ADDRESS_SPACE_ERROR,
                               new Object[] {mStartValue.getText(), mEndValue.getText()}
                           ) +
                           NEW_LINE;
                enable = false;
            }

            // Validate if the start address is less than or equal to the end
            // address, a warning message and stop filling the memory range
            if (((IAddress)mStartValue.getData()).compareTo
                (
                    (IAddress)mEndValue.getData()
                ) > 0)
            {
                message += FillMemoryDialog_LS.INVALID_VALUES_WARNING + NEW_LINE;
                enable = false;
            }
        }

        // Validate the range value
        errorText = validateValues(mRangeValue);
        valid = (errorText == EMPTY_STRING);
        mRangeValue.setValid(valid);

        if (!valid)
        {
            message += FillMemoryDialog_LS.RANGE_LABEL + COLON_SPACE + errorText;
            enable = false;
        }

        // Validate the pattern value
        errorText = validateValues(mPatternValue);
        valid = (errorText == EMPTY_STRING);
        mPatternValue.setValid(valid);

        if (!valid)
        {
            message += FillMemoryDialog_LS.PATTERN_LABEL + COLON_SPACE + errorText;
            enable = false;
        }

        // If the start and range address is valid, validate that the end
        // address is valid. If the range value or start address is invalid,
        // this fails.
        long range = 1;

        // This check runs even when earlier checks failed. Parse failures that surface as
        // IllegalArgumentException are added to the message.
        try
        {
            IExecutionContext ec = mContext.getExecutionContext();

            range = StdFieldHandler.extractLongValue(ec, mCommands,
                                                     mRangeValue.getText(),
                                                     false, false);

            IAddress start = (IAddress)mStartValue.getData();

            // A start that never parsed has no data; its error is already reported above.
            if (start != null)
            {
                // The end is computed numerically: start 0x1000 with range 16 gives 0x100F. It is
                // then passed as a decimal string for the engine to check.
                long end = start.getAddress() +
                           range - 1;

                UXValue result = mOwner.mController.commands(false, false)
                                 .evaluateAddressExpressionAndWait(ec, end + EMPTY_STRING, false);

                IAddress v = result.getAddress();

                if (v == null)
                {
                    message += MessageFormat.format
                               (
                                   FillMemoryDialog_LS.INVALID_RANGE_VALUE_ERROR,
                                   range + EMPTY_STRING
                               ) +
                               NEW_LINE;

                    enable = false;
                }
            }
        }
        catch (IllegalArgumentException exception)
        {
            message += formatExceptionForMessage(exception);
            enable = false;
        }
        catch (InterruptedException exception)
        {
            message += formatExceptionForMessage(exception);
            enable = false;
        }
        catch (ExecutionException exception)
        {
            message += formatExceptionForMessage(exception);
            enable = false;
        }

        // Any failure shows as ERROR. Otherwise the empty message with NONE clears any earlier
        // error.
        setMessage(message, enable ? warning ? IMessageProvider.WARNING : IMessageProvider.NONE : IMessageProvider.ERROR);

        setEnablement(enable);
    }


    /**
     * Utility method used to format exceptions to be added to the message
     * shown in the SWT dialog.
     *
     * @param exception the {@link Exception} to format.
     * @return the formatted message for the exception's details.
     */
    private String formatExceptionForMessage(Exception exception)
    {
        String message = EMPTY_STRING;

        // The cause's message is shown, or the exception's own message when it has no cause.
        Throwable throwable = exception.getCause();

        if (throwable == null)
        {
            throwable = exception;
        }

        if (throwable != null)
        {
            message += throwable.getMessage() + NEW_LINE;
        }

        return message;
    }


    /**
     * Validate the values entered.
     *
     * @param widget the widget being validated.
     * @return the error message; an empty string if the values appear to be valid.
     */
    private String validateValuesAsAddress(ValidatingText widget)
    {
        // Input is trimmed, so whitespace alone counts as empty.
        String widgetValue = widget.getText().trim();

        // Validate the value
        if (EMPTY_STRING.equals(widgetValue))
        {
            return FillMemoryDialog_LS.EMPTY_ADDRESS + NEW_LINE ;
        }

        // Validate that the value gives a valid address
        try
        {
            IExecutionContext ec = mContext.getExecutionContext();
            UXValue result = mOwner.mController.commands(false, false)
                             .evaluateAddressExpressionAndWait(ec, widgetValue, false);

            IAddress address = result.getAddress();

            if (address == null)
            {
                return MessageFormat.format(FillMemoryDialog_LS.INVALID_ADDRESS_VALUE_ERROR,
                                            widget.getText().trim()) +
                       NEW_LINE;
            }

            // Data is replaced only on success. After a failed edit, the widget keeps the last
            // address that parsed.
            widget.setData(address);

            return EMPTY_STRING;
        }
        catch (InterruptedException exception)
        {
            return formatExceptionForMessage(exception);
        }
        catch (ExecutionException exception)
        {
            return formatExceptionForMessage(exception);
        }
    }


    /**
     * Validate the values entered.
     *
     * @param widget the widget being validated.
     * @return the error message; an empty string if the values appear to be valid.
     */
    private String validateValues(ValidatingText widget)
    {
        String widgetValue = widget.getText().trim();


        // Validate the value
        if (EMPTY_STRING.equals(widgetValue))
        {
            return FillMemoryDialog_LS.EMPTY_VALUE + NEW_LINE ;
        }

        // Validate that the value can be evaluated as a numeric value
        try
        {
            IExecutionContext ec = mContext.getExecutionContext();

            // Unlike the address check, this accepts any expression that evaluates to a value.
            UXValue result = mOwner.mController.commands(false, false)
                             .evaluateExpressionAndWait(ec, widgetValue, false);

            // Attempt to extract the raw value, so bad ones like 'Symbol',
            // won't appear
            String v = mContext.getController().getDebugService().getValueService().getValue(mContext.getExecutionContext(), result.getEngineValue());

            // The stored data is the value service's string, not the typed text.
            widget.setData(v);

            return EMPTY_STRING;
        }
        catch (DebugException exception)
        {
            return formatExceptionForMessage(exception);
        }
        catch (InterruptedException exception)
        {
            return formatExceptionForMessage(exception);
        }
        catch (ExecutionException exception)
        {
            return formatExceptionForMessage(exception);
        }
    }


    /**
     * Set the enablement of the Fill Memory command.
     *
     * @param b <code>true</code> will enable the button.
     */
    private void setEnablement(boolean b)
    {
        // Enable/disable the FILL button
        Button okButton = getButton(OK);

        // Null until the button bar has been created.
        if (okButton != null)
        {
            okButton.setEnabled(b);
        }
    }




    ////////////////////////////////////////////////////////////////
    // The KeyListener methods
    ////////////////////////////////////////////////////////////////

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
     */
    public void keyPressed(KeyEvent e)
    {
    }


    /* (non-Javadoc)
     * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
     */
    public void keyReleased(KeyEvent e)
    {
        // The derived field is synced first so that validate sees consistent text.
        updateDisabledValue();
        validate();
    }



    ////////////////////////////////////////////////////////////////
    // The FocusListener methods
    ////////////////////////////////////////////////////////////////

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
     */
    public void focusGained(FocusEvent e)
    {
    }


    /* (non-Javadoc)
     * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
     */
    public void focusLost(FocusEvent e)
    {
        // Same order as keyReleased: sync the derived field, then validate.
        updateDisabledValue();
        validate();
    }


    /**
     * Update the disabled end/range value, given the change in text/data.
     */
    private void updateDisabledValue()
    {
        // Derives whichever of end or range is disabled from the start address and the other
        // field. Any unparsable input leaves the fields unchanged.
        IExecutionContext ec = mContext.getExecutionContext();


        IAddress startAddress = StdFieldHandler.extractValueAsAddress(ec,
                                mCommands, mStartValue.getText(), false/*addNumericTag*/);

        if (startAddress == null)
        {
            return;  // an invalid address, can't update end or range
        }


        // A disabled end field means range mode is selected.
        if (!mEndValue.getTextWidget().isEnabled())  // end address needs updating
        {
            long range;

            try
            {
                range = StdFieldHandler.extractLongValue(ec, mCommands,
                                                         mRangeValue.getText(),
                                                         false, false);

                // A range of 1 gives end equal to start. Zero or a negative range would put the
                // end before the start.
                if (range < 1)  // invalid range, clear the end address so it fails validation
                {
                    mEndValue.setText(EMPTY_STRING);
                    return;
                }

                // Start 0x2000 with range 4 gives end 0x2003.
                IAddress endAddress = startAddress.addOffset(range - 1);  // inclusive

                if (endAddress != null)
                {
                    mEndValue.setText(endAddress.toString());
                }
            }
            catch (IllegalArgumentException e)
            {
                return;
            }
        }
        else  // range needs updating
        {
            IAddress endAddress = StdFieldHandler.extractValueAsAddress(ec,
                                  mCommands, mEndValue.getText(),
                                  false/*addNumericTag*/);

            if (endAddress == null)
            {
                return;  // an invalid address, won't update the range
            }

            // Inclusive: end 0x2003 minus start 0x2000 plus 1 gives 4. If the end is before the
            // start, the zero or negative result is written as is.
            long range = endAddress.getAddress() - startAddress.getAddress() + 1;  // inclusive

            // Written as a decimal string.
            mRangeValue.setText(range + EMPTY_STRING);
        }
    }



    ////////////////////////////////////////////////////////////////
    // The SelectionListener methods
    ////////////////////////////////////////////////////////////////

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent e)
    {
        Object source = e.getSource();

        // This only toggles enablement. The derived value and validation update on the next key or
        // focus event.
        if (source == mAddressGroup[0])
        {
            mEndValue.setEnabled(true);
            mRangeValue.setEnabled(false);
        }
        else if (source == mAddressGroup[1])
        {
            mEndValue.setEnabled(false);
            mRangeValue.setEnabled(true);
        }
    }


    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent e)
    {
        // Default selection is treated the same as a plain selection.
        widgetSelected(e);
    }

}
