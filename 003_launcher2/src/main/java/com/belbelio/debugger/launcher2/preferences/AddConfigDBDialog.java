/*
 * Modal, resizable dialog that asks for a name and a directory location for a config database. A
 * caller can prefill both values with setName and setLocation before opening, because
 * createDialogArea copies them into the text fields when it builds the widgets. A Browse button
 * opens a directory chooser and writes the chosen path into the location field. On close, both
 * texts are copied back into fields, so getName and getLocation can be read after the widgets are
 * gone.
 */
package com.belbelio.debugger.launcher2.preferences;

import com.belbelio.debugger.launcher2.HelpContextIDs;

import java.io.File;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddConfigDBDialog extends TrayDialog {

	protected Object result;
	protected Shell shell;
	private Text txtName;
	private Text txtLocation;

	protected String name;
	protected String location;
	private String lastPath;
	private String title;

	public AddConfigDBDialog(Shell parent, String title) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		// Blocking on open makes open() return only after the dialog has been closed, so the
		// getters can be called right after it.
		setBlockOnOpen(true);
		this.title = title;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(title);

		//set the size of the Shell
		newShell.setSize(600, 150);
		super.configureShell(newShell);		
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		applyDialogFont(composite);
		// Four columns per row: a label, an empty spacer label, then the name field spanning two
		// columns, or the location field plus the Browse button, so both rows fill all four.
		composite.setLayout(new GridLayout(4, false));
		
		Label lblName = new Label(composite, SWT.NONE);
		lblName.setText(new StringBuilder(String.valueOf(PreferencesMessages.M_LOCATION_PANEL_NAME)).append(":").toString());
		
		new Label(composite, SWT.NONE);
		
		txtName = new Text(composite, SWT.BORDER);
		txtName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Prefills only when setName was called before the dialog area was created; otherwise the
		// field starts empty.
		if(name != null)
			txtName.setText(name);
		HelpContextIDs.register(txtName, "com.belbelio.debugger.launcher2.HELPID_CONFIG_DB_PATH_NAME" );
	    
		Label lblLocation = new Label(composite, SWT.NONE);
		lblLocation.setText(new StringBuilder(String.valueOf(PreferencesMessages.M_LOCATION_PANEL_LOCATION)).append(":").toString());
		
		new Label(composite, SWT.NONE);
		
		txtLocation = new Text(composite, SWT.BORDER);
		txtLocation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		if(location != null) 
			txtLocation.setText(location);
		HelpContextIDs.register(txtLocation, "com.belbelio.debugger.launcher2.HELPID_CONFIG_DB_LOCATION");
		
		Button cmdBrowse = new Button(composite, SWT.NONE);
		cmdBrowse.setText(PreferencesMessages.M_LOCATION_PANEL_BROWSE);
		cmdBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SHEET);

				dialog.setMessage(PreferencesMessages.M_CONFIG_DB_DIR_CHOOSER_LABEL);
				// The remembered path is used as the starting directory only if it still exists on
				// disk; on the first browse it is null and the chooser uses its default.
				if (lastPath != null && new File(lastPath).exists()) {
					dialog.setFilterPath(lastPath);
				}

				String dir = dialog.open();

				// A null result means the chooser was cancelled; a blank selection is ignored,
				// leaving both the field and lastPath unchanged.
				if (dir != null) {
					dir = dir.trim();
					if (dir.length() == 0)
						return;
					lastPath = dir;
					txtLocation.setText(dir);
				}
			}
		});

		HelpContextIDs.register(cmdBrowse, "com.belbelio.debugger.launcher2.HELPID_CONFIG_DB_BROWSE_BUTTON");

		return composite;
	}
	public String getName() {
		return this.name;
	}
	
	/**
	 * Reads the texts before super.close() disposes the widgets. This runs on every close, Cancel
	 * included, so name and location hold whatever was typed even if the dialog was cancelled.
	 */
	@Override
	public boolean close() {
		name = txtName.getText();
		location = txtLocation.getText();
		return super.close();
	}
	
	public String getLocation() {
		return this.location;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}

	public void setName(String name) {
		this.name = name;
	}

}
