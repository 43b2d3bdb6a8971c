/* Stand-in for the debugger engine's capability node (not served): a value with a name and children. */
package com.belbelio.debug.core.interfaces.target.capabilities;

import java.util.List;

public interface ICapabilityNode<T>
{
    ICapabilityKey<T> getKey();

    String getName();

    String getDescription();

    T getValue();

    boolean isLeaf();

    boolean isUserVisible();

    List<ICapabilityNode<?>> getChildren();
}
