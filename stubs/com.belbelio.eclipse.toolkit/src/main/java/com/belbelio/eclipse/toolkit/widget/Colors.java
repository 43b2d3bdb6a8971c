/* Stand-in for the maker's UI toolkit (not served): the colours the views use, system ones and made ones (cached). */
package com.belbelio.eclipse.toolkit.widget;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class Colors
{
    public static final Colors COLORS = new Colors();

    public static final RGB WHITE = new RGB(255, 255, 255);
    public static final RGB BLUE = new RGB(0, 0, 255);
    public static final RGB DARK_GRAY = new RGB(128, 128, 128);

    private final Map<RGB, Color> mColors = new ConcurrentHashMap<>();

    /** The colour of rgb (one instance per value). */
    public Color create(RGB rgb)
    {
        return mColors.computeIfAbsent(rgb, Color::new);
    }

    /** The colour 0xRRGGBB. */
    public Color create(int rgb)
    {
        return create(new RGB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF));
    }

    public Color createLighter(Color color, int percent)
    {
        return create(lighter(color.getRGB(), percent));
    }

    public Color createDarker(Color color, int percent)
    {
        return create(darker(color.getRGB(), percent));
    }

    /** percent of the way from a to b. */
    public static RGB blend(RGB a, RGB b, int percent)
    {
        return new RGB(mix(a.red, b.red, percent), mix(a.green, b.green, percent), mix(a.blue, b.blue, percent));
    }

    public static Color blend(Color a, Color b, int percent)
    {
        return COLORS.create(blend(a.getRGB(), b.getRGB(), percent));
    }

    /** percent of the way to white. */
    public static RGB lighter(RGB rgb, int percent)
    {
        return blend(rgb, WHITE, percent);
    }

    /** percent of the way to black. */
    public static RGB darker(RGB rgb, int percent)
    {
        return blend(rgb, new RGB(0, 0, 0), percent);
    }

    private static int mix(int a, int b, int percent)
    {
        return Math.max(0, Math.min(255, a + (b - a) * percent / 100));
    }

    /** A system colour, fetched on the UI thread. */
    private static Color system(int id)
    {
        Display display = Display.getCurrent();
        if (display != null)
            return display.getSystemColor(id);
        Color[] color = new Color[1];
        Display.getDefault().syncExec(() -> color[0] = Display.getDefault().getSystemColor(id));
        return color[0];
    }

    public static Color getSystemBlack()
    {
        return system(SWT.COLOR_BLACK);
    }

    public static Color getSystemWhite()
    {
        return system(SWT.COLOR_WHITE);
    }

    public static Color getSystemRed()
    {
        return system(SWT.COLOR_RED);
    }

    public static Color getSystemGreen()
    {
        return system(SWT.COLOR_GREEN);
    }

    public static Color getSystemDarkGreen()
    {
        return system(SWT.COLOR_DARK_GREEN);
    }

    public static Color getSystemBlue()
    {
        return system(SWT.COLOR_BLUE);
    }

    public static Color getSystemCyan()
    {
        return system(SWT.COLOR_CYAN);
    }

    public static Color getSystemYellow()
    {
        return system(SWT.COLOR_YELLOW);
    }

    public static Color getSystemDarkYellow()
    {
        return system(SWT.COLOR_DARK_YELLOW);
    }

    public static Color getSystemGray()
    {
        return system(SWT.COLOR_GRAY);
    }

    public static Color getSystemDarkGray()
    {
        return system(SWT.COLOR_DARK_GRAY);
    }

    public static Color getSystemWidgetBackground()
    {
        return system(SWT.COLOR_WIDGET_BACKGROUND);
    }

    public static Color getSystemWidgetNormalShadow()
    {
        return system(SWT.COLOR_WIDGET_NORMAL_SHADOW);
    }

    public static Color getSystemDivider()
    {
        return system(SWT.COLOR_WIDGET_NORMAL_SHADOW);
    }

    public static Color getSystemListBackground()
    {
        return system(SWT.COLOR_LIST_BACKGROUND);
    }

    public static Color getSystemInfoBackground()
    {
        return system(SWT.COLOR_INFO_BACKGROUND);
    }

    public static Color getSystemInfoForeground()
    {
        return system(SWT.COLOR_INFO_FOREGROUND);
    }

    /** The selection background; a paler one when the control has no focus. */
    public static Color getSystemSelection(boolean focused)
    {
        Color selection = system(SWT.COLOR_LIST_SELECTION);
        return focused ? selection : COLORS.createLighter(selection, 60);
    }

    /** Text colour, on a selection or not. */
    public static Color getSystemText(boolean selected)
    {
        return system(selected ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_LIST_FOREGROUND);
    }

    public static Color getTextBorder()
    {
        return system(SWT.COLOR_WIDGET_BORDER);
    }

    /** Background of views whose contents are frozen. */
    public static Color getFrozenBackground()
    {
        return COLORS.create(new RGB(228, 232, 242));
    }

    public static Color getNonEditableCellBackground()
    {
        return COLORS.create(new RGB(242, 242, 242));
    }

    /** Lines between the columns of an outline. */
    public static Color getOutlineDivider()
    {
        return COLORS.create(new RGB(222, 222, 222));
    }
}
