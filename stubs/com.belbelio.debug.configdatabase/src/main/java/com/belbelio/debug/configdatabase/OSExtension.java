/* Stand-in for the maker's configuration database (not served): an OS extension folder: extension.xml <os_extension id name platforms cores architectures> with a
 * description, and an optional logo.png. An empty list of platforms, cores or architectures allows any. */
package com.belbelio.debug.configdatabase;

import com.belbelio.debug.configdatabase.interfaces.IOSExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

class OSExtension implements IOSExtension
{
    private final Element mElement;
    private final File mFolder;

    OSExtension(Element element, File folder)
    {
        mElement = element;
        mFolder = folder;
    }

    @Override
    public String getId()
    {
        return Xml.attr(mElement, "id");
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
    public InputStream getLogo() throws IOException
    {
        File logo = new File(mFolder, "logo.png");
        return logo.isFile() ? new FileInputStream(logo) : null;
    }

    @Override
    public boolean isApplicable(String platformName, String coreName, String architectureName)
    {
        return allows("platforms", platformName) && allows("cores", coreName) && allows("architectures", architectureName);
    }

    private boolean allows(String listName, String value)
    {
        List<String> allowed = Xml.list(mElement, listName);
        return allowed.isEmpty() || allowed.contains(value);
    }
}
