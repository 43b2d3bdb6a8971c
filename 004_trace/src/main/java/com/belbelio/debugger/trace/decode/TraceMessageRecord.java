/*
 * Base for every record that is not an instruction. It stores the message text, which serves as
 * the display text, the copy text and toString, and it reports no index. Subclasses give the
 * message type and may replace the text through setMessageText.
 */
package com.belbelio.debugger.trace.decode;

/**
 * Base class of the records that carry a message instead of an instruction, such as info, warning,
 * error, context ID, timestamp and exception records. They carry no instruction index.
 */
public abstract class TraceMessageRecord extends TraceRecord
{
    /**
     * Kind of message, used by the Trace view to pick the colours and icon of a record.
     */
    public enum MessageType
    {
        INFO,
        WARNING,
        ERROR,
        CONTEXT_ID,
        VMID,
        TIMESTAMP,
        REGRESSIVE_TIMESTAMP,
        TRIGGER,
        EXCEPTION,
        DATA_TRACE
    }

    private String mMessageText;

    public TraceMessageRecord(String messageText)
    {
        mMessageText = messageText;
    }

    public abstract MessageType getMessageType();

    protected void setMessageText(String messageText)
    {
        mMessageText = messageText;
    }

    @Override
    public String getText()
    {
        return mMessageText;
    }

    @Override
    public String copyText()
    {
        return getText();
    }

    @Override
    public boolean hasIndex()
    {
        return false;
    }

    /**
     * True when getDescription gives a text, so a subclass only needs to override getDescription.
     */
    @Override
    public boolean hasDescription()
    {
        return getDescription() != null;
    }

    /**
     * A message repeats the previous record when both are of the same class with the same text;
     * the decoders then drop it.
     */
    @Override
    public boolean isDuplicate(TraceRecord traceRecord, boolean ignore)
    {
        // For example, two TraceRecordTimestamp records for the same value have equal text and
        // match. A timestamp never matches a record of another class, even one with the same text,
        // and a null previous record never matches.
        return traceRecord != null && traceRecord.getClass() == getClass()
                && getText().equals(traceRecord.getText());
    }

    @Override
    public String toString()
    {
        return getText();
    }
}
