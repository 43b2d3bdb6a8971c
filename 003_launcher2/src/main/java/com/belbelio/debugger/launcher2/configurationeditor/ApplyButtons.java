/*
 * Drives the Apply and Revert buttons of the configuration editor, both starting disabled. As a
 * dirty listener it enables both while there are unsaved changes and forwards that state to a
 * registered ChoiceDisplay; as a validation listener it turns Apply on or off by error state.
 * Apply saves under the NameBox's name. Revert takes the ChoiceDisplay's current choice when one
 * is registered, writes it back into the NameBox and asks every storage listener to reload it.
 * Both actions then clear the dirty state.
 */
package com.belbelio.debugger.launcher2.configurationeditor;

import com.belbelio.debugger.launcher2.IDirtyListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * This class represents the effects of the actions on the Apply/Revert buttons.
 */
public class ApplyButtons extends AbstractButtonActions implements IDirtyListener, IValidationListener
{
    private Button apply;
    private Button revert;
    private ChoiceDisplay choiceDisplay;
    
    
    public ApplyButtons(Composite group, OptionsView view)
    {
        Composite butGroup = new Composite(group, SWT.NONE);
        // Anchors the button pair to the bottom right of its cell and lets it take spare width.
        GridData grid = new GridData(SWT.END, SWT.END, true, false);
        grid.horizontalSpan = 1;
        butGroup.setLayoutData(grid);
        GridLayout layout = new GridLayout(2, true);
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        butGroup.setLayout(layout);

        apply = new Button(butGroup, SWT.PUSH);
        apply.setText(ConfigEditor.M_APPLY);
        apply.setEnabled(false);
        apply.addSelectionListener(new SelectionListener()
        {

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // save stops at the first listener that refuses; makeDirty(false) then disables
                // both buttons.
                save(getFileName());
                makeDirty(false);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                widgetSelected(e);
            }
        });
        
        revert = new Button(butGroup, SWT.PUSH);
        revert.setText(ConfigEditor.M_REVERT);
        revert.setEnabled(false);
        revert.addSelectionListener(new SelectionListener()
        {

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                final String name;
                if (choiceDisplay != null)
                {
                    name = choiceDisplay.getCurrentChoice();
                } else
                {
                    name = getFileName();
                }
                nameSelector.setDisplayName(name);
                // Unlike save, reload is sent to every listener with no early stop.
                reload(name);
                makeDirty(false);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
                widgetSelected(e);
            }

        });
    }

    private void enableApply(boolean enable)
    {
        apply.setEnabled(enable);
    }

    private void enableRevert(boolean enable)
    {
        revert.setEnabled(enable);
    }

    /**
     * Implements {@link IDirtyListener#makeDirty(boolean)}
     */
    @Override
    public void makeDirty(final boolean dirty)
    {
        enableApply(dirty);
        enableRevert(dirty);
        if (choiceDisplay != null)
            choiceDisplay.makeDirty(dirty);
    }

    protected void reload(final String saveFileNiceName)
    {
        for (final IOptionsStorageCommandListener listener : m_listeners)
        {
            listener.reload(saveFileNiceName);
        }
    }
    
    /**
     * The same GridData object is set on both buttons.
     */
    public void setLayout(GridData layoutData)
    {
        apply.setLayoutData(layoutData);
        revert.setLayoutData(layoutData);
    }

    public void registerChoiceDisplay(ChoiceDisplay choiceDisplay)
    {
        this.choiceDisplay = choiceDisplay;
    }

    /**
     * Implements {@link IValidationListener#hasErrors(boolean)}
     */
    @Override
    public void hasErrors(boolean errorsExist)
    {
        // Only Apply is touched: once errors clear it becomes enabled even when nothing is dirty,
        // until the next makeDirty call sets it again.
        enableApply(!errorsExist);
    }
}
