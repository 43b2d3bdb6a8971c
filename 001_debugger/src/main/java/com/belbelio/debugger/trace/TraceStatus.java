package com.belbelio.debugger.trace;

/**
 * Status of trace capture
 */

public enum TraceStatus {
    
    /**
     * Display text for each constant comes from a key of the same name in TraceStatus_LS.
     */
    NEW,
    
    PENDING,
    
    PENDING2,
    
    DELETED, 
    
    CONNECTED, 
    
    DISCONNECTED, 
    
    ERROR, 
    
    WARNING;
    
    /** @return locale-specific string representation, else enum value's name */
    @Override
    public String toString() {
        return TraceStatus_LS.toString(this);
    }
}
