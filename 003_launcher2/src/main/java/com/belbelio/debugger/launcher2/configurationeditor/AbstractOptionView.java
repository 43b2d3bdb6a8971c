package com.belbelio.debugger.launcher2.configurationeditor;

import com.belbelio.debug.dtsl.configurations.options.IOption;
import com.belbelio.eclipse.toolkit.widget.ValidatingText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Common abstract class from which specialist option views derive.
 * Includes common definitions and methods.
 *
 */

public abstract class AbstractOptionView extends AbstractDirtyView implements IOptionView
{
    // Minimum width of drawing area in pixels
    final static int MIN_WIDTH = 330;

    protected Composite valueGroup;
    protected Label label;
    protected Control control;

    protected boolean ro = false;

    // In some cases, validated text boxes form one longer
    // text string and are not in their own composites.
    // This is used to aid these cases, otherwise it's null.
    protected ErrorBlock m_errorBlock = null;

    /**
     * Defines resources common for all option views
     *
     * @param parent
     * @param option
     */
    protected AbstractOptionView(Composite parent, StorageOption option)
    {
        // By default, dependent options go into the parent. BooleanOptionGroupView later replaces
        // this with its own Group.
        valueGroup = parent;
        final Composite keyGroup = optionCompositeFactory(parent);
        // Radio options get no key area
        if (option.getOption().getType() != IOption.Type.RADIO)
            addKey(keyGroup, option);
    }

    /**
     * Constructs new composite layout for options
     *
     * @param parent
     */
    protected final static Composite optionCompositeFactory(final Composite parent)
    {
        // Four columns with zero margins, so nested key rows line up with their parent.
        final Composite keyGroup = new Composite(parent, SWT.NONE);
        keyGroup.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        GridLayout gridLayout = new GridLayout(4, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        keyGroup.setLayout(gridLayout);
        return keyGroup;
    }

    /**
     * Places option in a middle area with text. Can be sub-classed.
     *
     * @param keyGroup
     * @param option
     */
    protected void addKey(final Composite keyGroup, final StorageOption option)
    {
        label = new Label(keyGroup, SWT.NONE);
        label.setText(option.getOption().getDisplayName());
        label.setToolTipText(option.getOption().getDescription());
    }

    protected final static GridData applyStandardLayout()
    {
        GridData layoutData = new GridData();
        layoutData.grabExcessVerticalSpace = false;
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.verticalAlignment = SWT.CENTER;
        layoutData.horizontalAlignment = SWT.FILL;
        return layoutData;
    }

    /**
     * Right aligned layout
     */
    protected final static GridData rightAlignedLayout()
    {
        GridData layoutData = new GridData();
        layoutData.grabExcessVerticalSpace = false;
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.verticalAlignment = SWT.FILL;
        layoutData.horizontalAlignment = SWT.END;
        return layoutData;
    }

    /**
     * Makes the group span two parent columns and hold its children in one column.
     */
    protected final static void spanAllColumnsLayout(final Composite group)
    {
        group.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, SWT.DEFAULT));
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        group.setLayout(gridLayout);
    }

    protected GridData fillLayout()
    {
        return applyStandardLayout();
    }

    @Override
    public Composite getContainer(StorageOption option)
    {
        return valueGroup;
    }

    /**
     * Expected to be overridden
     */
    @Override
    public String getValue()
    {
        return "";
    }

    /**
     * Allows the adding of space between two GUI elements
     *
     * @param width
     *            in pixels
     */
    final static void drawSpacer(final Composite group, final int width)
    {
        Label spacer = new Label(group, SWT.NONE);
        GridData layoutData = new GridData();
        layoutData.widthHint = width;
        spacer.setLayoutData(layoutData);
    }

    /**
     * Make this read only
     */
    @Override
    public void makeReadOnly()
    {
        // control and label can be null, for example for radio options that get no key, hence the
        // checks.
        ro = true;
        if (control != null)
            control.setEnabled(false);
        if (label != null)
            label.setEnabled(false);
    }

    /**
     * Are we read only?
     */
    @Override
    public boolean isReadOnly()
    {
        return ro;
    }
    
    /**
     * Set all the children of the given composite into the given state.
     * @param composite parent composite
     * @param enable Whether we should enable these children.
     */
    public void enableChildren(Composite composite, boolean enable)
    {
        // Recurses into nested composites, so the whole subtree takes the new state.
        for(Control child : composite.getChildren())
        {
            child.setEnabled(enable);
            if(child instanceof Composite)
            {
                enableChildren((Composite)child, enable);
            }
            if (child instanceof ValidatingText)
            {
                ValidatingText validator = (ValidatingText) child;
                // A disabled field is marked valid and its message is cleared, so it cannot keep
                // error state active.
                if (enable == false)
                {
                    validator.setValid(true);
                    if (m_errorBlock != null)
                    {
                        m_errorBlock.clearMessage(validator);
                    }
                }
                else
                {
                    // Re-set the text to force revalidation
                    String tmp = validator.getText();
                    validator.setText(tmp);
                    
                }
            }
        }
    }
    
}
