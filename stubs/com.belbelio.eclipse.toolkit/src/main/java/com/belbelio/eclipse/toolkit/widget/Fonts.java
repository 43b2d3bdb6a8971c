/* Stand-in for the maker's UI toolkit (not served): the fonts the views use, from JFace's registry. */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;

public class Fonts
{
    private static final String SMALL = Fonts.class.getName() + ".small"; //$NON-NLS-1$

    public static Font getNormal()
    {
        return JFaceResources.getDefaultFont();
    }

    public static Font getNormalStandout()
    {
        return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
    }

    /** The monospaced text font, for code, addresses and numbers. */
    public static Font getSource()
    {
        return JFaceResources.getTextFont();
    }

    public static Font getSmall()
    {
        if (!JFaceResources.getFontRegistry().hasValueFor(SMALL))
        {
            FontDescriptor small = JFaceResources.getFontRegistry().defaultFontDescriptor().increaseHeight(-2);
            JFaceResources.getFontRegistry().put(SMALL, small.getFontData());
        }
        return JFaceResources.getFont(SMALL);
    }
}
