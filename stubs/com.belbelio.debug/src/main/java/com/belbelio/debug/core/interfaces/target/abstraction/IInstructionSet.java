/* Stand-in for the debugger engine's instruction set (not served). */
package com.belbelio.debug.core.interfaces.target.abstraction;

import java.util.List;

public interface IInstructionSet
{
    String getName();

    String getDisplayName();

    /** Names this set is known by, its name included. */
    List<String> getAliases();

    long getMaximumInstructionSize();
}
