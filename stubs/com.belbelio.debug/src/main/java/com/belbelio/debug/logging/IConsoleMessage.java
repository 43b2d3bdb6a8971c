/* Stand-in for the debugger engine's console message (not served). */
package com.belbelio.debug.logging;

public interface IConsoleMessage
{
    enum Category
    {
        INPUT, OUTPUT_INFO, OUTPUT_WARNING, OUTPUT_ERROR, OUTPUT_DEBUG
    }

    Category getCategory();

    String getText();
}
