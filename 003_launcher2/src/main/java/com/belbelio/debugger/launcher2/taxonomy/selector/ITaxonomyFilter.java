package com.belbelio.debugger.launcher2.taxonomy.selector;

import com.belbelio.debugger.launcher2.taxonomy.selector.nodes.ITreeNode;

/**
 * Filter used to create nodes shown by {@link TaxonomySelector}
 */
public interface ITaxonomyFilter
{
    /**
     * Tests whether the node should be shown in {@link TaxonomySelector}
     *
     * @param node
     *            tested node
     * @return true if the node should be shown
     */
    public boolean accept(ITreeNode node);
}
