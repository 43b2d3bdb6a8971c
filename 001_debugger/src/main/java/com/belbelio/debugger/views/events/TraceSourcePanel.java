/*
 * Builds an SWT panel with a read-only combo for choosing a trace source and two validated number
 * fields for page size and character width, and keeps them in step with a shared Configuration.
 * updateFromConfiguration fills the combo from the configuration's sorted sources and loads both
 * numbers into the fields. User edits flow back through updateFromCombo, updatePageSize and
 * updateCharWidth, which write accepted values to the Configuration and notify the
 * ConfigurationDialog. setConfiguration must be called before any of these, and
 * setConfigurationDialog before a number field is edited, since the size handlers use that
 * reference without a null check. Out-of-range or unparsable numbers are kept as error text that
 * validate joins for the caller.
 */
package com.belbelio.debugger.views.events;

import com.belbelio.eclipse.toolkit.widget.ValidatingText;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class TraceSourcePanel extends Composite
{
	public TraceSourcePanel(Composite parent, int style)
	{
		super(parent, style);
		
		// The outer layout holds a single child that fills the panel; its two columns put the
		// trace source group on the left and the size fields at the right end.
		GridLayoutFactory.fillDefaults().applyTo(this);
		
		Composite main = new Composite(this, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(main);
		
		Composite traceSourceComposite;
		traceSourceComposite = new Composite(main, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).applyTo(traceSourceComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(traceSourceComposite);
		
		Composite sizeComposite;
		sizeComposite = new Composite(main, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.END, SWT.FILL).applyTo(sizeComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(sizeComposite);
		
		Label label;
		
		label = new Label(traceSourceComposite, SWT.NONE);
		label.setText(TraceSourcePanel_LS.TRACE_SOURCE_TEXT);
		label.setToolTipText(TraceSourcePanel_LS.TRACE_SOURCE_TOOLTIP);
		GridDataFactory.swtDefaults().applyTo(label);

		// Read-only, so only listed entries can be picked; item positions match mSources, which
		// updateFromCombo relies on.
		mTraceSourceCombo = new Combo(traceSourceComposite, SWT.READ_ONLY | SWT.DROP_DOWN);
		mTraceSourceCombo.setToolTipText(TraceSourcePanel_LS.TRACE_SOURCE_TOOLTIP);
		GridDataFactory.swtDefaults().hint(140, -1).applyTo(mTraceSourceCombo);
		
		mTraceSourceCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				updateFromCombo();
				
			}
		});

		// Default page size, shown as the field's watermark and in its tooltip; the same 10000
		// stands for an empty field in updatePageSize and updateFromConfiguration.
		Integer pageSize = 10000;
		
		label = new Label(sizeComposite, SWT.NONE);
		label.setText(TraceSourcePanel_LS.PAGE_SIZE);
		label.setToolTipText(MessageFormat.format(TraceSourcePanel_LS.PAGE_SIZE_TOOLTIP, pageSize));
		GridDataFactory.swtDefaults().applyTo(label);

		mPageSize = new ValidatingText(sizeComposite, SWT.BORDER);
		mPageSize.setWatermark(Integer.toString(pageSize.intValue()));
		mPageSize.getTextWidget().setToolTipText(MessageFormat.format(TraceSourcePanel_LS.PAGE_SIZE_TOOLTIP, pageSize));
		
		// Each edit re-validates the field and, when the value is in range, writes it straight
		// into the configuration.
		mPageSize.getTextWidget().addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent event)
			{
				updatePageSize();
			}
		});
		
		GridDataFactory.swtDefaults().hint(60, -1).applyTo(mPageSize);

		
		// Default width, used the same way as the page size default above.
		Integer charWidth = 80;
		
		label = new Label(sizeComposite, SWT.NONE);
		label.setText(TraceSourcePanel_LS.CHAR_WIDTH);
		label.setToolTipText(MessageFormat.format(TraceSourcePanel_LS.CHAR_WIDTH_TOOLTIP, charWidth));
		GridDataFactory.swtDefaults().applyTo(label);

		mWidth = new ValidatingText(sizeComposite, SWT.BORDER);
		mWidth.setWatermark(Integer.toString(charWidth.intValue()));
		mWidth.getTextWidget().setToolTipText(MessageFormat.format(TraceSourcePanel_LS.CHAR_WIDTH_TOOLTIP, charWidth));
		
		mWidth.getTextWidget().addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent event)
			{
				updateCharWidth();
			}
		});
		
		GridDataFactory.swtDefaults().hint(60, -1).applyTo(mWidth);

	}
	
	public Configuration getConfiguration()
	{
		return mConfiguration;
	}
	
	public void setConfiguration(Configuration configuration)
	{
		mConfiguration = configuration;
	}
	
	/**
	 * Keeps the tail of over-long text behind a leading ellipsis, so the result is exactly len
	 * characters: a 50-character text with len 44 becomes "..." plus its last 41 characters. Null
	 * or short text is returned unchanged.
	 */
	private String shorten(String text, int len)
	{
		if ((text != null) && (text.length() > len))
		{
			return "..." + text.substring(text.length()-len+3);
		}
		else
		{
			return text;
		}
	}
	
	/**
	 * Reloads the combo and both fields from the configuration.
	 */
	public void updateFromConfiguration()
	{		

		// Copied and sorted so the order is stable, and combo item i always stands for
		// mSources.get(i).
		mSources = new ArrayList<EventTraceSourceData>(mConfiguration.listAvailableTraceSources());
		Collections.sort(mSources);
		
		String selected = mConfiguration.getSelectedTraceSource();

		int numSources = 0;
		int selectedSource = -1;

		mTraceSourceCombo.removeAll();
		for (EventTraceSourceData source : mSources)
		{
			// Entries are shown by their shortened description but matched to the stored selection
			// by getText.
			mTraceSourceCombo.add(shorten(source.getDescription(), 44));

			if (source.getText().equals(selected))
			{
				selectedSource = numSources;
			}

			numSources++;
		}

		// If there are no trace sources, add a dummy entry.
		if (numSources == 0)
		{
			mNoTraceSources = true;
			
			mTraceSourceCombo.add(TraceSourcePanel_LS.NO_TRACE_SOURCES);
			
			mTraceSourceCombo.select(0);
			
			// Combo.select raises no selection event, so the change is pushed by hand; with
			// mNoTraceSources true, updateFromCombo stores a null selection.
			updateFromCombo();
		}
		else
		{
			mNoTraceSources = false;
			
			if (selectedSource >= 0)
			{
				mTraceSourceCombo.select(selectedSource);
			}
			else
			{
				// The stored source is not among the listed ones, so the first entry is chosen and
				// written back to the configuration.
				mTraceSourceCombo.select(0);
				
				updateFromCombo();
			}
		}
		
		// Only rewrite the field when its text differs from the configured value, and show the
		// default 10000 as an empty field under its watermark. For example, configured 10000 with
		// text "" differs from "10000", so the field is set to "" again; configured 500 with text
		// "500" is left alone.
		String text = mPageSize.getText().trim();
		int pageSize = mConfiguration.getPageSize();
		String actualPageSize = Integer.toString(pageSize);
		if (text.equals(actualPageSize) == false)
		{
			if (pageSize == 10000)
			{
				mPageSize.setText("");
			}
			else
			{
				mPageSize.setText(Integer.toString(pageSize));
			}

		}
		
		// Same rule for width, with 80 shown as an empty field.
		text = mWidth.getText().trim();
		int width = mConfiguration.getCharWidth();
		String actualWidth = Integer.toString(width);
		if (text.equals(actualWidth) == false)
		{
			if (width == 80)
			{
				mWidth.setText("");
			}
			else
			{
				mWidth.setText(Integer.toString(width));
			}
		}

	}
	
	/**
	 * Parses the page size field. Empty means the default 10000, and 10 to 1000000 inclusive is
	 * accepted and stored. Anything else marks the field invalid, leaves the configuration's
	 * previous value and records a message in mHeightError. The dialog is told in every case.
	 */
	void updatePageSize()
	{
		try
		{
			String text = mPageSize.getText();
			if (text.trim().isEmpty())
			{
				mHeightError = null;
				
				mPageSize.setValid(true);
				mPageSize.setWatermark(Integer.toString(10000));
				
				mConfiguration.setPageSize(10000);
			}
			else
			{
				int size = Integer.parseInt(text);
				if (size < 10)
				{
					mPageSize.setValid(false);
					
					mHeightError = MessageFormat.format(TraceSourcePanel_LS.PAGE_SIZE_MINIMUM_EXCEEDED, 10);
				}
				else if (size > 1000000)
				{
					mPageSize.setValid(false);
					
					mHeightError = MessageFormat.format(TraceSourcePanel_LS.PAGE_SIZE_MAXIMUM_EXCEEDED, 1000000);
				}
				else
				{
					mHeightError = null;
					mPageSize.setValid(true);
					
					mConfiguration.setPageSize(size);
				}
			}
		}
		catch (NumberFormatException exception)
		{
			mPageSize.setValid(false);
			
			mHeightError = MessageFormat.format(TraceSourcePanel_LS.PAGE_SIZE_ERROR, exception.getLocalizedMessage());
		}
		
		mConfigurationDialog.pageSizeChanged();
	}
	
	/**
	 * Works like updatePageSize for the width, with default 80, an accepted range of 10 to 1000,
	 * and errors kept in mWidthError.
	 */
	void updateCharWidth()
	{
		try
		{
			String text = mWidth.getText();
			if (text.trim().isEmpty())
			{
				mWidthError = null;
				
				mWidth.setValid(true);
				mWidth.setWatermark(Integer.toString(80));
				
				mConfiguration.setCharWidth(80);
			}
			else
			{
				int size = Integer.parseInt(text);
				if (size < 10)
				{
					mWidth.setValid(false);
					
					mWidthError = MessageFormat.format(TraceSourcePanel_LS.CHAR_WIDTH_MINIMUM_EXCEEDED, 10);
				}
				else if (size > 1000)
				{
					mWidth.setValid(false);
					
					mWidthError = MessageFormat.format(TraceSourcePanel_LS.CHAR_WIDTH_MAXIMUM_EXCEEDED, 1000);
				}
				else
				{
					mWidthError = null;
					mWidth.setValid(true);
					
					mConfiguration.setCharWidth(size);
				}
			}
		}
		catch (NumberFormatException exception)
		{
			mWidth.setValid(false);
			
			mWidthError = MessageFormat.format(TraceSourcePanel_LS.CHAR_WIDTH_ERROR, exception.getLocalizedMessage());
		}
		
		mConfigurationDialog.charWidthChanged();
	}
	
	/**
	 * Writes the combo's choice into the configuration, or null when only the placeholder is
	 * listed. The dialog is notified only when the stored source text actually changed.
	 */
	void updateFromCombo()
	{
		String original = mConfiguration.getSelectedTraceSource();
		
		EventTraceSourceData selectedSourceData = null;
		if (mNoTraceSources == false)
		{
			selectedSourceData = mSources.get(mTraceSourceCombo.getSelectionIndex());
		}
		
		mConfiguration.setSelectedTraceSource(selectedSourceData);
		// Read back from the configuration so that both sides of the comparison come from the same
		// getter.
		String changedTo = mConfiguration.getSelectedTraceSource();
		
		if ((mConfigurationDialog != null) && (matches(original, changedTo) == false))
		{
			mConfigurationDialog.traceSourceChanged();
		}
	}
	
	/**
	 * Null-safe equality: two nulls match, while exactly one null does not.
	 */
	private boolean matches(String original, String changedTo)
	{
		if (original == changedTo)
		{
			return true;
		}
		else if ((original == null) || (changedTo == null))
		{
			return false;
		}
		else
		{
			return original.equals(changedTo);
		}
	}
	
	public void setConfigurationDialog(ConfigurationDialog configurationDialog)
	{
		mConfigurationDialog = configurationDialog;
	}
	
	Combo								mTraceSourceCombo;

	/**
	 * Joins the stored page size and width errors with "; ", e.g. "A; B" when both are set, and
	 * returns null when neither is.
	 */
	public String validate()
	{
		String error = "";
		if (mHeightError != null)
		{
			error += mHeightError;
		}
		
		if (mWidthError != null)
		{
			if (!error.isEmpty())
			{
				error += "; ";
			}
			error += mWidthError;
		}

		return error.isEmpty() ? null : error;
	}


	/**
	 * Starts true so that updateFromCombo does not index mSources before updateFromConfiguration
	 * has filled it.
	 */
	private boolean								mNoTraceSources	= true;

	/**
	 * Parallel to the combo items and rebuilt on each updateFromConfiguration.
	 */
	private ArrayList<EventTraceSourceData>		mSources;

	private ValidatingText mPageSize;
	/**
	 * Error text from the last page size edit, null when that edit was valid or empty.
	 */
	private String mHeightError;
	
	private ValidatingText mWidth;
	private String mWidthError;
	
	Configuration						mConfiguration;
	ConfigurationDialog					mConfigurationDialog;

}
