/* Stand-in for the maker's DTSL device-access layer (not served): reads one source's bytes out of a capture. */
package com.belbelio.debug.dtsl;

public interface ISourceReader
{
    /**
     * Reads up to size bytes from the capture position into buffer; actualPosition[0] gets the
     * position read from. Returns the number of bytes read (0 past the end).
     */
    long read(long position, long size, byte[] buffer, long[] actualPosition) throws DTSLException;
}
