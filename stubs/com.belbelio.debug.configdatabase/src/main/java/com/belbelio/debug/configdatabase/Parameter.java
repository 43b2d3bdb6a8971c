/* Stand-in for the maker's configuration database (not served): a parameter element: <parameter id name default description visible rvc_tag validator type/>. */
package com.belbelio.debug.configdatabase;

import com.belbelio.debug.configdatabase.interfaces.IParameter;

import org.w3c.dom.Element;

class Parameter implements IParameter<String>
{
    private final Element mElement;

    Parameter(Element element)
    {
        mElement = element;
    }

    @Override
    public String getID()
    {
        return Xml.attr(mElement, "id");
    }

    @Override
    public String getName()
    {
        String name = Xml.attr(mElement, "name");
        return name != null ? name : getID();
    }

    @Override
    public String getDescription()
    {
        return Xml.attr(mElement, "description");
    }

    @Override
    public ParameterType getParameterType()
    {
        String type = Xml.attr(mElement, "type");
        return type != null ? ParameterType.valueOf(type) : ParameterType.STRING;
    }

    @Override
    public String getDefaultValue()
    {
        return Xml.attr(mElement, "default");
    }

    @Override
    public boolean getVisibility()
    {
        return !"false".equals(Xml.attr(mElement, "visible"));
    }

    @Override
    public String getRvcTag()
    {
        String tag = Xml.attr(mElement, "rvc_tag");
        return tag != null ? tag : getID();
    }

    @Override
    public String getDS5Validator()
    {
        return Xml.attr(mElement, "validator");
    }

    static Iterable<IParameter<?>> of(Element parent)
    {
        java.util.List<IParameter<?>> result = new java.util.ArrayList<IParameter<?>>();
        for (Element e : Xml.children(parent, "parameter"))
            result.add(new Parameter(e));
        return result;
    }
}
