/*
 * Dialog that collects a start address, either an end address or a length, an image format and an
 * output file, and dumps that memory range to the file through the current connection. Each key
 * release or focus loss in a field first derives the disabled End or Range field from the editable
 * ones, then reruns validate, which updates the title-area message and the OK button.
 * validateValues caches each evaluated IAddress as the field's widget data, and export later reads
 * the start and end from there. On OK, an existing file may need confirmation and is deleted
 * before the image is written.
 */
package com.belbelio.debugger.views.memory;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.image.ImageFormat;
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
import com.belbelio.debugger.views.control.PathSubstitutionDialog;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.utility.text.VariableResolver;
import com.belbelio.eclipse.toolkit.widget.TripleClick;
import com.belbelio.eclipse.toolkit.widget.ValidatingText;

import java.io.File;
import java.text.MessageFormat;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * The dialog is its own listener: key and focus events from the value fields, and selection events
 * from the two radio groups, all come back to this instance.
 */
public class ExportMemoryDialog extends TitleAreaDialog implements SelectionListener, KeyListener, FocusListener
{
    /**
     * Preference key holding the full name of the last file picked in the filesystem browser; it
     * is written only after a non-null choice.
     */
    public static final String LAST_MEMORY_EXPORT_PATH_KEY = "com.belbelio.debugger.views.memory.ExportMemoryDialog.LastUsedScriptPath";

    /**
     * Also used as the success marker from validateValues. validate compares that result by
     * identity, so success must return this exact constant.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Supplies the controller, the UX context and the address tracker used to prefill the fields.
     */
    private MemoryPanel mOwner;
    /**
     * Fetched once in the constructor for StdFieldHandler parsing. validateValues and the
     * end-address check ask the controller for commands again on each call.
     */
    private Commands mCommands;

    /**
     * Applied to the shell as its minimum size in createDialogArea, since the dialog is resizable.
     */
    private static final int MINIMUM_DIALOG_WIDTH  = 600;
    private static final int MINIMUM_DIALOG_HEIGHT = 225;

    /**
     * Holds the path as typed, which may contain variables. Each use as a file first passes it
     * through VariableResolver.resolve.
     */
    Text                    mExportFileLocation;
    /**
     * Index 0 is the End radio and index 1 is the Range radio. widgetSelected compares the event
     * source against these to decide which value field is editable.
     */
    private Button[]        mAddressGroup;
    /**
     * Four format radios, each carrying its ImageFormat as widget data.
     */
    private Button[]        mTypeGroup;
    /**
     * Starts as BINARY to match the preselected radio, and is updated whenever a format radio
     * fires.
     */
    private ImageFormat     mFormatType;
    /**
     * Its widget data is the last address that evaluated successfully, and export reads it from
     * there.
     */
    private ValidatingText  mStartValue;
    private ValidatingText  mEndValue;
    /**
     * The length of the inclusive range, so end = start + length - 1.
     */
    private ValidatingText  mRangeValue;
    /**
     * Supplies the execution context passed to every address and value evaluation.
     */
    UXContext               mContext;

    /********************************************************************************************************************************
     * Constructor for the dialog.
     *
     * @param owner
     *            The owning MemoryPanel.
     ********************************************************************************************************************************/

    public ExportMemoryDialog(MemoryPanel owner)
    {
        // The dialog is parented to the owning panel's shell.
        super(owner.getShell());

        mOwner    = owner;
        mCommands = mOwner.mController.commands(false, false);
        mContext  = mOwner.getContext();

        // open() does not return until the dialog closes.
        setBlockOnOpen(true);
        setDialogHelpAvailable(true);
    }

    /********************************************************************************************************************************
     * Initialize the export fields
     *
     * @param master  The field master's composite
     ********************************************************************************************************************************/

    private void initializeFields(Composite master)
    {
        // Main layout

        Composite wrapper = new Composite(master, SWT.NONE);

        // The wrapper has two columns: the address group on the left, the type group on the right,
        // and the filename group spanning both below.
        wrapper.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        wrapper.setLayout(GridLayoutFactory.swtDefaults().margins(0, 5).numColumns(2).create());

        // Parameters.

        // Address

        Group addressGroupWrapper = new Group(wrapper, SWT.NONE);

        addressGroupWrapper.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        // The first column holds the Start label and the two radios, and the second holds the
        // matching text fields.
        addressGroupWrapper.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
        addressGroupWrapper.setText(ExportMemoryDialog_LS.ADDRESS_TITLE);

        // Type

        Group typeGroupWrapper = new Group(wrapper, SWT.FILL);

        typeGroupWrapper.setLayout(GridLayoutFactory.swtDefaults().numColumns(1).create());
        typeGroupWrapper.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).create());
        typeGroupWrapper.setText(ExportMemoryDialog_LS.EXPORT_TYPE_TITLE);

        // Start

        Label startLabel = new Label(addressGroupWrapper, SWT.LEFT);

        startLabel.setText(ExportMemoryDialog_LS.START_LABEL);
        startLabel.setToolTipText(ExportMemoryDialog_LS.START_TOOLTIP);

        mStartValue = new ValidatingText(addressGroupWrapper, SWT.BORDER | SWT.LEFT);
        mStartValue.getTextWidget().setSize(11 * TextMeasurer.getMaxCharacterWidth(mStartValue.getFont()), mStartValue.computeSize(-1, -1).y);
        mStartValue.getTextWidget().setToolTipText(ExportMemoryDialog_LS.START_TOOLTIP);
        // These key and focus listeners, together with the End and Range ones, keep the derived
        // field and the validation state current as the user types.
        mStartValue.getTextWidget().addKeyListener(this);
        mStartValue.getTextWidget().addFocusListener(this);
        mStartValue.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        // This radio pair picks which of End or Range the user edits; the other one is computed
        // from it in updateDisabledValue.
        mAddressGroup    = new Button[ 2];
        mAddressGroup[0] = new Button(addressGroupWrapper, SWT.RADIO);
        // End mode is the default, so the range field is disabled below to match, and its value is
        // derived from start and end.
        mAddressGroup[0].setSelection(true);
        mAddressGroup[0].setText(ExportMemoryDialog_LS.END_LABEL);
        mAddressGroup[0].setToolTipText(ExportMemoryDialog_LS.END_TOOLTIP);
        mAddressGroup[0].addSelectionListener(this);

        // End

        mEndValue = new ValidatingText(addressGroupWrapper, SWT.BORDER | SWT.LEFT);
        mEndValue.getTextWidget().setToolTipText(ExportMemoryDialog_LS.END_TOOLTIP);
        mEndValue.getTextWidget().addKeyListener(this);
        mEndValue.getTextWidget().addFocusListener(this);
        mEndValue.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        // Range Length

        mAddressGroup[1] = new Button(addressGroupWrapper, SWT.RADIO);
        mAddressGroup[1].setSelection(false);
        mAddressGroup[1].setText(ExportMemoryDialog_LS.RANGE_LABEL);
        mAddressGroup[1].setToolTipText(ExportMemoryDialog_LS.RANGE_TOOLTIP);
        mAddressGroup[1].addSelectionListener(this);

        mRangeValue = new ValidatingText(addressGroupWrapper, SWT.BORDER | SWT.LEFT);
        // This disabled state marks Range as the derived field. updateDisabledValue tests only
        // End's enablement to tell which mode is active.
        mRangeValue.setEnabled(false);
        mRangeValue.getTextWidget().setToolTipText(ExportMemoryDialog_LS.RANGE_TOOLTIP);
        mRangeValue.getTextWidget().addKeyListener(this);
        mRangeValue.getTextWidget().addFocusListener(this);
        mRangeValue.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        // Image Type

        mTypeGroup    = new Button[4];
        mTypeGroup[0] = new Button(typeGroupWrapper, SWT.RADIO);
        mTypeGroup[0].setSelection(true);
        mTypeGroup[0].setText(ImageFormat.BINARY.toString());
        // Storing the format as widget data lets widgetSelected read it from any format radio
        // without looking up an index.
        mTypeGroup[0].setData(ImageFormat.BINARY);
        // Keeps the field in step with the preselected BINARY radio; change both together.
        mFormatType = ImageFormat.BINARY;
        mTypeGroup[0].addSelectionListener(this);

        mTypeGroup[1] = new Button(typeGroupWrapper, SWT.RADIO);
        mTypeGroup[1].setSelection(false);
        mTypeGroup[1].setText(ImageFormat.IHEX.toString());
        mTypeGroup[1].setData(ImageFormat.IHEX);
        mTypeGroup[1].addSelectionListener(this);

        mTypeGroup[2] = new Button(typeGroupWrapper, SWT.RADIO);
        mTypeGroup[2].setSelection(false);
        mTypeGroup[2].setText(ImageFormat.SREC.toString());
        mTypeGroup[2].setData(ImageFormat.SREC);
        mTypeGroup[2].addSelectionListener(this);

        mTypeGroup[3] = new Button(typeGroupWrapper, SWT.RADIO);
        mTypeGroup[3].setSelection(false);
        mTypeGroup[3].setText(ImageFormat.VHX.toString());
        mTypeGroup[3].setData(ImageFormat.VHX);
        mTypeGroup[3].addSelectionListener(this);

        // File name text field.

        Group filenameGroup = new Group(wrapper, SWT.FILL);

        // Spans both wrapper columns. Its three columns hold the text field and the two browse
        // buttons.
        filenameGroup.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());
        filenameGroup.setLayout(GridLayoutFactory.swtDefaults().equalWidth(false).numColumns(3).create());
        filenameGroup.setText(ExportMemoryDialog_LS.FILENAME_LABEL);
        
        mExportFileLocation = TripleClick.createText(filenameGroup, 2053);
        mExportFileLocation.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
        mExportFileLocation.setToolTipText(ExportMemoryDialog_LS.EXPORT_FILE_TOOLTIP);
        // Only a key listener is attached here, so file changes are revalidated on key release or
        // through setExportFile.
        mExportFileLocation.addKeyListener(this);
        
        // Add buttons.

        Button hostPathFilesystemButton = new Button(filenameGroup, SWT.PUSH);
        hostPathFilesystemButton.setText(ExportMemoryDialog_LS.FILESYSTEM);
        hostPathFilesystemButton.setToolTipText(ExportMemoryDialog_LS.FILESYSTEM_TOOLTIP);
        hostPathFilesystemButton.setLayoutData(GridDataFactory.swtDefaults().create());
        hostPathFilesystemButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent ev)
            {
                FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);

                String path = DebuggerPlugin.getPreferences().getString(LAST_MEMORY_EXPORT_PATH_KEY);
                dialog.setFilterPath(path.equals(EMPTY_STRING) ? null : path);
                dialog.setText(ExportMemoryDialog_LS.BROWSE_FILESYSTEM_TITLE);
                dialog.setFilterPath(mExportFileLocation.getText());

                String currentName = VariableResolver.resolve(mExportFileLocation.getText().trim());

                // The resolved field text becomes the starting folder only when it is non-null and
                // not blank after trimming.
                if (currentName != null && currentName.trim().length() != 0)
                {
                    dialog.setFilterPath(currentName);
                }

                // open returns null on cancel, and setExportFile then leaves the field unchanged.
                String filename = dialog.open();

                setExportFile(filename);

                // Save the last used path

                if (filename != null)
                {
                    // The full selected file name is stored, not just its folder.
                    DebuggerPlugin.getPreferences().setValue(LAST_MEMORY_EXPORT_PATH_KEY, filename);
                }
            }
        });

        Button hostPathWorkspaceButton = new Button(filenameGroup, SWT.PUSH);
        hostPathWorkspaceButton.setText(ExportMemoryDialog_LS.WORKSPACE);
        hostPathWorkspaceButton.setToolTipText(ExportMemoryDialog_LS.WORKSPACE_TOOLTIP);
        hostPathWorkspaceButton.setLayoutData(GridDataFactory.swtDefaults().create());
        hostPathWorkspaceButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent ev)
            {
                ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
                    getShell(), new WorkbenchLabelProvider(), new BaseWorkbenchContentProvider());

                dialog.setTitle(ExportMemoryDialog_LS.BROWSE_WORKSPACE_TITLE);
                dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
                // With single selection, getFirstResult is the only item chosen.
                dialog.setAllowMultiple(false);

                if (dialog.open() == IDialogConstants.OK_ID)
                {
                    Object result = dialog.getFirstResult();

                    if (result != null)
                    {
                        IResource resource = (IResource) result;
                        String    location = resource.getLocation().toOSString();

                        // The resource's filesystem location goes through the same normalization
                        // and revalidation as a filesystem pick.
                        setExportFile(location);
                    }
                }
            }
        });

        // Take the saved information of the selected address tracker.

        AddressTracker tracker       = mOwner.mAddressTracker;
        // The fields are prefilled from the panel's tracker. For example, a tracked start of
        // 0x1000 with range 0x100 gives an end of 0x1000 + 0x100 - 1 = 0x10FF.
        IAddress       trackedAddress   = tracker.getTrackingAddress();
        long           trackedRange     = tracker.getRange();

        if (trackedAddress != null)
        {
            IAddress endAddress  = trackedAddress.addOffset(trackedRange - 1);

            mStartValue.setText(trackedAddress.toString());
            // Setting the data as well as the text means the addresses are usable before any
            // reevaluation. validate overwrites them with freshly evaluated values.
            mStartValue.setData(trackedAddress);
            mEndValue.setText(endAddress.toString());
            mEndValue.setData(endAddress);
            // String concatenation writes the range in decimal.
            mRangeValue.setText(trackedRange + EMPTY_STRING);
        }
        else
        {
            // With no tracked address all three fields start empty, so the first validate reports
            // errors and the OK button stays disabled.
            mStartValue.setText(EMPTY_STRING);
            mEndValue.setText(EMPTY_STRING);
            mRangeValue.setText(EMPTY_STRING);
        }

        // Tell the user what is expected here.

        setTitle(ExportMemoryDialog_LS.TITLE_MESSAGE);
        // This runs before the button bar exists, so only the message is set here. setEnablement
        // skips the missing OK button, and createButtonsForButtonBar validates again.
        validate();
    }

    /********************************************************************************************************************************
     * Set the export file name provided
     * 
     * @param filename
     *          The path to be set into the export file location
     ********************************************************************************************************************************/

    void setExportFile(String filename)
    {
        // A null filename means the browse dialog was cancelled.
        if (filename != null)
        {
            // Change the path for later consistency
        
            filename = PathSubstitutionDialog.normalizePath(filename, false);
            // The path is normalized, then reverse-resolved, so the field may show variables.
            // validate resolves them again before checking the file.
            mExportFileLocation.setText(VariableResolver.reverseResolve(filename));
            validate();
        }
    }
    
    /********************************************************************************************************************************
     * {@inheritDoc}
     ********************************************************************************************************************************/

    @Override
    protected boolean isResizable()
    {
        return true;
    }

    /********************************************************************************************************************************
     * {@inheritDoc}
     ********************************************************************************************************************************/

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Control control = super.createDialogArea(parent);

        // Registers the context help id for the dialog area.
        DebuggerHelp.register(control, "com.belbelio.debugger.ux.exportMemoryDialog");

        Shell shell = parent.getShell();

        shell.setText(ExportMemoryDialog_LS.TITLE);
        shell.setImage(DebuggerPlugin.getImage("MemoryView.png"));
        shell.setMinimumSize(MINIMUM_DIALOG_WIDTH, MINIMUM_DIALOG_HEIGHT);

        // Field controls go in their own two-column composite inside the dialog area that super
        // creates.
        Composite master = new Composite((Composite) control, SWT.NONE);

        master.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        master.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());

        initializeFields(master);

        control.pack();

        return control;
    }

    /********************************************************************************************************************************
     * {@inheritDoc}
     ********************************************************************************************************************************/

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // The OK button exists only after super creates it. Validating again here gives it the
        // correct enabled state from the start.
        super.createButtonsForButtonBar(parent);
        validate();
    }

    /********************************************************************************************************************************
     * {@inheritDoc}
     ********************************************************************************************************************************/

    @Override
    protected void cancelPressed()
    {
        super.cancelPressed();
    }

    /********************************************************************************************************************************
     * {@inheritDoc}
     ********************************************************************************************************************************/

    @Override
    protected void okPressed()
    {
        // Check for overwrite next ...

        File file = new File(VariableResolver.resolve(mExportFileLocation.getText().trim())).getAbsoluteFile();

        // An existing file is handled before exporting. Whether the user is asked first depends on
        // a preference.
        if (file.exists())
        {
            DebuggerPlugin plugin = DebuggerPlugin.getInstance();

            // Without a plugin instance the method returns early: nothing is exported and the
            // dialog stays open.
            if (plugin == null)
            {
                return;
            }

            // The preference being true means the overwrite confirmation is shown. When it is
            // false, the file is replaced without asking.
            if (plugin.getPreferenceStore().getBoolean("debugger.shows.dont.show.again.dialog.preference"))
            {
                MessageDialogWithToggle dialog = MessageDialogWithToggle.openOkCancelConfirm(getShell(), ExportMemoryDialog_LS.TITLE,
                    ExportMemoryDialog_LS.EXISTING_FILE_WARNING, ExportMemoryDialog_LS.DO_NOT_SHOW_OVERWRITE_AGAIN, false, null, null);

                // The toggle is saved before the return code is checked, so "do not show again"
                // sticks even if the user then cancels.
                if (dialog.getToggleState())
                {
                    plugin.getPreferenceStore().setValue("debugger.shows.dont.show.again.dialog.preference", false);
                }

                // Cancel leaves the file untouched and the dialog open.
                if (dialog.getReturnCode() != IDialogConstants.OK_ID)
                {
                    return;
                }
            }

            if (file.exists())
            {
                // The old file is removed before dumpImage writes the new one.
                file.delete();
            }
        }

        // Export runs before super.okPressed closes the dialog.
        export();
        super.okPressed();
    }

    /********************************************************************************************************************************
     * Dump image into the specified file
     ********************************************************************************************************************************/

    private void export()
    {
         // The dump goes through the manager's current connection rather than the owner's
         // controller. If there is none, nothing is written, but the dialog still closes.
         ConnectionController connection = ConnectionManager.getInstance().getCurrentConnection();
         if (connection != null)
         {
             // The end address always comes from the End field's data, even in Range mode.
             // updateDisabledValue writes the derived end into that field, and validate
             // reevaluates it.
             connection.commands().dumpImage(new File(VariableResolver.resolve(mExportFileLocation.getText().trim())).getAbsoluteFile(),
                                             mFormatType, (IAddress)mStartValue.getData(), (IAddress)mEndValue.getData());
         }
    }

    /********************************************************************************************************************************
     * Validate that the export file name and range values are valid
     ********************************************************************************************************************************/

    void validate()
    {
        // Problems build up in message, one per line. enable false means an error, and warning
        // only flags an existing file.
        boolean enable = true;
        boolean warning = false;

        // Check Export File Name

        String text = VariableResolver.resolve(mExportFileLocation.getText().trim());
        String message = EMPTY_STRING;

        // A null from resolve counts the same as an empty path.
        if ((text == null) || text.isEmpty())
        {
            message += ExportMemoryDialog_LS.EXPORT_FILE_EMPTY_WARNING + "\n";
            enable = false;
        }
        else
        {
            File file = new File(text).getAbsoluteFile();
            
            if (file.isDirectory())
            {
                message += ExportMemoryDialog_LS.EXPORT_FILE_IS_DIRECTORY_WARNING + "\n";
                enable = false;
            }
            else if (enable && file.exists())
            {
                // An existing file is only a warning and leaves OK enabled. Overwriting is
                // confirmed in okPressed.
                message += ExportMemoryDialog_LS.EXPORT_FILE_FOUND_WARNING + "\n";
                warning = true;
            }
        }

        // MUST Begin and End Addresses exist and in range

        String error = validateValues(mStartValue);
        // This is true only when validateValues returned the EMPTY_STRING constant, which happens
        // only after it stored a fresh address in the widget's data.
        boolean startValid  = (error == EMPTY_STRING);

        // Marks the field's validity on the widget, separately from the dialog message.
        mStartValue.setValid(startValid);

        if (!startValid)
        {
            message += error + "\n";
            enable = false;
        } 
        
        error = validateValues(mEndValue);
        boolean endValid  = (error == EMPTY_STRING);
        
        mEndValue.setValid(endValid);
        
        if (!endValid)
        {
            message += error + "\n";
            enable = false;
        } 
        
        // Both addresses are compared only when both were just evaluated, so neither widget's data
        // is stale.
        if (startValid && endValid)
        {
            // Address spaces are compared by reference.
            if (((IAddress)mStartValue.getData()).getAddressSpace() != ((IAddress)mEndValue.getData()).getAddressSpace())
            {
                message += MessageFormat.format(ExportMemoryDialog_LS.DIFFERENT_ADDRESS_SPACE_ERROR, mStartValue.getText(), mEndValue.getText()) + "\n";
                enable = false;
            }

            // Equal start and end are allowed, which gives a one-unit range.
            if (((IAddress)mStartValue.getData()).compareTo((IAddress)mEndValue.getData()) > 0)
            {
                // Start must not be after End
                message += ExportMemoryDialog_LS.INVALID_VALUES_WARNING + "\n";
                enable = false;
            }
        }

        // Check Range Value
        
        error = validateValues(mRangeValue);
        boolean valid  = (error == EMPTY_STRING);

        mRangeValue.setValid(valid);
        
        if (!valid)
        {
            message += error + "\n";
            enable = false;
        }
        
        // Validate start + range - 1 in address space
        
        try
        {
            long length = 1;
            IExecutionContext context = mContext.getExecutionContext();
            
            // If this throws IllegalArgumentException, the whole end-address check is skipped. The
            // range field's own check above already reported the text.
            length = StdFieldHandler.extractLongValue(context, mCommands, mRangeValue.getText(), false, false);
            
            // Apply the end address computations w.r.t the range expression.
            
            if (startValid)
            {
                // For example, start 0x1000 with length 16 gives 4096 + 16 - 1 = 4111 (0x100F).
                // That is passed to the evaluator as a decimal string, and a null address means
                // the range does not fit.
                long endvalue = ((IAddress)mStartValue.getData()).getAddress() + length - 1;
    
                UXValue result = mOwner.mController.commands(false, false).evaluateAddressExpressionAndWait(context, endvalue + EMPTY_STRING, false);
                IAddress endaddress   = result.getAddress();

                if ( endaddress == null )
                {
                    message += MessageFormat.format(ExportMemoryDialog_LS.INVALID_RANGE_VALUE_ERROR, length + EMPTY_STRING) + "\n";
                    enable = false;
                }
            }
        }
        catch (IllegalArgumentException ex)
        {
            // Ignore: the range field is checked above.
        }
        catch (InterruptedException e)
        {
            // The cause's message is added as the error text, the same way validateValues does it.
            message += e.getCause().getMessage() + "\n";
            enable = false;
        }
        catch (ExecutionException e)
        {
            message += e.getCause().getMessage() + "\n";
            enable = false;
        }

        // Error outranks warning. For example, an existing file with valid addresses shows the
        // found-file text as a WARNING and leaves OK enabled.
        setMessage(message, enable ? (warning ? IMessageProvider.WARNING : IMessageProvider.NONE) : IMessageProvider.ERROR);
        setEnablement(enable);
    }

    /********************************************************************************************************************************
     * Validate the provided address value and store the resulting address as the widget's data
     * 
     * @param widget  The source text widget
     * @return  An error message if the address is invalid, otherwise, an empty string is returned
     ********************************************************************************************************************************/

    private String validateValues(ValidatingText widget)
    {
        try
        {
            // Each call waits for the evaluation to finish, and validate makes three such calls
            // per run.
            IExecutionContext context = mContext.getExecutionContext();
            UXValue result = mOwner.mController.commands(false,
                false).evaluateAddressExpressionAndWait(context, widget.getText().trim(), false);
            IAddress address = result.getAddress();

            // On failure the widget's data is left as it was, which is why validate checks the
            // returned status and not the data.
            if (address == null)
            {
                return MessageFormat.format(ExportMemoryDialog_LS.INVALID_ADDRESS_VALUE_ERROR, widget.getText().trim());
            }

            // Caches the evaluated address for the cross-field checks in validate and for export.
            widget.setData(address);

            return EMPTY_STRING;
        }
        catch (InterruptedException e)
        {
            return e.getCause().getMessage();
        }
        catch (ExecutionException e)
        {
            return e.getCause().getMessage();
        }
    }

    /********************************************************************************************************************************
     * Set the Okay button enablement
     * 
     * @param enable  <code>true</code> to enable the Okay button, <code>false</code> otherwise
     ********************************************************************************************************************************/

    private void setEnablement(boolean enable)
    {
        // getButton returns null until the button bar is created; this happens on the first
        // validate call from initializeFields.
        Button okButton = getButton(IDialogConstants.OK_ID);

        if (okButton != null)
        {
            okButton.setEnabled(enable);
        }
    }

    // KeyListener interface support methods
    
    @Override
    public void keyPressed(KeyEvent e)
    {
        // No action taken here
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
        // The derived field is updated first so that validate checks the values now shown.
        updateDisabledValue();
        validate();
    }
    
    // FocusListener interface support methods

    @Override
    public void focusGained(FocusEvent e)
    {
        // No action taken here.
    }

    @Override
    public void focusLost(FocusEvent e)
    {
        // Same order as keyReleased, so tabbing away also refreshes the derived field.
        updateDisabledValue();
        validate();
    }

    /********************************************************************************************************************************
     * Update the disabled value for either range or end value, depending on the user selection
     ********************************************************************************************************************************/

    private void updateDisabledValue()
    {
        IExecutionContext context = mContext.getExecutionContext();
        // If the start does not parse to an address, nothing is derived, and the other fields keep
        // their current text.
        IAddress       address = StdFieldHandler.extractValueAsAddress(context, mCommands, mStartValue.getText(), false);

        if ( address == null )
        {
            return;
        }

        // A disabled End field means Range mode, so End is computed from start and length.
        if (!mEndValue.getTextWidget().isEnabled())
        {
            // Determine the end value based on the range value and the start address

            long range = 1;

            try
            {
                range = StdFieldHandler.extractLongValue(context, mCommands, mRangeValue.getText(), false, false);

                // A length below one cannot describe an inclusive range, so End is cleared and
                // fails validation.
                if (range < 1)
                {
                    // Invalid range, clear the end address
                    mEndValue.setText(EMPTY_STRING);
                    return;
                }

                // For example, start 0x2000 with range 8 gives an end of 0x2000 + 7 = 0x2007.
                address = address.addOffset(range - 1);

                if (address != null)
                {
                    mEndValue.setText(address.toString());
                }
            }
            catch (IllegalArgumentException ex)
            {
                // Unparseable range, ignore this change
            }
        }
        else
        {
            // End mode: the length is computed from the two addresses. An unparseable end leaves
            // Range unchanged.
            IAddress endAddress = StdFieldHandler.extractValueAsAddress(context, mCommands, mEndValue.getText(), false);

            if ( endAddress == null )
            {
                return;
            }

            // The length is inclusive. For example, start 0x1000 and end 0x10FF give 0x10FF -
            // 0x1000 + 1 = 256. An end before the start gives zero or less, and validate then
            // reports that start is after end.
            long length = endAddress.getAddress() - address.getAddress() + 1;
            mRangeValue.setText(length + EMPTY_STRING);
        }
    }
    
    // SelectionListener interface support methods

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        Object source = e.getSource();

        // Switching radios only changes which field is editable. It does not recompute or
        // revalidate; the next key release or focus loss does that.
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
        else
        {
            // Any other source is taken to be a format radio, whose data holds its ImageFormat.
            mFormatType = (ImageFormat)((Button)source).getData();
        }
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e)
    {
        // Default selection is handled the same way as a normal selection.
        widgetSelected(e);
    }
}
