package com.belbelio.debugger.views.control.model;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.UXThread;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

/**
 * An {@link IControlNode} represents a node in the debug control view.
 *
 */
public interface IControlNode extends Comparable<IControlNode>
{	
	/**
	 * Enums for the types of nodes
	 * 
	 */
	enum NodeType
	{
		/**
		 * Each node hands its constant to the base constructor. MultiThreadNode reuses ThreadNode
		 * rather than having a constant of its own.
		 */
		ControllerNode,
		ActiveThreadsGroupNode,
		AllThreadsGroupNode,
		ClusterGroupNode,
		CoreGroupNode,
		ActiveThreadCoreNode,
		StackGroupNode,
		ActiveThreadNode,
		ThreadNode,
		CoreNode,
		UXStackNode,
		StackPendingNode,
		StackUnavailableNode,
		StackExtensionNode,
		PendingNode,
	}
	
	/**
	 * @return the text for this node
	 */
	public String getText();
	/**
	 * @return the name for this node
	 */
	public String getName();
	/**
	 * @return the image for this node
	 */
	public Image getImage();
	/**
	 * @return <code>true</code> if this node belongs to the current thread or 
	 * the context of the current stack
	 * */
	public boolean isCurrent();
	/**
	 * Sets whether the node should be expanded after the parent node has been added to the tree
	 * @param flag
	 */
	public void setShouldExpand(boolean flag);
	/**
	 * @return whether the node should be expanded once it's parent node has been added to the tree
	 */
	public boolean isShouldExpand();
	/**
	 * @return the parent {@link IControlNode} or <code>null</code> if the root
	 */
	public IControlNode getParent();
	/**
	 * @return whether this node has children
	 */
	public boolean hasChildren();
	/**
	 * Returns the children for this node.
	 * @return the most recent set of children for this {@link IControlNode}
	 */
	public IControlNode[] getChildren();
	/**
	 * This method differs from {@link IControlNode#getChildren()} in that it does not force a query, instead it only gets the previously fetched children
	 * @return a set of the most recent children for this node
	 */
	public List<IControlNode> getExistingChildNodes();
	/**
	 * Disposes this {@link IControlNode}
	 */
	public void dispose();
	/**
	 * @return whether this node has been disposed
	 */
	public boolean isDisposed();
	/**
	 * Updates the given {@link ViewerCell} for the specific values
	 * that should be visible for this {@link IControlNode}
	 * @param cell
	 */
	public void update(ViewerCell cell);
	/**
	 * returns the {@link UXThread} associated with this {@link IControlNode} or <code>null</code>
	 * <p>
	 * This method will only return a non-<code>null</code> value of this {@link IControlNode} is a
	 * context node
	 * </p>
	 */
	public UXThread getContext();
	/**
	 * @param obj
	 * @return true if this node represents the same data as the given arguments
	 */
	public boolean equals(Object obj);
	/**
	 * @return the hash code for this node
	 */
	public int hashCode();
	/**
	 * Notifies the node that the value has been selected by the user
	 */
	public void select();
	/**
	 * Forces the expansion of this node in the tree.
	 * @param viewer
	 */
	public void expand(TreeViewer viewer);
	
	/**
	 * Returns the {@link ConnectionController} that owns this node.
	 */
	public ConnectionController getController();
}
