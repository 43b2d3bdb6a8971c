/*
 * Turns the raw disassembled instructions read from a connection into an array of display records
 * for the disassembly view. A constructor stores the instructions, function map, current address
 * and source ranges. setRegisters may then supply PC and LR, and initialize must run after that:
 * it builds the records, flags the current, source, PC and LR rows, and then attaches breakpoint
 * markers. Label rows for explicit labels or function starts are placed before the instruction
 * they name, so record indices differ from instruction indices. updateBreakpoints can be called
 * again later to refresh the markers without rebuilding the rows.
 */
package com.belbelio.debugger.views.disassembly;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.addresses.IAddressRange;
import com.belbelio.debug.core.interfaces.expressions.ByteOrder;
import com.belbelio.debug.service.IFunction;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debug.service.breakpoints.BreakpointLocation;
import com.belbelio.debug.service.disassembly.IDisassembledInstruction;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.views.breakpoints.BreakpointModel;
import com.belbelio.debugger.views.breakpoints.UXBreakpoint;
import com.belbelio.debugger.views.breakpoints.UXLocation;
import com.belbelio.debugger.views.breakpoints.UXTracepoint;
import com.belbelio.debugger.views.breakpoints.UXWatchpoint;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A specialized representation of disassembly details retrieved from the connection.
 * 
 */
public class Disassembly
{
    /**
     * Index into mRecords, not mOriginal, of the row matching mCurrentAddress; stays -1 if no row
     * matches, and when several rows match the last one wins.
     */
    private int mCurrentIndex = -1;
    
    /**
     * Raw instructions as received; null entries are skipped. The error constructor sets an empty
     * array, so isEmpty reports true.
     */
    private IDisassembledInstruction[] mOriginal;
    
    /**
     * Built by initialize and null until then, so size, getRecords, findByAddress and
     * updateBreakpoints need initialize to have run first.
     */
    private DisassemblyRecord[] mRecords;
    
    private IAddress mCurrentAddress;
    
    /**
     * Ranges whose instructions are flagged as source addresses; it must be non-null whenever
     * initialize sees at least one non-null instruction.
     */
    private Set<IAddressRange> mSourceAddressSet;

    /**
     * PC and LR only affect the row flags if setRegisters runs before initialize.
     */
    private IAddress mPC;

    private IAddress mLR;

    /**
     * Only stored and returned for callers; nothing in this class computes it.
     */
    private int mPreviousIndex = -1;

    /**
     * Looked up by exact instruction address only.
     */
    private Map<IAddress, IFunction> mFunctions;

    /**
     * Overwritten by each non-null instruction in initialize, so the last one decides; null before
     * initialize or with no instructions.
     */
    private ByteOrder mByteOrder;

    private String mError;

    /**
     * Builds a disassembly with no instructions, for when nothing could be read; initialize then
     * yields one message row at currentAddress. The source set stays null, which works only
     * because the empty path never consults it.
     */
    public Disassembly(IAddress currentAddress, String error)
    {
        mCurrentAddress = currentAddress;
        mOriginal = new IDisassembledInstruction[0];          
        mFunctions = new HashMap<IAddress, IFunction>();
        mError = error;
    }
    
    public ByteOrder getByteOrder()
    {
        return mByteOrder;
    }

    /**
     * Calling this after initialize changes only the toString output, not the flags already set on
     * the records.
     */
    public void setRegisters(IAddress pc, IAddress lr)
    {
        mPC = pc;
        mLR = lr;
    }
    
    /**
     * Debug dump: a one-line summary, then the raw instructions and the processed records, one per
     * line.
     */
    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append("Disassembly: ");
        if (mError != null) {
            buf.append(mError);
        }
        if (mCurrentAddress != null) {
            buf.append("Address=").append(mCurrentAddress).append(",");
        }
        if (mPC != null) {
            buf.append("PC=").append(mPC).append(",");
        }
        if (mLR != null) {
            buf.append("LR=").append(mLR).append(",");
        }
        buf.append("c=").append(mCurrentIndex).append(",p=").append(mPreviousIndex).append(",");
        if (mOriginal != null) {
            buf.append("original=").append(mOriginal.length).append(",");
        } else {
            buf.append("no originals").append(",");
        }
        if (mRecords != null) {
            buf.append("records=").append(mRecords.length).append(",");
        } else {
            buf.append("no records").append(",");
        }
        // Drops the trailing comma; the records branch always appends one, so there is always one
        // to remove.
        buf.setLength(buf.length()-1);
        if (mOriginal != null) {
            buf.append("\noriginal records\n");
            for (IDisassembledInstruction details : mOriginal) {
                if (details != null) {
                    IAddress address = details.getDisassembledInstructionAddress();
                    buf.append(address).append(":").append(details.getDisassembly()).append("\n");
                }
            }
        }
        if (mRecords != null) {
            buf.append("\nprocessed records\n");
            for (DisassemblyRecord record : mRecords) {
                buf.append(record).append("\n");
            }
        }
        return buf.toString();
    }

    public int getIndexOfPreviousRecord()
    {
        return mPreviousIndex;
    }

    public void setPreviousCurrentRecordIndex(int index)
    {
        mPreviousIndex = index;
    }
    
    /**
     * The map and the set are kept by reference. The functions map must be non-null, because
     * initialize calls get on it for each instruction that has an address.
     */
    public Disassembly(IDisassembledInstruction[] details, Map<IAddress, IFunction> functions,  IAddress currentAddress, Set<IAddressRange> sourceAddressSet, String error)
    {
        mCurrentAddress = currentAddress;
        mSourceAddressSet = sourceAddressSet;
        mFunctions = functions;
        mOriginal = details;
        mError = error;
    }
        
    /**
     * Counts every row, including label and message rows, so it is not the instruction count.
     */
    public int size()
    {
        return mRecords.length;
    }
    
    public int getIndexOfCurrentRecord()
    {
        return mCurrentIndex;
    }
    
    /**
     * Rebuilds mRecords from scratch and then refreshes breakpoints; uxc may be null, in which
     * case the markers are only cleared.
     */
    public void initialize(ConnectionController uxc)
    {
        List<DisassemblyRecord> builder = new ArrayList<DisassemblyRecord>();
        
        // With no instructions, exactly one message row is produced, anchored at mCurrentAddress.
        // A blank error (for example "  ") counts as no error and gives the generic text.
        if ((mOriginal == null) || (mOriginal.length == 0)) {
            if (mError != null && !mError.trim().isEmpty()) {
                builder.add(new DisassemblyRecord(MessageFormat.format(Disassembly_LS.NO_DISASSEMBLY_WITH_CAUSE, mError), mCurrentAddress, false));
            }
            else {
                builder.add(new DisassemblyRecord(Disassembly_LS.NO_DISASSEMBLY, mCurrentAddress, false));
            }
        } else {
            // index is the position the next record will take in builder, so mCurrentIndex points
            // at the instruction row and not at a label row before it.
            int index = 0;
            IFunction lastFunction = null;

            for (IDisassembledInstruction details : mOriginal) {
                if (details != null) {
                    
                    mByteOrder = details.getByteOrder();
                    
                    IAddress address = details.getDisassembledInstructionAddress();
                    IFunction function;
                    boolean isInlined = false;
                    function = null;
                    if (address != null) 
                    {
                    	// Only an exact address hit finds a function; an instruction inside a
                    	// function has a function only if the map holds an entry for that address.
                    	function = mFunctions.get(address);
                    	
                    	if(function != null)
                    		isInlined = function.isInlined();
                    }

                    // Explicit labels take priority: each becomes its own row, always with the
                    // inlined flag false, and no function label is added for this instruction.
                    List<String> labels = details.getLabels();
                    if ((labels != null) && (labels.size() > 0)) {
                        for (String label : labels) {
                            builder.add(new DisassemblyRecord(details, label, false));
                            index++;
                        }                    	
                    } else if ((address != null) && (function != null)) {
                        // emit a function label whenever a new function starts
                        if ((lastFunction == null) || !function.getFullyQualifiedName().equals(lastFunction.getFullyQualifiedName())) {
                            // Builds "name" or "name + 0xOFFSET" for the first instruction of a
                            // run that belongs to one function, compared by fully qualified name.
                            StringBuilder name = new StringBuilder();
                            name.append(function.getName());

                            IAddress functionAddress = function.getAddress();
                            if ((functionAddress != null) && functionAddress.getAddressSpace().equals(address.getAddressSpace())) {
                                // Example: an instruction at 0x1010 in a function at 0x1000 gives
                                // offset 0x10 and the label "name + 0x10"; at 0x1000 the offset is
                                // 0 and the bare name is used.
                                long offset = address.getAddress() - functionAddress.getAddress();
                                if (offset != 0) {
                                    String sign = offset > 0 ? " + 0x" : " - 0x";
                                    name.append(sign).append(Long.toHexString(offset).toUpperCase());
                                }
                            }
                            else {
                                // Without a function address, or when it lies in another address
                                // space, no offset can be computed, so a placeholder is shown.
                                name.append(" + ???");
                            }
                            
                            builder.add(new DisassemblyRecord(details, name.toString(), isInlined));
                            index++;
                        }
                    }

                    // One row per instruction; the flags set below are independent and can combine
                    // on the same row.
                    DisassemblyRecord record = new DisassemblyRecord(details,isInlined);
                    if ((mCurrentAddress != null) && record.matches(mCurrentAddress)) {
                        record.setCurrentAddress(true);
                        mCurrentIndex = index;
                    }
                    // Scans the source ranges once per instruction, so cost grows with
                    // instructions times ranges.
                    if (containsSourceAddress(address)) {
                        record.setSourceAddress(true);
                    }
                    
                    if ((mPC!= null) && record.matches(mPC)) {
                        record.setProgramCounter(true);
                    }

                    if ((mLR!= null) && record.matches(mLR)) {
                        record.setLinkRegister(true);
                    }
                    
                    builder.add(record);
                    index++;
                    // Stored even when null, so an instruction with no map entry ends the run, and
                    // the next function instruction gets a label again even for the same function.
                    lastFunction = function;
                }
            }
        }
        
        // Breakpoints are applied only after the array exists, because findByAddress searches it.
        mRecords = builder.toArray(new DisassemblyRecord[builder.size()]);
        updateBreakpoints(uxc);
    }

    public DisassemblyRecord[] getRecords()
    {
        return mRecords;
    }

    /**
     * Judged on the raw instructions, so it stays true even though initialize added a message row.
     */
    public boolean isEmpty()
    {
        if (mOriginal == null || mOriginal.length == 0)
            return true;
        return false;
    }

    /**
     * Synchronizes on the set object itself, so it only excludes other code that locks that same
     * set.
     */
    private boolean containsSourceAddress(IAddress address)
    {
        synchronized (mSourceAddressSet)
        {
            for (IAddressRange range : mSourceAddressSet)
            {
                if (range.contains(address))
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Linear scan returning the first instruction row matching the address; label rows that share
     * the address are skipped, and null means no row matched.
     */
    public DisassemblyRecord findByAddress(IAddress address)
    {
        for (DisassemblyRecord record : getRecords())
        {                
            if (record.matches(address) && !record.isLabel())
            {
                return record;
            }
        }
        
        return null;
    }
    
    /**
     * Clears every row's markers first, so repeated calls replace the markers rather than add to
     * them; a null controller leaves all rows empty.
     */
    public void updateBreakpoints(ConnectionController uxc)
    {
        for (DisassemblyRecord r : getRecords())
        {
            r.clearPoints();
        }
        if (uxc == null) return;

        {
            IAddress addr;
            // Watchpoints, tracepoints and breakpoints come from the connection manager's models,
            // listed for this controller only.
            BreakpointModel model = ConnectionManager.getInstance().getBreakpointModel();
            Collection<UXBreakpoint> uxps = model.listUXBreakpoints(uxc);
            Collection<UXWatchpoint> uxwps = ConnectionManager.getInstance().getWatchpointModel().listUXWatchpoints(uxc);
            Collection<UXTracepoint> uxtps = ConnectionManager.getInstance().getTracepointModel().listUXTracepoints(uxc);
            
            addr = null;
            // A point whose address has no instruction row, or has no address, is skipped
            // silently.
            for (UXWatchpoint uxdp : uxwps) {
                addr = uxdp.getAddress();
                if (addr != null) {
                    DisassemblyRecord r = findByAddress(addr);
                    if (r!=null) {
                    	r.addPoint(uxdp);	
                    }
                }
            } 
            for (UXTracepoint uxdp : uxtps) {
                addr = uxdp.getAddress();
                if (addr != null) {
                    DisassemblyRecord r = findByAddress(addr);
                    if (r!=null) {
                    	r.addPoint(uxdp);	
                    }
                }
            } 
            
            for (UXBreakpoint uxb : uxps) {
                Breakpoint b = uxb.getEngineBreakpoint();
                addr = null;
                
                // A single-location breakpoint uses the first engine location that has an address;
                // a pending one with no engine breakpoint falls back to its first UX location.
                if (uxb.isSingleLocation()) {                        
                    if (null != b) {
                        Breakpoint bp = b;
                        for (BreakpointLocation location : bp.getProperties().getLocations()) {
                            addr = location.getAddress();
                            if (null != addr) {
                                break;
                            }
                        }
                    } else {
                        // pendings
                        UXLocation uxLoc = uxb.getFirstLocation();
                        addr = uxLoc.getAddress();
                    }
                      
                    if (addr != null) {
                         DisassemblyRecord r = findByAddress(addr);
                         if (r!=null) {
                        	 r.addPoint(uxb);	
                         }
                    }
                } else {
                    // Multi-location breakpoints attach each location object rather than the
                    // breakpoint, so each row shows its own location; the resolved engine address
                    // is used when present, otherwise the UX address.
                    for (UXLocation loc : uxb.listLocations()) {
                        BreakpointLocation l = loc.getLocation();
                        if (null == l) {
                            addr = loc.getAddress();
                            if (addr != null) {
                                DisassemblyRecord r = findByAddress(addr);
                                if (r!=null) {
                                	r.addPoint(loc);	
                                }
                            }
                        } else  {
                            addr = l.getAddress();
                            if (addr != null) {
                                DisassemblyRecord r = findByAddress(addr);
                                if (r!=null) {
                                	r.addPoint(loc);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
