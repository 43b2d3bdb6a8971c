/*
 * Shows a modal dialog that describes a variable, address or expression and lets the user pick
 * which access type triggers a watchpoint. openDialog builds and opens it on the UI thread and
 * blocks until it closes. It then returns the instance, so the caller can read isCancelled and
 * getWatchpointType. setData must run before open, because createDialogArea reads mData to fill
 * the labels. The combo's listener keeps mSelectedType in step with the user's choice.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.service.breakpoints.WatchpointType;
import com.belbelio.debug.service.variables.Value;
import com.belbelio.debugger.plugin.DebuggerHelp;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.utility.text.TextDrawing;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Simple watchpoint creation dialog. It displays the information about the 
 * currently selected data element and allows adjustment of the type of access to
 * trigger the watchpoint.
 */
public class AddWatchpointDialog extends TrayDialog
{
	private Object mData;
	Combo mTypeCombo;
	private boolean mCancelled;

	/**
	 * Preselected in the combo and returned unchanged if the user never picks another entry.
	 */
	WatchpointType mSelectedType = WatchpointType.WRITE;

	public AddWatchpointDialog(Shell parentShell)
	{
		super(parentShell);
		
		setHelpAvailable(true);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		getShell().setText(AddWatchpointDialog_LS.DIALOG_TITLE);
		
		Image image = DebuggerPlugin.getImage("Breakpoints.png"); //$NON-NLS-1$
		getShell().setImage(image);

		// Two columns hold a caption on the left and its value on the right.
		Composite control = (Composite) super.createDialogArea(parent);
		((GridLayout)control.getLayout()).numColumns = 2;
		((GridLayout)control.getLayout()).makeColumnsEqualWidth = false;

		Label kindLabel = new Label(control, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(kindLabel);
		Label kind = new Label(control, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(kind);
		// For a Value the long name is preferred, falling back to toString; data of any other type
		// leaves both labels empty.
		if (mData instanceof Value)
		{
			kindLabel.setText(AddWatchpointDialog_LS.VARIABLE);

			String longName = ((Value)mData).getLongName();
			kind.setText(fixText(longName == null ? mData.toString() : longName));
		}
		else if (mData instanceof IAddress)
		{
			kindLabel.setText(AddWatchpointDialog_LS.ADDRESS);
			kind.setText(fixText(mData.toString()));
		}
		else if (mData instanceof String)
		{
			kindLabel.setText(AddWatchpointDialog_LS.EXPRESSION);
			kind.setText(fixText(mData.toString()));
		}

		Label typeLabel = new Label(control, SWT.NONE);
		typeLabel.setText(AddWatchpointDialog_LS.ACCESS_TYPE);
		GridDataFactory.swtDefaults().applyTo(typeLabel);

		mTypeCombo = new Combo(control, SWT.DROP_DOWN);
		GridDataFactory.swtDefaults().applyTo(mTypeCombo);
		int index = 0;
		int selected = 0;
		// Items are added in enum order, so a combo index maps straight back through values() in
		// the listener; selected ends at the index of mSelectedType.
		for (WatchpointType type : WatchpointType.values())
		{
			mTypeCombo.add(type.name());
			if (type == mSelectedType)
				selected = index;
			
			index++;
		}
		mTypeCombo.select(selected);
		mTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				mSelectedType = WatchpointType.values()[mTypeCombo.getSelectionIndex()];
			}});

		DebuggerHelp.register(control, "com.belbelio.debugger.ux.addWatchpoint"); //$NON-NLS-1$
		
		return control;
	}

	private String fixText(String text)
	{
		// Shortens long names against the default font so the value label stays bounded.
		return TextDrawing.truncateString(JFaceResources.getDefaultFont(), text, 400, 16384);
	}

	public boolean isCancelled()
	{
		return mCancelled;
	}

	public WatchpointType getWatchpointType()
	{
		return mSelectedType;
	}
	
	public static AddWatchpointDialog openDialog(final Shell shell, final Object data)
	{
		// A one-element array lets the anonymous Runnable hand the dialog back, since a captured
		// local must be final.
		final AddWatchpointDialog[] dialog = new AddWatchpointDialog[1];
		
		UITask.blockingCallOnUIThread(new Runnable() {
			public void run()
			{
				
				dialog[0] = new AddWatchpointDialog(shell);
				dialog[0].setData(data);
				dialog[0].setBlockOnOpen(true);
				// With block-on-open set, open returns only after the dialog closes, so the
				// selection and cancel flag are settled before openDialog returns.
				int retval = dialog[0].open();
				if (retval == Window.CANCEL)
					dialog[0].setCancelled(true);
			}
		});
		
		return dialog[0];
	}

	protected void setData(Object data)
	{
		mData = data;
	}

	public void setCancelled(boolean cancelled)
	{
		mCancelled = cancelled;
	}

}
