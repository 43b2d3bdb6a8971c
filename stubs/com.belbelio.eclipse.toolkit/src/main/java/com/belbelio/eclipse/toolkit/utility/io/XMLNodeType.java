/* Stand-in for the maker's UI toolkit (not served): the kinds of node XMLReader stops on. */
package com.belbelio.eclipse.toolkit.utility.io;

public enum XMLNodeType
{
    START_TAG, END_TAG, TEXT, END_DOCUMENT
}
