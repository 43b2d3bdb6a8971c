/*
 * Tree node showing an expression error, flagged as an expression and an error, whose value column
 * repeats its tooltip text.
 */
package com.belbelio.debugger.model;

public class ExpressionErrorNode extends BaseNode {
	public ExpressionErrorNode(ValueTree variableTree, String name, String toolTipText) {
		super(variableTree, VTNode.NodeType.EXPRESSION_ERROR, name, toolTipText, false, null);
	}

	@Override
	public String getAlternateValueString() {
		return getToolTipText();
	}

	@Override
	public boolean isExpression() {
		return true;
	}

	@Override
	public boolean isErrorMessage() {
		return true;
	}
}
