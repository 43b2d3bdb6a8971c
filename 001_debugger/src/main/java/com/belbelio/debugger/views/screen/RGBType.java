/*
 * Describes the pixel layouts a screen image can use, each as a bits-per-pixel count, red, green
 * and blue bit masks, and a packed description code. createPaletteData hands the three masks to
 * SWT as a direct palette. toString unpacks the description code into a readable label, built from
 * format strings that RGBType_LS loads.
 */
package com.belbelio.debugger.views.screen;

import java.text.MessageFormat;

import org.eclipse.swt.graphics.PaletteData;

/**
 *
 * Screen pixel representations
 *
 */
public enum RGBType
{
        RGB_8_222(8, 0x30, 0x0C, 0x03, 0x0020),
        RGB_8_332(8, 0xE0, 0x1C, 0x03, 0x0231),
        ARGB_16_4444(16, 0x0F00, 0x00F0, 0x000F, 0x0042),
        RGBA_16_4444(16, 0xF000, 0x0F00, 0x00F0, 0x1042),
        RGB_16_555(16, 0x7C00, 0x03E0, 0x001F, 0x0050),
        RGB_16_565(16, 0xF800, 0x07E0, 0x001F, 0x0653),
        RGB_24_888(24, 0x00FF0000, 0x0000FF00, 0x000000FF, 0x0080),
        ARGB_32_8888(32, 0x00FF0000, 0x0000FF00, 0x000000FF, 0x0082),
        RGBA_32_8888(32, 0xFF000000, 0x00FF0000, 0x0000FF00, 0x1082),
        BGR_8_222(8, 0x03, 0x0C, 0x30, 0x0024),
        BGR_8_233(8, 0x03, 0x1C, 0xE0, 0x0235),
        ABGR_16_4444(16, 0x000F, 0x00F0, 0x0F00, 0x0046),
        BGRA_16_4444(16, 0x00F0, 0x0F00, 0xF000, 0x1046),
        BGR_16_555(16, 0x001F, 0x03E0, 0x7C00, 0x0054),
        BGR_16_565(16, 0x001F, 0x07E0, 0xF800, 0x0657),
        BGR_24_888(24, 0x000000FF, 0x0000FF00, 0x00FF0000, 0x0084),
        ABGR_32_8888(32, 0x000000FF, 0x0000FF00, 0x00FF0000, 0x0086),
        BGRA_32_8888(32, 0x0000FF00, 0x00FF0000, 0xFF000000, 0x1086);

    private int mBitsPerPixel;
    private int mRedMask;
    private int mGreenMask;
    private int mBlueMask;
    /**
     * Packed code read only by toString. Bits 0-1 pick the label pattern, and bit 2 set means
     * blue-first order. Bits 4-7 hold the shared bits per channel, bits 8-11 hold the odd
     * channel's width, and bit 12 set puts alpha after the colours.
     */
    private int mDescriptionType;

    private RGBType(int bitsPerPixel, int redMask, int greenMask, int blueMask, int descriptionType)
    {
        mBitsPerPixel = bitsPerPixel;
        mRedMask = redMask;
        mGreenMask = greenMask;
        mBlueMask = blueMask;
        mDescriptionType = descriptionType;
    }

    public int getBitsPerPixel()
    {
        return mBitsPerPixel;
    }

    public int getRedMask()
    {
        return mRedMask;
    }

    public int getGreenMask()
    {
        return mGreenMask;
    }

    public int getBlueMask()
    {
        return mBlueMask;
    }

    /**
     * Only the colour masks go into the palette; alpha bits, where a type has them, lie outside
     * all three masks.
     */
    public PaletteData createPaletteData()
    {
        return new PaletteData(mRedMask, mGreenMask, mBlueMask);
    }

    @Override
    public String toString()
    {
        boolean isRGB = (mDescriptionType & 0x4) == 0;
        String order = isRGB ? RGBType_LS.RGB : RGBType_LS.BGR;
        String bpp = Integer.toString(mBitsPerPixel);
        int bitsPerColor = (mDescriptionType & 0xf0) >> 4;
        String bpc = Integer.toString(bitsPerColor);
        int bitsPerOtherColor = (mDescriptionType & 0xf00) >> 8;
        String bpoc = Integer.toString(bitsPerOtherColor);
        // The low two bits choose the pattern. 0 means all channels are equal. 1 means red and
        // green share bpc while blue gets bpoc. 2 means equal channels plus alpha. 3 falls to
        // default, where red and blue share bpc and green gets bpoc. For RGB_16_565, 0x0653 gives
        // 3, so the default case applies with order RGB, bpc 5 and bpoc 6. For RGBA_32_8888,
        // 0x1082 gives case 2 with bpc 8 and bit 12 set, so TRAILING.
        switch ( ( mDescriptionType & 0x3) )
        {
            default:
                return MessageFormat.format(RGBType_LS.BITS_TYPE_BPRB_BPG, bpp, order, bpc, bpoc);
            case 1:
                return MessageFormat.format(RGBType_LS.BITS_TYPE_BPRG_BPB, bpp, order, bpc, bpoc);
            case 0:
                return MessageFormat.format(RGBType_LS.BITS_TYPE_BPC, bpp, order, bpc);
            case 2:
                return MessageFormat.format(RGBType_LS.BITS_TYPE_BPC_ALPHA, bpp, order, bpc, (mDescriptionType & 0x1000) == 0 ? RGBType_LS.LEADING : RGBType_LS.TRAILING );
        }
    }
}
