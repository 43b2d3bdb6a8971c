/*
 * Lists the unit widths the memory panel can show, giving byte and bit counts and a localized
 * label for each.
 */
package com.belbelio.debugger.views.memory;

import java.text.MessageFormat;

public enum DataSize
{
    BYTE_1(1), BYTE_2(2), BYTE_4(4), BYTE_8(8);
    
    private int mSize = 0;
    
    DataSize(int size)
    {
        mSize = size;
    }
    
    public int getByteSize()
    {
        return mSize;
    }
    
    public int getBitSize()
    {
        return mSize * 8;
    }
    
    @Override
    public String toString()
    {
        // MessageFormat takes the byte count as argument zero and uses the singular pattern for
        // one byte.
        return MessageFormat.format(mSize == 1 ? DataSize_LS.ONE_FORMAT : DataSize_LS.FORMAT, mSize);
    }
    
    /**
     * For ranges 1 to 8, returns the largest width that divides the range evenly, e.g. 6 gives
     * BYTE_2. Above 8 it gives BYTE_8; zero or negative gives BYTE_1.
     */
    public static DataSize getMaxSizeForRange(int range)
    {
        if(range > 8) return BYTE_8;
        switch (range)
        {
        case 8: return BYTE_8;
        case 7: return BYTE_1;
        case 6: return BYTE_2;
        case 5: return BYTE_1;
        case 4: return BYTE_4;
        case 3: return BYTE_1;
        case 2: return BYTE_2;
        case 1: return BYTE_1;
        default: return BYTE_1;
        }
    }
}
