/*
 * Lazily fills the platform category from TaxonomyURLManager.getPlatforms, grouping platforms by
 * vendor the same way the chip category does. Each vendor gets one node, found by its display
 * text, with a path of "/platform/" plus the URL form of the vendor name. Each platform becomes a
 * taxonomy node that carries its ID. The filter from the first expansion decides which vendors and
 * platforms exist, and a database error is logged and ends the build early, keeping what was
 * already added.
 */
package com.belbelio.debugger.launcher2.taxonomy.selector.nodes;

import com.belbelio.debug.configdatabase.TaxonomyHelper;
import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.interfaces.IPlatform;
import com.belbelio.debug.configdatabase.internal.remote.taxonomy.Taxonomy;
import com.belbelio.debug.configdatabase.internal.remote.taxonomy.TaxonomyURLManager;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.databasewrapper.ConfigurationDatabaseWrapper;
import com.belbelio.debugger.launcher2.taxonomy.selector.ITaxonomyFilter;
import com.belbelio.debugger.launcher2.taxonomy.selector.TargetSelectorMessages;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Platform node
 */
public class PlatformNode extends LazyChildrenNode
{
    /** Configuration database */
    private ConfigurationDatabaseWrapper configDb;

    /**
     * Class constructor
     *
     * @param configDb configuration database
     * @param parent parent node
     */
    public PlatformNode(ITreeNode parent, ConfigurationDatabaseWrapper configDb)
    {
        super(parent, TargetSelectorMessages.M_PLATFORM, "/platform");

        this.configDb = configDb;
    }

    @Override
    protected void createChildren(ITaxonomyFilter filter)
    {
        try
        {
            // Holds only vendors that passed the filter and serves as the lookup for reuse, while
            // this node's own children form the displayed list.
            Set<TreeNode> vendorNodes = new HashSet<>();

            Map<String, Taxonomy<IPlatform>> platforms;

            platforms = TaxonomyURLManager.getPlatforms(configDb);

            for (Taxonomy<IPlatform> platform : platforms.values())
            {
                TreeNode vendorNode = null;

                for (TreeNode searchedVendorNode : vendorNodes)
                {
                    // The match is exact and case-sensitive, so two spellings of one vendor
                    // produce two separate groups.
                    if (searchedVendorNode.getText().equals(platform.getVendor()))
                    {
                        vendorNode = searchedVendorNode;
                        break;
                    }
                }

                if (vendorNode == null)
                {
                    // Create vendor node
                    String platformVendor;

                    platformVendor = platform.getVendor();

                    vendorNode = new TreeNode(this, platformVendor, getPath() + '/' + TaxonomyHelper.createUrlPart(platformVendor));

                    // Under PlatformFilter the vendor is a plain TreeNode and passes. A rejected
                    // vendor is not remembered, so its later platforms are built, tested and
                    // skipped again.
                    if (filter.accept(vendorNode))
                    {
                        // Add vendor node
                        addChild(vendorNode);
                    }
                    else
                    {
                        // Skip adding of the platform because its vendor was filtered out
                        continue;
                    }

                    // Add vendor node to the set
                    vendorNodes.add(vendorNode);
                }

                // The platform ID serves as both taxonomy ID and path, and TaxonomySelector later
                // finds the node by comparing this ID.
                TreeNode platformNode = new TaxonomyNode(vendorNode, platform.getName(), platform.getId());

                if (filter.accept(platformNode))
                {
                    vendorNode.addChild(platformNode);
                }
            }
        }
        catch (ConfigDatabaseException e)
        {
            // The exception does not leave the method, so this category stays loaded, possibly
            // only partly, and is not queried again.
            LauncherPlugin.log(e);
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
        return "Platform: " + getPath();
    }
}
