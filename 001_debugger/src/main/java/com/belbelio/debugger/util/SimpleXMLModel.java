/*
 * Base for models that save themselves as an XML string wrapped in one root element and read that
 * string back. Subclasses write and read only the content inside the root.
 */
package com.belbelio.debugger.util;

import com.belbelio.eclipse.toolkit.utility.io.XMLNodeType;
import com.belbelio.eclipse.toolkit.utility.io.XMLReader;
import com.belbelio.eclipse.toolkit.utility.io.XMLWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

public abstract class SimpleXMLModel
{
    private String  mRootTag;

    public SimpleXMLModel(String rootTag)
    {
        mRootTag = rootTag;
    }

    public String saveState() throws Exception
    {
        StringWriter stringWriter = new StringWriter();
        XMLWriter writer = new XMLWriter(stringWriter);
        writer.startTag(mRootTag);
        writer.finishTagEOL();

        // The subclass writes only the inner content; the root start and end tags around it are
        // written here.
        saveState(writer);

        writer.endTagEOL(mRootTag, false);
        return stringWriter.toString();
    }

    protected abstract void saveState(XMLWriter writer) throws Exception;

    protected abstract void readState(XMLReader xmlReader) throws Exception;

    public void readState(String state) throws Exception
    {
        StringReader stringReader = new StringReader(state);
        XMLReader reader = new XMLReader(stringReader);

        boolean readOK = false;

        XMLNodeType type = reader.next();
        while (type != XMLNodeType.END_DOCUMENT)
        {
            if (type == XMLNodeType.START_TAG)
            {
                String tagName = reader.getName();
                if (mRootTag.equals(tagName))
                {
                    // Exactly one root element is accepted: a second one, as in "<r/><r/>", fails
                    // here, and none at all fails below.
                    if (readOK)
                    {
                        throw new IOException("Can't read saved state");
                    }
                    readOK = true;
                    readState(reader);
                }
                else
                {
                    // Any other element is skipped with everything inside it, so a root tag nested
                    // in it is never read.
                    reader.skipTag(tagName);
                }
                // the reader is already positioned after the tag
                type = reader.getType();
            }
            else
            {
                type = reader.next();
            }
        }

        if (!readOK)
        {
            throw new IOException("Can't read saved state");
        }
    }

}
