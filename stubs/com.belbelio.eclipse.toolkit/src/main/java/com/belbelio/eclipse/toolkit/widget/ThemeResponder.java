/* Stand-in for the maker's UI toolkit (not served): told by ThemeTracker when the workbench theme changes. */
package com.belbelio.eclipse.toolkit.widget;

public interface ThemeResponder
{
    /** Called on the UI thread after the current theme, or a colour or font of it, changed. */
    void themeChanged();
}
