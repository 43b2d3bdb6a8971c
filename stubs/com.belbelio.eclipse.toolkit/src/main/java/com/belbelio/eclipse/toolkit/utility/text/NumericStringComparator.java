/* Stand-in for the maker's UI toolkit (not served): compares strings with runs of digits ordered by their number value. */
package com.belbelio.eclipse.toolkit.utility.text;

import java.util.Comparator;

public class NumericStringComparator
{
    public static final Comparator<String> CASELESS_COMPARATOR = NumericStringComparator::caselessCompareStrings;

    public static int caselessCompareStrings(String a, String b)
    {
        return compare(a, b, true);
    }

    public static int compareStrings(String a, String b)
    {
        return compare(a, b, false);
    }

    private static int compare(String a, String b, boolean caseless)
    {
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length())
        {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            if (Character.isDigit(ca) && Character.isDigit(cb))
            {
                int endA = digitsEnd(a, i);
                int endB = digitsEnd(b, j);
                // Compare the runs as numbers: without leading zeros, the longer run is larger.
                String numA = a.substring(i, endA).replaceFirst("^0+(?=.)", "");
                String numB = b.substring(j, endB).replaceFirst("^0+(?=.)", "");
                int result = numA.length() != numB.length() ? numA.length() - numB.length() : numA.compareTo(numB);
                if (result != 0)
                {
                    return result;
                }
                i = endA;
                j = endB;
                continue;
            }
            if (caseless)
            {
                ca = Character.toLowerCase(Character.toUpperCase(ca));
                cb = Character.toLowerCase(Character.toUpperCase(cb));
            }
            if (ca != cb)
            {
                return ca - cb;
            }
            i++;
            j++;
        }
        return (a.length() - i) - (b.length() - j);
    }

    private static int digitsEnd(String s, int start)
    {
        int end = start;
        while (end < s.length() && Character.isDigit(s.charAt(end)))
        {
            end++;
        }
        return end;
    }
}
