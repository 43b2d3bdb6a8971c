package com.belbelio.debugger.launcher2.taxonomy.selector.nodes;

import com.belbelio.debugger.launcher2.taxonomy.selector.ITaxonomyFilter;

import java.util.SortedSet;

/**
 * Tree node that creates children on request with "createChildren" method.
 */
public abstract class LazyChildrenNode extends TreeNode
{
    /** Tells whether the children were already created */
    private boolean childrenLoaded = false;

    /**
     * Class constructor
     *
     * @param parent parent node
     * @param text tree node displayed text
     * @param path tree node path uniquely identifying the node among other nodes in the tree
     */
    public LazyChildrenNode(Object parent, String text, String path)
    {
        super(parent, text, path);
    }

    /**
     * Children are built once, with the filter passed on the first call of either method. Later
     * calls reuse them whatever filter they pass.
     */
    @Override
    public boolean hasChildren(ITaxonomyFilter filter)
    {
        // Create children when is called the first time
        if (!childrenLoaded)
        {
            createChildren(filter);
            // Set only after createChildren returns, so an exception thrown from it leaves the
            // flag false and the next call builds again.
            childrenLoaded = true;
        }

        return super.hasChildren(filter);
    }

    @Override
    public SortedSet<ITreeNode> getChildren(ITaxonomyFilter filter)
    {
        // Create children when is called the first time
        if (!childrenLoaded)
        {
            createChildren(filter);
            childrenLoaded = true;
        }

        return super.getChildren(filter);
    }

    /**
     * Method used to create children of the tree node. It's called from getChildren and hasChildren methods the first
     * time either of them is called.
     *
     * @param filter
     */
    protected abstract void createChildren(ITaxonomyFilter filter);
}
