/* Stand-in for the maker's configuration database (not served): a script or program named by an activity. */
package com.belbelio.debug.configdatabase.interfaces;

public interface IScript
{
    /** The path as written in the database, e.g. "CDB://setup.py". */
    String getAbstractPath();

    String getAbsolutePath();

    String getArguments();
}
