/* Stand-in for the debugger engine's OS data model number formats (not served). */
package com.belbelio.debug.core.interfaces.datamodel;

public enum Format
{
    DECIMAL, HEX, FLOAT, PERCENT
}
