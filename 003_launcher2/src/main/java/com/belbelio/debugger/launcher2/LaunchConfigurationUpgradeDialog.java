/*
 * Shows a resizable dialog with a title, a wrapped message and only an OK button. Below the
 * message it can show a scrollable, read-only text holding operation details. The caller builds it
 * with a title and a message, may pass details through setOperations, and then opens it. JFace
 * calls createDialogArea while creating the dialog, so details set after that are not shown. The
 * content area is tied to the launch configuration upgrade help ID.
 */
package com.belbelio.debugger.launcher2;

import com.belbelio.eclipse.toolkit.widget.Colors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The passed message will be displayed in the control and if a list of operations is passed 
 * it will display the list of operations as well.
 *
 */
class LaunchConfigurationUpgradeDialog extends TrayDialog {
	/**
	 * Set only when operationsDetails is non-null and non-empty; it stays null otherwise.
	 */
	private Text	  operationListControl;
	private String[]  operationsDetails;
	private String    message;
	private String    title;
	
	LaunchConfigurationUpgradeDialog(Shell parentShell, String title, String message) {
		super(parentShell);
	    // Adds SWT.RESIZE to the inherited shell style so the user can resize the dialog.
	    this.setShellStyle(this.getShellStyle()|SWT.RESIZE);
	    this.setHelpAvailable(true);
		this.message = message;
		this.title   = title;
	}
	
	@Override
	protected Control    createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		parent.setLayout(GridLayoutFactory.swtDefaults().numColumns(1).create());
		
		{
			Label text = new Label(composite, SWT.WRAP | SWT.READ_ONLY);
			text.setText(message);
			text.setBackground(Colors.getSystemWidgetBackground());
			
			// A width hint of 500 makes the wrapped label break lines at about that width instead
			// of growing to one long line.
			GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP).hint(500, SWT.DEFAULT).grab(true, false).applyTo(text);
						
			/** The scroll view */
			if ((null != operationsDetails) && (operationsDetails.length > 0)) {
				// Only a horizontal scroll bar is requested, so the text's computed height sets
				// the area's minimum height instead of scrolling vertically.
				ScrolledComposite sc = new ScrolledComposite(composite, SWT.BORDER | SWT.H_SCROLL);
				sc.getHorizontalBar().setIncrement(10);
								
				operationListControl = new Text(sc, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
				{
					StringBuilder sb = new StringBuilder();
					// Entries are joined with no separator, so each string must carry its own line
					// break to appear on a separate line.
					for (String string : operationsDetails) {
						sb.append(string);
					}
					operationListControl.setText(sb.toString());
					// The ScrolledComposite does not size its content, so the text is given its
					// natural size here. That size also sets the scroll area's minimum height on
					// the next lines.
					Point sz = operationListControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
					operationListControl.setSize(sz.x, sz.y);
					
					GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).hint(500, SWT.DEFAULT).minSize(SWT.DEFAULT, sz.y).applyTo(sc);
					sc.setContent(operationListControl);
					sc.setMinSize(500, sz.y);
				}
			}
			
			{
				// The shell's title and minimum size are set only when a shell already exists; the
				// minimum becomes the computed size of the shell's contents.
				Shell sh = getShell();
				if (null != sh) {
	                final Shell shell = getShell ();
	                shell.setText (title);
	                Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	                shell.setMinimumSize(size);
				}
			}

		}
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, HelpContextIDs.HELPID_LAUNCH_CONFIGURATION_UPGRADE_DIALOG);
		return composite;
	}
	
    @Override
	protected void createButtonsForButtonBar(Composite parent) {
    	// Replaces the default OK and Cancel pair with a single OK button, which is the default
    	// button.
    	createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

    /**
     * Must be called before the dialog is created or opened; createDialogArea reads the array only
     * at that point.
     */
    void setOperations(String[] operations) {
		this.operationsDetails = operations;
    }
}
