/* Stand-in for the maker's configuration database (not served): an entry of the taxonomy tree: a platform or a chip, with its vendor. */
package com.belbelio.debug.configdatabase.internal.remote.taxonomy;

public class Taxonomy<T>
{
    private final String mId;
    private final String mName;
    private final String mVendor;
    private final T mData;

    Taxonomy(String id, String name, String vendor, T data)
    {
        mId = id;
        mName = name;
        mVendor = vendor;
        mData = data;
    }

    public String getId()
    {
        return mId;
    }

    public String getName()
    {
        return mName;
    }

    public String getVendor()
    {
        return mVendor;
    }

    public T getData()
    {
        return mData;
    }
}
