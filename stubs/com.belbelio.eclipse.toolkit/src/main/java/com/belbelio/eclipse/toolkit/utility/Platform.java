/* Stand-in for the maker's UI toolkit (not served): facts about the host platform. */
package com.belbelio.eclipse.toolkit.utility;

import org.eclipse.swt.SWT;

public class Platform
{
    private static final String OS = System.getProperty("os.name", ""); //$NON-NLS-1$ //$NON-NLS-2$

    public static boolean isWindows()
    {
        return OS.startsWith("Windows"); //$NON-NLS-1$
    }

    public static boolean isWindowsVistaOrNewer()
    {
        return isWindows() && Double.parseDouble(System.getProperty("os.version", "0").replaceAll("^(\\d+(\\.\\d+)?).*", "$1")) >= 6.0; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    /** The modifier of command shortcuts (Command on macOS, Ctrl elsewhere). */
    public static int getCommandKey()
    {
        return SWT.MOD1;
    }

    public static String getCommandKeyText()
    {
        return OS.startsWith("Mac") ? "Cmd" : "Ctrl"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
