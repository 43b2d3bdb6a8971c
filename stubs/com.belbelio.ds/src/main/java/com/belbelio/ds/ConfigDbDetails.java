/* Stand-in for the maker's distribution bundle (not served): a configuration database the distribution ships. */
package com.belbelio.ds;

import org.eclipse.core.runtime.IPath;

public class ConfigDbDetails
{
    private final String mId;
    private final String mName;
    private final IPath mLocation;

    public ConfigDbDetails(String id, String name, IPath location)
    {
        mId = id;
        mName = name;
        mLocation = location;
    }

    public String getId()
    {
        return mId;
    }

    public String getName()
    {
        return mName;
    }

    public IPath getLocation()
    {
        return mLocation;
    }
}
