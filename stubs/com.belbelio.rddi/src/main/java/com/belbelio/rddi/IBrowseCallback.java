/* Stand-in for the maker's RDDI debug hardware access (not served): told what browsing for debug hardware finds. */
package com.belbelio.rddi;

public interface IBrowseCallback
{
    /**
     * @param eventType 3: debug hardware found, details is its browse string "connection,IP address,answer
     *            type,MAC address"; 12: the browse failed, details tells why; 2: the browse ended
     */
    void event(int eventType, String details);
}
