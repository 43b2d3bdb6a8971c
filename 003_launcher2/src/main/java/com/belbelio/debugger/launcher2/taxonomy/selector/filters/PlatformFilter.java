/*
 * Limits the selector to platform entries. Taxonomy nodes pass only when their ID starts with
 * "/platform". The chip and platform category nodes pass, and so does any node type not listed.
 * The architecture, core and "nothing selected" nodes are rejected. The category nodes call accept
 * before adding each child they build, so a rejected node never enters their children.
 */
package com.belbelio.debugger.launcher2.taxonomy.selector.filters;

import com.belbelio.debug.configdatabase.interfaces.IConfigDatabase;
import com.belbelio.debugger.launcher2.taxonomy.selector.ITaxonomyFilter;
import com.belbelio.debugger.launcher2.taxonomy.selector.nodes.ArchitectureNode;
import com.belbelio.debugger.launcher2.taxonomy.selector.nodes.ChipNode;
import com.belbelio.debugger.launcher2.taxonomy.selector.nodes.CoreNode;
import com.belbelio.debugger.launcher2.taxonomy.selector.nodes.ITreeNode;
import com.belbelio.debugger.launcher2.taxonomy.selector.nodes.NothingSelectedNode;
import com.belbelio.debugger.launcher2.taxonomy.selector.nodes.PlatformNode;
import com.belbelio.debugger.launcher2.taxonomy.selector.nodes.TaxonomyNode;

/**
 * Filter for platforms.
 */
public class PlatformFilter implements ITaxonomyFilter
{
    public PlatformFilter(IConfigDatabase configDB)
    {
    }

    /**
     * Vendor groups are plain TreeNode objects, so they fall through every test to the final true
     * and are kept.
     */
    @Override
    public boolean accept(ITreeNode node)
    {
        if (node instanceof TaxonomyNode)
        {
            TaxonomyNode taxNode = (TaxonomyNode)node;

            // This is a prefix test: an ID such as "/platform/vendor/board" passes, while one
            // beginning "/core" does not.
            if (taxNode.getTaxonomyId().startsWith("/platform"))
            {
                // Platform
                return true;
            }
            else
            {
                // Other taxonomies
                return false;
            }
        }
        else if (node instanceof ChipNode)
        {
            // Chip node
            return true;
        }
        else if (node instanceof ArchitectureNode)
        {
            // Architecture node
            return false;
        }
        else if (node instanceof CoreNode)
        {
            // Core node
            return false;
        }
        else if (node instanceof PlatformNode)
        {
            // Platform node
            return true;
        }
        else if (node instanceof NothingSelectedNode)
        {
            // "Nothing selected" node
            return false;
        }

        // Other nodes
        return true;
    }
}
