/*
 * Looks up named debugger colors in the color registry of whatever theme ThemeTracker reports as
 * current at each call, so a later call picks up a theme change.
 */
package com.belbelio.debugger.util;

import com.belbelio.eclipse.toolkit.widget.ThemeTracker;

import org.eclipse.swt.graphics.Color;

public class DebuggerColors
{
	public static Color getInstructionHighlight()
	{
		return get("debugger.colors.highlight.instruction");
	}

	public static Color getChangedHighlight()
	{
		return get("debugger.colors.highlight.changed");
	}

	public static Color getConsoleBackground()
	{
		return get("debugger.colors.console.background");
	}

	public static Color getConsoleInput()
	{
		return get("debugger.colors.console.stdin");
	}

	public static Color getConsoleOutput()
	{
		return get("debugger.colors.console.stdout");
	}

	public static Color getConsoleError()
	{
		return get("debugger.colors.console.stderr");
	}

	/**
	 * Every getter above goes through this one lookup and differs only in its registry key.
	 */
	private static Color get(String name)
	{
		return ThemeTracker.getCurrentTheme().getColorRegistry().get(name);
	}
}
