/*
 * Splits text first into lines at any newline form and then into chunks of at most a fixed number
 * of characters, for fixed-width display.
 */
package com.belbelio.debugger.views.events;

import java.util.ArrayList;
import java.util.List;

public class TextHelper
{
    /**
     * The "\r?\n" pattern is applied first so that "\r\n" is consumed as one break; splitting on
     * "\r" first would leave a stray empty line.
     */
    private static final String NEWLINES[] = new String[] { "\\r?\\n", "\\r" }; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * numCharsPerLine must be positive. For example, "abcdefg\nhi" with 3 gives "abc", "def", "g",
     * "hi", and an empty line stays one empty string.
     */
    public static String[] splitText(String data, int numCharsPerLine)
    {
        String[] ret = splitNewLines(data);

        List<String> result = new ArrayList<String>();
        for (String line : ret)
        {
            String text = line;
            while (text.length() > numCharsPerLine)
            {
                String sub = text.substring(0, numCharsPerLine);
                result.add(sub);
                text = text.substring(numCharsPerLine);
            }
            result.add(text);
        }

        return result.toArray(new String[0]);


    }

    /**
     * Splits the given text at each of the newline patterns in turn.
     */
    private static String[] splitNewLines(String data)
    {
        List<String> dataSet = new ArrayList<String>();
        dataSet.add(data);

        for (String split : NEWLINES)
        {
            dataSet = splitter(dataSet, split);
        }

        return dataSet.toArray(new String[dataSet.size()]);
    }

    private static List<String> splitter(List<String> toSplit, String sc)
    {
        List<String> splitted = new ArrayList<String>();

        for (String str : toSplit)
        {
            // String.split drops trailing empty strings, so "a\n\n" yields just "a".
            for (String split : str.split(sc))
            {
                splitted.add(split);
            }
        }

        return splitted;
    }
}
