/*
 * Sits at the top of the selector tree. It builds its five category children once, in the order
 * architecture, core, chip, platform and "nothing selected", and filters them again on every
 * getChildren call. The category nodes load their own contents only when first asked for children.
 */
package com.belbelio.debugger.launcher2.taxonomy.selector.nodes;

import com.belbelio.debugger.launcher2.databasewrapper.ConfigurationDatabaseWrapper;
import com.belbelio.debugger.launcher2.taxonomy.selector.ITaxonomyFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Top level node for all children nodes
 */
public class RootTreeNode implements ITreeNode
{
    /** Tree root children */
    private List<ITreeNode> children;

    /**
     * Class constructor
     *
     * @param configDb
     */
    public RootTreeNode(ConfigurationDatabaseWrapper configDb)
    {
        createChildren(configDb);
    }

    /**
     * Creates children of the root
     *
     * @param configDb used configuration database
     */
    private void createChildren(ConfigurationDatabaseWrapper configDb)
    {
        this.children = new ArrayList<>();

        // Architecture node
        ITreeNode architectureNode = new ArchitectureNode(this, configDb);
        children.add(architectureNode);

        // Core node
        ITreeNode coreNode = new CoreNode(this, configDb);
        children.add(coreNode);

        // Chip node
        ITreeNode chipNode = new ChipNode(this, configDb);
        children.add(chipNode);

        // Platform node
        ITreeNode platformNode = new PlatformNode(this, configDb);
        children.add(platformNode);

        // Nothing selected node
        ITreeNode nothingSelectedNode = new NothingSelectedNode(this);
        // TaxonomySelector's default selection picks this node when it survives the filter.
        // PlatformFilter rejects it, so there the first leaf is selected instead.
        children.add(nothingSelectedNode);
    }

    @Override
    public boolean hasChildren(ITaxonomyFilter filter)
    {
        // Reports true for any filter, even when filtering would leave no child.
        return true;
    }

    @Override
    public Object getParent()
    {
        return null;
    }

    @Override
    public Collection<ITreeNode> getChildren(ITaxonomyFilter filter)
    {
        return TreeNode.filterChildren(children, filter);
    }

    @Override
    public String getText()
    {
        return "Root";
    }

    @Override
    public String getPath()
    {
        // Category paths such as "/architecture" and "/none" sit below this "/".
        return "/";
    }
}
