/* Stand-in for the maker's configuration database (not served): an activity element: <activity name type core> with description, parameters, scripts and rddi. */
package com.belbelio.debug.configdatabase;

import com.belbelio.debug.configdatabase.interfaces.IActivity;
import com.belbelio.debug.configdatabase.interfaces.ICoreDefinition;
import com.belbelio.debug.configdatabase.interfaces.IParameter;
import com.belbelio.debug.configdatabase.interfaces.IRDDIInfo;
import com.belbelio.debug.configdatabase.interfaces.IScript;

import java.util.List;

import org.w3c.dom.Element;

class Activity implements IActivity
{
    private final Element mElement;
    private final Platform mPlatform;

    Activity(Element element, Platform platform)
    {
        mElement = element;
        mPlatform = platform;
    }

    @Override
    public String getName()
    {
        return Xml.attr(mElement, "name");
    }

    @Override
    public String getDescription()
    {
        return Xml.text(mElement, "description");
    }

    @Override
    public TypeID getID()
    {
        return TypeID.valueOf(Xml.attr(mElement, "type"));
    }

    @Override
    public String getCoreID()
    {
        return Xml.attr(mElement, "core");
    }

    @Override
    public ICoreDefinition getCoreDefinition()
    {
        return mPlatform.getCore(getCoreID());
    }

    @Override
    public Iterable<IParameter<?>> getParameters()
    {
        return Parameter.of(mElement);
    }

    @Override
    public IRDDIInfo getRDDIInfo()
    {
        List<Element> rddi = Xml.children(mElement, "rddi");
        return rddi.isEmpty() ? null : new Script(rddi.get(0), mPlatform);
    }

    private IScript script(String kind)
    {
        for (Element e : Xml.children(mElement, "script"))
        {
            if (kind.equals(Xml.attr(e, "kind")))
                return new Script(e, mPlatform);
        }
        return null;
    }

    @Override
    public IScript getSetupScript()
    {
        return script("setup");
    }

    @Override
    public IScript getTeardownScript()
    {
        return script("teardown");
    }

    @Override
    public IScript getLaunchScript()
    {
        return script("launch");
    }

    @Override
    public IScript getBrowseScript()
    {
        return script("browse");
    }

    @Override
    public IScript getBrowseDetailsScript()
    {
        return script("browse_details");
    }

    @Override
    public IScript getAndroidSetupScript()
    {
        return script("android_setup");
    }

    @Override
    public IScript getAndroidConnectScript()
    {
        return script("android_connect");
    }

    @Override
    public IScript getAndroidPullFileScript()
    {
        return script("android_pull");
    }

    @Override
    public IScript getAndroidPackageQueryScript()
    {
        return script("android_query");
    }
}
