/* Stand-in for the debugger engine's event type (not served). */
package com.belbelio.debug.core.interfaces.events;

public interface IEvent
{
}
