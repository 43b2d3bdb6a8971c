/* Stand-in for the maker's configuration database (not served): a processor core and its architecture. */
package com.belbelio.debug.configdatabase.interfaces;

public interface ICoreDefinition
{
    interface IArchitecture
    {
        String getName();

        String getTaxonomyId();
    }

    String getName();

    String getCanonicalName();

    String getTaxonomyId();

    IArchitecture getArchitecture();
}
