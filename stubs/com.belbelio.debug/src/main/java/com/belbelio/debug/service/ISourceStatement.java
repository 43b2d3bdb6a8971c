/* Stand-in for the debugger engine's source statement (not served): a line-table row. */
package com.belbelio.debug.service;

public interface ISourceStatement extends ISourceLocation
{
}
