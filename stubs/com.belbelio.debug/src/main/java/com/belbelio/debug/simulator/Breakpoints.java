/* Stand-in for the debugger engine (not served): breakpoints and watchpoints of the simulated target, by address, source line, function or expression. */
package com.belbelio.debug.simulator;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.breakpoints.IUserBreakpointLocation.UserBreakpointLocationKind;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.abstraction.IInstructionSet;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.ISourceLocation;
import com.belbelio.debug.service.IWatchpointService;
import com.belbelio.debug.service.SourceLocation;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debug.service.breakpoints.BreakpointAddedEvent;
import com.belbelio.debug.service.breakpoints.BreakpointChangedEvent;
import com.belbelio.debug.service.breakpoints.BreakpointLocation;
import com.belbelio.debug.service.breakpoints.BreakpointProperties;
import com.belbelio.debug.service.breakpoints.BreakpointRemovedEvent;
import com.belbelio.debug.service.breakpoints.BreakpointType;
import com.belbelio.debug.service.breakpoints.HighLevelBreakpointDescription;
import com.belbelio.debug.service.breakpoints.IBreakpointService;
import com.belbelio.debug.service.breakpoints.Watchpoint;
import com.belbelio.debug.service.breakpoints.WatchpointAddedEvent;
import com.belbelio.debug.service.breakpoints.WatchpointChangedEvent;
import com.belbelio.debug.service.breakpoints.WatchpointLocation;
import com.belbelio.debug.service.breakpoints.WatchpointProperties;
import com.belbelio.debug.service.breakpoints.WatchpointRemovedEvent;
import com.belbelio.debug.service.breakpoints.WatchpointType;
import com.belbelio.debug.service.variables.AddressLocation;
import com.belbelio.debug.service.variables.IValue;
import com.belbelio.debug.service.variables.Value;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Breakpoints implements IBreakpointService, IWatchpointService
{
    private static final Pattern LINE = Pattern.compile("\"?(.+?)\"?:(\\d+)");

    private final Sim mSim;
    final List<Breakpoint> mBreakpoints = new CopyOnWriteArrayList<>();
    final List<Watchpoint> mWatchpoints = new CopyOnWriteArrayList<>();
    /** The hardware breakpoints, pending ones included (they have no locations to tell). */
    private final Set<Breakpoint> mHardware = ConcurrentHashMap.newKeySet();
    private int mNextId = 1;
    private int mNextWatchId = 1;
    boolean mGloballyEnabled = true;

    Breakpoints(Sim sim)
    {
        mSim = sim;
    }

    /** A place asked for, resolved to addresses (none while pending). */
    record Place(UserBreakpointLocationKind kind, String expression, String function, String functionFile,
        SourceLocation source, List<Long> addresses)
    {
    }

    private Place place(IAddress address)
    {
        return new Place(UserBreakpointLocationKind.RAW_ADDRESS, "*" + address, null, null, null, List.of(address.getAddress()));
    }

    private Place place(ISourceLocation location)
    {
        String file = location.getFileName().getHostFile() != null && location.getFileName().getDebugFile() == null
            ? location.getFileName().getHostFile().getPath() : location.getFileName().getDebugFile();
        List<Long> addresses = new ArrayList<>();
        List<long[]> ranges = mSim.mSymbols.lineRanges(file, location.getLineNumber());
        if (!ranges.isEmpty())
        {
            addresses.add(ranges.get(0)[0]);
        }
        return new Place(UserBreakpointLocationKind.SOURCEPOSITION, file + ":" + location.getLineNumber(), null, null,
            new SourceLocation(location.getFileName(), location.getLineNumber(), location.getColumnNumber()), addresses);
    }

    /** Resolves "*address", "file:line", "\"file\":function", a function name or an expression of an address. */
    Place place(String expression) throws DebugException
    {
        String e = expression.trim();
        Matcher m = LINE.matcher(e);
        if (m.matches())
        {
            return place(new SourceLocation(new SourceLocation.SourceFile(m.group(1), null), Integer.parseInt(m.group(2)), 0));
        }
        Func f = mSim.mSymbols.function(e);
        if (f != null)
        {
            return new Place(UserBreakpointLocationKind.FUNCTION, e, f.mName, f.mFile, null, List.of(f.afterPrologue()));
        }
        String value = e.startsWith("*") ? e.substring(1) : e;
        try
        {
            long a = mSim.mValues.integer(mSim.mValues.evaluate(value)) & ~1L;
            return new Place(UserBreakpointLocationKind.EXPRESSION, e, null, null, null, List.of(a));
        }
        catch (DebugException ex)
        {
            // not known yet: pending until an image defines it
            return new Place(UserBreakpointLocationKind.EXPRESSION, e, null, null, null, List.of());
        }
    }

    private Breakpoint add(Place place, boolean hardware, boolean enabled)
    {
        BreakpointProperties props = new BreakpointProperties();
        props.setEnabled(enabled);
        Set<IAddress> addresses = new LinkedHashSet<>();
        props.setLocations(locations(place, hardware, enabled, addresses));
        props.setPending(addresses.isEmpty());
        props.setDescription(place.expression());
        Breakpoint bp;
        synchronized (this)
        {
            bp = new Breakpoint(mNextId++, new HighLevelBreakpointDescription(place.kind(), place.expression(), place.function(),
                place.functionFile(), place.source(), addresses), props);
        }
        if (hardware)
        {
            mHardware.add(bp);
        }
        mBreakpoints.add(bp);
        mSim.post(new BreakpointAddedEvent(mSim, bp));
        return bp;
    }

    private List<BreakpointLocation> locations(Place place, boolean hardware, boolean enabled, Set<IAddress> addresses)
    {
        List<BreakpointLocation> locations = new ArrayList<>();
        for (long a : place.addresses())
        {
            IAddress address = Sim.address(a);
            addresses.add(address);
            locations.add(new BreakpointLocation(address, mSim.getAddressInformation(address), mSim.instructionSet(a),
                mSim.statement(a), hardware ? BreakpointType.HARDWARE : BreakpointType.SOFTWARE, enabled));
        }
        return locations;
    }

    /** Places the pending breakpoints whose place a new image defines. */
    void resolvePending()
    {
        for (Breakpoint bp : mBreakpoints)
        {
            if (bp.properties().isPending())
            {
                try
                {
                    resolveBreakpoint(bp);
                }
                catch (DebugException e)
                {
                    // stays pending
                }
            }
        }
    }

    private Breakpoint find(long address)
    {
        for (Breakpoint bp : mBreakpoints)
        {
            for (BreakpointLocation l : bp.properties().getLocations())
            {
                if (l.getAddress().getAddress() == address)
                {
                    return bp;
                }
            }
        }
        return null;
    }

    private Breakpoint toggle(Place place, boolean hardware)
    {
        Breakpoint existing = place.addresses().isEmpty() ? null : find(place.addresses().get(0));
        if (existing != null)
        {
            removeBreakpoint(existing);
            return null;
        }
        return add(place, hardware, true);
    }

    /**
     * @return the breakpoint that stops the core at address, counting the hit: enabled, its condition true
     *         and no hits left to ignore; else null
     */
    Breakpoint hit(long address)
    {
        if (!mGloballyEnabled)
        {
            return null;
        }
        for (Breakpoint bp : mBreakpoints)
        {
            BreakpointProperties p = bp.properties();
            if (!p.isEnabled())
            {
                continue;
            }
            for (BreakpointLocation l : p.getLocations())
            {
                if (l.isEnabled() && l.getAddress().getAddress() == address && conditionHolds(p))
                {
                    if (p.getCurrentIgnoreCount() > 0)
                    {
                        p.setCurrentIgnoreCount(p.getCurrentIgnoreCount() - 1);
                        mSim.post(new BreakpointChangedEvent(mSim, bp));
                        continue;
                    }
                    p.setHitCount(p.getHitCount() + 1);
                    mSim.post(new BreakpointChangedEvent(mSim, bp));
                    return bp;
                }
            }
        }
        return null;
    }

    private boolean conditionHolds(BreakpointProperties p)
    {
        if (p.getCondition().isBlank())
        {
            return true;
        }
        try
        {
            return mSim.mValues.integer(mSim.mValues.evaluate(p.getCondition())) != 0;
        }
        catch (DebugException e)
        {
            mSim.print(com.belbelio.debug.logging.IConsoleMessage.Category.OUTPUT_ERROR,
                "Breakpoint condition \"" + p.getCondition() + "\": " + e.getMessage());
            return true;
        }
    }

    /** @return the addresses of the enabled breakpoint locations, lowest first */
    List<Long> enabledAddresses()
    {
        List<Long> out = new ArrayList<>();
        if (mGloballyEnabled)
        {
            for (Breakpoint bp : mBreakpoints)
            {
                if (bp.properties().isEnabled())
                {
                    for (BreakpointLocation l : bp.properties().getLocations())
                    {
                        if (l.isEnabled())
                        {
                            out.add(l.getAddress().getAddress());
                        }
                    }
                }
            }
        }
        out.sort(Long::compareUnsigned);
        return out;
    }

    private void changed(Breakpoint bp)
    {
        mSim.post(new BreakpointChangedEvent(mSim, bp));
    }

    // ---- IBreakpointService

    @Override
    public Breakpoint addBreakpoint(BreakpointProperties properties) throws DebugException
    {
        Place place = new Place(UserBreakpointLocationKind.RAW_ADDRESS, properties.getDescription(), null, null, null, List.of());
        List<Long> addresses = new ArrayList<>();
        for (BreakpointLocation l : properties.getLocations())
        {
            addresses.add(l.getAddress().getAddress());
        }
        place = new Place(place.kind(), place.expression(), null, null, null, addresses);
        Breakpoint bp = add(place, false, properties.isEnabled());
        setBreakpointProperties(bp, properties);
        return bp;
    }

    @Override
    public Breakpoint addBreakpoint(IInstructionSet instructionSet, IAddress address, boolean enabled) throws DebugException
    {
        return add(place(address), false, enabled);
    }

    @Override
    public Breakpoint addBreakpoint(IInstructionSet instructionSet, ISourceLocation location, boolean enabled) throws DebugException
    {
        return add(place(location), false, enabled);
    }

    @Override
    public Breakpoint addBreakpoint(IInstructionSet instructionSet, String expression, boolean enabled) throws DebugException
    {
        return add(place(expression), false, enabled);
    }

    @Override
    public Breakpoint addHardwareBreakpoint(IAddress address, boolean enabled) throws DebugException
    {
        return add(place(address), true, enabled);
    }

    @Override
    public Breakpoint addHardwareBreakpoint(ISourceLocation location, boolean enabled) throws DebugException
    {
        return add(place(location), true, enabled);
    }

    @Override
    public Breakpoint addHardwareBreakpoint(String expression, boolean enabled) throws DebugException
    {
        return add(place(expression), true, enabled);
    }

    @Override
    public Breakpoint toggleBreakpoint(IInstructionSet instructionSet, IAddress address) throws DebugException
    {
        return toggle(place(address), false);
    }

    @Override
    public Breakpoint toggleBreakpoint(IInstructionSet instructionSet, ISourceLocation location) throws DebugException
    {
        return toggle(place(location), false);
    }

    @Override
    public Breakpoint toggleBreakpoint(IInstructionSet instructionSet, String function, String compilationUnit) throws DebugException
    {
        return toggle(place(compilationUnit == null || compilationUnit.isEmpty() ? function : "\"" + compilationUnit + "\":" + function), false);
    }

    @Override
    public Breakpoint toggleHardwareBreakpoint(IAddress address) throws DebugException
    {
        return toggle(place(address), true);
    }

    @Override
    public Breakpoint toggleHardwareBreakpoint(ISourceLocation location) throws DebugException
    {
        return toggle(place(location), true);
    }

    @Override
    public Breakpoint toggleHardwareBreakpoint(IInstructionSet instructionSet, String function, String compilationUnit) throws DebugException
    {
        return toggle(place(compilationUnit == null || compilationUnit.isEmpty() ? function : "\"" + compilationUnit + "\":" + function), true);
    }

    @Override
    public void removeBreakpoint(Breakpoint breakpoint)
    {
        mHardware.remove(breakpoint);
        if (mBreakpoints.remove(breakpoint))
        {
            mSim.post(new BreakpointRemovedEvent(mSim, breakpoint));
        }
    }

    @Override
    public void enableBreakpoint(Breakpoint breakpoint, BreakpointLocation location) throws DebugException
    {
        setEnabled(breakpoint, location, true);
    }

    @Override
    public void disableBreakpoint(Breakpoint breakpoint, BreakpointLocation location) throws DebugException
    {
        setEnabled(breakpoint, location, false);
    }

    private void setEnabled(Breakpoint breakpoint, BreakpointLocation location, boolean enabled)
    {
        if (location == null)
        {
            breakpoint.properties().setEnabled(enabled);
        }
        for (BreakpointLocation l : breakpoint.properties().getLocations())
        {
            if (location == null || l.getAddress().equals(location.getAddress()))
            {
                l.setEnabled(enabled);
            }
        }
        if (enabled)
        {
            breakpoint.properties().setEnabled(true);
        }
        changed(breakpoint);
    }

    @Override
    public void enableBreakpointsGlobally()
    {
        mGloballyEnabled = true;
    }

    @Override
    public void disableBreakpointsGlobally()
    {
        mGloballyEnabled = false;
    }

    @Override
    public void ignoreBreakpoint(Breakpoint breakpoint, int count)
    {
        breakpoint.properties().setInitialIgnoreCount(count);
        changed(breakpoint);
    }

    @Override
    public void setBreakpointCondition(Breakpoint breakpoint, String condition)
    {
        breakpoint.properties().setCondition(condition);
        changed(breakpoint);
    }

    @Override
    public BreakpointProperties getBreakpointProperties(Breakpoint breakpoint)
    {
        return breakpoint.getProperties();
    }

    /** Takes the settings of properties; the locations and the counts stay the engine's. */
    @Override
    public void setBreakpointProperties(Breakpoint breakpoint, BreakpointProperties properties)
    {
        BreakpointProperties p = breakpoint.properties();
        p.setCondition(properties.getCondition());
        if (properties.getInitialIgnoreCount() != p.getInitialIgnoreCount())
        {
            p.setInitialIgnoreCount(properties.getInitialIgnoreCount());
        }
        p.setScript(properties.getScript());
        p.setScriptArgs(properties.getScriptArgs());
        p.setSilenced(properties.isSilenced());
        p.setTemporary(properties.isTemporary());
        p.setStopOnThreads(properties.listStopOnThreads());
        p.setVMID(properties.getVMID());
        p.setEnabled(properties.isEnabled());
        changed(breakpoint);
    }

    @Override
    public void setStopOnThreads(Breakpoint breakpoint, List<IExecutionContext> threads)
    {
        breakpoint.properties().setStopOnThreads(threads);
        changed(breakpoint);
    }

    @Override
    public void resolveBreakpoint(Breakpoint breakpoint) throws DebugException
    {
        HighLevelBreakpointDescription d = breakpoint.getHighLevelBreakpointLocation();
        Place place = d.getSourceLocation() != null ? place(d.getSourceLocation())
            : d.getKind() == UserBreakpointLocationKind.RAW_ADDRESS ? new Place(d.getKind(), d.getExpression(), null, null, null,
                d.getAddresses().stream().map(IAddress::getAddress).toList()) : place(d.getExpression());
        Set<IAddress> addresses = d.getAddresses();
        addresses.clear();
        breakpoint.properties().setLocations(locations(place, mHardware.contains(breakpoint), breakpoint.properties().isEnabled(), addresses));
        breakpoint.properties().setPending(addresses.isEmpty());
        changed(breakpoint);
    }

    @Override
    public List<Breakpoint> listBreakpoints()
    {
        return new ArrayList<>(mBreakpoints);
    }

    // ---- IWatchpointService

    private Watchpoint addWatch(String expression, long address, int size, WatchpointType type, boolean enabled)
    {
        Watchpoint wp;
        synchronized (this)
        {
            IAddress a = Sim.address(address);
            wp = new Watchpoint("W" + mNextWatchId++, new WatchpointLocation(a, size, mSim.getAddressInformation(a)),
                new WatchpointProperties(expression, type, enabled));
        }
        mWatchpoints.add(wp);
        mSim.post(new WatchpointAddedEvent(mSim, wp));
        return wp;
    }

    private Watchpoint findWatch(long address)
    {
        for (Watchpoint wp : mWatchpoints)
        {
            if (wp.getLocation().getAddress().getAddress() == address)
            {
                return wp;
            }
        }
        return null;
    }

    private Watchpoint toggleWatch(String expression, long address, int size, WatchpointType type)
    {
        Watchpoint existing = findWatch(address);
        if (existing != null)
        {
            removeWatchpoint(existing);
            return null;
        }
        return addWatch(expression, address, size, type, true);
    }

    /** @return {address, size} of what a value is stored in, or of the address it evaluates to */
    private long[] watched(IValue value) throws DebugException
    {
        Value v = (Value) value;
        if (v.getLocation() instanceof AddressLocation)
        {
            return new long[] { ((AddressLocation) v.getLocation()).getAddress().getAddress(), Math.max(1, v.getType().getSize()) };
        }
        return new long[] { mSim.mValues.integer(v), 4 };
    }

    @Override
    public Watchpoint addWatchpoint(IAddress address, WatchpointType type, boolean enabled)
    {
        return addWatch(address.toString(), address.getAddress(), 4, type, enabled);
    }

    @Override
    public Watchpoint addWatchpoint(IValue value, WatchpointType type, boolean enabled) throws DebugException
    {
        long[] w = watched(value);
        return addWatch(value.getLongName(), w[0], (int) w[1], type, enabled);
    }

    @Override
    public Watchpoint addWatchpoint(String expression, WatchpointType type, boolean enabled) throws DebugException
    {
        long[] w = watched(mSim.mValues.evaluate(expression));
        return addWatch(expression, w[0], (int) w[1], type, enabled);
    }

    @Override
    public Watchpoint toggleWatchpoint(IAddress address, WatchpointType type)
    {
        return toggleWatch(address.toString(), address.getAddress(), 4, type);
    }

    @Override
    public Watchpoint toggleWatchpoint(Value value, WatchpointType type) throws DebugException
    {
        long[] w = watched(value);
        return toggleWatch(value.getLongName(), w[0], (int) w[1], type);
    }

    @Override
    public Watchpoint toggleWatchpoint(String expression, WatchpointType type) throws DebugException
    {
        long[] w = watched(mSim.mValues.evaluate(expression));
        return toggleWatch(expression, w[0], (int) w[1], type);
    }

    @Override
    public void enableWatchpoint(Watchpoint watchpoint)
    {
        watchpoint.properties().setEnabled(true);
        mSim.post(new WatchpointChangedEvent(mSim, watchpoint));
    }

    @Override
    public void disableWatchpoint(Watchpoint watchpoint)
    {
        watchpoint.properties().setEnabled(false);
        mSim.post(new WatchpointChangedEvent(mSim, watchpoint));
    }

    @Override
    public void removeWatchpoint(Watchpoint watchpoint)
    {
        if (mWatchpoints.remove(watchpoint))
        {
            mSim.post(new WatchpointRemovedEvent(mSim, watchpoint));
        }
    }

    @Override
    public void setWatchpointProperties(Watchpoint watchpoint, WatchpointProperties properties)
    {
        watchpoint.properties().setEnabled(properties.isEnabled());
        watchpoint.properties().setVMID(properties.getVMID());
        mSim.post(new WatchpointChangedEvent(mSim, watchpoint));
    }

    @Override
    public List<Watchpoint> listWatchpoints()
    {
        return new ArrayList<>(mWatchpoints);
    }
}
