package com.belbelio.debugger.launcher2.configurationeditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The Information Option container. Just an empty Composite with a label in it saying the name of
 * the information item. Needed because there has to be a view for every StorageOption.
 */
public class InfoOptionView extends AbstractDirtyView implements IOptionView 
{
	public InfoOptionView(Composite parent, StorageOption option)
	{
		// Only a label is shown, and getContainer returns null, so child options cannot be placed
		// here.
		final Composite keyGroup = new Composite(parent, SWT.NONE);
		spanAllColumns(keyGroup);

		final Label text = new Label(keyGroup, SWT.NONE);
		text.setText(option.getOption().getDisplayName());
	}

	protected void spanAllColumns(Composite keyGroup)
	{
        // Spans both parent columns, with zero margins so the label lines up with the other rows.
        keyGroup.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false ,false, 2, -1));
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight=0;
        gridLayout.marginWidth=0;
        keyGroup.setLayout(gridLayout);
	}

	@Override
	public String getValue() 
	{
		// Informational options carry no value to save.
		return "";
	}

	@Override
	public Composite getContainer(StorageOption option) 
	{
		return null;
	}

    @Override
    public void makeReadOnly() {
        // no op
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }
}
