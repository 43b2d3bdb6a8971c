package com.belbelio.debugger.api;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.addresses.IAddressRange;
import com.belbelio.debug.core.interfaces.expressions.ByteOrder;
import com.belbelio.debug.core.interfaces.image.ImageFormat;
import com.belbelio.debug.core.interfaces.target.abstraction.IInstructionSet;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilitiesTree;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilityKey;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.ICompilationUnit;
import com.belbelio.debug.service.IFunction;
import com.belbelio.debug.service.ISourceFile;
import com.belbelio.debug.service.ISourceLocation;
import com.belbelio.debug.service.ISourceStatement;
import com.belbelio.debug.service.IStackElement;
import com.belbelio.debug.service.Signal;
import com.belbelio.debug.service.Stack;
import com.belbelio.debug.service.address.descriptions.IAddressInformation;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debug.service.breakpoints.BreakpointLocation;
import com.belbelio.debug.service.breakpoints.BreakpointProperties;
import com.belbelio.debug.service.breakpoints.Watchpoint;
import com.belbelio.debug.service.breakpoints.WatchpointProperties;
import com.belbelio.debug.service.breakpoints.WatchpointType;
import com.belbelio.debug.service.dynamicobjects.IDynamicObject;
import com.belbelio.debug.service.memory.IMemoryBlock;
import com.belbelio.debug.service.settings.ISettingsService;
import com.belbelio.debug.service.symbols.IServiceSymbol;
import com.belbelio.debug.service.threads.IThread;
import com.belbelio.debug.service.types.ITypeStructure;
import com.belbelio.debug.service.variables.IValue;
import com.belbelio.debug.service.variables.Value;
import com.belbelio.debugger.api.commands.AddBreakpoint;
import com.belbelio.debugger.api.commands.AddSymbolFile;
import com.belbelio.debugger.api.commands.AddWatchpoint;
import com.belbelio.debugger.api.commands.Cancel;
import com.belbelio.debugger.api.commands.ConsoleCommand;
import com.belbelio.debugger.api.commands.Continue;
import com.belbelio.debugger.api.commands.CreateAddress;
import com.belbelio.debugger.api.commands.DisableBreakpoint;
import com.belbelio.debugger.api.commands.Disassemble;
import com.belbelio.debugger.api.commands.DumpImage;
import com.belbelio.debugger.api.commands.EnableBreakpoint;
import com.belbelio.debugger.api.commands.EnableGlobalBreakpoints;
import com.belbelio.debugger.api.commands.EnableWatchpoint;
import com.belbelio.debugger.api.commands.EvaluateAddressExpression;
import com.belbelio.debugger.api.commands.EvaluateExpression;
import com.belbelio.debugger.api.commands.FillMemory;
import com.belbelio.debugger.api.commands.FindFunction;
import com.belbelio.debugger.api.commands.GetAddressInformation;
import com.belbelio.debugger.api.commands.GetBreakpointProperties;
import com.belbelio.debugger.api.commands.GetByteOrder;
import com.belbelio.debugger.api.commands.GetCapabilities;
import com.belbelio.debugger.api.commands.GetCommands;
import com.belbelio.debugger.api.commands.GetCurrentThread;
import com.belbelio.debugger.api.commands.GetCurrentWorkingDirectory;
import com.belbelio.debugger.api.commands.GetExecutionAddress;
import com.belbelio.debugger.api.commands.GetSettingsService;
import com.belbelio.debugger.api.commands.GetSourceLines;
import com.belbelio.debugger.api.commands.GetStack;
import com.belbelio.debugger.api.commands.GetStackLimit;
import com.belbelio.debugger.api.commands.GetSubstitutePaths;
import com.belbelio.debugger.api.commands.HandleSignal;
import com.belbelio.debugger.api.commands.IgnoreBreakpoint;
import com.belbelio.debugger.api.commands.ListBreakpoints;
import com.belbelio.debugger.api.commands.ListClasses;
import com.belbelio.debugger.api.commands.ListCompilationUnits;
import com.belbelio.debugger.api.commands.ListDynamicObjects;
import com.belbelio.debugger.api.commands.ListFileScopedGlobals;
import com.belbelio.debugger.api.commands.ListGlobals;
import com.belbelio.debugger.api.commands.ListInstructionSets;
import com.belbelio.debugger.api.commands.ListLocals;
import com.belbelio.debugger.api.commands.ListLowLevelSymbols;
import com.belbelio.debugger.api.commands.ListSignals;
import com.belbelio.debugger.api.commands.ListSourceFiles;
import com.belbelio.debugger.api.commands.ListThreads;
import com.belbelio.debugger.api.commands.ListWatchpoints;
import com.belbelio.debugger.api.commands.Load;
import com.belbelio.debugger.api.commands.LoadDyamicObject;
import com.belbelio.debugger.api.commands.LoadFile;
import com.belbelio.debugger.api.commands.LocateSourceFile;
import com.belbelio.debugger.api.commands.ReadMemory;
import com.belbelio.debugger.api.commands.ReloadSymbolFile;
import com.belbelio.debugger.api.commands.RemoveBreakpoint;
import com.belbelio.debugger.api.commands.RemoveWatchpoint;
import com.belbelio.debugger.api.commands.ResetTarget;
import com.belbelio.debugger.api.commands.ResolveBreakpoint;
import com.belbelio.debugger.api.commands.RestoreImage;
import com.belbelio.debugger.api.commands.ResumeToHere;
import com.belbelio.debugger.api.commands.Run;
import com.belbelio.debugger.api.commands.RunScript;
import com.belbelio.debugger.api.commands.SetBreakpointCondition;
import com.belbelio.debugger.api.commands.SetBreakpointProperties;
import com.belbelio.debugger.api.commands.SetCurrentExecutionContext;
import com.belbelio.debugger.api.commands.SetCurrentStackLevel;
import com.belbelio.debugger.api.commands.SetCurrentWorkingDirectory;
import com.belbelio.debugger.api.commands.SetDebugFrom;
import com.belbelio.debugger.api.commands.SetPCCommand;
import com.belbelio.debugger.api.commands.SetSoLibSearchPath;
import com.belbelio.debugger.api.commands.SetStackLimit;
import com.belbelio.debugger.api.commands.SetStopOnThreads;
import com.belbelio.debugger.api.commands.SetSubstitutePaths;
import com.belbelio.debugger.api.commands.SetSysRoot;
import com.belbelio.debugger.api.commands.SetWatchpointProperties;
import com.belbelio.debugger.api.commands.SourceToAddress;
import com.belbelio.debugger.api.commands.Start;
import com.belbelio.debugger.api.commands.StepInstruction;
import com.belbelio.debugger.api.commands.StepOut;
import com.belbelio.debugger.api.commands.StepOver;
import com.belbelio.debugger.api.commands.StepSourceLine;
import com.belbelio.debugger.api.commands.StepSourceOver;
import com.belbelio.debugger.api.commands.Stop;
import com.belbelio.debugger.api.commands.Terminate;
import com.belbelio.debugger.api.commands.ToggleBreakpoint;
import com.belbelio.debugger.api.commands.ToggleWatchpoint;
import com.belbelio.debugger.api.commands.UnloadDynamicObject;
import com.belbelio.debugger.api.commands.WaitForTargetToStop;
import com.belbelio.debugger.api.commands.WriteMemory;
import com.belbelio.debugger.control.CommandTask;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.NullObject;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.views.debugConsole.CommandCompleter;
import com.belbelio.debugger.views.disassembly.Disassembly;
import com.belbelio.util.TupleList;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * This class provides methods for each of the available commands.
 * 
 * The method executes the command and return a Future object directly, ensuring
 * that all commands have consistent return types and that it is easy to make
 * them asynchronous service calls.
 * 
 * The benefit of this is that everything uniformly uses futures rather than
 * some things have command callbacks and others use futures.
 * 
 * There is also a static method, staticExecute. It will create a thread to carry out the task based locally instead of on the commanding engine.
 * 
 */

public class Commands extends InternalCommands {
	/**
	 * Stays null until getValueService is first called, then holds one service for the life of
	 * this object.
	 */
	private UXValueService mUXValueService = null;
	/**
	 * Private monitor used only by getValueService for the check-and-create step. Outside code
	 * cannot take this lock, so it cannot stall that method.
	 */
	private Object mUXValueServiceLock = new Object(); 
	/**
	 * Runs the command on a newly created thread rather than through a
	 * connection controller.
	 * 
	 * @param command
	 * @return future of the command's result.
	 */
	public static <T> Future<T> staticExecute(IDebugCommand<T> command) {
		// Passes a null controller in place of one from a connection. The CommandTask serves both
		// as the Runnable given to the thread and as the Future handed back.
		CommandTask<T> result = new CommandTask<T>(null, command);
		// Starts a fresh, unpooled thread on every call, so N calls here create N threads. The new
		// thread takes its daemon status from the thread that calls staticExecute.
		new Thread(result, "Statically Executed Engine Task Thread").start();
		// Returned right after start(), so the command may not have begun running yet. Callers get
		// the result only through get() on this future.
		return result;
	}

	/**
	 * Both logging flags are forwarded unchanged to InternalCommands together with the controller.
	 */
	public Commands(ConnectionController controller, boolean logging, boolean exceptionLogging) {
		super(controller, logging, exceptionLogging);
	}

	/**
	 * Sends command to the engine, and the result is inserted into the console stream.
	 * 
	 * @param command to send to the console.
	 * @returns an asynchronous return object pertaining to the command. Use the command result to interpret errors in the emitted stream.
	 */
	public Future<NullObject> consoleCommand(String command) {
		// The command completer is read from the controller on every call, so the console command
		// uses whatever completer the controller holds at that moment. The future reports only
		// completion, while the output goes to the console stream.
		return execute(new ConsoleCommand(command, getController().getCommandCompleter()));
	}

	/**
	 * Given a command, return the actual valid commands that can be completed. 
	 * @param noHelp
	 * @return
	 */
	public Future<Set<CommandCompleter.Command>> getCommandHelp(String noHelp) {
		// The noHelp text goes unchanged to GetCommands, which produces the set of matching
		// commands.
		return execute(new GetCommands(noHelp));
	}

	/**
	 * Show help for the list of debug commands
	 */
	public Set<CommandCompleter.Command> getCommandHelpAndWait(String noHelp) throws InterruptedException, ExecutionException {
		// Blocks the calling thread until the command finishes. A failure inside the command
		// arrives as ExecutionException with the original error as its cause, and
		// InterruptedException arrives if this thread is interrupted while waiting. Every AndWait
		// method in this class follows the same pattern.
		return getCommandHelp(noHelp).get();
	}

	/**
	 * Get the information available about an address.
	 */
	public Future<IAddressInformation> getAddressInformation(IAddress address) {
		return execute(new GetAddressInformation(address));
	}

	/**
	 * Get the information available about an address.
	 */
	public IAddressInformation getAddressInformationAndWait(IAddress address)
			throws InterruptedException, ExecutionException {
		return getAddressInformation(address).get();
	}

	/**
	 * Return the currently executing address.
	 * 
	 * (all execution contexts)
	 */
	public Future<IAddress> getExecutionAddress() {
		return execute(new GetExecutionAddress());
	}

	/**
	 * Return the currently executing address.
	 * 
	 * (all execution contexts)
	 */
	public IAddress getExecutionAddressAndWait() throws InterruptedException, ExecutionException {
		return getExecutionAddress().get();
	}

	/**
	 * Obtain Source Lines that match a given address.
	 * 
	 * @param address to tease out the source statements for.
	 * @returns a list of source statements that matched the address.
	 */
	public Future<List<ISourceStatement>> getSourceLines(IAddress address) {
		return execute(new GetSourceLines(address));
	}

	/**
	 * Obtain Source Lines that match a given address.
	 * 
	 * @param address to tease out the source statements.
	 * @returns a list of source statements that matched the address.
	 */
	public List<ISourceStatement> getSourceLinesAndWait(IAddress address)
			throws InterruptedException, ExecutionException {
		return getSourceLines(address).get();
	}

	/**
	 * Maps a source location to address ranges.
	 */

	public Future<List<IAddressRange>> sourceToAddressRanges(
			ISourceLocation location) {
		// The result is a list, so one source location may map to several address ranges.
		return execute(new SourceToAddress(location));
	}

	/**
	 * Maps a source location to address ranges.
	 */

	public List<IAddressRange> sourceToAddressRangesAndWait(
			ISourceLocation location) throws InterruptedException,
			ExecutionException {
		return sourceToAddressRanges(location).get();
	}

	/**
	 * Finds a function for a given address.
	 * 
	 * @param address
	 * @return
	 */
	public Future<IFunction> findFunction(IAddress address) {
		return execute(new FindFunction(address));
	}

	/**
	 * Finds a function for a given address.
	 * 
	 * @param address
	 * @return
	 */
	public IFunction findFunctionAndWait(IAddress address) throws InterruptedException, ExecutionException {
		return findFunction(address).get();
	}

	/**
	 * Lists the active source files, as loaded in debug information.
	 */
	public Future<List<ISourceFile>> listSourceFiles() {
		return execute(new ListSourceFiles());
	}

	/**
	 * Lists the active source files, as loaded in debug information.
	 */
	public List<ISourceFile> listSourceFilesAndWait()
			throws InterruptedException, ExecutionException {
		return listSourceFiles().get();
	}

	/**
	 * Searches for a specific source file based on the given file.
	 * 
	 * @param file
	 * @return
	 */
	public Future<ISourceFile> locateSourceFile(ISourceFile file) {
		return execute(new LocateSourceFile(file));
	}

	/**
	 * Searches for a specific source file based on the given file.
	 * 
	 * @param file
	 * @return
	 */
	public ISourceFile locateSourceFileAndWait(ISourceFile file)
			throws InterruptedException, ExecutionException {
		return locateSourceFile(file).get();
	}

	/**
	 * Obtains the stack of the given thread. Use this sparingly, because this
	 * may be slow.
	 * 
	 * @param thread
	 * @return
	 */
	public Future<Stack> getStack(UXThread thread) {
		// Takes the UXThread wrapper rather than an IThread.
		return execute(new GetStack(thread));
	}

	/**
	 * Obtains the stack of the given thread. Use this sparingly, because this
	 * may be slow.
	 * 
	 * @param thread
	 * @return
	 */
	public Stack getStackAndWait(UXThread thread) throws InterruptedException, ExecutionException {
		return getStack(thread).get();
	}

	/**
	 * Sets the stack limit. Use this to screen large numbers of stack
	 * levels.
	 * 
	 * @param level
	 *            the stack limit
	 * @return
	 */
	public Future<NullObject> setStackLimit(int level) {
		// The level is forwarded as is; this class does no range check on it.
		return execute(new SetStackLimit(level));
	}

	/**
	 * Sets the stack limit. Use this to screen large numbers of stack
	 * levels.
	 * 
	 * @param level
	 *            the stack limit
	 */
	public void setStackLimitAndWait(int level) throws InterruptedException,
			ExecutionException {
		setStackLimit(level).get();
	}

	/**
	 * Gets the stack limit.
	 * 
	 * @return the stack limit
	 */
	public Future<Integer> getStackLimit() {
		return execute(new GetStackLimit());
	}

	/**
	 * Gets the stack limit.
	 * 
	 * @return the stack limit
	 */
	public int getStackLimitAndWait() throws InterruptedException,
			ExecutionException {
		// The Integer result is auto-unboxed to int. If the command completes with null, this line
		// throws NullPointerException rather than returning a default.
		return getStackLimit().get();
	}

	/**
	 * Load and reference an Image.
	 * 
	 * @param file
	 * @param loadOffset an expression for the offset applied to the image load address.
	 * @return future from processing this call.
	 */
	public Future<NullObject> load(File file, String loadOffset) {
		return execute(new Load(file, loadOffset));
	}

	/**
	 * Load and reference an Image.
	 * 
	 * @param file
	 * @param loadOffset an expression for the offset applied to the image load address.
	 */
	public void loadAndWait(File file, String loadOffset)
			throws InterruptedException, ExecutionException {
		load(file, loadOffset).get();
	}
	
	/**
	 * Run the file command for the given image.
	 * 
	 * @param fileName the image file.
	 * @param offset the load offset expression.
	 * @param readNow
	 */
	public Future<NullObject> file(File fileName, String offset, boolean readNow) {
		// Fully qualified because the simple name File resolves to the imported java.io.File, the
		// type of the fileName parameter.
		return execute(new com.belbelio.debugger.api.commands.File(fileName, offset, readNow));
	}

	/**
	 * Blocking form of file(); the same three arguments are forwarded in order.
	 */
	public void fileAndWait(File fileName, String offset, boolean readNow)
			throws InterruptedException, ExecutionException {
		file(fileName, offset, readNow).get();
	}
	
	/**
	 * Load the given image file.
	 * 
	 * @param fileName the image file.
	 * @param offset the load offset expression.
	 * @param readNow
	 */
	public Future<NullObject> loadFile(File fileName, String offset, boolean readNow) {
		return execute(new LoadFile(fileName, offset, readNow));
	}

	/**
	 * Blocking form of loadFile(); the arguments are forwarded in order.
	 */
	public void loadFileAndWait(File fileName, String offset, boolean readNow)
			throws InterruptedException, ExecutionException {
		loadFile(fileName, offset, readNow).get();
	}
	
	/**
	 * Command to re-read and reload symbols from an image.
	 * 
	 * @param image
	 * @return
	 */
	public Future<NullObject> reloadSymbolFile(File image) {
		// There is no AndWait form; callers wait on the returned future themselves.
		return execute(new ReloadSymbolFile(image));
	}

	/**
	 * Start a program as defined on the command-line.
	 * 
	 * @return an instance of the object result from processing this command.
	 * @param arguments String of arguments to run in a live-debug mode.
	 * 
	 */
	public Future<NullObject> start(String arguments) {
		return execute(new Start(arguments));
	}

	/**
	 * Blocking form of start(); returns once the start command completes.
	 */
	public void startAndWait(String arguments) throws InterruptedException, ExecutionException {
		start(arguments).get();
	}

	/**
	 * Run the command-line set-up executable image.
	 * 
	 * @param arguments String of arguments to run in a live-debug mode.
	 * @return future result from processing this call.
	 */
	public Future<NullObject> run(String arguments) {
		return execute(new Run(arguments));
	}

	/**
	 * Blocking form of run().
	 */
	public void runAndWait(String arguments) throws InterruptedException, ExecutionException {
		run(arguments).get();
	}

	/**
	 * Command the target device  pointed to by capability-path to reset.
	 * 
	 * @param capabilityPath
	 * @return
	 */
	public Future<NullObject> resetTarget(ICapabilityKey<?> capabilityPath) {
		return execute(new ResetTarget(capabilityPath));
	}

	/**
	 * Blocking form of resetTarget() for the same capability path.
	 */
	public void resetTargetAndWait(ICapabilityKey<?> capabilityPath) throws InterruptedException,
			ExecutionException {
		resetTarget(capabilityPath).get();
	}

	/**
	 * Resume the target, for all active execution contexts.
	 * 
	 * @returns future result from processing this call.
	 */
	public Future<NullObject> resume() {
		// Resume is backed by the Continue command.
		return execute(new Continue());
	}

	/**
	 * Resume the target, for all active execution contexts.
	 */
	public void resumeAndWait() throws InterruptedException, ExecutionException {
		resume().get();
	}

	/**
	 * Resume execution until the execution point has reached the given location.
	 * 
	 * @param location to resume execution to.
	 * @return status from executing this command.
	 */
	public Future<NullObject> resumeToHere(ISourceLocation location) {
		return execute(new ResumeToHere(location));
	}

	/**
	 * Resume execution until the execution point has reached the given location.
	 * 
	 * @param location to resume execution to.
	 */
	public void resumeToHereAndWait(ISourceLocation location) throws InterruptedException, ExecutionException {
		resumeToHere(location).get();
	}
	
	/**
	 * Resume execution until the execution point has reached the given address.
	 * 
	 * @param address to resume execution to.
	 * @return a future wrapped around the completion of this command.
	 */
	public Future<NullObject> resumeToHere(IAddress address) {
		return execute(new ResumeToHere(address));
	}

	/**
	 * Resume execution until the execution point has reached the given address.
	 * 
	 * @param address to resume execution to.
	 */
	public void resumeToHereAndWait(IAddress address) throws InterruptedException, ExecutionException {
		resumeToHere(address).get();
	}

	/**
	 * Resume until code-flow reaches the given stack element.
	 * 
	 * @param stackElement to resume execution to.
	 * @return the result of awaiting this command
	 */
	public Future<NullObject> resumeToHere(IStackElement stackElement) {
		return execute(new ResumeToHere(stackElement));
	}

	/**
	 * Resume until code-flow reaches the given stack element.
	 * 
	 * @param stackElement to resume execution to.
	 */
	public void resumeToHereAndWait(IStackElement stackElement) throws InterruptedException, ExecutionException {
		resumeToHere(stackElement).get();
	}
	
	/**
	 * Step one instruction forward.
	 * 
	 * @return The result of the step command
	 */
	public Future<NullObject> stepInstruction() {
		return execute(new StepInstruction());
	}

	/**
	 * Blocking form of stepInstruction().
	 */
	public void stepInstructionAndWait() throws InterruptedException, ExecutionException {
		stepInstruction().get();
	}

	/**
	 * Step out of the current function.
	 * 
	 * @return future result from processing this call.
	 */
	public Future<NullObject> stepOut() {
		return execute(new StepOut());
	}

	/**
	 * Step out of the current function.
	 */
	public void stepOutAndWait() throws InterruptedException, ExecutionException {
		stepOut().get();
	}

	/**
	 * Step, stepping over subroutine calls.
	 * 
	 * @return future result from processing this call.
	 */
	public Future<NullObject> stepOver() {
		return execute(new StepOver());
	}

	/**
	 * Step, stepping over subroutine calls.
	 */
	public void stepOverAndWait() throws InterruptedException, ExecutionException {
		stepOver().get();
	}

	/**
	 * Step to the next source line.
	 * 
	 * @return the result of the step command
	 */
	public Future<NullObject> stepSourceLine() {
		return execute(new StepSourceLine());
	}

	/**
	 * Blocking form of stepSourceLine().
	 */
	public void stepSourceLineAndWait() throws InterruptedException, ExecutionException {
		stepSourceLine().get();
	}

	/**
	 * Step based on source lines, stepping over subroutine calls.
	 */
	public Future<NullObject> stepSourceOver() {
		return execute(new StepSourceOver());
	}

	/**
	 * Step based on source lines, stepping over subroutine calls.
	 */
	public void stepSourceOverAndWait() throws InterruptedException, ExecutionException {
		stepSourceOver().get();
	}

	/**
	 * Command to stop the current target execution. It is up to the engine to
	 * determine if this will be a soft or hard stop.
	 * 
	 * @return future of result from processing this command.
	 */
	public Future<NullObject> stop() {
		return execute(new Stop());
	}

	/**
	 * Command to stop the current target execution. It is up to the engine to
	 * determine if this will be a soft or hard stop.
	 */
	public void stopAndWait() throws InterruptedException, ExecutionException {
		stop().get();
	}

	/**
	 * Cancel any pending resume or step commands.
	 * 
	 * @return The result of the cancel command
	 */
	public Future<NullObject> cancel() {
		// Cancel has no AndWait form; the returned future is the only way to learn when it is
		// done.
		return execute(new Cancel());
	}

	/**
	 * Terminate the target. For targets that are processes, terminate the
	 * processes.
	 */
	public Future<NullObject> terminate() {
		return execute(new Terminate());
	}

	/**
	 * Terminate the target. For targets that are processes, terminate the
	 * processes.
	 */
	public void terminateAndWait() throws InterruptedException,
			ExecutionException {
		terminate().get();
	}

	/**
	 * Add a breakpoint to the system. This will read in the breakpoint from the
	 * breakpoint properties.
	 * 
	 * @param properties
	 * @return
	 */
	public Future<Breakpoint> addBreakpoint(BreakpointProperties properties) {
		return execute(new AddBreakpoint(properties));
	}

	/**
	 * Add a breakpoint to the system. This will read in the breakpoint from the
	 * breakpoint properties.
	 * 
	 * @param properties
	 * @return
	 */
	public Breakpoint addBreakpointAndWait(BreakpointProperties properties)
			throws InterruptedException, ExecutionException {
		return addBreakpoint(properties).get();
	}

	/**
	 * Add a breakpoint to the system.
	 * 
	 * Specify the address directly, and the instruction set.
	 * 
	 * @param instructionSet of location of the address
	 * @param address
	 *            to set the breakpoint at.
	 * @param enable
	 *            flag to set the breakpoint immediately active.
	 * 
	 * @return
	 */
	public Future<Breakpoint> addBreakpoint(IInstructionSet instructionSet, IAddress address,
			boolean enable) {
		// The third argument false selects a software breakpoint, and the fourth is the enable
		// flag. The hardware variants call this same constructor with true in that third position,
		// so swapping the two booleans turns an enable request into a hardware one.
		return execute(new AddBreakpoint(instructionSet, address, false, enable)); 
	}

	/**
	 * Add a breakpoint to the system.
	 * 
	 * Specify the address directly, and the instruction set.
	 * 
	 * @param instructionSet of location of the address
	 * @param address to set the breakpoint at.
	 * @param enable flag to set the breakpoint immediately active.
	 */
	public Breakpoint addBreakpointAndWait(IInstructionSet instructionSet, IAddress address,
			boolean enable) throws InterruptedException, ExecutionException {
		return addBreakpoint(instructionSet, address, enable).get();
	}

	/**
	 * Add a breakpoint to the system.
	 * 
	 * Set breakpoint at address corresponding to the source location.
	 * 
	 * @param instructionSet running at the location.
	 * @param sourceLocation to locate and set the breakpoint.
	 * @param enable flag to set the breakpoint immediately active.
	 */
	public Future<Breakpoint> addBreakpoint(IInstructionSet instructionSet,
			ISourceLocation sourceLocation, boolean enable) {
		// Source-location form of the software breakpoint. The false here is again the hardware
		// flag, and enable follows it.
		return execute(new AddBreakpoint(instructionSet, sourceLocation, false, enable));
	}

	/**
	 * Add a breakpoint to the system.
	 * 
	 * Set breakpoint at address corresponding to the source location.
	 * 
	 * @returns Instance of object result.
	 *  
	 * @param instructionSet of the address.
	 * @param sourceLocation to locate and set the breakpoint.
	 * @param enable flag to set the breakpoint immediately active.
	 */
	public Breakpoint addBreakpointAndWait(IInstructionSet instructionSet,
			ISourceLocation sourceLocation, boolean enable) throws InterruptedException,
			ExecutionException {
		return addBreakpoint(instructionSet, sourceLocation, enable).get();
	}

	/**
	 * Add a breakpoint to the system.
	 * 
	 * @param instructionSet of address.
	 * @param expression to set the breakpoint, ending at an address.
	 * @param enable flag to set the breakpoint immediately active.
	 */
	public Future<Breakpoint> addBreakpoint(IInstructionSet instructionSet, String expression,
			boolean enable) {
		// Expression form of the software breakpoint. The engine resolves the expression to an
		// address; the false is the hardware flag.
		return execute(new AddBreakpoint(instructionSet, expression, false, enable));
	}

	/**
	 * Add a breakpoint to the system.
	 * 
	 * @param instructionSet of address.
	 * @param expression for breakpoint. Engine should resolve to an address.
	 * @param enable flag to set the breakpoint immediately active.
	 * 
	 * @return object result data.
	 */
	public Breakpoint addBreakpointAndWait(IInstructionSet instructionSet,
			String expression, boolean enable) throws InterruptedException,
			ExecutionException {
		return addBreakpoint(instructionSet, expression, enable).get();
	}

	/**
	 * Add hardware breakpoint to the system.
	 * @return
	 */
	public Future<Breakpoint> addHardwareBreakpoint(IInstructionSet instructionSet, IAddress address, boolean enable) {
		// Differs from addBreakpoint only by passing true as the hardware flag. Both use the same
		// constructor and argument order.
		return execute(new AddBreakpoint(instructionSet, address, true, enable));
	}

	/**
	 * Add hardware breakpoint to the system.
	 * 
	 * Set breakpoint at the given address.
	 * 
	 */
	public Breakpoint addHardwareBreakpointAndWait(IInstructionSet instructionSet,
			IAddress address, boolean enable) throws InterruptedException, ExecutionException {
		return addHardwareBreakpoint(instructionSet, address, enable).get();
	}

	/**
	 * Add hardware breakpoint to the system.
	 * 
	 * Set breakpoint at address corresponding to the source location. 
	 *
	 */
	public Future<Breakpoint> addHardwareBreakpoint(IInstructionSet instructionSet,
			ISourceLocation sourceLocation, boolean enable) {
		// Hardware flag true, source-location form. Otherwise identical to the software overload.
		return execute(new AddBreakpoint(instructionSet, sourceLocation, true, enable));
	}

	/**
	 * Add hardware breakpoint to the system.
	 * 
	 * Set breakpoint at address corresponding to the source location.
	 * @return
	 * 
	 */
	public Breakpoint addHardwareBreakpointAndWait(IInstructionSet instructionSet,
			ISourceLocation sourceLocation, boolean enable) throws InterruptedException,
			ExecutionException {
		return addHardwareBreakpoint(instructionSet, sourceLocation, enable).get();
	}

	/**
	 * Add hardware breakpoint to the system.
	 * 
	 * Set breakpoint at address the expression resolves to.
	 * 
	 */
	public Future<Breakpoint> addHardwareBreakpoint(IInstructionSet instructionSet,
			String expression, boolean enable) {
		// Hardware flag true, expression form. Otherwise identical to the software overload.
		return execute(new AddBreakpoint(instructionSet, expression, true, enable));
	}

	/**
	 * Add hardware breakpoint to the system.
	 * 
	 * Set breakpoint at address the expression resolves to.
	 * @return
	 * 
	 */
	public Breakpoint addHardwareBreakpointAndWait(IInstructionSet instructionSet,
			String expression, boolean enable) throws InterruptedException,
			ExecutionException {
		return addHardwareBreakpoint(instructionSet, expression, enable).get();
	}
	
	/**
	 * Toggle breakpoint present at the address. If one already exists, it is
	 * removed and null is returned.
	 * 
	 * @param instructionSet of breakpoint location.
	 * @param address
	 *            to set the breakpoint at.
	 * @param hardware
	 *            if it is a hardware breakpoint
	 * 
	 * @return a breakpoint if created, or null if not.
	 */
	public Future<Breakpoint> toggleBreakpoint(IInstructionSet instructionSet,
			IAddress address, boolean hardware) {
		// hardware is passed through unchanged, so toggling off a hardware breakpoint needs the
		// same flag as creating it. A null result means the breakpoint was removed.
		return execute(new ToggleBreakpoint(instructionSet, address, hardware));
	}

	/**
	 * Toggle breakpoint present at the address. If one already exists, it is
	 * removed and null is returned.
	 * 
	 * @param instructionSet of breakpoint address.
	 * @param address
	 *            to set the breakpoint at.
	 * @param hardware
	 *            if it is a hardware breakpoint
	 * 
	 * @return the breakpoint if it was created, or null if it was toggled off.
	 */
	public Breakpoint toggleBreakpointAndWait(IInstructionSet instructionSet,
			IAddress address, boolean hardware) throws InterruptedException,
			ExecutionException {
		return toggleBreakpoint(instructionSet, address, hardware).get();
	}

	/**
	 * Toggle breakpoint present at the source location. If one already exists,
	 * it is removed and null is returned.
	 * 
	 * @param instructionSet of breakpoint address.
	 * @param location
	 *            to set the breakpoint at.
	 * @param hardware
	 *            if it is a hardware breakpoint
	 * 
	 * @return a breakpoint if created, or null if not.
	 */
	public Future<Breakpoint> toggleBreakpoint(IInstructionSet instructionSet,
			ISourceLocation location, boolean hardware) {
		// Same toggle rules as the address form: null on removal, breakpoint on creation.
		return execute(new ToggleBreakpoint(instructionSet, location, hardware));
	}

	/**
	 * Toggle breakpoint present at the source location. If one already exists,
	 * it is removed and null is returned.
	 * 
	 * @param instructionSet of breakpoint address.
	 * @param location
	 *            to set the breakpoint at.
	 * @param hardware
	 *            if it is a hardware breakpoint
	 * 
	 * @return the breakpoint, or null if it was toggled off.
	 */
	public Breakpoint toggleBreakpointAndWait(IInstructionSet instructionSet,
			ISourceLocation location, boolean hardware)
			throws InterruptedException, ExecutionException {
		return toggleBreakpoint(instructionSet, location, hardware).get();
	}

	/**
	 * Toggle breakpoint present at the function. If one already exists,
	 * it is removed and null is returned.
	 * 
	 * @param instructionSet of breakpoint address.
	 * @param function
	 *            name defined within the compilation-unit.
	 * @param compilationUnitName
	 *            to set the breakpoint at.
	 * @param hardware
	 *            if it is a hardware breakpoint
	 * 
	 * @return a breakpoint if created, or null if not.
	 */
	public Future<Breakpoint> toggleBreakpoint(IInstructionSet instructionSet, 
			String function, String compilationUnitName, boolean hardware) {
		// The function name and compilation-unit name are forwarded as separate strings. The
		// command, not this class, finds the location from them.
		return execute(new ToggleBreakpoint(instructionSet, function, compilationUnitName, hardware));
	}

	/**
	 * Toggle breakpoint present at the function. If one already exists,
	 * it is removed and null is returned.
	 * 
	 * @param instructionSet of breakpoint address.
	 * @param function
	 *            name defined within the compilation-unit.
	 * @param compilationUnitName
	 *            to set the breakpoint at.
	 * @param hardware
	 *            if it is a hardware breakpoint
	 * 
	 * @return a breakpoint, or null if it was toggled off.
	 */
	public Breakpoint toggleBreakpointAndWait(IInstructionSet instructionSet, 
			String function, String compilationUnitName, boolean hardware)
			throws InterruptedException, ExecutionException {
		return toggleBreakpoint(instructionSet, function, compilationUnitName, hardware).get();
	}

	/**
	 * Toggle a watchpoint.
	 * 
	 * @param value this watchpoint claims. If it already exists, the watchpoint is removed.
	 * @param watchpointType to be setting. May not be possible.
	 * 
	 * @return handle to the watchpoint. If toggled off, null.
	 */
	public Future<Watchpoint> toggleWatchpoint(Value value, WatchpointType watchpointType) {
		// This overload takes a Value, while addWatchpoint's value form takes an IValue. A result
		// of null means an existing watchpoint was removed, so callers must check for null before
		// using it.
		return execute(new ToggleWatchpoint(value, watchpointType));
	}

	/**
	 * Toggle a watchpoint.
	 * 
	 * @param value this watchpoint claims. If it already exists, the watchpoint is removed.
	 * @param watchpointType to be setting. May not be possible.
	 * 
	 * @return an instance of the watchpoint if it was created, or null if it was deleted.
	 */
	public Watchpoint toggleWatchpointAndWait(Value value, WatchpointType watchpointType)
			throws InterruptedException, ExecutionException {
		return toggleWatchpoint(value, watchpointType).get();
	}

	/**
	 * Toggle a watchpoint.
	 * 
	 * @param address to set watchpoint at. If it already exists, the watchpoint is removed.
	 * @param watchpointType to be setting. May not be possible.
	 * 
	 * @return the watchpoint if it was created, or null if it was deleted.
	 */
	public Future<Watchpoint> toggleWatchpoint(IAddress address, WatchpointType watchpointType) {
		// Address form of the watchpoint toggle; null means an existing watchpoint at that address
		// was removed.
		return execute(new ToggleWatchpoint(address, watchpointType));
	}

	/**
	 * Toggle a watchpoint.
	 * 
	 * @param address to set watchpoint at. If it already exists, the watchpoint is removed.
	 * @param watchpointType to be setting. May not be possible.
	 * 
	 * @return the watchpoint if it was created, or null if it was deleted.
	 */
	public Watchpoint toggleWatchpointAndWait(IAddress address, WatchpointType watchpointType)
			throws InterruptedException, ExecutionException {
		return toggleWatchpoint(address, watchpointType).get();
	}

	/**
	 * Toggle a watchpoint.
	 * 
	 * @param expression to set watchpoint at. If it already exists, the watchpoint is removed.
	 * @param watchpointType to be setting. May not be possible.
	 * 
	 * @return the watchpoint represented by the expression if it was created, or null if it was deleted.
	 */
	public Future<Watchpoint> toggleWatchpoint(String expression, WatchpointType watchpointType) {
		// Expression form of the toggle; null means the watchpoint for that expression was
		// removed.
		return execute(new ToggleWatchpoint(expression, watchpointType));
	}

	/**
	 * Toggle a watchpoint.
	 * 
	 * @param expression to set watchpoint at. If it already exists, the watchpoint is removed.
	 * @param watchpointType to be setting. May not be possible.
	 * 
	 * @return the watchpoint if it was created, or null if it was deleted.
	 */
	public Watchpoint toggleWatchpointAndWait(String expression, WatchpointType watchpointType)
			throws InterruptedException, ExecutionException {
		return toggleWatchpoint(expression, watchpointType).get();
	}

	/**
	 * Set the specified watchpoint on the value.
	 * 
	 * @param value the watchpoint should be put on.
	 * @param watchpointType
	 * @param enable
	 * 
	 * @return the watchpoint.
	 */
	public Future<Watchpoint> addWatchpoint(IValue value, WatchpointType watchpointType, boolean enable) {
		return execute(new AddWatchpoint(value, watchpointType, enable));
	}

	/**
	 * Set the specified watchpoint on the value.
	 * 
	 * @param value the watchpoint should be put on.
	 * @param watchpointType
	 * @param enable
	 * 
	 * @return the watchpoint.
	 */
	public Watchpoint addWatchpointAndWait(Value value, WatchpointType watchpointType, boolean enable) 
			throws InterruptedException, ExecutionException {
		// Takes a Value but passes it to the IValue overload of addWatchpoint. That is the only
		// value-based overload, so any Value is accepted as an IValue.
		return addWatchpoint(value, watchpointType, enable).get();
	}

	/**
	 * Set the specified watchpoint on the given address.
	 * 
	 * @param address the watchpoint should be put on.
	 * @param watchpointType
	 * @param enable
	 * 
	 * @return the watchpoint.
	 */
	public Future<Watchpoint> addWatchpoint(IAddress address, WatchpointType watchpointType, boolean enable) {
		return execute(new AddWatchpoint(address, watchpointType, enable));
	}

	/**
	 * Set the specified watchpoint on the given address.
	 * 
	 * @param address the watchpoint should be put on.
	 * @param watchpointType
	 * @param enable
	 * 
	 * @return the watchpoint.
	 */
	public Watchpoint addWatchpointAndWait(IAddress address, WatchpointType watchpointType, boolean enable)
			throws InterruptedException, ExecutionException {
		return addWatchpoint(address, watchpointType, enable).get();
	}

	/**
	 * Set the specified watchpoint on the given expression.
	 * 
	 * @param expression represents the watchpoint to put on.
	 * @param watchpointType
	 * @param enable
	 * 
	 * @return the watchpoint.
	 */
	public Future<Watchpoint> addWatchpoint(String expression, WatchpointType watchpointType, boolean enable) {
		return execute(new AddWatchpoint(expression, watchpointType, enable));
	}

	/**
	 * Set the specified watchpoint on the given expression.
	 * 
	 * @param expression represents the watchpoint to put on.
	 * @param watchpointType
	 * @param enable
	 * 
	 * @return the watchpoint.
	 */
	public Watchpoint addWatchpointAndWait(String expression, WatchpointType watchpointType, boolean enable)
			throws InterruptedException, ExecutionException {
		return addWatchpoint(expression, watchpointType, enable).get();
	}

	/**
	 * List active breakpoints
	 * 
	 * @return list breakpoints in the system.
	 */
	public Future<List<Breakpoint>> listBreakpoints() {
		return execute(new ListBreakpoints());
	}

	/**
	 * List active breakpoints
	 */
	public List<Breakpoint> listBreakpointsAndWait()
			throws InterruptedException, ExecutionException {
		return listBreakpoints().get();
	}

	/**
	 * List active watchpoints
	 */
	public Future<List<Watchpoint>> listWatchpoints() {
		return execute(new ListWatchpoints());
	}

	/**
	 * List active watchpoints
	 */
	public List<Watchpoint> listWatchpointsAndWait()
			throws InterruptedException, ExecutionException {
		return listWatchpoints().get();
	}

	/**
	 * Remove a breakpoint from the system.
	 * @param breakpoint to remove.
	 * 
	 * @return future result from processing this call.
	 */
	public Future<NullObject> removeBreakpoint(Breakpoint breakpoint) {
		return execute(new RemoveBreakpoint(breakpoint));
	}

	/**
	 * Remove a breakpoint from the system.
	 */
	public void removeBreakpointAndWait(Breakpoint breakpoint)
			throws InterruptedException, ExecutionException {
		removeBreakpoint(breakpoint).get();
	}

	/**
	 * Remove a watchpoint from the system.
	 * 
	 * @param watchpoint to remove.
	 * @return future result from processing this call.
	 */
	public Future<NullObject> removeWatchpoint(Watchpoint watchpoint) {
		return execute(new RemoveWatchpoint(watchpoint));
	}

	/**
	 * Remove a watchpoint from the system.
	 * 
	 * @param watchpoint to remove.
	 */
	public void removeWatchpointAndWait(Watchpoint watchpoint)
			throws InterruptedException, ExecutionException {
		removeWatchpoint(watchpoint).get();
	}

	/**
	 * Set whether a watchpoint is enabled or not.
	 */
	public Future<NullObject> enableWatchpoint(Watchpoint watchpoint, boolean enable) {
		return execute(new EnableWatchpoint(watchpoint, enable));
	}

	/**
	 * Set whether a watchpoint is enabled or not.
	 */
	public void enableWatchpointAndWait(Watchpoint watchpoint, boolean enable)
			throws InterruptedException, ExecutionException {
		enableWatchpoint(watchpoint, enable).get();
	}

	/**
	 * Enable a breakpoint.
	 * 
	 * @param breakpoint to enable.
	 * @param location specifying the instruction set and address to enable the breakpoint at.
	 */
	public Future<NullObject> enableBreakpoint(Breakpoint breakpoint, BreakpointLocation location) {
		return execute(new EnableBreakpoint(breakpoint, location));
	}

	/**
	 * Enable a breakpoint.
	 * 
	 * @param breakpoint to enable.
	 * @param location specifying the instruction set and address to enable the breakpoint at.
	 */
	public void enableBreakpointAndWait(Breakpoint breakpoint, BreakpointLocation location)
			throws InterruptedException, ExecutionException {
		enableBreakpoint(breakpoint, location).get();
	}

	/**
	 * Disable a breakpoint.
	 * 
	 * @param breakpoint to disable.
	 * @param location (instruction set, address to disable).
	 */
	public Future<NullObject> disableBreakpoint(Breakpoint breakpoint, BreakpointLocation location) {
		return execute(new DisableBreakpoint(breakpoint, location));
	}

	/**
	 * Disable a breakpoint.
	 * 
	 * @param breakpoint to disable.
	 * @param location (instruction set, address to disable).
	 */
	public void disableBreakpointAndWait(Breakpoint breakpoint, BreakpointLocation location)
			throws InterruptedException, ExecutionException {
		disableBreakpoint(breakpoint, location).get();
	}

	/**
	 * Resolve a breakpoint.
	 */
	public Future<NullObject> resolveBreakpoint(Breakpoint breakpoint) {
		return execute(new ResolveBreakpoint(breakpoint));
	}

	/**
	 * Resolve a breakpoint.
	 */
	public void resolveBreakpointAndWait(Breakpoint breakpoint)
			throws InterruptedException, ExecutionException {
		resolveBreakpoint(breakpoint).get();
	}

	/**
	 * Show the state of all signals.
	 * 
	 * @return list of signals.
	 */
	public Future<List<Signal>> listSignals() {
		return execute(new ListSignals());
	}

	/**
	 * Show the state of all signals.
	 */
	public List<Signal> listSignalsAndWait() throws InterruptedException,
			ExecutionException {
		return listSignals().get();
	}

	/**
	 * Set handling for the given signal.
	 * 
	 * @param id of the signal to handle
	 * @param stop
	 * @param print
	 * @return
	 */
	public Future<NullObject> handleSignal(String id, boolean stop, boolean print) {
		// The signal is named by a string id. stop and print are forwarded as separate flags in
		// that order.
		return execute(new HandleSignal(id, stop, print));
	}

	/**
	 * Set handling for the given signal.
	 * 
	 * @param id of the signal to handle
	 * @param stop
	 * @param print
	 */
	public void handleSignalAndWait(String id, boolean stop,
			boolean print) throws InterruptedException, ExecutionException {
		handleSignal(id, stop, print).get();
	}

	/**
	 * Create an address from the given text.
	 * 
	 * @param addressText
	 * 
	 * @return instance of an address after the expressions are evaluated.
	 */
	public Future<IAddress> createAddress(String addressText) { 
		// The text is evaluated by the CreateAddress command, so it may be an expression, not just
		// a literal number.
		return execute(new CreateAddress(addressText));
	}

	/**
	 * Create an address from the given text.
	 * 
	 * @param addressText
	 * 
	 * @return instance of an address after the expressions are evaluated.
	 */
	public IAddress createAddressAndWait(String addressText) 
			throws InterruptedException, ExecutionException {
		return createAddress(addressText).get();
	}

	/**
	 * Initiate a read from a target's memory.
	 * 
	 * @param executionContext
	 *            context to read memory in.
	 * @param address
	 *            to obtain the data from
	 * @param expectedBytesReturned
	 *            to read, and return.
	 * @param useCache
	 *            whether cached memory may be used.
	 * 
	 * @return list of memory-block instances.
	 */
	public Future<List<IMemoryBlock>> readMemory(IExecutionContext executionContext, IAddress address,
			int expectedBytesReturned, boolean useCache) {
		return execute(new ReadMemory(executionContext, address, expectedBytesReturned, useCache));
	}

	/**
	 * Initiate a read from a target's memory.
	 * 
	 * @param executionContext
	 *            context to read memory in.
	 * @param address
	 *            to obtain the data from
	 * @param expectedBytesReturned
	 *            to read, and return.
	 * @param useCache
	 *            whether cached memory may be used.
	 * 
	 * @return list of memory-block instances.
	 */
	public List<IMemoryBlock> readMemoryAndWait(IExecutionContext executionContext,
			IAddress address, int expectedBytesReturned, boolean useCache)
			throws InterruptedException, ExecutionException {
		// Same contract as readMemory; the list is returned exactly as the command produced it.
		return readMemory(executionContext, address, expectedBytesReturned,
				useCache).get();
	}

	/**
	 * Writes data at address in the given context. The overload below also lets the caller choose
	 * the element width.
	 */
	public Future<NullObject> writeMemory(IExecutionContext exec, IAddress address, byte[] data) {
		// No element size is passed, so the WriteMemory command decides how the bytes are grouped.
		// The overload below passes the size explicitly.
		return execute(new WriteMemory(exec, address, data));
	}
	
	/**
	 * Write a series of memory bytes into the target.
	 * 
	 * @param exec
	 *            context to write data in.
	 * @param address
	 *            to write the data to
	 * @param data
	 *            to write
	 * @param size
	 *            of each write element
	 * @return instance of a NullObject
	 */
	public Future<NullObject> writeMemory(IExecutionContext exec, IAddress address, byte[] data, int size) {
		// size is the width of each write element. For example, 8 bytes of data with size 4
		// describe two 4-byte elements.
		return execute(new WriteMemory(exec, address, data, size));
	}

	/**
	 * Write a series of bytes into the target.
	 * 
	 * @param exec
	 *            context to write data in.
	 * @param address
	 *            to write the data to
	 * @param data
	 *            to write
	 */
	public void writeMemoryAndWait(IExecutionContext exec, IAddress address, byte[] data)
			throws InterruptedException, ExecutionException {
		writeMemory(exec, address, data).get();
	}

	/**
	 * Write a series of bytes into the target.
	 * 
	 * @param executionContext
	 *            context to write data in.
	 * @param address
	 *            to write the data to
	 * @param data
	 *            to write
	 * @param size
	 *            of each write element
	 */
	public void writeMemoryAndWait(IExecutionContext executionContext, IAddress address, byte[] data, int size)
			throws InterruptedException, ExecutionException {
		writeMemory(executionContext, address, data, size).get();
	}

	/**
	 * Initiate a disassembly of target's memory.
	 * 
	 * @param exec
	 *            context to read memory in.
	 * @param startAddress
	 *            the startAddress of memory from
	 * @param instructionsForward
	 *            specifies how many instructions forward to show
	 * @param instructionsBackwards
	 *            specifies how many instructions backwards to show
	 * @param useCache
	 * @return the assembly
	 */
	public Future<Disassembly> disassemble(IExecutionContext exec, IAddress startAddress,
			int instructionsForward, int instructionsBackwards,
			IInstructionSet instructionSet, ByteOrder byteOrder,
			int instructionWidthInBytes, boolean includeOpcodes, boolean useCache) {
		// All nine arguments are forwarded by position. instructionsForward and
		// instructionsBackwards are adjacent ints, so exchanging them still compiles but reverses
		// the window.
		return execute(new Disassemble(exec, startAddress, instructionsForward,
				instructionsBackwards, instructionSet, byteOrder, instructionWidthInBytes,
				includeOpcodes, useCache));
	}

	/**
	 * Initiate a disassembly of target's memory.
	 * 
	 * @param exec
	 *            context to read memory in.
	 * @param startAddress
	 *            the startAddress of memory from
	 * @param instructionsForward
	 *            specifies how many instructions forward to show
	 * @param instructionsBackwards
	 *            specifies how many instructions backwards to show
	 * @param useCache
	 * @return
	 */
	public Disassembly disassembleAndWait(IExecutionContext exec, IAddress startAddress,
			int instructionsForward, int instructionsBackwards,
			IInstructionSet instructionSet, ByteOrder byteOrder,
			int instructionWidthInBytes, boolean includeOpcodes, boolean useCache)
			throws InterruptedException, ExecutionException {
		return disassemble(exec, startAddress, instructionsForward,
				instructionsBackwards, instructionSet, byteOrder, instructionWidthInBytes,
				includeOpcodes, useCache).get();
	}

	/**
	 * Run a script file.
	 * 
	 */
	public Future<NullObject> runScript(File script, boolean isVerbose) {
		return execute(new RunScript(script, isVerbose));
	}

	/**
	 * 
	 * @param script
	 * @param isVerbose
	 */
	public void runScriptAndWait(File script, boolean isVerbose)
			throws InterruptedException, ExecutionException {
		runScript(script, isVerbose).get();
	}

	/**
	 * Run a script file with parameters.
	 * 
	 */
	public Future<NullObject> runScript(File script, String parameters, boolean isVerbose) {
		return execute(new RunScript(script, parameters, isVerbose));
	}

	/**
	 * Blocking form of the parameterised runScript.
	 */
	public void runScriptAndWait(File script, String parameters, boolean isVerbose)
			throws InterruptedException, ExecutionException {
		runScript(script, parameters, isVerbose).get();
	}

	/**
	 * Evaluate an expression.
	 * 
	 * @param exec context used with the expression.
	 * 
	 * @param expression
	 *            to evaluate of the target
	 *            
	 * @param sideEffects possible.
	 * 
	 * @return an evaluated expression.
	 */
	public Future<UXValue> evaluateExpression(IExecutionContext exec, String expression, boolean sideEffects) {
		// The result is wrapped as a UXValue. sideEffects is forwarded to the command unchanged.
		return execute(new EvaluateExpression(exec, expression, sideEffects));
	}

	/**
	 * Blocking form of evaluateExpression; the same arguments are forwarded in the same order.
	 */
	public UXValue evaluateExpressionAndWait(IExecutionContext exec, String expression, boolean sideEffects)
			throws InterruptedException, ExecutionException {
		return evaluateExpression(exec, expression, sideEffects).get();
	}

	/**
	 * Evaluate an address expression and return the result.
	 * 
	 * @param exec 
	 * @param expression to evaluate.
	 * @param sideEffects Enable side-effects (like using function calls).
	 * @return the evaluated value. 
	 */
	public Future<UXValue> evaluateAddressExpression( 
		IExecutionContext exec, String expression, boolean sideEffects) {
		// Same shape as evaluateExpression, but backed by EvaluateAddressExpression.
		return execute(new EvaluateAddressExpression(exec, expression, sideEffects));
	}

	/**
	 * Blocking form of evaluateAddressExpression.
	 */
	public UXValue evaluateAddressExpressionAndWait(IExecutionContext exec, 
		String expression, boolean sideEffects) throws InterruptedException, ExecutionException {
		return evaluateAddressExpression(exec, expression, sideEffects).get();
	}

	/**
	 * Sets the stack level for queries. Use this to get locals and other information for specific stack-frame information.
	 */
	public Future<NullObject> setCurrentStackLevel(int level) {
		// The level chosen here applies to later queries, such as listLocals, that depend on the
		// current stack frame.
		return execute(new SetCurrentStackLevel(level));
	}

	/**
	 * Sets the stack level for queries. Use this to get locals and other information for 
	 * specific stack-frame information.
	 */
	public void setCurrentStackLeveAndWait(int level) throws InterruptedException, ExecutionException {
		// Blocking form of setCurrentStackLevel; later queries see the new level only after this
		// returns.
		setCurrentStackLevel(level).get();
	}

	/**
	 * Load a symbol file from the given path.
	 * 
	 * @param filename
	 * @param offset the offset to apply.
	 * @param readNow
	 * 
	 * @returns future to await success/failure.
	 */
	public Future<NullObject> addSymbolFile(File filename, String offset, boolean readNow) {
		return execute(new AddSymbolFile(filename, offset, readNow));
	}
	
	/**
	 * Load a symbol file from the given path.
	 * 
	 * @param filename
	 * @param offset the offset to apply.
	 * @param readNow
	 */
	public void addSymbolFileAndWait(File filename, String offset, boolean readNow) throws InterruptedException, ExecutionException {
		addSymbolFile(filename, offset, readNow).get();
	}

	/**
	 * Refresh the list of variables available for the context.
	 * 
	 * @param exec context to read the variables in.
	 * @returns a list of each local as a UXValue.
	 */
	public Future<List<UXValue>> listLocals(IExecutionContext exec) {
		return execute(new ListLocals(exec));
	}

	/**
	 * Refresh the list of variables available for the context.
	 * 
	 * @param exec context to read the variables in.
	 * @returns a list of each local as a UXValue.
	 */
	public List<UXValue> listLocalsAndWait(IExecutionContext exec) throws InterruptedException, ExecutionException {
		return listLocals(exec).get();
	}
	
	/**
	 * Refresh the list of globals
	 * @param exec the context to read the globals in
	 * @returns a list of each globals as a UXValue.
	 */
	public Future<List<UXValue>> listGlobals(IExecutionContext exec) {
		return execute(new ListGlobals(exec));
	}
	
	/**
	 * Return the file scoped globals
	 * 
	 * @param exec
	 * @param source
	 * @return
	 */
	public Future<List<UXValue>> listFileScopedGlobals(IExecutionContext exec, ISourceFile source) {
		// The source file limits which globals are listed, and exec supplies the context to read
		// them in.
		return execute(new ListFileScopedGlobals(exec, source));
	}

	/**
	 * Return the file scoped globals
	 * 
	 * @param exec
	 * @param source
	 * @return
	 */
	public List<UXValue> listFileScopedGlobalsAndWait(IExecutionContext exec, ISourceFile source) throws InterruptedException, ExecutionException {
		return listFileScopedGlobals(exec, source).get();
	}

	/**
	 * Refresh the list of globals
	 * @param exec the context to read the globals in
	 * @returns a list of each globals as a UXValue.
	 */
	public List<UXValue> listGlobalsAndWait(IExecutionContext exec) throws InterruptedException, ExecutionException {
		return listGlobals(exec).get();
	}

	/**
     * Refresh the list of types that identify as a structure.
     * 
     * @returns a list of each class defined as a ITypeStructure
     */
    public Future<List<ITypeStructure>> listClasses() {
    	return execute(new ListClasses());
    }

    /**
     * Refresh the list of types that identify as a structure.
     * 
     * @returns a list of each class defined as a ITypeStructure
     */
    public List<ITypeStructure> listClassesAndWait() throws InterruptedException, ExecutionException {
    	return listClasses().get();
    }

    /**
     * Refresh the list of compilation-units.
     * 
     * @returns a list of each Compilation Unit
     */
    public Future<List<ICompilationUnit>> listCompilationUnits() {
    	return execute(new ListCompilationUnits());
    }

    /**
     * Refresh the list of compilation-units.
     * 
     * @returns a list of each Compilation Unit 
     */
    public List<ICompilationUnit> listCompilationUnitsAndWait() throws InterruptedException, ExecutionException {
    	return listCompilationUnits().get();
    }
    
    /**
     * Set the expression debugging should start from.
     * 
     * @param functionText expression in which debugging should start from.
     */
    public Future<NullObject> setDebugFrom(String functionText) {
    	return execute(new SetDebugFrom(functionText));
    }

    /**
     * Set the expression debugging should start from.
     * 
     * @param functionText expression in which debugging should start from.
     */
    public void setDebugFromAndWait(String functionText) throws InterruptedException, ExecutionException {
    	setDebugFrom(functionText).get();
    }
    
    /**
     * Ignore times number of times the breakpoint is hit.
     * 
     * @param breakpoint
     * @param times to ignore
     */
	public Future<NullObject> ignoreBreakpoint(Breakpoint breakpoint, int times) {
		// times is forwarded as is; this class does no sign check.
		return execute(new IgnoreBreakpoint(breakpoint, times));
	}

    /**
     * Ignore times number of times the breakpoint is hit.
     * 
     * @param breakpoint
     * @param times to ignore
     */
	public void ignoreBreakpointAndWait(Breakpoint breakpoint, int times) throws InterruptedException, ExecutionException {
		ignoreBreakpoint(breakpoint, times).get();
	}
    
    /**
     * Set a breakpoint condition.
     * 
     * @param breakpoint
     * @param expression to evaluate if the breakpoint should break execution.
     */
    public Future<NullObject> setBreakpointCondition(Breakpoint breakpoint, String expression) {
    	// The condition text is evaluated by the engine each time the breakpoint is hit.
    	return execute(new SetBreakpointCondition(breakpoint, expression));
    }
    
    /**
     * Set a breakpoint condition.
     * 
     * @param breakpoint
     * @param expression to evaluate if the breakpoint should break execution.
     */
    public void setBreakpointConditionAndWait(Breakpoint breakpoint, String expression) throws InterruptedException, ExecutionException {
    	setBreakpointCondition(breakpoint, expression).get();
    }
    
    /**
     * Set the execution contexts that a particular breakpoint should stop at.
     * 
     * @param breakpoint to set to
     * @param contextIds list the breakpoint should stop at.
     * 
     * @return future of the result processing this call.
     */
    public Future<NullObject> setBreakpointThreads(Breakpoint breakpoint, List<IExecutionContext> contextIds) {
    	// Backed by SetStopOnThreads. Despite the name contextIds, the list holds
    	// IExecutionContext objects, not identifiers.
    	return execute(new SetStopOnThreads(breakpoint, contextIds));
    }
    
    /**
     * Set the execution contexts that a particular breakpoint should stop at.
     */
    public void setBreakpointThreadsAndWait(Breakpoint breakpoint, List<IExecutionContext> contextIds) throws InterruptedException, ExecutionException {
    	setBreakpointThreads(breakpoint, contextIds).get();
    }
    
	/**
	 * Set properties for a breakpoint.
	 * 
	 * @return future of the result processing this call.
	 */
	public Future<NullObject> setBreakpointProperties(Breakpoint breakpoint, BreakpointProperties properties) {
		return execute(new SetBreakpointProperties(breakpoint, properties));
	}

	/**
	 * Set properties for a breakpoint, wait and resolve result or throw an error.
	 */
	public void setBreakpointPropertiesAndWait(Breakpoint breakpoint, BreakpointProperties properties) throws InterruptedException, ExecutionException {
		setBreakpointProperties(breakpoint, properties).get();
	}

	/**
	 * Set properties for a watchpoint.
	 * 
	 * @return future of the result processing this call.
	 */
	public Future<NullObject> setWatchpointProperties(Watchpoint watchpoint, WatchpointProperties properties) {
		return execute(new SetWatchpointProperties(watchpoint, properties));
	}

	/**
	 * Set properties for a watchpoint, wait and resolve result or throw an error.
	 */
	public void setWatchpointPropertiesAndWait(Watchpoint watchpoint, WatchpointProperties properties) throws InterruptedException, ExecutionException {
		setWatchpointProperties(watchpoint, properties).get();
	}
	
	/**
	 * Get breakpoint properties, or null.
	 */
	public Future<BreakpointProperties> getBreakpointProperties(Breakpoint breakpoint) {
		return execute(new GetBreakpointProperties(breakpoint));
	}

	/**
	 * Get breakpoint properties, or null.
	 * 
	 * @returns an instance of BreakpointProperties or null.
	 */
	public BreakpointProperties getBreakpointPropertiesAndWait(Breakpoint breakpoint) throws InterruptedException, ExecutionException {
		return getBreakpointProperties(breakpoint).get();
	}
	
	/**
     * Enables or disable global breakpoints
     * 
     * @param enable
     */

    public Future<NullObject> enableGlobalBreakpoints(boolean enable) {
    	return execute(new EnableGlobalBreakpoints(enable));
    }
    
    /**
     * Enables or disable global breakpoints
     * 
     * @param enable
     */
    public void enableGlobalBreakpointsAndWait(boolean enable) throws InterruptedException, ExecutionException {
    	enableGlobalBreakpoints(enable).get();
    }
    
    /**
     * Set image system-root from the local host file.
     * 
     * @param systemRoot location on the local host.
     */
    public Future<NullObject> setSysRoot(File systemRoot) {
    	return execute(new SetSysRoot(systemRoot));
    }
    
    /**
     * Set image system-root from the local host file.
     * 
     * @param systemRoot location on the local host.
     */
    public void setSysRootAndWait(File systemRoot) throws InterruptedException, ExecutionException {
    	setSysRoot(systemRoot).get();
    }

    /**
     * Set the image dynamic-linker search path.
     * 
     * @param searchPaths path to set.
     */
    public Future<NullObject> setSoLibSearchPath(String searchPaths) {
    	return execute(new SetSoLibSearchPath(searchPaths));
    }

    /**
     * Set the image dynamic-linker search path.
     * 
     * @param searchPaths path to set.
     */
    public void setSoLibSearchPathAndWait(String searchPaths) throws InterruptedException, ExecutionException {
    	setSoLibSearchPath(searchPaths).get();
    }
    
    /**
	 * Substitute path prefixes.
	 * 
	 * All paths that start with the first string in the tuple are mapped
	 * to the second path.
	 * 
	 * @param paths list of paths to substitute
	 * 
	 * @return future of the result processing this call.
	 */
	public Future<NullObject> setSubstitutePaths(TupleList<String, String> paths) {
		// Each tuple maps a prefix to a replacement. For example, the pair ("/build/src",
		// "C:/src") turns "/build/src/main.c" into "C:/src/main.c".
		return execute(new SetSubstitutePaths(paths));
	}

	/**
	 * Substitute path prefixes.
	 * 
	 * All paths that start with the first string in the tuple are mapped
	 * to the second path.
	 * 
	 * @param paths list of paths to substitute
	 */
	public void setSubstitutePathsAndWait(TupleList<String, String> paths) throws InterruptedException, ExecutionException {
		setSubstitutePaths(paths).get();
	}

	/**
	 * Get paths to substitute.
	 * 
	 * @return future of list of results.
	 */
	public Future<TupleList<String, String>> getSubstitutePaths() {
		return execute(new GetSubstitutePaths());
	}

	/**
	 * Get paths to substitute.
	 * 
	 * @return list of results.
	 */
	public TupleList<String, String> getSubstitutePathAndWait() throws InterruptedException, ExecutionException {
		return getSubstitutePaths().get();
	}
	/**
	 * Set the users current working directory.
	 * 
	 * @param srcPwd directory
	 * 
	 * @return future of result from processing this call.
	 */
	public Future<NullObject> setCurrentWorkingDirectory(File srcPwd) {
		return execute(new SetCurrentWorkingDirectory(srcPwd));
	}
	
	/**
	 * Set the users current working directory and wait for the result.
	 * 
     * @param srcPwd directory
	 */
	public void setCurrentWorkingDirectoryAndWait(File srcPwd) throws InterruptedException, ExecutionException {
		setCurrentWorkingDirectory(srcPwd).get();
	}

	/**
	 * Get the current working directory.
	 * 
	 * @return future to wait for the result from this command.
	 */
	public Future<File> getCurrentWorkingDirectory() {
		return execute(new GetCurrentWorkingDirectory());
	}

	/**
	 * Get the current working directory.
	 * 
	 * @returns instance of the file result.
	 */
	public File getCurrentWorkingDirectoryAndWait() throws InterruptedException, ExecutionException {
		return getCurrentWorkingDirectory().get();
	}

	/**
	 * Get the current thread, if any.
	 * 
	 * @return future to wait for the result from this command.
	 */
	public Future<IThread> getCurrentThread() {
		return execute(new GetCurrentThread());
	}

	/**
	 * Get the current thread, if any.
	 * 
	 * @returns the current thread null if there is none
	 */
	public IThread getCurrentThreadAndWait() throws InterruptedException, ExecutionException {
		return getCurrentThread().get();
	}
	
	/**
	 * Set the current execution context for commands to be executed in.
	 * 
	 * @param context
	 * 
	 * @return future to store hold of the result of this command.
	 */
	public Future<NullObject> setCurrentExecutionContext(IExecutionContext context) {
		return execute(new SetCurrentExecutionContext(context));
	}

	/**
	 * Set the current execution context for commands to be executed in.
	 * 
	 * @param execCtx
	 */
	public void setCurrentExecutionContextAndWait(IExecutionContext execCtx) throws InterruptedException, ExecutionException {
		setCurrentExecutionContext(execCtx).get();
	}

	/**
	 * Wait for the target to be stopped.
	 */
	public NullObject waitForTargetToStopAndWait() 
			throws InterruptedException, ExecutionException {
		// Returns the NullObject rather than void, unlike the other AndWait methods whose commands
		// yield NullObject.
		return waitForTargetToStop().get();
	}

	/**
	 * Wait for the target to be stopped.
	 * 
	 * @return nothing
	 */
	public Future<NullObject> waitForTargetToStop() {
		return execute(new WaitForTargetToStop());
	}
	/**
	 * Refresh the list of threads active at the time.
	 * 
	 * @return the set of threads.
	 */
	public Future<Set<IThread>> listThreads() {
		return execute(new ListThreads());
	}

	/**
	 * Refresh the list of threads active at the time.
	 * 
	 * @return the set of threads.
	 */
	public Set<IThread> listThreadsAndWait() throws InterruptedException, ExecutionException {
		return listThreads().get();
	}
	
	/**
	 * Returns the capabilities tree of the active target connection; the AndWait form below blocks
	 * for it.
	 */
	public Future<ICapabilitiesTree> getCapabilities() {
		return execute(new GetCapabilities());
	}
	
	/**
	 * The capabilities of the active target-connection.
	 * 
	 * @return the capabilities.
	 */	
	public ICapabilitiesTree getCapabilitiesAndWait() throws InterruptedException, ExecutionException {
		return getCapabilities().get();
	}
	
	/**
	 * Lists the dynamic objects currently known to the engine. The blocking form follows.
	 */
	public Future<List<IDynamicObject>> listDynamicObjects() {
		return execute(new ListDynamicObjects());
	}
	
	/**
	 * Shows a list of currently available dynamic objects.
	 * 
	 * @return list of dynamic objects.
	 */
	public List<IDynamicObject> listDynamicObjectsAndWait() throws InterruptedException, ExecutionException {
		return listDynamicObjects().get();
	}

	/**
	 * Loads the given dynamic object using the host file at filename.
	 */
	public Future<NullObject> loadDynamicObject(IDynamicObject library, String filename) {
		return execute(new LoadDyamicObject(library, filename));
	}
	
	/**
	 * Load a dynamic object.
	 * 
	 * @param library the dynamic object to load.
	 * @param filename path of the file on the host.
	 */
	public void loadDynamicObjectAndWait(IDynamicObject library, String filename) throws InterruptedException, ExecutionException {
		loadDynamicObject(library, filename).get();
	}
	
	/**
	 * Unloads the given dynamic object. The blocking form follows.
	 */
	public Future<NullObject> unloadDynamicObject( IDynamicObject library) {		
		return execute(new UnloadDynamicObject(library));
	}
	
	/**
	 * Unload a dynamic object.
	 * 
	 * @param library
	 */
	public void unloadDynamicObjectAndWait( IDynamicObject library) 
			throws InterruptedException, ExecutionException {
		unloadDynamicObject(library).get();
	}
	
    /**
     * List low-level symbols.
     * 
     * @return collection of symbols.
     */
    public Future<Collection<IServiceSymbol>> listLowLevelSymbols() {
    	return execute(new ListLowLevelSymbols());
    }
    
    /**
     * List low-level symbols.
     * 
     * @return collection of symbols.
     */
    public Collection<IServiceSymbol> listLowLevelSymbolsAndWait() throws InterruptedException, ExecutionException {
    	return listLowLevelSymbols().get();
    }

	/**
	 * Dumps the memory range to an image file.
	 * 
	 * @param filename
	 * @param format of the dump image.
	 * @param startAddress
	 * @param endAddress
	 * 
	 */
	public void dumpImage(File filename, ImageFormat format, IAddress startAddress, IAddress endAddress) {
		// The future from execute is dropped. This method therefore returns before the dump is
		// done, and the caller has no handle to wait on or to read a failure from.
		execute(new DumpImage(filename, format, startAddress, endAddress));
	}

	/**
	 * Restore an image into target memory.
	 * 
	 * @param filename to read in to the target
	 * @param imageFormat of the file.
	 * @param imageLoadAddress
	 * @param startAddress
	 * @param endAddress
	 * 
	 */
	public void restoreImage(File filename, ImageFormat imageFormat, IAddress imageLoadAddress, IAddress startAddress, IAddress endAddress) {
		// As with dumpImage, the future is discarded. Target memory may still be changing after
		// this method returns.
		execute(new RestoreImage(filename, imageFormat, imageLoadAddress, startAddress, endAddress));
	}	
	
	/**
     * Get the byte order at the address.
     * 
     * @param exec context to evaluate the value.
     * @param address to get the byte order for.
	 */
	public ByteOrder getByteOrderAndWait(IExecutionContext exec, IAddress address) throws InterruptedException, ExecutionException {
		// getByteOrder is private, so code outside this class can only get the byte order through
		// this blocking call.
		return getByteOrder(exec, address).get();
	}

	/**
	 * Obtain the byte-order.
	 * 
	 * @param exec context to evaluate the value.
     * @param address to get the byte order for.
	 */
	private Future<ByteOrder> getByteOrder(IExecutionContext exec, IAddress address) {
		// Kept private; the only caller is getByteOrderAndWait above.
		return execute(new GetByteOrder(exec, address));
	}
	
	/**
	 * Obtain the list of instruction sets from the engine.
	 */
	public Future<List<IInstructionSet>> listInstructionSets() {
		return execute(new ListInstructionSets());
	}

	/**
	 * Obtain the list of instruction sets from the engine.
	 */
	public List<IInstructionSet> listInstructionSetsAndWait() throws InterruptedException, ExecutionException {
		return listInstructionSets().get();
	}
	
	/**
	 * Fill a region of memory with an expression.
	 */

	public Future<NullObject> fillMemory(IExecutionContext execContext, IAddress startAddress,
			IAddress endAddress, int dataSize, String expValue) {
		// dataSize and the value expression go to FillMemory unchanged. The expression is
		// evaluated by the command, not here.
		return execute(new FillMemory(execContext, startAddress, endAddress, dataSize, expValue));
	}
	
	public void fillMemoryAndWait(IExecutionContext execContext, IAddress startAddress,
			IAddress endAddress, int dataSize, String expValue) throws InterruptedException, ExecutionException {
		// Blocking form of fillMemory; the same five arguments are forwarded in order.
		fillMemory(execContext, startAddress,endAddress,dataSize,expValue).get();
	}
	
	/**
	 * Builds the value service on first use and returns the same instance on every later call. The
	 * service is constructed with this Commands object, so it is tied to this connection's
	 * commands.
	 */
	public UXValueService getValueService() {
		// The null check and the assignment happen under one lock, so two threads calling at once
		// cannot each create a service.
		synchronized(mUXValueServiceLock) {
			if (mUXValueService == null) {
				mUXValueService = new UXValueService(this);
			}
		}
		// Read after the lock is released. In the thread that got here through the block above,
		// this is the instance set inside it.
		return mUXValueService;
	}
	/**
	 * Each Commands instance owns its own pool. Executors.newCachedThreadPool creates threads on
	 * demand and reuses idle ones, and a thread idle for sixty seconds is removed. With no fixed
	 * upper bound, every concurrent callback gets its own thread.
	 */
	private ExecutorService mCallbackExecutor = Executors.newCachedThreadPool(); 
	
	/**
	 * Lets a caller learn when a command finishes without blocking its own thread. Each call takes
	 * one pool thread, which stays busy until the future completes, so many slow commands mean
	 * many parked threads.
	 */
	public void callback(final Future<?> future, final IFutureWaiter waiter, final Object key) {
		mCallbackExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Only Exception and its subclasses are caught below. An Error thrown while
				// waiting escapes run(), and complete is then never called for that future.
				try {
					// Blocks the pool thread, never the caller of callback(). A cancelled future
					// throws CancellationException here, a RuntimeException, so it reaches the
					// catch block like any command failure.
					future.get();
				}
				catch (Exception e) {
					// the waiter is notified regardless of the outcome
				}
				// Runs on the pool thread for success, failure and cancellation alike. The waiter
				// receives the future itself and must call get() again to tell which outcome
				// occurred. The key comes back unchanged, so one waiter can tell several pending
				// futures apart. Whatever the waiter does runs on this pool thread, not the thread
				// that registered it.
				waiter.complete(future, key);
				
			}
		});
	}

	/**
	 * Fetches the settings service through a command, so even this lookup completes
	 * asynchronously.
	 */
	public Future<ISettingsService> getSettingService() {
		return execute(new GetSettingsService());
	}

	/**
	 * Blocking form of getSettingService.
	 */
	public ISettingsService getSettingServiceAndWait() throws InterruptedException, ExecutionException {
		return getSettingService().get();
	}

	public void setPCCommand(String expression) {
		// The future is discarded here as well, so the caller cannot wait for the new PC or
		// observe a failed expression.
		execute(new SetPCCommand(expression));
	}
}
