/* Stand-in for the maker's DTSL STM decoder (not served): the nibbles of an STPv2 stream, the low nibble of each byte first. */
package com.belbelio.debug.dtsl.decoders.stm.stpprotocol;

import java.io.ByteArrayOutputStream;

public class STPNibbleQueue
{
    private final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();
    private byte[] mData = new byte[0];

    public void appendData(byte[] data)
    {
        mBytes.write(data, 0, data.length);
        mData = null;
    }

    public int size()
    {
        return mBytes.size() * 2;
    }

    /** The nibble at that index. */
    public int get(int index)
    {
        if (mData == null)
            mData = mBytes.toByteArray();
        int b = mData[index / 2];
        return (index % 2 == 0 ? b : b >> 4) & 0xF;
    }
}
