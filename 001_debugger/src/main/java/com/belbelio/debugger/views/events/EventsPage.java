/*
 * Shows captured ITM or STM trace events from a debug connection in a paged table, with timestamp
 * search, freezing, trace clearing and per-view settings stored as XML. The constructor registers
 * for controller state and trace-timestamp changes and loads the saved Configuration. createPage
 * then builds the actions, toolbar and menu, picks an event model from the data source the
 * configuration names, and shows either a table bound to that model or a blank label. Changing the
 * configuration rebuilds the model and controls and saves state again. Redraws and searches coming
 * from other threads are passed to the UI thread.
 */
package com.belbelio.debugger.views.events;

import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debug.dtsl.ITraceSource;
import com.belbelio.debugger.api.commands.ClearTraceCommand;
import com.belbelio.debugger.control.ConfigurationData;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.IControllerStateChangeListener;
import com.belbelio.debugger.control.IWorkManager;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.progress.MultipleProgressDialog;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.common.Freezable;
import com.belbelio.debugger.views.common.FreezeAction;
import com.belbelio.debugger.views.common.IRefresher;
import com.belbelio.debugger.views.common.RefreshAction;
import com.belbelio.debugger.views.events.itm.ITMEventModel;
import com.belbelio.debugger.views.events.stm.STMEventModel;
import com.belbelio.debugger.views.trace.ITraceTimestampObserver;
import com.belbelio.debugger.views.trace.TraceTimestamps;
import com.belbelio.eclipse.toolkit.utility.AnalyticsCollector;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.widget.BusyHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A page of a paged debugger view that also acts as a freezable refresher, a listener for
 * controller state changes and an observer of trace timestamps, so other views can ask it to jump
 * to a timestamp.
 */
public class EventsPage extends DebuggerPage implements Freezable, IControllerStateChangeListener, IRefresher, ITraceTimestampObserver {
    /**
     * XML attribute and element names used by saveState and readState; changing them makes
     * settings saved earlier unreadable.
     */
    public static final String LAST_SEARCH_ATTR = "LastTimestampSearch"; //$NON-NLS-1$
    public static final String ROOT_ELEMENT = "Events"; //$NON-NLS-1$
    public static final String ATTR_VIEWID = "view"; //$NON-NLS-1$

    private SearchAction mSearchAction;
    private IAction mFreezeAction;
    private RefreshAction mRefreshAction;
    private ConfigurationAction mConfigurationAction;
    private ClearTraceAction mClearTraceAction;

    /**
     * The current event model. It is null while no trace source is selected or the source's
     * encoding is neither ITM nor STM, and everything that builds the table checks for that.
     */
    AbstractEventModel mModel;
    EventsBigTable mTable;
    Label mBlank;
    Configuration mConfiguration;
    /**
     * Volatile so that a freeze state set on one thread is seen by canFindTimestampRecord and
     * findTimestamp on another.
     */
    volatile boolean mFrozen = false;
    /**
     * Text of the last timestamp search; it fills the search dialog and is saved as an attribute
     * of the root element.
     */
    private String mLastSearch;
    private Composite mMain;
    private Composite mTop;
    private Label mDescription;
    private EventViewerController mEventController;
    /**
     * A single runnable and one key for this page are reused for every delayed redraw request, so
     * the scheduler sees each request as coming from the same page.
     */
    private ControlRedraw mRedraw = new ControlRedraw();
    private String mRedrawKey = Task.getNextUniqueKey();
    private PageButtonAction[] mPageActions;

    /**
     * Returns null when no model exists; callers such as search() check for that.
     */
    public IEventModel getTableModel(){ return mModel; }

    /**
     * mEventController must be set before readState runs at the end, because readState falls back
     * to a default configuration when it is null.
     */
    public EventsPage(UXContext context, DebuggerPagedView view) {
        super(context, view);
        ConnectionController controller = getAnchor().getController();
        if (controller != null) {
            mEventController = controller.getEventController();
            controller.getState().addControllerStateChangeListener(this);
            controller.getTraceTimestamps().registerTraceTimestampObserver(this);
        } else {
            DebuggerPlugin.log("Unable to initialize Events View, no controller"); //$NON-NLS-1$
        }
        // load the stored config
        mConfiguration = readState();
    }

    /**
     * Order matters: the model must be rebuilt from the new configuration before the controls are
     * recreated, because createPresentationComponent chooses between table and blank by whether
     * mModel exists.
     */
    public void setConfiguration(Configuration config) {
        mConfiguration = config;
        updateDescription();
        updateConfigurationData();
        createPresentationComponent();
        saveState();
    }

    public Configuration getChannels(){ return mConfiguration; }

    /**
     * Removes the two registrations made in the constructor, then disposes each page button action
     * and the current model.
     */
    @Override
    public void dispose() {
        ConnectionController controller = getAnchor().getController();
        if (controller != null) {
            controller.getState().removeControllerStateChangeListener(this);
            controller.getTraceTimestamps().deregisterTraceTimestampObserver(this);
        }
        for (PageButtonAction pba : mPageActions) {
            pba.dispose();
        }
        mEventController = null;
        if (mModel != null)
            mModel.dispose();
        super.dispose();
    }

    @Override
    public void createPage(Composite parent) {
        mMain = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(mMain);
        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(mMain);

        createActions();
        createToolBar();
        createMenuBar();

        updateDescription();
        updateConfigurationData();
        createPresentationComponent();
        updateActionEnablement();

        // Pushes the stored freeze state onto the table just created and refreshes action
        // enablement.
        setFrozen(isFrozen());

        // Record analytics
        AnalyticsCollector.addToCount("debugger", "create_view_events", 1);
    }
    /**
     * Builds the underlying table's model using the data source set
     * to the configuration
     */
    private void updateConfigurationData() {
        // The old model is disposed before a new one is made, but its paging mode is kept. For
        // example, if the old model was in any mode other than MIDDLE, the new ITM or STM model
        // starts in that same mode. If the data source is missing or has another encoding, mModel
        // stays null.
        if (mEventController != null && mConfiguration != null) {
            EventTraceSourceData ds = mEventController.getTraceDataByName(mConfiguration.getSelectedTraceSource());
            Pager.Mode mode = null;
            if (mModel != null) {
                mode = mModel.getPagingMode();
                mModel.dispose();
                mModel = null;
            }

            if (ds != null) {
                ITraceSource.TraceSourceEncodingType type = ds.getSource().getEncodingName();
                if (type != null) {
                    switch (type) {
                    case ITM:
                        mModel = new ITMEventModel(this);
                        break;
                    case STM:
                        mModel = new STMEventModel(this);
                        break;
                    default:
                        break;
                    }
                }
                if (mModel != null) {
                    mModel.setConfiguration(mConfiguration);
                    mModel.setDataSource(ds);
                    // MIDDLE is not carried over, so the new model keeps its own initial paging
                    // mode in that case.
                    if (mode != null && mode != Pager.Mode.MIDDLE)
                        mModel.setPagingMode(mode);
                }
            }
        }
    }

    /**
     * Produces text of the form "<configuration text> (<model description>)". The disposed check
     * is needed because createPresentationComponent disposes and recreates this label.
     */
    private void updateDescription() {
        if (mDescription != null && !mDescription.isDisposed()) {
            if (mConfiguration != null && mModel !=null) {
                mDescription.setText(mConfiguration.getText() + " " + "(" + mModel.getDescription() + ")");
            } else {
                mDescription.setText(EventsPage_LS.NO_TRACE);
            }
        }
    }

    private void createPresentationComponent() {
        // Disposes every child of the main composite, including the old description bar, so each
        // rebuild starts from an empty container.
        for (Control control : mMain.getChildren()) {
            control.dispose();
        }

        createDescriptionComponent();

        if (mModel == null) { // no trace source is selected
            createBlank();
        } else {
            // The choice here uses the encoding type held by the configuration, not the data
            // source. Both ITM and STM get the same table; any other or missing type gets the
            // blank label.
            ITraceSource.TraceSourceEncodingType type = mConfiguration.getTraceSourceEncodingType();
            if (type != null) {
                switch (type) {
                case ITM:
                    createTable();
                    break;
                case STM:
                    createTable();
                    break;
                default:
                    createBlank();
                }
            } else {
                createBlank();
            }
        }

        mMain.layout();
    }

    private void createDescriptionComponent() {
        // The freshly created label shows only the configuration text. The model description is
        // added later, when updateDescription runs from update().
        mTop = new Composite(mMain, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(mTop);
        GridLayoutFactory.fillDefaults().applyTo(mTop);
        mDescription = new Label(mTop, SWT.NONE);
        if (mConfiguration != null)
            mDescription.setText(mConfiguration.getText());
        GridDataFactory.fillDefaults().grab(true, false).indent(5, 0).applyTo(mDescription);
    }

    private void createBlank() {
        // Clearing mTable makes setFrozen and update skip the table, and the busy indicator no
        // longer points at a disposed control.
        mTable = null;
        mBlank = new Label(mMain, SWT.NONE);
        mBlank.setText(EventsPage_LS.NO_TRACE);
        setBusyControl(null);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(mBlank);
    }

    private void createTable() {
        // The table is bound to the current model, takes over the view's global actions and gets
        // the page's context menu contributions.
        mBlank = null;
        mTable = new EventsBigTable(mMain, SWT.NONE);
        mTable.setModel(mModel);
        setBusyControl(mTable.getControl());
        mTable.hookGlobalActions(getSite().getActionBars());
        mTable.setPage(this);
        mTable.addContextMenuContributor(new EventsContextMenuContributor(this));
        GridDataFactory.fillDefaults().grab(true, true).applyTo(mTable);
    }

    public EventsBigTable getTable(){ return mTable; }

    private void createActions() {
        // All actions except refresh are enabled only when an event controller exists.
        // updateActionEnablement later narrows search and clear-trace to the case where a model
        // exists.
        mPageActions = PageButtonAction.createAllActions(this);
        mRefreshAction = new RefreshAction(this, EventsPage_LS.REFRESH_TOOLTIP);
        mRefreshAction.updateEnablement();
        mFreezeAction = new FreezeAction(this);
        mFreezeAction.setEnabled(mEventController != null);
        mConfigurationAction = new ConfigurationAction(this);
        mConfigurationAction.setEnabled(mEventController != null);
        mSearchAction = new SearchAction(this);
        mSearchAction.setEnabled(mEventController != null);
        mClearTraceAction = new ClearTraceAction(this);
        mClearTraceAction.setEnabled(mEventController != null);
    }

    private void createToolBar() {
        IToolBarManager mgr = getSite().getActionBars().getToolBarManager();
        for (PageButtonAction pba : mPageActions) {
            mgr.add(pba);
        }
        mgr.add(mClearTraceAction);
        mgr.add(mSearchAction);
        mgr.add(mConfigurationAction);
        mgr.update(true);
    }

    protected void createMenuBar(){
        IMenuManager mgr = getSite().getActionBars().getMenuManager();
        // Clears the menu first so a repeated call does not add refresh and freeze twice.
        mgr.removeAll();

        mgr.add(mRefreshAction);
        mgr.add(mFreezeAction);
        mgr.update(true);
    }

    /**
     * Does nothing without both a model and the controller's trace timestamps. On a first search
     * the dialog is prefilled with the timestamp of row 0, formatted in seconds or raw units to
     * match the configuration.
     */
    public void search() {
        TraceTimestamps ttss = null;
        ConnectionController controller = getController();
        if (controller != null) {
            ttss = controller.getTraceTimestamps();
        }
        IEventModel model = getTableModel();
        if (model != null && ttss != null) {
            if (mLastSearch==null) {
                Long time = model.getTimestampAsLong(0);
                if (time != null) {
                    mLastSearch = ttss.formatRawTimestamp(time, isTimestampInSeconds());
                }
            }
            IInputValidator validator  = null;
            final TraceTimestamps fTimestamps = ttss;
            // Returns null to accept the text. Empty input gets a fixed message, and text that
            // parseTimestamp rejects gets that exception's message, so OK stays disabled until the
            // timestamp parses.
            validator = new IInputValidator() {
                @Override
                public String isValid(String newText) {
                    if (newText==null || newText.trim().isEmpty()) {
                        return EventsPage_LS.SEARCH_EMPTY_TIMESTAMP_ERROR;
                    }
                    try {
                        fTimestamps.parseTimestamp(newText);
                        return null;
                    } catch (Exception e) {
                        return e.getLocalizedMessage();
                    }
                }
            };
            InputDialog dlg = new InputDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                    EventsPage_LS.SEARCH_TITLE,
                    EventsPage_LS.SEARCH_MESSAGE,
                    mLastSearch,
                    validator);


            // The accepted text is remembered even if a later step fails. It is parsed to an
            // offset, converted to a raw timestamp, and errors are only logged.
            if (dlg.open()==Dialog.OK) {
                String text = dlg.getValue();
                mLastSearch = text;
                try {
                    long offset = ttss.parseTimestamp(text);
                    long time = ttss.offsetToRawTimestamp(offset);
                    findTimestamp(time);
                } catch (Exception e) {
                    DebuggerPlugin.log(e);
                }
            }
        }
    }

    /**
     * Expects a non-null model. The progress monitor is created with 100 units and is marked done
     * on every path, including the background search.
     */
    void findTimestamp(final long timestamp) {
        if (mModel.getDataSource() == null) {
            return;
        }
        final IProgressMonitor monitor = MultipleProgressDialog.createProgressMonitor(MessageFormat.format(EventsPage_LS.TIMESTAMP_SEARCH_TITLE, getTitle()));
        monitor.beginTask(EventsPage_LS.TIMESTAMP_SEARCH_TITLE, 100);
        // First looks for matching rows in what the table model already holds.
        int[] indeces = mModel.findRowIndecesForTimestamp(timestamp, false);
        // Only an unfrozen page looks further. A frozen page with no match just finishes the
        // monitor without moving the selection.
        if (!isFrozen() && (indeces==null || indeces.length==0)) {
            // first check the loaded pages
            if (mModel.findTimestampInExistingPages(timestamp, monitor)) {
                monitor.done();
                return;
            } else {
                // The binary search runs off the UI thread. The finally block always restores the
                // normal busy state, closes the monitor and disposes the search, even when it
                // throws DTSLException.
                Task.callOnAnotherThread(new Runnable() {
                    @Override
                    public void run() {
                        final BinaryTimestampSearch search = new BinaryTimestampSearch(timestamp, mModel);
                        setBusyState(BusyHelper.BusyState.BUSY);
                        try {
                            search.search(monitor);
                        } catch (DTSLException e) {
                            DebuggerPlugin.log(e);
                        } finally {
                            setBusyState(BusyHelper.BusyState.NORMAL);
                            monitor.done();
                            search.dispose();
                        }
                    }
                });
            }
        } else {
            if (indeces!=null && indeces.length>0) {
                mTable.selectAndScrollIntoView(indeces);
            }
            monitor.done();
        }
    }

    @Override
    public void setFocus() {
    }

    public boolean isFrozen() {
        return mFrozen;
    }

    public void setFrozen(boolean frozen) {
        mFrozen = frozen;
        if (mTable != null) {
            mTable.setFrozen(mFrozen);
        }
        updateActionEnablement();
    }

    /**
     * Refresh needs an event controller, a connection controller, and permission to read trace.
     */
    public boolean canRefresh() {
        if (mEventController == null)
            return false;
        ConnectionController controller = getAnchor().getController();
        if (controller != null)
            return controller.getPermissions().canReadTrace();
        return false;
    }

    /**
     * Reloads the trace from the end with no work manager.
     */
    public void doARefresh() {
        updateFromEngine(IWorkManager.NULL_MANAGER, true);
    }

    /**
     * Redraws the table from the model and reselects records by timestamp before refreshing the
     * description and actions. ControlRedraw calls this on the UI thread.
     */
    public void update() {
        if (mTable!=null && mModel!=null) {
            mTable.updateFromModel();
            mModel.selectRecordsByTimestamp();
        }
        updateDescription();
        updateActionEnablement();
    }

    /**
     * Forces the model to reload its data and update the table
     * @param wm
     * @param restartAtEnd
     */
    public void updateFromEngine(IWorkManager wm, boolean restartAtEnd) {
        if (mModel!=null) {
            mModel.updateTrace(restartAtEnd, false);
        }
    }

    @Override
    public void updateActionEnablement() {
        // Guarded by mRefreshAction because a controller state change can arrive before createPage
        // has created the actions.
        if (mRefreshAction != null) {
            mRefreshAction.updateEnablement();
            // enable actions if the model is present
            if (mModel != null) {
                mSearchAction.setEnabled(true);
                mClearTraceAction.setEnabled(true);
            } else {
                mSearchAction.setEnabled(false);
                mClearTraceAction.setEnabled(false);

            }
        }
    }
    /**
     * Updates the page actions enablement
     * @param pager
     */
    public void updatePageActions(Pager pager) {
        if (mPageActions!=null){
            for (PageButtonAction pa : mPageActions) {
                pa.checkEnablement(pager);
            }
        }
    }

    @Override
    public void controllerStateChanged(ControllerState state) {
        UITask.callOnUIThread(new Runnable() {
            @Override
            public void run() {
                updateActionEnablement();
            }
        });
    }

    /**
     * Runnable passed to the UI-thread scheduler by redrawOnUIThread; each run performs update().
     */
    private class ControlRedraw implements Runnable {
        public ControlRedraw(){}
        @Override
        public void run() {
            update();
        }

    }

    /**
     * Writes an unindented XML document whose Events root element carries the view id, the last
     * search if any, and the configuration's own nodes. The text is stored under this view's
     * "EventsConfiguration" tag. Nothing is stored without configuration data or a view id, and
     * failures are logged, leaving the earlier stored value unchanged.
     */
    public void saveState() {
        String ident = getViewID();
        ConfigurationData data = getAnchor().getController().getConfigurationData();
        if (data != null && ident != null) {
            try {
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                // root
                Document doc = docBuilder.newDocument();
                Element rootElement = doc.createElement(ROOT_ELEMENT);
                if (mLastSearch != null) {
                    rootElement.setAttribute(LAST_SEARCH_ATTR, mLastSearch);
                }
                rootElement.setAttribute(ATTR_VIEWID, ident);
                doc.appendChild(rootElement);
                // config node
                mConfiguration.saveState(doc, rootElement);
                // write the content into xml file
                StringWriter buffer = new StringWriter();
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "no"); //$NON-NLS-1$
                transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
                DOMSource source = new DOMSource(doc);
                StreamResult result = new StreamResult(buffer);
                transformer.transform(source, result);
                data.setAttribute(getView().getPerViewAttributeTag("EventsConfiguration"), buffer.toString()); //$NON-NLS-1$
            } catch (ParserConfigurationException e) {
                DebuggerPlugin.log(EventsPage_LS.SAVE_ERROR, e);
            } catch (TransformerConfigurationException e) {
                DebuggerPlugin.log(EventsPage_LS.SAVE_ERROR, e);
            } catch (TransformerFactoryConfigurationError e) {
                DebuggerPlugin.log(EventsPage_LS.SAVE_ERROR, e);
            } catch (CoreException e) {
                DebuggerPlugin.log(EventsPage_LS.SAVE_ERROR, e);
            } catch (TransformerException e) {
                DebuggerPlugin.log(EventsPage_LS.SAVE_ERROR, e);
            }
        }
    }

    /**
     * Returns a default configuration when there is no controller, no event controller, no stored
     * text, or when reading throws one of the caught exceptions, which are logged before falling
     * through to the default.
     */
    public Configuration readState() {
        String ident = getViewID();
        ConnectionController cc = getAnchor().getController();
        if (cc == null)
            return Configuration.createDefault(mEventController);

        if (mEventController == null)
            return Configuration.createDefault(mEventController);
        ConfigurationData data = cc.getConfigurationData();

        if (data != null && ident != null) {
            try {
                String s = data.getAttribute(getView().getPerViewAttributeTag("EventsConfiguration"), (String)null); //$NON-NLS-1$
                if (s == null) {
                    return Configuration.createDefault(mEventController);
                }
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                // no DTDs, so no external entities are resolved
                docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
                DocumentBuilder docBuilder;
                docBuilder = docFactory.newDocumentBuilder();
                Document d = docBuilder.parse(new ByteArrayInputStream(s.getBytes()));
                Element rootElement = d.getDocumentElement();
                // load last search
                mLastSearch = rootElement.getAttribute(LAST_SEARCH_ATTR);

                // create config from the contents
                return Configuration.readState(mEventController, rootElement);
            } catch (CoreException e) {
                DebuggerPlugin.log(EventsPage_LS.READ_ERROR, e);
            } catch (ParserConfigurationException e) {
                DebuggerPlugin.log(EventsPage_LS.READ_ERROR, e);
            } catch (SAXException e) {
                DebuggerPlugin.log(EventsPage_LS.READ_ERROR, e);
            } catch (IOException e) {
                DebuggerPlugin.log(EventsPage_LS.READ_ERROR, e);
            }
        }
        return Configuration.createDefault(mEventController);
    }

    /**
     * Redraws the control on the UI thread with time limit
     */
    public void redrawOnUIThread() {
        UITask.scheduleOnUIThread(mRedraw, mRedrawKey, 500, TimeUnit.MILLISECONDS);
    }

    @Override
    public void clearEngineCaches() {
    }

    /**
     * A frozen page declines requests from other views to locate a timestamp.
     */
    @Override
    public boolean canFindTimestampRecord() {
        return !isFrozen();
    }

    @Override
    public String getTitle() {
        return getView().getTitle();
    }

    /**
     * findTimestamp touches the table and a progress dialog, so it runs on the UI thread.
     */
    @Override
    public void findTimestampRecord(final long timestamp, IProgressMonitor monitor) {
        UITask.callOnUIThread(new Runnable(){
            @Override
            public void run() {
                findTimestamp(timestamp);
            }
        });
    }

    /**
     * A new origin only triggers a delayed redraw so that displayed timestamps are reformatted.
     */
    @Override
    public void setTraceTimestampOrigin(long ttss) {
        redrawOnUIThread();
    }

    /**
     * Reaches the controller through the event controller, so this returns null whenever the page
     * was built without one, even if the anchor has a controller.
     */
    public ConnectionController getController() {
        if (mEventController != null)
            return mEventController.getController();
        return null;
    }

    /**
     * Resets the shared timestamp origin to zero, which affects other observers of the same
     * TraceTimestamps.
     */
    public void clearOrigin() {
        ConnectionController controller = getController();
        if (controller != null) {
            TraceTimestamps ttss = controller.getTraceTimestamps();
            ttss.setTraceTimestampOrigin(0);
        }
    }

    /**
     * These delegate to the model and expect one to exist.
     */
    public void setOrigin() {
        mModel.setTraceTimestampOrigin();
    }

    public void syncTimestamps() {
        mModel.syncTimestamps();
    }

    public boolean isTimestampInSeconds() {
        return mConfiguration.isTimestampInSeconds();
    }

    /**
     * Saves the changed unit right away, then redraws so timestamps show in the new format.
     */
    public void setTimestampInSeconds(boolean selection) {
        mConfiguration.setTimestampInSeconds(selection);
        saveState();
        update();
    }

    public void page(PageActionType type) {
        mModel.page(type);
    }

    /**
     * Waits for the clear command to finish before reloading, then asks the model to reload from
     * the end whether or not a command was sent. It expects a model with a data source.
     */
    public void clearTrace() {
        ConnectionController controller = getAnchor().getController();
        ITraceCapture capture = mModel.getDataSource().getTraceCapture();
        if (capture != null && controller != null) {
            try {
                controller.commands().execute(new ClearTraceCommand(true, capture)).get();
            } catch (InterruptedException | ExecutionException e) {
            }
        }
        mModel.updateTrace(true, true);
    }

    /**
     * Returns the same object as getChannels.
     */
    public Configuration getConfiguration() { return mConfiguration; }
}
