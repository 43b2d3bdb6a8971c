/*
 * Builds, on first expansion, a single "ARM" vendor group. It holds one taxonomy node per known
 * core that has an architecture with a taxonomy ID, labelled with the architecture's name rather
 * than the core's. The filter passed in that first call decides which children exist. The vendor
 * group is attached even when the filter rejects it, and in that case it is empty.
 */
package com.belbelio.debugger.launcher2.taxonomy.selector.nodes;

import com.belbelio.debug.configdatabase.interfaces.ICoreDefinition;
import com.belbelio.debugger.launcher2.databasewrapper.ConfigurationDatabaseWrapper;
import com.belbelio.debugger.launcher2.taxonomy.selector.ITaxonomyFilter;
import com.belbelio.debugger.launcher2.taxonomy.selector.TargetSelectorMessages;

import java.util.Collection;

/**
 * Architecture node
 */
public class ArchitectureNode extends LazyChildrenNode
{
    /** Configuration database */
    private ConfigurationDatabaseWrapper configDb;

    /**
     * Class constructor
     *
     * @param configDb configuration database
     * @param parent parent node
     */
    public ArchitectureNode(ITreeNode parent, ConfigurationDatabaseWrapper configDb)
    {
        super(parent, TargetSelectorMessages.M_ARCHITECTURE, "/architecture");

        this.configDb = configDb;
    }

    @Override
    protected void createChildren(ITaxonomyFilter filter)
    {
        // The vendor path joins this node's path and "arm", so with "/architecture" it becomes
        // "/architecture/arm".
        TreeNode vendorNode = new TreeNode(this, "ARM", getPath() + '/' + "arm");

        // Testing the vendor first skips the getAllKnownCores query when the whole group is
        // rejected.
        if (filter.accept(vendorNode))
        {
            Collection<ICoreDefinition> coreDefinitions = configDb.getAllKnownCores();

            for (ICoreDefinition coreDefinition : coreDefinitions)
            {
                // Cores without an architecture are skipped.
                if (coreDefinition.getArchitecture() != null)
                {
                    String architectureName = coreDefinition.getArchitecture().getName();
                    String taxomoyId        = coreDefinition.getArchitecture().getTaxonomyId();

                    // An architecture with a null taxonomy ID is skipped too, because the
                    // TaxonomyNode uses that ID as both its ID and its path.
                    if (taxomoyId != null)
                    {
                        // Use architecture name instead of core's name in the tree
                        TreeNode coreNode = new TaxonomyNode(vendorNode, architectureName, taxomoyId);

                        if (filter.accept(coreNode))
                        {
                            vendorNode.addChild(coreNode);
                        }
                    }
                }
            }
        }

        // Add vendor node
        addChild(vendorNode);
    }

    /**
     * Equality comes from TreeNode, and configDb takes no part in it.
     */
    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        return super.equals(obj);
    }

    @Override
    public String toString()
    {
        return "Architecture: " + getPath();
    }
}
