/* Stand-in for the maker's configuration database (not served): a core element: <core name architecture/>. */
package com.belbelio.debug.configdatabase;

import com.belbelio.debug.configdatabase.interfaces.ICoreDefinition;

import org.w3c.dom.Element;

class CoreDefinition implements ICoreDefinition
{
    private final Element mElement;

    CoreDefinition(Element element)
    {
        mElement = element;
    }

    @Override
    public String getName()
    {
        return Xml.attr(mElement, "name");
    }

    @Override
    public String getCanonicalName()
    {
        return getName();
    }

    @Override
    public String getTaxonomyId()
    {
        return "/core/arm/" + TaxonomyHelper.createUrlPart(getName());
    }

    @Override
    public IArchitecture getArchitecture()
    {
        final String name = Xml.attr(mElement, "architecture");
        if (name == null)
            return null;
        return new IArchitecture()
        {
            @Override
            public String getName()
            {
                return name;
            }

            @Override
            public String getTaxonomyId()
            {
                return "/architecture/arm/" + TaxonomyHelper.createUrlPart(name);
            }
        };
    }
}
