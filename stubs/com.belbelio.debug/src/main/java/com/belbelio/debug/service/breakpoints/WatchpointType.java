/* Stand-in for the debugger engine's watchpoint kinds (not served). */
package com.belbelio.debug.service.breakpoints;

public enum WatchpointType
{
    READ, WRITE, ACCESS
}
