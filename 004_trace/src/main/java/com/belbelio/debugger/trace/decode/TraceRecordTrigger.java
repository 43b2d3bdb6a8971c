package com.belbelio.debugger.trace.decode;

/**
 * Class for representing a trigger.
 */
public class TraceRecordTrigger extends TraceMessageRecord {
    public TraceRecordTrigger() {
        super(TraceRecordTrigger_LS.TRIGGER);
    }

    /*
     * Get the message type.
     */
    @Override
    public MessageType getMessageType() {
        return MessageType.TRIGGER;
    }

    @Override
    public boolean hasDescription() {
        // This is always true, because every trigger shows the TRIGGER_TOOLTIP text as its
        // description.
        return true;
    }

    @Override
    public String getDescription() {
        return TraceRecordTrigger_LS.TRIGGER_TOOLTIP;
    }

    /*
     * Get the record type title.
     */
    @Override
    public String getRecordTypeString() {
        return TraceRecordTrigger_LS.RECORD_TYPE_TITLE;
    }
}
