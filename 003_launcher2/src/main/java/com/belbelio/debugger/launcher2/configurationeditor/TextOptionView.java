/*
 * Shows a text option as a bordered Text field in the inherited valueGroup, starting from the
 * stored value. Any edit marks the view dirty, and getValue returns the field's current text.
 */
package com.belbelio.debugger.launcher2.configurationeditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * UI for a text option
 *
 */
public class TextOptionView extends AbstractOptionView
{
	private Text text;

	public TextOptionView(Composite parent, StorageOption option)
	{
		
		super(parent, option);
		
		text = new Text(valueGroup, SWT.BORDER);
		text.setText(option.getStorageValue());
		text.setToolTipText(option.getOption().getDescription());
		text.setLayoutData(AbstractOptionView.applyStandardLayout());

		control = text;
		
		// Registered after the initial setText, so seeding the field does not mark the view dirty.
		text.addModifyListener(new ModifyListener()
		{

			@Override
			public void modifyText(ModifyEvent e)
			{
				makeDirty(true);
			}

		});

	}

	@Override
	public String getValue() 
	{
		return text.getText();
	}

}
