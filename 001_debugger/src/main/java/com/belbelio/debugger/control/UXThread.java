/*
 * Presents one execution context (core, kernel thread, process or thread) to the UI and keeps two
 * pieces of state for it. The first is the last execution status, guarded by a read/write lock.
 * The second is a stack fetched on demand and tracked by the StackState machine. requestStack
 * looks at that state and may call doFetch, which marks the stack FETCHING and then calls run()
 * inline or hands this Runnable to Task; run() stores the fetched stack and fires a
 * threads-changed event. updateStatus stores a new status and, while the target runs or is in
 * semihosting, calls setStackDirty so the next request fetches again. print and
 * printExecutionStatus build the label text, resolving stop breakpoints through
 * getStoppedBreakpoints. Children, core and root fields shape the thread tree.
 */
package com.belbelio.debugger.control;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.breakpoints.BreakpointProperties;
import com.belbelio.debug.core.interfaces.breakpoints.IBreakpoint;
import com.belbelio.debug.core.interfaces.breakpoints.IUserBreakpoint;
import com.belbelio.debug.core.interfaces.breakpoints.UserBreakpointProperties;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.execution.IExecutionStatus;
import com.belbelio.debug.core.interfaces.properties.PropertyException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.ExecutionContextKind;
import com.belbelio.debug.core.interfaces.target.operatingsystem.ExecutionContextProperties;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IOSExecutionContextState;
import com.belbelio.debug.os.stopmode.threads.StopModeThread;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.IStackElement;
import com.belbelio.debug.service.Stack;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.breakpoints.BreakpointModel;
import com.belbelio.debugger.views.breakpoints.UXBreakpoint;
import com.belbelio.eclipse.toolkit.utility.task.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * UI-side view of an execution context (core, process or thread), holding its
 * execution status and a lazily fetched stack.
 */
public class UXThread implements Comparable<UXThread>, Runnable
{
    /**
     * Separator placed between label parts in printThread and printExecutionStatus.
     */
    public static String SPACE = " ";
    /**
     * Compared exactly against the OS state label after it is lower-cased in printThread.
     */
    public static String OS_STATE_RUNNING = "running";
    public static String OS_STATE_DEAD = "dead";
    /**
     * Connection whose permissions, commands, state and thread model this object consults.
     */
    ConnectionController mController;
    IExecutionContext mExecutionContext;
    /**
     * Guarded by this object's monitor. It is replaced only by a fetch that returns non-null and
     * is cleared by setExecutionContext.
     */
    private Stack mStack;
    /**
     * Index into mStack's elements. getCurrentStackElement returns null when it is not below the
     * element count.
     */
    private int mCurrentStackLevel = 0;
    /**
     * Multiplies the service stack limit in updateStackOnEngineThread.
     * incrementStackLimitMultiplier raises it and setExecutionContext resets it to 1.
     */
    private int mStackLimitMultiplier = 1;
    private int mRequestedStackCount = 0; /* the count requested by the last call to updateStackOnEngineThread() */
    /**
     * A set, so adding the same UXThread twice keeps one entry. getChildThreads hands out a copy
     * in no defined order.
     */
    private HashSet<UXThread> mChildren = new HashSet<UXThread>();
    /**
     * Read and written through the synchronized getStackState and setStackState.
     */
    StackState mStackState = StackState.NOT_FETCHED;
    /**
     * Guards mExecutionStatus, with readers in the is* queries and printThread and writers in
     * updateStatus and clearStatus. Being reentrant lets isRunning take the read lock again
     * through isSemihosting.
     */
    private ReentrantReadWriteLock mExecutionStatusLock = new ReentrantReadWriteLock();
    /**
     * Volatile so getExecutionStatus can read it without taking the lock.
     */
    private volatile IExecutionStatus mExecutionStatus;
    /**
     * Volatile so a core set by setCore on one thread is seen by getCore on another.
     */
    private volatile UXThread mCore;
    /**
     * Stays true until setRoot(false) is called.
     */
    private boolean mRoot = true;


    private UXThread(ConnectionController controller)
    {
        mController = controller;
    }


    /**
     * The stack starts NOT_FETCHED and the status starts null, which isStopped reports as stopped.
     */
    public UXThread(ConnectionController controller, IExecutionContext context)
    {
        this(controller);
        mExecutionContext = context;
    }


    /**
     * Both exception types are swallowed, so -1 means the parent could not be read.
     */
    public long getParentIdentifier()
    {
        try
        {
            return mExecutionContext.getContextProperties().getParentIdentifier();
        }
        catch (PropertyException e)
        {
        }
        catch (DebugException e)
        {
        }

        return -1;
    }


    /**
     * Matches by program and stack address rather than by identity, so an element taken from one
     * fetched Stack can be located in another.
     */
    public static boolean stackElementsEqual(IStackElement e1, IStackElement e2)
    {
        if (e1.getProgramAddress().equals(e2.getProgramAddress()) &&
            e1.getStackAddress().equals(e2.getStackAddress()))
            return true;

        return false;
    }


    /**
     * Looks up the enclosing UXContext for this thread and lets it draw the graphic.
     */
    public Image getImage()
    {
        UXContext context = UXContextManager.getInstance().findThreadContext(this);
        return UXContext.createThreadGraphic(context, this, true);
    }


    /**
     * Linear scan that returns the index of the first matching element, or -1 when there is no
     * stack or no match.
     */
    public synchronized int getStackLevel(IStackElement element)
    {
        if (mStack != null)
        {
            int i = 0;

            for (IStackElement e : mStack.getElements())
            {
                if (stackElementsEqual(e, element))
                    return i;

                i++;
            }

            return -1;
        }

        return -1;
    }


    /**
     * Identity comparison against the thread model's current thread.
     */
    public boolean isCurrentThread()
    {
        if (mController.getThreadModel().getCurrentThread() == this)
            return true;

        return false;
    }


    /**
     * Picks the kind word and the id word for each context kind. Cores use DEVICE and all others
     * use PID; any other kind appends nothing.
     */
    synchronized public void print(StyledString ss, StyledString.Styler mainStyle, StyledString.Styler grayStyle,
        StyledString.Styler stateStyle, boolean truncate, String name)
    {
        switch (mExecutionContext.getKind())
        {
            case CORE:
                printThread(ss, mainStyle, grayStyle, stateStyle, UXThread_LS.CORE,
                    UXThread_LS.DEVICE, truncate, name);
                break;
            case KERNEL_THREAD:
                printThread(ss, mainStyle, grayStyle, stateStyle, UXThread_LS.KERNEL_THREAD,
                    UXThread_LS.PID, truncate, name);
                break;
            case USER_PROCESS:
                printThread(ss, mainStyle, grayStyle, stateStyle, UXThread_LS.PROCESS,
                    UXThread_LS.PID, truncate, name);
                break;
            case USER_THREAD:
                printThread(ss, mainStyle, grayStyle, stateStyle, UXThread_LS.THREAD,
                    UXThread_LS.PID, truncate, name);
                break;
            default:
                break;
        }
    }


    /**
     * Output is the name (or the kind word), then NUM and the debugger id, then the core state,
     * then an optional grey suffix. For example "main", id 3, running while the OS says dead gives
     * main, NUM3, RUNNING and then (PID <context id> OS_DEAD).
     */
    private void printThread(StyledString ss, StyledString.Styler mainStyle, StyledString.Styler grayStyle,
        StyledString.Styler stateStyle, String nameType, String idType, boolean truncate, String name)
    {
        /*
         * Prefix
         */

        if (name == null)
            name = mExecutionContext.getName();

        // A null name from the context or an empty name falls back to the kind word such as
        // THREAD.
        if (name != null && !name.isEmpty())
            ss.append(name, mainStyle);
        else
            ss.append(nameType, mainStyle);

        long id = getIdentifier();

        // getIdentifier returns -1 when no id is available, so the number is hidden then as well
        // as when truncating.
        if (!truncate && id >= 0)
            ss.append(SPACE.concat(UXThread_LS.NUM).concat(Long.toString(id)), mainStyle);

        /*
         * Suffix
         */

        /* get state */
        IOSExecutionContextState osState = null;

        // The OS state is optional. Either exception leaves osState null, which also suppresses
        // the whole bracketed suffix below.
        try
        {
            osState = ((mExecutionContext.getContextProperties() != null)
                       && mExecutionContext.getContextProperties().contains(
                         ExecutionContextProperties.OS_EXEC_CONTEXT_STATE) ? (IOSExecutionContextState)mExecutionContext
                .getContextProperties().getProperty(
                    ExecutionContextProperties.OS_EXEC_CONTEXT_STATE) : null);
        }
        catch (PropertyException e)
        {
            //this just means we can't show OS_EXEC_CONTEXT_STATE, so ignore if we can't get it
        }
        catch (DebugException e)
        {
        }


        String coreState = null;
        String threadState = null;

        // Holding the read lock keeps coreState and the comparisons below based on the same status
        // object even if updateStatus runs concurrently.
        mExecutionStatusLock.readLock().lock();

        try
        {
            coreState = printExecutionStatus(mController, mExecutionStatus);

            if (osState != null)
            {
                String rawThreadState = osState.getLabel().toLowerCase();

                // The OS state word is shown only when it disagrees with the debugger: running
                // while the OS says dead, or stopped while the OS says running or dead. Agreeing
                // states leave threadState null.
                if (mExecutionStatus != null)
                {
                    if (mExecutionStatus.isRunning())
                    {
                        if (rawThreadState.equals(OS_STATE_DEAD))
                        {
                            threadState = UXThread_LS.OS_DEAD;
                        }
                    }
                    else if (mExecutionStatus.isStopped())
                    {
                        if (rawThreadState.equals(OS_STATE_RUNNING))
                        {
                            threadState = UXThread_LS.OS_RUNNING;
                        }
                        else if (rawThreadState.equals(OS_STATE_DEAD))
                        {
                            threadState = UXThread_LS.OS_DEAD;
                        }
                    }
                }
            }
        }
        finally
        {
            mExecutionStatusLock.readLock().unlock();
        }

        ss.append(SPACE);
        ss.append(coreState, stateStyle);

        if (osState != null)
        {
            ss.append(" (", grayStyle);

            ss.append(idType, grayStyle);
            ss.append(SPACE);
            // This is the context's own identifier, not the debugger identifier printed after NUM
            // above.
            ss.append(Long.toString(getExecutionContext().getIdentifier()), grayStyle);

            if (threadState != null)
            {
                ss.append(SPACE);
                ss.append(threadState, grayStyle);
            }

            ss.append(")", grayStyle);
        }
    }


    /**
     * Predicates are tested in a fixed order and the first match wins. Semihosting is therefore
     * reported before application end and breakpoints, the generic stop comes last among stops,
     * and anything unmatched gives UNKNOWN.
     */
    public static String printExecutionStatus(ConnectionController controller, IExecutionStatus status)
    {
        if (status == null)
            return "";

        if (status.isRunning())
        {
            return UXThread_LS.RUNNING;
        }
        else if (status.isSuspendedDueToSemihostingOperation())
        {
            return UXThread_LS.SEMIHOSTING;
        }
        else if (status.isStoppedDueToApplicationEnd())
        {
            return UXThread_LS.APPLICATION_EXIT;
        }
        else if (status.isStoppedDueToBreakpoint())
        {
            // With no known user breakpoint the text is generic. One breakpoint gives either the
            // read-only text or NUM plus its engine id. Several give a comma list, e.g. ids 2 and
            // 5 yield STOPPED_ON_BREAKPOINTS then NUM2, NUM5.
            List<UXBreakpoint> breakpoints = getStoppedBreakpoints(controller, status);

            if (breakpoints.isEmpty())
            {
                return UXThread_LS.STOPPED_ON_BREAKPOINT;
            }

            if (breakpoints.size() == 1)
            {
                UXBreakpoint bp = breakpoints.get(0);

                if (bp.isReadOnly())
                {
                    return UXThread_LS.STOPPED_ON_READONLY_BREAKPOINT;
                }

                return UXThread_LS.STOPPED_ON_BREAKPOINT + SPACE + UXThread_LS.NUM +
                    bp.getEngineBreakpoint().getId();
            }

            StringBuilder sb = new StringBuilder(UXThread_LS.STOPPED_ON_BREAKPOINTS);
            boolean first = true;

            for (UXBreakpoint bp : breakpoints)
            {
                if (first)
                    first = false;
                else
                    sb.append(", ");

                if (bp.isReadOnly())
                    sb.append(UXThread_LS.READ_ONLY);
                else
                    sb.append(UXThread_LS.NUM).append(bp.getEngineBreakpoint().getId());
            }

            return sb.toString();
        }
        else if (status.isStoppedDueToCompletedFunctionCall())
        {
            return UXThread_LS.STOPPED_ON_FUNCTION;
        }
        else if (status.isStoppedDueToInstructionStep())
        {
            return UXThread_LS.STOPPED_ON_STEPI;
        }
        else if (status.isStoppedDueToSignal())
        {
            // If the signal number cannot be read, the label is shown without it.
            try
            {
                return UXThread_LS.STOPPED_ON_SIGNAL + SPACE + status.getStopSignalNumber();
            }
            catch (DebugException e)
            {
                return UXThread_LS.STOPPED_ON_SIGNAL;
            }
        }
        else if (status.isStoppedDueToUnknownBreakpoint())
        {
            return UXThread_LS.STOPPED_ON_BREAKPOINT;
        }
        else if (status.isStopped())
        {
            return UXThread_LS.STOPPED;
        }
        else if (status.isTerminated())
        {
            return UXThread_LS.TERMINATED;
        }
        else if (status.isHeldInReset())
        {
            return UXThread_LS.RESET;
        }
        else if (status.isPoweredDown())
        {
            return UXThread_LS.POWERDOWN;
        }

        return UXThread_LS.UNKNOWN;
    }


    /* For when we stop due to a breakpoint this determines which breakpoint it is.
     * Only returns user breakpoints known to the breakpoint model of the given controller.
     */
    public static List<UXBreakpoint> getStoppedBreakpoints(ConnectionController controller,
        IExecutionStatus state)
    {
        // A set, so a UX breakpoint matched by several stop breakpoints with the same ID appears
        // once.
        Set<UXBreakpoint> stoppedBreakpoints = new HashSet<UXBreakpoint>();

        if (state != null && state.isStoppedDueToBreakpoint())
        {
            List<IBreakpoint> breakpoints = state.getStopBreakpoints();

            for (IBreakpoint bp : breakpoints)
            {
                BreakpointProperties props = bp.getBreakpointProperties();

                // A stop breakpoint whose properties cannot be read is skipped, and the loop
                // continues with the rest.
                try
                {
                    IUserBreakpoint userBreakpoint = props.getUserBreakpoint();

                    if (userBreakpoint != null)
                    {
                        UserBreakpointProperties userProps = userBreakpoint.getUserBreakpointProperties();

                        Integer breakpointId = (Integer)userProps
                            .getProperty(UserBreakpointProperties.ID_PROPERTY);

                        if (breakpointId != null)
                        {
                            BreakpointModel model = ConnectionManager.getInstance()
                                .getBreakpointModel();

                            // Scans every UX breakpoint of the controller for each stop
                            // breakpoint, matching on the engine id. Entries without an engine
                            // breakpoint are ignored.
                            for (UXBreakpoint uxBreakpoint : model.listUXBreakpoints(controller))
                            {
                                Breakpoint engineBreakpoint = uxBreakpoint.getEngineBreakpoint();

                                if (engineBreakpoint != null &&
                                    engineBreakpoint.getId() == breakpointId.intValue())
                                    stoppedBreakpoints.add(uxBreakpoint);
                            }
                        }
                    }
                }
                catch (PropertyException e)
                {
                }
                catch (DebugException e)
                {
                }
            }
        }

        List<UXBreakpoint> list = new ArrayList<UXBreakpoint>(stoppedBreakpoints);
        // Sorted by UXBreakpoint's natural order so the printed list has a stable order.
        Collections.sort(list);

        return list;
    }


    synchronized public String getName()
    {
        return mExecutionContext.getName();
    }


    /**
     * Unstyled, untruncated label using the context's own name.
     */
    synchronized public String getText()
    {
        StyledString ss = new StyledString();
        print(ss, null, null, null, false, null);
        return ss.getString();
    }


    @Override
    public String toString()
    {
        return getText();
    }


    public ConnectionController getController()
    {
        return mController;
    }


    /* Lazily gets the stack if not already fetched */
    public boolean requestStack(boolean force, boolean blocking)
    {
        // Returns false only when permissions deny the update, and true otherwise even if nothing
        // was fetched. Every state except FETCHED starts a fetch, FETCHING included, so a request
        // during a fetch starts another.
        if (!mController.getPermissions().canUpdateThread(this))
            return false;

        StackState state = getStackState();

        switch (state)
        {
            case OBSOLETE:
            case NOT_FETCHED:
            case FETCHING:
            case FAILED:
                doFetch(blocking);
                break;

            // An existing stack is kept unless force is set, as incrementStackLimitMultiplier
            // does.
            case FETCHED:
                if (force)
                    doFetch(blocking);
                else
                    // no need to do anything: we are happy with having something already
                    ;

                break;

            default:
                break;
        }

        return true;
    }


    /**
     * Fetches through a debug service directly instead of through Commands. A null service returns
     * without touching the state or firing an event.
     */
    public void updateStackOnEngineThread(IDebugService service)
    {
        if (service == null)
            return;

        IExecutionContext context = getExecutionContext();
        setStackState(StackState.FETCHING);

        try
        {
            // For example, limit 64 with multiplier 2 requests 129 elements. A limit of 0 gives 1,
            // and a product that overflows to a negative value also falls below 2; both become
            // unlimited.
            int count = service.getStackLimit() * getStackLimitMultiplier() + 1;

            if (count < 2)
                count = Integer.MAX_VALUE;

            // Recorded before the engine call so getRequestedStackCount reflects the request in
            // flight.
            setRequestedStackCount(count);
            Stack stack = service.getStack(context, count);

            // The state check and the store happen under the same monitor as setStackDirty, so a
            // dirty mark cannot slip in between them.
            synchronized (this)
            {
                if (stack != null)
                {
                    mStack = stack;

                    // A setStackDirty during the engine call leaves the state OBSOLETE, so the
                    // result is not presented as current.
                    if (getStackState() != StackState.OBSOLETE)
                        setStackState(StackState.FETCHED);
                }
                else
                {
                    // The previous mStack is kept; only the state reports the failure.
                    setStackState(StackState.FAILED);
                }
            }
        }
        catch (DebugException exception)
        {
            DebuggerPlugin.log("Failed to update stack: " + getName(), exception);
            setStackState(StackState.FAILED);
        }
        finally
        {
            // Fires on success, on a null stack and on an exception alike.
            mController.getThreadModel().fireThreadsChangedEvent(this);
        }
    }


    /**
     * The state is set before starting, so a setStackDirty during the fetch turns it OBSOLETE and
     * run() will not mark the result FETCHED.
     */
    private void doFetch(boolean blocking)
    {
        setStackState(StackState.FETCHING);

        // When blocking, run() executes on the caller's thread; otherwise this Runnable is handed
        // to Task.
        if (blocking)
            run();
        else
            Task.callOnAnotherThread(this);
    }


    public synchronized Stack getStack()
    {
        return mStack;
    }


    /**
     * Returns null while OBSOLETE even though mStack still holds the old frames, which getStack
     * keeps returning.
     */
    public synchronized IStackElement getCurrentStackElement()
    {
        if (mStack == null || mStackState == UXThread.StackState.OBSOLETE)
            return null;

        int level = getCurrentStackLevel();

        if (mStack.getElements().size() > level)
            return mStack.getElements().get(level);

        return null;
    }


    /**
     * Tolerates a null thread; the result is null when no current element exists.
     */
    public static IAddress getCurrentProgramAddress(UXThread thread)
    {
        IAddress address = null;

        if (thread != null)
        {
            IStackElement element = thread.getCurrentStackElement();

            if (element != null)
                address = element.getProgramAddress();
        }

        return address;
    }


    /**
     * Falls back to the service when given, else to a waiting command on the thread's controller.
     * Any of the three exceptions leaves the result null.
     */
    public static IAddress getCurrentProgramAddress(UXThread thread, IDebugService service)
    {
        IAddress address = getCurrentProgramAddress(thread);

        if (address == null)
        {
            try
            {
                if (service != null)
                    address = service.getExecutionAddress();
                else if (thread != null)
                    address = thread.getController().commands(false, false)
                        .getExecutionAddressAndWait();
            }
            catch (DebugException e)
            {
            }
            catch (InterruptedException e)
            {
            }
            catch (ExecutionException e)
            {
            }
        }

        return address;
    }


    synchronized public IExecutionContext getExecutionContext()
    {
        return mExecutionContext;
    }


    /**
     * Switching context discards the stack and resets level and multiplier. The execution status,
     * children and core are left as they are.
     */
    synchronized public void setExecutionContext(IExecutionContext context)
    {
        /* reset the stack counter */
        mExecutionContext = context;
        mStack = null;
        setStackState(StackState.NOT_FETCHED);
        mCurrentStackLevel = 0;
        mStackLimitMultiplier = 1;
    }


    synchronized public void setCurrentStackLevel(int currentStackLevel)
    {
        mCurrentStackLevel = currentStackLevel;
    }


    synchronized public int getCurrentStackLevel()
    {
        return mCurrentStackLevel;
    }


    /**
     * getStackLevel returns -1 when the element is absent, so this is false then unless the
     * current level was set to -1.
     */
    synchronized public boolean isCurrentStackElement(IStackElement stackElement)
    {
        if (getCurrentStackLevel() == getStackLevel(stackElement))
            return true;

        return false;
    }


    /**
     * The counter is raised under the monitor, and the forced non-blocking refetch is started
     * after releasing it.
     */
    public void incrementStackLimitMultiplier()
    {
        synchronized (this)
        {
            mStackLimitMultiplier++;
        }

        requestStack(true, false);
    }


    public synchronized int getStackLimitMultiplier()
    {
        return mStackLimitMultiplier;
    }


    @Override
    public void run()
    {
        // This return happens before the try, so no threads-changed event fires when permission is
        // denied.
        if (!mController.getPermissions().canUpdateThread(this))
        {
            setStackState(StackState.OBSOLETE);
            return;
        }

        try
        {
            Commands commands = mController.commands(false, false);
            // Waits for the engine result on the current thread, which is the Task thread when
            // doFetch was non-blocking.
            Stack stack = commands.getStackAndWait(this);

            synchronized (this)
            {
                if (stack != null)
                {
                    mStack = stack;
                    if (getStackState() != StackState.OBSOLETE)
                        setStackState(StackState.FETCHED);
                }
                else
                    setStackState(StackState.FAILED);
            }
        }
        catch (Exception exception)
        {
            // Any exception, interruption included, is logged and leaves the old mStack in place.
            DebuggerPlugin.log(exception);
            setStackState(StackState.FAILED);
        }
        finally
        {
            mController.getThreadModel().fireThreadsChangedEvent(this);
        }
    }


    @Override
    synchronized public int compareTo(UXThread other)
    {
        // Orders first by the kind enum's declaration order, then by debugger identifier
        // ascending, so unknown ids (-1) sort first within a kind. Longs are compared rather than
        // subtracted, so large ids cannot overflow the result.
        int diff = getKind().ordinal() - other.getKind().ordinal();

        if (diff != 0)
            return diff;

        long id1 = getIdentifier();
        long id2 = other.getIdentifier();

        if (id1 < id2)
            return -1;

        if (id1 > id2)
            return 1;

        return 0;
    }


    synchronized public StackState getStackState()
    {
        return mStackState;
    }


    synchronized void setStackState(StackState state)
    {
        mStackState = state;
    }


    /**
     * Written without the monitor, unlike the stack fields.
     */
    public void setRequestedStackCount(int count)
    {
        mRequestedStackCount = count;
    }


    /**
     * The children set is not guarded by any lock here.
     */
    public void clearChildren()
    {
        mChildren.clear();
    }


    public void addChild(UXThread thread)
    {
        mChildren.add(thread);
    }


    public List<UXThread> getChildThreads()
    {
        return new ArrayList<UXThread>(mChildren);
    }


    /**
     * Returns -1 when the context is null or has no debugger id; the latter is logged.
     */
    public static long getIdentifier(IExecutionContext context)
    {
        if (context != null)
            try
            {
                return context.getDebuggerIdentifier();
            }
            catch (DebugException exception)
            {
                DebuggerPlugin.log("No id for context: " + context.getName(), exception);
            }

        return -1;
    }


    public long getIdentifier()
    {
        return getIdentifier(mExecutionContext);
    }


    public ExecutionContextKind getKind()
    {
        return mExecutionContext.getKind();
    }


    /**
     * Stop-mode threads wrapping another context under UNDERLYING_EXEC_CONTEXT take the trace id
     * from the wrapped context. The result is null when it cannot be read.
     */
    public String getTraceIdentifier()
    {
        try
        {
            ExecutionContextProperties props = mExecutionContext.getContextProperties();
            IExecutionContext threadTraceIdHolder;

            if (props.contains(StopModeThread.UNDERLYING_EXEC_CONTEXT))
            {
                threadTraceIdHolder = (IExecutionContext)props
                    .getProperty(StopModeThread.UNDERLYING_EXEC_CONTEXT);
            }
            else
            {
                threadTraceIdHolder = mExecutionContext;
            }

            return threadTraceIdHolder.getContextProperties().getTraceIdentifier();
        }
        catch (PropertyException e)
        {
        }
        catch (DebugException e)
        {
        }

        return null;
    }


    /**
     * Null status means not semihosting.
     */
    public boolean isSemihosting()
    {
        mExecutionStatusLock.readLock().lock();

        try
        {
            return (mExecutionStatus != null && mExecutionStatus
                .isSuspendedDueToSemihostingOperation());
        }
        finally
        {
            mExecutionStatusLock.readLock().unlock();
        }
    }


    /**
     * A semihosting suspension counts as running. isSemihosting takes the read lock again, which
     * the reentrant lock allows.
     */
    public boolean isRunning()
    {
        mExecutionStatusLock.readLock().lock();

        try
        {
            return (mExecutionStatus != null && (isSemihosting() || mExecutionStatus.isRunning()));
        }
        finally
        {
            mExecutionStatusLock.readLock().unlock();
        }
    }


    /**
     * A null status counts as stopped, unlike the other queries, where null gives false.
     */
    public boolean isStopped()
    {
        mExecutionStatusLock.readLock().lock();

        try
        {
            return (mExecutionStatus == null || mExecutionStatus.isStopped());
        }
        finally
        {
            mExecutionStatusLock.readLock().unlock();
        }
    }


    public boolean isTerminated()
    {
        mExecutionStatusLock.readLock().lock();

        try
        {
            return (mExecutionStatus != null && mExecutionStatus.isTerminated());
        }
        finally
        {
            mExecutionStatusLock.readLock().unlock();
        }
    }


    public boolean isPoweredDown()
    {
        mExecutionStatusLock.readLock().lock();

        try
        {
            return (mExecutionStatus != null && mExecutionStatus.isPoweredDown());
        }
        finally
        {
            mExecutionStatusLock.readLock().unlock();
        }
    }


    public boolean isHeldInReset()
    {
        mExecutionStatusLock.readLock().lock();

        try
        {
            return (mExecutionStatus != null && mExecutionStatus.isHeldInReset());
        }
        finally
        {
            mExecutionStatusLock.readLock().unlock();
        }
    }


    /**
     * FETCHING, FETCHED and FAILED all become OBSOLETE, while NOT_FETCHED and OBSOLETE stay as
     * they are. The event fires in every case, outside the monitor.
     */
    public void setStackDirty()
    {
        synchronized (this)
        {
            switch (getStackState())
            {
                case FETCHING:

                case FETCHED:
                    setStackState(StackState.OBSOLETE);
                    break;

                case FAILED:
                    setStackState(StackState.OBSOLETE);
                    break;

                default:
                    break;
            }
        }

        /* If viewing threads update them */
        mController.getThreadModel().fireThreadsChangedEvent(this);
    }


    /* Returns true if there was a status to clear, false otherwise */
    public boolean clearStatus()
    {
        // The write lock excludes every reader while the status is cleared.
        mExecutionStatusLock.writeLock().lock();

        try
        {
            if (mExecutionStatus == null)
                return false;

            mExecutionStatus = null;
        }
        finally
        {
            mExecutionStatusLock.writeLock().unlock();
        }

        // The stack state is not touched by clearing the status.
        return true;
    }


    /* Stores the new status if it has changed. When the connection state is consistent
       and the target is running or suspended for semihosting, the stack is marked dirty
       so that a later requestStack fetches it again. */
    public void updateStatus(IExecutionStatus status)
    {
        // The first status is always stored; later ones only when hasStatusChanged says so. An
        // unchanged status returns before the stack is marked dirty. The status must be non-null
        // because status.isRunning is called below.
        mExecutionStatusLock.writeLock().lock();

        try
        {
            if (mExecutionStatus != null && !status.hasStatusChanged())
                return;

            mExecutionStatus = status;
        }
        finally
        {
            mExecutionStatusLock.writeLock().unlock();
        }

        // The write lock is already released, so setStackDirty and the listeners it fires run
        // without it. While the connection state is not consistent, the stack is left as it is.
        if (mController.getState().isConsistent())
        {
            if (status.isRunning())
                setStackDirty();
            else if (status.isSuspendedDueToSemihostingOperation())
                setStackDirty();
        }
    }


    /**
     * Unlocked read, relying on the field being volatile.
     */
    public IExecutionStatus getExecutionStatus()
    {
        return mExecutionStatus;
    }


    public int getRequestedStackCount()
    {
        return mRequestedStackCount;
    }


    /**
     * False when there is no context or the query fails; failures are logged.
     */
    public boolean isActiveContext()
    {
        try
        {
            if (mExecutionContext != null && mExecutionContext.isActiveContext())
                return true;
        }
        catch (PropertyException exception)
        {
            DebuggerPlugin.log(exception);
        }
        catch (DebugException exception)
        {
            DebuggerPlugin.log(exception);
        }

        return false;
    }


    public void setCore(UXThread core)
    {
        mCore = core;
    }


    public UXThread getCore()
    {
        return mCore;
    }


    public void setRoot(boolean isRoot)
    {
        mRoot = isRoot;
    }


    public boolean isRoot()
    {
        return mRoot;
    }


    /**
     * NOT_FETCHED at start and after a context change, and FETCHING while a fetch runs. FETCHED
     * follows success, OBSOLETE follows setStackDirty, and FAILED follows a null stack or an
     * exception. Every state but FETCHED makes requestStack fetch.
     */
    public static enum StackState
    {
        NOT_FETCHED, FETCHING, FETCHED, OBSOLETE, FAILED;
    }
}
