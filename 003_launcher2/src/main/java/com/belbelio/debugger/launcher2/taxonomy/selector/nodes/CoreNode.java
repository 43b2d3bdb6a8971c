/*
 * Lazily builds one "ARM" vendor group under the core category. It holds a taxonomy node per known
 * core, labelled with the core's canonical name and identified by its taxonomy ID. Unlike the
 * architecture category, the vendor group is attached only if the filter accepts it, so a rejected
 * vendor leaves this node without children.
 */
package com.belbelio.debugger.launcher2.taxonomy.selector.nodes;

import com.belbelio.debug.configdatabase.interfaces.ICoreDefinition;
import com.belbelio.debugger.launcher2.databasewrapper.ConfigurationDatabaseWrapper;
import com.belbelio.debugger.launcher2.taxonomy.selector.ITaxonomyFilter;
import com.belbelio.debugger.launcher2.taxonomy.selector.TargetSelectorMessages;

import java.util.Collection;

/**
 * Core node
 */
public class CoreNode extends LazyChildrenNode
{
    /** Configuration database */
    private ConfigurationDatabaseWrapper configDb;

    /**
     * Class constructor
     *
     * @param parent parent node
     * @param configDb configuration database
     */
    public CoreNode(ITreeNode parent, ConfigurationDatabaseWrapper configDb)
    {
        super(parent, TargetSelectorMessages.M_CORE, "/core");
        this.configDb = configDb;
    }

    @Override
    protected void createChildren(ITaxonomyFilter filter)
    {
        String vendorName = "ARM";
        // The path is this node's path plus "/arm", for example "/core/arm".
        TreeNode vendorNode = new TreeNode(this, vendorName, getPath() + '/' + "arm");

        if (filter.accept(vendorNode))
        {
            Collection<ICoreDefinition> coreDefinitions = configDb.getAllKnownCores();

            // Each known core becomes a candidate child, and its taxonomy ID is used as given.
            for (ICoreDefinition coreDefinition : coreDefinitions)
            {
                // Add core node
                TreeNode coreNode = new TaxonomyNode(vendorNode, coreDefinition.getCanonicalName(), coreDefinition.getTaxonomyId());

                // Cores are tested one by one, so the group is attached empty when all of them are
                // rejected.
                if (filter.accept(coreNode))
                {
                    vendorNode.addChild(coreNode);
                }
            }

            // Add vendor node
            addChild(vendorNode);
        }
    }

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
        return "Core: " + getPath();
    }
}
