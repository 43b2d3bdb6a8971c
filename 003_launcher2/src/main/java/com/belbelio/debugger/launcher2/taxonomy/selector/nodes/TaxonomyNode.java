/*
 * A selectable leaf that carries a taxonomy ID, uses that ID as its tree path, and adds the ID to
 * TreeNode's equality.
 */
package com.belbelio.debugger.launcher2.taxonomy.selector.nodes;

/**
 * Node containing taxonomy ID.
 */
public class TaxonomyNode extends TreeNode
{
    /** Taxomony ID */
    private String taxomonyId;

    /**
     * Class constructor
     *
     * @param parent parent node
     * @param text node text
     * @param taxomonyId
     */
    public TaxonomyNode(Object parent, String text, String taxomonyId)
    {
        super(parent, text, taxomonyId);

        this.taxomonyId = taxomonyId;
    }

    /**
     * Returns node's taxonomy ID
     *
     * @return taxonomy ID
     */
    public String getTaxonomyId()
    {
        return taxomonyId;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // With a super hash of 5 and an ID hash of 7, the result is 31*5+7 = 162, and a null ID
        // adds 0.
        result = prime * result + ((taxomonyId == null) ? 0 : taxomonyId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!super.equals(obj))
        {
            return false;
        }
        // Exact classes are compared, so a subclass instance never equals a plain TaxonomyNode.
        if (getClass() != obj.getClass())
        {
            return false;
        }

        TaxonomyNode other = (TaxonomyNode)obj;
        // Two null IDs count as equal, while a null ID never equals a non-null one.
        if (taxomonyId == null)
        {
            if (other.taxomonyId != null)
            {
                return false;
            }
        }
        else if (!taxomonyId.equals(other.taxomonyId))
        {
            return false;
        }

        return true;
    }
}
