/*
 * Builds a group holding a channel table, a read-only wrapping instruction text and Reset and
 * Clear buttons, and sets the group title, instructions and enabled state from the trace source
 * encoding of a Configuration. Callers pass a configuration with setConfiguration and then call
 * updateFromConfiguration to refresh both the table and the labels. The two buttons call the
 * table's reset and clear directly. The panel keeps the configuration and dialog references, and
 * validation and the dialog reference are handed on to the table.
 */
package com.belbelio.debugger.views.events;

import com.belbelio.debug.dtsl.ITraceSource;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.TripleClick;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * A combination table panel, selection action and instructions.
 * 
 * <p>
 * The channel table allows the user to select the multiple trace channels to display.
 * </p>
 */

public class ChannelsPanel extends Composite
{
	/**
	 * Null until setConfiguration is called; updateFromConfiguration treats null the same as
	 * having no encoding.
	 */
	Configuration mConfiguration;
	ChannelTable mChannels;
	private Text mInstructions;
	private Button mResetButton;
	private Button mClearChannelsButton;
	/**
	 * Its title names the channel kind (ITM, STM or none) and is rewritten on every
	 * updateFromConfiguration.
	 */
	Group mGroup;
	
	/**
	 * Stored only so getConfigurationDialog can return it; the table is given its own reference in
	 * setConfigurationDialog.
	 */
	ConfigurationDialog mConfigDialog;
	
	// ========================================================================
	
	public ChannelsPanel(Composite parent, int style)
	{
	    super(parent, style);
	    
	    // The panel gets a fill layout so the group below can take all of its space.
	    GridLayoutFactory.fillDefaults().applyTo(this);
	    
        mGroup = new Group(this, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(mGroup);
        GridLayoutFactory.swtDefaults().applyTo(mGroup);

        mChannels = new ChannelTable(mGroup, SWT.BORDER);
        // The table grabs space in both directions, and the 150 pixel height hint gives it a
        // preferred height when the panel is first laid out.
        GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 150).applyTo(mChannels);

        mInstructions = TripleClick.createText(mGroup, SWT.WRAP);
        // The widget background and setEditable(false) below make the text read as a label; it
        // shows the no-encoding instructions until updateFromConfiguration runs.
        mInstructions.setBackground(Colors.getSystemWidgetBackground());
        mInstructions.setText(ChannelsPanel_LS.NONE_INSTRUCTIONS);
        mInstructions.setEditable(false);
        // The text grabs only horizontal space, so it wraps to the group width and the table keeps
        // any extra height.
        GridDataFactory.swtDefaults().grab(true, false).applyTo(mInstructions);
        
        Composite channelButtons = new Composite(mGroup, SWT.NONE);
        // Two columns put the buttons side by side, aligned to the top left rather than stretched
        // across the group.
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(channelButtons);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(channelButtons);
        
        mResetButton = new Button(channelButtons, SWT.PUSH);
        mResetButton.setText(ChannelsPanel_LS.RESET);
        mResetButton.setToolTipText(ChannelsPanel_LS.RESET_TOOLTIP);
        mResetButton.addSelectionListener(new SelectionAdapter()
		{
        	@Override
			public void widgetSelected(SelectionEvent e)
			{
				mChannels.reset();
			}
		});
        // Both buttons use the same fixed 100x24 hint so they match in size whatever their text
        // length.
        GridDataFactory.swtDefaults().hint(100, 24).applyTo(mResetButton);

        mClearChannelsButton = new Button(channelButtons, SWT.PUSH);
        mClearChannelsButton.setText(ChannelsPanel_LS.CLEAR);
        mClearChannelsButton.setToolTipText(ChannelsPanel_LS.CLEAR_TOOLTIP);
        mClearChannelsButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                mChannels.clear();
            }
        });
        GridDataFactory.swtDefaults().hint(100, 24).applyTo(mClearChannelsButton);
	}
	
	// ==========================================================================
	
	public void setConfiguration(Configuration configuration)
	{
		// This only hands the configuration to the table; the group title, instructions and enabled
		// state change only in updateFromConfiguration().
		mConfiguration = configuration;
		
		// initialise the channel table
		mChannels.setConfiguration(mConfiguration);		
	}
	
	// ==========================================================================
	
	/**
	 * Set the trace channels based on the configuration.
	 */

	public void updateFromConfiguration()
	{
	    // This is only a guard, because the constructor always creates mChannels.
	    if (mChannels == null)
	        return;
	    
	    // apply the configuration to the channel table
	    mChannels.updateFromConfiguration();
	    
		// The table is refreshed before this check, so it updates even when there is no
		// configuration; the title, instructions and enabled state are then set from the encoding.
		if (mConfiguration == null)
		{
			mGroup.setText(ChannelsPanel_LS.NONE_CHANNELS);
			mInstructions.setText(ChannelsPanel_LS.NONE_INSTRUCTIONS);
			enable(false);
			return;
		}
		
		ITraceSource.TraceSourceEncodingType enc = mConfiguration.getTraceSourceEncodingType();
		
		// A configuration with no encoding is handled like having no configuration: it gets the
		// none texts and is disabled.
		if (enc == null)
        {
            mGroup.setText(ChannelsPanel_LS.NONE_CHANNELS);
            mInstructions.setText(ChannelsPanel_LS.NONE_INSTRUCTIONS);
            enable(false);
            return;
        }
		
		// Only ITM and STM enable the panel. Any other encoding goes to the default branch; for
		// example, an encoding other than these two gets the none title and disabled controls.
		switch (enc)
        {
            case ITM:
            {
                mGroup.setText(ChannelsPanel_LS.ITM_CHANNELS);
                mInstructions.setText(ChannelsPanel_LS.ITM_INSTRUCTIONS);
                enable(true);
                break;
            }
            
            case STM:
            {
                mGroup.setText(ChannelsPanel_LS.STM_CHANNELS);
                mInstructions.setText(ChannelsPanel_LS.STM_INSTRUCTIONS);
                enable(true);
                break;
            }
            
            default:
            {
                mGroup.setText(ChannelsPanel_LS.NONE_CHANNELS);
                mInstructions.setText(ChannelsPanel_LS.NONE_INSTRUCTIONS);
                enable(false);
                break;
            }
        }
	}
	
	// ==========================================================================
	
	private void enable(boolean enabled)
	{
	    // Every control in the group is switched together, and the instruction text is greyed
	    // because its colour is set here rather than left to the widget.
	    mGroup.setEnabled(enabled);
	    mChannels.setEnabled(enabled);
	    mResetButton.setEnabled(enabled);
	    mClearChannelsButton.setEnabled(enabled);
	    mInstructions.setForeground(enabled ? Colors.getSystemBlack() : Colors.getSystemGray());
	}
	
	// ==========================================================================
	
	public Configuration getConfiguration()
	{
		return mConfiguration;
	}	
	
	public String validate()
	{
	    // The table's result is returned as it is; null is returned only when there is no table.
	    if (mChannels != null)
	        return mChannels.validate();
	    
	    return null;
	}
	
	// ==========================================================================
	
	public void setConfigurationDialog(ConfigurationDialog configurationDialog)
	{
	    mConfigDialog = configurationDialog;
	    // This uses mChannels, so it relies on the constructor having run, which has already
	    // created the table.
	    mChannels.setConfigurationDialog(configurationDialog);
	}
	
	// ==========================================================================
	
	public ConfigurationDialog getConfigurationDialog()
	{
	    return mConfigDialog;
	}
}
