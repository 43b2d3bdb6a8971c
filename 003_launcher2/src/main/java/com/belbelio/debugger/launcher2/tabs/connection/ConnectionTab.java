/*
 * Builds and manages the Connection tab of a launch configuration dialog. The constructor obtains
 * the configuration database wrapper and records any load error before any UI exists.
 * createControl wraps a ConnectionPanel in a vertically scrolling container and keeps its size in
 * step with the dialog. The launch framework then calls initializeFrom, isValid, performApply and
 * setDefaults, which mostly delegate to the panel. The ignoreDirty flag is shared between those
 * calls and makeDirty so that changes made while the panel is being built or loaded do not mark
 * the configuration as edited, and configurations LaunchHelper rejects are treated as trial
 * configurations that are not loaded, applied or accepted as valid.
 */
package com.belbelio.debugger.launcher2.tabs.connection;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.interfaces.IProjectType;
import com.belbelio.debug.targetaccess.gdbserver.ToolkitProvider;
import com.belbelio.debugger.launcher2.HelpContextIDs;
import com.belbelio.debugger.launcher2.IDirtyListener;
import com.belbelio.debugger.launcher2.LaunchHelper;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.databasewrapper.ConfigurationDatabaseWrapper;
import com.belbelio.debugger.launcher2.databasewrapper.PlatformWrapper;
import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * This class is used to create the content of the Connection Tab.
 */
public class ConnectionTab
    extends AbstractLaunchConfigurationTab
    implements IDirtyListener
{
    /**
     * The panel holding all connection controls; it stays null until createControl runs, so
     * initializeFrom, performApply and isValid check it first.
     */
    private ConnectionPanel pnlConnection;

    /**
     * Delegates to the panel, so createControl must have run before this is called.
     */
    public String getMessage()

    {
        return pnlConnection.getMessage();
    }

    /**
     * True while createControl or initializeFrom is filling the panel; makeDirty ignores
     * notifications during that time.
     */
    private boolean ignoreDirty = false;

    private ConfigurationDatabaseWrapper mConfigDb;
    /**
     * Message of the exception caught in the constructor; when set, isValid always fails with this
     * message.
     */
    private String configDBError;
    /**
     * Set by initializeFrom; when true, loading and applying are skipped and validation fails.
     */
    private boolean isTrialConfiguration = false;

    /**
     * Created in createControl and handed out by getScrollListener.
     */
    Listener scrollListener;
    private Composite parent;
    
    /**
     * A ConfigDatabaseException is logged, stored and rethrown, so no tab is built; any other
     * exception is only logged and stored, leaving a tab whose isValid reports the stored message.
     */
    public ConnectionTab() throws ConfigDatabaseException
    {
        try
        {
            mConfigDb = ConfigurationDatabaseWrapper.getInstance();

            // Set the toolkits found by the toolkit provider, unless none
            // can be found.
            ToolkitProvider toolkits = new ToolkitProvider();

            // When this provider finds no toolkit IDs, the database keeps whatever toolkit
            // provider it already had.
            if (!toolkits.getToolkitIDs().isEmpty())
            {
                mConfigDb.setToolkitProvider(toolkits);
            }
        }
        catch (ConfigDatabaseException e)
        {
            configDBError = e.getMessage();
            
            LauncherPlugin.log(e);

            throw e;
        }
        catch (Exception e)
        {
            configDBError = e.getMessage();

            LauncherPlugin.log(e);
        }
    }

    public void createControl(Composite parent)
    {
        try
        {
            // Suppresses dirty notifications raised while the panel is constructed and first laid
            // out; the finally block clears the flag even if construction fails.
            ignoreDirty = true;
            ScrolledComposite scroller =
                new ScrolledComposite(parent, SWT.V_SCROLL);
            scrollListener = new Listener()
            {
                
                // Scrolls the container so that the control which raised the event is fully
                // visible.
                public void handleEvent(Event e) {
                    
                    ScrolledComposite sc=
                            (ScrolledComposite)getControl();
                    if (sc != null) {
                        Control child = (Control)e.widget;
                        Rectangle bounds = sc.getBounds();
                        bounds = child.getBounds();
                        Rectangle area = sc.getClientArea();
                        Point origin = sc.getOrigin();
                        // Adds each ancestor's offset until the scrolled container is reached,
                        // turning the child's parent-relative bounds into coordinates within the
                        // container's client area.
                        Control parent = child.getParent();
                        while (parent!=null)
                        {
                            if (parent==sc)
                            {
                                parent=null;                    
                            }
                            else
                            {
                                Rectangle parentBounds = parent.getBounds();
                                bounds.x +=parentBounds.x;
                                bounds.y +=parentBounds.y;
                                parent=parent.getParent();
                            }
                        }
                        // Scrolls forward by however far the child overhangs the right or bottom
                        // edge; e.g. client height 200 with a child at y 250 and height 30 gives
                        // yOffset 80, so origin.y grows by 80.
                        int xOffset = bounds.x+bounds.width-area.width;
                        origin.x+=Math.max(0,xOffset);
                        int yOffset = bounds.y+bounds.height-area.height;
                        origin.y+=Math.max(0,yOffset);
    
                        // A child above or left of the visible area has negative coordinates, so
                        // adding them scrolls back; e.g. y -40 lowers origin.y by 40.
                        if (bounds.x<0)
                        {
                            origin.x+=Math.min(0,bounds.x);
                        }
                        if (bounds.y<0)
                        {
                            origin.y+=Math.min(0,bounds.y);
                        }
                        
                        sc.setOrigin(origin);
                    }
                }
            };

            // Scroll step in pixels for the vertical bar's arrows.
            scroller.getVerticalBar().setIncrement(10);
            // The tab is passed to the panel as its IDirtyListener, so panel edits come back
            // through makeDirty.
            pnlConnection = new ConnectionPanel(scroller, this, mConfigDb);
            scroller.setContent(pnlConnection);
            scroller.setExpandHorizontal(true);
            setControl(scroller);
            HelpContextIDs.register(getControl(), "com.belbelio.debugger.launcher2.HELPID_TAB_CONNECTION");
            // Each resize of the scrolled container re-checks whether the panel's preferred size
            // has changed.
            scroller.addControlListener(new ControlAdapter()
            {
                public void controlResized(ControlEvent e)
                {
                    fitControls();
                }
            });
            
            // Keeps the panel's height matched to the dialog area that hosts the tab.
            parent.addControlListener(new ControlAdapter()
            {
                public void controlResized(ControlEvent e)
                {
                    pnlConnection.resizeToHeight(parent.getBounds().height);
                }
            });

            // Stored for fitControls, which reads its height.
            this.parent = parent;

            fitControls();
        }
        finally
        {
            ignoreDirty = false;
        }
    }

    /**
     * Lays out the panel again only when its preferred size at the current client width differs
     * from its current size, which avoids layout work on resizes that change nothing.
     */
    public void fitControls()
    {
        ScrolledComposite scroller = (ScrolledComposite)getControl();
        if (scroller != null)
        {
            Rectangle r = scroller.getClientArea();
            // A zero-sized client area means the tab is not yet shown, so nothing is measured.
            if (r.width > 0 && r.height > 0)
            {
                // The scrolled container's only child is the content panel set in createControl.
                ConnectionPanel child =
                    (ConnectionPanel)scroller.getChildren()[0];
                Point PC = child.computeSize(r.width, SWT.DEFAULT);
                if (!PC.equals(child.getSize()))
                {
                    pnlConnection.resizeToHeight(parent.getBounds().height);
                    child.layout(true, true);
                }
            }
        }
    }

    public String getName()
    {
        return ConnectionTabMessages.M_CONNECTION_TITLE;
    }

    public void initializeFrom(ILaunchConfiguration configuration)
    {
        // Let the launch manager know, that can't edit this launch config.
        isTrialConfiguration = !LaunchHelper.canUseConfigurationFile(configuration);
        // Trial configurations are left unloaded, so the panel keeps whatever it showed before.
        if (isTrialConfiguration)
        {
            return;
        }
        
        if (pnlConnection != null)
        {
            try
            {
                ignoreDirty = true;
                pnlConnection.initializeFrom(configuration);
                // Loading values can change the panel's preferred size, so the panel is refitted.
                fitControls();
            }
            catch (CoreException exception)
            {
                LauncherPlugin.log(exception);
            }
            finally
            {
                ignoreDirty = false;
            }
        }
    }

    public void performApply(ILaunchConfigurationWorkingCopy configuration)
    {
        if (pnlConnection != null && isTrialConfiguration == false)
        {
            pnlConnection.performApply(configuration);
        }
    }

    /**
     * Fills a new configuration with the database's default platform, its default project type
     * and, where present, its default debug operation. When the platform has no default project,
     * the method returns before ConnectionPanel.setDefaults, so the panel's own defaults are not
     * written either.
     */
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
    {
        String defaultPlatformName =
                        mConfigDb.getDefaultPlatformName();

        if (defaultPlatformName != null)
        {
            try
            {
                PlatformWrapper pw =
                    new PlatformWrapper(mConfigDb.getPlatform(defaultPlatformName));

                String defaultProject = pw.getDefaultProject();

                if (defaultProject == null)
                    return;

                // Selects the project type on the wrapper before its default debug operation is
                // read.
                pw.setProjectType(defaultProject);
                String defaultDebugOpName = pw.getDefaultDebugOperation();

                configuration.setAttribute(
                                "config_db_platform_name",
                                pw.getFullyQualifiedName());
                configuration.setAttribute(
                                "config_db_project_type",
                                defaultProject);
                configuration.setAttribute(
                                "config_db_project_type_id",
                                IProjectType.ProjectTypeID.GDB_SERVER.toString());
                configuration.setAttribute(
                                "config_db_taxonomy_id",
                                pw.getTaxonomyId());
                if (defaultDebugOpName != null)
                {
                    configuration.setAttribute(
                                    "config_db_activity_name",
                                    defaultDebugOpName);
                }
            }
            catch (ConfigDatabaseException e)
            {
                LauncherPlugin.log(e);
            }
        }
        else
        {
            LauncherPlugin.log("Unable to find any platforms");
        }

        ConnectionPanel.setDefaults(configuration);
    }

    // IDirtyListenerInterfaceMethod
    @Override
    public void makeDirty(boolean dirty)
    {
        if (ignoreDirty == false)
        {
            setDirty(dirty);
            updateLaunchConfigurationDialog();
        }
    }

    public Image getImage()
    {
        return ToolkitPlugin.getImage("Connection.gif");
    }

    @Override
    public boolean isValid(ILaunchConfiguration launchConfig)
    {
        try
        {
            if (configDBError != null)
            {
                setErrorMessage(configDBError);
                return false;
            }

            if(pnlConnection != null)
            {
                String nsMsg =
                    pnlConnection.isValidNonstatic(launchConfig, mConfigDb);

                if (nsMsg != null)
                {
                    setErrorMessage(nsMsg);

                    return false;
                }
            }
            
            // A configuration without a platform name is reported as empty.
            try
            {
                // A CoreException from reading this attribute is swallowed, so validation
                // continues to the later checks.
                String platformName = launchConfig.getAttribute(
                        "config_db_platform_name", (String)null);

                if (platformName == null)
                {
                    setErrorMessage(ConnectionTabMessages.
                            M_EMPTY_LAUNCH_CONFIG_ERROR);

                    return false;
                }
            }
            catch (CoreException e)
            {
            }

            if (isTrialConfiguration)
            {
                setErrorMessage(ConnectionTabMessages.
                        M_TRIAL_LAUNCH_CONFIG_ERROR);

                return false;
            }
            
            String msg = ConnectionPanel.isValid(launchConfig, mConfigDb);

            if (msg != null)
            {
                setErrorMessage(msg);
                return false;
            }

            setErrorMessage(null);

            return true;
        }
        catch (CoreException e)
        {
            LauncherPlugin.log(e);
            setErrorMessage(e.getMessage());
        }

        return false;
    }
    
    public Listener getScrollListener()
    {
        return scrollListener;
    }

    @Override
    public boolean canSave() 
    {
        if ((super.canSave()==false) || (pnlConnection.canSave()==false))
        {
            return false;
        }
        else
        {
            return true;
        }
    }
}
