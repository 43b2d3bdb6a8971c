/*
 * Shows the properties of the current trace source and capture as a scrollable two-column grid of
 * label and read-only value rows, plus an editable stop-on-trigger checkbox and a post-trigger
 * percentage field. updateProperties disposes the whole grid and rebuilds it from the page's
 * TraceResults, the controller's timestamps and the configuration data. The constructor builds the
 * first view, and each TraceEngineListener callback sets mStatus before asking for a rebuild on
 * the UI thread. User edits go straight to the ITraceCapture, and the percentage is also saved in
 * the configuration under POST_TRIGGER_CAPTURE_SIZE_KEY, which a later rebuild reads back.
 */
package com.belbelio.debugger.views.trace;

import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.IARMCoreTraceSource;
import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debugger.control.ConfigurationData;
import com.belbelio.debugger.trace.TraceEngineListener;
import com.belbelio.debugger.trace.TraceResults;
import com.belbelio.debugger.trace.decode.TraceVersion;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.TripleClick;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TracePropertiesPanel extends Composite implements TraceEngineListener
{
	/**
	 * The same key is read when stop-on-trigger is off and written on every edit of the percentage
	 * field, so the last value typed survives rebuilds; 50 is the fallback in both read paths.
	 */
	private static final String POST_TRIGGER_CAPTURE_SIZE_KEY = "POST_TRIGGER_CAPTURE_SIZE";
	private static final String BYTE_SUFFIX = "B";

	/**
	 * Every value except UPDATED adds a status row whose text is the constant's name as written
	 * here, not a localised string.
	 */
	private enum Status
	{
		CONNECTING,
		UPDATING,
		UPDATED,
		DISCONNECTED
	}
	
	/**
	 * Starts as CONNECTING, so the rebuild run by the constructor shows a status row until
	 * traceUpdated arrives.
	 */
	private Status mStatus = Status.CONNECTING;


	private final TracePage mPage;
	private Composite mTable;
	private ScrolledComposite mScroller;

	public TracePropertiesPanel(Composite parent, TracePage page)
	{
		super(parent, SWT.DOUBLE_BUFFERED);

		mPage = page;

		GridLayoutFactory.swtDefaults().margins(0, 0).applyTo(this);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(this);

		mScroller = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		GridLayoutFactory.swtDefaults().applyTo(mScroller);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mScroller);

		
		// Two columns, so each createLabelText call fills exactly one row: the label lands on the
		// left and its value on the right.
		mTable = new Composite(mScroller, SWT.NONE);
		mTable.setBackground(Colors.getSystemWidgetBackground());
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(mTable);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mTable);

		mScroller.setContent(mTable);
		updateProperties();
	}

	/**
	 * The label must be created before the text, because the grid layout places children left to
	 * right in creation order.
	 */
	private void createLabelText(String label, String tooltip, String value)
	{
		createLabel(label, tooltip);
		createText(tooltip, value);
	}

	private Label createLabel(String label, String tooltip)
	{
		Label l = new Label(mTable, SWT.LEFT);
		l.setText(label + ":");
		if (tooltip != null)
			l.setToolTipText(tooltip);
		return l;
	}

	private Text createText(String tooltip, String value)
	{
		Text t = TripleClick.createText(mTable, SWT.LEFT);
		t.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		t.setEditable(false);
		t.setText(value);
		if (tooltip != null)
			t.setToolTipText(tooltip);
		return t;
	}

	/**
	 * Rebuilds the panel from scratch each time; it returns early once the panel is disposed, so a
	 * rebuild requested after the panel has closed does nothing.
	 */
	void updateProperties()
	{
		if (isDisposed())
			return;

		// Disposing every child also drops the listeners attached to the old checkbox and field,
		// so no stale handler outlives a rebuild.
		for (Control c : mTable.getChildren())
			c.dispose();
		
		mScroller.setContent(mTable);

		TraceResults traceResults = getPage().getTraceResults();
		// With no results, or a null source or capture, only the status row can appear; with
		// status UPDATED the grid is then empty.
		if (traceResults != null)
		{
			IARMCoreTraceSource source = traceResults.mTraceSource;
			ITraceCapture traceCapture = traceResults.mTraceCapture;
			if (source != null && traceCapture != null)
			{
				// Trace source name
				createLabelText(TracePropertiesPanel_LS.TRACE_SOURCE_NAME, null, source.getName());
				
				// Encoding 
				createLabelText(TracePropertiesPanel_LS.ENCODING, null, source.getEncodingDisplayName());
				
				// Trace source version
				createLabelText(TracePropertiesPanel_LS.VERSION, null, TraceVersion.getTraceSourceVersionString(source));
				
				
				// Context ID size
				IARMCoreTraceSource.ContextIDSize contextIDSize = source.getContextIDSize();
				String contextIDs = null;
				switch(contextIDSize)
				{
					case NONE:
						contextIDs = TracePropertiesPanel_LS.DISABLED;
						break;
					case BITS_7_0:
						contextIDs = TracePropertiesPanel_LS.TITLE_8_BIT;
						break;
					case BITS_15_0:
						contextIDs = TracePropertiesPanel_LS.TITLE_16_BIT;
						break;
					case BITS_31_0:
						contextIDs = TracePropertiesPanel_LS.TITLE_32_BIT;
						break;
				}
				createLabelText(TracePropertiesPanel_LS.CONTEXT_IDS, null, contextIDs);
				

				// Cycle accurate
				boolean cycleAccurate = source.isCycleAccurate();
				createLabelText(TracePropertiesPanel_LS.CYCLE_ACCURATE_TRACE, null, cycleAccurate ? TracePropertiesPanel_LS.ENABLED : TracePropertiesPanel_LS.DISABLED);

				
				// Virtualization
				String virtualizationText;
				// Three outcomes: NOT_AVAILABLE when the source lacks the feature, otherwise
				// ENABLED or DISABLED by its current setting; the timestamp row below follows the
				// same rule.
				if (source.hasVirtualization())
				{
					if (source.virtualizationEnabled())
					{
						virtualizationText = TracePropertiesPanel_LS.ENABLED;
					}
					else
					{
						virtualizationText = TracePropertiesPanel_LS.DISABLED;
					}
				}
				else
				{
					virtualizationText = TracePropertiesPanel_LS.NOT_AVAILABLE;
				}
				createLabelText(TracePropertiesPanel_LS.VIRTUALIZATION_EXTENSIONS, null, virtualizationText);
				

				// Timestamps
				String timestampText;
				if (source.hasTimestamping())
				{
					boolean timestampingEnabled = source.timestampingEnabled();
					if (timestampingEnabled)
					{
						timestampText = TracePropertiesPanel_LS.ENABLED;
					}
					else
					{
						timestampText = TracePropertiesPanel_LS.DISABLED;
					}
				}
				else
				{
					timestampText = TracePropertiesPanel_LS.NOT_AVAILABLE;
				}
				
				createLabelText(TracePropertiesPanel_LS.TIME_STAMPS, null, timestampText);
				

				// Timestamp origin
				TraceTimestamps timestamps = mPage.getController().getTraceTimestamps();
				long origin = timestamps.getTraceTimestampOrigin();
				String originText;
				// An origin of 0 is shown as cleared; any other value fills the format pattern
				// with both the raw count and the same point converted to seconds.
				if (origin != 0)
				{
					originText = MessageFormat.format(TracePropertiesPanel_LS.TIMESTAMP_ORIGIN_VALUE, 
							Long.toString(origin), timestamps.getTimestampInSeconds(origin, false));
				}
				else
				{
					originText = TracePropertiesPanel_LS.TIMESTAMP_ORIGIN_CLEARED;
				}
				createLabelText(TracePropertiesPanel_LS.TIMESTAMP_ORIGIN, TracePropertiesPanel_LS.TIMESTAMP_ORIGIN_TOOLTIP, originText);
				

				// Buffer capacity
				final String maxSizeText = NumberUtils.formatSize(traceCapture.getMaxCaptureSize());
				createLabelText(TracePropertiesPanel_LS.BUFFER_SIZE, null, maxSizeText + BYTE_SUFFIX);

				// Buffer used
				String usedText;
				// If reading the used size throws, the row shows NOT_AVAILABLE rather than
				// aborting the rest of the rebuild.
				try
				{
					usedText = NumberUtils.formatSize(traceCapture.getCaptureSize()) + BYTE_SUFFIX;
				}
				catch (DTSLException e)
				{
					usedText = TracePropertiesPanel_LS.NOT_AVAILABLE;
				}
				createLabelText(TracePropertiesPanel_LS.BUFFER_USED, null, usedText);
				
				// Persistent trace
				boolean hasPersistentTrace = traceCapture.hasPersistentTrace();
				createLabelText(TracePropertiesPanel_LS.PERSISTENT_TRACE, null, hasPersistentTrace ? 
						TracePropertiesPanel_LS.ENABLED : TracePropertiesPanel_LS.NOT_AVAILABLE);

				// Size used since the last stop
				if (hasPersistentTrace)
				{
					try
					{
						usedText = NumberUtils.formatSize(traceCapture.getNewCaptureSize()) + BYTE_SUFFIX ;
					}
					catch (DTSLException e)
					{
						usedText = TracePropertiesPanel_LS.NOT_AVAILABLE;
					}
					createLabelText(TracePropertiesPanel_LS.BUFFER_USED_SINCE_LAST_STOP, null, usedText);
				}

				// Buffer has wrapped
				boolean hasWrapped;
				// A failure to read the wrapped state is shown as false, not as unavailable.
				try
				{
					hasWrapped = traceCapture.hasWrapped();
				}
				catch (DTSLException e)
				{
					hasWrapped = false;
				}
				createLabelText(TracePropertiesPanel_LS.BUFFER_WRAPPED, null, Boolean.toString(hasWrapped));

				// Post-trigger capture
				boolean hasTriggers = source.hasTriggers();
				int postTriggerCaptureSize = traceCapture.getPostTriggerCaptureSize();
				// A negative post-trigger size means stop-on-trigger is off, matching the -1 the
				// checkbox writes when cleared: with triggers and size 30 the box is ticked, and
				// with size -1 it is not.
				boolean stopOnTrigger = hasTriggers && postTriggerCaptureSize >= 0;


				// Stop on trigger
				final Button b = new Button(mTable, SWT.CHECK);
				b.setText(TracePropertiesPanel_LS.STOP_ON_TRIGGER);
				b.setToolTipText(TracePropertiesPanel_LS.STOP_ON_TRIGGER_TOOLTIP);
				b.setSelection(stopOnTrigger);
				// Without triggers the checkbox stays greyed out, so stop-on-trigger cannot be
				// turned on.
				b.setEnabled(hasTriggers);
				// Spanning both columns gives the checkbox a whole row, so the next label starts a
				// fresh row.
				GridDataFactory.swtDefaults().span(2, 1).applyTo(b);

				// Post-trigger capture size
				if (!stopOnTrigger)
				{
					try
					{
						postTriggerCaptureSize = getConfig().getAttribute(POST_TRIGGER_CAPTURE_SIZE_KEY, 50);
					}
					catch (CoreException e)
					{
						postTriggerCaptureSize = 50;
					}
				}

				final Label l = createLabel(TracePropertiesPanel_LS.POST_TRIGGER_CAPTURE_SIZE, TracePropertiesPanel_LS.POST_TRIGGER_CAPTURE_SIZE_TOOLTIP);
				l.setEnabled(stopOnTrigger);

				// The field and its "%" label share one cell through this nested composite,
				// keeping the outer grid at two columns.
				Composite wrapper = new Composite(mTable, SWT.NONE);
				GridDataFactory.fillDefaults().applyTo(wrapper);
				GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).applyTo(wrapper);
				
				final Text t = TripleClick.createText(wrapper, SWT.LEFT | SWT.BORDER);
				t.setLayoutData(GridDataFactory.swtDefaults().hint(20, -1).create());
				// Two characters plus the clamp in the listener keep the value within 0 to 99.
				t.setTextLimit(2);
				t.setEditable(true);
				t.setEnabled(stopOnTrigger);
				t.setText(Integer.toString(postTriggerCaptureSize));
				t.setToolTipText(TracePropertiesPanel_LS.POST_TRIGGER_CAPTURE_SIZE_TOOLTIP);
				// Added after the initial setText, so the listener fires only on later changes.
				t.addModifyListener(new ModifyListener()
				{
					@Override
					public void modifyText(ModifyEvent e)
					{
						// Empty or non-numeric text parses as 0 and the result is clamped to
						// 0..99, then sent to the capture and saved; a failed save is ignored and
						// the capture keeps the value. The field is rewritten only when the
						// normalised text differs and is not empty: "07" becomes "7" and "-5"
						// becomes "0", while an emptied field is left alone mid-edit. The rewrite
						// fires this listener again, and that second pass finds the text unchanged
						// and stops.
						if (!t.isDisposed())
						{
							String text = t.getText();
							int v = 0;
							try
							{
								v = Integer.parseInt(text);
							}
							catch (Exception e1)
							{
							}
							if (v < 0)
								v = 0;
							else if (v > 99)
								v = 99;
							traceCapture.setPostTriggerCaptureSize(v);

							try
							{
								getConfig().setAttribute(POST_TRIGGER_CAPTURE_SIZE_KEY, v);
							}
							catch (CoreException e1)
							{
							}

							String string = Integer.toString(v);
							if (!string.equals(text) && !text.isEmpty())
								t.setText(string);
							
						}
					}
				});

				final Label percentLabel = new Label(wrapper, SWT.LEFT);
				percentLabel.setText("%");
				percentLabel.setToolTipText(TracePropertiesPanel_LS.POST_TRIGGER_CAPTURE_SIZE_TOOLTIP);
				percentLabel.setEnabled(stopOnTrigger);

				// Ticking enables the field, its label and the "%" together and sends the field's
				// value to the capture, clamped as in the modify listener. Unticking sends -1,
				// which the next rebuild reads as off. The configuration is not written here.
				b.addSelectionListener(new SelectionListener() 
				{
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						boolean selection = b.getSelection();
						
						t.setEnabled(selection);
						l.setEnabled(selection);
						percentLabel.setEnabled(selection);
						
						if (selection)
						{
							String text = t.getText();
							int v = 0;
							try
							{
								v = Integer.parseInt(text);
							}
							catch (Exception e1)
							{
							}
							if (v < 0)
								v = 0;
							else if (v > 99)
								v = 99;
							traceCapture.setPostTriggerCaptureSize(v);
						}
						else
						{
							traceCapture.setPostTriggerCaptureSize(-1);
						}
					}
					
					@Override
					public void widgetDefaultSelected(SelectionEvent e)
					{
						widgetSelected(e);
					}
				});
			}
		}

		// Connection status
		if (mStatus != Status.UPDATED)
			createLabelText(TracePropertiesPanel_LS.STATUS, null, mStatus.name());

		// The content size is set only after every row exists, because the scroller uses it to
		// decide its scroll range.
		mTable.setSize(mTable.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
	}

	/**
	 * The same configuration serves both the read of the saved percentage during rebuild and the
	 * write from the field's listener.
	 */
	ConfigurationData getConfig()
	{
		return getPage().getController().getConfigurationData();
	}
		
	/**
	 * SWT widgets may only be touched on the UI thread, so the listener callbacks route their
	 * rebuilds through UITask.
	 */
	private void updatePropertiesOnIUThread()
	{
		UITask.callOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				updateProperties();
			}
		});
	}
	
	/**
	 * The status is set before the rebuild is requested, so the rebuilt panel shows the new state.
	 */
	@Override
	public void traceUpdating()
	{
		mStatus = Status.UPDATING;
		updatePropertiesOnIUThread();
	}

	@Override
	public void traceUpdated()
	{
		mStatus = Status.UPDATED;
		updatePropertiesOnIUThread();
	}

	@Override
	public void traceDisconnected()
	{
		mStatus = Status.DISCONNECTED;
		updatePropertiesOnIUThread();
	}

	public TracePage getPage()
	{
		return mPage;
	}
}
