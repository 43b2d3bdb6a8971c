package com.belbelio.debugger.model;

import com.belbelio.debugger.text.DataFormatter;

/**
 * Base class for a value node.
 */
public class LeafValueNode extends ValueNode
{

    /**
     * Package-private. It adds no behaviour to ValueNode.
     */
    LeafValueNode(ValueTree model, BaseValue variable, DataFormatter formatter)
    {
        super(model, variable, formatter);
    }
}
