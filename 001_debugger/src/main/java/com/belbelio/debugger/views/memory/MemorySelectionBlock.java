/*
 * Holds the bytes read for one selected memory range, together with its display options, and
 * renders them as a text dump. getText walks the range in steps of the data size and starts a new
 * row, headed by the address, every mColumns values. Each value is formatted through the
 * DataFormatter, after an optional byte swap, and each row can end with a column of characters.
 * readAddressesByBlockWidth uses the same stepping to list the address of each value.
 */
package com.belbelio.debugger.views.memory;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debugger.text.DataFormatter;
import com.belbelio.debugger.util.DebuggerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MemorySelectionBlock
{
    private IAddress mAddress;
    /**
     * Number of bytes in the range; both loops step through it by the data size.
     */
    private long mLength;
    private DataFormatter mFormat;
    private DataSize mDataSize;
    private boolean mLittleEndian;
    /**
     * Values per row; must be positive, since getText computes c % mColumns and a zero would throw
     * ArithmeticException.
     */
    private int mColumns;
    private boolean mIncludeCharacters;
    private byte[] mBytes;

    public MemorySelectionBlock(IAddress address,
                                long length,
                                byte[] bytes,
                                DataFormatter format,
                                DataSize dataSize,
                                boolean littleEndian,
                                int columns,
                                boolean includeCharacters)
    {
        mAddress           = address ;
        mLength            = length ;
        mFormat            = format ;
        mLittleEndian      = littleEndian ;
        mColumns           = columns       ;
        mIncludeCharacters = includeCharacters ;
        mBytes             = bytes ;
        mDataSize          = dataSize ;
    }

    /**
     * @return the addresses of the block, one per data size step
     */
    public List<IAddress> readAddressesByBlockWidth()
    {
        // Example: a length of 10 with a 4-byte data size gives offsets 0, 4 and 8, so a final
        // partial value still gets an address.
        List<IAddress> addresses = new ArrayList<IAddress>() ;
        // iterate according to data size
        for (int i = 0; i < mLength; i = i + mDataSize.getByteSize())
        {
            IAddress offset = mAddress.addOffset(i) ;
            addresses.add(offset) ;
        }

        return addresses ;
    }

    public DataSize getDataSize()
    {
        return mDataSize ;
    }

    public IAddress getAddress()
    {
        return mAddress ;
    }

    public long getSize()
    {
        return mLength ;
    }

    /**
     * Returns the stored array itself, so changes made by a caller show up in later getText
     * output.
     */
    public byte[] getBytes()
    {
        return mBytes ;
    }

    public String getText()
    {
        // canvas collects the finished rows, while chars holds the character column of the row
        // being built.
        StringBuilder canvas = new StringBuilder();
        StringBuilder chars = new StringBuilder();
        boolean first = true;
        int c = 0;

        for ( int i = 0; i < mLength; i = i + mDataSize.getByteSize() )
        {
            IAddress address = mAddress.addOffset(i);

            // With 4 columns, values 0, 4, 8 and so on open a row; every row after the first
            // begins by flushing the previous row's characters and a line break.
            if ( c % mColumns == 0 )
            {
                if (!first)
                {
                    if ( mIncludeCharacters )
		    {
                        canvas.append(":\t")     //$NON-NLS-1$
                              .append(chars);
                        chars.setLength(0);
                    }
                    // end if

                    canvas.append(DebuggerUtils.NL);
                }
                // end if

                canvas.append(address).append(":\t"); //$NON-NLS-1$
            }
            // end if

            c += 1;
            // Cleared after the first row header, so the first row gets no leading line break.
            first = false;

            // Arrays.copyOfRange zero-fills any part of the last value that lies past the end of
            // mBytes, provided the value starts inside the array.
            byte[] bytes = Arrays.copyOfRange(mBytes,
                                              i,
                                              i + mDataSize.getByteSize()
                                             );

            if ( mIncludeCharacters )
            {
                // Characters are taken before the swap below, so the column shows the bytes in
                // memory order.
                for (byte b : bytes)
                {
                    // replace control characters with a dot
                    if (b < 0x20)
                    {
                        // Bytes are signed, so values 0x80 to 0xFF are negative and also shown as
                        // a dot, along with the control codes.
                        b = '.';
                    }
                    chars.append(
			Character.valueOf((char)b).toString()
                    );
                }
            }
            // end if

            if ( mLittleEndian )
            {
                // In little-endian mode the value's bytes are reversed first, so 78 56 34 12 in
                // memory reaches the formatter as 12 34 56 78.
                swapBytes(bytes);
            }
            // end if

            canvas.append(mFormat.format(bytes, mDataSize.getBitSize()))
                  .append('\t');
        }

        // end for
        if ( mIncludeCharacters && chars.length() > 0 )
	{
            // The last row has no following row header to flush its characters, so they are added
            // here.
            canvas.append(":\t").append(chars); //$NON-NLS-1$
        }
        // end if

        if ((canvas.length() > 0) && !DebuggerUtils.NL.equals(canvas.substring(canvas.length() - 1,
                                                                 canvas.length())))
	{
            // Makes non-empty text end in a line break, so blocks joined by MemorySelection do not
            // run together; a zero length returns an empty string.
            canvas.append(DebuggerUtils.NL);
        }
        // end if

        return canvas.toString();
    }

    /**
     * Reverses the array in place, e.g. {1, 2, 3} becomes {3, 2, 1}; arrays of 0 or 1 byte are
     * left as they are.
     */
    private void swapBytes(byte[] array)
    {
        int length = array.length;

        if ( length > 1 )
        {
            for (int i = 0; i < length / 2; i++)
            {
                int i2 = length - i - 1;
                byte t = array[i];
                array[i] = array[i2];
                array[i2] = t;
            }
            // end for
        }
        // end if
    }

    @Override
    public String toString()
    {
        return getText() ;
    }
}
