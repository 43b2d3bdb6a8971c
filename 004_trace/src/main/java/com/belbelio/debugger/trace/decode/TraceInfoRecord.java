package com.belbelio.debugger.trace.decode;

/**
 * Trace record holding an informational message.
 */
public class TraceInfoRecord extends TraceMessageRecord
{

    /**
     * Constructor for an information message record type
     * @param message
     */
    public TraceInfoRecord(String message)
    {
        super(message);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.belbelio.debugger.trace.decode.TraceMessageRecord#getMessageType()
     */
    @Override
    public MessageType getMessageType()
    {
        // Marks this record as INFO so it is told apart from the other message kinds.
        return MessageType.INFO;
    }

    @Override
    public String getRecordTypeString()
    {
        return TraceInfoRecord_LS.RECORD_TYPE_TITLE;
    }
}

// end of file TraceInfoRecord.java
