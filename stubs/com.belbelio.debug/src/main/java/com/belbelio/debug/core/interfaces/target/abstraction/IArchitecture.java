/* Stand-in for the debugger engine's target architecture type (not served). */
package com.belbelio.debug.core.interfaces.target.abstraction;

public interface IArchitecture
{
    String getName();
}
