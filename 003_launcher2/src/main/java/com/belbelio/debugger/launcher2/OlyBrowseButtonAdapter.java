/*
 * Adapts any SWT control to IOlyBrowseButton, so that enable maps directly to the control's
 * setEnabled.
 */
package com.belbelio.debugger.launcher2;

import org.eclipse.swt.widgets.Control;

public class OlyBrowseButtonAdapter<T extends Control> implements IOlyBrowseButton
{
	private T button;
	
	public OlyBrowseButtonAdapter(T button)
	{
		this.button = button;
	}
	
	@Override
	public void enable(boolean yesNo)
	{
		button.setEnabled(yesNo);	
	}
}
