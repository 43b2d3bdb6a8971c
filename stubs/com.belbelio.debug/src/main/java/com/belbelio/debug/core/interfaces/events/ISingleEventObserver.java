/* Stand-in for the debugger engine's event observer (not served): receives the events of one class and its subclasses. */
package com.belbelio.debug.core.interfaces.events;

public interface ISingleEventObserver<T>
{
    Class<T> getEventClass();

    void observeEvent(T event);
}
