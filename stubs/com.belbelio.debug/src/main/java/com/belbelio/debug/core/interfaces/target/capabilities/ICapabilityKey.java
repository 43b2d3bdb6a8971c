/* Stand-in for the debugger engine's capability key (not served). */
package com.belbelio.debug.core.interfaces.target.capabilities;

public interface ICapabilityKey<T>
{
    String getId();
}
