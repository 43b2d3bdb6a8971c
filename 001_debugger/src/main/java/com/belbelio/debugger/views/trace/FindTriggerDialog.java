/*
 * Asks whether to search forward or backward and folds that choice into the result of open. Each
 * radio button writes its fixed direction into mSearchForward when selected; open then maps an OK
 * result to SEARCH_FORWARD or SEARCH_BACKWARD and returns any other result, such as cancel,
 * unchanged.
 */
package com.belbelio.debugger.views.trace;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FindTriggerDialog extends Dialog
{
/****************************************************************************************
 * Fields
 ****************************************************************************************/
	
	public static final int   SEARCH_FORWARD  = 2;
	/**
	 * 2 and 3 lie above Window.OK (0) and Window.CANCEL (1), so callers can tell a direction from
	 * a cancel.
	 */
	public static final int   SEARCH_BACKWARD = 3;
	
	/**
	 * Starts true, so pressing OK without touching either radio button gives a forward search;
	 * neither button is preselected by this code.
	 */
	boolean                   mSearchForward  = true;
	
	
/****************************************************************************************
 * Class methods
 ****************************************************************************************/
	
	
	/**
	 * Creates an instance of the dialog.
	 * <p>
	 * This should be called on the UI thread.
	 * 
	 * @param page The page used to determine the relevant shell.
	 */
	public FindTriggerDialog(TracePage page)
	{
		super(page.getSite().getShell());
	}

/****************************************************************************************
 * Overridden Dialog methods
 ****************************************************************************************/
	
	
	@Override
	public int open()
	{
		int returnValue = super.open();
		
		if (returnValue == Window.OK)
		{
			returnValue = mSearchForward ? SEARCH_FORWARD : SEARCH_BACKWARD;
		}
		
		return returnValue;
	}
	
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Shell shell = getShell();
		shell.setText(FindTriggerDialog_LS.TITLE);
		shell.setImage(DebuggerPlugin.getImage("Debugger.png"));
		
		// The base class builds the composite that holds the message and the radio buttons.
		Composite wrapper = (Composite)super.createDialogArea(parent);
		
		Label label = new Label(wrapper, SWT.LEFT);
		label.setText(FindTriggerDialog_LS.MESSAGE);
		
		makeRadioButton(wrapper, FindTriggerDialog_LS.SEARCH_FORWARD_TITLE,  true);
		makeRadioButton(wrapper, FindTriggerDialog_LS.SEARCH_BACKWARD_TITLE, false);

		return wrapper;
	}


	/**
	 * value is the direction recorded when this button is selected, not its initial selection
	 * state.
	 */
	private void makeRadioButton(Composite wrapper, String text, final boolean value)
	{
		Button button = new Button(wrapper, SWT.RADIO);
		button.setText(text);
		button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				mSearchForward = value;
			}
		});
	}
}
