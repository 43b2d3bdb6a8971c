/*
 * Stand-in for the maker's UI toolkit (not served): a pull reader of XML (StAX underneath). The input may hold
 * several top-level elements. A marker names the element the reader is on; withinMarker is false from that
 * element's end tag on. skipTag and readText leave the reader on the element's end tag.
 */
package com.belbelio.eclipse.toolkit.utility.io;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class XMLReader
{
    private final Reader mSource;
    private XMLStreamReader mStream;
    private XMLNodeType mType;
    private String mName;
    private String mText;
    private final Map<String, String> mAttributes = new HashMap<>();
    /** Ids of the open elements, innermost first; on an end tag its element is still here. */
    private final Deque<Long> mOpen = new ArrayDeque<>();
    private boolean mAtEnd;
    private long mNextId;

    public XMLReader(Reader source)
    {
        mSource = source;
    }

    public XMLNodeType next() throws IOException
    {
        if (mAtEnd)
        {
            mOpen.pop();
            mAtEnd = false;
        }
        if (mType == XMLNodeType.END_DOCUMENT)
            return mType;
        try
        {
            XMLStreamReader stream = stream();
            while (true)
            {
                int event = stream.next();
                if (event == XMLStreamConstants.START_ELEMENT)
                {
                    mOpen.push(++mNextId);
                    mName = stream.getLocalName();
                    mAttributes.clear();
                    for (int i = 0; i < stream.getAttributeCount(); i++)
                        mAttributes.put(stream.getAttributeLocalName(i), stream.getAttributeValue(i));
                    return mType = XMLNodeType.START_TAG;
                }
                if (event == XMLStreamConstants.END_ELEMENT)
                {
                    if (mOpen.size() == 1)
                    {
                        mOpen.clear();
                        return mType = XMLNodeType.END_DOCUMENT;
                    }
                    mName = stream.getLocalName();
                    mAtEnd = true;
                    return mType = XMLNodeType.END_TAG;
                }
                if ((event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) && !stream.isWhiteSpace())
                {
                    mText = stream.getText();
                    return mType = XMLNodeType.TEXT;
                }
                if (event == XMLStreamConstants.END_DOCUMENT)
                    return mType = XMLNodeType.END_DOCUMENT;
            }
        }
        catch (XMLStreamException e)
        {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** The input wrapped in one element, so that several top-level elements parse. */
    private XMLStreamReader stream() throws IOException, XMLStreamException
    {
        if (mStream == null)
        {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[8192];
            for (int n; (n = mSource.read(buffer)) > 0;)
                text.append(buffer, 0, n);
            String body = text.toString().replaceFirst("^\\uFEFF?\\s*<\\?xml[^>]*\\?>", ""); //$NON-NLS-1$ //$NON-NLS-2$
            XMLInputFactory factory = XMLInputFactory.newDefaultFactory();
            factory.setProperty(XMLInputFactory.IS_COALESCING, true);
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            mStream = factory.createXMLStreamReader(new StringReader("<_>" + body + "</_>")); //$NON-NLS-1$ //$NON-NLS-2$
            mStream.nextTag();
            mOpen.push(0L);
        }
        return mStream;
    }

    public XMLNodeType getType()
    {
        return mType;
    }

    /** The name of the current start or end tag. */
    public String getName()
    {
        return mName;
    }

    /** The current text node. */
    public String getText()
    {
        return mText;
    }

    /** How many elements enclose the current node (1 on a top-level start tag, 0 on its end tag). */
    public int getDepth()
    {
        return mOpen.isEmpty() ? 0 : mOpen.size() - 1 - (mAtEnd ? 1 : 0);
    }

    /** Names the element the reader is on, for withinMarker. */
    public String getMarker()
    {
        return mOpen.isEmpty() ? "" : Long.toString(mOpen.peek()); //$NON-NLS-1$
    }

    /** True while the reader is inside the marked element, before its end tag. */
    public boolean withinMarker(String marker)
    {
        if (mType == XMLNodeType.END_DOCUMENT || marker == null || marker.isEmpty())
            return false;
        Long id = Long.valueOf(marker);
        if (mAtEnd && id.equals(mOpen.peek()))
            return false;
        return mOpen.contains(id);
    }

    /** Skips the content of the current element, stopping on its end tag. */
    public void skipTag(String name) throws IOException
    {
        if (mType != XMLNodeType.START_TAG)
            return;
        String marker = getMarker();
        do
        {
            next();
        }
        while (withinMarker(marker));
    }

    /** The text inside the current element (its children's text included), stopping on its end tag. */
    public String readText() throws IOException
    {
        StringBuilder text = new StringBuilder();
        if (mType == XMLNodeType.START_TAG)
        {
            String marker = getMarker();
            while (next() != XMLNodeType.END_DOCUMENT && withinMarker(marker))
            {
                if (mType == XMLNodeType.TEXT)
                    text.append(mText);
            }
        }
        return text.toString();
    }

    public boolean hasAttribute(String name)
    {
        return mAttributes.containsKey(name);
    }

    public String getAttribute(String name)
    {
        return mAttributes.get(name);
    }

    public String getAttribute(String name, String defaultValue)
    {
        String value = mAttributes.get(name);
        return value == null ? defaultValue : value;
    }

    public boolean getAttributeAsBoolean(String name, boolean defaultValue)
    {
        String value = mAttributes.get(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public int getAttributeAsInteger(String name, int defaultValue)
    {
        return (int) getAttributeAsLong(name, defaultValue);
    }

    public long getAttributeAsLong(String name, long defaultValue)
    {
        String value = mAttributes.get(name);
        if (value == null)
            return defaultValue;
        try
        {
            return Long.parseLong(value.trim());
        }
        catch (NumberFormatException e)
        {
            try
            {
                return Long.decode(value.trim());
            }
            catch (NumberFormatException e2)
            {
                return defaultValue;
            }
        }
    }

    public void close() throws IOException
    {
        try
        {
            if (mStream != null)
                mStream.close();
        }
        catch (XMLStreamException e)
        {
            throw new IOException(e.getMessage(), e);
        }
        finally
        {
            mSource.close();
        }
    }
}
