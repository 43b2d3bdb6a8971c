package com.belbelio.debugger.launcher2.tabs.files.android;

import com.belbelio.debugger.launcher2.HelpContextIDs;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Main panel for the Process field for the Android section of the Files tab.
 */
public class AndroidProcessView 
{
	private Text process;
	
	/**
	 * Builds the Process fields for the Android section of the Files panel.
	 * 
	 * @param composite - the parent container
	 */
	public AndroidProcessView(Composite composite)
	{
		// make process area on files panel
		final Label label = new Label(composite, SWT.NONE);
		label.setText(AndroidFileGroup.M_ANDROID_PROCESS_LABEL);
		final Composite cps = new Composite(composite, SWT.NONE);
		// Seven columns so that later widgets in this composite can line up with the process text.
		GridLayout layout = GridLayoutFactory.swtDefaults().numColumns(7).create();
		layout.marginHeight = 1;
		cps.setLayout(layout);
		GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		cps.setLayoutData(data);
		// The field is read-only and is filled only through setName.
		process = new Text(cps, SWT.BORDER | SWT.READ_ONLY);
		process.setEditable(false);
		process.setText("");
		GridData gridData = new GridData();
	    gridData.verticalAlignment = GridData.CENTER;
	    gridData.grabExcessHorizontalSpace = false;
	    gridData.grabExcessVerticalSpace = false;
	    gridData.horizontalAlignment = GridData.BEGINNING;
	    gridData.verticalAlignment = GridData.CENTER;
		process.setLayoutData(gridData);
		data = new GridData();
		data.grabExcessVerticalSpace = false;
		data.grabExcessHorizontalSpace = false;
		data.horizontalAlignment = SWT.BEGINNING;
		data.horizontalSpan = 7;
		data.verticalAlignment = SWT.CENTER;
		data.widthHint = 450;
		label.setToolTipText(AndroidFileGroup.M_ANDROID_PROCESS_TOOLTIP);
		cps.setToolTipText(AndroidFileGroup.M_ANDROID_PROCESS_TOOLTIP);
		process.setToolTipText(AndroidFileGroup.M_ANDROID_PROCESS_TOOLTIP);
		HelpContextIDs.register(process, "com.belbelio.debugger.launcher2.HELPID_FILE_ANDROID_PROCESS");
	}

	/**
	 * Sets the name found by the process search field.
	 * 
	 * @param name - the name of the Android process
	 * 
	 * @return true if the process was set, otherwise false
	 */
	public boolean setName(String name)
	{
		// A disposed field returns false, so setQueryInfo leaves activities unset and does not
		// mark the tab dirty. This can happen when query results arrive after the tab has gone.
		if (process.isDisposed())
			return (false);
		// A null name keeps the current text but still reports success.
		if (name != null)
			process.setText(name); 
		process.requestLayout();
		
		return (true);
	}
	
	/**
	 * Gets the name of the process field.
	 * 
	 * @return process name
	 */
	public String getText()
	{
		return (process.getText());
	}
}
