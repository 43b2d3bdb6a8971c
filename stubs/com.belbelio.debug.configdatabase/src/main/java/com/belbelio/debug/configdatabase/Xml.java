/* Stand-in for the maker's configuration database (not served): reads the XML files of the database folder. */
package com.belbelio.debug.configdatabase;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Xml
{
    private Xml()
    {
    }

    static Element load(File file) throws ConfigDatabaseException
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        }
        catch (Exception e)
        {
            throw new ConfigDatabaseException(file + ": " + e.getMessage(), e);
        }
    }

    static List<Element> children(Element parent, String tag)
    {
        List<Element> result = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && n.getNodeName().equals(tag))
                result.add((Element) n);
        }
        return result;
    }

    /** The attribute's value, or null where the element has none. */
    static String attr(Element e, String name)
    {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    /** The trimmed text of the first child of that tag, or null. */
    static String text(Element parent, String tag)
    {
        List<Element> c = children(parent, tag);
        return c.isEmpty() ? null : c.get(0).getTextContent().trim();
    }

    /** A comma separated attribute as a list; empty where absent. */
    static List<String> list(Element e, String name)
    {
        String value = attr(e, name);
        return value == null || value.isBlank() ? new ArrayList<String>() : Arrays.asList(value.trim().split("\\s*,\\s*"));
    }
}
