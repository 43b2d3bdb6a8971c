/*
 * Lazily fills the chip category from the chips that TaxonomyURLManager returns for the
 * configuration database. Each chip is grouped under a vendor node whose path is this node's path
 * plus the URL form of the vendor name. A vendor node is created the first time its vendor appears
 * and reused afterwards, and chips are added under it only if the filter accepts them. A database
 * error is logged, and the children built up to that point remain.
 */
package com.belbelio.debugger.launcher2.taxonomy.selector.nodes;

import com.belbelio.debug.configdatabase.TaxonomyHelper;
import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.interfaces.IConfigDatabase;
import com.belbelio.debug.configdatabase.interfaces.ISoC;
import com.belbelio.debug.configdatabase.internal.remote.taxonomy.Taxonomy;
import com.belbelio.debug.configdatabase.internal.remote.taxonomy.TaxonomyURLManager;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.taxonomy.selector.ITaxonomyFilter;
import com.belbelio.debugger.launcher2.taxonomy.selector.TargetSelectorMessages;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Chip node
 */
public class ChipNode extends LazyChildrenNode
{
    /** Configuration database */
    private IConfigDatabase configDb;

    /**
     * Class constructor
     *
     * @param configDb configuration database
     * @param parent parent node
     */
    public ChipNode(ITreeNode parent, IConfigDatabase configDb)
    {
        super(parent, TargetSelectorMessages.M_CHIP, "/chip");

        this.configDb = configDb;
    }

    @Override
    protected void createChildren(ITaxonomyFilter filter)
    {
        try
        {
            // Chip vendor nodes
            Set<TreeNode> vendorNodes = new HashSet<>();

            Map<String, Taxonomy<ISoC>> chipTaxonomy;

            chipTaxonomy = TaxonomyURLManager.getChips(configDb);

            // For chips A and B from vendor V and chip C from vendor W, the result is V holding A
            // and B, and W holding C.
            for (Taxonomy<ISoC> chip : chipTaxonomy.values())
            {
                TreeNode vendorNode = null;

                // Vendors are matched by display text with a linear search of the vendor set, and
                // the match is exact and case-sensitive.
                for (TreeNode searchedVendorNode : vendorNodes)
                {
                    if (searchedVendorNode.getText().equals(chip.getVendor()))
                    {
                        vendorNode = searchedVendorNode;
                        break;
                    }
                }

                if (vendorNode == null)
                {
                    // Create vendor node
                    vendorNode = new TreeNode(this, chip.getVendor(), getPath() + '/' + TaxonomyHelper.createUrlPart(chip.getVendor()));

                    // The vendor is added before any of its chips is tested, so it can stay empty.
                    // A rejected vendor is never put in the set, so each later chip of that vendor
                    // builds and tests a fresh vendor node and is skipped again.
                    if (filter.accept(vendorNode))
                    {
                        // Add vendor node
                        addChild(vendorNode);
                    }
                    else
                    {
                        // Skip adding of the chip
                        continue;
                    }

                    // Add vendor node to the set
                    vendorNodes.add(vendorNode);
                }

                // Add chip node
                TreeNode chipNode = new TaxonomyNode(vendorNode, chip.getName(), chip.getId());

                if (filter.accept(chipNode))
                {
                    vendorNode.addChild(chipNode);
                }
            }
        }
        catch (ConfigDatabaseException e)
        {
            // The exception is caught here, so LazyChildrenNode still marks the children as
            // loaded, and the query is not repeated on later calls.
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
        return "Chip: " + getPath();
    }
}
