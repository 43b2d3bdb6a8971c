/* Stand-in for the maker's distribution bundle (not served): the version of the installed distribution. */
package com.belbelio.ds;

public interface IDistVersion
{
    /**
     * The release, a string that parses as an OSGi Version.
     */
    String getRelease();
}
