package com.belbelio.debugger.launcher2.tabs.connection;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.interfaces.IParameter;
import com.belbelio.debug.configdatabase.interfaces.IPlatform;
import com.belbelio.debugger.launcher2.AbstractLaunchPanel;
import com.belbelio.debugger.launcher2.ITargetChangeListener;
import com.belbelio.debugger.launcher2.databasewrapper.ConfigurationDatabaseWrapper;
import com.belbelio.debugger.launcher2.databasewrapper.DebugOperation;
import com.belbelio.debugger.launcher2.databasewrapper.PlatformWrapper;
import com.belbelio.debugger.launcher2.tabs.connection.configdb.LauncherPanel;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/**
 * This is the base GUI panel for the connection tab. It holds the target panel and also manages the
 * launcher panel, which is where the debug operations are placed, and the model parameters panel.
 */
public class ConnectionPanel extends AbstractLaunchPanel implements ITargetChangeListener
{

	/** 
	 * A bottom bit (that)encompasses the Launcher panel. Its purpose is to make room
	 * for the modelParamsPanel, which is not always there.
	 */
	private Composite bottomPart;
	
	/**
	 * The container which has the model parameters panel inside.
	 */
	private Composite stackedContainer;
	
	/**
	 * This is the object which handles the connection settings and debug operation selection.
	 */
	private LauncherPanel launcherPanel;
	
	/**
	 * This object manages the 'advanced' settings for the model connection, i.e. model JTAG parameters
	 * and the like.
	 */
	private ModelParametersPanel modelParamsPanel;
	
	/**
	 * The configuration database, used to look up the selected platform.
	 */
	private ConfigurationDatabaseWrapper mConfigDb;
	
	/**
	 * This is the parent connection tab, which it needs to test for fit etc.
	 */
	private ConnectionTab mConnectionTab;
	
	/**
	 * Container with the configuration db stuff in it
	 */
	private TargetPanel configDBTargetPanel;
	
	
	/**
	 * Constructor for the configuration panel
	 * @param parent The enclosing composite, used to render the configuration panel correctly
	 * @param connectionTab The parent connection tab, which is passed to the model parameters panel etc.
	 * in order to keep propagation running smoothly
	 * @param configDb The configuration database
	 */
	public ConnectionPanel(Composite parent,ConnectionTab connectionTab, ConfigurationDatabaseWrapper configDb)
	{
		// v layout on the frame
		super(parent, connectionTab);
		mConfigDb = configDb;
		mConnectionTab = connectionTab;
		GridLayout frameFormLayout = GridLayoutFactory.swtDefaults().numColumns(1).create();
		setLayout(frameFormLayout);
		// Grabs horizontal space only and sits at the top of its cell.
		GridData fillBoth = GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create();
		
		// This is the configuration database target panel. Build that in here now.
		Composite top = new Composite(this, SWT.NONE);
		top.setLayout(new GridLayout(1,false));
		top.setLayoutData(defaultGridData());
		
		configDBTargetPanel = new TargetPanel(top, SWT.NONE, mConfigDb);
		// The target panel reports dirty changes to this panel and calls targetHasChanged when the
		// selection changes.
		configDBTargetPanel.setConfigurationPanel(this);
		configDBTargetPanel.setLayoutData(fillBoth);
		configDBTargetPanel.addTargetChangeListener(this);

		// Composite with a column layout to go below the TargetPanel
		bottomPart = new Composite(top, SWT.NONE);
		GridLayout belowGrid = new GridLayout(1, false);
		belowGrid.marginBottom = 0;
		belowGrid.marginWidth = 0;

		bottomPart.setLayout(belowGrid);
		bottomPart.setLayoutData(defaultGridData());
		
		// The launcher panel is always created here, so later code uses it without a null check.
		launcherPanel = new LauncherPanel(bottomPart, SWT.NONE);
		launcherPanel.setConfigurationPanel(this);		
		launcherPanel.setLayoutData(defaultGridData());
		
	}
	
	/**
	 * This will be invoked whenever the model parameters panel needs to be made visible. It creates
	 * it, adds the correct layout data, and puts it into an invisible state.
	 */
	private void drawModelParamsPanel()
	{
		// Created on demand inside bottomPart after the launcher panel, so it lays out below it.
		stackedContainer = new Composite(bottomPart, SWT.NONE);
		StackLayout stack = new StackLayout();
		stackedContainer.setLayout(stack);
		stackedContainer.setLayoutData(defaultGridData());
		// create the model parameters panel
		modelParamsPanel = new ModelParametersPanel(stackedContainer, mConfigDb, mConnectionTab, stack);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.TOP;
		gd.exclude = true;
		modelParamsPanel.setLayoutData(gd);
		modelParamsPanel.setConfigurationPanel(this);
		modelParamsPanel.setVisible(false);
	}
	
	/**
	 * Disposes the panel before its container. Nulling both fields lets the null checks elsewhere
	 * treat the panel as absent and lets drawModelParamsPanel build it again.
	 */
	private void destroyModelParamsPanel()
	{
		modelParamsPanel.dispose();
		modelParamsPanel = null;
		stackedContainer.dispose();
		stackedContainer = null;
	}
	
	private GridData defaultGridData() {
		return GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).create();
	}
	
	/** 
	 * This is a default implementation which propagates the dirty notifications up the ladder. Pretty simple.
	 * Basically starts the ladder rolling.
	 * @param dirty Whether we are now dirty or not, toggle on or off.
	 */
	@Override
	public void makeDirty(boolean dirty)
	{
		mConnectionTab.makeDirty(dirty);
	}
	
	/**
	 * Called to rectify the problems of the fit. It overflows onto the connection Tab overlord.
	 */
	public void fitControls()
	{
		mConnectionTab.fitControls();
	}
	
	/**
	 * Returns the value from a text parameter with the specified ID.
	 * @param op The operation to search for parameters within.
	 * @param parameterID The ID of the parameter.
	 * @return The value of the parameter or null if not found.
	 */
	static String getParameter(DebugOperation op, String parameterID)
	{
		// Only STRING parameters are compared, and the first ID match wins. The value returned is
		// the parameter's default value. The cast relies on the STRING type check, and parameterID
		// must not be null.
		for(IParameter<?> p : op.getParameters())
		{
			if (p.getParameterType() == IParameter.ParameterType.STRING) {
				IParameter<String> stringParam = (IParameter<String>) p;
				if (parameterID.equals(stringParam.getID())) {
					return stringParam.getDefaultValue();
				}
			}
		}
		return null;
	}
	
	// standard AbstractLaunchPanel abstract functions linked up in here
	// ================================================================================================
	
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config) 
	{
		// Each sub-panel writes its own settings. The model panel is skipped while it does not
		// exist.
		if (configDBTargetPanel != null)
		{
			configDBTargetPanel.performApply(config);
		}
		if(launcherPanel != null)
		{
			launcherPanel.performApply(config);
		}
		if(modelParamsPanel != null)
		{
			modelParamsPanel.performApply(config);
		}
	}

	@Override
	public void initializeFrom(ILaunchConfiguration config) throws CoreException {
		
		// The target panel must be loaded first so that modifyGuiForTarget sees the saved platform
		// and operation. That call may create or destroy modelParamsPanel before it is initialised
		// below.
		if(configDBTargetPanel != null)
		{
			configDBTargetPanel.initializeFrom(config);
		}
		
		modifyGuiForTarget();
		
		launcherPanel.initializeFrom(config);
		if(modelParamsPanel != null)
		{
			modelParamsPanel.initializeFrom(config);
		}
		
		DebugOperation op = null;
		if (configDBTargetPanel != null)
		{
			op = configDBTargetPanel.getSelectedOp();
		}
		// The selected operation is set again after initializeFrom, so the model panel matches the
		// target panel.
		if (op != null && modelParamsPanel != null)
		{
			modelParamsPanel.setDebugOperation(op);
		}
	}
	
	/**
	 * Updates the launcher panel for the selected platform and debug operation, and creates or
	 * destroys the model parameters panel as the operation requires.
	 */
	private void modifyGuiForTarget()
	{
		// A database lookup failure leaves the panels as they were and skips fitControls.
		try {
	        String platformName = configDBTargetPanel.getPlatformName();
	        // With no platform selected, only fitControls runs, and an existing model panel is
	        // kept.
	        if (platformName != null) {
	        	PlatformWrapper platform = mConfigDb.getPlatform(platformName);
	            platform.setProjectType(configDBTargetPanel.getProjectType());
	            DebugOperation op = configDBTargetPanel.getSelectedOp();	            
	            launcherPanel.projectTypeSelected(platform, op);
	            
	            // The panel is created once and reused while operations need it, and destroyed
	            // when one does not.
	            if(ModelParametersPanel.required(op))
                {
                	if(modelParamsPanel == null)
                	{
	                	drawModelParamsPanel();
                	}
	                modelParamsPanel.setDebugOperation(op);
                }
                else if(modelParamsPanel != null)
                {
                	destroyModelParamsPanel();
                }

	        }
	        
	        fitControls();
        } catch (ConfigDatabaseException e) {
        }
	}

	static void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		ModelParametersPanel.setDefaults(configuration);
	}

	/**
	 * Returns the name of the platform selected in the target panel.
	 * @return
	 */
	public String getPlatform()
	{
		return configDBTargetPanel.getPlatformName();
	}

	//
	//	validation helpers
	//	
	
	/**
	 * Validates the connection tab.
	 * @param config The configuration
	 * @return null if there is no error, else the String description of the validation error.
	 * @throws CoreException Thrown by the panel validations.
	 */
	public static String isValid(ILaunchConfiguration config, ConfigurationDatabaseWrapper cdb) throws CoreException 
	{
		// Launcher panels test
		String msg = LauncherPanel.isValid(config, cdb);
		// Checks run in the order launcher, target, model, and the first failure's message is
		// returned.
		if (msg != null) return msg;
		
		// Target Panel test
		msg = TargetPanel.isValid(config);
        if (msg != null) return msg;
        
		// Model Params test
		msg = ModelParametersPanel.isValid(config);
		if (msg != null) return msg;
			
		return null;
	}
	
	
	/**
	 * Validates panels which need access to the current state of the model.
	 * @param config The configuration
	 * @return null if there is no error, else the String description of the validation error.
	 */
	public String isValidNonstatic(ILaunchConfiguration config, ConfigurationDatabaseWrapper cdb)
	{
		String message = null;
		if (launcherPanel != null)
			{message = launcherPanel.isValidNonstatic(config, cdb);}
			
		// The target panel is only checked when the launcher panel reports no error.
		if (message == null && configDBTargetPanel != null)
		{
            message = configDBTargetPanel.isValidNonStatic(config);
		}
		return message;
	}
	
	/**
	 * Gets the message which needs to be displayed for warnings and the like
	 */
	public String getMessage()
	{
		// Returns an empty string rather than null when there is no model panel.
		if(modelParamsPanel == null)
			return "";
		
		return modelParamsPanel.getMessage();
	}
	
	/**
	 * Returns the scroll listener, called by the panels which contain events upon which
	 * the scroll needs to be adjusted.
	 * @return The listener reference from the parent connectionTab
	 */
	public Listener getScrollListener()
	{
		return mConnectionTab.getScrollListener();
	}
	
	/**
	 * Returns whether the target panel can be saved or not:
	 * @return The can save result from the target panel.
	 */
	boolean canSave()
	{
		return configDBTargetPanel.canSave();
	}


	@Override
	public void targetHasChanged(IPlatform platform, DebugOperation dbeugOp) {
		// The arguments are not used. The operation is read again after the GUI has been rebuilt
		// for the new target.
		modifyGuiForTarget();
		DebugOperation op = configDBTargetPanel.getSelectedOp();
		// based on our debug operation, we need to update the launcher panel
		launcherPanel.debugOperationChanged(op);
		makeDirty(true);
	}


	/**
	 * Resize the target panel to fill up the given height, while respecting its minimum
	 * size. Does not change the size of the other panels.
	 *  
	 * @param requiredHeight The height which we need to resize the panel's height to.
	 */
	public void resizeToHeight( int requiredHeight ) {
		// Worked example with borderSize 5 and a launcher 100 high: launcher 100+20=120, model
		// panel absent 65+10=75. A required height of 400 gives 400-195=205. A required height of
		// 300 gives 105, which is raised to the 180 minimum.
		final int borderSize = ((GridLayout)getLayout()).marginHeight;
		
		int launcherPanelFullHeight = launcherPanel.getBounds().height + 4*borderSize;
		// Add the label and message below the parameters table
		int modelPanelFullHeight = 50+15 + 2*borderSize;
		if( modelParamsPanel != null ) {
			modelPanelFullHeight += modelParamsPanel.getBounds().height;
		}
		
		// Shrink the target panel to fit the height
		// if it's smaller, and then resize it accordingly
		final int targetPanelWorkingHeight = requiredHeight - (launcherPanelFullHeight+modelPanelFullHeight);
		final int targetPanelMinimumHeight = 180;

		configDBTargetPanel.resizeToHeight(Math.max(targetPanelMinimumHeight, targetPanelWorkingHeight));		
		
	}

}
