/* Stand-in for the debugger engine (not served): one simulated Arm core behind every connection kind. It computes every answer from its input: the ELF images it is given, its own memory and registers, breakpoints and the commands it runs; events go to the observers on its own event thread. */
package com.belbelio.debug.simulator;

import com.belbelio.debug.core.engine.connection.ConnectionEventManager;
import com.belbelio.debug.core.imagereader.nelf.ELFFile;
import com.belbelio.debug.core.interfaces.addresses.AddressRangeFactory;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.addresses.IAddressRange;
import com.belbelio.debug.core.interfaces.breakpoints.BreakpointProperties;
import com.belbelio.debug.core.interfaces.breakpoints.IBreakpoint;
import com.belbelio.debug.core.interfaces.breakpoints.IUserBreakpoint;
import com.belbelio.debug.core.interfaces.breakpoints.UserBreakpointProperties;
import com.belbelio.debug.core.interfaces.connection.ConnectionProperties;
import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.events.AboutToRunEvent;
import com.belbelio.debug.core.interfaces.events.ApplicationExitValueEvent;
import com.belbelio.debug.core.interfaces.events.ConnectEvent;
import com.belbelio.debug.core.interfaces.events.DirectoryMappingAddedEvent;
import com.belbelio.debug.core.interfaces.events.DisconnectEvent;
import com.belbelio.debug.core.interfaces.events.DisconnectingEvent;
import com.belbelio.debug.core.interfaces.events.ExecutionContextChangedEvent;
import com.belbelio.debug.core.interfaces.events.ExecutionContextCreatedEvent;
import com.belbelio.debug.core.interfaces.events.ExecutionStateChangedEvent;
import com.belbelio.debug.core.interfaces.events.IEvent;
import com.belbelio.debug.core.interfaces.events.ISingleEventObserver;
import com.belbelio.debug.core.interfaces.events.InstructionOperationEvent;
import com.belbelio.debug.core.interfaces.events.ResetEvent;
import com.belbelio.debug.core.interfaces.events.StackChangedEvent;
import com.belbelio.debug.core.interfaces.execution.IExecutionStatus;
import com.belbelio.debug.core.interfaces.expressions.ByteOrder;
import com.belbelio.debug.core.interfaces.image.ImageFormat;
import com.belbelio.debug.core.interfaces.image.ImageLoadedEvent;
import com.belbelio.debug.core.interfaces.image.ImageUnloadedEvent;
import com.belbelio.debug.core.interfaces.registers.RegisterSetKey;
import com.belbelio.debug.core.interfaces.semihosting.SemihostingReadFromConsoleEvent;
import com.belbelio.debug.core.interfaces.settings.SettingsException;
import com.belbelio.debug.core.interfaces.target.abstraction.IAddressSpace;
import com.belbelio.debug.core.interfaces.target.abstraction.IArchitecture;
import com.belbelio.debug.core.interfaces.target.abstraction.IInstructionSet;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.ARMConnectionProperties;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.ARMInstructionSets;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.ArchitectureARMv6M;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.ArchitectureARMv7M;
import com.belbelio.debug.core.interfaces.target.abstraction.arm.addresses.ARMAddressSpaces;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilitiesTree;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilityKey;
import com.belbelio.debug.core.interfaces.target.connection.IExecutionContextCluster;
import com.belbelio.debug.core.interfaces.target.connection.ITargetMessageListener;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.dtsl.impl.FileTraceCapture;
import com.belbelio.debug.icodec.InstructionDecoder;
import com.belbelio.debug.icodec.swig.GenericBranchImmOperation;
import com.belbelio.debug.icodec.swig.GenericInstruction;
import com.belbelio.debug.icodec.swig.GenericInstructionMajorOpcode;
import com.belbelio.debug.logging.IConsole;
import com.belbelio.debug.logging.IConsoleMessage;
import com.belbelio.debug.logging.LogFactory;
import com.belbelio.debug.service.IConnectionHolder;
import com.belbelio.debug.service.ICompilationUnit;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.IFunction;
import com.belbelio.debug.service.IImage;
import com.belbelio.debug.service.ISourceFile;
import com.belbelio.debug.service.ISourceLocation;
import com.belbelio.debug.service.ISourceStatement;
import com.belbelio.debug.service.IStackElement;
import com.belbelio.debug.service.IWatchpointService;
import com.belbelio.debug.service.Signal;
import com.belbelio.debug.service.SourceLocation;
import com.belbelio.debug.service.Stack;
import com.belbelio.debug.service.address.descriptions.IAddressInformation;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debug.service.breakpoints.IBreakpointService;
import com.belbelio.debug.service.breakpoints.StoppedUserBreakpointEvent;
import com.belbelio.debug.service.datamodel.IDataModelService;
import com.belbelio.debug.service.disassembly.IDisassembleService;
import com.belbelio.debug.service.dynamicobjects.IDynamicObjectService;
import com.belbelio.debug.service.memory.IMemoryService;
import com.belbelio.debug.service.memorymap.IMemoryMapService;
import com.belbelio.debug.service.registers.IRegisterValueService;
import com.belbelio.debug.service.settings.ISettingsService;
import com.belbelio.debug.service.symbols.ISymbolService;
import com.belbelio.debug.service.threads.IThread;
import com.belbelio.debug.service.types.ITypeService;
import com.belbelio.debug.service.types.ITypeStructure;
import com.belbelio.debug.service.variables.IValueService;
import com.belbelio.debug.service.variables.IVariable;
import com.belbelio.debug.service.variables.Value;
import com.belbelio.util.Tuple;
import com.belbelio.util.TupleList;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

final class Sim implements IDebugService, IConnection, IConnectionHolder
{
    enum State
    {
        STOPPED, RUNNING, EXITED, DISCONNECTED
    }

    enum Reason
    {
        CONNECT, BREAKPOINT, STEP, SOURCE_STEP, HALT, FUNCTION_DONE, EXIT, RESET
    }

    final ConnectionProperties mProperties;
    private final IConsole mConsole;
    final Memory mMemory = new Memory(this);
    final Registers mRegisters = new Registers(this);
    final Symbols mSymbols = new Symbols(this);
    final Values mValues = new Values(this);
    final Breakpoints mBreakpoints = new Breakpoints(this);
    final Disassembler mDisassembler = new Disassembler(this);
    final Commands mCommands = new Commands(this);
    final OsData mOs;
    private final Capabilities mCapabilities = new Capabilities();
    private final ExecutorService mEvents = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Simulated target events");
        t.setDaemon(true);
        return t;
    });
    private final List<ISingleEventObserver<?>> mObservers = new CopyOnWriteArrayList<>();
    private final List<ITargetMessageListener> mMessageListeners = new CopyOnWriteArrayList<>();
    private final Map<Image, Map<Long, Long>> mCallSites = new HashMap<>();
    final List<Signal> mSignals = new ArrayList<>();
    private final List<File> mSourceDirs = new CopyOnWriteArrayList<>();
    private TupleList<String, String> mSubstitutes = new TupleList<>();
    private File mWorkingDirectory = new File(System.getProperty("user.dir"));
    private File mSysroot;
    private String mSoLibPath = "";
    private String mDebugFrom = "main";
    private int mStackLimit = 64;
    /** The frame selected in the stack, 0 the PC's; back to 0 when the core runs, resets or its PC is written. */
    private int mStackLevel;
    private State mState = State.STOPPED;
    private Reason mReason = Reason.CONNECT;
    private Breakpoint mStopBreakpoint;
    private boolean mFreeRunning;
    private boolean mStatusChanged;
    private Thread mApplication;
    private Image mMain;
    private IArchitecture mArchitecture = new ArchitectureARMv7M();
    GdbLink mGdb;

    Sim(ConnectionProperties properties, String deviceFilter, IConsole console)
    {
        mProperties = properties;
        mConsole = console;
        // the device is the core the configuration names (e.g. "Cortex-M4"), or a device number
        String core = deviceFilter == null || deviceFilter.matches("\\d*") ? null : deviceFilter;
        mOs = new OsData(this, core);
        if (core != null && core.matches("(?i)cortex-a.*|cortex-r.*|arm\\d.*"))
        {
            mArchitecture = new GenericArchitecture(10);
        }
        else if (core != null && core.matches("(?i)cortex-m(0|1|23).*"))
        {
            mArchitecture = new ArchitectureARMv6M();
        }
        for (String[] s : new String[][] { { "SIGHUP", "Hangup" }, { "SIGINT", "Interrupt" }, { "SIGQUIT", "Quit" },
            { "SIGILL", "Illegal instruction" }, { "SIGTRAP", "Trace trap" }, { "SIGABRT", "Aborted" },
            { "SIGBUS", "Bus error" }, { "SIGFPE", "Arithmetic exception" }, { "SIGKILL", "Killed" },
            { "SIGSEGV", "Segmentation fault" }, { "SIGPIPE", "Broken pipe" }, { "SIGALRM", "Alarm clock" },
            { "SIGTERM", "Terminated" }, { "SIGUSR1", "User defined signal 1" }, { "SIGUSR2", "User defined signal 2" } })
        {
            mSignals.add(new Signal(s[0], s[1], !s[0].equals("SIGALRM"), true));
        }
    }

    static IAddress address(long address)
    {
        return ARMAddressSpaces.VIRTUAL.getZeroAddress().addOffset(address);
    }

    /** Makes the connection: the core is there, stopped unless the properties say otherwise. */
    Sim connect() throws DebugException
    {
        mGdb = GdbLink.open(mProperties);
        post(new ConnectEvent(this));
        post(new ExecutionContextCreatedEvent(this, mOs.mCore));
        mOs.connect();
        if (Boolean.FALSE.equals(mProperties.getProperty(ConnectionProperties.STOP_ON_CONNECT)))
        {
            mState = State.RUNNING;
            mFreeRunning = true;
            startApplication();
        }
        postState();
        print(IConsoleMessage.Category.OUTPUT_INFO, "Connected to the simulated target"
            + (mProperties.contains(ConnectionProperties.NAME) ? " " + mProperties.getProperty(ConnectionProperties.NAME) : ""));
        return this;
    }

    // ---- events and output

    void post(IEvent event)
    {
        try
        {
            mEvents.execute(() -> dispatch(event));
        }
        catch (RejectedExecutionException e)
        {
            // disconnected: no more events
        }
    }

    void later(Runnable task)
    {
        try
        {
            mEvents.execute(task);
        }
        catch (RejectedExecutionException e)
        {
            // disconnected
        }
    }

    @SuppressWarnings("unchecked")
    private void dispatch(IEvent event)
    {
        for (ISingleEventObserver<?> o : mObservers)
        {
            try
            {
                if (o.getEventClass().isInstance(event))
                {
                    ((ISingleEventObserver<Object>) o).observeEvent(event);
                }
            }
            catch (RuntimeException e)
            {
                ConnectionEventManager.reportError(e);
            }
        }
    }

    void print(IConsoleMessage.Category category, String text)
    {
        if (mConsole != null)
        {
            mConsole.print(LogFactory.message(category, text.endsWith("\n") ? text : text + "\n"));
        }
        LogFactory.log(category, text);
    }

    @Override
    public void addEventObserver(ISingleEventObserver<?> observer)
    {
        mObservers.add(observer);
    }

    @Override
    public void removeEventObserver(ISingleEventObserver<?> observer)
    {
        mObservers.remove(observer);
    }

    @Override
    public void addTargetMessageListener(ITargetMessageListener listener)
    {
        mMessageListeners.add(listener);
    }

    @Override
    public void removeTargetMessageListener(ITargetMessageListener listener)
    {
        mMessageListeners.remove(listener);
    }

    @Override
    public IConnectionHolder getConnectionHolder()
    {
        return this;
    }

    @Override
    public boolean matches(IConnection connection)
    {
        return connection == this;
    }

    @Override
    public void terminate()
    {
        synchronized (this)
        {
            if (mState == State.DISCONNECTED)
            {
                return;
            }
            mState = State.DISCONNECTED;
            mFreeRunning = false;
            notifyAll();
        }
        post(new DisconnectingEvent(this));
        post(new DisconnectEvent(this));
        mEvents.shutdown();
        if (mGdb != null)
        {
            mGdb.close();
        }
        if (mApplication != null)
        {
            mApplication.interrupt();
        }
    }

    // ---- state

    synchronized State state()
    {
        return mState;
    }

    private void checkStopped() throws DebugException
    {
        switch (state())
        {
        case RUNNING:
            throw new DebugException("The target is running");
        case DISCONNECTED:
            throw new DebugException("The target is not connected");
        default:
            break;
        }
    }

    private void checkImage() throws DebugException
    {
        if (mMain == null)
        {
            throw new DebugException("No image is loaded");
        }
    }

    Status status(IExecutionContext context)
    {
        synchronized (this)
        {
            return new Status(context, mState, mReason, mStopBreakpoint, mStatusChanged);
        }
    }

    private void postState()
    {
        List<IExecutionStatus> statuses = new ArrayList<>();
        for (IExecutionContext c : mOs.contexts())
        {
            statuses.add(status(c));
        }
        post(new ExecutionStateChangedEvent(this, statuses));
        // The trace captures learn it after those started on AboutToRun (on this event thread).
        boolean running = state() == State.RUNNING;
        later(() -> FileTraceCapture.coreRuns(running));
    }

    /** Starts the core running: raises AboutToRun and the running state. */
    private synchronized void running() throws DebugException
    {
        checkStopped();
        if (mState == State.EXITED)
        {
            throw new DebugException("The application has exited; load or restart it");
        }
        post(new AboutToRunEvent(this));
        mState = State.RUNNING;
        mStackLevel = 0;
        mStopBreakpoint = null;
        mStatusChanged = true;
        postState();
    }

    /** Stops the core at pc; LR is the return address into the caller when pc enters another function. */
    private void stopAt(long pc, Reason reason, Breakpoint breakpoint)
    {
        synchronized (this)
        {
            if (mState == State.DISCONNECTED)
            {
                return;
            }
            Func from = mSymbols.function(mRegisters.get(Registers.PC));
            Func to = mSymbols.function(pc);
            if (to != null && to != from && reason != Reason.FUNCTION_DONE)
            {
                mRegisters.set(Registers.LR, returnAddress(to));
            }
            else if (reason == Reason.FUNCTION_DONE)
            {
                mRegisters.set(Registers.LR, to == null ? 0xFFFFFFFFL : returnAddress(to));
            }
            setPc(pc);
            mState = State.STOPPED;
            mReason = reason;
            mStopBreakpoint = breakpoint;
            mFreeRunning = false;
            mStatusChanged = true;
            notifyAll();
        }
        postState();
        post(new StackChangedEvent(this, getCurrentExecutionContext(), 0));
        if (reason == Reason.STEP)
        {
            post(new InstructionOperationEvent(this));
        }
        if (breakpoint != null)
        {
            post(new StoppedUserBreakpointEvent(this, breakpoint));
            String script = breakpoint.properties().getScript();
            if (!script.isEmpty())
            {
                later(() -> mCommands.runScriptQuietly(new File(script), breakpoint.properties().getScriptArgs()));
            }
            if (breakpoint.properties().isTemporary())
            {
                mBreakpoints.removeBreakpoint(breakpoint);
            }
        }
    }

    private void setPc(long pc)
    {
        mRegisters.set(Registers.PC, pc & ~1L);
        long psr = mRegisters.get(Registers.XPSR);
        mRegisters.set(Registers.XPSR, instructionSet(pc) == ARMInstructionSets.THUMB ? psr | 1L << 24 : psr & ~(1L << 24));
    }

    /** The application ends: exit code from R0. */
    private void exit()
    {
        int code = (int) mRegisters.get(0);
        synchronized (this)
        {
            if (mState == State.DISCONNECTED)
            {
                return;
            }
            mState = State.EXITED;
            mReason = Reason.EXIT;
            mFreeRunning = false;
            mStatusChanged = true;
            notifyAll();
        }
        postState();
        post(new ApplicationExitValueEvent(this, code, 0));
    }

    /** The application runs on with no breakpoint ahead: with semihosting it echoes the App console, else it exits. */
    private void runFree()
    {
        Object in = mProperties.getProperty(ARMConnectionProperties.STDIN);
        if (!isSemihostingOn() || !(in instanceof InputStream))
        {
            exit();
            return;
        }
        synchronized (this)
        {
            mFreeRunning = true;
            notifyAll();
        }
        startApplication();
    }

    /** On unless the connection turns it off: left to the engine (auto), it is on, as the application uses it. */
    boolean isSemihostingOn()
    {
        return !Boolean.FALSE.equals(mProperties.getProperty(ARMConnectionProperties.ENABLE_SEMI_HOSTING));
    }

    /** The simulated application's semihosting loop: reads a line of the App console, writes it back. */
    private synchronized void startApplication()
    {
        Object in = mProperties.getProperty(ARMConnectionProperties.STDIN);
        Object out = mProperties.getProperty(ARMConnectionProperties.STDOUT);
        if (mApplication != null || !(in instanceof InputStream))
        {
            return;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader((InputStream) in, StandardCharsets.UTF_8));
        mApplication = new Thread(() -> {
            try
            {
                while (awaitFreeRunning())
                {
                    post(new SemihostingReadFromConsoleEvent(this));
                    String line = reader.readLine();
                    if (line == null)
                    {
                        if (awaitFreeRunning())
                        {
                            exit();
                        }
                        break;
                    }
                    if (awaitFreeRunning() && out instanceof OutputStream)
                    {
                        ((OutputStream) out).write((line + "\n").getBytes(StandardCharsets.UTF_8));
                        ((OutputStream) out).flush();
                    }
                }
            }
            catch (IOException | InterruptedException e)
            {
                // the connection is closing
            }
            synchronized (this)
            {
                mApplication = null;
            }
        }, "Simulated application");
        mApplication.setDaemon(true);
        mApplication.start();
    }

    /** @return false once disconnected; waits while the core is not running freely */
    private synchronized boolean awaitFreeRunning() throws InterruptedException
    {
        while (!mFreeRunning && mState != State.DISCONNECTED)
        {
            wait();
        }
        return mState != State.DISCONNECTED;
    }

    // ---- images

    private long offset(String text) throws DebugException
    {
        return text == null || text.isBlank() ? 0 : mValues.integer(mValues.evaluate(text));
    }

    File mainImage() throws DebugException
    {
        checkImage();
        return mMain.mFile;
    }

    private Image addImage(File file, long offset, boolean replace) throws DebugException
    {
        List<Image> old = replace ? new ArrayList<>(mSymbols.images()) : List.of();
        Image image = mSymbols.add(file, offset, replace);
        synchronized (mCallSites)
        {
            mCallSites.clear();
        }
        for (Image i : old)
        {
            post(new ImageUnloadedEvent(this, i.mFile));
        }
        if (mMain == null || replace)
        {
            mMain = image;
            int[] arch = image.mElf.getArmArchitecture();
            mArchitecture = arch[0] != 'M' ? new GenericArchitecture(arch[1]) : arch[1] == 11 || arch[1] == 12 || arch[1] == 16
                ? new ArchitectureARMv6M() : new ArchitectureARMv7M();
        }
        mBreakpoints.resolvePending();
        post(new ImageLoadedEvent(this, file));
        mOs.imageLoaded();
        return image;
    }

    /** Writes the PT_LOAD segments (moved by offset) into memory, the rest of each segment zeroed, and resets the core at the entry. */
    private void download(File file, long offset) throws DebugException
    {
        checkStopped();
        ELFFile elf = ELFFile.open(file);
        for (ELFFile.Segment s : elf.getLoadSegments())
        {
            mMemory.put(s.vaddr() + offset, s.bytes());
            if (s.memSize() > s.fileSize())
            {
                mMemory.put(s.vaddr() + offset + s.fileSize(), new byte[(int) (s.memSize() - s.fileSize())]);
            }
        }
        print(IConsoleMessage.Category.OUTPUT_INFO, "Loaded " + file.getName() + ", entry point " + address(elf.getEntry() + offset));
        if (mMain == null)
        {
            mMain = new Image(file, offset);
        }
        reset(elf);
    }

    /** @return the entry address of the loaded image ($ENTRYPOINT), without the Thumb bit; null when none is loaded */
    Long entryPoint()
    {
        Image main = mMain;
        return main == null ? null : (main.mElf.getEntry() + main.mOffset) & ~1L;
    }

    /** The core at the reset state: PC at the entry, SP from the vector table (M profile) or above the data. */
    private void reset(ELFFile elf) throws DebugException
    {
        for (int i = 0; i < Registers.PC; i++)
        {
            mRegisters.set(i, 0);
        }
        long sp = 0;
        List<ELFFile.Segment> segments = elf.getLoadSegments();
        for (ELFFile.Segment s : segments)
        {
            sp = Math.max(sp, s.vaddr() + s.memSize());
        }
        sp = (sp + 0x1000 + 7) & ~7L;
        if (isMProfile() && !segments.isEmpty())
        {
            // a vector table: the initial SP, then the reset handler (the entry point)
            long base = segments.get(0).vaddr();
            long vector = mMemory.readWord(base, 4);
            sp = (mMemory.readWord(base + 4, 4) & ~1L) == (elf.getEntry() & ~1L) && (vector & 3) == 0 ? vector : sp;
        }
        mRegisters.set(Registers.SP, sp);
        mRegisters.set(Registers.LR, 0xFFFFFFFFL);
        mRegisters.set(Registers.XPSR, 0);
        synchronized (this)
        {
            mState = State.STOPPED;
            mReason = Reason.RESET;
            mStackLevel = 0;
            mStopBreakpoint = null;
            mFreeRunning = false;
            notifyAll();
        }
        setPc(elf.getEntry());
        postState();
    }

    @Override
    public void loadImage(File file, String offset) throws DebugException
    {
        download(file, offset(offset));
    }

    @Override
    public void loadfile(File file, String offset, boolean readNow) throws DebugException
    {
        addImage(file, offset(offset), true);
        download(file, offset(offset));
    }

    @Override
    public void loadSymbols(File file, String offset, boolean readNow) throws DebugException
    {
        addImage(file, offset(offset), true);
    }

    @Override
    public void addSymbolFile(File file, String offset, boolean readNow) throws DebugException
    {
        addImage(file, offset(offset), false);
    }

    @Override
    public void reloadSymbolsFile(File file) throws DebugException
    {
        for (Image image : mSymbols.images())
        {
            if (image.mFile.getAbsoluteFile().equals(file.getAbsoluteFile()))
            {
                addImage(file, image.mOffset, false);
                return;
            }
        }
        throw new DebugException("No symbols are loaded from " + file);
    }

    @Override
    public void dumpImage(File file, ImageFormat format, IAddress start, IAddress end) throws DebugException
    {
        ImageFiles.dump(mMemory, file, format, start.getAddress(), end.getAddress());
    }

    @Override
    public void restoreImage(File file, ImageFormat format, IAddress offset, IAddress start, IAddress end) throws DebugException
    {
        ImageFiles.restore(this, file, format, offset == null ? 0 : offset.getAddress(),
            start == null ? 0 : start.getAddress(), end == null ? 0xFFFFFFFFL : end.getAddress());
    }

    @Override
    public void setSysroot(File sysroot)
    {
        mSysroot = sysroot;
    }

    @Override
    public void setSoLibSearchPath(String path)
    {
        mSoLibPath = path == null ? "" : path;
    }

    // ---- execution

    @Override
    public void setDebugFrom(String expression)
    {
        mDebugFrom = expression == null || expression.isBlank() ? "main" : expression;
    }

    @Override
    public void start(String arguments) throws DebugException
    {
        checkImage();
        reset(mMain.mElf);
        Breakpoints.Place place = mBreakpoints.place(mDebugFrom);
        if (place.addresses().isEmpty())
        {
            // what the images lack fails with print's error (No symbol "x" in the loaded images), shown as execute shows it
            try
            {
                if (place.source() == null)
                {
                    mValues.evaluate(mDebugFrom);
                }
                throw new DebugException("No code for " + mDebugFrom);
            }
            catch (DebugException e)
            {
                print(IConsoleMessage.Category.OUTPUT_ERROR, e.getMessage());
                throw e;
            }
        }
        running();
        go(place.addresses().get(0));
    }

    @Override
    public void run(String arguments) throws DebugException
    {
        checkImage();
        reset(mMain.mElf);
        running();
        go(null);
    }

    @Override
    public void resume() throws DebugException
    {
        running();
        go(null);
    }

    /** Runs from the PC to the next breakpoint that stops the core ahead of it (or to target, when given and nearer). */
    private void go(Long target)
    {
        long pc = mRegisters.get(Registers.PC);
        for (long a : mBreakpoints.enabledAddresses())
        {
            if (Long.compareUnsigned(a, pc) <= 0)
            {
                continue;
            }
            if (target != null && Long.compareUnsigned(a, target) > 0)
            {
                break;
            }
            Breakpoint bp = mBreakpoints.hit(a);
            if (bp != null)
            {
                stopAt(a, Reason.BREAKPOINT, bp);
                return;
            }
        }
        if (target != null)
        {
            stopAt(target, Reason.BREAKPOINT, null);
            return;
        }
        runFree();
    }

    @Override
    public void stop()
    {
        if (state() == State.RUNNING)
        {
            stopAt(mRegisters.get(Registers.PC), Reason.HALT, null);
        }
    }

    @Override
    public void cancelExecution()
    {
        stop();
    }

    @Override
    public synchronized void waitForTargetToStop() throws DebugException
    {
        try
        {
            while (mState == State.RUNNING)
            {
                wait();
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new DebugException("Interrupted while waiting for the target to stop", e);
        }
    }

    @Override
    public void stepInstruction(int count) throws DebugException
    {
        stepInstructions(count, true);
    }

    @Override
    public void stepOver(int count) throws DebugException
    {
        stepInstructions(count, false);
    }

    /** Steps count instructions; into the function a direct call calls, or over the call. */
    private void stepInstructions(int count, boolean into) throws DebugException
    {
        running();
        long pc = mRegisters.get(Registers.PC);
        for (int i = 0; i < Math.max(1, count); i++)
        {
            long next = pc + mDisassembler.size(pc, instructionSet(pc));
            Func callee = into ? callee(pc, next) : null;
            pc = callee != null ? callee.mStart : next;
        }
        stopAt(pc, Reason.STEP, null);
    }

    @Override
    public void stepSourceLine(int count) throws DebugException
    {
        stepLines(count, true);
    }

    /** Steps count source lines; into the function the line calls, or over the call. */
    private void stepLines(int count, boolean into) throws DebugException
    {
        running();
        long pc = mRegisters.get(Registers.PC);
        for (int i = 0; i < Math.max(1, count); i++)
        {
            Long next = nextLine(pc);
            Func callee = into && next != null ? callee(pc, next) : null;
            if (callee != null)
            {
                next = callee.afterPrologue();
            }
            if (next == null)
            {
                long lr = mRegisters.get(Registers.LR);
                if (mSymbols.function(lr & ~1L) == null)
                {
                    exit();
                    return;
                }
                stopAt(lr & ~1L, Reason.FUNCTION_DONE, null);
                return;
            }
            pc = next;
        }
        stopAt(pc, Reason.SOURCE_STEP, null);
    }

    /** @return the address of the next line-table row of another line in the function at pc, or null */
    private Long nextLine(long pc)
    {
        Object[] at = mSymbols.row(pc);
        Func f = mSymbols.function(pc);
        return at == null || f == null ? null : ((Image) at[0]).nextLine((Integer) at[1], f, pc);
    }

    @Override
    public void stepSourceOver(int count) throws DebugException
    {
        stepLines(count, false);
    }

    @Override
    public void stepOut(int count) throws DebugException
    {
        running();
        long target = mRegisters.get(Registers.LR) & ~1L;
        for (int i = 1; i < Math.max(1, count); i++)
        {
            Func f = mSymbols.function(target);
            target = f == null ? 0xFFFFFFFEL : returnAddress(f) & ~1L;
        }
        if (mSymbols.function(target) == null)
        {
            exit();
            return;
        }
        stopAt(target, Reason.FUNCTION_DONE, null);
    }

    @Override
    public void resumeToHere(IAddress address) throws DebugException
    {
        running();
        go(address.getAddress());
    }

    @Override
    public void resumeToHere(ISourceLocation location) throws DebugException
    {
        List<IAddressRange> ranges = sourceToAddressRanges(location);
        if (ranges.isEmpty())
        {
            throw new DebugException("No code for " + location);
        }
        resumeToHere(ranges.get(0).getStart());
    }

    @Override
    public void resumeToHere(IStackElement frame) throws DebugException
    {
        running();
        stopAt(frame.getProgramAddress().getAddress(), Reason.FUNCTION_DONE, null);
    }

    @Override
    public void resetTarget(ICapabilityKey<?> resetKind) throws DebugException
    {
        if (state() == State.RUNNING)
        {
            stop();
        }
        checkImage();
        reset(mMain.mElf);
        post(new ResetEvent(this));
        print(IConsoleMessage.Category.OUTPUT_INFO, "Target reset" + (resetKind == null ? "" : " (" + resetKind + ")"));
    }

    @Override
    public IAddress getExecutionAddress() throws DebugException
    {
        return address(mRegisters.get(Registers.PC));
    }

    void writeRegister(int index, long value)
    {
        mRegisters.write(index, value);
        if (index == Registers.PC)
        {
            setPc(value);
            setCurrentStackLevel(0);
        }
    }

    /** @return where a call to f returns: after the first BL or BLX that targets it, or 0xFFFFFFFF */
    long returnAddress(Func f)
    {
        synchronized (mCallSites)
        {
            Map<Long, Long> sites = mCallSites.computeIfAbsent(f.mImage, this::callSites);
            Long site = sites.get(f.mStart);
            return site == null ? 0xFFFFFFFFL : site;
        }
    }

    /** @return the function that a direct call from the code between from and to calls (its first call site), or null */
    private Func callee(long from, long to)
    {
        Func f = mSymbols.function(from);
        if (f == null)
        {
            return null;
        }
        synchronized (mCallSites)
        {
            for (Map.Entry<Long, Long> site : mCallSites.computeIfAbsent(f.mImage, this::callSites).entrySet())
            {
                long after = site.getValue() & ~1L;
                if (after > from && after <= to)
                {
                    return mSymbols.function(site.getKey());
                }
            }
        }
        return null;
    }

    /** Decodes the code of every function of an image and records the return address of each direct call. */
    private Map<Long, Long> callSites(Image image)
    {
        Map<Long, Long> sites = new HashMap<>();
        InstructionDecoder decoder = InstructionDecoder.getInstance();
        for (Func f : image.mFunctions)
        {
            IInstructionSet set = f.mThumb ? ARMInstructionSets.THUMB : ARMInstructionSets.ARM;
            for (long a = f.mStart; a < f.mStart + f.mSize;)
            {
                int size = mDisassembler.size(a, set);
                long op = f.mThumb ? (size == 4 ? mMemory.readWord(a, 2) << 16 | mMemory.readWord(a + 2, 2) : mMemory.readWord(a, 2) << 16)
                    : mMemory.readWord(a, 4);
                try
                {
                    GenericInstruction insn = decoder.decode(op, mArchitecture, set).getInstruction();
                    if (insn.majorOpcode() == GenericInstructionMajorOpcode.gimop_branch_imm
                        && GenericBranchImmOperation.swigToEnum(insn.minorOpcode()) != GenericBranchImmOperation.giop_b)
                    {
                        long target = a + (f.mThumb ? 4 : 8) + insn.signedImmediate();
                        if (GenericBranchImmOperation.swigToEnum(insn.minorOpcode()) != GenericBranchImmOperation.giop_bl)
                        {
                            target &= ~3L;
                        }
                        sites.putIfAbsent(target & 0xFFFFFFFFL, (a + size) | (f.mThumb ? 1 : 0));
                    }
                }
                catch (DebugException e)
                {
                    // not code of a known set
                }
                a += size;
            }
        }
        return sites;
    }

    IInstructionSet instructionSet(long address)
    {
        for (Image image : mSymbols.images())
        {
            char c = image.mappingAt(address);
            if (c != 0 && image.contains(address))
            {
                return c == 'a' ? ARMInstructionSets.ARM : ARMInstructionSets.THUMB;
            }
        }
        Func f = mSymbols.function(address);
        if (f != null)
        {
            return f.mThumb ? ARMInstructionSets.THUMB : ARMInstructionSets.ARM;
        }
        return isMProfile() ? ARMInstructionSets.THUMB : ARMInstructionSets.ARM;
    }

    boolean isMProfile()
    {
        return mArchitecture instanceof ArchitectureARMv7M || mArchitecture instanceof ArchitectureARMv6M;
    }

    ByteOrder byteOrder()
    {
        if (mMain == null || !mMain.mElf.isBigEndian())
        {
            return ByteOrder.LE;
        }
        return mArchitecture instanceof GenericArchitecture && ((GenericArchitecture) mArchitecture).mArch < 7 ? ByteOrder.BE : ByteOrder.BE8;
    }

    @Override
    public IArchitecture getTargetArchitecture()
    {
        return mArchitecture;
    }

    /** The architecture of an A or R profile core, by its Tag_CPU_arch. */
    private static final class GenericArchitecture implements IArchitecture
    {
        final int mArch;

        GenericArchitecture(int arch)
        {
            mArch = arch;
        }

        @Override
        public String getName()
        {
            return mArch >= 14 ? "ARMv8" : mArch >= 9 ? "ARMv7" : mArch >= 6 ? "ARMv6" : "ARMv" + (mArch < 3 ? 4 : 5);
        }
    }

    // ---- contexts, threads and stack

    @Override
    public IExecutionContext getCurrentExecutionContext()
    {
        return mOs.current();
    }

    @Override
    public void setCurrentExecutionContext(IExecutionContext context)
    {
        mOs.setCurrent(context);
        post(new ExecutionContextChangedEvent(this, context));
    }

    @Override
    public Set<IExecutionContext> listAllExecutionContexts()
    {
        return new LinkedHashSet<>(mOs.contexts());
    }

    @Override
    public List<IExecutionContextCluster> listAllClusters()
    {
        return List.of(new IExecutionContextCluster()
        {
            @Override
            public String getName()
            {
                return mArchitecture.getName();
            }

            @Override
            public List<IExecutionContext> listExecutionContexts()
            {
                return List.of(mOs.mCore);
            }
        });
    }

    @Override
    public IThread getCurrentThread()
    {
        return (IThread) mOs.current();
    }

    @Override
    public Set<IThread> listThreads()
    {
        Set<IThread> threads = new LinkedHashSet<>();
        for (IExecutionContext c : mOs.contexts())
        {
            threads.add((IThread) c);
        }
        return threads;
    }

    /** A frame for the PC's function and one for LR's, when LR is in a known function. */
    @Override
    public Stack getStack(IExecutionContext context, int depth) throws DebugException
    {
        List<IStackElement> frames = new ArrayList<>();
        if (state() == State.STOPPED && depth > 0)
        {
            long sp = mRegisters.get(Registers.SP);
            frames.add(frame(mRegisters.get(Registers.PC), sp));
            long lr = mRegisters.get(Registers.LR) & ~1L;
            if (depth > 1 && mSymbols.function(lr) != null)
            {
                frames.add(frame(lr, sp));
            }
        }
        return new Stack(frames, true);
    }

    private IStackElement frame(long pc, long sp)
    {
        IAddressInformation info = getAddressInformation(address(pc));
        return new IStackElement()
        {
            @Override
            public IAddress getProgramAddress()
            {
                return address(pc);
            }

            @Override
            public IAddress getStackAddress()
            {
                return address(sp);
            }

            @Override
            public IAddressInformation getExecutionAddressInformation()
            {
                return info;
            }
        };
    }

    @Override
    public void setCurrentStackLevel(int level)
    {
        mStackLevel = level;
        post(new StackChangedEvent(this, getCurrentExecutionContext(), level));
    }

    @Override
    public Integer getStackLimit()
    {
        return mStackLimit;
    }

    @Override
    public void setStackLimit(int limit)
    {
        mStackLimit = limit;
    }

    // ---- memory

    @Override
    public IAddress createAddress(String text) throws DebugException
    {
        try
        {
            return ARMAddressSpaces.VIRTUAL.createAddress(text);
        }
        catch (DebugException e)
        {
            return address(mValues.integer(mValues.evaluate(text)));
        }
    }

    @Override
    public Set<IAddressSpace> listAddressSpaces()
    {
        return Set.of(ARMAddressSpaces.VIRTUAL);
    }

    @Override
    public byte[] readMemory(IExecutionContext context, IAddress address, int length, boolean useCache)
    {
        return mMemory.read(address.getAddress(), length);
    }

    @Override
    public void fillMemory(IExecutionContext context, IAddress start, IAddress end, int width, String pattern) throws DebugException
    {
        int w = Math.max(1, width);
        byte[] unit = Memory.bytes(mValues.integer(mValues.evaluate(pattern)), w);
        long length = end.getAddress() - start.getAddress() + 1;
        if (length <= 0 || length > 64 * 1024 * 1024)
        {
            throw new DebugException("Cannot fill " + start + " to " + end);
        }
        byte[] bytes = new byte[(int) length];
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = unit[i % w];
        }
        mMemory.write(start.getAddress(), bytes);
    }

    @Override
    public void flushMemoryCaches()
    {
        // the simulated memory has no cache
    }

    @Override
    public void flushRegisterCaches()
    {
        // the simulated registers have no cache
    }

    @Override
    public ByteOrder getByteOrder(IExecutionContext context, IAddress address)
    {
        return byteOrder();
    }

    // ---- expressions and symbols

    @Override
    public Value evaluateExpression(String expression, boolean useCache) throws DebugException
    {
        return mValues.evaluate(expression);
    }

    @Override
    public Value evaluateExpression(IExecutionContext context, String expression, boolean useCache) throws DebugException
    {
        return mValues.evaluate(expression);
    }

    @Override
    public IFunction findFunction(IAddress address)
    {
        return mSymbols.function(address.getAddress());
    }

    @Override
    public IAddressInformation getAddressInformation(IAddress address)
    {
        long a = address.getAddress();
        Func f = mSymbols.function(a);
        Object[] row = mSymbols.row(a);
        Image image = f != null ? f.mImage : row != null ? (Image) row[0] : null;
        ICompilationUnit unit = row == null ? null : ((Image) row[0]).mUnits.get(((Image) row[0]).mRows.get((Integer) row[1]).unit());
        return new IAddressInformation()
        {
            @Override
            public IImage getImage()
            {
                return image;
            }

            @Override
            public ICompilationUnit getCompilationUnit()
            {
                return unit;
            }

            @Override
            public IFunction getFunction()
            {
                return f;
            }

            @Override
            public String getSymbolicAddress()
            {
                Image.Global g = f == null ? mSymbols.global(a) : null;
                if (g != null)
                {
                    return a == g.address() ? g.name() : g.name() + "+0x" + Long.toHexString(a - g.address());
                }
                return f == null ? null : a == f.mStart ? f.mName : f.mName + "+0x" + Long.toHexString(a - f.mStart);
            }
        };
    }

    Statement statement(long address)
    {
        Object[] row = mSymbols.row(address);
        return row == null ? null : mSymbols.statement((Image) row[0], (Integer) row[1]);
    }

    @Override
    public List<ISourceStatement> getSourceLines(IAddress address)
    {
        Statement s = statement(address.getAddress());
        return s == null ? List.of() : List.of(s);
    }

    @Override
    public List<IAddressRange> sourceToAddressRanges(ISourceLocation location)
    {
        String file = location.getFileName().getDebugFile() != null ? location.getFileName().getDebugFile()
            : location.getFileName().getHostFile().getPath();
        List<IAddressRange> ranges = new ArrayList<>();
        for (long[] r : mSymbols.lineRanges(file, location.getLineNumber()))
        {
            ranges.add(AddressRangeFactory.getAddressRange(address(r[0]), address(r[1] - 1)));
        }
        return ranges;
    }

    @Override
    public List<ICompilationUnit> listCompilationUnits()
    {
        List<ICompilationUnit> units = new ArrayList<>();
        for (Image image : mSymbols.images())
        {
            for (Unit u : image.mUnits)
            {
                if (!u.mPath.isEmpty())
                {
                    units.add(u);
                }
            }
        }
        return units;
    }

    @Override
    public List<ISourceFile> listSourceFiles()
    {
        return mSymbols.sourceFiles();
    }

    @Override
    public ISourceFile locateSourceFile(ISourceFile file)
    {
        File found = locate(file.getDebugFile());
        if (found != null && file instanceof SourceLocation.SourceFile)
        {
            ((SourceLocation.SourceFile) file).setHostFile(found);
        }
        return found == null ? file : new SourceLocation.SourceFile(file.getDebugFile(), found);
    }

    /**
     * Finds a source file on the host: as named, after the substitute paths, or in the search directories. A file
     * compiled by a name relative to its unit's directory is looked for by that name in the search directories and
     * the image's folder before the unit's directory.
     */
    File locate(String debugFile)
    {
        if (debugFile == null || debugFile.isEmpty())
        {
            return null;
        }
        String relative = debugFile;
        List<String> names = new ArrayList<>();
        names.add(debugFile);
        for (Tuple<String, String> t : mSubstitutes)
        {
            if (debugFile.startsWith(t.ta))
            {
                names.add(t.tb + debugFile.substring(t.ta.length()));
            }
        }
        for (Image image : mSymbols.images())
        {
            for (Unit u : image.mUnits)
            {
                if (!u.mDirectory.isEmpty() && debugFile.startsWith(u.mDirectory + "/"))
                {
                    relative = debugFile.substring(u.mDirectory.length() + 1);
                    names.remove(debugFile);
                }
            }
        }
        for (String name : names)
        {
            File f = new File(name);
            if (f.isAbsolute() && f.isFile())
            {
                return f;
            }
        }
        List<File> dirs = new ArrayList<>(mSourceDirs);
        dirs.add(mWorkingDirectory);
        if (mSysroot != null)
        {
            dirs.add(mSysroot);
        }
        for (String d : mSoLibPath.split(File.pathSeparator))
        {
            if (!d.isEmpty())
            {
                dirs.add(new File(d));
            }
        }
        for (Image image : mSymbols.images())
        {
            dirs.add(image.mFile.getAbsoluteFile().getParentFile());
            for (Unit u : image.mUnits)
            {
                if (!u.mDirectory.isEmpty())
                {
                    dirs.add(new File(u.mDirectory));
                }
            }
        }
        String leaf = new File(debugFile).getName();
        for (File dir : dirs)
        {
            File f = new File(dir, relative);
            if (!new File(relative).isAbsolute() && f.isFile())
            {
                return f;
            }
            f = new File(dir, leaf);
            if (f.isFile())
            {
                return f;
            }
        }
        return null;
    }

    @Override
    public List<IVariable> listGlobals(IExecutionContext context)
    {
        List<IVariable> vars = new ArrayList<>();
        for (Image image : mSymbols.images())
        {
            for (Image.Global g : image.mGlobals)
            {
                if (g.global())
                {
                    vars.add(Values.variable(g));
                }
            }
        }
        return vars;
    }

    @Override
    public List<IVariable> listFileScopedGlobals(IExecutionContext context, ISourceFile file)
    {
        List<IVariable> vars = new ArrayList<>();
        String name = file.getDebugFile() != null ? file.getDebugFile() : file.getHostFile().getPath();
        for (Image image : mSymbols.images())
        {
            for (Image.Global g : image.mGlobals)
            {
                if (!g.global() && g.file() != null && Symbols.sameFile(g.file(), name))
                {
                    vars.add(Values.variable(g));
                }
            }
        }
        return vars;
    }

    /**
     * The parameters and locals of the selected frame's function (the PC's at level 0), at the address and stack
     * getStack gives that frame, as its image's debug information places them.
     */
    @Override
    public List<IVariable> listLocals(IExecutionContext context) throws DebugException
    {
        long pc = mRegisters.get(Registers.PC);
        long sp = mRegisters.get(Registers.SP);
        if (mStackLevel > 0)
        {
            List<IStackElement> frames = getStack(context, mStackLevel + 1).getElements();
            if (frames.size() <= mStackLevel)
            {
                return List.of();
            }
            pc = frames.get(mStackLevel).getProgramAddress().getAddress();
            sp = frames.get(mStackLevel).getStackAddress().getAddress();
        }
        Func f = mSymbols.function(pc);
        return f == null ? List.of() : f.mImage.mDwarf.locals(pc, sp, mRegisters);
    }

    @Override
    public List<ITypeStructure> listClasses()
    {
        return List.of();
    }

    // ---- paths

    @Override
    public File getCurrentWorkingDirectory()
    {
        return mWorkingDirectory;
    }

    @Override
    public void setCurrentWorkingDirectory(File directory)
    {
        mWorkingDirectory = directory;
    }

    @Override
    public void addSourceSearchDirectories(List<File> directories)
    {
        mSourceDirs.addAll(directories);
    }

    @Override
    public TupleList<String, String> getSubstitutePaths()
    {
        return mSubstitutes;
    }

    @Override
    public void setSubstitutePaths(TupleList<String, String> paths)
    {
        mSubstitutes = paths == null ? new TupleList<>() : paths;
        mSymbols.forgetSourceFiles();
        post(new DirectoryMappingAddedEvent(this));
    }

    // ---- services

    @Override
    public IBreakpointService getBreakpointService()
    {
        return mBreakpoints;
    }

    @Override
    public IWatchpointService getWatchpointService()
    {
        return mBreakpoints;
    }

    @Override
    public IMemoryService getMemoryService()
    {
        return mMemory;
    }

    @Override
    public IMemoryMapService getMemoryMapService()
    {
        return mMemory;
    }

    @Override
    public IRegisterValueService getRegisterValueService()
    {
        return mRegisters;
    }

    @Override
    public IValueService getValueService()
    {
        return mValues;
    }

    @Override
    public ITypeService getTypeService()
    {
        return mValues;
    }

    @Override
    public ISymbolService getSymbolService()
    {
        return mSymbols;
    }

    @Override
    public IDisassembleService getDisassembleService()
    {
        return mDisassembler;
    }

    @Override
    public IDynamicObjectService getDynamicObjectService()
    {
        return mSymbols;
    }

    @Override
    public IDataModelService getDataModelService()
    {
        return mOs;
    }

    @Override
    public ISettingsService getSettingsService()
    {
        return mCommands;
    }

    @Override
    public ICapabilitiesTree getCapabilities()
    {
        return mCapabilities;
    }

    // ---- commands, scripts, signals, semihosting

    @Override
    public void execute(String command) throws DebugException
    {
        // The console echoes the command as its input, and shows why it failed.
        print(IConsoleMessage.Category.INPUT, command);
        try
        {
            mCommands.execute(command);
        }
        catch (DebugException e)
        {
            print(IConsoleMessage.Category.OUTPUT_ERROR, e.getMessage());
            throw e;
        }
    }

    @Override
    public Set<String> listCommands()
    {
        return mCommands.names();
    }

    @Override
    public String getCommandHelp(String command)
    {
        return mCommands.help(command);
    }

    @Override
    public void runScript(File script, boolean echo) throws DebugException
    {
        mCommands.runScript(script, "", echo);
    }

    @Override
    public void runScript(File script, String arguments, boolean echo) throws DebugException
    {
        mCommands.runScript(script, arguments, echo);
    }

    @Override
    public List<Signal> listSignals()
    {
        return new ArrayList<>(mSignals);
    }

    @Override
    public void handleSignal(String signal, boolean stop, boolean print) throws DebugException
    {
        for (Signal s : mSignals)
        {
            if (s.getId().equals(signal))
            {
                s.set(stop, print);
                return;
            }
        }
        throw new DebugException("No signal " + signal);
    }

    @Override
    public boolean isSemihostingActive() throws DebugException, SettingsException
    {
        return isSemihostingOn();
    }

    /** The execution status of a context at the time it is made. */
    private final class Status implements IExecutionStatus
    {
        private final IExecutionContext mContext;
        private final State mState;
        private final Reason mReason;
        private final Breakpoint mBreakpoint;
        private final boolean mChanged;

        Status(IExecutionContext context, State state, Reason reason, Breakpoint breakpoint, boolean changed)
        {
            mContext = context;
            mState = state;
            mReason = reason;
            mBreakpoint = breakpoint;
            mChanged = changed;
        }

        @Override
        public IExecutionContext getExecutionContext()
        {
            return mContext;
        }

        @Override
        public boolean hasStatusChanged()
        {
            return mChanged;
        }

        @Override
        public boolean isRunning()
        {
            return mState == State.RUNNING;
        }

        @Override
        public boolean isStopped()
        {
            return mState == State.STOPPED || mState == State.EXITED;
        }

        @Override
        public boolean isPaused()
        {
            return false;
        }

        @Override
        public boolean isTerminated()
        {
            return mState == State.DISCONNECTED;
        }

        @Override
        public boolean isHeldInReset()
        {
            return false;
        }

        @Override
        public boolean isPoweredDown()
        {
            return false;
        }

        @Override
        public boolean isStoppedDueToBreakpoint()
        {
            return isStopped() && mReason == Reason.BREAKPOINT;
        }

        @Override
        public boolean isStoppedDueToUnknownBreakpoint()
        {
            return isStoppedDueToBreakpoint() && mBreakpoint == null;
        }

        @Override
        public boolean isStoppedDueToInstructionStep()
        {
            return isStopped() && mReason == Reason.STEP;
        }

        /** A step out, or a source step, ends as a completed step; an instruction step is told apart. */
        @Override
        public boolean isStoppedDueToCompletedFunctionCall()
        {
            return isStopped() && (mReason == Reason.FUNCTION_DONE || mReason == Reason.SOURCE_STEP);
        }

        @Override
        public boolean isStoppedDueToApplicationEnd()
        {
            return mState == State.EXITED;
        }

        @Override
        public boolean isStoppedDueToSignal()
        {
            return false;
        }

        @Override
        public boolean isSuspendedDueToSemihostingOperation()
        {
            return false;
        }

        @Override
        public String getStopSignalNumber()
        {
            return null;
        }

        @Override
        public List<IBreakpoint> getStopBreakpoints()
        {
            if (mBreakpoint == null || !isStoppedDueToBreakpoint())
            {
                return List.of();
            }
            UserBreakpointProperties props = new UserBreakpointProperties();
            try
            {
                props.setProperty(UserBreakpointProperties.ID_PROPERTY, mBreakpoint.getId());
            }
            catch (DebugException e)
            {
                // a plain property set accepts every key
            }
            IUserBreakpoint user = () -> props;
            BreakpointProperties properties = new BreakpointProperties(user);
            return List.of(() -> properties);
        }

        @Override
        public List<RegisterSetKey> getRegisterSetKeys()
        {
            return List.of(mRegisters.mKey);
        }
    }
}
