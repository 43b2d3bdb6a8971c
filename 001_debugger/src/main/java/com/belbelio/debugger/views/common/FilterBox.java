/*
 * Contributes a labeled text field to a JFace toolbar or status line and passes every edit of its
 * text to the registered FilterBoxListeners as the raw string. The field exists only after
 * createControl has run, and modifyText reads from it, so listeners are notified only once the
 * control is built.
 */
package com.belbelio.debugger.views.common;

import java.util.HashSet;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class FilterBox extends ControlContribution implements ModifyListener
{
    /**
     * Held in a HashSet, so adding the same listener twice registers it once, and the order in
     * which listeners are notified is unspecified.
     */
    HashSet<FilterBoxListener>  mListeners  = new HashSet<FilterBoxListener>();
    private LabeledTextField    mLabeledTextField;

    /** Interface for listeners to the filter text box */
    public interface FilterBoxListener
    {
        void filterChanged(String string);
    }

    /** Creates a new filter box as a {@link ControlContribution} */
    public FilterBox()
    {
        super(null);
    }

    @Override
    protected Control createControl(Composite parent)
    {
        mLabeledTextField = new LabeledTextField(parent, FilterBox_LS.FILTER_LABEL);
        mLabeledTextField.getText().addModifyListener(this);

        return mLabeledTextField;
    }


    public void addFilterBoxListener(FilterBoxListener listener)
    {
        mListeners.add(listener);
    }

    public void removeFilterBoxListener(FilterBoxListener listener)
    {
        mListeners.remove(listener);
    }

    @Override
    public void modifyText(ModifyEvent e)
    {
        String rawFilterText = mLabeledTextField.getText().getText();

        for (FilterBoxListener listener : mListeners)
        {
            listener.filterChanged(rawFilterText);
        }
    }
}
