package com.belbelio.debugger.launcher2.tabs.connection;

import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.configurations.options.Options;
import com.belbelio.debugger.launcher2.IDirtyListener;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.SaveLocation;
import com.belbelio.debugger.launcher2.configurationeditor.ConfigEditor;
import com.belbelio.debugger.launcher2.configurationeditor.OptionsAccess;
import com.belbelio.debugger.launcher2.configurationeditor.OptionsView;
import com.belbelio.debugger.launcher2.configurationeditor.StorageOption;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * This is the composite which is put on the connection panel for controlling the configuration editor
 * for options.
 * 
 * It lets you have a button which launches the options editor, and keeps track of what configuration
 * we are dealing with. Basically, it lets you switch between different profiles of options, from which
 * it displays a meaningful description.
 */

public class ConfigEditorControl extends Composite {

	/**
	 * The button which launches or "opens" up the options editor interface.
	 */
	private final Button edit;
	
	/**
	 * This is a reference to the options object, which contains all the options
	 * that the platform uses.
	 */
	private Options options;
	
	/**
	 * This variable contains a reference to the directory which we should save things like:
	 * user options and the like to.
	 */
	private File saveDirectory;
	
	/**
	 * This is the nice name for the save file.
	 */
	private String saveFileNiceName = "";
	
	/**
	 * This variable contains a reference to the dirtyListener, so that it can tell something above
	 * us that we 'changed', as we had a generated file, which we needed to specify.
	 */
	private IDirtyListener dirtyListener;

	/**
	 * Contains the text which is displayed on the second line of the panel, and says which of the
	 * option file configurations is actively selected, i.e. 'default', or 'my_custom'.
	 */
	private Label details;
	
	/**
	 * This is passed to the ConfigEditor as the title of its dialog, which lets us pick a meaningful
	 * description for the dialog, i.e. 'Platform Configuration File'.
	 */
	private String title;

	/** 
	 * Stack layout used to switch between the error message and the regular contents.
	 */
	private StackLayout stack;
	
	/**
	 * This is the composite added to the stack layout for normal display
	 */
	private Composite controls;
	
	/**
	 * This is the composite displayed on the stack layout representing an error instead of its contents.
	 */
	private Composite messages;
	
	/**
	 * This is the message displayed when there is an error. Its text is always empty if no error is present.
	 */
	private Label message;
	
	
	/**
	 * The controls composite is shown first; the messages composite only appears after
	 * setConfigError.
	 */
	public ConfigEditorControl(Composite parent, IDirtyListener dirtyListen) {
		super(parent, SWT.NONE);
		stack = new StackLayout();
		setLayout(stack);

		controls = new Composite(this,SWT.NONE);
		messages = new Composite(this,SWT.NONE);
		GridLayout gridLayout = GridLayoutFactory.swtDefaults().numColumns(2).margins(0,0).create();
		controls.setLayout(gridLayout);
		
		// make a label saying options:
		Label label = new Label(controls, SWT.NONE);
		label.setText(ConnectionTabMessages.M_OPTIONS_LABEL);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		label.setLayoutData(data);
		
		// intermediate composite: controls the sides
		Composite editorControlGroup = new Composite(controls, SWT.NONE);
		editorControlGroup.setToolTipText(ConnectionTabMessages.M_CONFIG_EDITOR_GROUP_TOOLTIP);
		GridLayout grid = new GridLayout( 2, false );
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		editorControlGroup.setLayout(grid);
		GridData groupGrid = new GridData();
		groupGrid.grabExcessHorizontalSpace = true;
		groupGrid.grabExcessVerticalSpace = false;
		groupGrid.horizontalAlignment = SWT.FILL;
		groupGrid.verticalAlignment = SWT.CENTER;
		editorControlGroup.setLayoutData(groupGrid);
		
		stack.topControl = controls;
		
		// link up the dirty listener, without this we can't give notification that something has changed:
		dirtyListener = dirtyListen;
		
		// make the edit button:
		edit = new Button(editorControlGroup,SWT.PUSH);
		edit.setText(ConnectionTabMessages.M_CONFIG_EDITOR_BUTTON_LABEL);
		edit.addSelectionListener( new SelectionListener() 
		{
			// The editor returns the nice name to use from now on. The details text is then
			// regenerated, which turns an empty name into "default". The listener is marked dirty
			// even when nothing was changed.
			@Override
	    	public void widgetSelected(SelectionEvent event) 
	    	{
	    		// Modify saveFileNiceName by editor:
	    		saveFileNiceName = new ConfigEditor(parent.getShell(), ConfigEditorControl.this.options, 
	    				saveDirectory, saveFileNiceName, title, true).run();
	    		regenerateDetailsText(); // do this to update anything we have updated, and also to reflect the new
	    		// one to the changes.
	    		dirtyListener.makeDirty(true); // makes sure that anyone who cares about it knows we have changed.
	    	}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event) 
			{
				// A default selection, such as pressing Enter, behaves like a click.
				widgetSelected(event);
			}			
	    });
		
		details = new Label(editorControlGroup, SWT.NONE);
		// This runs while options and saveDirectory are still null, so it only sets the label to
		// "default" and never writes a file.
		regenerateDetailsText();
		GridData textGrid = new GridData();
		textGrid.grabExcessHorizontalSpace = true;
		textGrid.grabExcessVerticalSpace = false;
		textGrid.horizontalAlignment = SWT.FILL;
		textGrid.verticalAlignment = SWT.CENTER;
		textGrid.horizontalIndent =  20;
		details.setLayoutData(textGrid); // indent it
		// One GridData instance, with its 20 pixel indent, is shared by details, messages and
		// message, so changing a field here changes all three.
		messages.setLayoutData(textGrid); //indent the message composite as well
		
		// message is placed directly on the composite with a GridLayout of one column.
		messages.setLayout(GridLayoutFactory.swtDefaults().numColumns(1).margins(0,0).create());
		
		message = new Label(messages, SWT.NONE);
		message.setLayoutData(textGrid); // indent it again.
	}

	/**
	 * Sets the options member value:
	 * @param opts The new options collection to set up
	 */
	public void setOptions(Options opts)
	{
		options = opts;
	}
	
	/**
	 * Registers the configuration panel as the dirty listener, so that when the dirty flag is changed
	 * it overflows into the configuration panel.
	 * @param panel
	 */
	public void setConfigurationPanel(ConnectionPanel panel) 
	{
		// The scroll listener is only hooked to Activate when the panel has one. The panel
		// replaces the dirty listener given to the constructor.
		Listener listen = panel.getScrollListener();
		if(listen != null)
		{
			edit.addListener(SWT.Activate, listen);
		}
	    this.dirtyListener = panel; 
	}
	
	/**
	 * Sets the save directory up:
	 * @param saveDir The file to set to the save directory
	 */
	public void setSaveDirectory(File saveDir)
	{
		saveDirectory = saveDir;
	}
	
	/** This regenerates the details text - i.e. makes a new label with the current version in it.
	 * It is used in the init method, and after instances in which we prompt the user to pick a new
	 * configuration file, etc.*/
	protected void regenerateDetailsText()
	{
		// The name is normalised before the defaults check, which only acts on "default". A named
		// file that is missing on disk also falls back to "default".
		if(saveFileNiceName.isEmpty() || missingNonDefaultFile())
			saveFileNiceName = "default"; // default
		
		// okay, if we need to generate the default options, generate the default options:
		if(needToGenerateDefaults())
			generateDefaultOptions();
		details.setText(MessageFormat.format(ConnectionTabMessages.M_OPTIONS_DEFAULT_TEXT, saveFileNiceName));
	}

	private boolean missingNonDefaultFile() {
        return !SaveLocation.exists(saveDirectory,saveFileNiceName);
    }

    /**
	 * This function returns true if we need to generate the default options. This is true if
	 * the save directory is set up, the options file is set up, the saveFileNiceName is the same
	 * as default, and that file is not currently reflected in disk. We use this to test if we need
	 * to write the default user options.
	 * @return True if we need to generate the default options, false otherwise.
	 */
	private boolean needToGenerateDefaults()
	{
		// With no save directory or no options, nothing is written, but the label still reads
		// "default".
		if( this.saveDirectory != null && this.options != null  && saveFileNiceName.equals("default") && 
				SaveLocation.exists(saveDirectory,saveFileNiceName) == false)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * This function is responsible for generating the default options. It is used when
	 * the default options file is not generated, and so we create it with the default
	 * options.
	 */
	private void generateDefaultOptions()
	{
		// make sure that the save file doesn't already exist:
		
		if(SaveLocation.exists(saveDirectory,saveFileNiceName) == false) // default is the nice name
		{
			// okay, lets generate the default options and save it to disk:
			OptionsAccess access = new OptionsAccess(options); 
			List<StorageOption> defaults = access.generateDefaultOptions();
			try 
			{
				// Entries with a null storage name or value are left out of the saved file.
				for(StorageOption value : defaults)
					if(value.getStorageName() != null && value.getStorageValue() != null)
						access.setOptionData(value.getStorageName(), value.getStorageValue());
								
				// The directory must exist before saveOptions can write into it.
				OptionsView.ensureDirExists(saveDirectory);
				access.saveOptions(SaveLocation.saveFilePath(saveDirectory,saveFileNiceName));
			} 
			catch (IOException e) 
			{
				// Failures are only logged. The file stays missing, so the next
				// regenerateDetailsText tries to create it again.
				LauncherPlugin.log(MessageFormat.format(ConnectionTabMessages.M_DEFAULT_CREATE_FAIL, e.getMessage()));
			} catch (DTSLException e) {
				LauncherPlugin.log(MessageFormat.format(ConnectionTabMessages.M_DEFAULT_CREATE_FAIL, e.getMessage()));
			}
		}
	}
	
	/**
	 * This sets the saveFileNiceName, used in both the save, and load operations. It calls regenerateDetailsText
	 * in order to change it according to both that, and the saved options file.
	 * @param name
	 */
	public void setSaveFileNiceName(String name)
	{
		// A null name keeps the current one; an empty name becomes "default".
		if(name != null)
		{
			saveFileNiceName = name;
			regenerateDetailsText();
		}
	}
	
	/**
	 * This gets the saveFileNiceName again, used in both the save, and load operations
	 * @return The nice name
	 */
	public String getSaveFileNiceName()
	{
		return saveFileNiceName;
	}
	
	/**
	 * This simply sets the title to the specified value.
	 * @param title The new title for the config file editor.
	 */
	public void setTitle(String title)
	{
	    this.title = title; 
	}
	
	// ================================================================================================
	// state management for error messages
	// ================================================================================================

    /**
     * Clear the error message widget and switch to displaying the control widgets.
     */
	public void clearConfigError()
	{
		// Keeps the rule that message is empty whenever no error is shown. Like setConfigError,
		// the switch takes effect on the next layout of this composite.
		message.setText("");
		stack.topControl = controls;
	}
	
	/**
	 * Switch to the error message screen and display this string.
	 * @param text
	 */
	public void setConfigError(String text)
	{
		message.setText(text);
		// switch to the error message composite.
		stack.topControl = messages;
	}
	
	// ================================================================================================
	// Getters
	// ================================================================================================

	/**
	 * Returns the save directory, set by the setSaveDirectory
	 * @return save directory
	 */
	File getSaveDirectory() {
	    return saveDirectory;
	}
}
