/*
 * Shows a TrayDialog with a fixed message label and window title, with the help button turned off.
 */
package com.belbelio.debugger.launcher2.configurationeditor;

import com.belbelio.eclipse.toolkit.widget.Colors;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class WarningDialog extends TrayDialog
{
	private String message;
	private String title;
	
	protected WarningDialog(Shell shell, String msg,String title)
	{
		super(shell);
		setHelpAvailable(false);
		message  = msg;
		this.title = title;
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite)super.createDialogArea(parent);
		 Label text = new Label(composite,8);
		text.setText(message);
		text.setBackground(Colors.getSystemWidgetBackground());
		// The shell may not exist yet, so the title is set only when it does.
		Shell sh = this.getShell();
		if (sh !=null)
			sh.setText(title);
		return composite;
	}

}
