/* Stand-in for the maker's configuration database (not served): an environment element: <environment name config_file> with parameters, symbols and activities. */
package com.belbelio.debug.configdatabase;

import com.belbelio.debug.configdatabase.interfaces.IActivity;
import com.belbelio.debug.configdatabase.interfaces.IExecutionEnvironment;
import com.belbelio.debug.configdatabase.interfaces.IParameter;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

class ExecutionEnvironment implements IExecutionEnvironment
{
    private final Element mElement;
    private final Platform mPlatform;

    ExecutionEnvironment(Element element, Platform platform)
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
    public String getConfigFile()
    {
        return Xml.attr(mElement, "config_file");
    }

    @Override
    public Iterable<IParameter<?>> getParameters()
    {
        return Parameter.of(mElement);
    }

    @Override
    public Iterable<IActivity> getActivities()
    {
        List<IActivity> result = new ArrayList<IActivity>();
        for (Element e : Xml.children(mElement, "activity"))
            result.add(new Activity(e, mPlatform));
        return result;
    }

    @Override
    public Iterable<String> getSymbolList()
    {
        List<String> result = new ArrayList<String>();
        for (Element e : Xml.children(mElement, "symbol"))
            result.add(Xml.attr(e, "name"));
        return result;
    }
}
