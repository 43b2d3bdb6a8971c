/*
 * Keeps the enum's choices in values, which starts empty, and lets subclasses report the chosen
 * index so getValue can turn it into the stored name.
 */
package com.belbelio.debugger.launcher2.configurationeditor;

import com.belbelio.debug.dtsl.configurations.options.IEnumOption;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * An option-enum view matches an enumerated DTSL option and draws
 * it using a different widget depending on the sub-class.
 *
 */

public abstract class AbstractEnumView extends AbstractOptionView
{       
    protected List<IEnumOption.IValue> values;

    public AbstractEnumView(Composite parent, StorageOption option)
    {
        super(parent, option);
        values = Collections.emptyList();
    }

    /**
     * Matches on either the internal name or the display name and returns the first hit, or -1
     * when none matches.
     */
    protected int storageToIndex(String value)
    {
        for (int i = 0; i < values.size(); ++i)
        {
            if (values.get(i).getName().equals(value) ||
                values.get(i).getDisplayName().equals(value))
            {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getValue()
    {
        try
        {
            // A negative or too-large selection index, such as -1 with nothing chosen, lands in
            // the catch and yields the empty string.
            IEnumOption.IValue value = values.get(getSelection());
            if (value == null)
                return "";
            else
                return value.getName();
        } catch (IndexOutOfBoundsException e)
        {
            return "";
        }
    }

    abstract int getSelection();

}
