/*
 * Edits an integer option in a validating text box that starts with the stored value. Each edit is
 * validated and reported to the shared ErrorBlock, then marks the view dirty. getValue returns the
 * raw text, which may fail validation.
 */
package com.belbelio.debugger.launcher2.configurationeditor;

import com.belbelio.eclipse.toolkit.widget.ValidatingText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

public class IntegerOptionView extends AbstractOptionView
{
	private ValidatingText text = new ValidatingText(valueGroup, SWT.BORDER);

	public IntegerOptionView(Composite parent, StorageOption option, ErrorBlock errorBlock)
	{
		super(parent, option);
		text.setText(option.getStorageValue());
		text.setToolTipText(option.getOption().getDescription());
		text.getTextWidget().setToolTipText(option.getOption().getDescription());
		text.setLayoutData(applyStandardLayout());
		
		// Added before the dirty listener, so SWT runs validation first on each modification.
		text.getTextWidget().addModifyListener(new IntegerValidationListener(option.getOption(),errorBlock, text));
		text.getTextWidget().addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				makeDirty(true);
			}
		});
		control = text;
	}
	
	@Override
	public String getValue() 
	{
		return text.getText();
	}
}
