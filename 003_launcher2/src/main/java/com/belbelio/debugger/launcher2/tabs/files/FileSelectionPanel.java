/*
 * An SWT composite that lets the user choose a value for one of several resource types. The value
 * is typed into a text field, and a stack of per-type button panels shows only the buttons for the
 * selected type. The constructor builds either a three-column layout for one mandatory type or a
 * two-column layout with a read-only type combo. Text edits, combo changes and check box toggles
 * all report through the dirty listener. Check boxes also record their state as options on their
 * type's SelectionContainer, and getResource copies those options into the Resource it returns,
 * together with the type and the text.
 */
package com.belbelio.debugger.launcher2.tabs.files;

import com.belbelio.debugger.launcher2.HelpContextIDs;
import com.belbelio.debugger.launcher2.IDirtyListener;
import com.belbelio.debugger.launcher2.debugresources.Resource;
import com.belbelio.debugger.launcher2.debugresources.ResourceType;
import com.belbelio.eclipse.toolkit.widget.browser.BrowseButton;
import com.belbelio.eclipse.toolkit.widget.browser.WorkspaceBrowseButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FileSelectionPanel extends Composite
{
	/**
	 * The one text field shared by every type's button panel. It stays null in the single-type
	 * layout when the type is TARGET_PID.
	 */
	private Text txtValue;
	/**
	 * The types offered, in combo order. The first is the initial combo entry and the only one
	 * consulted when the array has one element.
	 */
	private ResourceType[] mResourceTypes;
	private Composite buttonPanel;
	private Combo cboResourceType;
	/**
	 * Maps each type to its button panel. ANDROID_PACKAGE maps to null, so nothing is shown in the
	 * stack for that type.
	 */
	private Map<ResourceType, SelectionContainer> panels;
	private StackLayout stackLayout;
	private IDirtyListener mDirtyListener;
	/**
	 * Every browse and workspace button built for any panel is collected here and in
	 * workspaceButtons, so updateButtons can point them all at txtValue.
	 */
	private List<BrowseButton> browseButtons;
	private List<WorkspaceBrowseButton> workspaceButtons;

	/**
	 * Wraps the type in a one-element array. The combo layout is still used if that type is not
	 * mandatory.
	 */
	public FileSelectionPanel(ResourceType resourceType, Composite parent, IDirtyListener dirtyListener)
	{
		this(resourceType, new ResourceType[] { resourceType }, parent, dirtyListener);
	}
	
	public FileSelectionPanel(ResourceType currentType, ResourceType[] resourceTypes, Composite parent, IDirtyListener dirtyListener)
	{
		super(parent, SWT.NONE);
		mResourceTypes = resourceTypes;
		mDirtyListener = dirtyListener;
		browseButtons = new ArrayList<>();
		workspaceButtons = new ArrayList<>();
		
		// Example: {SOURCE_DIR} with SOURCE_DIR mandatory takes the single path; the same array
		// with an optional type gets a combo with one entry. The array must be non-empty, since
		// element 0 is read.
		if ((resourceTypes.length > 1) || (!resourceTypes[0].isMandatory())) 
		{
			createControlMultResource(currentType);
		}
		else
		{
			createControlSingleResource(currentType);
		}
		// Runs after either layout is complete, so every collected button ends up bound to
		// txtValue as finally assigned.
		updateButtons();
	}

	private void createControlSingleResource(ResourceType currentType) 
	{
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
			
		setLayout(layout); 
			
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.CENTER;
		setLayoutData(gridData);
		
		// Every type except TARGET_PID gets a label, a text field and the button stack.
		if (currentType != ResourceType.TARGET_PID)
		{
			Label lblResourceType = new Label(this, SWT.READ_ONLY);
			lblResourceType.setText(mResourceTypes[0].getTitle() + ":");
			GridData layoutData = new GridData();
			layoutData.grabExcessVerticalSpace = false;
			layoutData.horizontalSpan=  2;
			layoutData.verticalAlignment = SWT.CENTER;
			lblResourceType.setLayoutData(layoutData);
			
			txtValue = createTextField(1, currentType);
			createButtonPanels();
			
			layoutData = new GridData();
			layoutData.grabExcessVerticalSpace = false;
			layoutData.grabExcessHorizontalSpace = true;
			layoutData.horizontalAlignment = SWT.FILL;
			layoutData.horizontalSpan = 3;
			layoutData.verticalAlignment = SWT.CENTER;
			// The text field's layout data is replaced here to span all three columns, after the
			// button panel has been added.
			txtValue.setLayoutData(layoutData);
		}
		
		// For TARGET_PID no text field is created. The button stack is widened to fill the row
		// instead.
		if (currentType == ResourceType.TARGET_PID)
		{
			createButtonPanels();
			GridData gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalAlignment = SWT.FILL;
			buttonPanel.setLayoutData(gd);
		}
		
		// Needs stackLayout and panels, so it must run after createButtonPanels.
		resourceTypeSelected();
	}

	/**
	 * Builds the combo, the text field spanning two columns, the button stack and a separator, in
	 * that child order.
	 */
	private void createControlMultResource(ResourceType currentType) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
			
		setLayout(layout); 
			
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.CENTER;
		setLayoutData(gridData);
		
		createCboAction(this);
		txtValue = createTextField(2, currentType);
		createButtonPanels();
			
		// Overrides the first-type default set in createCboAction. Setting the text of a read-only
		// combo selects the matching item but fires no selection event, so this does not mark the
		// panel dirty.
		cboResourceType.setText(currentType.getTitle());
			
		Label lblSeparator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessHorizontalSpace = false;
		gridData.grabExcessVerticalSpace = false;
		gridData.horizontalAlignment = SWT.FILL;
		lblSeparator.setLayoutData(gridData);
		
		resourceTypeSelected();
	}
	
	private void updateButtons() 
	{
		for (BrowseButton button : browseButtons)
		{
			button.setTextControl(txtValue);
		}
		for (WorkspaceBrowseButton button : workspaceButtons)
		{
			button.setTextControl(txtValue);
		}
	}
	
	/**
	 * Every change to the text, including one made through setValue, marks the launch
	 * configuration dirty.
	 */
	private Text createTextField(int span, ResourceType type) 
	{
		GridData gridData = new GridData();
		gridData.horizontalSpan = span;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		gridData.horizontalAlignment = SWT.FILL;
			
		Text txtField = new Text(this, SWT.BORDER);
		txtField.setLayoutData(gridData);
		txtField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				mDirtyListener.makeDirty(true);
			}
		});
		return txtField;
	}
	
	/**
	 * Runs on each type selection, replacing the previous help ID and tooltip. Types without a
	 * case, such as SYS_ROOT_DIR, get an empty tooltip.
	 */
	private void updateTextField(ResourceType type, Text txtField)
	{
		HelpContextIDs.register(txtField, "com.belbelio.debugger.launcher2.HELPID_FILE_SELECTION_PANEL_VALUE_" 
				+ type.getID());
		
		switch (type)
		{
		case SOURCE_DIR:
			txtField.setToolTipText(FilesTabMessages.M_DESC_SOURCE_SEARCH);
			break;

		case LIB_DIR:
			txtField.setToolTipText(FilesTabMessages.M_DESC_LIB_SEARCH);
			break;

		case APP_ON_HOST_TO_DOWNLOAD:
			txtField.setToolTipText(FilesTabMessages.M_DESC_APP_ON_HOST_TO_DOWNLOAD);
			break;

		case OTHER_FILES_ON_HOST:
			txtField.setToolTipText(FilesTabMessages.M_DESC_OTHER_FILES_ON_HOST);
			break;

		case TARGET_DOWNLOAD_DIR:
			txtField.setToolTipText(FilesTabMessages.M_DESC_TARGET_DOWNLOAD_DIR);
			break;

		case SYMBOLS_FILE:
			txtField.setToolTipText(FilesTabMessages.M_DESC_SYMBOLS_FILE);
			break;

		case APPLICATION_ON_TARGET:
			txtField.setToolTipText(FilesTabMessages.M_DESC_APPLICATION_ON_TARGET);
			break;

		case TARGET_WORKING_DIR:
			txtField.setToolTipText(FilesTabMessages.M_DESC_TARGET_WORKING_DIR);
			break;
			
		case SFR_SEARCH_DIRS:
			txtField.setToolTipText(FilesTabMessages.M_DESC_SFR_SEARCH_DIRS);
			break;
			
		default:
			txtField.setToolTipText("");
			break;
		}
	}
	
	/**
	 * The panel keeps its preferred width and sits at the start of its cell.
	 */
	private SelectionContainer createGridPanel(int numColumns, Composite parent)
	{
		SelectionContainer panel = new SelectionContainer(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		panel.setLayout(layout);
		
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = SWT.BEGINNING;
		panel.setLayoutData(gd);
		return panel;
	}
	
	/**
	 * Adds the panel to buttonPanel, so buttonPanel must already exist. Buttons are bound to
	 * txtValue as it is at the time of the call.
	 */
	public SelectionContainer createResourcePanel(ResourceType type)
	{
		SelectionContainer panel = null;

		switch (type)
		{
			case SOURCE_DIR:
			case LIB_DIR:
			case DIRECTORY_TO_DOWNLOAD:
			case SYS_ROOT_DIR:
				{
					// The directory types share directory browse and directory workspace buttons.
					panel = createGridPanel(3, buttonPanel);
					browseButtons.add(UIFactory.createDirectoryBrowseButton(panel, txtValue));
					workspaceButtons.add(UIFactory.createDirectoryWorkspaceButton(panel, txtValue));
				}
				break;
			case APP_ON_HOST_TO_DOWNLOAD:
				{
					// Four columns hold two buttons and the two check boxes.
					panel = createGridPanel(4, buttonPanel);
					createHostApplicationFilePanel(txtValue, panel);
				}
				break;
			case OTHER_FILES_ON_HOST:
			{
				panel = createGridPanel(2, buttonPanel);
				BrowseButton cmdFileBrowse = UIFactory.createFileBrowseButton(panel, txtValue); 
				browseButtons.add(cmdFileBrowse);
				WorkspaceBrowseButton cmdFileWorkspace = UIFactory.createWorkspaceButton(panel, txtValue); 
				workspaceButtons.add(cmdFileWorkspace);
			}
			break;
			case SYMBOLS_FILE:
			{
				panel = createGridPanel(3, buttonPanel);
				createHostSymbolFilePanel(txtValue, panel);
			}
			break;
			case APPLICATION_ON_TARGET:
			{
				panel = createGridPanel(3, buttonPanel);
				createTargetApplicationFilePanel(txtValue, panel);
			}
			break;
			// This type leaves panel null, and getResource then attaches no options.
			case ANDROID_PACKAGE:
			{
				// no button panel is created for Android packages
			}
			break;
			case SFR_SEARCH_DIRS:
			{
				panel = createGridPanel(3, buttonPanel);
				createTCFDownloadFilePanel(txtValue, panel);
			}
			break;
			default:
			{
				// Any other type gets an empty one-column panel.
				panel = createGridPanel(1, buttonPanel);
			}	
		}
		
		return panel;
	}
	
	/**
	 * Rebuilds the panel map and the stack. Panels are created in mResourceTypes order; if a type
	 * is repeated, only its last panel stays in the map.
	 */
	private void createButtonPanels() 
	{
		panels = new HashMap<>();
		
		buttonPanel = new Composite(this, SWT.NONE);
		stackLayout = new StackLayout();
		buttonPanel.setLayout(stackLayout);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 1;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.horizontalAlignment = SWT.BEGINNING;
		gridData.grabExcessHorizontalSpace = false;
		gridData.grabExcessVerticalSpace = false;
		buttonPanel.setLayoutData(gridData);
		
		for (ResourceType type : mResourceTypes)
		{
			SelectionContainer panel = createResourcePanel(type);
			panels.put(type, panel);
		}
		
		
	}
	
	/**
	 * Rule: with no text field or empty text, both boxes are disabled. Otherwise load-symbols is
	 * enabled, and on-demand is enabled only while load-symbols is checked. Example: text "a.out"
	 * with load-symbols unchecked leaves on-demand disabled.
	 */
	void updateHostApplicationPanelEnabledness(Text app, Button loadSymbols, Button onDemand)
	{
		boolean noAppDefined = (app == null) || app.getText().isEmpty();
		
		if(noAppDefined) 
		{
			loadSymbols.setEnabled(false);
			onDemand.setEnabled(false);
		}
		else
		{
			loadSymbols.setEnabled(true);
			onDemand.setEnabled(loadSymbols.getSelection());
		}
	}
	
	
	
	/**
	 * The txtValue parameter shadows the field. The load-symbols box starts checked and visible,
	 * while the on-demand box starts unchecked and hidden.
	 */
	private void createHostApplicationFilePanel(Text txtValue, SelectionContainer panel)
	{
		browseButtons.add(UIFactory.createFileBrowseButton(panel, txtValue));
		workspaceButtons.add(UIFactory.createWorkspaceButton(panel, txtValue));
		
		Button chkLoadSymbols = createBooleanOption(panel, "ALSO_LOAD_SYMBOLS",
				"com.belbelio.debugger.launcher2.HELPID_CHK_ALSO_LOAD_SYMBOLS", 
				FilesTabMessages.M_ALSO_LOAD_SYMBOLS, FilesTabMessages.M_ALSO_LOAD_SYMBOLS_TOOLTIP, true, true);
		
		Button chkOnDemandLoad = createBooleanOption(panel, "ON_DEMAND_LOAD",
				"com.belbelio.debugger.launcher2.HELPID_CHK_ON_DEMAND_LOAD",
				FilesTabMessages.M_ON_DEMAND_LOAD_CMD, null, true, false);
		
		// Sets the initial enabled state. The two listeners below then keep it in step with the
		// check box and the text.
		updateHostApplicationPanelEnabledness(txtValue, chkLoadSymbols, chkOnDemandLoad);
		
		chkLoadSymbols.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateHostApplicationPanelEnabledness(txtValue, chkLoadSymbols, chkOnDemandLoad);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		// The listener is attached to the shared text field, so it fires on edits whatever type is
		// selected.
		txtValue.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateHostApplicationPanelEnabledness(txtValue, chkLoadSymbols, chkOnDemandLoad);
			}
		});
		
	}
	
	private void createTCFDownloadFilePanel(Text txtValue, SelectionContainer panel)
	{
		browseButtons.add(UIFactory.createDirectoryBrowseButton(panel, txtValue));
		workspaceButtons.add(UIFactory.createDirectoryWorkspaceButton(panel, txtValue));
	}
	
	/**
	 * The on-demand box here is hidden and false by default, but it still writes its option to the
	 * panel.
	 */
	private void createHostSymbolFilePanel(Text txtValue, SelectionContainer panel)
	{
		browseButtons.add(UIFactory.createFileBrowseButton(panel, txtValue));
		workspaceButtons.add(UIFactory.createWorkspaceButton(panel, txtValue));

		createBooleanOption(panel, "ON_DEMAND_LOAD",
				"com.belbelio.debugger.launcher2.HELPID_CHK_ON_DEMAND_LOAD",
				FilesTabMessages.M_ON_DEMAND_LOAD_CMD, null, true, false);
	}
	
	/**
	 * Keeps the check box and the panel option in step in both directions. Since a programmatic
	 * setSelection fires no SWT selection event, an option set from outside does not loop back
	 * into setOption or mark the panel dirty.
	 */
	private Button createBooleanOption(SelectionContainer panel, final String optionKey, 
			String helpId, String title, String ttip, boolean defaultValue, boolean visible) 
	{
		final Button chkOption = new Button(panel, SWT.CHECK);
		chkOption.setSelection(defaultValue);
		chkOption.setVisible(visible);
			
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = SWT.FILL;
		chkOption.setLayoutData(gd);
			
		// options set on the panel from outside update the check box selection
		panel.addOptionListener(new IOptionListener() {
			@Override
			public void optionSet(String key, String value) {
				if (optionKey.equals(key)) {
					// Boolean.parseBoolean treats only "true" (any case) as true; anything else,
					// including null, clears the box.
					chkOption.setSelection(Boolean.parseBoolean(value));
				}					
			}
		});
		
		chkOption.setText(title);
		chkOption.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				panel.setOption(optionKey, chkOption.getSelection());
				mDirtyListener.makeDirty(true);
			}
		});
		
		// set the initial default value on the panel
		panel.setOption(optionKey, chkOption.getSelection());
		
		HelpContextIDs.register(chkOption, helpId);
		chkOption.setToolTipText(ttip);
		
		return chkOption;
	}
	
	private void createTargetApplicationFilePanel(Text txtValue, SelectionContainer panel) 
	{
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = SWT.FILL;
	}
	
	
	/**
	 * Shows the selected type's panel on top of the stack and lays it out again; a null panel
	 * leaves the stack empty. When a text field exists, it is disabled for TARGET_PID and its
	 * tooltip and help ID are refreshed.
	 */
	private void resourceTypeSelected()
	{
		ResourceType resourceType = getSelectedResourceType();
		stackLayout.topControl = panels.get(resourceType);
		buttonPanel.layout();
		if (txtValue != null)
		{
			txtValue.setEnabled(resourceType != ResourceType.TARGET_PID);
			updateTextField(resourceType, txtValue);
		}
	}

	/**
	 * Returns null when no text field was built (single TARGET_PID).
	 */
	public String getValue()
	{
		if (txtValue != null)
		{
			return txtValue.getText();
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * With several types, the type is looked up from the combo data keyed by the displayed title.
	 * If two types share a title, the later setData wins for that title.
	 */
	private ResourceType getSelectedResourceType()
	{
		if (mResourceTypes.length == 1)
		{
			return mResourceTypes[0];
		}
		else
		{
			return (ResourceType) cboResourceType.getData(cboResourceType.getText());
		}
	}
	
	
	/**
	 * Each title is both a combo item and the key for its type's data object. A user selection
	 * re-shows the matching panel and marks the panel dirty.
	 */
	private void createCboAction(Composite pnlFileDetails) 
	{
		cboResourceType = new Combo(pnlFileDetails, SWT.READ_ONLY);
		cboResourceType.setToolTipText(FilesTabMessages.M_FILE_OPERATION_TOOLTIP);
		HelpContextIDs.register(cboResourceType, "com.belbelio.debugger.launcher2.HELPID_CBO_FILE_SELECTION_RESOURCE_TYPE");
		
		for (ResourceType resource : mResourceTypes)
		{
			cboResourceType.setData(resource.getTitle(), resource);
			cboResourceType.add(resource.getTitle());
		}
		cboResourceType.setText(mResourceTypes[0].getTitle());
		
		cboResourceType.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				resourceTypeSelected();
				mDirtyListener.makeDirty(true);
			}
		});
		
		GridData layoutData = new GridData();
		layoutData.grabExcessVerticalSpace = false;
		layoutData.verticalAlignment = SWT.CENTER;
		cboResourceType.setLayoutData(layoutData);
	}

	/**
	 * Valid means the text field holds at least one character.
	 */
	public boolean isValid() 
	{
		return !txtValue.getText().isEmpty();
	}
	
	/**
	 * Pairs the selected type with the current text. Options are copied only from that type's
	 * panel and only when the panel exists.
	 */
	public Resource getResource() 
	{
		ResourceType type = getSelectedResourceType();
		SelectionContainer panel = panels.get(type);
		String value = getValue();
		Resource resource =  new Resource(type, value);
		if (panel != null)
		{
			resource.setOptions(panel.getOptions());
		}
		return resource;
	}

	/**
	 * Does nothing without a text field. Setting text fires the modify listeners, which mark the
	 * panel dirty and refresh the host application check boxes.
	 */
	public void setValue(String value) {
		if (txtValue != null) 
		{
			txtValue.setText(value);
		}
	}

	/**
	 * Routes the option to the given type's panel, whose option listeners update any matching
	 * check box. The type needs a non-null panel in the map.
	 */
	public void setOption(ResourceType type, String key, String value) {
		SelectionContainer panel = panels.get(type);
		panel.setOption(key, value);
	}

	
}
