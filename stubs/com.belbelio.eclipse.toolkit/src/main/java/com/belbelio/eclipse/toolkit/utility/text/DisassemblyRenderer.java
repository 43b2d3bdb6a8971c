/* Stand-in for the maker's UI toolkit (not served): draws a line of disassembly, mnemonic, operands and comment in their colours. */
package com.belbelio.eclipse.toolkit.utility.text;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.OriginGraphics;

public class DisassemblyRenderer
{
    /** Draws text at (x, y); on a focused selection all of it takes the selection's text colour. */
    public static void draw(OriginGraphics gc, Font font, int x, int y, String text, boolean isSelected, boolean hasFocus)
    {
        if (text == null)
            return;
        gc.setFont(font);
        boolean plain = isSelected && hasFocus;
        int comment = text.indexOf(';');
        String code = comment < 0 ? text : text.substring(0, comment);
        int space = code.indexOf(' ');
        String mnemonic = space < 0 ? code : code.substring(0, space);
        x = part(gc, mnemonic, x, y, Colors.getSystemText(plain));
        x = part(gc, code.substring(mnemonic.length()), x, y, plain ? Colors.getSystemText(true) : Colors.getSystemBlue());
        if (comment >= 0)
            part(gc, text.substring(comment), x, y, plain ? Colors.getSystemText(true) : Colors.getSystemDarkGreen());
    }

    private static int part(OriginGraphics gc, String text, int x, int y, Color color)
    {
        if (text.isEmpty())
            return x;
        gc.setForeground(color);
        gc.drawString(text, x, y, true);
        return x + gc.stringExtent(text).x;
    }
}
