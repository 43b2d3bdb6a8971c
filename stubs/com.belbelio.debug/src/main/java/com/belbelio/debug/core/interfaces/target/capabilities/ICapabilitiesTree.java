/* Stand-in for the debugger engine's capabilities tree (not served). */
package com.belbelio.debug.core.interfaces.target.capabilities;

public interface ICapabilitiesTree
{
    ICapabilityNode<?> getRoot();

    <T> ICapabilityNode<T> getCapability(ICapabilityKey<T> key) throws CapabilityNotFoundException;
}
