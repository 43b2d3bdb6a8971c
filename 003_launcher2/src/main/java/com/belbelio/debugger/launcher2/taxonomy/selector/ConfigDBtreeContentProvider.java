/*
 * Adapts ITreeNode to a JFace tree viewer. The one filter given at construction is passed to every
 * child query, so the top level, expansion and the expand arrows all see the same filtered tree.
 */
package com.belbelio.debugger.launcher2.taxonomy.selector;

import com.belbelio.debugger.launcher2.taxonomy.selector.nodes.ITreeNode;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Gives the tree of {@link TaxonomySelector} the children of its {@link ITreeNode}s, as the filter
 * lets them through.
 */
public class ConfigDBtreeContentProvider implements ITreeContentProvider
{
    private final ITaxonomyFilter filter;

    public ConfigDBtreeContentProvider(ITaxonomyFilter filter)
    {
        this.filter = filter;
    }

    @Override
    public Object[] getElements(Object inputElement)
    {
        // The viewer's input is itself a node whose filtered children form the top level. Any
        // other input shows an empty tree.
        return getChildren(inputElement);
    }

    @Override
    public Object[] getChildren(Object parentElement)
    {
        if (parentElement instanceof ITreeNode)
        {
            return ((ITreeNode) parentElement).getChildren(filter).toArray();
        }
        return new Object[0];
    }

    @Override
    public Object getParent(Object element)
    {
        return (element instanceof ITreeNode) ? ((ITreeNode) element).getParent() : null;
    }

    @Override
    public boolean hasChildren(Object element)
    {
        // Passes the same filter as getChildren; anything that is not a node has no children.
        return (element instanceof ITreeNode) && ((ITreeNode) element).hasChildren(filter);
    }
}
