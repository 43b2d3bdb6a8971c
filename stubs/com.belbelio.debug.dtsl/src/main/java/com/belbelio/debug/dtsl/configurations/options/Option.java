/* Stand-in for the maker's DTSL device-access layer (not served): the common part of the options. */
package com.belbelio.debug.dtsl.configurations.options;

import java.util.ArrayList;
import java.util.List;

public class Option implements IOption
{
    private final Type mType;
    private final String mName;
    private final String mDisplayName;
    private final String mDescription;
    private final String mDefaultValue;
    private final boolean mDynamic;
    private IOption mParent;
    private final List<IOption> mChildren = new ArrayList<IOption>();

    public Option(Type type, String name, String displayName, String description, String defaultValue, boolean dynamic,
            List<Option> children)
    {
        mType = type;
        mName = name;
        mDisplayName = displayName;
        mDescription = description;
        mDefaultValue = defaultValue;
        mDynamic = dynamic;
        for (Option child : children)
        {
            child.mParent = this;
            mChildren.add(child);
        }
    }

    @Override
    public String getPath()
    {
        return mParent == null ? mName : mParent.getPath() + "." + mName;
    }

    @Override
    public String getDisplayName()
    {
        return mDisplayName;
    }

    @Override
    public String getDescription()
    {
        return mDescription;
    }

    @Override
    public Type getType()
    {
        return mType;
    }

    @Override
    public String getDefaultValue()
    {
        return mDefaultValue;
    }

    @Override
    public boolean isDynamic()
    {
        return mDynamic;
    }

    @Override
    public IOption getParentOption()
    {
        return mParent;
    }

    void setParent(IOption parent)
    {
        mParent = parent;
    }

    @Override
    public List<IOption> getChildOptions()
    {
        return mChildren;
    }
}
