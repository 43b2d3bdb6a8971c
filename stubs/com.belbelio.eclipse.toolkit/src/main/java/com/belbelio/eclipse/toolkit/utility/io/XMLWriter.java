/* Stand-in for the maker's UI toolkit (not served): writes XML, indented by nesting, escaping text and attribute values. */
package com.belbelio.eclipse.toolkit.utility.io;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class XMLWriter
{
    private final PrintWriter mOut;
    private int mDepth;
    private boolean mLineStart = true;

    public XMLWriter(Writer out)
    {
        mOut = new PrintWriter(out);
    }

    public XMLWriter(OutputStream out)
    {
        this(new OutputStreamWriter(out, StandardCharsets.UTF_8));
    }

    public void writeHeader()
    {
        write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
    }

    /** Opens a start tag; attributes follow, then one of the finish calls. */
    public void startTag(String name)
    {
        indent();
        write("<" + name); //$NON-NLS-1$
        mDepth++;
    }

    public void writeAttribute(String name, String value)
    {
        write(" " + name + "=\"" + encode(String.valueOf(value), true) + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    public void writeAttribute(String name, int value)
    {
        writeAttribute(name, Integer.toString(value));
    }

    public void writeAttribute(String name, long value)
    {
        writeAttribute(name, Long.toString(value));
    }

    public void writeAttribute(String name, boolean value)
    {
        writeAttribute(name, Boolean.toString(value));
    }

    /** Ends the start tag; content follows on the same line. */
    public void finishTag()
    {
        write(">"); //$NON-NLS-1$
    }

    /** Ends the start tag and the line. */
    public void finishTagEOL()
    {
        write(">\n"); //$NON-NLS-1$
    }

    /** Ends the tag as an empty element and the line. */
    public void finishEmptyTagEOL()
    {
        mDepth--;
        write("/>\n"); //$NON-NLS-1$
    }

    /** Writes text content, escaped. */
    public void writeEncodedData(String text)
    {
        write(encode(String.valueOf(text), false));
    }

    /** Writes the end tag and ends the line; indent indents it when it starts a line. */
    public void endTagEOL(String name, boolean indent)
    {
        mDepth--;
        if (indent)
            indent();
        write("</" + name + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void close()
    {
        mOut.close();
    }

    private void indent()
    {
        if (mLineStart)
            write("  ".repeat(Math.max(0, mDepth))); //$NON-NLS-1$
    }

    private void write(String text)
    {
        if (text.isEmpty())
            return;
        mOut.write(text);
        mOut.flush();
        mLineStart = text.endsWith("\n"); //$NON-NLS-1$
    }

    private static String encode(String text, boolean attribute)
    {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray())
        {
            switch (c)
            {
                case '&': out.append("&amp;"); break; //$NON-NLS-1$
                case '<': out.append("&lt;"); break; //$NON-NLS-1$
                case '>': out.append("&gt;"); break; //$NON-NLS-1$
                case '"': out.append(attribute ? "&quot;" : "\""); break; //$NON-NLS-1$ //$NON-NLS-2$
                case '\n': out.append(attribute ? "&#10;" : "\n"); break; //$NON-NLS-1$ //$NON-NLS-2$
                case '\r': out.append("&#13;"); break; //$NON-NLS-1$
                case '\t': out.append(attribute ? "&#9;" : "\t"); break; //$NON-NLS-1$ //$NON-NLS-2$
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
