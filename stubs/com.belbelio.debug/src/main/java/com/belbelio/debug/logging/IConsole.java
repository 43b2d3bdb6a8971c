/* Stand-in for the debugger engine's text output (not served). */
package com.belbelio.debug.logging;

public interface IConsole
{
    void print(IConsoleMessage message);

    void close();
}
