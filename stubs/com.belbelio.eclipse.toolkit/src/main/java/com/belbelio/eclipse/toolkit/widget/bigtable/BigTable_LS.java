/* Stand-in for the maker's UI toolkit (not served): BigTable's menu text, from BigTable_LS.properties beside it. */
package com.belbelio.eclipse.toolkit.widget.bigtable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

class BigTable_LS
{
    static final String COPY;
    static final String SELECT_ALL;

    static
    {
        Properties properties = new Properties();
        try (InputStream in = BigTable_LS.class.getResourceAsStream("BigTable_LS.properties")) //$NON-NLS-1$
        {
            if (in != null)
                properties.load(in);
        }
        catch (IOException e)
        {
            System.err.println("Error: Unable to load resource bundle: BigTable_LS.properties"); //$NON-NLS-1$
        }
        COPY = properties.getProperty("COPY", "COPY"); //$NON-NLS-1$ //$NON-NLS-2$
        SELECT_ALL = properties.getProperty("SELECT_ALL", "SELECT_ALL"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
