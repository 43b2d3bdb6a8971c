/*
 * Checks every pixel format of the Screen view. The red, green and blue masks must be non-zero,
 * must not overlap and must lie within the pixel's bit count. It also checks that sample pixels
 * decode to the expected colours.
 */
package com.belbelio.debugger.views.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;

/** The Screen view's pixel formats: each colour has its own bits within the pixel. */
class RGBTypeTest
{
    @Test
    void coloursHaveDisjointBitsInsideThePixel()
    {
        for (RGBType type : RGBType.values())
        {
            // All bits of one pixel are set, for example 0xFFFF at 16 bits per pixel.
            long pixel = (1L << type.getBitsPerPixel()) - 1;
            int r = type.getRedMask(), g = type.getGreenMask(), b = type.getBlueMask();
            assertTrue(r != 0 && g != 0 && b != 0 && (r & g) == 0 && (g & b) == 0 && (r & b) == 0, type.name());
            // The masks are treated as unsigned 32-bit values, so no colour may use a bit above
            // the pixel width.
            assertEquals(0, (r | g | b) & 0xFFFFFFFFL & ~pixel, type.name());
        }
    }

    @Test
    void decodesPixelsToTheirColours()
    {
        // 0xE0 sets the top three bits. In the 332 layout, these bits are red at full strength,
        // which is 224.
        assertEquals(new RGB(224, 0, 0), RGBType.RGB_8_332.createPaletteData().getRGB(0xE0));
        assertEquals(new RGB(0, 0, 224), RGBType.BGR_8_233.createPaletteData().getRGB(0xE0));
        // 0x07E0 sets all six green bits of 565, giving 252. In the BGR 565 format, 0xF800 is the
        // top five bits and gives blue 248.
        assertEquals(new RGB(0, 252, 0), RGBType.RGB_16_565.createPaletteData().getRGB(0x07E0));
        assertEquals(new RGB(0, 0, 248), RGBType.BGR_16_565.createPaletteData().getRGB(0xF800));
    }
}
