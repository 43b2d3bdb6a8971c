/*
 * Shows a modal dialog that edits a TimedRefresh model's refresh interval and its when-to-update
 * mode, and writes the edits back only on Apply or OK. The inner panel holds an interval text
 * field, entered in seconds, and a three-entry combo. Each edit re-validates the text, posts or
 * clears the dialog's error message, and calls updateEnablement, which uses the panel's isDirty
 * and isDefault checks to enable Apply, OK and Defaults. The panel converts between the model's
 * milliseconds and the seconds text in both directions, and accepts the words max and min as 3600
 * and 0 seconds. Combo positions follow the UpdateWhen enum order, since the code maps between
 * them by ordinal and index.
 */
package com.belbelio.debugger.views.common;

import com.belbelio.debugger.plugin.DebuggerHelp;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.Overlay;
import com.belbelio.debugger.util.TimedRefresh;
import com.belbelio.eclipse.toolkit.widget.ValidatingText;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * A modal dialog used for configuring auto refresh intervals.
 */
public class TimedRefreshDialog extends TitleAreaDialog 
{	
	/**
	 * Custom button ids, kept apart from the standard JFace ids such as OK and Cancel so that
	 * buttonPressed can tell them apart.
	 */
	private static final int APPLY = 1000;
	private static final int DEFAULT  = 1001;
	/**
	 * Shared with the panel, which reads it for the initial values and the dirty check, and writes
	 * to it on Apply and OK.
	 */
	private TimedRefresh mModel;
	private Composite mContent;
	private Button mApplyButton;	
	private Button mDefaultButton;
	/**
	 * Screen position supplied by the caller and applied to the shell when JFace configures it.
	 */
	private Point mLocation;
	
	public TimedRefreshDialog(Shell parentShell,TimedRefresh model, Point location)
	{
        super(parentShell);
        mModel = model;
        mLocation = location;
	}
	public TimedRefresh getModel()
	{
		return mModel;
	}
	@Override
	protected void configureShell(Shell newShell) 
    {
		super.configureShell(newShell);
		newShell.setText(TimedRefreshDialog_LS.SHELL_TITLE);
		newShell.setSize(640, 280);
		newShell.setImage(DebuggerPlugin.getOverlayImage("Refresh.gif", Overlay.CLOCK_SE));
		newShell.setLocation(mLocation);
    }
	
	/**
	 * Built in createDialogArea, which JFace runs before the button bar, so it exists by the time
	 * createButtonsForButtonBar first calls updateEnablement.
	 */
	PropertiesPanel mPropertiesPanel;
	/**
	 * Creates the dialog's contents.
	 */
	@Override
	protected Control createDialogArea(Composite parent) 
	{
		setTitle(TimedRefreshDialog_LS.TITLE); 
		// super.createDialogArea supplies the area beneath the title; the panel sits in an extra
		// composite inside it.
		mContent = new Composite((Composite) super.createDialogArea(parent), SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(mContent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mContent);
		mPropertiesPanel = new PropertiesPanel(mContent, mModel);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(mPropertiesPanel);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(mContent, "com.belbelio.debugger.ux.timedRefreshDialog");
		DebuggerHelp.register(mContent, "com.belbelio.debugger.ux.autoRefreshDialog");
		
		return mContent;
	}
	@Override
	protected void createButtonsForButtonBar(Composite parent) 
	{
		// Created before calling super, so Apply and Defaults come ahead of the OK and Cancel
		// buttons that super adds.
		mApplyButton = createButton(parent, APPLY, TimedRefreshDialog_LS.APPLY_TITLE, false);
		mDefaultButton = createButton(parent,DEFAULT, TimedRefreshDialog_LS.DEFAULT_TITLE,false);
		super.createButtonsForButtonBar(parent);
		// Runs only once all buttons exist, so the initial state reflects the values loaded from
		// the model.
		updateEnablement();
	}	
	
	@Override
	protected void buttonPressed(int id) 
	{
		// Apply and Defaults act in place and leave the dialog open; any other id, such as OK or
		// Cancel, goes to the standard handling.
		if(id == APPLY){
			mPropertiesPanel.setOptions();
		}else if( id == DEFAULT ){
			mPropertiesPanel.setDefaults();
		}
		else{
			super.buttonPressed(id);
		}
	}
	
	@Override
	protected void okPressed() 
	{
		// Writes the panel into the model before super closes the dialog; setOptions reports a
		// parse failure itself rather than throwing.
		mPropertiesPanel.setOptions();
		super.okPressed();
	}
	
	@Override
	public void setErrorMessage(String newErrorMessage) 
	{
		super.setErrorMessage(newErrorMessage);
		// Any message means the input is invalid, so Apply and OK are disabled while one is shown
		// and re-enabled when it is cleared with null.
		boolean ok = ( newErrorMessage == null );
		// Error messages can be set while the panel is still being built, before the button bar
		// exists; this check skips the buttons then.
		if ( mApplyButton != null ) 
		{
			mApplyButton.setEnabled(ok);
			getButton(IDialogConstants.OK_ID).setEnabled(ok);
		}
	}
	/**
	 * Apply is enabled only when no error is shown and the panel differs from the model. Defaults
	 * is enabled unless the panel already holds 5 s with STOPPED.
	 */
	public void updateEnablement()
	{
		// Both buttons are null while the panel is being built, and the panel field is not yet
		// assigned then, so these checks keep the panel from being touched.
		if ( mApplyButton != null ) 
			mApplyButton.setEnabled(getErrorMessage() == null && mPropertiesPanel.isDirty());
		if ( mDefaultButton != null )
			mDefaultButton.setEnabled(!mPropertiesPanel.isDefault());
	}
	
	/**
	 * Holds pending values in its widgets; the model changes only in setOptions. It listens to its
	 * own text field and combo.
	 */
	private class PropertiesPanel extends Composite implements ModifyListener, SelectionListener
	{
		private TimedRefresh mPropsModel;
		private ValidatingText mIntervalText;
		private Combo mUpdateWhenCombo;
		public PropertiesPanel(Composite parent, TimedRefresh model) 
		{
		    super(parent, SWT.BORDER);
		    
		    mPropsModel = model;
			
		    // Create the layout for the group.
			GridLayoutFactory.swtDefaults().numColumns(3).applyTo(this);
			
			// Allowed interval range is 0 ms to one hour.
			String message = MessageFormat.format(TimedRefreshDialog_LS.INTERVAL_TOOLTIP, fromMillis(0L),
																	fromMillis(3600000L));
			// Create a label for the refresh interval value.
			Label intervalLabel = new Label(this, SWT.NONE);
			intervalLabel.setText(TimedRefreshDialog_LS.UPDATE_INTERVAL_TEXT);
			// The same range tooltip, with bounds 0.0 and 3600.0 produced by fromMillis, goes on
			// the label, the field and the seconds label.
			intervalLabel.setToolTipText(message);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(intervalLabel);
			mIntervalText = new ValidatingText(this, SWT.BORDER);
			mIntervalText.getTextWidget().setToolTipText(message);
			mIntervalText.getTextWidget().addModifyListener(this);
			// The model stores milliseconds while the field shows seconds, so 5000 appears as 5.0.
			mIntervalText.setText(fromMillis(mPropsModel.getInterval()));
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(mIntervalText);
			
			Label secondsLabel = new Label(this, SWT.NONE);
			secondsLabel.setText(TimedRefreshDialog_LS.SECONDS_TEXT);
			secondsLabel.setToolTipText(message);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(secondsLabel);
			
			// Create the 'Run/Stop/Always' combo.
			Label updateWhenLabel = new Label(this, SWT.NONE);
			updateWhenLabel.setText(TimedRefreshDialog_LS.UPDATE_WHEN_TEXT);
			updateWhenLabel.setToolTipText(TimedRefreshDialog_LS.WHEN_TOOLTIP);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(updateWhenLabel);
			// Item order must match the UpdateWhen enum order: select uses the ordinal, and every
			// reader maps the index back through values().
			mUpdateWhenCombo = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
			mUpdateWhenCombo.add(TimedRefreshDialog_LS.RUNNING_COMBO_ITEM);
			mUpdateWhenCombo.add(TimedRefreshDialog_LS.STOPPED_COMBO_ITEM);
			mUpdateWhenCombo.add(TimedRefreshDialog_LS.ALWAYS_COMBO_ITEM);
			mUpdateWhenCombo.select(mPropsModel.getUpdateWhen().ordinal());	
			mUpdateWhenCombo.addSelectionListener(this);
			mUpdateWhenCombo.setToolTipText(TimedRefreshDialog_LS.WHEN_TOOLTIP);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(mUpdateWhenCombo);
			
			// Shows the description of the initial mode in the dialog's message area.
			updateMessage();
		}
		private void updateMessage()
		{
			// Returns early if a text edit arrives before the constructor has created the combo.
			if(mUpdateWhenCombo == null)
        		return;
			StringBuilder sb = new StringBuilder();
			TimedRefresh.UpdateWhen when = TimedRefresh.UpdateWhen.values()[mUpdateWhenCombo.getSelectionIndex()];
			switch (when)
			{
			case RUNNING:
				sb.append(TimedRefreshDialog_LS.RUNNING_DESC);
				break;
			case STOPPED:
				sb.append(TimedRefreshDialog_LS.STOPPED_DESC);
				break;
			case ALWAYS:
				sb.append(TimedRefreshDialog_LS.ALWAYS_DESC);
				break;
			default:
				break;
			}
			// Calls the outer dialog's setMessage; TitleAreaDialog shows an error message in its
			// place while one is set.
			setMessage(sb.toString());
		}
		public void modifyText(ModifyEvent event) 
		{
			String text = mIntervalText.getText();
			// Blank text keeps the field looking valid but still sets an error, which disables
			// Apply and OK.
			if (text.trim().isEmpty()){
				mIntervalText.setValid(true);
				setErrorMessage(TimedRefreshDialog_LS.INTERVAL_EMPTY_MESSAGE);
			}
			else
			{
				try {
					// Try and convert.
					long millis = getMillis(text);

					// Check in valid range.
					if(millis > 3600000L)
					{
						// Above one hour; for example 3600.5 gives 3600500 ms and lands here.
						mIntervalText.setValid(false);
						setErrorMessage(MessageFormat.format(TimedRefreshDialog_LS.MAXIMUM_INTERVAL_ERROR_MESSAGE, fromMillis(0L),
								fromMillis(3600000L),
								"60 minutes"));
					}
					else if (millis < 0L)
					{
						// Negative input such as -1 gives -1000 ms and lands here.
						mIntervalText.setValid(false);
						setErrorMessage(MessageFormat.format(TimedRefreshDialog_LS.MINIMUM_INTERVAL_ERROR_MESSAGE, fromMillis(0L),
								fromMillis(3600000L),
								"60 minutes"));
					}
					else 
					{
						// Only a value from 0 to 3600000 ms clears the error and refreshes the
						// mode description.
						mIntervalText.setValid(true);
						setErrorMessage(null);
						updateMessage();
					}
				} catch (NumberFormatException e) {
					// Text that is neither a number nor max or min, such as 5s, makes
					// Double.parseDouble throw.
					mIntervalText.setValid(false);
					setErrorMessage(TimedRefreshDialog_LS.INTERVAL_ERROR_MESSAGE);
				}
			}
			// Runs after every edit, valid or not, so Apply and Defaults track the current text.
			updateEnablement();
		}
		public void widgetSelected(SelectionEvent e) 
		{
			updateMessage();
			updateEnablement();
		}
		public void widgetDefaultSelected(SelectionEvent e) 
		{
			updateMessage();
			updateEnablement();
		}
		
		/**
		 * Returns the millisecond value as a string converted to seconds.
		 * 
		 * @param interval The interval in milliseconds.
		 * @return A String representation of the interval converted to seconds.
		 */
		private String fromMillis(long interval) 
		{
			// Splits the value into whole seconds and a remainder padded to three digits: 1250
			// gives 1.250, 1005 gives 1.005, 5000 gives 5.0 and 0 gives 0.0.
			long seconds = interval/1000;
			long millis = interval % 1000;
			StringBuilder sb = new StringBuilder();
			if(seconds < 1)
			{
				sb.append("0.");
			}
			else 
			{
				sb.append(seconds).append(".");
			}
			if(millis < 1)
			{
				sb.append("0");
			}
			else
			{
				if(millis < 10)
				{
					sb.append("00").append(millis);
				}
				else
				{
					if(millis < 100)
					{
						sb.append("0").append(millis);
					}
					else
					{
						sb.append(millis);	
					}
				}
			}
			return sb.toString();
		}

		/**
		 * Converts a value in seconds, given as a string, to milliseconds.
		 * 
		 * @param text The interval in seconds.
		 * @return The interval in milliseconds.
		 */
		private long toMillis(String text) throws NumberFormatException 
		{
			// Don't want to handle empty text here.
			if (text == null || text.trim().isEmpty()) {
				throw new NumberFormatException("Interval cannot be empty");
			}
			// The cast drops any fraction of a millisecond, so 1.2345 gives 1234.
			double dbl = Double.parseDouble(text);
			return (long)(dbl * 1000);
		}	
		
		public boolean isDirty()
		{
			try 
			{
				// Compares parsed milliseconds, so 5 and 5.000 both match a model interval of
				// 5000.
				if(mPropsModel.getInterval() != getMillis(mIntervalText.getText()))
					return true;
				TimedRefresh.UpdateWhen updateWhen = mPropsModel.getUpdateWhen();
				if( updateWhen != TimedRefresh.UpdateWhen.values()[mUpdateWhenCombo.getSelectionIndex()])
					return true;
				return false;
			}
			catch (NumberFormatException e) { }
			// Unparsable text counts as a change; the error message it raised still keeps Apply
			// disabled.
			return true; 
		}
		public boolean isDefault()
		{
			try 
			{
				// Default is 5 seconds, updating when stopped.
				if(5000L == getMillis(mIntervalText.getText()) &&
					TimedRefresh.UpdateWhen.STOPPED == TimedRefresh.UpdateWhen.values()[mUpdateWhenCombo.getSelectionIndex()])
					return true;
			}
			catch (NumberFormatException e) { }
			// Unparsable text never counts as the default, so Defaults stays enabled and can
			// restore valid values.
			return false; 
		}
		public void setOptions()
		{
			try 
			{
				// Validate the field before stuffing into the model
				long millis = getMillis(mIntervalText.getText());	
				
				// Update the refresh model with the latest values
				mPropsModel.setOptions(TimedRefresh.UpdateWhen.values()[mUpdateWhenCombo.getSelectionIndex()], millis);
				// The model now equals the panel, so Apply becomes disabled.
				updateEnablement();
			} 
			catch (NumberFormatException exception) 
			{
				// Parse failures are reported here instead of reaching the button handlers, and
				// the model is left unchanged.
				DebuggerPlugin.showError(
						TimedRefreshDialog_LS.ERROR_TITLE,
						TimedRefreshDialog_LS.INTERVAL_ERROR_MESSAGE,
						exception, true);
			}
		}
		private long getMillis(String text) throws NumberFormatException
		{
			long millis = 0;
			// Keywords are trimmed and matched ignoring case, so " MAX " gives 3600000 and Min
			// gives 0.
			if(text.trim().equalsIgnoreCase("max"))
				millis = 3600000L;
			else if(text.trim().equalsIgnoreCase("min"))
				millis = 0L;
			else
				millis = toMillis(text);
			return millis;
		}
		public void setDefaults()
		{
			// Writes 5 s and STOPPED into the widgets only; the model changes on Apply or OK.
			mIntervalText.setText(fromMillis(5000L));
			// Index 1 is STOPPED, the mode isDefault checks for; a programmatic select fires no
			// SWT selection event, so enablement is refreshed directly below.
			mUpdateWhenCombo.select(1);	
			updateEnablement();
		}
	}
}
