/* Stand-in for the maker's configuration database (not served): an operating system awareness extension. */
package com.belbelio.debug.configdatabase.interfaces;

import java.io.IOException;
import java.io.InputStream;

public interface IOSExtension
{
    String getId();

    String getName();

    String getDescription();

    /** The extension's logo image, or null if it has none. */
    InputStream getLogo() throws IOException;

    boolean isApplicable(String platformName, String coreName, String architectureName);
}
