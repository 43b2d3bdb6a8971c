/* Stand-in for the debugger engine's compilation unit (not served). */
package com.belbelio.debug.service;

public interface ICompilationUnit
{
    ISourceFile getSourceFile();
}
