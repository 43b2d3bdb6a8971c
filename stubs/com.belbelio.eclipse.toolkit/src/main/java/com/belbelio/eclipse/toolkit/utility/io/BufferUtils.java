/* Stand-in for the maker's UI toolkit (not served): reads numbers from byte arrays. */
package com.belbelio.eclipse.toolkit.utility.io;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

public class BufferUtils
{
    public static boolean equals(byte[] a, byte[] b)
    {
        return Arrays.equals(a, b);
    }

    /** Big-endian 32 bits at offset. */
    public static int readInt(byte[] buffer, int offset) throws IOException
    {
        return (int) read(buffer, offset, 4, false);
    }

    public static int readLEInt(byte[] buffer, int offset) throws IOException
    {
        return (int) read(buffer, offset, 4, true);
    }

    public static int readUnsignedShort(byte[] buffer, int offset) throws IOException
    {
        return (int) read(buffer, offset, 2, false);
    }

    public static int readLEUnsignedShort(byte[] buffer, int offset) throws IOException
    {
        return (int) read(buffer, offset, 2, true);
    }

    private static long read(byte[] buffer, int offset, int size, boolean littleEndian) throws IOException
    {
        if (buffer == null || offset < 0 || offset + size > buffer.length)
            throw new EOFException("Buffer too short"); //$NON-NLS-1$
        long value = 0;
        for (int i = 0; i < size; i++)
        {
            int b = buffer[offset + (littleEndian ? size - 1 - i : i)] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }
}
