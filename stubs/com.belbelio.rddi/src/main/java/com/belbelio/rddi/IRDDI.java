/* Stand-in for the maker's RDDI debug hardware access (not served): an open debug hardware access library. */
package com.belbelio.rddi;

public interface IRDDI
{
    interface IConfigInfo
    {
        /** Configures the access from a configuration file. */
        void openFile(String file) throws RDDIException;
    }

    interface IBrowse
    {
        /** Browses for debug hardware on a thread of its own, telling the callback what it finds. */
        void start(int timeoutSeconds, IBrowseCallback callback) throws RDDIException;
    }

    IConfigInfo getConfigInfo() throws RDDIException;

    IBrowse getBrowse() throws RDDIException;

    void close() throws RDDIException;
}
