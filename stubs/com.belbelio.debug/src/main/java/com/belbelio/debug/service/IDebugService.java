/* Stand-in for the debugger engine's debug service (not served): everything the debugger asks of one connection. */
package com.belbelio.debug.service;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.addresses.IAddressRange;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.events.ISingleEventObserver;
import com.belbelio.debug.core.interfaces.expressions.ByteOrder;
import com.belbelio.debug.core.interfaces.image.ImageFormat;
import com.belbelio.debug.core.interfaces.settings.SettingsException;
import com.belbelio.debug.core.interfaces.target.abstraction.IAddressSpace;
import com.belbelio.debug.core.interfaces.target.abstraction.IArchitecture;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilitiesTree;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilityKey;
import com.belbelio.debug.core.interfaces.target.connection.IExecutionContextCluster;
import com.belbelio.debug.core.interfaces.target.connection.ITargetMessageListener;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.address.descriptions.IAddressInformation;
import com.belbelio.debug.service.breakpoints.IBreakpointService;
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
import com.belbelio.util.TupleList;

import java.io.File;
import java.util.List;
import java.util.Set;

public interface IDebugService
{
    // connection and events
    IConnectionHolder getConnectionHolder();

    void addEventObserver(ISingleEventObserver<?> observer) throws DebugException;

    void removeEventObserver(ISingleEventObserver<?> observer) throws DebugException;

    void addTargetMessageListener(ITargetMessageListener listener) throws DebugException;

    void removeTargetMessageListener(ITargetMessageListener listener) throws DebugException;

    void terminate() throws DebugException;

    ICapabilitiesTree getCapabilities() throws DebugException;

    IArchitecture getTargetArchitecture();

    // services
    IBreakpointService getBreakpointService();

    IWatchpointService getWatchpointService();

    IMemoryService getMemoryService();

    IMemoryMapService getMemoryMapService();

    IRegisterValueService getRegisterValueService();

    IValueService getValueService();

    ITypeService getTypeService();

    ISymbolService getSymbolService();

    IDisassembleService getDisassembleService();

    IDynamicObjectService getDynamicObjectService();

    IDataModelService getDataModelService();

    ISettingsService getSettingsService();

    // images
    /** Downloads the image (its PT_LOAD segments, moved by offset) without its symbols. */
    void loadImage(File file, String offset) throws DebugException;

    /** Downloads the image and takes its symbols in place of the loaded ones. */
    void loadfile(File file, String offset, boolean readNow) throws DebugException;

    /** Takes the symbols of the image in place of the loaded ones. */
    void loadSymbols(File file, String offset, boolean readNow) throws DebugException;

    /** Adds the symbols of the image to the loaded ones. */
    void addSymbolFile(File file, String offset, boolean readNow) throws DebugException;

    void reloadSymbolsFile(File file) throws DebugException;

    void dumpImage(File file, ImageFormat format, IAddress start, IAddress end) throws DebugException;

    void restoreImage(File file, ImageFormat format, IAddress offset, IAddress start, IAddress end) throws DebugException;

    void setSysroot(File sysroot) throws DebugException;

    void setSoLibSearchPath(String path) throws DebugException;

    // execution
    void setDebugFrom(String expression) throws DebugException;

    void start(String arguments) throws DebugException;

    void run(String arguments) throws DebugException;

    void resume() throws DebugException;

    void stop() throws DebugException;

    void cancelExecution() throws DebugException;

    void waitForTargetToStop() throws DebugException;

    void stepInstruction(int count) throws DebugException;

    void stepOver(int count) throws DebugException;

    void stepSourceLine(int count) throws DebugException;

    void stepSourceOver(int count) throws DebugException;

    void stepOut(int count) throws DebugException;

    void resumeToHere(IAddress address) throws DebugException;

    void resumeToHere(ISourceLocation location) throws DebugException;

    void resumeToHere(IStackElement frame) throws DebugException;

    void resetTarget(ICapabilityKey<?> resetKind) throws DebugException;

    IAddress getExecutionAddress() throws DebugException;

    // contexts, threads and stack
    IExecutionContext getCurrentExecutionContext() throws DebugException;

    void setCurrentExecutionContext(IExecutionContext context) throws DebugException;

    Set<IExecutionContext> listAllExecutionContexts() throws DebugException;

    List<IExecutionContextCluster> listAllClusters() throws DebugException;

    IThread getCurrentThread() throws DebugException;

    Set<IThread> listThreads() throws DebugException;

    Stack getStack(IExecutionContext context, int depth) throws DebugException;

    void setCurrentStackLevel(int level) throws DebugException;

    Integer getStackLimit() throws DebugException;

    void setStackLimit(int limit) throws DebugException;

    // memory
    IAddress createAddress(String text) throws DebugException;

    Set<IAddressSpace> listAddressSpaces() throws DebugException;

    byte[] readMemory(IExecutionContext context, IAddress address, int length, boolean useCache) throws DebugException;

    void fillMemory(IExecutionContext context, IAddress start, IAddress end, int width, String pattern) throws DebugException;

    void flushMemoryCaches() throws DebugException;

    void flushRegisterCaches() throws DebugException;

    ByteOrder getByteOrder(IExecutionContext context, IAddress address) throws DebugException;

    // expressions and symbols
    Value evaluateExpression(String expression, boolean useCache) throws DebugException;

    Value evaluateExpression(IExecutionContext context, String expression, boolean useCache) throws DebugException;

    IFunction findFunction(IAddress address) throws DebugException;

    IAddressInformation getAddressInformation(IAddress address) throws DebugException;

    List<ISourceStatement> getSourceLines(IAddress address) throws DebugException;

    List<IAddressRange> sourceToAddressRanges(ISourceLocation location) throws DebugException;

    List<ICompilationUnit> listCompilationUnits() throws DebugException;

    List<ISourceFile> listSourceFiles() throws DebugException;

    ISourceFile locateSourceFile(ISourceFile file) throws DebugException;

    List<IVariable> listGlobals(IExecutionContext context) throws DebugException;

    List<IVariable> listFileScopedGlobals(IExecutionContext context, ISourceFile file) throws DebugException;

    List<IVariable> listLocals(IExecutionContext context) throws DebugException;

    List<ITypeStructure> listClasses() throws DebugException;

    // paths
    File getCurrentWorkingDirectory() throws DebugException;

    void setCurrentWorkingDirectory(File directory) throws DebugException;

    void addSourceSearchDirectories(List<File> directories) throws DebugException;

    TupleList<String, String> getSubstitutePaths() throws DebugException;

    void setSubstitutePaths(TupleList<String, String> paths) throws DebugException;

    // commands, scripts, signals, semihosting
    void execute(String command) throws DebugException;

    Set<String> listCommands() throws DebugException;

    String getCommandHelp(String command) throws DebugException;

    void runScript(File script, boolean echo) throws DebugException;

    void runScript(File script, String arguments, boolean echo) throws DebugException;

    List<Signal> listSignals() throws DebugException;

    void handleSignal(String signal, boolean stop, boolean print) throws DebugException;

    boolean isSemihostingActive() throws DebugException, SettingsException;
}
