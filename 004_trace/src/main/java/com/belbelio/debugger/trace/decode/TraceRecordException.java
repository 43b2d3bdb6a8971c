package com.belbelio.debugger.trace.decode;

/*
 *  Trace record representing a type of exceptions.
 */
public class TraceRecordException extends TraceMessageRecord {
    private final ITraceException mException;

    // Canceled flag.
    private boolean mCanceled;

    /* Constructor */
    public TraceRecordException(ITraceException exception) {
        // The title fills the pattern's first specifier and the number the second. A null
        // exception throws here.
        super(String.format(TraceRecordException_LS.TRACE_RECORD_EXCEPTION, exception.getTitle(), exception.getNumber()));
        mException = exception;
    }

    /*
     * Get the message type.
     */
    @Override
    public MessageType getMessageType() {
        return MessageType.EXCEPTION;
    }

    @Override
    public String getDescription() {
        // This is null until setCanceled is called.
        return mCanceled ? TraceRecordException_LS.CANCELED : null;
    }

    /*
     * Set canceled.
     */
    public void setCanceled() {
        // This is one-way, and no method clears the flag.
        mCanceled = true;
    }

    /*
     * Get the record type title.
     */
    @Override
    public String getRecordTypeString() {
        return TraceRecordException_LS.RECORD_TYPE_TITLE;
    }
}
