package com.belbelio.debugger.control.target;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits an argument string into arguments the way a shell would for plain words: whitespace
 * separates arguments, and text inside single or double quotes is kept together with the quotes
 * removed. For example, {@code -a "b c" 'd e'f} gives [-a, b c, d ef]. A quote inside the other
 * kind of quote is an ordinary character, an unmatched quote runs to the end of the string, and
 * {@code ""} gives an empty argument.
 */
public class ArgumentParser
{
    private final String mArguments;

    public ArgumentParser(String arguments)
    {
        mArguments = arguments;
    }

    /**
     * @return the arguments in order; empty for a null or blank string
     */
    public String[] parseArguments()
    {
        List<String> result = new ArrayList<String>();
        if (mArguments == null)
        {
            return new String[0];
        }

        StringBuilder current = new StringBuilder();
        // True once the current argument has begun, so a pair of quotes alone still counts.
        boolean inArgument = false;
        char quote = 0;
        for (int i = 0; i < mArguments.length(); i++)
        {
            char c = mArguments.charAt(i);
            if (quote != 0)
            {
                if (c == quote)
                {
                    quote = 0;
                }
                else
                {
                    current.append(c);
                }
            }
            else if (c == '"' || c == '\'')
            {
                quote = c;
                inArgument = true;
            }
            else if (Character.isWhitespace(c))
            {
                if (inArgument)
                {
                    result.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            }
            else
            {
                current.append(c);
                inArgument = true;
            }
        }
        if (inArgument)
        {
            result.add(current.toString());
        }
        return result.toArray(new String[result.size()]);
    }
}
