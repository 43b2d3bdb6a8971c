/* Stand-in for the debugger engine's type (not served). */
package com.belbelio.debug.service.types;

public interface IType
{
    String getName();

    long getSize();
}
