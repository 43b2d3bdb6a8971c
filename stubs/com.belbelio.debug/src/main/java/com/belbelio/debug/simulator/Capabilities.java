/* Stand-in for the debugger engine (not served): the capabilities tree of the simulated target. */
package com.belbelio.debug.simulator;

import com.belbelio.debug.core.interfaces.connection.ConnectionCapabilities;
import com.belbelio.debug.core.interfaces.target.capabilities.CapabilityKey;
import com.belbelio.debug.core.interfaces.target.capabilities.CapabilityNotFoundException;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilitiesTree;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilityKey;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilityNode;

import java.util.ArrayList;
import java.util.List;

final class Capabilities implements ICapabilitiesTree
{
    private final Node<Boolean> mRoot;

    Capabilities()
    {
        Node<Boolean> connection = new Node<>(new CapabilityKey<>("connection"), "Connection", "What the connection allows", true,
            new Node<>(ConnectionCapabilities.ALLOW_LOAD, "Load", "Images can be loaded", true),
            new Node<>(ConnectionCapabilities.ALLOW_RESTART, "Restart", "The application can be restarted", true),
            new Node<>(ConnectionCapabilities.ALLOW_PROC_BREAK_RUNNING, "Breakpoints while running",
                "Breakpoints can be set while the target runs", true),
            new Node<>(new CapabilityKey<>("connection.simulated"), "Simulated", "The engine simulates the target", true).hidden());
        Node<Boolean> breakpoints = new Node<>(new CapabilityKey<>("breakpoints"), "Breakpoints", "Breakpoint kinds", true,
            new Node<>(ConnectionCapabilities.BREAK_CAP_HW_EXEC, "Hardware execution breakpoints", "", true),
            new Node<>(ConnectionCapabilities.BREAK_CAP_HW_DADDR, "Hardware data address breakpoints", "", true));
        Node<Boolean> resets = new Node<>(ConnectionCapabilities.EXECUTION_RESET_OPTIONS, "Reset", "How the target can be reset", true,
            new Node<>(new CapabilityKey<>("reset.system"), "System reset", "Resets the core to the entry point of the image", true,
                new Node<>(ConnectionCapabilities.ALLOW_RESET_RUNNING, "While running", "Also while the target runs", true)));
        mRoot = new Node<>(new CapabilityKey<>("target"), "Simulated target", "One simulated Arm core", true, connection,
            breakpoints, resets);
    }

    @Override
    public ICapabilityNode<?> getRoot()
    {
        return mRoot;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> ICapabilityNode<T> getCapability(ICapabilityKey<T> key) throws CapabilityNotFoundException
    {
        ICapabilityNode<?> node = find(mRoot, key);
        if (node == null)
        {
            throw new CapabilityNotFoundException("No capability " + key.getId());
        }
        return (ICapabilityNode<T>) node;
    }

    private static ICapabilityNode<?> find(ICapabilityNode<?> node, ICapabilityKey<?> key)
    {
        if (node.getKey() == key)
        {
            return node;
        }
        for (ICapabilityNode<?> child : node.getChildren())
        {
            ICapabilityNode<?> found = find(child, key);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    private static final class Node<T> implements ICapabilityNode<T>
    {
        private final ICapabilityKey<T> mKey;
        private final String mName;
        private final String mDescription;
        private final T mValue;
        private final List<ICapabilityNode<?>> mChildren;
        private boolean mUserVisible = true;

        Node(ICapabilityKey<T> key, String name, String description, T value, ICapabilityNode<?>... children)
        {
            mKey = key;
            mName = name;
            mDescription = description;
            mValue = value;
            mChildren = new ArrayList<>(List.of(children));
        }

        @Override
        public ICapabilityKey<T> getKey()
        {
            return mKey;
        }

        @Override
        public String getName()
        {
            return mName;
        }

        @Override
        public String getDescription()
        {
            return mDescription;
        }

        @Override
        public T getValue()
        {
            return mValue;
        }

        @Override
        public boolean isLeaf()
        {
            return mChildren.isEmpty();
        }

        /** An engine-internal capability: the views do not show it. */
        Node<T> hidden()
        {
            mUserVisible = false;
            return this;
        }

        @Override
        public boolean isUserVisible()
        {
            return mUserVisible;
        }

        @Override
        public List<ICapabilityNode<?>> getChildren()
        {
            return mChildren;
        }
    }
}
