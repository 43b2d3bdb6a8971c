/* Stand-in for the debugger engine's OS data model column types (not served). */
package com.belbelio.debug.core.interfaces.datamodel;

public enum DataType
{
    TEXT, NUMBER, ADDRESS
}
