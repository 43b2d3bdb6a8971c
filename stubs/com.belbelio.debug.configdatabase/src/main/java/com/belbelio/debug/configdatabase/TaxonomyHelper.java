/* Stand-in for the maker's configuration database (not served): builds the parts of taxonomy ids. */
package com.belbelio.debug.configdatabase;

import java.util.Locale;

public class TaxonomyHelper
{
    /** Lower case, with every run of other characters than letters and digits made one '-'. */
    public static String createUrlPart(String name)
    {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }
}
