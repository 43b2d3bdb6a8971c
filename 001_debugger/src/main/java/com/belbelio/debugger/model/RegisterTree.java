/*
 * Value tree for the register view, registered as "registers", whose root node is a
 * RootRegistersNode.
 */
package com.belbelio.debugger.model;

import com.belbelio.debugger.control.UXContext;

public class RegisterTree extends ValueTree {
    
    public RegisterTree(UXContext context, String viewID) {
        super(context, viewID, "registers");
    }
    
    public BaseNode createRoot() {
        return new RootRegistersNode(this);
    }
}
