/*
 * Base type for decoded trace records, whose default accessors return null, false or 0, so a
 * subclass overrides only what applies to it. Static helpers scan record lists forward or backward
 * for the first or last function or instruction record that passes goodRecord's address and index
 * filters. getClosestFunctionRecord reuses the backward scan on a prefix of the list. Each record
 * also carries a running cycle count, set from outside through setRunningCycleCount.
 */
package com.belbelio.debugger.trace.decode;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.service.ISourceLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of decoded trace-records, with utility-functions for searching lists of records.
 */
public abstract class TraceRecord {

	/**
	 * Stays 0 until setRunningCycleCount is called.
	 */
	private long mRunningCycleCount;
	
	public abstract String getText();
	
	/**
	 * @return null if this is not a function-record  
	 */
	public TraceFunctionRecord getTraceFunctionRecord() {		return null;	}
	
	/**
	 * @return null if this is not an instruction-record  
	 */
	public TraceInstructionRecord getTraceInstructionRecord() {	return null;	}
	
	public boolean hasErrorWarningInfoMarker() {  return false;	}
	
	/**
	 * @return whether this trace-record has <b>additional</b> description
	 */
	public boolean hasDescription() {				return false;	}
	
	/**
	 * @return this records description, or null if doesn't have one.
	 */
	public String getDescription() {				return null;	}
	
	public boolean isFunction() {					return false;	}
	
	public ISourceLocation getSourceLocation() {	return null;	}
	
	public boolean isInstruction() {				return false;								}
	
	public TraceFunction getFunction() {			return null;								}	
	
	public IAddress getAddress() {					return null;								}

	public static TraceFunctionRecord getFirstFunctionRecord(List<TraceRecord> records, boolean neverZero,
			boolean requireIndex) {
		TraceFunctionRecord cfr;
		for (TraceRecord record : records) {
			// Records of other kinds return null here, and goodRecord rejects null, so they are
			// skipped.
			if (goodRecord((cfr = record.getTraceFunctionRecord()), neverZero, requireIndex)) {
				return cfr;
			}
		}
		return null; 											// not found
	}

	public static TraceFunctionRecord getLastFunctionRecord(List<TraceRecord> records, boolean requireIndex) {
		TraceFunctionRecord cfr;
		TraceRecord record;
		for (int i=records.size()-1; i>=0; i--) {
			record = records.get(i);
			// neverZero is passed as false, so only the index requirement can reject a function
			// record here.
			if (goodRecord((cfr = record.getTraceFunctionRecord()), false, requireIndex)) {
				return cfr;
			}
		}
		return null; 											// not found
	}	
    /**
     * Rejects null. With neverZero it also rejects a null address or a UXUnknownAddress, and with
     * requireIndex it rejects records whose hasIndex is false.
     */
    private static boolean goodRecord(TraceRecord tr, boolean neverZero, boolean requireIndex) {
    	if (tr == null) { return false; }  
    	if (neverZero) {							// 'neverZero' only requested for first record...
    		IAddress startFunctionAddress = tr.getAddress();
    		if (startFunctionAddress == null) {
    			return false;
    		} else if (startFunctionAddress instanceof UXUnknownAddress) {
    			return false;
    		}
    	}
    	if (requireIndex) {
    		if (!tr.hasIndex()) {
    			return false;
    		}
    	}
    	return true; // good
    }  
    
    /**
     * Unlike the function-record search, this method takes an ArrayList and lets the caller choose
     * both filters.
     */
    public static TraceInstructionRecord getFirstInstructionRecord(ArrayList<TraceRecord> records, boolean neverZero, boolean requireIndex) {
    	TraceInstructionRecord cir;
    	for (TraceRecord record : records) {
    		if (goodRecord((cir = record.getTraceInstructionRecord()), neverZero, requireIndex)) {
    			return cir;
    		}
    	}
    	return null; 											// not found
    }
    public static TraceInstructionRecord getLastInstructionRecord(ArrayList<TraceRecord> records) {
    	TraceInstructionRecord cir;
    	TraceRecord record;
    	for (int i=records.size()-1; i>=0; i--) {
    		record = records.get(i);
    		// Always requires an index and never checks the address.
    		if (goodRecord((cir = record.getTraceInstructionRecord()), false, true)) {
    			return cir;
    		}
    	}
    	return null; 											// not found
    }
    
    public static TraceFunctionRecord getClosestFunctionRecord(List<TraceRecord> records, int index) {
    	// The sublist includes the record at index, so for index 5 the search runs from record 5
    	// down to record 0; an index at or past the list size throws IndexOutOfBoundsException.
    	TraceFunctionRecord functionRecord0 = TraceRecord.getLastFunctionRecord(records.subList(0, index+1), false);
    	return functionRecord0;
    }
    
    // check for equality in child-classes
    public boolean isDuplicate(TraceRecord traceRecord, boolean ignore) {
    	// The base class never reports a duplicate.
    	return false;
    }
    
    public abstract boolean hasIndex();
    
    /**
     * getIndex returns 0 unless a subclass overrides it.
     */
    private static final int UNDEFINED_INDEX = 0;
    public int getIndex() {
    	return UNDEFINED_INDEX;	
    }
    
	public abstract String copyText();
	
	public abstract String getRecordTypeString();
	
	public long getRunningCycleCount() {
		return mRunningCycleCount;
	}
	
	public void setRunningCycleCount(long cc) {
		mRunningCycleCount = cc; 
	}
}
