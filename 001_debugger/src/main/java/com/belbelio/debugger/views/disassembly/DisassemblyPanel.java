package com.belbelio.debugger.views.disassembly;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.addresses.IAddressRange;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.expressions.ByteOrder;
import com.belbelio.debug.core.interfaces.target.abstraction.IInstructionSet;
import com.belbelio.debug.core.interfaces.target.abstraction.InstructionSets;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.IFunction;
import com.belbelio.debug.service.ISourceStatement;
import com.belbelio.debug.service.disassembly.IDisassembleService;
import com.belbelio.debug.service.disassembly.IDisassembledInstruction;
import com.belbelio.debug.service.variables.IValueService;
import com.belbelio.debug.service.variables.Value;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.IWorkManager;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.control.NullObject;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.IMemoryRange;
import com.belbelio.debugger.views.breakpoints.IBreakpointChangeListener;
import com.belbelio.debugger.views.common.AddressTracker;
import com.belbelio.debugger.views.common.BreakpointMenuManager;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.Freezable;
import com.belbelio.debugger.views.common.IAddressTracker;
import com.belbelio.eclipse.cdt.asmlib.AsmlibPlugin;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.widget.BusyHelper;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.ThemeResponder;
import com.belbelio.eclipse.toolkit.widget.ThemeTracker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Widget that makes up a disassembly view.
 */
public class DisassemblyPanel extends Composite implements Freezable, Runnable, DisposeListener, ThemeResponder,
                                                           IPropertyChangeListener, IBreakpointChangeListener,
                                                           IAddressTracker, IByteOrderProvider
{
    /**Total number of columns*/
    public final static int   COL_TOTAL    = 4;
    /** Disassembly column index */
    public final static int   COL_DISASM   = 3;
    /** Opcode column index */
    public final static int   COL_OPCODE   = 2;
    /** Address column index */
    public final static int   COL_ADDRESS  = 1;
    /** Info column index - used for code editor navigation and to show
     * breakpoints */
    public final static int   COL_INFO     = 0;

    /** Table margin width */
    public final static int   MARGIN       = 2;
    /** Between column gap width */
    public final static int   GAP          = MARGIN * 3 + 1;

    DebuggerPage                    mPage;
    ConnectionController            mController;

    /**
     * The updater is disassembly refresh command that executes in
     * background
     */
    class Updater extends AbstractDebugCommand<NullObject>
    {
        private IWorkManager mManager;
        /**
         * Volatile because cancelled() and execute() may run on different threads and both read
         * and clear the key.
         */
        private volatile Object mKey;

        /**
         * Constructs the updater
         *
         * @param manager
         *            the work manager
         * @param reschedulingKey
         *            the work name
         */
        public Updater(IWorkManager manager, Object reschedulingKey)
        {
            super(false);
            mManager = manager;
            // The key taken here must be released exactly once. That happens either in cancelled()
            // or in the finally block of execute(). Clearing mKey afterwards stops the second path
            // from releasing it again.
            mKey = mManager.increment();
            // The key may be null when the updater is run directly from updateAddress.
            setReschedulingKey(reschedulingKey);
            setName("disassemble"); //$NON-NLS-1$;
        }

        /**
         * Performs the disassembly
         *
         * @param address
         *            the address to disassemble around
         * @param useCache
         *            determines if the cache should be used
         * @throws DebugException
         *             if fails
         */
        public Disassembly fetchDisassembly(IAddress address, boolean useCache) throws DebugException
        {
            // Fetches one more instruction forward than backward around the base address, so the
            // target itself is covered. With the default count of 100, that is 101 forward and 100
            // back. An access width of 0 and no additional information are passed.
            Disassembly disasm =
                disassemble(getPage().getExecutionContext(), address, mNumOpCodes + 1, mNumOpCodes, mInstructionSet,
                            mSelectedByteOrder, 0, false, useCache);

            // PC and LR are read after disassembling. Either may be null if the expression fails
            // to evaluate, and the model receives them as they are.
            IAddress pc = evaluate(getService(), "$PC"); //$NON-NLS-1$
            IAddress lr = evaluate(getService(), "$LR"); //$NON-NLS-1$

            disasm.setRegisters(pc, lr);
            disasm.initialize(mController);
            return disasm;

        }

        /**
         * Evaluates register name to memory address
         *
         * @param service
         *            the debugger session
         * @param expression
         *            the expression
         * @return the value of register or <code>null</code> if failed
         */
        private IAddress evaluate(IDebugService service, String expression)
        {
            try
            {
                // Only DebugException is swallowed here; any other exception propagates to the
                // caller.
                Value v = service.evaluateExpression(expression, false);
                IValueService vService = service.getValueService();
                return vService.getValueAsAddress(getPage().getExecutionContext(), v);
            } catch (DebugException e)
            {
                // skip
            }
            return null;
        }

        /**
         * Disassembles a memory area based on the specified parameters
         *
         * @param context
         *            the context
         * @param address
         *            the address
         * @param numOpCodesForward
         *            the number of opcodes forward to disassemble
         * @param numOpCodesBackward
         *            the number of opcodes backward to disassemble
         * @param instrSet
         *            the instruction set
         * @param endianness
         *            the endianness
         * @param accessWidth
         *            the access width
         * @param requestAdditionalInformation
         *            true if additional information is requested
         * @param useCache
         *            true if the cache should be used
         * @return the disassembly
         * @throws DebugException
         *             on disassembly failure
         */
        public Disassembly disassemble(IExecutionContext context, IAddress address, int numOpCodesForward,
                                       int numOpCodesBackward, IInstructionSet instrSet, ByteOrder endianness,
                                       int accessWidth, boolean requestAdditionalInformation, boolean useCache)
            throws DebugException
        {
            Disassemble disasm =
                new Disassemble(context, address, numOpCodesForward, numOpCodesBackward, instrSet, endianness,
                                accessWidth, requestAdditionalInformation, useCache);
            disasm.setService(getService());
            return disasm.execute();

        }

        /**
         * Releases the work-manager key when the command is dropped before or instead of running.
         */
        @Override
        public void cancelled()
        {
            super.cancelled();
            mManager.decrement(mKey);
            mKey = null;
        }

        @Override
        protected NullObject execute() throws DebugException, NoConnection
        {
            try
            {
                // Resolves the opcode count first. A negative value becomes the default of 100
                // here and sizes both the readability check and the fetch.
                mNumOpCodes = getNumOpCodes();
                IAddress address = readAddress();
                // Busy is set before the early returns. The finally block always restores NORMAL
                // and repaints, even when nothing is fetched.
                mPage.setBusyState(BusyHelper.BusyState.BUSY);

                // Without an address there is nothing to disassemble. The panel repaints with its
                // current model, which is the placeholder when none is set.
                if (address == null)
                {
                    DisassemblyPanel.this.refresh();
                    return NullObject.INSTANCE;
                }

                // We use a block read to ensure that time is not wasted processing
                // memory read requests for instructions which cannot be read.

                boolean canRead =
                    mController.getMemoryManager().canReadAddressRange(address.addOffset(-4 * mNumOpCodes),
                                                                       (4 * mNumOpCodes + 4) * 2);

                // The checked window starts 4 * n bytes before the address and spans (4 * n + 4) *
                // 2 bytes. For n = 100, it starts 400 bytes back and is 808 bytes long. If any of
                // it is unreadable, the fetch is skipped and the old model is kept.
                if (!canRead)
                {
                    DisassemblyPanel.this.refresh();
                    return NullObject.INSTANCE;
                }

                // With no command interface, the model is left unchanged; the finally block still
                // repaints.
                Commands commands = mController.commands(false, false);
                if (commands != null)
                {
                    Disassembly newDisassembly = fetchDisassembly(address, mUseCache);
                    // A forced update clears mUseCache, so only the first fetch after it bypasses
                    // the cache. Later fetches use the cache again.
                    mUseCache = true;
                    int increment = mDisassemblyCanvas.getPageIncrement();
                    // The old focus record is only carried over if it lands within a third of a
                    // page of the new current record. For example, a page increment of 30 allows a
                    // distance of at most 10 records.
                    int pageArea = increment / 3;
                    Disassembly d = getDisassembly();
                    // Prefers the previously remembered record and falls back to the current one.
                    // A negative index means the old model has neither, and nothing is carried
                    // over.
                    int currentIndex = d.getIndexOfPreviousRecord();
                    if (currentIndex < 0)
                    {
                        currentIndex = d.getIndexOfCurrentRecord();
                    }
                    if (currentIndex >= 0)
                    {
                        DisassemblyRecord currentRecord = d.getRecords()[currentIndex];
                        int index = 0;
                        if (currentRecord.hasDetails())
                        {
                            // Looks for the old focus instruction by address in the new records.
                            // The first match outside the page area stops the search. An in-range
                            // match is kept, but a later in-range match overwrites it.
                            for (DisassemblyRecord record : newDisassembly.getRecords())
                            {
                                if (record.hasDetails() &&
                                    record.getDetails().getDisassembledInstructionAddress()
                                        .equals(currentRecord.getDetails().getDisassembledInstructionAddress()))
                                {
                                    // PCs match. Now check to ensure the match is
                                    // within the approximate page area
                                    if (Math.abs(index - newDisassembly.getIndexOfCurrentRecord()) > pageArea)
                                    {
                                        break;
                                    }
                                    newDisassembly.setPreviousCurrentRecordIndex(index);
                                }
                                index++;
                            }
                        }
                    }
                    // Carries the selection over by instruction address, re-keyed by index in the
                    // new records. The TreeMap keeps the indexes ascending. If two selected
                    // records share an address, they collapse onto one key.
                    TreeMap<Integer, DisassemblyRecord> map = new TreeMap<>();
                    int i = 0;
                    for (DisassemblyRecord record : newDisassembly.getRecords())
                    {
                        for (DisassemblyRecord otherRecord : mDisassemblyCanvas.getSelectedRecords())
                        {
                            if (otherRecord.hasDetails() && record.hasDetails() &&
                                record.getDetails().getDisassembledInstructionAddress()
                                    .equals(otherRecord.getDetails().getDisassembledInstructionAddress()))
                            {
                                map.put(i, record);
                            }
                        }
                        i++;
                    }
                    // The old selection must be read before it is cleared, so this has to follow
                    // the loop above.
                    mDisassemblyCanvas.clearSelectedRecords();
                    mDisassemblyCanvas.setSelectedRecords(map);
                    // The model is published last, after the focus index and selection have been
                    // adjusted to it.
                    setDisassembly(newDisassembly);
                }

            } finally
            {
                // Skipped when cancelled() has already released the key.
                if (mKey != null)
                {
                    mManager.decrement(mKey);
                    mKey = null;
                }
                DisassemblyPanel.this.refresh();
                mPage.setBusyState(BusyHelper.BusyState.NORMAL);
            }
            return NullObject.INSTANCE;
        }
    }

    /** Disassembly scroll canvas */
    DisassemblyScrollCanvas      mDisassemblyCanvas;

    /** The number of opcodes in disassembly */
    volatile int                 mNumOpCodes      = -1;

    /** Instruction set to disassemble in */
    IInstructionSet              mInstructionSet  = InstructionSets.DATA;

    /** Byte order to disassemble in. If null use target byte order. */
    ByteOrder                    mSelectedByteOrder = null;
    /** Address tracker */
    AddressTracker               mTracker;
    /** Lock guarding the address and disassembly settings */
    Object                       mAddressLock   = new Object();
    /** Base address of the disassembly */
    volatile IAddress            mAddress;
    /** Disassembly model */
    private Disassembly          mDisassembly;

    /** Whether refreshing is running */
    boolean                      mIsRunning      = false;
    /** Whether cache should be used */
    boolean                      mUseCache;
    /** BreakpointMenuManager */
    BreakpointMenuManager        mBreakpointMenuManager;
    private DisassemblyHeaderCanvas      mHeaderCanvas;

    /** Error message */
    private String               mError;

    /**
     * Constructs the panel widget
     *
     * @param parent the parent widget
     * @param controller the debug connection controller
     * @param disassemblyPage the disassembly page
     */
    public DisassemblyPanel(Composite parent, ConnectionController controller, DebuggerPage disassemblyPage)
    {
        super(parent, SWT.NONE);
        // A single column with no spacing, so the header canvas sits directly above the scroll
        // canvas.
        this.setLayout(GridLayoutFactory.fillDefaults().equalWidth(true).spacing(0, 0).create());

        mHeaderCanvas = new DisassemblyHeaderCanvas(this);

        mDisassemblyCanvas = new DisassemblyScrollCanvas(this);
        mDisassemblyCanvas.setHeader(mHeaderCanvas);

        // The header grabs only horizontal space; the scroll canvas below takes the remaining
        // height.
        mHeaderCanvas.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        mDisassemblyCanvas.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

        mDisassemblyCanvas.setAutoHideScrollBars(true);
        // mPage and mController must be set before setBusyControl, the breakpoint menu manager and
        // the initial updateFromEngine, which all use them.
        mPage = disassemblyPage;
        mController = controller;

        // assign widget colors

        mDisassemblyCanvas.setBackground(Colors.getSystemWidgetBackground());

        // register the listeners
        this.addDisposeListener(this);

        // track the busy state
        mPage.setBusyControl(mDisassemblyCanvas);

        // listen to theme changes;
        ThemeTracker.getInstance().register(this);

        // update preferences
        updatePreferences();

        // Add the preference listener
        AsmlibPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
        // Listen to watchpoint changes
        ConnectionManager.getInstance().getWatchpointModel().addWatchpointChangeListener(this);
        // add the breakpoint change listeners
        ConnectionManager.getInstance().getBreakpointModel().addBreakpointChangeListener(this);
        // The panel is registered on the breakpoint, watchpoint and tracepoint models.
        // widgetDisposed removes it from the same three, so the two lists must stay in step.
        ConnectionManager.getInstance().getTracepointModel().addBreakpointChangeListener(this);
        // create a breakpoint menu manager
        mBreakpointMenuManager = new BreakpointMenuManager(mController);
        // Site comes from the page, so this depends on mPage having been assigned above.
        mBreakpointMenuManager.setSite(mPage.getSite());

        // perform the initial update from engine
        updateFromEngine(IWorkManager.NULL_MANAGER, false);

    }

    /**
     * Returns the debug connection controller
     *
     * @return the controller
     */
    public ConnectionController getController()
    {
        return mController;
    }

    /**
     * Determines if disassemblyPanel is currently doing refresh
     *
     * @return true if last refresh is in progress
     */
    public boolean isRunning()
    {
        return mIsRunning;
    }

    private void setRunning(boolean isRunning)
    {
        mIsRunning = isRunning;

    }

    /** @return the breakpoint menu manager */
    public BreakpointMenuManager getBreakpointMenuManager()
    {
        return mBreakpointMenuManager;
    }

    /**
     * Returns null when the page is not a DisassemblyPage; callers check for that.
     */
    public DisassemblyPage getPage()
    {
        if (mPage instanceof DisassemblyPage)
        {
            return (DisassemblyPage)mPage;
        }
        return null;
    }

    protected AddressTracker getTracker()
    {
        return mTracker;
    }

    /**
     * Determines the maximum length of disassembly code strings
     *
     * @param records the disassembly records
     * @return the maximum length of the disassembly or label text
     */
    static int getMaxDisassemblyLength(DisassemblyRecord[] records)
    {
        int maxLength = 0;

        // Labels, and records without details, count by label length; a null label is ignored. An
        // empty array gives 0.
        for (DisassemblyRecord record : records)
        {
            if (!record.isLabel() && record.hasDetails())
            {
                int length = record.getDetails().getDisassembly().length();
                if (length > maxLength)
                {
                    maxLength = length;
                }
            } else
            {
                String label = record.getLabel();
                if (label != null && label.length() > maxLength)
                {
                    maxLength = label.length();
                }
            }
        }
        return maxLength;
    }

    /**
     * Determines the maximum length of disassembly address strings
     *
     * @param records the disassembly records
     * @param mark an additional address to include, may be <code>null</code>
     * @return the maximum length of the address text
     */
    static int getMaxAddressLength(DisassemblyRecord[] records, IAddress mark)
    {
        int maxLength = 0;
        for (DisassemblyRecord record : records)
        {
            if (!record.isLabel() && record.hasDetails())
            {
                IAddress address = record.getDetails().getDisassembledInstructionAddress();
                if (address != null)
                {
                    int length = address.toString().length();
                    if (length > maxLength)
                    {
                        maxLength = length;
                    }
                }
            }
        }

        // The extra address widens the column even when it is not among the records.
        if (mark != null)
        {
            int addressLength = mark.toString().length();
            if (addressLength > maxLength)
            {
                maxLength = addressLength;
            }
        }

        return maxLength;
    }

    // ------------------------------------------------------------
    // interface DisposeListener
    // ------------------------------------------------------------

    @Override
    public void widgetDisposed(DisposeEvent e)
    {
        // unhook the property listener
        AsmlibPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
        // stop listening to breakpoint changes
        ConnectionManager.getInstance().getBreakpointModel().removeBreakpointChangeListener(this);
        ConnectionManager.getInstance().getWatchpointModel().removeWatchpointChangeListener(this);
        ConnectionManager.getInstance().getTracepointModel().removeBreakpointChangeListener(this);

    }

    // ------------------------------------------------------------
    // interface ThemeResponder
    // ------------------------------------------------------------

    @Override
    public void themeChanged()
    {
        // Theme events can arrive after the canvas is disposed.
        if (!mDisassemblyCanvas.isDisposed())
        {
            updatePreferences();
        }
    }

    // ------------------------------------------------------------
    // interface runnable
    // ------------------------------------------------------------

    @Override
    public void run()
    {
        // This is the UI-thread half of refresh().
        if (!mDisassemblyCanvas.isDisposed())
        {
            mDisassemblyCanvas.refocus();
        }
    }

    /**
     * Never returns null. When no model is set, a fresh placeholder is built from the current
     * address and error on every call and is not stored.
     */
    synchronized Disassembly getDisassembly()
    {
        if (mDisassembly != null)
        {
            return mDisassembly;
        }

        Disassembly nullModel = new Disassembly(mAddress, mError);
        nullModel.initialize(mController);
        return nullModel;
    }

    /**
     * Only the assignment is guarded by this monitor. The page updates run outside it.
     */
    void setDisassembly(Disassembly disassembly)
    {
        synchronized (this)
        {
            mDisassembly = disassembly;
        }

        DisassemblyPage myPage = getPage();
        if (myPage != null)
        {
            myPage.updateByteOrderMenu();
            // Shows DISABLED instead of NORMAL when the page cannot refresh.
            myPage.setBusyState(myPage.canRefresh() ? BusyHelper.BusyState.NORMAL : BusyHelper.BusyState.DISABLED);
        }
    }

    @Override
    public boolean isFrozen()
    {
        return mDisassemblyCanvas.isFrozen();
    }

    void refresh()
    {
        // Hands the repaint to the UI thread, so it can be called from the background updater.
        UITask.callOnUIThread(this);
    }

    @Override
    public void setFrozen(boolean frozen)
    {
        // Unfreezing fetches fresh disassembly; freezing only repaints what is already shown.
        mDisassemblyCanvas.setFrozen(frozen);
        if (!frozen)
        {
            updateFromEngine(IWorkManager.NULL_MANAGER, false);
        } else
        {
            mDisassemblyCanvas.redraw();
        }
    }

    /**
     * Re-executes the disassembly .
     *
     * @param manager the work manager indicating work to perform
     * @param force when <code>true</code> ignore frozen state,
     *            otherwise update only if not frozen.
     */
    public void updateFromEngine(IWorkManager manager, boolean force)
    {
        // A forced update ignores the frozen state and bypasses the cache for its next fetch.
        if (!force && isFrozen())
        {
            return;
        }

        if (force)
        {
            mUseCache = false;
        }

        DisassemblyPage page = getPage();
        // Nothing is queued once the page control is gone or disposed, or without a controller.
        if (page != null && page.getControl() != null && !page.getControl().isDisposed() && mController != null)
        {
            mPage.setBusyState(BusyHelper.BusyState.BUSY);
            // Updates are tagged with the page's view ID as their rescheduling key.
            mController.commands(false, false).execute(new Updater(manager, page.getViewID()));
        }
    }

    void setNumOpCodes(int num)
    {
        mNumOpCodes = num;
        updateFromEngine(IWorkManager.NULL_MANAGER, false);
    }

    int getNumOpCodes()
    {
        // A negative count means none has been set; -1 is the initial value.
        if (mNumOpCodes < 0)
        {
            mNumOpCodes = 100;
        }
        return mNumOpCodes;
    }

    IAddress readAddress()
    {
        synchronized (mAddressLock)
        {
            return mAddress;
        }
    }

    @Override
    public void setAddress(IAddress address, int range, IWorkManager manager, boolean bpHit, boolean force)
    {
        mDisassemblyCanvas.setUserSelection(bpHit);

        // Address, error and opcode count change together under the lock. The range passed in
        // replaces the opcode count.
        synchronized (mAddressLock)
        {
            mAddress = address;
            mError = null;
            mNumOpCodes = range;
            setRunning(false);
        }
        if (mPage instanceof DisassemblyPage)
        {
            // Action enablement is updated on the UI thread.
            UITask.callOnUIThread(new Runnable()
            {

                @Override
                public void run()
                {
                    ((DisassemblyPage)mPage).updateActionEnablement();
                }
            });
        }

        updateFromEngine(manager, force);
    }

    @Override
    public void unsetAddress(boolean clear, IWorkManager manager, boolean force, String error)
    {
        synchronized (mAddressLock)
        {
            // When clear is true, the address and model are dropped and the error is kept for the
            // placeholder. Otherwise all state is kept and the panel is marked as running.
            if (clear)
            {
                mAddress = null;
                mError = error;
                setDisassembly(null);
            }
            setRunning(!clear);
        }
        refresh();
    }

    /**
     * Sets the address tracker
     *
     * @param tracker
     *            the address tracker
     */
    public void setTracker(AddressTracker tracker)
    {
        mTracker = tracker;
        mDisassemblyCanvas.setTracker(tracker);
    }

    private void updatePreferences()
    {
        mHeaderCanvas.updatePreferences();
        mDisassemblyCanvas.updatePreferences();
        refresh();
    }

    // ------------------------------------------------------------
    // Interface IBreakpointChangeListener
    // ------------------------------------------------------------
    @Override
    public void breakpointModelChanged(ConnectionController controller)
    {
        // Events for other connections are ignored.
        if (controller == mController)
        {
            // if the breakpoint is at any address in the disassemly also
            // update the disassembly display
            getDisassembly().updateBreakpoints(controller);
            UITask.callOnUIThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!mDisassemblyCanvas.isDisposed())
                    {
                        mDisassemblyCanvas.redraw();
                    }
                }
            });
        }
    }

    // ------------------------------------------------------------
    // Interface IPropertyChangeListener
    // ------------------------------------------------------------
    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        // No property required
        refresh();
    }

    /**
     * Address to display - drop
     *
     * @param block
     *            the dropped memory block
     */
    public void dropMemoryBlock(IMemoryRange block)
    {
        // A null or empty block returns the tracker to its home position instead.
        if ((block != null) && !block.isEmpty())
        {
            mTracker.updateExpression(block.getAddress().toString(), null);
        } else
        {
            mTracker.home();
        }
    }

    /**
     * Sets instruction set enum member
     *
     * @param instructionSet
     *            the instruction set enum member
     */
    public void setInstructionSet(IInstructionSet instructionSet)
    {
        // A null instruction set is ignored and triggers no update.
        if (instructionSet != null)
        {
            synchronized (mAddressLock)
            {
                mInstructionSet = instructionSet;
            }
            updateFromEngine(IWorkManager.NULL_MANAGER, false);
        }
    }

    @Override
    public void updateAddress(IDebugService service, IAddress address, int range, boolean bpHit) throws DebugException, NoConnection
    {
        // A null address clears the address, error and model together, with no fetch.
        if (address == null)
        {
            synchronized (mAddressLock)
            {
                mAddress = null;
                mError = null;
                setDisassembly(null);
                setRunning(false);
            }
            refresh();
        }
        else
        {
            mDisassemblyCanvas.setUserSelection(bpHit);

            synchronized (mAddressLock)
            {
                mAddress = address;
                mError = null;
                mNumOpCodes = range;
                setRunning(false);
            }
            if (mPage instanceof DisassemblyPage)
            {
                UITask.callOnUIThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        ((DisassemblyPage)mPage).updateActionEnablement();
                    }
                });
            }

            // Runs the update synchronously on the calling thread, with the given service and no
            // work-manager tracking.
            Updater updater = new Updater(IWorkManager.NULL_MANAGER, null);
            updater.setService(service);
            updater.execute();
        }
    }

    /**
     * Disassembles a memory area and builds the disassembly model
     *
     */
    public static class Disassemble
    {

        private IAddress mAddress;
        private int mNumOpCodesBackward;
        private int mNumOpCodesForward;
        private IInstructionSet mInstrSet;
        private ByteOrder mEndianness;
        private int mAccessWidth;
        private boolean mRequestAdditionalInformation = false;
        private boolean mUseCache;
        private IDebugService mService;
        private IExecutionContext mContext;

        /**
         * Constructor
         *
         * @param context
         *            the debugger context
         * @param address
         *            the address
         * @param numOpCodesForward
         *            the instructions forward
         * @param numOpCodesBackward
         *            the instructions backward
         * @param instrSet
         *            the instruction set
         * @param endianness
         *            the endianness
         * @param accessWidth
         *            the access width
         * @param requestAdditionalInformation
         *            if additional information is requested
         * @param useCache
         *            true if the cache should be used
         */
        public Disassemble(IExecutionContext context, IAddress address, int numOpCodesForward, int numOpCodesBackward,
                           IInstructionSet instrSet, ByteOrder endianness, int accessWidth,
                           boolean requestAdditionalInformation, boolean useCache)
        {
            mContext = context;
            mAddress = address;
            mNumOpCodesBackward = numOpCodesBackward;
            mNumOpCodesForward = numOpCodesForward;
            mInstrSet = instrSet;
            mEndianness = endianness;
            mAccessWidth = accessWidth;
            mRequestAdditionalInformation = requestAdditionalInformation;
            mUseCache = useCache;

        }

        /**
         * @param service the debug service to disassemble with
         */
        public void setService(IDebugService service)
        {
            mService = service;
        }

        /** @return the debug service */
        public IDebugService getService()
        {
            return mService;
        }

        protected Disassembly execute()
        {

            // Stays null if disassembly fails. The model is then built from a null array plus the
            // error message.
            IDisassembledInstruction[] disAssembly = null;
            Map<IAddress, IFunction> fMap = new HashMap<>();
            String error = null;
            try
            {
                IDisassembleService disassembler = getService().getDisassembleService();
                disAssembly =
                    disassembler.disassemble(mContext, mAddress, mNumOpCodesForward, mNumOpCodesBackward, mInstrSet,
                                             mEndianness, mAccessWidth, mRequestAdditionalInformation, false,
                                             mUseCache);
                for (IDisassembledInstruction detail : disAssembly)
                {
                    // Null entries and null addresses are skipped. Only addresses with a known
                    // function go into the map.
                    if (detail != null)
                    {
                        IAddress address = detail.getDisassembledInstructionAddress();
                        if (address != null)
                        {
                            IFunction func = getService().findFunction(address);
                            if (func != null)
                            {
                                fMap.put(address, func);
                            }
                        }
                    }
                }
            } catch (Exception ex)
            {
                DebuggerPlugin.log("Cannot Disassemble", ex); //$NON-NLS-1$
                error = ex.getLocalizedMessage();
            }
            Set<IAddressRange> sourceRanges = createSourceAddressSet(mAddress);
            return new Disassembly(disAssembly, fMap, mAddress, sourceRanges, error);
        }

        /** Returns a list of address ranges associated with the source window PC */
        Set<IAddressRange> createSourceAddressSet(IAddress address)
        {
            Set<IAddressRange> ranges = new HashSet<>();
            try
            {
                // A null address yields an empty set.
                if (address != null)
                {
                    List<ISourceStatement> statements = getService().getSourceLines(address);
                    for (ISourceStatement statement : statements)
                    {
                        ranges.addAll(getService().sourceToAddressRanges(statement));
                    }
                }
            } catch (Exception e)
            {
                DebuggerPlugin.log(e);
                // Any partial result is discarded on failure, so only a complete set of ranges is
                // ever returned.
                ranges.clear(); // Only want perfect matches
            }

            return ranges;
        }

    }

    @Override
    public ByteOrder getActualByteOrder()
    {
        // getDisassembly never returns null, so without a model this reports the placeholder's
        // byte order.
        Disassembly disassembly = getDisassembly();
        if (disassembly != null)
        {
            return disassembly.getByteOrder();
        }
        return null;
    }

    @Override
    public ByteOrder getSelectedByteOrder()
    {
        // Guarded by the same lock as the other disassembly settings. A null value means the
        // target's byte order is used.
        synchronized (mAddressLock)
        {
            return mSelectedByteOrder;
        }
    }

    @Override
    public void setByteOrder(ByteOrder byteOrder)
    {
        synchronized (mAddressLock)
        {
            mSelectedByteOrder = byteOrder;
        }
        // The new order takes effect on the next fetch, which is skipped while frozen.
        updateFromEngine(IWorkManager.NULL_MANAGER, false);
    }

    @Override
    public void saveState()
    {
        // nothing to save; the constructor rebuilds the state via updateFromEngine
    }
}
