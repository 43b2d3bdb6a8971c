/* Stand-in for the maker's UI toolkit (not served): Gray code conversion. */
package com.belbelio.eclipse.toolkit.utility.numeric;

public class GrayCode
{
    /** The binary value of a Gray-coded value. */
    public static long decodeGray(long gray)
    {
        long value = gray;
        for (int shift = 1; shift < 64; shift <<= 1)
        {
            value ^= value >>> shift;
        }
        return value;
    }
}
