/*
 * Models one named node of a selection tree. Its children sit in a set ordered case-insensitively
 * by display text, while equality and hashing use only the node's path string. Static helpers
 * filter a child collection and build a JFace TreePath by walking parent links up to the root.
 */
package com.belbelio.debugger.launcher2.taxonomy.selector.nodes;

import com.belbelio.debugger.launcher2.taxonomy.selector.ITaxonomyFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.jface.viewers.TreePath;

/**
 * A basic tree node implementation.
 */
public class TreeNode implements ITreeNode
{
	private String name;
	private Object parent;
	/**
	 * Because the TreeSet compares lowercased text, children named "Foo" and "foo" count as one
	 * element, and only the first one added is kept.
	 */
	private SortedSet<ITreeNode> children = new TreeSet<>(new Comparator<ITreeNode>()
	{
		@Override
		public int compare(final ITreeNode o1, final ITreeNode o2)
		{
			return o1.getText().toLowerCase().compareTo(o2.getText().toLowerCase());
		}
	});

	private String path;

	public TreeNode(final Object parent, final String name, final String path)
	{
		this.name = name;
		this.parent = parent;
		this.path = path;
	}

	@Override
	public boolean hasChildren(final ITaxonomyFilter filter)
	{
		return !children.isEmpty();
	}

	@Override
	public SortedSet<ITreeNode> getChildren(final ITaxonomyFilter filter)
	{
		// Returns the backing set itself, so changes made through it alter this node's children.
		return children;
	}

	public void addChild(final TreeNode child)
	{
		// contains uses the set's comparator, not equals, so this check matches on
		// case-insensitive text rather than path.
		if (!children.contains(child))
		{
			children.add(child);
		}
	}

	@Override
	public Object getParent()
	{
		return parent;
	}

	@Override
	public String getText()
	{
		return name;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Hashes only the path, matching equals, so two nodes with equal paths hash alike whatever
		// their names or parents.
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final TreeNode other = (TreeNode) obj;
		if (path == null)
		{
			if (other.path != null)
			{
				return false;
			}
		}
		else if (!path.equals(other.path))
		{
			return false;
		}
		return true;
	}

	public static Collection<ITreeNode> filterChildren(final Collection<ITreeNode> children, final ITaxonomyFilter filter)
	{
		final List<ITreeNode> filtered = new ArrayList<ITreeNode>();

		for (final ITreeNode node : children)
		{
			// A null filter accepts every node; accepted nodes keep their input order.
			if ((filter != null) && !filter.accept(node))
			{
				continue;
			}

			filtered.add(node);
		}

		return filtered;
	}

	public static TreePath getTreePath(ITreeNode node)
	{
		List<ITreeNode> paths = new ArrayList<>();

		while (node != null)
		{
			// Prepending each ancestor leaves the root first and the given node last.
			paths.add(0, node);
			// Every parent must be an ITreeNode or null, or this cast throws ClassCastException.
			node = (ITreeNode) node.getParent();
		}

		return new TreePath(paths.toArray(new Object[paths.size()]));
	}

	@Override
	public String getPath()
	{
		return path;
	}

	@Override
	public String toString()
	{
		return "TreeNode: " + getPath();
	}
}
