/*
 * Marks a trace message record as a VMID message, taking its type title from the locale-specific
 * strings in TraceRecordVMID_LS.
 */
package com.belbelio.debugger.trace.decode;

/**
 * Record for a VMID message.
 */
public class TraceRecordVMID extends TraceMessageRecord {

    public TraceRecordVMID(String uniqueName) {
        super(uniqueName);
    }

    @Override
    public MessageType getMessageType() {
        return TraceMessageRecord.MessageType.VMID;
    }

    @Override
    public String getRecordTypeString() {
        return TraceRecordVMID_LS.RECORD_TYPE_TITLE;
    }

}
