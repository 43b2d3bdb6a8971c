package com.belbelio.debugger.views.events.itm;

import com.belbelio.debugger.events.itm.EncodedMessage;
import com.belbelio.debugger.events.itm.Message;
import com.belbelio.debugger.events.itm.OverflowMessage;
import com.belbelio.debugger.events.itm.ParseErrorMessage;
import com.belbelio.debugger.views.events.IEventRow;
import com.belbelio.debugger.views.events.TextHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Event row containing a string of ITM text payload
 * 
 */
public class TextMessageRow implements IEventRow {

    /**
     * Each row holds one piece of text already split to the row width; all pieces of a message
     * share the same message.
     */
    protected Message mMessage;
    private String mText;

    /**
     * Creates a list of rows for an ITM message
     * 
     * @param message
     *            source ITM message
     * @param data
     *            byte buffer representing combined message payload across all
     *            messages
     * @param charPerRow
     *            number of characters per row when in text view
     * 
     * @return list of <code>TextMessageRow</code>
     */
    public static List<IEventRow> createRows(Message message, byte[] data, int charPerRow) {
        ArrayList<IEventRow> retLst = new ArrayList<IEventRow>();
        // The whole buffer is decoded to text once, then split into rows of at most charPerRow
        // characters.
        String s = Message.printText(data);
        String[] ss = TextHelper.splitText(s, charPerRow);
        for (String f : ss) {
            retLst.add(new TextMessageRow(message, f));
        }

        return retLst;
    }

    /**
     * Creates a list of rows for a sequence of ITM messages
     * 
     * @param messages
     *            source ITM messages
     * @param charPerRow
     *            number of characters per row when in text view
     * 
     * @return list of event rows
     */
    public static List<IEventRow> createRows(List<Message> messages, int charPerRow){
        ArrayList<IEventRow> retLst = new ArrayList<IEventRow>();
        Message savedMessage = null;
        StringBuilder savedMessageText = new StringBuilder();

        // Consecutive plain messages with the same port and timestamp are merged into one text
        // before splitting, so output written in several pieces reads as one line.
        for (Message message : messages) {
            if (message instanceof EncodedMessage) {
                // Any other kind of message flushes pending merged text first, so rows keep stream
                // order.
                if (savedMessage != null){
                    retLst.addAll(createRows(savedMessage, savedMessageText.toString(), charPerRow));
                    savedMessage = null;
                    savedMessageText.setLength(0);
                }
                // Encoded messages are never merged with their neighbours.
                retLst.addAll(createRows(message, message.getMessageAsText(), charPerRow));
            } else if (message instanceof ParseErrorMessage) {
                if (savedMessage != null){
                    retLst.addAll(createRows(savedMessage, savedMessageText.toString(), charPerRow));
                    savedMessage = null;
                    savedMessageText.setLength(0);
                }
                retLst.add(new ParseErrorRow((ParseErrorMessage)message));
            } else if (message instanceof OverflowMessage) {
                if (savedMessage != null){
                    retLst.addAll(createRows(savedMessage, savedMessageText.toString(), charPerRow));
                    savedMessage = null;
                    savedMessageText.setLength(0);
                }
                retLst.add(new OverflowRow((OverflowMessage)message));
            } else {
                // Check if subsequent message from same port and timestamp.
                // Append it to previous message.                
                if (savedMessage != null){
                    // A change of port or timestamp flushes the pending text and starts a new run
                    // with this message.
                    if (savedMessage.getPort() == message.getPort()&&
                        savedMessage.getTimestamp() == message.getTimestamp()){
                        savedMessageText.append(message.getMessageAsText());
                    } else {
                        retLst.addAll(createRows(savedMessage, savedMessageText.toString(), charPerRow));
                        savedMessageText.setLength(0);
                        savedMessage = message;
                        savedMessageText.append(message.getMessageAsText());
                    }
                } else {
                    savedMessage = message;
                    savedMessageText.append(message.getMessageAsText());
                }
            }
        }
        // Write any extant data
        if (savedMessage != null) {
            retLst.addAll(createRows(savedMessage, savedMessageText.toString(), charPerRow));
        }
        
        return retLst;        
    }

    /**
     * Splits already decoded text into rows attributed to the given message.
     */
    private static List<IEventRow> createRows(Message message, String text, int charPerRow){
        String[] ss = TextHelper.splitText(text, charPerRow);
        ArrayList<IEventRow> retLst = new ArrayList<IEventRow>();
        for (String f : ss) {
            retLst.add(new TextMessageRow(message, f));
        }

        return retLst;
    }

    /**
     * Constructor
     * 
     * @param message
     *            source ITM message instance
     * @param text
     *            the actual text
     */
    public TextMessageRow(Message message, String text) {
        mMessage = message;
        mText = text;
    }

    public String getMaster() {
        return null;
    }

    public String getChannel() {
        int p = mMessage.getPort();
        if (p >= 0) {
            return Integer.toString(p);
        } else {
            return null;
        }
    }

    public String getSize() {
        // Size is the character count of this row's piece, not a byte count.
        return Integer.toString(mText.length());
    }

    public String getData() {
        return mText;
    }

    public long getTimestamp() {
        long timestamp = 0;
        // Encoded messages report their payload timestamp instead of the message timestamp.
        if (mMessage instanceof EncodedMessage){
            timestamp = ((EncodedMessage)mMessage).getPayloadTimestamp();
        } else {
            timestamp = mMessage.getTimestamp();
        }
        return timestamp;
    }

    public Object getObject() {
        return mMessage;
    }
}
