/* Stand-in for the maker's utility library (not served): no resolver for a URL's protocol. */
package com.belbelio.util;

public class UnsupportedProtocolException extends Exception
{
    private static final long serialVersionUID = 1L;

    public UnsupportedProtocolException(String protocol)
    {
        super("Unsupported URL protocol: " + protocol);
    }
}
