/* Stand-in for the debugger engine's user breakpoint properties (not served). */
package com.belbelio.debug.core.interfaces.breakpoints;

import com.belbelio.debug.core.interfaces.properties.PropertyKey;
import com.belbelio.debug.core.interfaces.properties.PropertySet;

public class UserBreakpointProperties extends PropertySet
{
    /** The id of the breakpoint (an Integer, equal to the service breakpoint's id). */
    public static final PropertyKey<Integer> ID_PROPERTY = new PropertyKey<>("id");
}
