/*
 * Shows code coverage for one UX context by reading the processed trace, counting its instructions
 * per function and listing one row per function. Reads run on a background thread. Each read feeds
 * the previous TraceResults into a ProcessTraceCommand, applies the filters, and passes the
 * filtered records to a CCData, whose functions are then drawn on the UI thread. A read starts
 * when the page is created, when execution stops after a new trace start, on refresh, and on
 * unfreeze; while frozen, only forced reads run. mTraceLock makes reads run one at a time, and
 * mResetTraceResults makes the next read start from empty results. Settings are stored per view in
 * the controller's configuration data.
 */
package com.belbelio.debugger.views.codeCoverage;

import com.belbelio.debug.core.interfaces.events.DisconnectEvent;
import com.belbelio.debug.core.interfaces.events.ExecutionStateChangedEvent;
import com.belbelio.debug.core.interfaces.execution.IExecutionStatus;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.IDisconnectEventListener;
import com.belbelio.debugger.api.events.IExecutionStateChangedEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.codeCoverage.CCData;
import com.belbelio.debugger.codeCoverage.CCFunction;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.IWorkManager;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.trace.ProcessTraceCommand;
import com.belbelio.debugger.trace.TraceController;
import com.belbelio.debugger.trace.TraceResults;
import com.belbelio.debugger.trace.decode.TraceFilter;
import com.belbelio.debugger.trace.decode.TraceRecord;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.common.Freezable;
import com.belbelio.debugger.views.common.FreezeAction;
import com.belbelio.debugger.views.common.IRefresher;
import com.belbelio.debugger.views.common.RefreshAction;
import com.belbelio.debugger.views.trace.TraceFilterAction;
import com.belbelio.debugger.views.trace.TracePropertiesPanel;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.widget.BusyHelper.BusyState;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.Header;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.OutlineModel;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CodeCoveragePage extends DebuggerPage implements  Freezable, IRefresher,
        IExecutionStateChangedEventListener, IDisconnectEventListener
{

    /**
     * While true, reads from page creation and stop events are skipped; only refresh and unfreeze
     * force a read.
     */
    private boolean mFrozen;

    private RefreshAction mRefreshAction;

    private FreezeAction mFreezeAction;

    /**
     * Replaced by each read's result and passed into the next read, so results build up across
     * stops until a refresh resets them.
     */
    TraceResults mTraceResults;

    private int                                         mTraceDepth;

    /**
     * Bounds applied to the stored trace depth in the constructor.
     */
    static final int                                    MIN_TRACE_DEPTH         = 1000;
    static final int                                    MAX_TRACE_DEPTH         = 1000000;

    static final String		 VIEW_LAYOUT_KEY	 = "VIEW_LAYOUT";

    static final String		 TRACE_DEPTH_KEY	 = "TRACE_DEPTH2";

    static final String		 TRACE_FILTERS_KEY	 = "TRACE_FILTERS";

    static final String INDEX_PRESENTATION_TYPE_KEY = "INDEX_PRESENTATION_TYPE";

    private int					 mState;

    /**
     * Values for mState: BUSY while the trace is read, READY after, DISCONNECTED once the
     * connection has gone.
     */
    private static final int	 READY	 = 1;
    private static final int	 BUSY	 = 2;
    private static final int	 DISCONNECTED	 = 3;

    protected static final boolean ENABLE_CONTEXT_IDS = false;

    private final TraceController mTraceController;

    private TracePropertiesPanel							   mTracePropertiesPanel;

    private TraceFilterAction							   mTraceFilterAction;

    private Set<TraceFilter>								  mFilters					= new HashSet<>();

    /**
     * Held for a whole read, so two background reads cannot interleave their replacement of
     * mTraceResults.
     */
    private final Object mTraceLock = new Object();

    /**
     * Volatile because doARefresh sets it on the calling thread while the background read clears
     * it.
     */
    private volatile boolean mResetTraceResults;

    /**
     * Says why no function is listed.
     */
    private Label mMessage;

    /**
     * One row per function: its name, its instructions executed of those traced, and its counts.
     */
    private Outline mOutline;

    public CodeCoveragePage(UXContext anchor, DebuggerPagedView view)
    {
        super(anchor, view);
        mTraceController = anchor.getController().getTraceController();
        mTraceResults = new TraceResults(null);
        // The stored depth is clamped to [1000, 1000000]; a stored 500 becomes 1000, a stored
        // 2000000 becomes 1000000, and with nothing stored the default gives 1000000.
        mTraceDepth = Math.max(MIN_TRACE_DEPTH, Math.min(getAttribute(TRACE_DEPTH_KEY, MAX_TRACE_DEPTH), MAX_TRACE_DEPTH));
    }

    /**
     * Every getter and setter below prefixes the key with the view's per-view tag; a CoreException
     * makes a getter return the default value and makes a setter drop the value silently.
     */
    int getAttribute(String attribute, int defaultValue)
    {
        try
        {
            return getController().getConfigurationData().getAttribute(getView().getPerViewAttributeTag(attribute), defaultValue);
        }
        catch (CoreException e)
        {
            return defaultValue;
        }
    }

    void setAttribute(String attribute, int value)
    {
        try
        {
            getController().getConfigurationData().setAttribute(getView().getPerViewAttributeTag(attribute), value);
        }
        catch (CoreException e)
        {
        }
    }

    boolean getAttribute(String attribute, boolean defaultValue)
    {
        try
        {
            return getController().getConfigurationData().getAttribute(getView().getPerViewAttributeTag(attribute), defaultValue);
        }
        catch (CoreException e)
        {
            return defaultValue;
        }
    }

    void setAttribute(String attribute, boolean value)
    {
        try
        {
            getController().getConfigurationData().setAttribute(getView().getPerViewAttributeTag(attribute), value);
        }
        catch (CoreException e)
        {
        }
    }

    List<String> getAttribute(String attribute, List<String> defaultValue)
    {
        try
        {
            return getController().getConfigurationData().getAttribute(getView().getPerViewAttributeTag(attribute), defaultValue);
        }
        catch (CoreException e)
        {
            return defaultValue;
        }
    }

    void setAttribute(String attribute, List<String> value)
    {
        try
        {
            getController().getConfigurationData().setAttribute(getView().getPerViewAttributeTag(attribute), value);
        }
        catch (CoreException e)
        {
        }
    }

    <T extends Enum<T>> T getAttribute(String attribute, T defaultValue)
    {
        try
        {
            return getController().getConfigurationData().getAttribute(getView().getPerViewAttributeTag(attribute), defaultValue);
        }
        catch (CoreException e)
        {
            return defaultValue;
        }
    }

    <T extends Enum<T>> void setAttribute(String attribute, T value)
    {
        try
        {
            getController().getConfigurationData().setAttribute(getView().getPerViewAttributeTag(attribute), value);
        }
        catch (CoreException e)
        {
        }
    }

    @Override
    public void dispose()
    {
        // The controller may already be gone when the page is disposed, so the listener is removed
        // only if one exists.
        final ConnectionController controller = getAnchor().getController();
        if (controller != null)
            controller.removeDebuggerEventListener(this);
        super.dispose();
    }

    @Override
    public void createPage(Composite parent)
    {
        // Message label, header and outline are stacked in one column, and only the outline grabs
        // vertical space.
        GridLayoutFactory.fillDefaults().spacing(0, 0).margins(2, 2).applyTo(parent);

        final ConnectionController controller = getAnchor().getController();

        mMessage = new Label(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(mMessage);
        final Header header = new Header(parent);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(header);
        final OutlineModel model = new OutlineModel();
        // The order of these titles must match the cells built in showFunctions, because each row
        // looks up its cell by the column ID, which is the index here.
        final String[] titles = {CodeCoverageView_LS.FUNCTION, CodeCoverageView_LS.EXECUTED, CodeCoverageView_LS.EXECUTIONS,
                CodeCoverageView_LS.FAILED, CodeCoverageView_LS.CANCELED};
        for (int i = 0; i < titles.length; i++)
            model.addColumn(new Column(i, titles[i]));
        mOutline = new Outline(parent, model, false);
        mOutline.setHeader(header);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(mOutline);
        setBusyControl(mOutline);

        createActions();
        createToolBar();
        createMenuBar();
        updateActionEnablement();

        // The listener is registered only after the widgets and actions exist, because events call
        // updateActionEnablement and may start a read.
        controller.addDebuggerEventListener(this);

        // The first read is not forced, so it honours the frozen flag.
        updateFromEngine(false);
    }

    private void createActions()
    {

        mFreezeAction = new FreezeAction(this);
        mRefreshAction = new RefreshAction(this, CodeCoverageView_LS.REFRESH_TOOLTIP);

    }

    private void createToolBar()
    {
        final IToolBarManager menu = getSite().getActionBars().getToolBarManager();
        // No actions are added here; refresh and freeze appear in the view menu instead.
        menu.update(true);
    }

    protected void createMenuBar()
    {

        final IMenuManager menu = getSite().getActionBars().getMenuManager();
        menu.add(new Separator());
        menu.add(mRefreshAction);
        menu.add(mFreezeAction);
        menu.update(true);
    }

    @Override
    public void clearEngineCaches()
    {

    }

    @Override
    public void setFocus()
    {

    }

    @Override
    public boolean isFrozen()
    {
        return mFrozen;
    }

    @Override
    public void setFrozen(boolean frozen)
    {
        // Only a real change acts; unfreezing forces a refresh, which discards the results built
        // up while frozen.
        if (frozen != mFrozen)
        {
            mFrozen = frozen;
            if (!frozen)
                doARefresh();
        }
    }

    @Override
    public boolean canRefresh()
    {
        // Enablement of refresh follows the permission to read trace on this controller.
        return getController().getPermissions().canReadTrace();
    }

    @Override
    public IDebuggerEventListener.Priority getPriority()
    {
        return IDebuggerEventListener.Priority.NORMAL;
    }

    @Override
    public void observeEvent(ConnectionController controller, ExecutionStateChangedEvent event)
    {
        UXContext currentContext = getAnchor();
        // Events from other controllers are ignored.
        if (controller == currentContext.getController())
            updateActionEnablement();
        // Read again when the target has stopped with a trace started since the last read.
        if (controller == currentContext.getController() && mTraceController.getCount() != mTraceResults.getTraceStarterCount())
            for (IExecutionStatus status : event.getExecutionContextExecutionStatuses())
                if (status.isStopped())
                {
                    // The first stopped status triggers one non-forced read, and the return stops
                    // further statuses from starting more reads.
                    updateFromEngine(false);
                    return;
                }
    }

    @Override
    public void observeEvent(ConnectionController controller, DisconnectEvent event)
    {
        if (controller == getAnchor().getController())
            mState = DISCONNECTED;
    }

    @Override
    public void observeEvent(ConnectionController controller, UpdateEvent event)
    {
    }

    @Override
    public void updateActionEnablement()
    {
        if (mRefreshAction != null)
            mRefreshAction.updateEnablement();
    }

    /**
     * Reads the trace as the Trace view does, counts its instructions and shows the functions.
     * Runs off the UI thread.
     */
    void updateContent(IWorkManager workManager, Object source)
    {
        final Commands commands = getController().commands(false, false);
        // Filled outside the lock; if the read fails, it stays empty and the page shows the
        // no-trace message.
        final CCData data = new CCData(commands);
        try
        {
            synchronized (mTraceLock)
            {
                // The reset is taken and cleared under the lock, so one refresh affects exactly
                // one read.
                if (mResetTraceResults)
                {
                    mResetTraceResults = false;
                    mTraceResults = new TraceResults(null);
                }
                // get() blocks this background thread until the command finishes, and its result
                // becomes the base for the next read.
                mTraceResults = commands.execute(new ProcessTraceCommand(mTraceResults, mTraceDepth, getAnchor())).get();
                // Filters are applied before counting, so only records that pass the filters reach
                // the coverage data.
                mTraceResults.applyFilters(mFilters);
                for (TraceRecord rec : mTraceResults.getFilteredRecords())
                    data.recordTraceRecord(rec);
            }
        }
        catch (InterruptedException | ExecutionException e)
        {
            DebuggerPlugin.log(e);
        }
        finally
        {
            // The decrement runs even when the read fails, which balances the increment made in
            // updateFromEngine.
            workManager.decrement(source);
        }
        // State and busy indicator are reset after failures too, so the page does not stay busy.
        mState = READY;
        setBusyState(BusyState.NORMAL);
        // Widgets may be touched only on the UI thread, so the rows are drawn there.
        UITask.callOnUIThread(() -> showFunctions(data));
    }

    private void showFunctions(CCData data)
    {
        // The page may be disposed between the end of the read and this UI task.
        if (mOutline.isDisposed())
            return;
        // An empty string clears any earlier message once functions are found.
        mMessage.setText(data.getFunctions().isEmpty() ? CodeCoverageView_LS.NO_TRACE : "");
        final OutlineModel model = mOutline.getModel();
        model.removeAllRows();
        for (CCFunction function : data.getFunctions())
        {
            // The second cell shows executed over traced instructions; for example, 12 of 40
            // traced instructions run gives "12 / 40".
            final Object[] cells = {function.getName(), function.getExecutedCount() + " / " + function.getTracedCount(),
                    function.getExecutionCount(), function.getFailCount(), function.getCancelCount()};
            model.addRow(new Row()
            {
                @Override
                public String getDataAsText(Column column)
                {
                    return String.valueOf(cells[column.getID()]);
                }
            }, false);
        }
        // Columns are resized after every row is added, so their widths fit the new contents.
        mOutline.sizeColumnsToFit();
    }

    /**
     * Reads the trace on another thread, unless frozen and not forced.
     */
    private void updateFromEngine(boolean force)
    {
        // A forced read ignores the frozen flag; refresh and unfreeze use it.
        if (force || !mFrozen)
        {
            mState = BUSY;
            setBusyState(BusyState.BUSY);
            // The token returned by increment is the source that updateContent later passes to
            // decrement.
            Task.callOnAnotherThread(() -> updateContent(IWorkManager.NULL_MANAGER, IWorkManager.NULL_MANAGER.increment()));
        }
    }

    @Override
    public void doARefresh()
    {
        // Fresh results: the capture is read alone, without the records of earlier stops.
        mResetTraceResults = true;
        // Forced, so a refresh reads even while the page is frozen.
        updateFromEngine(true);
    }

    public TraceController getTraceController()
    {
        return mTraceController;
    }

    public ConnectionController getController()
    {
        // Resolved through the anchor on each call, unlike mTraceController, which is captured
        // once at construction.
        return getAnchor().getController();
    }

}
