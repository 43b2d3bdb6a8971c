/*
 * Builds and manages the connection settings area of a launch configuration tab. It holds an
 * optional RSE configuration selector, an Android group, and one row per execution environment of
 * the current debug operation; each row pairs a left-hand Label or radio Button with a
 * ConnectionDetailsPanel and is kept in mWidgetList. initializeFrom looks up the platform and
 * debug operation from stored attributes, rebuilds the rows and restores the selection, and
 * performApply writes the state back. debugOperationChanged and projectTypeSelected save each
 * row's GUI data, keyed by its left-hand text, and restore it after the change. The ignoreUpdates
 * flag is raised around these programmatic changes so that makeDirty does not forward them to the
 * ConnectionPanel given by setConfigurationPanel.
 */
package com.belbelio.debugger.launcher2.tabs.connection.configdb;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.interfaces.IActivity;
import com.belbelio.debug.configdatabase.interfaces.IExecutionEnvironment;
import com.belbelio.debug.configdatabase.interfaces.IParameter;
import com.belbelio.debug.configdatabase.interfaces.IPlatform;
import com.belbelio.debug.configdatabase.interfaces.IProjectType;
import com.belbelio.debugger.launcher2.IDirtyListener;
import com.belbelio.debugger.launcher2.IRSESelectionListener;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.LocalizedMessages;
import com.belbelio.debugger.launcher2.RSEConfigSelector;
import com.belbelio.debugger.launcher2.databasewrapper.ConfigurationDatabaseWrapper;
import com.belbelio.debugger.launcher2.databasewrapper.DebugOperation;
import com.belbelio.debugger.launcher2.databasewrapper.PlatformWrapper;
import com.belbelio.debugger.launcher2.tabs.connection.ConfigDBSetupException;
import com.belbelio.debugger.launcher2.tabs.connection.ConnectionPanel;
import com.belbelio.debugger.launcher2.tabs.connection.android.AndroidConnectionGroup;
import com.belbelio.util.Tuple;
import com.belbelio.util.TupleList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Top-level launcher panel for the Connection tab composite
 */
public class LauncherPanel extends Composite implements SelectionListener, IDirtyListener {
    /**
     * Rows in display order. The left-hand control is a Label when the debug operation has exactly
     * one execution environment and a radio Button otherwise. createConnectionDetailsPanels
     * disposes and rebuilds every row.
     */
    private TupleList<Control, ConnectionDetailsPanel> mWidgetList = new TupleList<>();
    /**
     * Stays null until setConfigurationPanel is called; until then makeDirty forwards nothing and
     * updateEnablement skips the relayout.
     */
    private ConnectionPanel mConfigurationPanel;
    private Label              lblRSEConfig;
    private RSEConfigSelector  mRSEConfigSelector;
    /**
     * Every details panel registered across rebuilds. This class only adds to it, so panels from
     * earlier rebuilds stay here after disposal and are skipped by the isDisposed check.
     */
    private Set<ConnectionDetailsPanel>  mControls;

    /**
     * Comes from the configuration panel and is hooked to SWT.Activate on the selector and on
     * controls created afterwards. Controls built before setConfigurationPanel never get it.
     */
    private Listener           scrollListener;
    private Group              group;


    /**
     * Current platform. It is null when the stored platform name is unknown, and in that case no
     * rows are built.
     */
    private PlatformWrapper    platform;
    /**
     * Current debug operation. It is null when no platform was found or the lookup returned none,
     * and then the row list stays empty.
     */
    private DebugOperation     debugOp;

    /**
     * Text of the radio button last seen selected by updateEnablement. After a change, the button
     * with the same text is selected again; while this is null, the first button is chosen.
     */
    private String             lastButtonSelected;

    private AndroidConnectionGroup mAndroidGroup;

    /**
     * While true, makeDirty returns early so that selection changes made by code do not mark the
     * launch configuration dirty.
     */
    private boolean            ignoreUpdates = false;

    /*
     * Initialize the message bundle
     */
    static {
        // initialize resource bundle
        LocalizedMessages.initialize(LauncherPanel.class);
    }

    /**
     * Creates a new LauncherPanel
     *
     * @param parent
     *           parent control
     * @param style
     *           style mask
     */
    public LauncherPanel(Composite parent, int style) {
        // The panel has one column. The group inside it uses two columns: left-hand control, then
        // details panel.
        super(parent, style);

        GridLayout layout = new GridLayout(1, true);
        layout.marginWidth = 0;
        layout.marginHeight = 1;
        setLayout(layout);

        mControls = new HashSet<>();

        group = new Group(this, SWT.NONE);
        group.setText(ConnectionDetailsMessages.M_CONNECTIONS_LABEL);
        group.setToolTipText(ConnectionDetailsMessages.M_CONNECTIONS_TOOLTIP);

        // Row one holds the RSE label and selector. Each environment row adds two more cells, and
        // the Android group's controls are also placed in this grid.
        group.setLayout(new GridLayout(2, false));
        group.setLayoutData(GridDataFactory.swtDefaults().grab(true,  false).align(SWT.FILL, SWT.FILL).create());

        // RSE configuration
        lblRSEConfig = new Label(group, SWT.NONE);
        lblRSEConfig.setText(ConnectionDetailsMessages.M_LABEL_RSE_CONFIGURATION);
        lblRSEConfig.setLayoutData(new GridData());

        // When the selector offers no entries, the empty-state tooltip is set on the selector, its
        // label and the whole group so that the reason is visible from any of them.
        mRSEConfigSelector = new RSEConfigSelector(group, SWT.READ_ONLY);
        if(mRSEConfigSelector.getItemCount() == 0){
            mRSEConfigSelector.setToolTipText(ConnectionDetailsMessages.M_DESC_RSE_CONFIGURATION_EMPTY);
            lblRSEConfig.setToolTipText(ConnectionDetailsMessages.M_DESC_RSE_CONFIGURATION_EMPTY);
            group.setToolTipText(ConnectionDetailsMessages.M_DESC_RSE_CONFIGURATION_EMPTY);
        }else{
            mRSEConfigSelector.setToolTipText(ConnectionDetailsMessages.M_DESC_RSE_CONFIGURATION);
        }

        mRSEConfigSelector.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        // Choosing an RSE configuration marks the tab dirty. This is still suppressed while
        // ignoreUpdates is set.
        mRSEConfigSelector.addRSESelectionListener(new IRSESelectionListener() {

            @Override
            public void RSESelected(String configName) {
                makeDirty(true);
            }
        });

        // Add Android panel
        mAndroidGroup = new AndroidConnectionGroup(group, this);

    }

    /**
     * Refreshes enablement of all panel controls.
     */
    private void updateEnablement() {
        // Runs first. It may disable every row when an RSE connection is required and none exists.
        // The loop below then sets the panel enablement of radio rows again from their selection,
        // so only the left-hand controls and label-row panels keep the value set there.
        enableRSESelection();

        mAndroidGroup.updateEnablement(platform, debugOp);

        // Only the selected radio button's panel is enabled. Label rows are skipped, so their
        // panel's enablement is left as it was.
        for (Iterator<Tuple<Control, ConnectionDetailsPanel>> iterator = mWidgetList.iterator() ; iterator.hasNext() ; ) {
            Tuple<Control, ConnectionDetailsPanel> widgetPair = iterator.next();
            if (widgetPair.ta instanceof Button) {
                Button button = (Button) widgetPair.ta;
                widgetPair.tb.setEnabled(button.getSelection());
                if (button.getSelection()) {
                    lastButtonSelected = button.getText();
                }
            }
        }

        // Rows may have been shown, hidden or excluded, so the whole parent is laid out again
        // before the scrolled area is refitted.
        if (mConfigurationPanel != null) {
            getParent().layout(true, true);
            mConfigurationPanel.fitControls();
        }
    }

    /**
     * Persists data from the panel to the specified working copy specified.
     *
     * @param config
     *           config to apply to
     */
    public void performApply(ILaunchConfigurationWorkingCopy config) {
        // When the selector is disabled, the stored RSE attribute is left untouched. When it is
        // enabled but empty or hidden, the attribute is removed.
        if (mRSEConfigSelector.isEnabled()) {
            if (mRSEConfigSelector.getItemCount() == 0 || !mRSEConfigSelector.getVisible()) {
                // No RSE configuration available
                config.removeAttribute("RSE_CONFIGURATION");
            } else {
                config.setAttribute("RSE_CONFIGURATION", mRSEConfigSelector.getText());
            }
        }

        // Android settings are written only for an Android platform, so other platforms keep
        // whatever Android attributes they already had.
        if (platform != null && AndroidConnectionGroup.platformIsAndroid(platform)) {
            mAndroidGroup.performApply(config);
        }

        // Do the rest of the panels now

        if (mWidgetList.size() == 1 && mWidgetList.get(0).ta instanceof Label) {
            // Label instead, we need to store the connection type
            Tuple<Control, ConnectionDetailsPanel> tuple = mWidgetList.get(0);
            // One environment gives a single label row. Its text becomes the connection type and
            // its panel is always applied.
            Label lonelyLabel = (Label)tuple.ta;
            config.setAttribute("config_db_connection_type", lonelyLabel.getText());
            tuple.tb.performApply(config);
        } else
        // Find the whichever button is selected, but apply all CDPs
        for (Iterator<Tuple<Control, ConnectionDetailsPanel>> iterator = mWidgetList.iterator() ; iterator.hasNext() ; ) {
            // This loop is the body of the preceding else. Radio rows apply only when selected and
            // then also store their text as the connection type. Any non-button row always
            // applies.
            Tuple<Control, ConnectionDetailsPanel> tuple = iterator.next();
            if (tuple.ta instanceof Button) {
                if (((Button) tuple.ta).getSelection()) {
                    config.setAttribute("config_db_connection_type", ((Button) tuple.ta).getText());
                    tuple.tb.performApply(config);
                }
            } else{
                tuple.tb.performApply(config);
            }
        }

    }

    /**
     * Initializes the panel from the specified configuration.
     *
     * @param config
     *           config to extract data from
     * @throws CoreException
     *           on error
     */
    public void initializeFrom(ILaunchConfiguration config) throws CoreException {
        // Every lookup defaults to null, so missing attributes lead to a null platform or
        // operation and an empty row list.
        String platformName = config.getAttribute("config_db_platform_name", (String)null);
        String projectName = config.getAttribute("config_db_project_type", (String)null);
        String debugOperationName = config.getAttribute("config_db_activity_name", (String)null);
        String connectionType = config.getAttribute("config_db_connection_type", (String)null);
        String rseConfigName  = config.getAttribute("RSE_CONFIGURATION", (String)null);

        // Read under its own key and passed together with the activity name to select the debug
        // operation.
        String debugOpName = config.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String)null);

        // If the selector does not end up showing the stored name, the tab is marked dirty. For
        // example, a null stored name never equals the selector text. This runs before
        // ignoreUpdates is raised, so the call reaches the configuration panel.
        mRSEConfigSelector.setText(rseConfigName);
        if(!mRSEConfigSelector.getText().equals(rseConfigName)){
            makeDirty(true);
        }

        // Suppresses dirty events during the rebuild and selection restore below.
        ignoreUpdates = true;

        // Get the Debug Operation object from the configuration DB
        try {
            ConfigurationDatabaseWrapper cdb = ConfigurationDatabaseWrapper.getInstance();
            // If this lookup or the ones after it throw ConfigDatabaseException, the fields keep
            // whatever was assigned before the throw and the rows are not rebuilt.
            platform = cdb.getPlatform(platformName);
            debugOp = null;
            if (platform != null) {
                platform.setProjectType(projectName);
                debugOp = platform.getDebugOperation(debugOperationName, debugOpName);
            }

            // false is the wipe flag handed to each new ConnectionDetailsPanel.
            // debugOperationChanged passes true instead.
            createConnectionDetailsPanels(false);

            mAndroidGroup.initializeFrom(config);

        } catch (ConfigDatabaseException exception) {
            // Ignore
        } catch (ConfigDBSetupException exception) {
            LauncherPlugin.log(exception);
        }

        // Panels are initialized only inside this loop, so with no stored connection type no panel
        // reads the configuration. For type "X", the button labelled "X" is selected and all other
        // buttons are cleared.
        if (connectionType != null) {
            for (Iterator<Tuple<Control, ConnectionDetailsPanel>> iterator = mWidgetList.iterator() ; iterator.hasNext() ; ) {
                Tuple<Control, ConnectionDetailsPanel> tuple = iterator.next();
                if (tuple.ta instanceof Button) {
                    if (connectionType.equals(((Button) tuple.ta).getText())) {
                        ((Button) tuple.ta).setSelection(true);
                    } else {
                        ((Button) tuple.ta).setSelection(false);
                    }
                }
                // Label rows are not selected here, but their panel is still initialized.
                tuple.tb.initializeFrom(config);
            }
        }

        // Applies enablement for the restored selection and records lastButtonSelected.
        updateEnablement();

        ignoreUpdates = false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        // Default selection, such as pressing Enter on a radio button, is handled like a normal
        // selection.
        widgetSelected(e);
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Radio groups send events to both the cleared and the newly selected button. Only the
        // selected one triggers the enablement pass, yet both mark the tab dirty because makeDirty
        // runs after the flag is cleared.
        ignoreUpdates = true;
        if (e.widget instanceof Button) {
            if (((Button)e.widget).getSelection()) {
                updateEnablement();
            }
        }
        ignoreUpdates = false;
        makeDirty(true);
    }

    /* (non-Javadoc)
     * @see com.belbelio.debugger.launcher2.IDirtyListener#makeDirty(boolean)
     */
    @Override
    public void makeDirty(boolean dirty) {
        // Dirty changes made while code is updating controls are dropped, not queued.
        if (ignoreUpdates) {
            return;
        }
        // The configuration panel may be missing or disposed while this composite is still getting
        // events.
        if (mConfigurationPanel == null || mConfigurationPanel.isDisposed()) {
            return;
        }
        mConfigurationPanel.makeDirty(dirty);
    }

    /**
     * Associates the specified configuration panel to this composite.
     * @param configurationPanel
     *           configuration panel to associate
     */
    public void setConfigurationPanel(ConnectionPanel configurationPanel) {
        // Intended to run before rows are built; the scroll listener is attached only to controls
        // created after this call.
        mConfigurationPanel = configurationPanel;
        // May be null, in which case no Activate listeners are added.
        scrollListener = mConfigurationPanel.getScrollListener();

        if (scrollListener != null) {
            // Activating the selector fires the panel's scroll listener.
            mRSEConfigSelector.addListener(SWT.Activate, scrollListener);
        }
    }

    /**
     * Updates the RSE selection controls based on the current target epoch's project type.
     */
    private void enableRSESelection() {
        // Without a platform, the RSE controls keep their current visibility and enablement.
        if (platform == null) return;

        // RTSM and Android platforms never use RSE.
        boolean enabled = isRseCapable(platform.getPlatformType());

        // Even on a capable platform, only download-and-debug or resident-app operations keep RSE.
        // For example, a connect-to-gdbserver operation hides it. A null debugOp leaves the
        // platform's answer unchanged.
        if (debugOp != null && debugOp.getTypeID() != IActivity.TypeID.DOWNLOAD_DEBUG && debugOp.getTypeID() != IActivity.TypeID.DEBUG_RESIDENT_APP)
            enabled = false;

        // If RSE configs are not applicable (e.g. RTSM), hide the RSE selection controls
        lblRSEConfig.setVisible(enabled);
        ((GridData)lblRSEConfig.getLayoutData()).exclude = !enabled;
        // exclude is set together with visibility so that hidden widgets also give up their grid
        // cells.
        mRSEConfigSelector.setVisible(enabled);
        ((GridData)mRSEConfigSelector.getLayoutData()).exclude = !enabled;

        lblRSEConfig.setEnabled(enabled);
        mRSEConfigSelector.setEnabled(enabled);
        // Hidden RSE controls mean there is no RSE requirement, so row enablement is left to
        // updateEnablement.
        if (!enabled) return;

        // getProjectTypeID can throw ConfigDatabaseException. It is logged and the row enablement
        // is left unchanged.
        try {
            // If the epoch is a GdbServer project and it is running a Debug application then we need an RSE connection
            boolean projectMayNeedRSE = platform.getProjectTypeID() != null &&
                                        platform.getProjectTypeID() == IProjectType.ProjectTypeID.GDB_SERVER;
            // An RSE connection is needed only for a gdbserver project whose operation is known
            // and is not a plain connect to a gdbserver.
            boolean activityNeedsRSE = projectMayNeedRSE &&
                                       debugOp != null &&
                                       debugOp.getTypeID() != IActivity.TypeID.CONNECT_TO_GDB_SERVER;


            if (activityNeedsRSE) {
                // When RSE is needed and the selector has no entries, every row is disabled.
                // Otherwise every row is enabled.
                boolean enableConnectionsPanels = mRSEConfigSelector.getItemCount() > 0;

                for (Iterator<Tuple<Control, ConnectionDetailsPanel>> iterator = mWidgetList.iterator() ; iterator.hasNext() ; ) {
                    Tuple<Control, ConnectionDetailsPanel> whatever = iterator.next();
                    whatever.ta.setEnabled(enableConnectionsPanels);
                    whatever.tb.setEnabled(enableConnectionsPanels);
                }
            }
        } catch (ConfigDatabaseException exception) {
            LauncherPlugin.log(exception);
        }
    }

    /**
     * Passes the new debug operation to all panels that recognize said operation.
     *
     * @param newPlatformName
     *           new platform name
     * @param newDebugOperation
     *           new debug operation
     */
    private void informConnectionDetailsOfDebugOp(String newPlatformName, DebugOperation newDebugOperation) {
        // Because everything with a gdb server connection is selectively treated, we need to let all
        // the panel instances know what debug operation was selected.

        for (ConnectionDetailsPanel control: mControls) {
            // mControls keeps panels from earlier rebuilds, so disposed ones are skipped.
            if (control.isDisposed()) continue;
            // Each panel's own current visibility decides how its paired left-hand control is
            // shown.
            informConnectionDetailsOfDebugOp(control, control.isVisible());
        }

        // A rebuild can happen while this composite or its parent is being disposed, and laying
        // out a disposed parent would throw.
        if (isDisposed()) return;
        Composite parent = getParent();
        if (parent.isDisposed()) return;


        // Relayout picks up the exclude flags changed for the rows.
        parent.layout(true, true);
    }

    /**
     * Copies one panel's visibility onto its left-hand control. If a hidden, selected radio button
     * results, the selection moves to another button.
     */
    private void informConnectionDetailsOfDebugOp(Control control, boolean controlIsVisible) {
        // A hidden panel whose layout data still takes space is left alone. Visible panels, and
        // hidden panels already excluded, are processed.
        if (controlIsVisible == false && !((GridData) control.getLayoutData()).exclude) return;

        // The selection changes below must not mark the tab dirty.
        ignoreUpdates = true;

        // Find the left-hand control paired with this panel and update its visibility
        for (Iterator<Tuple<Control, ConnectionDetailsPanel>> iterator = mWidgetList.iterator() ; iterator.hasNext() ; ) {
            Tuple<Control, ConnectionDetailsPanel> iter = iterator.next();
            // Rows are matched by panel identity.
            if (iter.tb != control) continue;

            // The left-hand control follows its panel: hidden controls are also excluded from the
            // grid.
            iter.ta.setVisible(controlIsVisible);
            GridData ld = (GridData) iter.ta.getLayoutData();
            ld.exclude = !controlIsVisible;
            // The same GridData is set back so SWT registers the changed exclude flag.
            iter.ta.setLayoutData(ld);

            // Label rows only need visibility, so the search continues for a button row.
            if (!(iter.ta instanceof Button)) continue;

            Button button = (Button)iter.ta;
            // A hidden button must not stay selected. The first Button child of its parent, in
            // creation order, is selected instead and enablement is recomputed.
            if (!controlIsVisible && button.getSelection()) {
                // This button is suddenly invisible, but is selected.. Let's change the selection
                // to one of the visible controls in the hope that the current execution environment
                // we're looking at is visible too
                button.setSelection(false);
                for (Control otherControl : button.getParent().getChildren()) {
                    if (otherControl instanceof Button) {
                        ((Button)otherControl).setSelection(true);
                        updateEnablement();
                        break;
                    }
                }
            }
            // At most one row matches a panel, so the search stops after it.
            break;
        }

        // Clears the flag whatever the outcome.
        ignoreUpdates = false;
    }

    /**
     * Registers the specified panel to receive updates from the current
     * debug operation selection.
     *
     * @param control
     *           control to be updated
     */
    private void registerControlForDebugOpUpdates(ConnectionDetailsPanel control) {
        // Set semantics ignore a panel registered twice.
        mControls.add(control);
    }

    /**
     * Rebuilds the connection controls for each execution environment of the current debug operation.
     */
    private void createConnectionDetailsPanels(boolean wipe) {
        // The bare-metal connection name and type are read before the old rows are disposed, so
        // that the name can be carried into the new panels.
        String dstreamName = getOldConnectionName();
        String oldConnectionType = getConnectionType();

        // Both widgets of each row are disposed. Their panels remain in mControls but are skipped
        // as disposed.
        for (Iterator<Tuple<Control, ConnectionDetailsPanel>> iterator = mWidgetList.iterator() ; iterator.hasNext() ; ) {
            Tuple<Control, ConnectionDetailsPanel> pair = iterator.next();
            pair.ta.dispose();
            pair.tb.dispose();
        }

        // The list is cleared even if no operation follows, leaving an empty panel.
        mWidgetList.clear();

        // Without a debug operation no rows are built and no visibility pass runs.
        if (debugOp == null) {
            return;
        }

        // The environment count decides the control type. For example, a single environment "A"
        // gives a Label "A", while "A" and "B" give two radio buttons.
        Iterable<String> execEnvs = debugOp.getExecutionEnvironments();

        boolean singleExecEnv = false;
        {
            // Check if we have one exec env!
            Iterator<String> iter = execEnvs.iterator();
            // Two hasNext checks are enough to tell exactly one element from zero or several,
            // without counting the whole iterable.
            if (iter.hasNext() == true) {
                iter.next();
                if (iter.hasNext() == false) {
                    singleExecEnv = true;
                }
            }
        }

        for (String environmentName : execEnvs) {
            // Environment objects are looked up by the names the operation lists, and the label
            // uses the environment's own name.
            IExecutionEnvironment env = debugOp.getExecutionEnvironment(environmentName);

            String envName = null;
            envName = env.getName();

            Control leftHandControl = null;

            // A single environment needs no choice, so a Label is used and no selection listener
            // is added.
            if (singleExecEnv) {
                Label tmpLabel = new Label(group, SWT.NONE);
                tmpLabel.setText(envName);
                tmpLabel.setLayoutData(GridDataFactory.swtDefaults().span(1, 1).create());
                leftHandControl = tmpLabel;
            } else {
                // Radio buttons in the same group clear each other, and this panel handles their
                // events through widgetSelected.
                Button tmpButton = new Button(group, SWT.RADIO);
                tmpButton.setText(envName);
                tmpButton.setLayoutData(GridDataFactory.swtDefaults().span(1, 1).create());
                tmpButton.addSelectionListener(this);
                leftHandControl = tmpButton;
                if (scrollListener != null) {
                    leftHandControl.addListener(SWT.Activate, scrollListener);
                }
            }

            // platform must be set at this point, because its type is passed to each panel
            // together with the wipe flag.
            ConnectionDetailsPanel control = new ConnectionDetailsPanel(group, debugOp, env, this, platform.getPlatformType(), wipe);
            control.setLayoutData(GridDataFactory.swtDefaults().span(1, 1).grab(true, false).align(SWT.FILL, SWT.FILL).create());
            if (scrollListener != null) {
                control.addListener(SWT.Activate, scrollListener);
            }

            // Registration lets the visibility pass reach this panel.
            registerControlForDebugOpUpdates(control);
            mWidgetList.add(new Tuple<Control, ConnectionDetailsPanel>(leftHandControl, control));

            // getConnectionType now scans the rows built so far. If the first bare-metal row's
            // type differs from the old one, the carried name is dropped. For example, old type
            // "A" with name "N" and new type "B" give "" for this and every later panel.
            if (!getConnectionType().equals(oldConnectionType)) {
                // This is gonna change, don't try to preserve this
                dstreamName = "";
            }

            // Pushes the carried name, possibly "", into the new panel.
            control.forceConnectionName(dstreamName);
        }

        // With several rows, the first radio button starts selected. Callers may then replace this
        // selection.
        if (mWidgetList.size() > 1) {
            Control control = mWidgetList.get(0).ta;
            if (control instanceof Button) {
                ((Button) control).setSelection(true);
            }
        }

        // Go find the latest selected debug operation and inform us all

        informConnectionDetailsOfDebugOp(platform.getInternalName(), debugOp);
    }

    /**
     * Returns the name from the first bare-metal panel, or "" when there is none.
     */
    private String getOldConnectionName() {
        // Find any bare metal connection details pane to copy
        for (Iterator<Tuple<Control, ConnectionDetailsPanel>> iterator = mWidgetList.iterator() ; iterator.hasNext() ; ) {
            Tuple<Control, ConnectionDetailsPanel> pair = iterator.next();
            ConnectionDetailsPanel cdp = pair.tb;
            if (cdp.isBareMetal()) return cdp.getConnectionName();
        }
        return "";
    }

    /**
     * Returns the type from the first bare-metal panel, or "" when there is none.
     * createConnectionDetailsPanels compares these values before and after adding each row.
     */
    private String getConnectionType() {
        // Find any bare metal connection details pane's connection type
        for (Iterator<Tuple<Control, ConnectionDetailsPanel>> iterator = mWidgetList.iterator() ; iterator.hasNext() ; ) {
            Tuple<Control, ConnectionDetailsPanel> pair = iterator.next();
            ConnectionDetailsPanel cdp = pair.tb;
            if (cdp.isBareMetal()) return cdp.getConnectionType();
        }
        return "";
    }


    /**
     * Replaces the debug operation and rebuilds the rows, keeping each environment's entered
     * values when an environment of the same name exists again.
     */
    public void debugOperationChanged(DebugOperation selectedOp) {
        ignoreUpdates = true;
        // Save the data
        Map<String, Map<String, String>> dataCache = new HashMap<>();
        // Saved by left-hand text. If two rows share a text, the later row's data wins.
        for (Iterator<Tuple<Control, ConnectionDetailsPanel>> iterator = mWidgetList.iterator() ; iterator.hasNext() ; ) {
            Tuple<Control, ConnectionDetailsPanel> pair = iterator.next();
            Map<String, String> data = pair.tb.getGUIData();
            String controlText = null;
            if (pair.ta instanceof Label) {
                controlText = ((Label)pair.ta).getText();
            } else if (pair.ta instanceof Button) {
                controlText = ((Button)pair.ta).getText();
            }
            // A left-hand control that is neither Label nor Button has no key and is not saved.
            if (controlText == null) continue;
            dataCache.put(controlText, data);
        }

        // Now create new ones
        debugOp = selectedOp;
        // The rebuild runs with the wipe flag true, unlike initializeFrom.
        createConnectionDetailsPanels(true);

        // Restore the data
        for (Iterator<Tuple<Control, ConnectionDetailsPanel>> iterator = mWidgetList.iterator() ; iterator.hasNext() ; ) {
            Tuple<Control, ConnectionDetailsPanel> pair = iterator.next();

            String controlText = null;
            if (pair.ta instanceof Label) {
                controlText = ((Label)pair.ta).getText();
            } else if (pair.ta instanceof Button) {
                controlText = ((Button)pair.ta).getText();
                // If no button was ever selected, the first button is chosen and its text
                // recorded. Later buttons are selected only if their text matches. If the
                // remembered text is missing from the new rows, no button stays selected.
                if (lastButtonSelected == null) {
                    ((Button)pair.ta).setSelection(true);
                    lastButtonSelected = ((Button)pair.ta).getText();
                } else {
                    ((Button)pair.ta).setSelection(controlText.equals(lastButtonSelected));
                }
            }
            if (controlText == null) continue;
            // Only environments that existed before the change get data back. setGUIData is called
            // with true.
            if (!dataCache.keySet().contains(controlText)) continue;
            Map<String, String> data = dataCache.get(controlText);
            pair.tb.setGUIData(data, true);
        }

        // Enablement and lastButtonSelected follow the restored selection.
        updateEnablement();

        ignoreUpdates = false;
    }

    /**
     * Unlike debugOperationChanged, this does not rebuild the rows. It stores the new platform and
     * operation, reapplies the remembered button, and writes each panel's own data back with
     * false.
     */
    public void projectTypeSelected(PlatformWrapper platform, DebugOperation op) {

        ignoreUpdates = true;
        // Save the data
        Map<String, Map<String, String>> dataCache = new HashMap<>();
        for (Iterator<Tuple<Control, ConnectionDetailsPanel>> iterator = mWidgetList.iterator() ; iterator.hasNext() ; ) {
            Tuple<Control, ConnectionDetailsPanel> pair = iterator.next();
            Map<String, String> data = pair.tb.getGUIData();
            if (pair.ta instanceof Label) {
                dataCache.put(((Label)pair.ta).getText(), data);
            } else if (pair.ta instanceof Button) {
                dataCache.put(((Button)pair.ta).getText(), data);
            }
        }

        // The parameter shadows the field, so the field is set through this.
        this.platform = platform;
        debugOp = op;

        // Restore the data
        for (Iterator<Tuple<Control, ConnectionDetailsPanel>> iterator = mWidgetList.iterator() ; iterator.hasNext() ; ) {
            Tuple<Control, ConnectionDetailsPanel> pair = iterator.next();

            String controlText = null;
            if (pair.ta instanceof Label) {
                controlText = ((Label)pair.ta).getText();
            } else if (pair.ta instanceof Button) {
                controlText = ((Button)pair.ta).getText();
                if (lastButtonSelected == null) {
                    ((Button)pair.ta).setSelection(true);
                    lastButtonSelected = ((Button)pair.ta).getText();
                } else {
                    ((Button)pair.ta).setSelection(controlText.equals(lastButtonSelected));
                }
            }
            if (controlText == null) continue;
            if (!dataCache.keySet().contains(controlText)) continue;
            // Data goes back to the same rows it came from, because the rows were not rebuilt.
            pair.tb.setGUIData(dataCache.get(controlText), false);
        }

        updateEnablement();

        ignoreUpdates = false;

    }

    /**
     * Every platform type except RTSM and Android counts as capable, including any type added
     * later.
     */
    static boolean isRseCapable(IPlatform.TypeID id) {

        if (id == IPlatform.TypeID.RTSM ||
            id == IPlatform.TypeID.ANDROID) return false;

        return true;
    }

    /**
     * Checks a stored configuration without widgets. It returns null when nothing is wrong and
     * otherwise a single message.
     */
    public static String isValid(ILaunchConfiguration config, ConfigurationDatabaseWrapper cdb) {
        String result = null;
        try {

            StringBuilder sb = new StringBuilder();

            // The same attribute keys that initializeFrom reads.
            String platformName = config.getAttribute("config_db_platform_name", (String)null);
            String projectType = config.getAttribute("config_db_project_type", (String)null);

            String activityName = config.getAttribute("config_db_activity_name", (String)null);
            String debugOp = config.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String)null);
            // When set, the gdbserver address comes from the RSE host, so the address field is not
            // validated.
            boolean useRseHostName = config.getAttribute("RSE_USE_HOSTNAME", false);
            String connectionType = config.getAttribute("config_db_connection_type", (String)null);

            // Get platform from config
            PlatformWrapper platform = cdb.getPlatform(platformName);
            // An unknown or missing platform name stops validation with a fixed message.
            if (platform == null) return "No platform selected";
            platform.setProjectType(projectType);
            // The operation is chosen the same way initializeFrom chooses it.
            DebugOperation op = platform.getDebugOperation(activityName, debugOp);

            Iterable<IParameter<?>> parameters = op.getParameters();
            // Keeps the order in which errors are first seen and drops repeated messages.
            Set<String> errors = new LinkedHashSet<>();
            boolean rseCapable = isRseCapable(platform.getPlatformType());
            // The same rule as enableRSESelection: only download-and-debug and resident-app
            // operations keep RSE.
            if(op != null && op.getTypeID() != IActivity.TypeID.DOWNLOAD_DEBUG && op.getTypeID() != IActivity.TypeID.DEBUG_RESIDENT_APP) rseCapable = false;

            // Android errors come first in the combined message.
            String androidErrors = AndroidConnectionGroup.isValid(config, platform);
            if (androidErrors != null) {
                errors.add(androidErrors);
            }

            // Validators receive this flag so that serial gdbserver connections can be checked
            // differently.
            boolean serialConnection = connectionType != null &&
                                       connectionType.equals("gdbserver (serial)");

            for (IParameter<?> parameter : parameters) {
                // Skip hidden parameters
                if (!parameter.getVisibility()) {
                    // Hidden parameters are never validated.
                    continue;
                }

                String paramID = parameter.getID();
                String paramValue;

                //gdb_address is a special case and validation should not be performed
                if (paramID.equals("gdb_address")) {
                    // The address is skipped when it comes from an RSE host on a capable platform,
                    // or always on Android.
                    if ((rseCapable && useRseHostName) || AndroidConnectionGroup.platformIsAndroid(platform)) {
                        continue;
                    }
                }

                // A validator is obtained for each visible parameter, including ones whose value
                // is unset.
                IValidator validator = FieldValidatorFactory.getInstance().getValidator(parameter);

                paramValue = config.getAttribute(paramID, (String)null);
                // An unset attribute is not reported as an error.
                if (paramValue == null) continue;

                // A null result means the value passed.
                String error = validator.validate(paramValue, serialConnection);
                if (error != null) {
                    errors.add(error);
                }
            }

            // The message is assembled as prefix, environment name, postfix, " - ", then the
            // errors joined by the delimiter with a final period. For example, errors e1 and e2
            // give PREFIX+name+POSTFIX+" - e1"+DELIM+"e2.".
            if (!errors.isEmpty()) {
                String execEnvName = config.getAttribute("config_db_connection_type", (String)null);
                sb.append(ConnectionDetailsMessages.M_CONNECTION_CONFIG_ERROR_PREFIX);
                sb.append(execEnvName);
                sb.append(ConnectionDetailsMessages.M_CONNECTION_CONFIG_ERROR_POSTFIX);
                sb.append(" - ");
                StringBuilder errorStr = new StringBuilder();
                for (String error : errors) {
                    if (errorStr.length() > 0) {
                        errorStr.append(ConnectionDetailsMessages.M_CONNECTION_CONFIG_ERROR_DELIM);
                    }
                    errorStr.append(error);
                }
                // Only runs with a non-empty error set, so the closing period is always added
                // here.
                if (errorStr.length() > 0)  {
                    errorStr.append(".");// error finish point
                }

                sb.append(errorStr);
            }
            // A missing RSE configuration replaces the whole message, dropping any parameter
            // errors found above.
            if (rseCapable){
                String text = config.getAttribute("RSE_CONFIGURATION", (String)null);

                if(text == null || text.isEmpty()){
                    //There is no rse configuration selected for the operation.
                    sb = new StringBuilder("No RSE connection selected");
                }
            }

            // An empty builder means no problems, so the result stays null.
            if (sb.length() > 0) result = sb.toString();

        } catch (CoreException e) {
            // fail silently
        } catch (ConfigDatabaseException exception) {
            // Database failures are reported as the validation message.
            result = exception.getLocalizedMessage();
        }
        return result;
    }

    /**
     *
     * @param config
     * @param cdb
     * @return Error message or null
     */
    public String isValidNonstatic(ILaunchConfiguration config, ConfigurationDatabaseWrapper cdb) {
        // Delegates the instance-level checks to the Android group, using the platform from the
        // stored name. Without the group there is nothing to check.
        try {
            if (mAndroidGroup == null) return null;
            String platformName = config.getAttribute("config_db_platform_name", (String)null);
            PlatformWrapper platform = cdb.getPlatform(platformName);
            return mAndroidGroup.isValidNonstatic(config, platform);
        } catch (CoreException e) {
            // A CoreException gives null, which counts as no error from this check.
            return null; // in this case, fail silently and let the invalid java classes handle the error reporting
        } catch (ConfigDatabaseException e) {
            // A database failure also gives null here. The static isValid reports that case as a
            // message.
            return null;
        }
    }

}
