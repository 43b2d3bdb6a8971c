/* Stand-in for the debugger engine's OS awareness (not served). */
package com.belbelio.debug.core.interfaces.target.operatingsystem;

public interface IOperatingSystemAbstraction
{
    String getName();
}
