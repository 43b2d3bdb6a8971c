/*
 * Returns the console font from the font registry of the theme current at call time.
 */
package com.belbelio.debugger.util;

import com.belbelio.eclipse.toolkit.widget.ThemeTracker;

import org.eclipse.swt.graphics.Font;

public class DebuggerFonts
{
	public static Font getConsole()
	{
		return get("debugger.fonts.console");
	}

	private static Font get(String name)
	{
		return ThemeTracker.getCurrentTheme().getFontRegistry().get(name);
	}
}
