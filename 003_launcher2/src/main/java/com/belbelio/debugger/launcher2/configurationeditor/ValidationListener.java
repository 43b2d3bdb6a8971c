package com.belbelio.debugger.launcher2.configurationeditor;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 *	Abstract util class for watching text changes for validation.
 *
 */
public abstract class ValidationListener implements ModifyListener
{
	
	@Override
	public void modifyText(ModifyEvent e)
	{
		// Events from widgets that are not Text are ignored. The enabled state is passed on so
		// validate can treat disabled fields differently.
		if (e.widget instanceof Text)
		{
			Text item = (Text) e.widget;
				validate(item.getText(),item.isEnabled());
		}
			}

	/**
	 * @param text current text value 
	 * @param enabled whether the text widget is enabled
	 */
	protected abstract void validate(String text, boolean enabled);

}
