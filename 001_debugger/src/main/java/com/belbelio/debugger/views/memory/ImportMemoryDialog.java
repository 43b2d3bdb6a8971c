/*
 * Modal dialog that collects the options for restoring a memory image from a file into the current
 * debug connection: a load offset, an optional start and end address limit, a binary-format flag
 * and the file path. createDialogArea builds the widgets through initializeFields. Key releases,
 * focus loss on an address field, the limit checkbox and file selection all rerun validate.
 * validate evaluates each address expression through the owner panel's controller and stores the
 * resulting IAddress as the widget's data. It reports every problem in the title area and enables
 * OK only when all checks pass. okPressed then reads those stored addresses and passes them to
 * restoreImage before the dialog closes.
 */
package com.belbelio.debugger.views.memory;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.image.ImageFormat;
import com.belbelio.debugger.api.UXValue;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.launcher2.tabs.files.StatusInfo;
import com.belbelio.debugger.plugin.DebuggerHelp;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.control.PathSubstitutionDialog;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.utility.text.VariableResolver;
import com.belbelio.eclipse.toolkit.widget.TripleClick;
import com.belbelio.eclipse.toolkit.widget.ValidatingText;

import java.io.File;
import java.text.MessageFormat;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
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
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * ImportMemoryDialog is a dialog to retrieve the memory import options from the user.
 */
public class ImportMemoryDialog extends TitleAreaDialog implements KeyListener, FocusListener {
    /**
     * Key for the preference setting in which to store the path of the last used script file.
     */
    public static final String LAST_MEMORY_EXPORT_PATH_KEY =
        "com.belbelio.debugger.views.memory.ExportMemoryDialog.LastUsedScriptPath";

    /**
     * Also the success marker returned by validateValues. validate compares against it with ==, so
     * only this constant itself counts as a valid result.
     */
    private static final String EMPTY_STRING = "";
    /**
     * The minimum dialog width.
     */
    private static final int MINIMUM_DIALOG_WIDTH = 500;
    /**
     * The minimum dialog height.
     */
    private static final int MINIMUM_DIALOG_HEIGHT = 225;

    /**
     * Holds the path as shown to the user, possibly with variable references. It is resolved
     * through VariableResolver before being checked or opened, and setImportFile writes it back in
     * reverse-resolved form.
     */
    Text mImportFileLocation;

    private Button mImportAsBinaryCheckbox;
    private Button mLimitCheckbox;
    /**
     * The three address fields below each hold, as widget data, the IAddress from their last
     * successful evaluation in validateValues. validate and importFile read that data rather than
     * reparsing the text.
     */
    private ValidatingText mOffsetValue;
    ValidatingText mStartValue;
    ValidatingText mEndValue;

    /**
     * Supplies the controller and execution context used to evaluate the address expressions.
     */
    private MemoryPanel mOwner;

    /**
     * Construct a new import memory dialog
     * @param owner The owner of the dialog
     */
    public ImportMemoryDialog(MemoryPanel owner) {
        super(owner.getShell());
        mOwner = owner;
        // With blocking on, open() returns only after the dialog has closed.
        setBlockOnOpen(true);
        setDialogHelpAvailable(true);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    /**
     * Builds three groups stacked in one column: image offset, optional start and end limit, and
     * file path with two browse buttons. The final validate shows the empty-path warning
     * immediately.
     */
    private void initializeFields(Composite master) {

        Composite container = new Composite(master, SWT.NONE);
        container.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        container.setLayout(GridLayoutFactory.swtDefaults().numColumns(1).create());

        Group imageGroup = new Group(container, SWT.FILL);
        imageGroup.setLayoutData(GridDataFactory.fillDefaults().span(1, 1).grab(true, false).create());
        imageGroup.setLayout(GridLayoutFactory.swtDefaults().equalWidth(false).numColumns(2).create());
        imageGroup.setText(ImportMemoryDialog_LS.IMAGE_INFORMATION);

        Label offsetLabel = new Label(imageGroup, SWT.LEFT);
        offsetLabel.setText(ImportMemoryDialog_LS.OFFSET_LABEL);
        offsetLabel.setToolTipText(ImportMemoryDialog_LS.OFFSET_TOOLTIP);

        mOffsetValue = new ValidatingText(imageGroup, SWT.BORDER | SWT.LEFT);
        // Requests a width of eleven of the font's widest characters at the field's natural
        // height. The grid layout data set below can still change the final size.
        mOffsetValue.getTextWidget().setSize(
            TextMeasurer.getMaxCharacterWidth(mOffsetValue.getFont()) * 11,
            mOffsetValue.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        mOffsetValue.getTextWidget().setToolTipText(ImportMemoryDialog_LS.OFFSET_TOOLTIP);
        mOffsetValue.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(100, SWT.DEFAULT).create());
        mOffsetValue.getTextWidget().addKeyListener(this);
        mOffsetValue.getTextWidget().addFocusListener(this);
        // Default offset 0x0 is evaluated like any typed expression on the first validate.
        mOffsetValue.setText("0x0");

        Group limitGroup = new Group(container, SWT.FILL);
        limitGroup.setLayoutData(GridDataFactory.fillDefaults().span(1, 1).grab(true, false).create());
        limitGroup.setLayout(GridLayoutFactory.swtDefaults().equalWidth(false).numColumns(4).create());
        limitGroup.setText(ImportMemoryDialog_LS.MEMORY_LIMIT);

        mLimitCheckbox = new Button(limitGroup, SWT.CHECK);
        // Limit starts off, matching the start and end fields, which are created disabled below.
        mLimitCheckbox.setSelection(false);
        mLimitCheckbox.setText(ImportMemoryDialog_LS.LIMIT_MEMORY);
        mLimitCheckbox.setToolTipText(ImportMemoryDialog_LS.LIMIT_MEMORY_TOOLTIP);
        mLimitCheckbox.setLayoutData(GridDataFactory.fillDefaults().span(4, 1).create());
        // Both callbacks enable or disable the start and end fields with the checkbox and
        // revalidate, because turning the limit on adds the start, end and address-space checks.
        // The fields are created later in this method; the listener only runs on user action,
        // after they exist.
        mLimitCheckbox.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean selected = ((Button)e.widget).getSelection();
                mStartValue.setEnabled(selected);
                mEndValue.setEnabled(selected);

                validate();
            }
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                boolean selected = ((Button)e.widget).getSelection();
                mStartValue.setEnabled(selected);
                mEndValue.setEnabled(selected);

                validate();
            }
        });

        Label startLabel = new Label(limitGroup, SWT.LEFT);
        startLabel.setText(ImportMemoryDialog_LS.START_LABEL);
        startLabel.setToolTipText(ImportMemoryDialog_LS.START_TOOLTIP);

        mStartValue = new ValidatingText(limitGroup, SWT.BORDER | SWT.LEFT);
        mStartValue.getTextWidget().setSize(
            TextMeasurer.getMaxCharacterWidth(mStartValue.getFont()) * 11,
            mStartValue.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        mStartValue.getTextWidget().setToolTipText(ImportMemoryDialog_LS.START_TOOLTIP);
        mStartValue.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        mStartValue.getTextWidget().addKeyListener(this);
        mStartValue.getTextWidget().addFocusListener(this);
        // Stays disabled until the limit is ticked. validate evaluates this field only while the
        // limit is on.
        mStartValue.setEnabled(false);
        mStartValue.setText("0x0");

        Label endLabel = new Label(limitGroup, SWT.LEFT);
        endLabel.setText(ImportMemoryDialog_LS.END_LABEL);
        endLabel.setToolTipText(ImportMemoryDialog_LS.END_TOOLTIP);

        mEndValue = new ValidatingText(limitGroup, SWT.BORDER | SWT.LEFT);
        mEndValue.getTextWidget().setSize(
            TextMeasurer.getMaxCharacterWidth(mEndValue.getFont()) * 11,
            mEndValue.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        mEndValue.getTextWidget().setToolTipText(ImportMemoryDialog_LS.END_TOOLTIP);
        mEndValue.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        mEndValue.getTextWidget().addKeyListener(this);
        mEndValue.getTextWidget().addFocusListener(this);
        mEndValue.setEnabled(false);
        mEndValue.setText("0x0");

        Group fileGroup = new Group(container, SWT.FILL);
        fileGroup.setLayoutData(GridDataFactory.fillDefaults().span(1, 1).grab(true, false).create());
        fileGroup.setLayout(GridLayoutFactory.swtDefaults().equalWidth(false).numColumns(3).create());
        fileGroup.setText(ImportMemoryDialog_LS.FILENAME_LABEL);

        mImportAsBinaryCheckbox = new Button(fileGroup, SWT.CHECK);
        mImportAsBinaryCheckbox.setSelection(false);
        mImportAsBinaryCheckbox.setText(ImportMemoryDialog_LS.IS_IMPORT_FILE_BINARY);
        mImportAsBinaryCheckbox.setData(ImageFormat.BINARY);
        mImportAsBinaryCheckbox.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).create());

        mImportFileLocation = TripleClick.createText(fileGroup, SWT.BORDER | SWT.SINGLE | SWT.DRAG);
        mImportFileLocation.setLayoutData(
            GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
        mImportFileLocation.setToolTipText(ImportMemoryDialog_LS.IMPORT_FILE_TOOLTIP);
        // Only a key listener is added here, so the path revalidates on key release but not on
        // focus loss.
        mImportFileLocation.addKeyListener(this);

        Button hostPathFilesystemButton = new Button(fileGroup, SWT.PUSH);
        hostPathFilesystemButton.setText(ImportMemoryDialog_LS.FILESYSTEM);
        hostPathFilesystemButton.setToolTipText(ImportMemoryDialog_LS.FILESYSTEM_TOOLTIP);
        hostPathFilesystemButton.setLayoutData(GridDataFactory.swtDefaults().create());
        hostPathFilesystemButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // The filter path is set first from the saved preference, then from the field's
                // raw text, then from its resolved text when that is non-blank. Each call replaces
                // the previous one.
                FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);

                String path = DebuggerPlugin.getPreferences().getString(LAST_MEMORY_EXPORT_PATH_KEY);
                dialog.setFilterPath((path.equals(EMPTY_STRING)) ? null : path);

                dialog.setText(ImportMemoryDialog_LS.BROWSE_FILESYSTEM_TITLE);
                dialog.setFilterPath(mImportFileLocation.getText());

                String currentName = VariableResolver.resolve(mImportFileLocation.getText().trim());
                if ((currentName != null) && (currentName.trim().length() != 0)) {
                    dialog.setFilterPath(currentName);
                }

                // open returns null on cancel. setImportFile ignores null, and the preference is
                // updated only for a real choice.
                String filename = dialog.open();
                setImportFile(filename);

                if (filename != null) {
                    DebuggerPlugin.getPreferences().setValue(LAST_MEMORY_EXPORT_PATH_KEY, filename);
                }
            }
        });


        Button hostPathWorkspaceButton = new Button(fileGroup, SWT.PUSH);
        hostPathWorkspaceButton.setText(ImportMemoryDialog_LS.WORKSPACE);
        hostPathWorkspaceButton.setToolTipText(ImportMemoryDialog_LS.WORKSPACE_TOOLTIP);
        hostPathWorkspaceButton.setLayoutData(GridDataFactory.swtDefaults().create());
        hostPathWorkspaceButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Tree of workspace resources starting at the root. The validator rejects any
                // selection that contains a non-file, so only a single file can be confirmed.
                ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(),
                                          new WorkbenchLabelProvider(), new BaseWorkbenchContentProvider());
                dialog.setTitle(ImportMemoryDialog_LS.BROWSE_WORKSPACE_TITLE);
                dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
                dialog.setAllowMultiple(false);
                dialog.setValidator(new ISelectionStatusValidator() {
                    // Fixed status objects reused for every validation call. The error status
                    // carries an empty message.
                    private IStatus fgErrorStatus = new StatusInfo(IStatus.ERROR, EMPTY_STRING);

                    private IStatus fgOKStatus = new StatusInfo();


                    @Override
                    public IStatus validate(Object[] selection) {
                        // only files may be selected
                        for (Object s : selection) {
                            if (!(s instanceof IFile)) {
                                return fgErrorStatus;
                            }
                        }
                        return fgOKStatus;
                    }
                });
                if (dialog.open() == Window.OK) {
                    Object result = dialog.getFirstResult();
                    if (result != null) {
                        // Converts the chosen workspace file to its absolute file-system location,
                        // so the field gets an OS path rather than a workspace path.
                        String filename = ((IResource)result).getLocation().toOSString();
                        setImportFile(filename);
                    }
                }
            }
        });
        setTitle(ImportMemoryDialog_LS.TITLE_MESSAGE);
        validate();
    }

    /**
     * Ignores null, which is what a cancelled file dialog returns. Otherwise it normalizes the
     * path, rewrites it with variable references where VariableResolver can, and revalidates so
     * the OK state follows the new file.
     */
    void setImportFile(String filename) {
        if (filename != null) {
            filename = PathSubstitutionDialog.normalizePath(filename, false);
            mImportFileLocation.setText(VariableResolver.reverseResolve(filename));
            validate();
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // super builds the title area and the content composite. Help, shell title, icon and
        // minimum size are then set, the fields are added, and pack sizes the area to fit them.
        Control control = super.createDialogArea(parent);
        DebuggerHelp.register(control, "com.belbelio.debugger.ux.importMemoryDialog"); //$NON-NLS-1$
        Shell shell = parent.getShell();
        shell.setText(ImportMemoryDialog_LS.TITLE);
        shell.setImage(DebuggerPlugin.getImage("MemoryView.png"));
        shell.setMinimumSize(MINIMUM_DIALOG_WIDTH, MINIMUM_DIALOG_HEIGHT);

        Composite master = new Composite((Composite)control, SWT.NONE);
        master.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        master.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());

        initializeFields(master);
        control.pack();
        return control;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Revalidates once the OK button exists. The validate run during createDialogArea had no
        // button to enable or disable, since JFace creates the button bar after the dialog area.
        super.createButtonsForButtonBar(parent);
        validate();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
     */
    @Override
    protected void cancelPressed() {
        super.cancelPressed();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed() {
        // The import must run before super.okPressed() closes the dialog and disposes the widgets
        // whose text and stored addresses it reads.
        importFile();
        super.okPressed();
    }

    private void importFile() {
        // Does nothing without a current connection. The path is resolved from variables. The
        // format is ImageFormat.BINARY when the checkbox is ticked and null otherwise. Start and
        // end are passed only with the limit on, otherwise null.
        ConnectionController controller = ConnectionManager.getInstance().getCurrentConnection();
        if (controller != null) {
            controller.commands().restoreImage(new File(VariableResolver.resolve(mImportFileLocation.getText().trim())),
                                               mImportAsBinaryCheckbox.getSelection() ? ImageFormat.BINARY : null,
                                               (IAddress)mOffsetValue.getData(),
                                               mLimitCheckbox.getSelection() ? (IAddress)mStartValue.getData() : null,
                                               mLimitCheckbox.getSelection() ? (IAddress)mEndValue.getData() : null);

        }
    }

    /**
     * Process the dialog field, validating values and enabling the OK dialog button.
     */
    void validate() {
        // Collects every failure into one newline-separated message instead of stopping at the
        // first, so all problems show at once. enable stays true only if no check fails.
        boolean enable = true;
        String text = VariableResolver.resolve(mImportFileLocation.getText().trim());
        String message = EMPTY_STRING;
        // check import path
        if ((text != null) && !text.isEmpty()) {
            // A path that resolves to nothing is reported as empty. Otherwise the file must exist
            // and must not be a directory; a missing path fails only the existence check, because
            // isDirectory is false for it.
            File file = new File(text);
            if (!file.exists()) {
                message += ImportMemoryDialog_LS.IMPORT_FILE_NOT_FOUND_WARNING + "\n";
                enable = false;
            }
            if (file.isDirectory()) {
                message += ImportMemoryDialog_LS.IMPORT_FILE_IS_DIRECTORY_WARNING + "\n";
                enable = false;
            }
        } else {
            message += ImportMemoryDialog_LS.IMPORT_FILE_EMPTY_WARNING + "\n";
            enable = false;
        }

        // Besides returning the error text, validateValues stores the evaluated address in the
        // widget, which the address-space and order checks below read.
        String errorText = validateValues(mOffsetValue);
        boolean offsetValid = (errorText == EMPTY_STRING);
        mOffsetValue.setValid(offsetValid);
        if (!offsetValid) {
            message += errorText + "\n";
            enable = false;
        }

        // Start and end are evaluated only with the limit on; otherwise their data is neither
        // refreshed nor checked.
        if (mLimitCheckbox.getSelection()) {
            errorText = validateValues(mStartValue);
            boolean startValid = (errorText == EMPTY_STRING);
            mStartValue.setValid(startValid);
            if (!startValid) {
                message += errorText + "\n";
                enable = false;
            }

            errorText = validateValues(mEndValue);
            boolean endValid = (errorText == EMPTY_STRING);
            mEndValue.setValid(endValid);
            if (!endValid) {
                message += errorText + "\n";
                enable = false;
            }

            // Start must share the offset's address space, and the offset must share the end's.
            // Because of the else-if, at most one of these two mismatches is reported.
            if (((IAddress)mStartValue.getData()).getAddressSpace() !=
                ((IAddress)mOffsetValue.getData()).getAddressSpace()) {
                message +=
                    MessageFormat.format(ImportMemoryDialog_LS.DIFFERENT_ADDRESS_SPACE_ERROR,
                                         mStartValue.getText(), mOffsetValue.getText()) + "\n";
                enable = false;
            } else if (((IAddress)mOffsetValue.getData()).getAddressSpace() !=
                       ((IAddress)mEndValue.getData()).getAddressSpace()) {
                message +=
                    MessageFormat.format(ImportMemoryDialog_LS.DIFFERENT_ADDRESS_SPACE_ERROR,
                                         mOffsetValue.getText(), mEndValue.getText()) + "\n";
                enable = false;
            }

            // These checks run only when both fields evaluated in this pass, so their data matches
            // the current text.
            if (startValid && endValid) {
                // check address space
                if (((IAddress)mStartValue.getData()).getAddressSpace() !=
                    ((IAddress)mEndValue.getData()).getAddressSpace()) {
                    message +=
                        MessageFormat.format(ImportMemoryDialog_LS.DIFFERENT_ADDRESS_SPACE_ERROR,
                                             mStartValue.getText(), mEndValue.getText()) + "\n";
                    enable = false;
                }

                // check value order
                if (((IAddress)mStartValue.getData()).compareTo(((IAddress)mEndValue.getData())) > 0) {
                    message += ImportMemoryDialog_LS.INVALID_VALUES_WARNING + "\n";
                    enable = false;
                }
            }
        }
        // When every check passes, message is empty and the type is NONE, which clears any earlier
        // error from the title area.
        setMessage(message, enable ? IMessageProvider.NONE : IMessageProvider.ERROR);
        setEnablement(enable);
    }

    /**
     * Evaluates the trimmed text as an address expression in the owner's current execution context
     * and waits for the result. On success it stores the IAddress as the widget's data and returns
     * the EMPTY_STRING constant. A result with no address yields the formatted invalid-address
     * message, and a failed evaluation yields its cause's message. On any failure the widget keeps
     * its earlier data.
     */
    private String validateValues(ValidatingText widget) {
        String message = EMPTY_STRING;
        try {
            UXValue result =
                mOwner.mController.commands(false, false).evaluateAddressExpressionAndWait(mOwner.getContext().getExecutionContext(), widget.getText().trim(), false);

            IAddress address = result.getAddress();
            if (address == null) {
                message = MessageFormat.format(ImportMemoryDialog_LS.INVALID_ADDRESS_VALUE_ERROR, widget.getText().trim());
            } else {
                widget.setData(result.getAddress());
            }
        } catch (InterruptedException exception) {
            message = exception.getCause().getMessage();
        } catch (ExecutionException exception) {
            message = exception.getCause().getMessage();
        }
        return message;
    }

    private void setEnablement(boolean enable) {
        // getButton returns null before the button bar is created, which is the case while
        // createDialogArea runs.
        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null) {
            okButton.setEnabled(enable);
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // For the three address fields, allows Return, other control characters, letters and
        // digits, and vetoes any other character. Every key in the path field is allowed.
        Object source = e.getSource();
        if (source == mOffsetValue || source == mStartValue || source == mEndValue) {
            if (e.character == '\r') {
                e.doit = true;
            } else if (Character.isISOControl(e.character)) {
                e.doit = true;
            } else if (Character.isLetterOrDigit(e.character)) {
                e.doit = true;
            } else {
                e.doit = false;
            }
        } else if (source == mImportFileLocation) {
            e.doit = true;
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Runs on every key release, so each keystroke re-evaluates all active address
        // expressions.
        validate();
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Revalidates when an address field loses focus, catching changes made without key
        // releases.
        validate();
    }
}
