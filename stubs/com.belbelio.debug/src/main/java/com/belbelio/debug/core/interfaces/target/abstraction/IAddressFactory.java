/* Stand-in for the debugger engine's address factory type (not served). */
package com.belbelio.debug.core.interfaces.target.abstraction;

public interface IAddressFactory
{
}
