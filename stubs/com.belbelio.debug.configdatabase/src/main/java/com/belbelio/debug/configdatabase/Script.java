/* Stand-in for the maker's configuration database (not served): a script element <script kind path args/>, or the <rddi library path/> element of an activity. */
package com.belbelio.debug.configdatabase;

import com.belbelio.debug.configdatabase.interfaces.IPlatform;
import com.belbelio.debug.configdatabase.interfaces.IRDDIInfo;
import com.belbelio.debug.configdatabase.interfaces.IScript;
import com.belbelio.debug.configdatabase.internal.remote.ConfigDBPathHelper;

import org.w3c.dom.Element;

class Script implements IScript, IRDDIInfo
{
    private final Element mElement;
    private final IPlatform mPlatform;

    Script(Element element, IPlatform platform)
    {
        mElement = element;
        mPlatform = platform;
    }

    @Override
    public String getAbstractPath()
    {
        return Xml.attr(mElement, "path");
    }

    @Override
    public String getAbsolutePath()
    {
        return ConfigDBPathHelper.getAbsoluteFile(mPlatform, getAbstractPath());
    }

    @Override
    public String getArguments()
    {
        String args = Xml.attr(mElement, "args");
        return args != null ? args : "";
    }

    @Override
    public String getLibraryName()
    {
        return Xml.attr(mElement, "library");
    }

    @Override
    public String getLibrarySearchPath()
    {
        return getAbsolutePath();
    }
}
