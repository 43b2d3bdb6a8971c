package com.belbelio.debugger.views.events.itm;

import com.belbelio.debugger.events.itm.Message;
import com.belbelio.debugger.views.events.ChannelSet;
import com.belbelio.debugger.views.events.IEventRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a single row of ITM message data
 */
public class MessageRow implements IEventRow {

    /**
     * Each row is a view of the slice [mRowOffset, mRowOffset + mRowSize) of a buffer shared by
     * all rows of the message.
     */
    protected Message mMessage;
    protected byte[] mData;
    protected int mRowOffset;
    protected int mRowSize;

    /**
     * Creates a list of rows for an ITM message
     * 
     * @param message
     *            source ITM message
     * @param data
     *            byte buffer representing combined message payload across all
     *            messages
     * @param bytesPerRow
     *            number of bytes to place on each row
     * @param charPerRow
     *            number of characters per row when in text view
     * 
     * @param encoding
     *            current encoding
     * 
     * @return list of event rows
     */
    public static List<IEventRow> createRows(Message message, byte[] data, int bytesPerRow, int charPerRow,
            ChannelSet.Encoding encoding) {

        // Encodings other than BINARY and TEXT produce no rows.
        switch (encoding) {
        case BINARY:
            return createDataRows(message, data, bytesPerRow);
        case TEXT:
            return TextMessageRow.createRows(message, data, charPerRow);
        default:
            return new ArrayList<IEventRow>();
        }
    }

    /*
     * Split binary data into IEventRows, one per row
     */
    private static List<IEventRow> createDataRows(Message message, byte[] data, int bytesPerRow) {

        ArrayList<IEventRow> retLst = new ArrayList<IEventRow>();
        // bytesPerRow must be positive. Empty data gives no rows, and the last row takes the
        // remainder: 10 bytes at 4 per row gives sizes 4, 4, 2.
        for (int off = 0; off < data.length; off += bytesPerRow) {
            int len = bytesPerRow;
            if (off + len > data.length) {
                len = data.length - off;
            }
            retLst.add(new MessageRow(message, data, off, len));
        }
        return retLst;
    }

    /**
     * Constructor
     * 
     * @param message
     *            source ITM message instance
     * @param data
     *            full message payload for all rows
     * @param rowOffset
     *            offset into data buffer representing this row
     * @param rowSize
     *            size of the row
     */
    public MessageRow(Message message, byte[] data, int rowOffset, int rowSize) {
        mMessage = message;
        mData = data;
        mRowOffset = rowOffset;
        mRowSize = rowSize;
    }

    public String getMaster() {
        return null;
    }

    public String getChannel() {
        int c = mMessage.getPort();
        // A negative port means no port, shown as an empty cell.
        if (c >= 0) {
            return Integer.toString(c);
        } else {
            return null;
        }
    }

    public String getSize() {
        return Integer.toString(mRowSize);
    }

    public String getData() {
        StringBuilder sb = new StringBuilder();
        int c = 0;
        for (int i = mRowOffset; i < mRowOffset + mRowSize; ++i) {
            // Bytes are grouped in fours, each group prefixed "0x" and separated by a space: 01 02
            // 03 04 05 gives "0x01020304 0x05".
            if (c++ % 4 == 0) {
                if (c != 1) {
                    sb.append(" ");
                }
                sb.append("0x");
            }
            int d = mData[i] & 0xFF;
            String s = Integer.toHexString(d);
            // Pads single-digit values so every byte takes two hex digits.
            if (s.length() < 2) {
                sb.append("0");
            }
            sb.append(s);
        }
        // Any non-empty row yields at least "0x" plus two digits, so only a zero-size row returns
        // the empty string.
        if (sb.length() > 2) {
            return sb.toString();
        } else {
            return ""; //$NON-NLS-1$
        }
    }

    public long getTimestamp() {
        return mMessage.getTimestamp();
    }

    public Object getObject() {
        return mMessage;
    }
}
