package com.belbelio.debugger.views.target;

/**
 * Simple transfer class holding the name and value of a target node.
 */
public class TargetTransfer
{
    /** the name of the node */
    private String mName;
    /** the value */
    private Object mValue;

    /**
     * Constructor.
     *
     * @param row row from which to take details
     */
    public TargetTransfer(TargetPanel.TargetRow row)
    {
        // Name and value are read once, when the transfer is built, and the getters never go back
        // to the row.
        mName = row.mNode.getName();
        mValue = row.mNode.getValue();
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return mName;
    }

    /**
     * @return the value
     */
    public Object getValue()
    {
        return mValue;
    }
}
