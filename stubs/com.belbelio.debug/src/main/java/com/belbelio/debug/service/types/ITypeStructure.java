/* Stand-in for the debugger engine's structure or class type (not served). */
package com.belbelio.debug.service.types;

public interface ITypeStructure extends IType
{
}
