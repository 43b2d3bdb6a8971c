package com.belbelio.debugger.events.itm;

/**
 * Represents an ITM encoded message
 * <p>
 * The header holds the payload timestamp in bytes 0-3 (little-endian) and the payload size in bytes 4-5
 * (little-endian).
 */
public class EncodedMessage extends Message {

    /** The number of bytes in the header */
    public static int HEADER_SIZE = 6;

    private int mEncodingType;

    /**
     * Default constructor
     * 
     * @param port
     *            the port the message was sent on
     * @param encodingType
     *            the message encoding
     */
    public EncodedMessage(int port, int encodingType) {
        super(port);
        mEncodingType = encodingType;
    }

    /**
     * @return the message encoding
     */
    public int getEncodingType() {
        return mEncodingType;
    }

    /**
     * Returns the bytes in the message, excluding the header information
     * 
     * @return the message without the header information
     */
    public byte[] getPayloadBytes() {
        // A message of HEADER_SIZE bytes or fewer has no payload, so an empty array is returned
        // and the copy below never gets a negative length.
        if (mBytes.length <= HEADER_SIZE) {
            return new byte[0];
        }

        byte[] bytes = new byte[mBytes.length - HEADER_SIZE];
        System.arraycopy(mBytes, HEADER_SIZE, bytes, 0, mBytes.length - HEADER_SIZE);
        return bytes;
    }

    /**
     * @return The payload timestamp contained in the message
     */
    public int getPayloadTimestamp() {
        // Returns 0 until the whole six-byte header is held, even though only bytes 0-3 are read
        // here.
        if (mBytes.length < HEADER_SIZE) {
            return 0;
        }

        int timestamp = 0;
        int shift = 0;
        // Bytes 0-3 are little-endian: 0x78, 0x56, 0x34, 0x12 give 0x12345678. A byte 3 of 0x80 or
        // more makes the result negative.
        for (int i = 0; i < 4; i++) {
            byte b = mBytes[i];
            int value = b & 0xFF;// Use bitwise and to get the int value of the byte
            value = value << shift;
            timestamp += value;
            shift += 8;
        }
        return timestamp;
    }

    /**
     * @return the length of the payload
     */
    public int getPayloadSize() {
        if (mBytes.length < HEADER_SIZE) {
            return 0;
        }
        // Bytes 4-5 are little-endian: byte 4 = 0x10 and byte 5 = 0x01 give 0x0110 = 272, so the
        // size ranges from 0 to 65535.
        int length = ((mBytes[5] & 0xff) << 8) + (mBytes[4] & 0xff);
        return length;
    }

    @Override
    public String getMessageAsText() {
        return printText(getPayloadBytes());
    }

    /**
     * Convenience method that indicates if we received all data for a message
     * 
     * @return true if all the data for a message has been received
     */
    public boolean isComplete() {
        if (mBytes.length < HEADER_SIZE) {
            return false;
        }

        // A message counts as complete once it holds the header plus the payload size; any extra
        // bytes beyond that still count as complete.
        if (mBytes.length < (getPayloadSize() + HEADER_SIZE)) {
            return false;
        }
        return true;
    }

    @Override
    public int getSize() {
        // This is the payload length read from the header, not the number of bytes held so far.
        return getPayloadSize();
    }

    /**
     * @return nicely formatted string form of the message
     */
    @Override
    public String toString() {
        return "EncodedMessage: port=" + getPort() + ", len=" + mBytes.length + ", ts=" + getTimestamp() + ", bytes="
                + getMessageAsData() + ", messageLength=" + getPayloadSize() + ", payload ts=" + getPayloadTimestamp()
                + ", text=[" + getMessageAsText() + "]";
    }
}
