package com.belbelio.debugger.model;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.variables.Value;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.views.common.outline.NodeTransferObject;

import java.util.ArrayList;

/**
 * The Model node for the "Expression" list.
 * 
 * This item just allows the user to create nodes that track their favorite 
 * expressions (usually variables, but not necessarily).
 */
public class ExpressionsNode extends BaseNode {
	
	/**
	 * An entry of the expressions list: the expression, its node and an optional transfer object.
	 */
	private static class ExpRec {
		/**
		 * mNode stays null until updateStructure builds it. Setting it back to null makes the next
		 * pass rebuild it from the expression or the transfer object.
		 */
		private String mExpression;
		private BaseNode mNode = null;
		
		public NodeTransferObject mTransferObject;
		
		public ExpRec(String expression) {
			setExpression(expression);
		}
		void setExpression(String expression) {mExpression = expression;}
		String getExpression() {return mExpression;}
		
		void setNode(BaseNode node) {mNode = node;}
		BaseNode getNode() {return mNode;}
		
		/**
		 * Plain expressions return null here, so getExpressionTypes lines up index for index with
		 * getExpressions.
		 */
		public String getSaveString() {
			if (mTransferObject != null) {
				return mTransferObject.getTypeAndParams();
			} else {
				return null;
			}
		}
		
	};
	
	/**
	 * List of expressions that we want to evaluate continuously
	 */
	private ArrayList<ExpRec> mExpressions = new ArrayList<ExpRec>();	
	/**
	 * This separate lock guards mExpressions. The list field itself is replaced in deleteNodes and
	 * deleteAllNodes, so it cannot serve as its own monitor.
	 */
	private Object mExpressionLock = new Object();
		
 	/**
 	 * The 'special' node (instance of NewExpressionNode) that represents the "Enter New Expression Here" 
 	 * entry at the bottom of the Expressions list. 
 	 */
	private BaseNode mNewExpressionNode;
	
	public static class NewExpressionNode extends BaseNode {  // this item allows entering a new expression
		public NewExpressionNode(ValueTree variableTree) {
			super(variableTree, VTNode.NodeType.NEW_EXPRESSION, ExpressionsNode_LS.ENTER_NEW_EXPRESSION_HERE, 
					ExpressionsNode_LS.ENTER_NEW_EXPRESSION_HERE, false, null);
		}
		@Override public String getAlternateValueString() { return "";}		
	    @Override public boolean isExpression() {return true;}
		@Override public boolean isErrorMessage() {return false;}
	}
	
	public ExpressionsNode(ValueTree variableTree) {
		super(variableTree, VTNode.NodeType.EXPRESSION_GROUP, ExpressionsNode_LS.EXPRESSIONS,
				ExpressionsNode_LS.EXPRESSIONS, true, null);
		mExpandable = true;
		
		mNewExpressionNode = new NewExpressionNode(variableTree);
	}

	
	/**
	 * Returns a snapshot so callers can iterate without holding the lock. The ExpRec objects are
	 * shared, so setNode on a snapshot entry changes the live record.
	 */
	private ArrayList<ExpRec> getExpressionList() {
		ArrayList<ExpRec> expressions;
		synchronized(mExpressionLock) {
			expressions = new ArrayList<ExpRec>(mExpressions);
		}
		return expressions;
	}	

	private int getExpressionCount() {
		int size;
		synchronized(mExpressionLock) {
			size = mExpressions.size();
		}
		return size;
	}

	
	/**
	 * Creates a node for the given expression.
	 * 
	 * If the expression cannot be evaluated, this creates an ExpressionErrorNode - otherwise, it just
	 * returns its call to ValueNode.create() with the expression.   
	 */
	public static BaseNode createExpressionNode(ValueTree valueTree, IDebugService debugService, String expression,
			String formatName, long elementCount, String elementFormatterName) {
		BaseNode node;
		
		try {
			node = ValueNode.create(valueTree, debugService, expression, formatName, elementCount, elementFormatterName);
		} catch (DebugException exception) {
			node = new ExpressionErrorNode(valueTree, expression, exception.getMessage());
		}
		
		return node;
	}
	
	
	@Override
	public void updateStructure(IDebugService debugService) {
		if (!isExpanded()) {
			return;
		}
		
		mBackChildren = new ArrayList<BaseNode>();

		// A record with no node, no transfer object and empty text gets no node and no child row.
		// The new-expression row is always appended last.
		for (ExpRec expressionRecord : getExpressionList()) {
			BaseNode node = expressionRecord.getNode();
			NodeTransferObject to = expressionRecord.mTransferObject;

			String expression = expressionRecord.getExpression();
			if (node == null) {
				if (to != null) {
					node = to.makeNode(mValueTree, debugService);
					if (node == null) {
						node = new ExpressionErrorNode(mValueTree, expression, 
								ExpressionsNode_LS.UNABLE_TO_EVALUATE_EXPRESSION);
					}
				} else if (!expression.isEmpty()) {
					node = createExpressionNode(mValueTree, debugService, expression, null, 1, null);
				}

			} else if (node.isExpression()) {			
				try {
					// we need to update a node, but the expression may now evaluate to a different
					// type, so we need to compare old and new types
					Value eValue = debugService.evaluateExpression(expression, false);
					BaseValue baseValue = BaseValue.create(debugService, eValue, true, mValueTree.getContext());
					if (baseValue == null) {
						node = new ExpressionErrorNode(mValueTree, expression, 
								ExpressionsNode_LS.UNABLE_TO_EVALUATE_EXPRESSION);
					} else
						if (node instanceof ValueNode){
							ValueNode valueNode = (ValueNode)node;
							// Keeping the same ValueNode when the type name is unchanged preserves
							// its existing child nodes. A type change needs a fresh node.
							if (valueNode.getValue().getTypeName().equals(baseValue.getTypeName())) {
								valueNode.setBackValue(baseValue);
							} else {
								node = ValueNode.create(mValueTree, baseValue, null);
							}
						} else {
							node = ValueNode.create(mValueTree, baseValue, null);
						}
				} catch (DebugException exception) {
					node = new ExpressionErrorNode(mValueTree, expression, exception.getMessage());
				}
			}

			// Error nodes are stored too, so an expression that failed once is still re-evaluated
			// on later passes.
			expressionRecord.setNode(node);
			if (node != null) {
				node.updateStructure(debugService);
				mBackChildren.add(node);
			}
		}

		mBackChildren.add(mNewExpressionNode);
	}

	@Override
	public String getAlternateValueString() {
		return ValueTree.getVariableCountString(getExpressionCount());
	}
	
	@Override
	protected void expand() {
		addGroupedPendingNodesToFront(getExpressionCount());
	}	
		
	/** 
	 * Changes the expression represented by the node
	 * @param node The node whose expression has changed
	 * @param expression The new expression
	 */
	public void changeExpression(VTNode node, String expression) {
		// The expression must not be null. Text that is empty after trimming deletes an existing
		// entry, or is ignored for the new-expression row.
		expression = expression.trim();
		if (node == mNewExpressionNode) {
			if (!expression.isEmpty()) {
				addExpression(expression);
			}
		} else {
			synchronized(mExpressionLock) {
				for (ExpRec er: mExpressions) {
					if (er.getNode() == node) {
						if (expression.isEmpty()) {
							// Removing inside the for-each is only valid because the loop breaks
							// right after.
							mExpressions.remove(er);
						} else{
							// Dropping the node and transfer object turns the entry into a plain
							// expression, which the next updateStructure evaluates afresh.
							er.setNode(null);
							er.mTransferObject = null;
							er.setExpression(expression);
						}
						break;
					}
				}
			}
		}
		return;
	}

	/**
	 * Removes the expressions whose nodes are in the given list.
	 * @param nodesToDelete The nodes to remove
	 */
	public void deleteNodes(ArrayList<VTNode> nodesToDelete) {
		// Records whose node has not been built yet are kept unless the list contains null.
		ArrayList<ExpRec> expressionsToKeep = new ArrayList<ExpRec>();
		synchronized(mExpressionLock) {
			for (ExpRec er: mExpressions) {
				if (!nodesToDelete.contains(er.getNode())) {
					expressionsToKeep.add(er);
				}
			}
			mExpressions = expressionsToKeep;
		}
		return;
	}

	/**
	 * Users can delete all nodes in the Expressions list.
	 */
	public void deleteAllNodes() {
		synchronized(mExpressionLock) {
			mExpressions = new ArrayList<ExpRec>();
		}
	}
	
	public ArrayList<String> getExpressions() {
		ArrayList<String> expressions = new ArrayList<String>();
		for (ExpRec er: getExpressionList()) {
			expressions.add(er.getExpression());
		}
		return expressions;
	}
	
	public ArrayList<String> getExpressionTypes() {
		ArrayList<String> expressions = new ArrayList<String>();
		for (ExpRec er: getExpressionList()) {
			expressions.add(er.getSaveString());
		}
		return expressions;
	}
	
	/**
	 * Finds the set of searchable nodes beneath this.
	 */
	@Override
	public void gatherSearchItems(SearchItemList list) {
		// Every expression text is searchable. Only group node types are searched below their own
		// entry.
		for (ExpRec expRec: getExpressionList()) {
			String s = expRec.getExpression();
			list.add(s, s);
			BaseNode node = expRec.getNode();
			if (node instanceof LocalsNode) {
				((LocalsNode)node).gatherSearchItems(list);
			} else if (node instanceof FileStaticsNode) {
				((FileStaticsNode)node).gatherSearchItems(list);
			} else if (node instanceof GlobalsNode) {
				((GlobalsNode)node).gatherSearchItems(list);
			} else if (node instanceof RegisterGroupNode) {
				((RegisterGroupNode)node).gatherSearchItems(list);
			}			 
		}
	}
		
	public void addNodeTransferObject(NodeTransferObject nto) {
		synchronized(mExpressionLock) {
			// The transfer object's name becomes the expression text shown and saved for this
			// entry.
			ExpRec e = new ExpRec(nto.getName());
			e.mTransferObject = nto;
			mExpressions.add(e);
		}
	}

	/**
	 * Adds an expression. Without type and parameters it is added as a plain expression,
	 * otherwise it is added as a NodeTransferObject built from the expression and typeAndParams.
	 */
	public void addExpression(String expression, String typeAndParams) {
		if (typeAndParams == null) {
			addExpression(expression);
		} else {
			expression = expression.trim();
			if (!expression.isEmpty()) {
				addNodeTransferObject(new NodeTransferObject(expression, typeAndParams));
			}
		}
	}
	
	/**
	 * This function just saves a string and relies on calls to updateStructure() to realise that 
	 * a node should be created (i.e. mNode == null).
	 */
	public void addExpression(String expression) {
		expression = expression.trim();
		if (!expression.isEmpty()) {
			synchronized(mExpressionLock) {
				ExpRec e = new ExpRec(expression);
				mExpressions.add(e);				
			}
		}
	}
	
	@Override
	public boolean shouldUpdate(ControllerStatePermissions permission) {
		return permission.canEvaluateExpressions();
	}

}
