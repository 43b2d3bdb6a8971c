package com.belbelio.debugger.events.itm;

/**
 * A wrapper for the encoded message. This class handles incoming data, and won't transmit the data until the entire
 * message is received.
 */
public class EncodedMessageWrapper {

    // private
    private int mType;
    private int mPort;

    /**
     * The wrapper is complete once the header plus payload of every returned message adds up to at
     * least this size.
     */
    private int mTotalSize;
    private int mCompletedMessageSize;

    private EncodedMessage mMessage;

    public EncodedMessageWrapper(int type, int port, int size) {
        mType = type;
        mPort = port;
        mTotalSize = size;
    }

    public boolean isComplete() {
        if (mCompletedMessageSize >= mTotalSize) {
            return true;
        }
        return false;
    }

    /**
     * @param data
     *            the payload data
     * @param timestamp
     *            the payload timestamp
     * @return an EncodedMessage if a complete message has been received, null otherwise
     */
    public EncodedMessage setData(int[] data, long timestamp) {

        if (mMessage != null) {
            int[] nextMessageBytes = null;

            // Check whether the new data completes this message and possibly continues into the next one
            int messageSize = mMessage.getPayloadSize();
            byte[] currentBytes = mMessage.getBytes();
            if (currentBytes.length >= EncodedMessage.HEADER_SIZE) {
                // These are the bytes still owed to this message. For example, a payload size of
                // 10 with 8 bytes held gives 10 + 6 - 8 = 8.
                int remainingBytes = messageSize + EncodedMessage.HEADER_SIZE - currentBytes.length;
                if (remainingBytes >= data.length) {
                    // append all
                    mMessage.addBytes(data);
                } else {
                    // only get what we want for this message, and reserve the rest for the next message
                    int[] toWrite = new int[remainingBytes];
                    // Bytes past the end of the current message are carried into the next message
                    // rather than dropped.
                    nextMessageBytes = new int[data.length - remainingBytes];

                    System.arraycopy(data, 0, toWrite, 0, toWrite.length);
                    System.arraycopy(data, remainingBytes, nextMessageBytes, 0, nextMessageBytes.length);

                    mMessage.addBytes(toWrite);
                }
            } else {
                // Until the header is complete the payload size is unknown, so only the header
                // bytes are appended first and the rest is then split against the payload size.
                int headerBytes = EncodedMessage.HEADER_SIZE - currentBytes.length;
                if (headerBytes >= data.length) {
                    mMessage.addBytes(data);
                } else {
                    int[] headerPart = new int[headerBytes];
                    int[] rest = new int[data.length - headerBytes];
                    System.arraycopy(data, 0, headerPart, 0, headerPart.length);
                    System.arraycopy(data, headerBytes, rest, 0, rest.length);
                    mMessage.addBytes(headerPart);
                    return setData(rest, timestamp);
                }
            }

            // Update our timestamp to the most recent
            mMessage.setTimestamp(timestamp);

            if (mMessage.isComplete()) {
                EncodedMessage completedMessage = mMessage;
                // The finished message is replaced before returning, so any carried-over bytes
                // become the start of the next message's header.
                mMessage = new EncodedMessage(mPort, mType);
                if (nextMessageBytes != null) {
                    mMessage.addBytes(nextMessageBytes);
                }
                mCompletedMessageSize += completedMessage.getPayloadSize() + EncodedMessage.HEADER_SIZE;
                return completedMessage;
            }
        } else {
            // Create a new message
            mMessage = new EncodedMessage(mPort, mType);
            mMessage.addBytes(data);
            mMessage.setTimestamp(timestamp);
        }

        return null;
    }

    public Message getMessage() {
        return mMessage;
    }
}
