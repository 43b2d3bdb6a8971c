/*
 * Keeps a navigable history of address and range expressions, evaluates the current one against
 * the debug engine, and pushes the resulting address and range to every registered
 * IAddressTracker. Each entry is a HistoryItem. updateExpression decides whether an entry revisits
 * saved history, matches a default, or is new. setCurrent then evaluates it on a background
 * thread, records it in mSavedItems (newest first, capped at HISTORY_LIMIT), and hops to the UI
 * thread to refresh the widget and notify trackers. Evaluation runs as an Evaluate command on the
 * controller's command queue. Controller, thread-model and execution-state callbacks re-evaluate
 * the current item, or clear the trackers, unless the tracker is frozen; the constructor registers
 * these callbacks and dispose removes them.
 */
package com.belbelio.debugger.views.common;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.events.ExecutionStateChangedEvent;
import com.belbelio.debug.core.interfaces.execution.IExecutionStatus;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.symbols.IServiceSymbol;
import com.belbelio.debug.service.types.CPointerType;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.api.UXValue;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.IExecutionStateChangedEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.IControllerStateChangeListener;
import com.belbelio.debugger.control.IWorkManager;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.text.CNumberFormat;
import com.belbelio.debugger.util.IThreadModelListener;
import com.belbelio.eclipse.toolkit.utility.io.XMLReader;
import com.belbelio.eclipse.toolkit.utility.io.XMLWriter;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.utility.task.UITask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Serves as both the freeze/refresh target of its view and a listener on the connection
 * controller, so all engine-driven updates of the tracked address arrive through the callbacks
 * below.
 */
public class AddressTracker implements Freezable, IRefresher, IControllerStateChangeListener, IThreadModelListener,
        IExecutionStateChangedEventListener {

    /**
     * XML attribute names used by saveHistoryItemState and readHistoryItemState. ADDRESS_TAG and
     * RANGE_TAG get the entry index appended, for example "historyAddress0" and "historyRange0".
     */
    public static final String HISTORY_TAG = "memoryHistoryTag";
    public static final String ADDRESS_TAG = "historyAddress";
    public static final String RANGE_TAG = "historyRange";
    public static final String COUNT_TAG = "historyCountSize";

    /**
     * Range expression given to mLocationTrackingItem. It is read only in the constructor, so
     * changing it affects only trackers created afterwards.
     */
    public static String LOCATION_TRACKING_SIZE = "100";

    /**
     * Upper bound on mSavedItems, enforced in setCurrent by dropping entries from the end before a
     * new one is inserted at index 0.
     */
    private static final int HISTORY_LIMIT = 10;

    /**
     * Default entry whose address expression is the location-tracking marker; Evaluate resolves it
     * to the current thread's program address instead of evaluating it as an expression.
     */
    HistoryItem mLocationTrackingItem;

    /**
     * Entry with null address and range expressions. isEmpty is true for it, and it is the
     * fallback current item whenever no history index applies.
     */
    HistoryItem mEmptyItem;

    /**
     * This is the current item displayed in this tracked, along with its backing data.
     */
    HistoryItem mCurrentItem;
    /**
     * This is an index into mSavedItems representing the position of mCurrentItem.
     * index 0 refers to the newest entry in history.
     */
    int mCurrentItemIndex = -1;
    /**
     * This is the runtime state of the history that is used for forward and back
     * buttons. The most recent addition to this list is at index 0. Once the list reaches
     * HISTORY_LIMIT items, new items will cause the oldest items to be dropped from the end of
     * the list.
     */
    ArrayList<HistoryItem> mSavedItems = new ArrayList<HistoryItem>();
    /**
     * defaults in this list cannot be overwritten
     */
    ArrayList<HistoryItem> mDefaultItems = new ArrayList<HistoryItem>();

    /**
     * When false, the location-tracking item is left out of the defaults and isLocationTracking
     * always answers false.
     */
    private boolean mLocationTrackingEnabled;
    ConnectionController mController;
    /**
     * Listeners that receive address updates. Every iteration and change synchronizes on this set,
     * because notifications are fired from background and command threads.
     */
    HashSet<IAddressTracker> mTrackers = new HashSet<IAddressTracker>();

    AddressTrackerWidget mWidget = null;

    /**
     * Range expression substituted whenever an item has no range expression of its own.
     */
    String mDefaultSize;
    /**
     * Largest range a tracker may receive; Evaluate clamps evaluated ranges to it, and setCurrent
     * formats it back into an expression using mMaxRangeBits.
     */
    int mMaxRange;
    int mMaxRangeBits;
    private boolean mFrozen = false;
    /**
     * When true, shouldEnable reports false regardless of connection or frozen state.
     */
    private volatile boolean mForceDisable;
    private IServiceSymbol.SymbolKind mSymbolKind;

    /**
     * Supplies the execution context used for every expression evaluation, and the controller
     * captured in the constructor.
     */
    UXContext mContext;

    /**
     * Pairs an address and range expression with the result of its last evaluation. The result
     * fields are volatile because Evaluate writes them on the command thread while UI and tracker
     * code read them.
     */
    public class HistoryItem {
        private String mAddressExpression;
        String mRangeExpression;
        private boolean mValidAddress;
        private boolean mValidRange;
        volatile IAddress mAddress = null;
        volatile int mRange = 0;
        volatile boolean mEvaluated = false;
        private Exception mException = null;

        public HistoryItem(String addressExpression, String rangeExpression) {
            mAddressExpression = addressExpression;
            mRangeExpression = rangeExpression;
            // Items count as valid until an evaluation says otherwise, so an unevaluated item
            // passes isValid.
            mValidAddress = true; // default to valid
            mValidRange = true;
        }

        public Exception getException() {
            return mException;
        }

        public boolean hasException() {
            if (mException != null) {
                return true;
            }
            return false;
        }

        public void setException(Exception exception) {
            mException = exception;
        }

        public void setValidAddress(boolean valid) {
            mValidAddress = valid;
        }

        public boolean isValidAddress() {
            return mValidAddress;
        }

        public void setValidRange(boolean validRange) {
            mValidRange = validRange;
        }

        public boolean isValidRange() {
            return mValidRange;
        }

        public boolean isValid() {
            if (mValidAddress && mValidRange) {
                return true;
            }
            return false;
        }

        /**
         * Emptiness depends only on the address expression being null; an item built with an empty
         * string is not empty by this test.
         */
        public boolean isEmpty() {
            if (mAddressExpression == null) {
                return true;
            }
            return false;
        }

        public String getAddressExpression() {
            if (mAddressExpression == null) {
                return "";
            }
            return mAddressExpression;
        }

        /**
         * A null address makes the range report empty too, so the empty item shows no range even
         * if one was given.
         */
        public String getRangeExpression() {
            if (mRangeExpression == null || mAddressExpression == null) {
                return "";
            }
            return mRangeExpression;
        }

        public IAddress getAddress() {
            return mAddress;
        }

        public int getRange() {
            return mRange;
        }

        public boolean isEvaluated() {
            return mEvaluated;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + (int) (mAddress == null ? 0 : mAddress.getAddress());
            result = prime * result + (mAddressExpression == null ? 0 : mAddressExpression.hashCode());
            result = prime * result + mRange;
            result = prime * result + (mRangeExpression == null ? 0 : mRangeExpression.hashCode());
            return result;
        }

        /**
         * Equality uses only the owning tracker and the two expressions; evaluated address, range
         * and validity are ignored. This lets updateExpression match a retyped expression to an
         * existing history or default entry.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            HistoryItem other = (HistoryItem) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (mAddressExpression == null) {
                if (other.mAddressExpression != null)
                    return false;
            } else if (!mAddressExpression.equals(other.mAddressExpression))
                return false;
            if (mRangeExpression == null) {
                if (other.mRangeExpression != null)
                    return false;
            } else if (!mRangeExpression.equals(other.mRangeExpression))
                return false;
            return true;
        }

        @Override
        public String toString() {
            return getText(true) + " (" + mAddress + ")";
        }

        /**
         * With size, the text is "address:range", for example "buf:64". A null or empty address
         * yields the localized empty-item text.
         */
        public String getText(boolean withSize) {
            if (mAddressExpression != null && !mAddressExpression.isEmpty()) {
                if (withSize) {
                    return mAddressExpression + ":" + mRangeExpression;
                } else {
                    return mAddressExpression;
                }
            } else {
                return AddressTracker_LS.EMPTY_ITEM;
            }
        }

        // TODO: evaluate unifying evaluate implementations
        boolean evaluate(Commands commands, boolean doUpdate, boolean updateUnconditionally, boolean block, boolean user) {
            // Queues an Evaluate command for this item, with a rescheduling key built from the
            // tracker's and this item's text.
            Future<Boolean> f = commands.execute(new Evaluate(this, doUpdate, updateUnconditionally, user,
                    AddressTracker.this + ":" + this));
            // Only a blocking call reports the command's result. An interrupted or failed wait,
            // and every non-blocking call, returns false.
            if (block) {
                try {
                    return f.get();
                } catch (InterruptedException | ExecutionException e) {
                    // This can only be caused by the job being cancelled or some runtime
                    // exception
                }
            }
            return false;
        }

        private AddressTracker getOuterType() {
            return AddressTracker.this;
        }
    }

    /**
     * Command that evaluates one HistoryItem's address and range and, when asked, pushes the
     * result to the trackers. It returns false when the item is empty, the controller cannot
     * evaluate, or nothing changed for the already-current item; otherwise it returns true.
     */
    class Evaluate extends AbstractDebugCommand<Boolean> {

        private HistoryItem mItem;
        private boolean mDoUpdate = false;
        private boolean mDoUpdateUnconditionally = false;
        private boolean mUser = false;

        public Evaluate(HistoryItem item, boolean doUpdate, boolean updateUnconditionally, boolean user, Object reKeyOn) {
            super(true);
            mItem = item;
            mDoUpdate = doUpdate;
            mDoUpdateUnconditionally = updateUnconditionally;
            mUser = user;
            setReschedulingKey(reKeyOn);
        }

        @Override
        protected Boolean execute() throws DebugException, NoConnection {
            // Empty items are never evaluated, so their mEvaluated flag stays false; setCurrent
            // relies on this to accept them.
            if (mItem == null || mItem.getAddressExpression() == null || mItem.getAddressExpression().isEmpty()) {
                return false;
            }

            ConnectionController ctrl = AddressTracker.this.getController();
            // Without a controller or evaluation permission the item is left untouched, including
            // any earlier exception.
            if (ctrl == null || !ctrl.getPermissions().canEvaluateExpressions()) {
                return false;
            }

            // Clear any exceptions without forcing any views to update
            mItem.setException(null);

            // store the address that we want to evaluation
            IAddress address = null;
            IDebugService ts = getService();
            // Set to true only for real expressions. A location-tracking item stays valid even
            // when no program address is available.
            boolean matchRequired = false; /* whether address range testing must match expression */
            try {
                // get the address expression
                String addressExpression = mItem.getAddressExpression();

                // The marker is compared after trimming, so surrounding spaces still select
                // location tracking.
                if (addressExpression.trim().equals(AddressTracker_LS.LOCATION_TRACKING)) {

                    matchRequired = false;
                    address = UXThread.getCurrentProgramAddress(ctrl.getThreadModel().getCurrentThread(), ts);

                } else {
                    matchRequired = true;
                    // Ordinary expressions are evaluated in the context's current execution
                    // context, and the address of the resulting value is what gets tracked.
                    IExecutionContext executionContext = mContext.getExecutionContext();

                    UXValue ptrValue = new UXValue(executionContext, ts.getValueService(),
                            ts.evaluateExpression(executionContext, addressExpression, false), true);
                    address = ptrValue.getAddress();
                }
            } catch (Exception e) {
                // Any failure is stored on the item for display, and the address stays null, which
                // marks a real expression invalid below.
                mItem.setException(e);
            }

            /* Detect changes since we will always update the GUI if we can regardless */
            boolean changed = false;
            // Change detection compares numeric addresses. Old 0x1000 and new 0x1000 is unchanged;
            // old null and new non-null, or the reverse, is a change. When both are null, changed
            // stays false here and only a range change can set it.
            if (mItem.mAddress != null && address != null) {
                changed = mItem.mAddress.getAddress() != address.getAddress();
            } else if (mItem.mAddress == null && address != null) {
                changed = true;
            } else if (mItem.mAddress != null && address == null) {
                changed = true;

            } // both null indicates change state unknown
            mItem.mAddress = address;

            // for the history item be valid we must have either a correctly matched
            // expression, or it must be the default setting, eg thread position
            mItem.setValidAddress(!matchRequired || (mItem.mAddress != null));

            // The previous range is the starting point, so a failed or null conversion keeps the
            // last good range.
            int range = mItem.mRange;
            try {
                // The default size is written into the item itself, so later getRangeExpression
                // calls and the item's equality see it.
                if (mItem.mRangeExpression == null || mItem.mRangeExpression.isEmpty()) {
                    mItem.mRangeExpression = mDefaultSize;
                }
                IExecutionContext executionContext = mContext.getExecutionContext();
                UXValue sizeValue = new UXValue(executionContext, ts.getValueService(), ts.evaluateExpression(
                        executionContext, mItem.mRangeExpression, false), false);
                // The range value's raw bytes are resized with fixByteArraySize and read as a long
                // truncated to int; if resizing yields null, the previous range is kept.
                byte[] rawValue = ts.getValueService().getRawValue(sizeValue.getEngineValue());
                byte[] fixByteArray = CNumberFormat.fixByteArraySize(rawValue, 32, true);
                if (fixByteArray != null) {
                    range = (int) CNumberFormat.bytesToLong(fixByteArray);
                }
                // Clamped to the tracker's limit. With mMaxRange 4096, an expression evaluating to
                // 10000 gives a range of 4096.
                if (range > mMaxRange) {
                    range = mMaxRange;
                }
                mItem.setValidRange(true);
            } catch (Exception e) {
                // A range failure marks the item invalid and replaces any address exception stored
                // earlier in this run.
                mItem.setValidRange(false);
                mItem.setException(e);
            }
            // A range change alone also counts as a change, so resizing the same address still
            // notifies.
            if (mItem.getRange() != range) {
                changed = true;
            }
            mItem.mRange = range;
            mItem.mEvaluated = true;

            // don't set and let the listeners know unless we're changing the address
            // we have handled the case of forcing the update
            if (!mDoUpdateUnconditionally && mCurrentItem != null && !changed && mItem.equals(mCurrentItem)) {
                // Skip notification when the item is already current, unchanged, and no
                // unconditional update was requested.
                return false;
            }

            // Trackers are told only when an update was requested. An invalid item sends a null
            // address so trackers clear, while still passing the range.
            if (mDoUpdateUnconditionally || mDoUpdate) {
                synchronized (mTrackers) {
                    for (IAddressTracker tracker : mTrackers) {
                        if (mItem.isValid()) {
                            tracker.updateAddress(ts, address, mItem.getRange(), mUser);
                        } else {
                            tracker.updateAddress(ts, null, mItem.getRange(), mUser);
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Affects only items that are evaluated or created afterwards; existing items keep their range
     * expressions.
     */
    public void setDefaultSize(String defaultSize) {
        mDefaultSize = defaultSize;
    }

    public String getDefaultSize() {
        return mDefaultSize;
    }

    /**
     * The new tracker is immediately sent the current state on its own, without re-evaluating.
     */
    public void addTracker(IAddressTracker tracker) {
        synchronized (mTrackers) {
            mTrackers.add(tracker);
        }
        updateEvent(tracker, IWorkManager.NULL_MANAGER, false);
    }

    /**
     * The widget must be non-null. Its enabled state starts from the frozen flag alone and is
     * refined later by refresh and update.
     */
    public void setAddressTrackerWidget(AddressTrackerWidget widget) {
        mWidget = widget;
        mWidget.setEnabled(!mFrozen);
    }

    public AddressTrackerWidget getAddressTrackerWidget() {
        return mWidget;
    }

    public void removeTracker(IAddressTracker tracker) {
        synchronized (mTrackers) {
            mTrackers.remove(tracker);
        }
    }

    /**
     * Defaults are alternating address and range expressions. The location and empty items must
     * exist before initDefaults, which adds them to the defaults list. home() passes through
     * flush, which sets mCurrentItem to the empty item before the asynchronous setCurrent, so
     * mCurrentItem is non-null once construction ends. Listeners are registered last.
     */
    public AddressTracker(UXContext context, String defaultSize, int maxRange, int maxBits,
            boolean locationTrackingEnabled, IServiceSymbol.SymbolKind symbolKind, String... defaults) {
        mContext = context;
        mController = mContext.getController();
        mDefaultSize = defaultSize;
        mLocationTrackingEnabled = locationTrackingEnabled;
        mMaxRange = maxRange;
        mMaxRangeBits = maxBits;
        mSymbolKind = symbolKind;

        mLocationTrackingItem = new HistoryItem(AddressTracker_LS.LOCATION_TRACKING, LOCATION_TRACKING_SIZE);
        mEmptyItem = new HistoryItem(null, null);

        initDefaults(defaults);

        home();

        // Connect to the controller
        mController.getState().addControllerStateChangeListener(this);
        mController.getThreadModel().addThreadModelListener(this);
        mController.addDebuggerEventListener(this);
    }

    public IServiceSymbol.SymbolKind getSymbolKind() {
        return mSymbolKind;
    }

    /**
     * Builds the defaults in order: location tracking (if enabled), each address/range pair, then
     * the empty item. Index 0 is what home selects. An odd trailing element is ignored; three
     * strings give one pair.
     */
    private void initDefaults(String... defaults) {
        mDefaultItems.clear();
        if (mLocationTrackingEnabled) {
            mDefaultItems.add(mLocationTrackingItem);
        }
        for (int i = 0; i < defaults.length - 1; i = i + 2) {
            String addressExp = defaults[i];
            String rangeExp = defaults[i + 1];
            mDefaultItems.add(new HistoryItem(addressExp, rangeExp));
        }
        mDefaultItems.add(mEmptyItem);
    }

    /**
     * A blank or null address selects the empty item, and a null range falls back to the default
     * size before the candidate is matched against history.
     */
    public void updateExpression(String addressExpression, String rangeExpression) {
        // eg we have cleared to empty and left focus.
        if (addressExpression == null || addressExpression.trim().isEmpty()) {
            updateExpression(mEmptyItem);
            return;
        }

        if (rangeExpression == null) {
            rangeExpression = mDefaultSize;
        }
        // Could avoid having a multi-arg entry point to store history and a single
        // arg entry point to force reevaluate by storing the liveness in the HistroyItem
        updateExpression(new HistoryItem(addressExpression, rangeExpression));
    }

    /**
     * Keeps the current address expression and replaces only the range. For the empty item this
     * builds an item with an empty, not null, address.
     */
    public void updateSize(String size) {
        if (size == null) {
            size = mDefaultSize;
        }
        updateExpression(new HistoryItem(getCurrentItem().getAddressExpression(), size));
    }

    /**
     * Revisiting a saved entry only moves the current position. Selecting a default first discards
     * newer history through flush. A new item flushes, is expanded and checked by setCurrent, and
     * trackers are asked to persist their state.
     */
    public void updateExpression(HistoryItem item) {
        // if the item is already in the saved items,
        // move it to the current item
        // history only changes if we navigate to a NEW item, revisiting
        // historical items does not effect the list
        for (HistoryItem i : mSavedItems) {
            if (item.equals(i)) {
                setCurrent(i, false);
                return;
            }
        }
        // see above, but for default items
        for (HistoryItem i : mDefaultItems) {
            if (item.equals(i)) {
                flush();
                setCurrent(i, false);
                return;
            }
        }
        flush();
        setCurrent(item, true);
        saveState();
    }
    /**
     * Drops history entries newer than the current position, then re-reads the current item.
     * Example: index 2 with list [C, B, A] removes C and B, leaving index 0 at A. With no valid
     * index, the current item falls back to the empty item at index -1.
     */
    private void flush() {
        // if we have navigated back in history, and are now selecting items from a
        // different past or default entry we need to discard the newer history items
        // because we can now only go either forward to that historical item, or use the
        // forward and back allocations of its default item anyway
        while (mCurrentItemIndex > 0 && mSavedItems.size() > 0) {
            mSavedItems.remove(0);
            mCurrentItemIndex--;
        }
        if (mSavedItems.size() > mCurrentItemIndex && mCurrentItemIndex >= 0)
            mCurrentItem = mSavedItems.get(mCurrentItemIndex);
        else {
            mCurrentItem = mEmptyItem;
            mCurrentItemIndex = -1;
        }
    }

    /**
     * Both values come from the last evaluation of the current item and may be null or 0 if it has
     * not been evaluated.
     */
    public IAddress getTrackingAddress() {
        return mCurrentItem.getAddress();
    }

    public int getRange() {
        return mCurrentItem.getRange();
    }

    /**
     * Sends the current item's state to every tracker without re-evaluating it.
     */
    void fireTrackerUpdateEvent(IWorkManager m, boolean user, boolean force) {
        synchronized (mTrackers) {
            for (IAddressTracker tracker : mTrackers) {
                fireTrackerUpdateEvent(tracker, m, user, force);
            }
        }
    }

    private String getCurrentErrorMessage() {
        if (mCurrentItem == null || mCurrentItem.getException() == null)
            return null;
        return mCurrentItem.getException().getLocalizedMessage();
    }

    /**
     * A valid item with an address sets it on the tracker. A valid item without one (unevaluated,
     * or location tracking with no program address) and any invalid item unset the tracker,
     * passing the stored error message if there is one.
     */
    void fireTrackerUpdateEvent(IAddressTracker tracker, IWorkManager m, boolean user, boolean force) {
        // If we know what we want to track, tell the tracker.
        if (mCurrentItem.isValid()) {
            IAddress address = mCurrentItem.getAddress();
            if (address != null) {
                tracker.setAddress(address, mCurrentItem.getRange(), m, user, force);
            } else {
                tracker.unsetAddress(true, m, force, getCurrentErrorMessage());
            }
        }
        // If we know we no longer want to give a value, make sure that we clear out.
        else {
            tracker.unsetAddress(true, m, force, getCurrentErrorMessage());
        }
    }

    @Override
    public boolean isFrozen() {
        return mFrozen;
    }

    /**
     * Only for the active connection: if the current thread's execution context is reported
     * running, all trackers are cleared once and the loop stops at the first match.
     */
    @Override
    public void observeEvent(ConnectionController controller, ExecutionStateChangedEvent event) {
        if (controller == ConnectionManager.getInstance().getCurrentConnection()) {
            final UXThread thread = controller.getThreadModel().getCurrentThread();
            if (thread != null) {
                for (IExecutionStatus status : event.getExecutionContextExecutionStatuses()) {
                    if (status.isRunning()) {
                        final IExecutionContext context = status.getExecutionContext();
                        if (context != null && thread.getIdentifier() == UXThread.getIdentifier(context)) {
                            unsetEvent();
                            return;
                        }
                    }
                }
            }
        }
    }
   
    @Override
    public void observeEvent(ConnectionController controller, UpdateEvent event) {
    }
    
    /**
     * A thread-model change forces trackers to be updated even when the address is unchanged; the
     * thread-change callback does the same.
     */
    @Override
    public void threadModelChanged(ConnectionController controller, IWorkManager m) {
        if (controller == mController && !isFrozen()) {
            reevaluateAndUpdate(m, false, false, true);
        }
    }

    @Override
    public void threadsChanged(ConnectionController controller, UXThread[] threads) {
    }

    @Override
    public void currentThreadChanged(ConnectionController controller, UXThread currentThread) {
        if (controller == mController && !isFrozen()) {
            reevaluateAndUpdate(IWorkManager.NULL_MANAGER, false, false, true);
        }
    }

    @Override
    public void currentStackElementChanged(ConnectionController controller, UXThread currentThread) {
        // A stack-element change notifies only if the evaluated address or range actually changed.
        if (controller == mController && !isFrozen()) {
            reevaluateAndUpdate(IWorkManager.NULL_MANAGER, false, false, false);
        }
    }

    /**
     * Only a non-closed state triggers a refresh, and only the widget's enabled state is
     * recomputed.
     */
    @Override
    public void controllerStateChanged(ControllerState state) {
        if (!isFrozen()) {
            // Controller state changes may arrive on a non-UI thread, so bounce
            // into the UI thread where updating the UI is ok.
            if (!state.isClosed()) {
                UITask.callOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }
    }

    @Override
    public IDebuggerEventListener.Priority getPriority() {
        return IDebuggerEventListener.Priority.NORMAL;
    }

    /**
     * Both getters return copies, so callers cannot change the tracker's lists through them.
     */
    public ArrayList<HistoryItem> getDefaultItems() {
        return new ArrayList<HistoryItem>(mDefaultItems);
    }

    public ArrayList<HistoryItem> getHistory() {
        return new ArrayList<HistoryItem>(mSavedItems);
    }

    public int getCurrentIndex() {
        return mCurrentItemIndex;
    }

    public HistoryItem getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Compared without trimming, unlike the check in Evaluate.
     */
    public boolean isLocationTracking() {
        if (mLocationTrackingEnabled && getCurrentItem().getAddressExpression().equals(AddressTracker_LS.LOCATION_TRACKING)) {
            return true;
        }
        return false;
    }

    public ConnectionController getController() {
        return mController;
    }

    /**
     * Runs on a background thread because evaluation blocks. With expand set (new entries only), a
     * missing range or a range over the limit restarts through updateExpression on the UI thread
     * and abandons this attempt.
     */
    public void setCurrent(final HistoryItem item, final boolean expand) {

        Task.callOnAnotherThread(new Runnable() {
            @Override
            public void run() {
                boolean checked = false;
                boolean result = false;
                if (expand && !item.isEmpty()) {
                    // If we are doing a brand new expression, not a history/default one
                    // ensure it has a range
                    String rangeExpression = item.getRangeExpression();
                    if (rangeExpression == null || rangeExpression.isEmpty()) {
                        rangeExpression = mDefaultSize;
                        final String fRangeExpression = rangeExpression;
                        UITask.callOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                updateExpression(item.getAddressExpression(), fRangeExpression);
                            }
                        });

                        return;
                    }

                    // Don't add anything that has blown up the back end
                    // as people may undo the expansion, leave it there and come back into
                    // it
                    // thinking it is a valid item when it is not and cause the same
                    // failure mode.
                    // Evaluate the range, if it doesn't complain or report as much with
                    // an exception
                    // then proceed, else remove the expanded form and use default form
                    if (getController().getPermissions().canEvaluateExpressions()) {
                        // Evaluates blocking and without notifying trackers, so the range can be
                        // checked before the item is accepted.
                        result = item.evaluate(getController().commands(false, true), false, false, true, false);
                        checked = true;
                        int range = item.getRange();
                        if (range > mMaxRange) {
                            range = mMaxRange;
                            UITask.callOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateExpression(item.getAddressExpression(), CNumberFormat.UNSIGNED.format(mMaxRange,
                                            mMaxRangeBits));
                                }
                            });
                            return;
                        }
                    }
                }

                if (!checked) {
                    result = item.evaluate(getController().commands(false, true), false, false, true, false);
                }
                // Accept the item if evaluation reported a change, if the item is empty, or if it
                // was never evaluated (no permission). An evaluated item that reported no change
                // is silently ignored.
                if (result || item.getAddressExpression().isEmpty() || !item.isEvaluated()) {
                    synchronized (mSavedItems) {
                        mCurrentItem = item;
                        if (item.isValid()) {
                            // if we are revisiting a history entry, just need to update
                            // the current index position to that historical item
                            int index = 0;
                            boolean found = false;
                            for (HistoryItem hist : mSavedItems) {
                                // Identity, not equality, is used here, so only the exact saved
                                // object counts as a revisit; forward and back rely on this to
                                // keep their index.
                                if (hist == item) {
                                    mCurrentItemIndex = index;
                                    found = true;
                                    break;
                                }
                                index++;
                            }
                            // This is a new history item
                            if (!found) {
                                // Trims the list to HISTORY_LIMIT - 1 before inserting, so it
                                // never exceeds the limit after the new entry goes to index 0.
                                while (mSavedItems.size() >= HISTORY_LIMIT) {
                                    mSavedItems.remove(mSavedItems.size() - 1);
                                }
                                mSavedItems.add(0, item);
                                mCurrentItemIndex = 0;
                            }
                        } else {
                            // Invalid items become current but are never saved, and no history
                            // position is highlighted.
                            mCurrentItemIndex = -1;
                        }

                        // Widget work must run on the UI thread. update then fires tracker events
                        // from yet another background task.
                        UITask.callOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                setAddressValidity(mCurrentItem.isValidAddress());
                                setRangeValidity(mCurrentItem.isValidRange());
                                update();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Must be called when the view goes away, otherwise the controller keeps calling this tracker.
     */
    public void dispose() {
        mController.getThreadModel().removeThreadModelListener(this);
        mController.removeDebuggerEventListener(this);
        mController.getState().removeControllerStateChangeListener(this);
    }

    public String getHomeButtonDescription() {
        if (mDefaultItems.size() > 0) {
            return mDefaultItems.get(0).getText(false);
        }
        return mEmptyItem.getText(false);
    }

    /**
     * Goes to the first default (location tracking when enabled), otherwise to the empty item.
     */
    public void home() {
        if (mDefaultItems.size() > 0) {
            updateExpression(mDefaultItems.get(0));
            return;
        } else {
            updateExpression(mEmptyItem);
        }
    }

    /**
     * Forward moves towards index 0, the newest entry. The index is changed before setCurrent
     * runs, and setCurrent sets it again when it finds the same object.
     */
    public void forward() {
        if (canGoForward()) {
            setCurrent(mSavedItems.get(--mCurrentItemIndex), false);
        }
    }

    /**
     * Past the newest entry this wraps to the home default instead of stopping.
     */
    public void forwardAndWrap() {
        if (canGoForward()) {
            setCurrent(mSavedItems.get(--mCurrentItemIndex), false);
        } else {
            home();
        }
    }

    public boolean canGoForward() {
        if (mCurrentItemIndex > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Back moves towards older entries at higher indices.
     */
    public void back() {
        if (canGoBack()) {
            setCurrent(mSavedItems.get(++mCurrentItemIndex), false);
        }
    }

    public boolean canGoBack() {
        if (mCurrentItemIndex < mSavedItems.size() - 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The current item is re-applied after clearing, so if it is valid it becomes the only entry
     * at index 0 once the background task finishes.
     */
    public void clearHistory() {
        HistoryItem current = getCurrentItem();
        mSavedItems.clear();
        mCurrentItemIndex = -1;
        // Ensure the current item is left in tact
        setCurrent(current, false);
        saveState();
    }

    void setAddressValidity(boolean valid) {
        if (mWidget != null && !mWidget.isDisposed()) {
            mWidget.setAddressValidity(valid);
        }
    }

    void setRangeValidity(boolean valid) {
        if (mWidget != null && !mWidget.isDisposed()) {
            mWidget.setRangeValidity(valid);
        }
    }

    /**
     * Only re-applies the enabled state; update also refreshes the text and notifies trackers.
     */
    public void refresh() {
        if (mWidget != null && !mWidget.isDisposed()) {
            mWidget.setEnabled(shouldEnable());
        }
    }

    void update() {
        if (mWidget != null && !mWidget.isDisposed()) {
            mWidget.updateText();
            mWidget.setEnabled(shouldEnable());
        }
        updateEvent(null, IWorkManager.NULL_MANAGER, false);
    }

    /**
     * Unfreezing re-evaluates immediately and forces trackers to refresh, because engine events
     * were ignored while frozen.
     */
    @Override
    public void setFrozen(boolean frozen) {
        mFrozen = frozen;
        if (mWidget != null) {
            mWidget.setEnabled(shouldEnable());
        }
        if (!frozen) {
            // If we are being unfrozen, make sure that we have the latest data from the
            // system
            reevaluateAndUpdate(IWorkManager.NULL_MANAGER, false, false, true);
        }
    }

    @Override
    public boolean canRefresh() {
        return mController.getPermissions().canEvaluateExpressions();
    }

    @Override
    public void doARefresh() {
        // A manual refresh re-evaluates and notifies trackers even if the address is unchanged.
        updateFromEngine(IWorkManager.NULL_MANAGER, true);
    }

    public void updateFromEngine(IWorkManager m, boolean force) {
        reevaluateAndUpdate(m, false, force, true);
    }

    /**
     * Non-blocking evaluation of the current item with updates on; forceRefresh becomes the
     * command's unconditional-update flag.
     */
    private void reevaluateAndUpdate(IWorkManager m, boolean user, boolean forceUpdate, boolean forceRefresh) {
        if (mController.getPermissions().canEvaluateExpressions()) {
            mCurrentItem.evaluate(mController.commands(false, true), true, forceRefresh, false, user);
        }
    }

    /**
     * The manager is incremented before the task is queued and decremented in finally, so its
     * pending-work count stays balanced even if a tracker throws. A null tracker means all
     * trackers.
     */
    private void updateEvent(final IAddressTracker tracker, final IWorkManager manager, final boolean user) {
        final Object reKeyOn = manager.increment();
        Task.callOnAnotherThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tracker == null) {
                        fireTrackerUpdateEvent(manager, user, false);
                    } else {
                        fireTrackerUpdateEvent(tracker, manager, user, false);
                    }
                } finally {
                    manager.decrement(reKeyOn);
                }
            }
        });
    }

    /**
     * Clears every tracker without a work manager or error message, for use when the target starts
     * running.
     */
    private void unsetEvent() {
        Task.callOnAnotherThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mTrackers) {
                    for (IAddressTracker tracker : mTrackers) {
                        tracker.unsetAddress(false, IWorkManager.NULL_MANAGER, false, null);
                    }
                }
            }
        });
    }

    /**
     * Enabled only when connected, not frozen and not forcibly disabled.
     */
    private boolean shouldEnable() {
        if (!mForceDisable && mController != null && mController.isConnected() && !mFrozen) {
            return true;
        }
        return false;
    }

    // TODO: finish cutting over to this interface for all address tracking widgets and
    // historical usage and convert to a register
    // interface. Then we just need to cut over the amalgamation of special xml tag method
    // in ControllerUtility
    public void saveHistoryItemState(XMLWriter writer) {
        // Defaults are removed by equality, so any history entry matching a default is not
        // persisted. The remaining entries are written with indices 0 to count - 1 in newest-first
        // order.
        ArrayList<HistoryItem> usageList = getHistory();
        usageList.removeAll(getDefaultItems());
        if (!usageList.isEmpty()) {
            writer.writeAttribute(COUNT_TAG, usageList.size());
            int count = 0;
            for (HistoryItem historyItem : usageList) {
                String address = historyItem.getAddressExpression();
                writer.writeAttribute(ADDRESS_TAG + count, address);
                String range = historyItem.getRangeExpression();
                writer.writeAttribute(RANGE_TAG + count, range);
                count++;
            }
        }
    }

    /**
     * Restored entries are inserted at indices 0 to count - 1, ahead of existing history and in
     * their saved order. The current item is then re-applied so the index is recomputed.
     */
    public void readHistoryItemState(XMLReader reader) {
        HistoryItem current = getCurrentItem();
        int count = reader.getAttributeAsInteger(COUNT_TAG, 0);
        for (int i = 0; i < count; i++) {
            String address = reader.getAttribute(ADDRESS_TAG + i);
            String range = reader.getAttribute(RANGE_TAG + i);
            mSavedItems.add(i, new HistoryItem(address, range));
        }
        setCurrent(current, false);
    }

    /**
     * With preferDereference, a pointer-typed expression is tracked as is; otherwise "&(expr)" is
     * tried first. Without it, an evaluable expression is tracked directly and anything else is
     * tracked as its address-of form. Example: preferDereference with an int variable "x" tracks
     * "&(x)" if that evaluates.
     */
    public void evaluateExpression(String expression, String rangeExpression, boolean preferDereference) {
        UXValue value = evaluate(expression);
        if (preferDereference) {
            if (value != null && (Object) value.getType() instanceof CPointerType) {
                updateExpression(expression, rangeExpression);
                return;
            }

            // Test Of Value Sent To Address Expression
            String aof = String.format("&(%s)", expression); //$NON-NLS-1$
            if (evaluate(aof) != null) {
                updateExpression(aof, rangeExpression);
                return;
            }
        }

        if (value != null) {
            updateExpression(expression, rangeExpression);
        } else {
            // Value Sent To Address Expression
            String aof = String.format("&(%s)", expression); //$NON-NLS-1$
            updateExpression(aof, rangeExpression);
        }
    }

    /**
     * Blocking evaluation used only to probe expressions; any failure or missing permission gives
     * null.
     */
    private UXValue evaluate(String expression) {
        if (mController.getPermissions().canEvaluateExpressions()) {
            try {
                return mController.commands(false, false)
                        .evaluateExpressionAndWait(mContext.getExecutionContext(), expression, false);
            } catch (Exception e) {
            }
        }
        return null;
    }

    public UXContext getContext() {
        return mContext;
    }

    /**
     * Asks each tracker to persist its state, under the same lock used for notifications.
     */
    private void saveState() {
        synchronized (mTrackers) {
            for (IAddressTracker tracker : mTrackers) {
                tracker.saveState();
            }
        }
    }

    @Override
    public void clearEngineCaches() {
        // Clears the engine caches through the controller when one is present.
        if (mController != null) {
            mController.handleClearEngineCaches(false);
        }
    }
}
