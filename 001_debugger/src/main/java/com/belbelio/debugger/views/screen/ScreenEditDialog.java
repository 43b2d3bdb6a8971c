/*
 * Modal dialog that edits the settings of a ScreenPanel: base address, width, height, scan-line
 * alignment, pixel type and pixel byte order. Fields are filled from the panel's current
 * ScreenParameters. Pressing Enter in a text field, or pressing the OK button relabelled Apply,
 * reads every control and clamps the numbers. It then builds a new ScreenParameters, installs it
 * on the panel and saves it. Focus on a text field selects its whole content.
 */
package com.belbelio.debugger.views.screen;

import com.belbelio.debug.core.interfaces.expressions.ByteOrder;
import com.belbelio.debugger.plugin.DebuggerHelp;
import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;
import com.belbelio.eclipse.toolkit.widget.TripleClick;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ScreenEditDialog extends TrayDialog implements SelectionListener, FocusListener
{
    /**
     * Creates a screen configuration dialog
     *
     * @param panel The screen panel
     */
    public ScreenEditDialog(ScreenPanel panel)
    {
        // Parented to the panel's shell; blocking on open makes open() return only after the
        // dialog closes.
        super(panel.getShell());
        mPanel = panel;
        setBlockOnOpen(true);
        setDialogHelpAvailable(true);
    }

    @Override
    public Control createDialogArea(Composite parent)
    {
        Control area = super.createDialogArea(parent);
        DebuggerHelp.register(area, "com.belbelio.debugger.ux.screen");

        Shell shell = parent.getShell();
        shell.setText(ScreenEditDialog_LS.TITLE);

        Composite contents = new Composite((Composite) area, SWT.DOUBLE_BUFFERED);
        GridLayoutFactory.swtDefaults().spacing(0, 10).applyTo(contents);
        GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).grab(true, true).applyTo(contents);

        Composite settings = createSettings(contents);
        GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).grab(true, true).applyTo(settings);

        return area;
    }

    private Composite createSettings(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.DOUBLE_BUFFERED);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);

        // Initial values come from the parameters the panel holds now, so reopening shows the last
        // applied settings.
        ScreenParameters parameters = mPanel.getParameters();
        mBaseAddressField = createField(composite, ScreenEditDialog_LS.BASE_ADDRESS, ScreenEditDialog_LS.BASE_ADDRESS_TOOLTIP, parameters.getScreenBase().toString());
        mWidthField = createField(composite, ScreenEditDialog_LS.WIDTH, ScreenEditDialog_LS.WIDTH_TOOLTIP, Integer.toString(parameters.getScreenWidth()));
        mHeightField = createField(composite, ScreenEditDialog_LS.HEIGHT, ScreenEditDialog_LS.HEIGHT_TOOLTIP, Integer.toString(parameters.getScreenHeight()));
        mScanlineAlignmentField = createField(composite, ScreenEditDialog_LS.SCAN_LINE_ALIGNMENT, ScreenEditDialog_LS.SCAN_LINE_ALIGNMENT_TOOLTIP, Integer.toString(parameters.getScanLineAlignment()));
        mPixelTypeCombo = createPixelTypeCombo(composite, parameters);
        mPixelByteOrderCombo = createPixelByteOrderCombo(composite, parameters);

        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        super.createButtonsForButtonBar(parent);

        mOKButton = getButton(IDialogConstants.OK_ID);
        // Only the label changes; the button keeps OK_ID, so it still runs okPressed and closes
        // the dialog.
        mOKButton.setText(ScreenEditDialog_LS.APPLY);
    }

    private Text createField(Composite parent, String label, String description, String value)
    {
        Label field = createLabel(parent, label, description);
        GridDataFactory.swtDefaults().applyTo(field);

        Text text = createText(parent, value, description);
        // This dialog listens to every text field. Gaining focus selects the text, and default
        // selection (Enter in a single-line Text) applies all settings at once. The combos are not
        // registered, so changing them applies nothing until Enter or OK.
        text.addFocusListener(this);
        text.addSelectionListener(this);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(text);

        return text;
    }

    private Label createLabel(Composite parent, String name, String description)
    {
        Label label = new Label(parent, SWT.LEFT);
        label.setToolTipText(description);
        label.setText(name);

        return label;
    }

    private Text createText(Composite parent, String value, String description)
    {
        Text text = TripleClick.createText(parent, SWT.BORDER);
        text.setToolTipText(description);
        text.setText(value);

        return text;
    }

    private Combo createPixelTypeCombo(Composite parent, ScreenParameters parameters)
    {
        Label label = createLabel(parent, ScreenEditDialog_LS.PIXEL_TYPE, ScreenEditDialog_LS.PIXEL_TYPE_TOOLTIP);
        GridDataFactory.swtDefaults().applyTo(label);

        Combo combo = new Combo(parent, SWT.READ_ONLY);
        // Items follow RGBType declaration order, so a combo index equals the enum ordinal;
        // applyChanges relies on this to map the selection back through RGBType.values().
        RGBType[] types = RGBType.values();
        String[] items = new String[types.length];
        for (int i = 0; i < types.length; i++)
            items[i] = types[i].name();
        combo.setItems(items);
        combo.setVisibleItemCount(types.length);
        combo.select(parameters.getPixelType().ordinal());
        GridDataFactory.fillDefaults().grab(true, false).applyTo(combo);

        return combo;
    }

    private Combo createPixelByteOrderCombo(Composite parent, ScreenParameters parameters)
    {
        Label label = createLabel(parent, ScreenEditDialog_LS.PIXEL_BYTE_ORDER, ScreenEditDialog_LS.PIXEL_BYTE_ORDER_TOOLTIP);
        GridDataFactory.swtDefaults().applyTo(label);

        Combo combo = new Combo(parent, SWT.READ_ONLY);
        combo.setItems(new String[] { ScreenEditDialog_LS.BIG_ENDIAN, ScreenEditDialog_LS.LITTLE_ENDIAN });
        combo.setVisibleItemCount(2);
        // Index 0 is big-endian and 1 little-endian; any byte order other than BE selects index 1.
        // applyChanges reads the index back with the same convention.
        combo.select(parameters.getPixelByteOrder() == ByteOrder.BE ? 0 : 1);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(combo);

        return combo;
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent event)
    {
        widgetSelected(event);
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        applyChanges();
    }

    @Override
    protected boolean isResizable()
    {
        return true;
    }

    private void applyChanges()
    {
        ScreenParameters oldParameters = mPanel.getParameters();
        // The base address is passed on as raw text, with no parsing here.
        String baseAddress = mBaseAddressField.getText();
        // Each number goes through NumberUtils with the current value as its second argument, then
        // is clamped. Width and height are kept to 1..8192 and scan-line alignment to 1..16. For
        // example, a width of 0 becomes 1 and 10000 becomes 8192.
        int width = Math.min(Math.max(NumberUtils.getNonLocalizedInteger(mWidthField.getText(), oldParameters.getScreenWidth()), 1), 8192);
        int height = Math.min(Math.max(NumberUtils.getNonLocalizedInteger(mHeightField.getText(), oldParameters.getScreenHeight()), 1), 8192);
        int scanLineAlignment = Math.min(Math.max(NumberUtils.getNonLocalizedInteger(mScanlineAlignmentField.getText(), oldParameters.getScanLineAlignment()), 1), 16);
        RGBType pixelType = RGBType.values()[mPixelTypeCombo.getSelectionIndex()];
        ByteOrder pixelByteOrder = mPixelByteOrderCombo.getSelectionIndex() == 0 ? ByteOrder.BE : ByteOrder.LE;

        // The timed refresh data is carried over unchanged, since the dialog has no control for
        // it; the anchor comes from the panel's page.
        ScreenParameters parameters = new ScreenParameters(mPanel.getPage().getAnchor(), baseAddress, width, height, scanLineAlignment, pixelType, pixelByteOrder, oldParameters.getTimedRefreshData());
        mPanel.setParameters(parameters);
        // The new parameters are applied to the panel first, then persisted with the panel passed
        // to saveState.
        parameters.saveState(mPanel);
    }

    /**
     * The cast holds because only the text fields register this dialog as focus listener;
     * selecting all lets typing replace the old value.
     */
    @Override
    public void focusGained(FocusEvent event)
    {
        ((Text) event.getSource()).selectAll();
    }

    @Override
    public void focusLost(FocusEvent event)
    {
       // Do nothing.
    }

    @Override
    protected void okPressed()
    {
        // Applying here covers edits made without pressing Enter, and it happens before super
        // closes the dialog.
        applyChanges();

        super.okPressed();
    }

    private ScreenPanel mPanel;
    private Button mOKButton;
    private Text mBaseAddressField;
    private Text mScanlineAlignmentField;
    private Text mWidthField;
    private Text mHeightField;
    private Combo mPixelTypeCombo;
    private Combo mPixelByteOrderCombo;
}
