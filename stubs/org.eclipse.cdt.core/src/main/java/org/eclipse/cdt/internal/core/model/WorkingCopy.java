/* Stand-in for Eclipse CDT (not served): a translation unit's functions, found by scanning its C text. */
package org.eclipse.cdt.internal.core.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IFunctionDeclaration;
import org.eclipse.cdt.core.model.ISourceRange;
import org.eclipse.cdt.core.model.IWorkingCopy;

/**
 * Unlike CDT's working copy, which CDT's parser builds, this one finds functions only by a text
 * scan: a name and a bracketed list at brace depth 0, preceded by an identifier character or '*'
 * and followed by '{' or ';'. Only functions become elements, and an old-style definition, whose
 * parameter declarations come between ')' and '{', is not found.
 */
public class WorkingCopy implements IWorkingCopy
{
    private static final Pattern CALL = Pattern.compile("\\b([A-Za-z_]\\w*)\\s*\\(");
    private static final Set<String> KEYWORDS = Set.of("if", "while", "for", "switch", "return", "sizeof",
            "do", "else", "case", "__attribute__", "__asm", "asm", "defined");

    private final String mName;
    private final URI mLocation;
    private final List<Function> mFunctions = new ArrayList<Function>();

    /**
     * @param name the file name
     * @param location the file, or null
     * @param text the C source
     */
    public WorkingCopy(String name, URI location, String text)
    {
        mName = name;
        mLocation = location;
        scan(blank(text));
    }

    // The text with comments, strings, character constants and preprocessor lines blanked out,
    // line ends kept.
    private static String blank(String text)
    {
        StringBuilder out = new StringBuilder(text);
        int n = text.length();
        boolean lineStart = true;
        for (int i = 0; i < n; i++)
        {
            char c = text.charAt(i);
            int end = -1;
            if (c == '/' && i + 1 < n && text.charAt(i + 1) == '*')
            {
                end = text.indexOf("*/", i + 2);
                end = end < 0 ? n : end + 2;
            }
            else if ((c == '/' && i + 1 < n && text.charAt(i + 1) == '/') || (c == '#' && lineStart))
            {
                end = i;
                while (end < n && text.charAt(end) != '\n')
                {
                    end += text.charAt(end) == '\\' ? 2 : 1;
                }
                end = Math.min(end, n);
            }
            else if (c == '"' || c == '\'')
            {
                end = i + 1;
                while (end < n && text.charAt(end) != c && text.charAt(end) != '\n')
                {
                    end += text.charAt(end) == '\\' ? 2 : 1;
                }
                end = Math.min(end + 1, n);
            }
            if (end > i)
            {
                for (int j = i; j < end; j++)
                {
                    if (out.charAt(j) != '\n')
                    {
                        out.setCharAt(j, ' ');
                    }
                }
                i = end - 1;
                lineStart = false;
                continue;
            }
            if (c == '\n')
            {
                lineStart = true;
            }
            else if (!Character.isWhitespace(c))
            {
                lineStart = false;
            }
        }
        return out.toString();
    }

    // Finds "name(...)" at file level followed by '{' (a definition) or ';' (a declaration).
    private void scan(String text)
    {
        int depth = 0;
        int pos = 0;
        Matcher m = CALL.matcher(text);
        while (m.find(pos))
        {
            depth += braces(text, pos, m.start());
            pos = m.end();
            if (depth != 0 || KEYWORDS.contains(m.group(1)) || !typedBefore(text, m.start()))
            {
                continue;
            }
            int close = closing(text, m.end() - 1);
            if (close < 0)
            {
                break;
            }
            int next = close + 1;
            while (next < text.length() && Character.isWhitespace(text.charAt(next)))
            {
                next++;
            }
            if (next < text.length() && (text.charAt(next) == '{' || text.charAt(next) == ';'))
            {
                int line = 1;
                for (int i = 0; i < m.start(); i++)
                {
                    line += text.charAt(i) == '\n' ? 1 : 0;
                }
                mFunctions.add(new Function(m.group(1), line, text.charAt(next) == '{'));
            }
            pos = close + 1;
        }
    }

    private static int braces(String text, int from, int to)
    {
        int d = 0;
        for (int i = from; i < to; i++)
        {
            char c = text.charAt(i);
            d += c == '{' ? 1 : c == '}' ? -1 : 0;
        }
        return d;
    }

    // A type or '*' comes before a function's name; '=' or ',' before a call.
    private static boolean typedBefore(String text, int at)
    {
        int i = at - 1;
        while (i >= 0 && Character.isWhitespace(text.charAt(i)))
        {
            i--;
        }
        return i >= 0 && (Character.isJavaIdentifierPart(text.charAt(i)) || text.charAt(i) == '*');
    }

    private static int closing(String text, int open)
    {
        int d = 0;
        for (int i = open; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '(')
            {
                d++;
            }
            else if (c == ')' && --d == 0)
            {
                return i;
            }
        }
        return -1;
    }

    @Override
    public ICElement getElement(String name)
    {
        Function found = null;
        for (Function f : mFunctions)
        {
            if (f.mName.equals(name) && (found == null || (f.mDefinition && !found.mDefinition)))
            {
                found = f;
            }
        }
        return found;
    }

    @Override
    public String getElementName()
    {
        return mName;
    }

    @Override
    public ICElement getAncestor(int ancestorType)
    {
        // Only C_UNIT gives an ancestor here. CDT's getAncestor also reaches enclosing types such
        // as the project or the model, which this stub does not have.
        return ancestorType == C_UNIT ? this : null;
    }

    @Override
    public URI getLocationURI()
    {
        return mLocation;
    }

    private class Function implements IFunctionDeclaration, ISourceRange
    {
        private final String mName;
        private final int mLine;
        private final boolean mDefinition;

        Function(String name, int line, boolean definition)
        {
            mName = name;
            mLine = line;
            mDefinition = definition;
        }

        @Override
        public String getElementName()
        {
            return mName;
        }

        @Override
        public ICElement getAncestor(int ancestorType)
        {
            return WorkingCopy.this.getAncestor(ancestorType);
        }

        @Override
        public URI getLocationURI()
        {
            return mLocation;
        }

        @Override
        public ISourceRange getSourceRange()
        {
            return this;
        }

        @Override
        public int getStartLine()
        {
            return mLine;
        }
    }
}
