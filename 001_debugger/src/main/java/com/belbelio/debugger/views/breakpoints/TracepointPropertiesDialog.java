/*
 * Shows a blocking, resizable dialog that lists the properties of one tracepoint, given at
 * construction, as read-only label and text pairs. JFace calls createDialogArea, which titles the
 * shell, sets its icon and minimum size, builds a two-column grid and hands it to
 * initializeFields. The area is then packed, and getInitialSize caps the size JFace computes from
 * it. initializeFields first creates every widget, since creation order fixes the row order in the
 * grid, and only then fills in their text. No field can be edited, so OK only closes the dialog.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debugger.plugin.DebuggerHelp;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.TripleClick;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A tracepoint properties dialog.
 */
public class TracepointPropertiesDialog extends TrayDialog
{
    //
    //  Private Constants
    //

    /** Default minimum width of dialog. */
    private static final int MINIMUM_DIALOG_WIDTH = 250;

    /** Default minimum height of dialog. */
    private static final int MINIMUM_DIALOG_HEIGHT = 250;

    /** Default preferred width of the dialog. */
    private static final int PREFERRED_DIALOG_WIDTH = 600;

    /** Default preferred height of the dialog. */
    private static final int PREFERRED_DIALOG_HEIGHT = 610;

    /** Constant string representing an empty value. */
    private static final String EMPTY_STRING = "";  // $NON-NLS-1$

    //
    //  Private Attributes
    //

    /** Icon label. */
    Label mIcon = null;

    /** Tracepoint that is displayed. */
    UXTracepoint mTracepoint;

    //
    //  Public Methods
    //

    /**
     * Create a new tracepoint properties dialog.
     * 
     * @param parent The parent shell
     * @param watchpoint The tracepoint
     */
    public TracepointPropertiesDialog(Shell parent, UXTracepoint watchpoint)
    {
        super(parent);
        mTracepoint = watchpoint;

        // We wish to have a blocking modal dialog with a help button
        setBlockOnOpen(true);
        // Blocking means open() returns only once the dialog is closed. The help flag adds the
        // help button, which uses the context id registered in createDialogArea.
        setDialogHelpAvailable(true);
    }

    //
    //  Protected Methods
    //

    /*
     *  (non-Javadoc)
     * @see org.eclipse.jface.window.Window#isResizable()
     */
    @Override
    protected boolean isResizable()
    {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.window.Window#getInitialSize()
     */
    @Override
    protected Point getInitialSize()
    {
        Point size = super.getInitialSize();
        // This only ever shrinks the size. A computed 800 by 400 becomes 600 by 400, while a
        // computed 300 by 200 keeps its own size.
        return new Point(Math.min(size.x, PREFERRED_DIALOG_WIDTH),
                Math.min(size.y, PREFERRED_DIALOG_HEIGHT));
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        Control control = super.createDialogArea(parent);
        // This id links the dialog area to the help button enabled in the constructor.
        DebuggerHelp.register(control, "com.belbelio.debugger.ux.tracepointProperties"); //$NON-NLS-1$

        // Set the title and minimum size of the dialog
        Shell shell = parent.getShell();
        shell.setText(TracepointPropertiesDialog_LS.TITLE);
        // The tracepoint supplies its own image as the dialog icon.
        shell.setImage(mTracepoint.getImage());
        // This stops the user from shrinking the resizable dialog below 250 by 250 pixels.
        shell.setMinimumSize(MINIMUM_DIALOG_WIDTH, MINIMUM_DIALOG_HEIGHT);

        // The cast relies on Dialog.createDialogArea returning a Composite. Two columns place each
        // label beside its value, one property per row.
        Composite master = new Composite((Composite)control, SWT.NONE);
        master.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        master.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());

        initializeFields(master);

        // Packing after the fields exist lets the computed size reflect their text before
        // getInitialSize limits it.
        control.pack();
        return control;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed()
    {
        // This delegates to the default behaviour, which sets the OK return code and closes the
        // dialog. Nothing is saved, since no field can be edited.
        super.okPressed();
    }

    //
    //  Private Methods
    //

    /**
     * Populate the tracepoint properties dialog fields. Each of the fields is displayed in a
     * separate read-only text row. Fields cannot be modified.
     * 
     * @param master The master tab control.
     */
    private void initializeFields(Composite master)
    {
        // Create tracepoint properties fields and labels
        Label descriptionLabel = new Label(master, SWT.LEFT);
        Text descriptionValue = TripleClick.createText(master, SWT.LEFT);
        descriptionValue.setBackground(Colors.getSystemWidgetBackground());
        // Only the description value grabs extra width. Grid columns share one width, so the whole
        // value column widens as the dialog is resized.
        descriptionValue.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        descriptionValue.setEditable(false);

        Label addressLabel = null;
        Text addressValue = null;
        // The address row exists only when the tracepoint has an address. Without one, the type
        // row sits directly under the description.
        if (mTracepoint.getAddress() != null)
        {
            addressLabel = new Label(master, SWT.LEFT);
            addressValue = TripleClick.createText(master, SWT.LEFT);
            addressValue.setBackground(Colors.getSystemWidgetBackground());
            addressValue.setEditable(false);
        }

        Label typeLabel = new Label(master, SWT.LEFT);
        Text typeValue = TripleClick.createText(master, SWT.LEFT);
        // The type text is set at creation, unlike the other values, which are filled in below
        // after every row exists.
        typeValue.setText(mTracepoint.getType().getTitle());
        typeValue.setBackground(Colors.getSystemWidgetBackground());
        typeValue.setEditable(false);

        Label stateLabel = new Label(master, SWT.LEFT);
        Text stateValue = TripleClick.createText(master, SWT.LEFT);
        stateValue.setBackground(Colors.getSystemWidgetBackground());
        stateValue.setEditable(false);

        Label isEnabledLabel = new Label(master, SWT.LEFT);
        Text isEnabledValue = TripleClick.createText(master, SWT.LEFT);
        isEnabledValue.setBackground(Colors.getSystemWidgetBackground());
        isEnabledValue.setEditable(false);

        // Set tracepoint properties field label and values
        descriptionLabel.setText(TracepointPropertiesDialog_LS.DESCRIPTION_LABEL);
        descriptionLabel.setToolTipText(TracepointPropertiesDialog_LS.DESCRIPTION_TOOLTIP);
        descriptionValue.setText(mTracepoint.print());
        descriptionValue.setToolTipText(TracepointPropertiesDialog_LS.DESCRIPTION_TOOLTIP);

        // Both null checks follow from the single test above, because the address label and text
        // are created together or not at all.
        if (addressLabel != null)
        {
            addressLabel.setText(TracepointPropertiesDialog_LS.ADDRESS_LABEL);
            addressLabel.setToolTipText(TracepointPropertiesDialog_LS.ADDRESS_TOOLTIP);
        }

        if (addressValue != null)
        {
            IAddress value = mTracepoint.getAddress();
            // The address is read a second time here. If that read gives null, the unknown text is
            // shown instead.
            addressValue.setText(value == null ? TracepointPropertiesDialog_LS.UNKNOWN_TEXT
                                               : value.toString());
            addressValue.setToolTipText(TracepointPropertiesDialog_LS.ADDRESS_TOOLTIP);
        }

        typeLabel.setText(TracepointPropertiesDialog_LS.TYPE_LABEL);
        typeLabel.setToolTipText(TracepointPropertiesDialog_LS.TYPE_TOOLTIP);
        typeValue.setToolTipText(TracepointPropertiesDialog_LS.TYPE_TOOLTIP);

        stateLabel.setText(TracepointPropertiesDialog_LS.STATE_LABEL);
        stateLabel.setToolTipText(TracepointPropertiesDialog_LS.STATE_TOOLTIP);
        String errorMessage = mTracepoint.getErrorMessage();
        // A null error message means the tracepoint is valid, so the valid label is shown in the
        // default colour. Otherwise the message itself is shown, in a darkened yellow when
        // isWarning() is true and in red when it is false.
        String state = errorMessage == null ? TracepointPropertiesDialog_LS.VALID_LABEL
                                            : errorMessage;
        if (errorMessage != null)
        {
            stateValue.setForeground(mTracepoint.isWarning()
                                                             ? Colors.COLORS.createDarker(Colors.getSystemYellow(),
                                                                                          50)
                                                             : Colors.getSystemRed());
        }
        stateValue.setText(state);
        stateValue.setToolTipText(TracepointPropertiesDialog_LS.STATE_TOOLTIP);

        isEnabledLabel.setText(TracepointPropertiesDialog_LS.IS_ENABLED_LABEL);
        isEnabledLabel.setToolTipText(TracepointPropertiesDialog_LS.IS_ENABLED_TOOLTIP);
        // String.valueOf produces the unlocalized words true or false, not a message from the
        // bundle.
        isEnabledValue.setText(String.valueOf(mTracepoint.isEnabled()));
        isEnabledValue.setToolTipText(TracepointPropertiesDialog_LS.IS_ENABLED_TOOLTIP);
    }
}
