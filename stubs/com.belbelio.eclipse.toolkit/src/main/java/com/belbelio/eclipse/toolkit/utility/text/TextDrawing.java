/* Stand-in for the maker's UI toolkit (not served): shortens text to a width with an ellipsis. */
package com.belbelio.eclipse.toolkit.utility.text;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;

public class TextDrawing
{
    private static final String ELLIPSIS = "\u2026"; //$NON-NLS-1$

    /**
     * text cut to width pixels: SWT.LEFT drops characters from its start, anything else from its end,
     * an ellipsis marking the cut.
     */
    public static String truncateString(Font font, String text, int width, int side)
    {
        if (text == null || TextMeasurer.getExtent(font, text).x <= width)
            return text;
        boolean left = (side & SWT.LEFT) != 0;
        int low = 0;
        int high = text.length();
        // the most characters that still fit with the ellipsis
        while (low < high)
        {
            int keep = (low + high + 1) / 2;
            if (TextMeasurer.getExtent(font, cut(text, keep, left)).x <= width)
                low = keep;
            else
                high = keep - 1;
        }
        return cut(text, low, left);
    }

    /** Each line of text cut to width pixels, as truncateString. */
    public static String truncateText(Font font, String text, int width, int side)
    {
        if (text == null)
            return null;
        StringBuilder result = new StringBuilder();
        for (String line : text.split("\n", -1)) //$NON-NLS-1$
        {
            if (result.length() > 0)
                result.append('\n');
            result.append(truncateString(font, line, width, side));
        }
        return result.toString();
    }

    private static String cut(String text, int keep, boolean left)
    {
        return left ? ELLIPSIS + text.substring(text.length() - keep) : text.substring(0, keep) + ELLIPSIS;
    }
}
