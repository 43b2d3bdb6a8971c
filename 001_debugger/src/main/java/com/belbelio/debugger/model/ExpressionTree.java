/*
 * Value tree registered under "expressions", whose root is created as an ExpressionsNode.
 */
package com.belbelio.debugger.model;

import com.belbelio.debugger.control.UXContext;

public class ExpressionTree extends ValueTree {
	public ExpressionTree(UXContext context, String viewID) {
		super(context, viewID, "expressions");
	}

	@Override
	public BaseNode createRoot() {
		return new ExpressionsNode(this);
	}
}
