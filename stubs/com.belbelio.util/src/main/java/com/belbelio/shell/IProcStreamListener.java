/* Stand-in for the maker's shell library (not served): told of text read from a process stream. */
package com.belbelio.shell;

public interface IProcStreamListener
{
    void inputReceived(String text);
}
