/* Stand-in for the maker's UI toolkit (not served): something that carries out named commands. */
package com.belbelio.eclipse.toolkit.utility;

public interface CommandTarget
{
    void obeyCommand(String command);
}
