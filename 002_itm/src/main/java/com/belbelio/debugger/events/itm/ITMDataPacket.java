package com.belbelio.debugger.events.itm;

/**
 * Holder class for ITM data packets: the port they were sent on and their payload
 */
public class ITMDataPacket extends ITMPacket {

    private int mPort;
    private int[] mPayload;

    /**
     * Constructor
     * 
     * @param port
     *            the incoming port
     * @param payload
     *            the payload data
     */
    public ITMDataPacket(int port, int[] payload) {
        super();
        mPort = port;
        // The array is kept by reference, so later changes to the caller's array show up here.
        mPayload = payload;
    }

    /**
     * @return the port this message was sent on
     */
    public int getPort() {
        return mPort;
    }

    /**
     * @return the payload data
     */
    public int[] getPayload() {
        return mPayload;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("port=" + mPort);
        // Both timestamps start at 0 in ITMPacket, so each is printed unless it has been set to a
        // negative value.
        if (mLocalTimestamp >= 0) {
            sb.append(", Local Timestamp=" + mLocalTimestamp);
        }
        if (mGlobalTimestamp >= 0) {
            sb.append(", Global Timestamp=" + mGlobalTimestamp);
        }
        if (mPayload != null) {
            sb.append(", data=" + printBytes(mPayload));
            sb.append(", text=[" + printText(mPayload) + "]");
        }
        return sb.toString();
    }

    /**
     * @return the payload as String
     */
    public String getPayloadAsText() {
        return printText(mPayload);
    }


    private String printBytes(int[] bytes) {
        StringBuilder sb = new StringBuilder("0x");
        for (int b : bytes) {
            String str = Integer.toHexString(b);
            // Single hex digits are padded to two, so 10 prints as 0a; values above 0xff print
            // wider and stay unpadded.
            if (str.length() < 2) {
                sb.append("0");
            }
            sb.append(str);
        }
        // An empty payload leaves only the 0x prefix, which is replaced by an empty string.
        if (sb.length() > 2) {
            return sb.toString();
        }
        return "";
    }

    private String printText(int[] bytes) {
        StringBuilder sb = new StringBuilder();

        for (int b : bytes) {
            // Zero values and undefined code points are dropped rather than shown as placeholders.
            if (b != 0 && Character.isDefined(b)) {
                sb.append((char) b);
            }
        }
        return sb.toString();

    }
}
