/* Stand-in for the maker's configuration database (not served): a system on chip that platforms are built on. */
package com.belbelio.debug.configdatabase.interfaces;

public interface ISoC
{
}
