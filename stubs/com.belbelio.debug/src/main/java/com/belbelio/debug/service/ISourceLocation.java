/* Stand-in for the debugger engine's source location (not served). */
package com.belbelio.debug.service;

public interface ISourceLocation
{
    ISourceFile getFileName();

    int getLineNumber();

    int getColumnNumber();
}
