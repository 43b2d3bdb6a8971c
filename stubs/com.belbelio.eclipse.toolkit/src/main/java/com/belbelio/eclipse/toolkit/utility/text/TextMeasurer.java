/* Stand-in for the maker's UI toolkit (not served): measures text in a font. */
package com.belbelio.eclipse.toolkit.utility.text;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class TextMeasurer
{
    private static GC sGC;

    public static Point getExtent(Font font, String text)
    {
        return measure(font, gc -> gc.textExtent(text == null ? "" : text)); //$NON-NLS-1$
    }

    public static int getHeight(Font font)
    {
        return measure(font, gc -> gc.getFontMetrics().getHeight());
    }

    /** The widest of the printable ASCII characters. */
    public static int getMaxCharacterWidth(Font font)
    {
        return measure(font, gc -> {
            int max = 0;
            for (char c = ' '; c < 127; c++)
                max = Math.max(max, gc.textExtent(String.valueOf(c)).x);
            return max;
        });
    }

    /** The width each character of text adds. */
    public static List<Integer> getWidths(Font font, String text)
    {
        return measure(font, gc -> {
            List<Integer> widths = new ArrayList<>();
            int last = 0;
            for (int i = 1; i <= text.length(); i++)
            {
                int x = gc.textExtent(text.substring(0, i)).x;
                widths.add(x - last);
                last = x;
            }
            return widths;
        });
    }

    /** The index of the character boundary nearest to x pixels into text (0 to its length). */
    public static int getCharOffset(Font font, String text, int x)
    {
        return measure(font, gc -> {
            int last = 0;
            for (int i = 1; i <= text.length(); i++)
            {
                int right = gc.textExtent(text.substring(0, i)).x;
                if (x < right)
                    return x - last < right - x ? i - 1 : i;
                last = right;
            }
            return text.length();
        });
    }

    static <T> T measure(Font font, Function<GC, T> measure)
    {
        Display display = Display.getCurrent();
        if (display == null)
        {
            // Off the UI thread, on a GC of its own: callers measure while holding their locks, which the UI thread
            // may be waiting for.
            Image image = new Image(Display.getDefault(), 1, 1);
            GC gc = new GC(image);
            try
            {
                gc.setFont(font);
                return measure.apply(gc);
            }
            finally
            {
                gc.dispose();
                image.dispose();
            }
        }
        if (sGC == null || sGC.isDisposed())
        {
            Image image = new Image(display, 1, 1);
            sGC = new GC(image);
            display.disposeExec(() -> {
                sGC.dispose();
                image.dispose();
            });
        }
        sGC.setFont(font);
        return measure.apply(sGC);
    }
}
