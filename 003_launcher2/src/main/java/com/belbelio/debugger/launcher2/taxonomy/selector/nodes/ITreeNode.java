package com.belbelio.debugger.launcher2.taxonomy.selector.nodes;

import com.belbelio.debugger.launcher2.taxonomy.selector.ITaxonomyFilter;

import java.util.Collection;

/**
 * Class representing tree node.
 */
public interface ITreeNode
{
    /**
     * Tests whether the node has children.
     *
     * @param filter
     * @return true if the node has children matching the filter
     */
    public boolean hasChildren(ITaxonomyFilter filter);

    /**
     * Returns parent of the node.
     *
     * @return node parent
     */
    public Object getParent();

    /**
     * Returns children of the node.
     *
     * @param filter
     * @return children nodes matching the filter
     */
    public Collection<ITreeNode> getChildren(ITaxonomyFilter filter);

    /**
     * Returns node text
     *
     * @return node text
     */
    public String getText();

    /**
     * Returns path that uniquely identifies the node among other nodes in the tree
     *
     * @return node path
     */
    public String getPath();
}
