/* Stand-in for the maker's UI toolkit (not served): makes text safe for menus and tooltips. */
package com.belbelio.eclipse.toolkit.utility.text;

public class TextFilter
{
    /** '&' doubled, so that it shows and marks no mnemonic; a tab would start an accelerator, so it becomes a space. */
    public static String filterForMenu(String text)
    {
        return text == null ? null : text.replace("&", "&&").replace('\t', ' '); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** '&' doubled, so that a tooltip shows it. */
    public static String filterForToolTip(String text)
    {
        return text == null ? null : text.replace("&", "&&"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
