/* Stand-in for the debugger engine's image file formats (not served): raw binary, Intel hex, Motorola S-records, Verilog hex. */
package com.belbelio.debug.core.interfaces.image;

public final class ImageFormat
{
    public static final ImageFormat BINARY = new ImageFormat("Binary");
    public static final ImageFormat IHEX = new ImageFormat("Intel Hex");
    public static final ImageFormat SREC = new ImageFormat("Motorola S-Record");
    public static final ImageFormat VHX = new ImageFormat("Verilog Hex");

    private final String mName;

    private ImageFormat(String name)
    {
        mName = name;
    }

    @Override
    public String toString()
    {
        return mName;
    }
}
