/* Stand-in for the debugger engine's breakpoint kinds (not served). */
package com.belbelio.debug.service.breakpoints;

public enum BreakpointType
{
    AUTO, SOFTWARE, HARDWARE, WATCHPOINT_HARDWARE_R, WATCHPOINT_HARDWARE_W, WATCHPOINT_HARDWARE_RW
}
