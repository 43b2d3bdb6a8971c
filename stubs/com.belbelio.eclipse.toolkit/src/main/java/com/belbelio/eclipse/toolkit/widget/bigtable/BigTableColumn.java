/* Stand-in for the maker's UI toolkit (not served): a plain BigTable column. */
package com.belbelio.eclipse.toolkit.widget.bigtable;

public class BigTableColumn implements IBigTableColumn
{
    private final int mId;
    private final String mName;
    private final String mToolTip;
    private final int mDefaultSize;
    private final int mMinimumWidth;
    private boolean mAutoSize;

    public BigTableColumn(int id, String name, String toolTip, int defaultSize, int minimumWidth)
    {
        mId = id;
        mName = name;
        mToolTip = toolTip;
        mDefaultSize = defaultSize;
        mMinimumWidth = minimumWidth;
    }

    public void setAutoSizeColumn(boolean autoSize)
    {
        mAutoSize = autoSize;
    }

    @Override
    public boolean isAutoSizeColumn()
    {
        return mAutoSize;
    }

    @Override
    public int getId()
    {
        return mId;
    }

    @Override
    public String getName()
    {
        return mName;
    }

    @Override
    public String getToolTip()
    {
        return mToolTip;
    }

    @Override
    public int getDefaultSize()
    {
        return mDefaultSize;
    }

    @Override
    public int getMinimumWidth()
    {
        return mMinimumWidth;
    }
}
